package ru.quaralix.cashbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsBothServices() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CashboxService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(CashboxHttpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void coreStartsAndStopsEachService() {
        CashboxService.startCashboxService(app);
        CashboxHttpService.startCashboxHttpService(app);
        assertEquals(CashboxService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(CashboxHttpService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        CashboxService.stopCashboxService(app);
        CashboxHttpService.stopCashboxHttpService(app);
        assertEquals(CashboxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(CashboxHttpService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
