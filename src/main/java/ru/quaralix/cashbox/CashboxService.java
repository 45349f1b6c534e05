/*
 * Provides static start and stop helpers for this Qt-based service. On Android O and later, start
 * calls startForegroundService with an action string plus the explicit class, and Android then
 * expects the service to enter the foreground promptly. Earlier versions call startService and log
 * each step and the returned component. Stopping sends one stopService call on every version.
 */
package ru.quaralix.cashbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.qtproject.qt5.android.bindings.QtService;

public class CashboxService extends QtService
{
    public static void startCashboxService(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the intent
            Intent svcIntent = new Intent("ru.quaralix.cashbox.CashboxService");
            // Set the fully qualified class name
            svcIntent.setClass(context, CashboxService.class);
            context.startForegroundService(svcIntent);
        }
        else {
            String TAG = "CashboxService";
            Log.i(TAG, "Starting CashboxService");
            Log.i(TAG, "Context");
            Log.i(TAG, context.toString());
            Log.i(TAG, "Creating intent");
            Intent svcIntent = new Intent(context, CashboxService.class);
            Log.i(TAG, "Intent");
            Log.i(TAG, svcIntent.toString());
            Log.i(TAG, "Starting service");

            // Attempt to launch the service
            ComponentName cn = context.startService(svcIntent);
            Log.i(TAG, "Component");

            // A null component from startService means no matching service was found, so the log
            // shows CN=NULL and nothing runs.
            if (cn == null) {
               Log.i(TAG, "CN=NULL");
            }
            else {
               Log.i(TAG, "CN=" + cn.toString());
               Log.i(TAG, "FrCore started");
            }
        }
    } //end startCashboxService

    public static void stopCashboxService(Context context)
    {
        // Both branches make the same stopService call with the same log tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the service intent
            Intent svcIntent = new Intent(context, CashboxService.class);
            context.stopService(svcIntent);
            String TAG = "CashboxService STOPPER";
            Log.i(TAG, "after stop");
        }
        else {
            String TAG = "CashboxService STOPPER";
            // Create the service intent
            Intent svcIntent = new Intent(context, CashboxService.class);
            context.stopService(svcIntent);
            Log.i(TAG, "after stop");
        }
    } // end stopCashboxService
}
