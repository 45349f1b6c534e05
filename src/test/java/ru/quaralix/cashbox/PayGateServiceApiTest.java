package ru.quaralix.cashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import ru.quaralix.paygate.services.GateService;
import ru.quaralix.paygate.services.IGateServiceInterface;

@RunWith(RobolectricTestRunner.class)
public class PayGateServiceApiTest {
    private static final String SERVICE_AIDL = "ru.quaralix.paygate.services.IGateServiceInterface";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PayGateServiceApi api = new PayGateServiceApi(app);

    /** As the core does: the call blocks its own thread while the main looper runs. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread caller = new Thread(task);
        caller.start();
        for (int i = 0; !task.isDone(); i++) {
            assertTrue("no answer", i < 10000);
            if (caller.getState() == Thread.State.WAITING || caller.getState() == Thread.State.TIMED_WAITING) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(1);
        }
        return task.get();
    }

    private JSONObject answer(Callable<String> call) throws Exception {
        return new JSONObject(offMainThread(call));
    }

    /** Installs the payment app, its service answering through binder. */
    private ComponentName installPaymentApp(IBinder binder) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo paygate = new PackageInfo();
        paygate.packageName = "ru.quaralix.paygate";
        pm.installPackage(paygate);
        ComponentName service = new ComponentName("ru.quaralix.paygate", GateService.class.getName());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(SERVICE_AIDL));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(SERVICE_AIDL).setComponent(service),
                service, binder);
        return service;
    }

    private IBinder gateService() {
        return Robolectric.setupService(GateService.class).onBind(null);
    }

    @Test
    public void requestsReachThePaymentAppAndItsAnswersComeBack() throws Exception {
        installPaymentApp(gateService());
        offMainThread(() -> { api.init(); return null; });
        assertEquals(7, new JSONArray(api.getEnabledFeatures()).length());

        JSONObject payment = answer(() -> api.processCashboxPayment("cashier-1", "tx-1", 15000, 2));
        assertEquals("payment", payment.getString("operation"));
        assertEquals("cashier-1", payment.getString("cashierId"));
        assertEquals(15000, payment.getLong("amount"));
        assertEquals(2, payment.getInt("merchant"));
        assertEquals(3, answer(() -> api.processCashboxPaymentByPayType("c", "tx-2", 3, 100, 1, "[]")).getInt("payType"));
        api.processCashboxFinalizeTransaction("c", "tx-2", 1);
        assertEquals("settlement", answer(() -> api.processCloseDayTransaction("c", "tx-3", 1)).getString("operation"));
        assertEquals("tx-1", answer(() -> api.processCashboxRefundByMerchantId("c", "tx-4", "tx-1", 15000, 2))
                .getString("transactionIdReturn"));
        assertEquals("rrn-7", answer(() -> api.processCashboxRefund("c", "tx-5", 100, 1, "rrn-7")).getString("refId"));
        assertEquals("refundByPayType", answer(() -> api.processCashboxRefundByPayType("c", "tx-6", 3, 100, 1, "[]"))
                .getString("operation"));

        FutureTask<String> interrupted = new FutureTask<>(() -> api.processCashboxPayment("c", "tx-7", 100, 1));
        Thread caller = new Thread(interrupted);
        caller.start();
        while (caller.getState() != Thread.State.WAITING) Thread.sleep(1);
        caller.interrupt();
        assertEquals("{}", interrupted.get());
    }

    @Test
    public void anAnswerThatComesBeforeTheRequestReturnsIsKept() throws Exception {
        IGateServiceInterface gate = IGateServiceInterface.Stub.asInterface(gateService());
        CountDownLatch answered = new CountDownLatch(1);
        Binder quick = new Binder();
        quick.attachInterface((IInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGateServiceInterface.class}, (proxy, method, args) -> {
                    Object result = method.invoke(gate, args);
                    answered.await();
                    return result;
                }), SERVICE_AIDL);
        installPaymentApp(quick);
        offMainThread(() -> { api.init(); return null; });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answered.countDown();
            }
        }, new IntentFilter("ru.quaralix.paygate.PAYGATE_RESULT"));

        assertEquals("tx-1", answer(() -> api.processCashboxRefundByMerchantId("c", "tx-2", "tx-1", 100, 1))
                .getString("transactionIdReturn"));
    }

    @Test
    public void withoutThePaymentAppOrItsServiceEveryCallAnswersEmpty() throws Exception {
        api.init();
        assertEquals("{}", api.getEnabledFeatures());
        assertEquals("{}", api.processCashboxPayment("c", "tx-1", 100, 1));

        shadowOf(app).declareComponentUnbindable(installPaymentApp(gateService()));
        offMainThread(() -> { api.init(); return null; });
        assertEquals("{}", api.getEnabledFeatures());
    }
}
