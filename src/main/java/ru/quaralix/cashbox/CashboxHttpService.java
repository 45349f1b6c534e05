/*
 * Provides static start and stop helpers for this Qt-based service. On Android O and later, start
 * uses startForegroundService, so the service must go to the foreground soon after it starts.
 * Earlier versions use startService and log each step and the resulting component name. Stopping
 * makes the same stopService call on every version; only the log tag differs.
 */
package ru.quaralix.cashbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.qtproject.qt5.android.bindings.QtService;

public class CashboxHttpService extends QtService
{
    public static void startCashboxHttpService(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the intent
            Intent svcIntent = new Intent("ru.quaralix.cashbox.CashboxHttpService");
            // Set the fully qualified class name
            svcIntent.setClass(context, CashboxHttpService.class);
            context.startForegroundService(svcIntent);
        }
        else {
            String TAG = "CashboxHttpService";
            Log.i(TAG, "Starting CashboxHttpService");
            Log.i(TAG, "Context");
            Log.i(TAG, context.toString());
            Log.i(TAG, "Creating intent");
            Intent svcIntent = new Intent(context, CashboxHttpService.class);
            Log.i(TAG, "Intent");
            Log.i(TAG, svcIntent.toString());
            Log.i(TAG, "Starting service");

            // Attempt to launch the service
            ComponentName cn = context.startService(svcIntent);
            Log.i(TAG, "Component");

            // startService returns null when no matching service can be found, so CN=NULL in the
            // log means nothing was started.
            if (cn == null) {
               Log.i(TAG, "CN=NULL");
            }
            else {
               Log.i(TAG, "CN=" + cn.toString());
               Log.i(TAG, "FrCore started");
            }
        }
    } //end startCashboxHttpService

    public static void stopCashboxHttpService(Context context)
    {
        // Both branches make the same stopService call, so the version check only changes the log
        // tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the service intent
            Intent svcIntent = new Intent(context, CashboxHttpService.class);
            context.stopService(svcIntent);
            String TAG = "CashboxService STOPPER";
            Log.i(TAG, "after stop");
        }
        else {
            String TAG = "CashboxHttpService STOPPER";
            // Create the service intent
            Intent svcIntent = new Intent(context, CashboxHttpService.class);
            context.stopService(svcIntent);
            Log.i(TAG, "after stop");
        }
    } // end stopCashboxHttpService
}
