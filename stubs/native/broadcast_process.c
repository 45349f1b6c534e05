/* Stand-in for the app's native core (C++, not part of this project): only the JNI function
 * that CbMainActivity's status receiver calls. It logs the intent's action and extras through
 * android.util.Log under the tag "BroadcastProcessApi". */
#include <jni.h>

JNIEXPORT void JNICALL
Java_ru_quaralix_cashbox_BroadcastProcessApi_processStatusIntent(JNIEnv *env, jclass cls, jobject intent)
{
    jclass intentClass = (*env)->GetObjectClass(env, intent);
    jobject action = (*env)->CallObjectMethod(env, intent,
            (*env)->GetMethodID(env, intentClass, "getAction", "()Ljava/lang/String;"));
    jobject extras = (*env)->CallObjectMethod(env, intent,
            (*env)->GetMethodID(env, intentClass, "getExtras", "()Landroid/os/Bundle;"));
    if (extras != NULL) {
        /* keySet() unparcels the bundle, so that its text shows the values. */
        jclass bundleClass = (*env)->GetObjectClass(env, extras);
        (*env)->CallObjectMethod(env, extras,
                (*env)->GetMethodID(env, bundleClass, "keySet", "()Ljava/util/Set;"));
    }
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, stringClass, "valueOf",
            "(Ljava/lang/Object;)Ljava/lang/String;");
    jmethodID concat = (*env)->GetMethodID(env, stringClass, "concat",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jobject message = (*env)->CallStaticObjectMethod(env, stringClass, valueOf, action);
    message = (*env)->CallObjectMethod(env, message, concat, (*env)->NewStringUTF(env, " "));
    message = (*env)->CallObjectMethod(env, message, concat,
            (*env)->CallStaticObjectMethod(env, stringClass, valueOf, extras));
    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, logClass,
            (*env)->GetStaticMethodID(env, logClass, "d", "(Ljava/lang/String;Ljava/lang/String;)I"),
            (*env)->NewStringUTF(env, "BroadcastProcessApi"), message);
}
