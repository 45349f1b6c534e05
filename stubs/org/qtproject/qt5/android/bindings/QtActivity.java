// Stand-in for Qt's Android activity binding (the host of the app's native core): on create it
// loads the native library that the manifest's meta-data android.app.lib_name names, as Qt's
// loader does, and does nothing more.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class QtActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle metaData = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            System.loadLibrary(metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
