/*
 * Starts both CashboxService and CashboxHttpService with explicit intents whenever it receives any
 * broadcast. No action is checked.
 */
package ru.quaralix.cashbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // From API 26, services started from the background must use startForegroundService. Each
        // service is then expected to move itself to the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent service = new Intent("ru.quaralix.cashbox.CashboxService");
            service.setClass(context, CashboxService.class);
            context.startForegroundService(service);
            Intent service2 = new Intent("ru.quaralix.cashbox.CashboxHttpService");
            service2.setClass(context, CashboxHttpService.class);
            context.startForegroundService(service2);
        } else {
            Intent service = new Intent("ru.quaralix.cashbox.CashboxService");
            service.setClass(context, CashboxService.class);
            context.startService(service);
            Intent service2 = new Intent("ru.quaralix.cashbox.CashboxHttpService");
            service2.setClass(context, CashboxHttpService.class);
            context.startService(service2);
        }
    }
}
