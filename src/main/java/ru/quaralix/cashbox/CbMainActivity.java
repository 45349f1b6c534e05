/*
 * Hosts the Qt application and prepares the device side of the cashbox. onCreate checks the app's
 * own requested permissions. If none are missing, it starts CashboxService and CashboxHttpService
 * and creates a notification channel. Otherwise it asks for the missing permissions, and
 * onRequestPermissionsResult performs the same startup. While the activity is resumed, a
 * non-exported receiver passes internal status broadcasts to BroadcastProcessApi. The static
 * smInstance, set in the constructor, is the activity that showToast and setRestartCode act on.
 */
package ru.quaralix.cashbox;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.qtproject.qt5.android.bindings.QtActivity;

public class CbMainActivity extends QtActivity {
    /**
     * Overwritten by every construction, so it always refers to the most recently created
     * activity, not necessarily the one whose method was called.
     */
    private static CbMainActivity smInstance = null;
    /**
     * Request code for the permission dialog; onRequestPermissionsResult does not compare it, so
     * any result callback runs the startup.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    public CbMainActivity() {
        smInstance = this;
    }

    /**
     * The filter registered in onResume admits only the status action, and the equality check here
     * guards against any other action reaching BroadcastProcessApi.
     */
    private BroadcastReceiver cashboxStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); //ожидаем ru.quaralix.cashbox012.status_internal
            Log.d("QRMAX", "onReceive: " + action);
            if("ru.quaralix.cashbox012.status_internal".equals(action)){
                BroadcastProcessApi.processStatusIntent(intent);
            }
        }
    };



    /**
     * Only this exact code value triggers a restart; any other value is only logged.
     */
    public void setRestartCode(int code) {
        Log.d("CASHBOX", " ___ " + code);
        // код запроса перезапуска приложения
        if (code == 1916076031) {
            Intent mStartActivity = new Intent(smInstance.getApplicationContext(), CbMainActivity.class);
            // NEW_TASK is needed because the intent is started from the application context, and
            // CLEAR_TASK drops the existing task so only the new activity remains.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getApplicationContext().getApplicationContext().startActivity(mStartActivity);
            // The process ends right after the start request, so the new activity comes up in a
            // fresh process with all static state reset.
            System.exit(0);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("CASHBOX", "onCreate");
        // Runs on every creation, so services are started again after each recreation once
        // permissions are in place.
        checkAndRequestPermissions();
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(cashboxStatusReceiver);
        } catch (IllegalArgumentException e) {
            // receiver уже снят в onPause
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CASHBOXJ", "onResume");
        // Registration here is paired with unregistration in onPause, so status broadcasts are
        // handled only while the activity is in the foreground.
        IntentFilter cmdFilter = new IntentFilter();
        //создаем itent filter и добавляем все что хотим принимать внутри приложения
        cmdFilter.addAction("ru.quaralix.cashbox012.status_internal");
        //регистрируем receiver с прописанным intent filter, закрытый для других приложений
        ContextCompat.registerReceiver(this, cashboxStatusReceiver, cmdFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reads the package's requested permissions and their flags in parallel arrays and collects
     * each one whose GRANTED bit is clear. For example, with three requested permissions where
     * only the second is granted, the first and third are returned. Any exception, including the
     * null array of a package that requests nothing, ends the loop and returns what was collected
     * so far. The caller treats an empty list as "all granted".
     */
    List<String> getNotGrantedPermissions(final String appName) {
        List<String> permissionsList = new ArrayList<String>();
        try {
            int pflag = PackageManager.GET_PERMISSIONS;
            PackageInfo packageInfo = getPackageManager().getPackageInfo(appName, pflag);
            for (int p = 0; p < packageInfo.requestedPermissions.length; p++) {
                if ((packageInfo.requestedPermissionsFlags[p] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {
                    permissionsList.add(packageInfo.requestedPermissions[p]);
                    Log.d("CB.NOT_GRANTED", packageInfo.requestedPermissions[p]);
                }
            }
        } catch (Exception e) {
        }
        return permissionsList;
    }

    @Override
    public void onPause() {
        unregisterReceiver(cashboxStatusReceiver);
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Posts to the UI thread because Toast must be shown there, so this may be called from any
     * thread.
     */
    public void showToast(final String txt, final boolean isLong) {
        smInstance.runOnUiThread(new Runnable() {
            public void run() {
                    Toast.makeText(smInstance, txt, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Null or empty names are ignored. If the package has no launch intent or the start fails, the
     * exception is caught and nothing happens.
     */
    public void startApp(final String packageName) {
        if (packageName == null || packageName.isEmpty()) return;
        try {
            startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception exc) {
        }
    }

    public void showMe()
    {
        Intent i = new Intent(this, CbMainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward and
        // receives onNewIntent instead of a second copy being created.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    /**
     * Returns true when nothing was missing and startup ran here, and false when a permission
     * request was sent, in which case startup continues in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        List<String> permissionsList = getNotGrantedPermissions(getPackageName());
        if (!permissionsList.isEmpty()) {
            String[] p = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(this, p, REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else {
            Log.d("CASHBOXJ", "Permissions is empty");

            CashboxService.startCashboxService(this);

            CashboxHttpService.startCashboxHttpService(this);

            // Notification channels exist only from API 26. Creating a channel whose id already
            // exists does not add a second one, so repeated calls are harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel("87607896ds", "Service Channel ", NotificationManager.IMPORTANCE_DEFAULT);
                serviceChannel.setDescription("Service Channel ");
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(serviceChannel);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("CASHBOXJ", "Permission callback called-------");

        // Services start whatever grantResults contains, so a denied permission still leads to the
        // same startup.
        CashboxService.startCashboxService(this);

        CashboxHttpService.startCashboxHttpService(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel("87607896ds", "Service Channel ", NotificationManager.IMPORTANCE_DEFAULT);
            serviceChannel.setDescription("Service Channel ");
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
