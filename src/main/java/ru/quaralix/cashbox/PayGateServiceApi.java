/*
 * Binds to the external paygate AIDL service and turns its asynchronous card operations into
 * blocking calls that return JSON strings. init must run first: it resolves the service to one
 * explicit component, binds, waits up to 5 s for the connection, and registers a receiver for
 * PAYGATE_RESULT broadcasts. Each process method that returns a result does three things in order.
 * It arms a fresh latch keyed by the transaction id, sends the request through the binder, and
 * blocks until the receiver sees a broadcast whose extraParams equals that id. The single mLatch
 * field is shared by the bind wait and the result waits, so operations must not overlap. When the
 * service is not bound, every method returns "{}" without calling it.
 */
package ru.quaralix.cashbox;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ru.quaralix.paygate.services.IGateServiceInterface;

public class PayGateServiceApi {

    private final Context mContext;
    private static final String PAYGATE_RESULT = "ru.quaralix.paygate.PAYGATE_RESULT";
    /**
     * Null until init registers it and again after release, which lets init register it only once.
     */
    private BroadcastReceiver mIntentReceiver;

    private static final String SERVICE_AIDL = "ru.quaralix.paygate.services.IGateServiceInterface";

    /**
     * Filled by the receiver; reset to "{}" by expectResult before each request.
     */
    private String mCurrentResult;
    /**
     * Transaction id of the request now in progress, matched against each broadcast's extraParams.
     */
    private String mCurrentExtra;

    private boolean mBinded = false;
    private IGateServiceInterface mService = null;
    private CountDownLatch mLatch = null;
    private static final long BIND_TIMEOUT_SECONDS = 5;

    /**
     * Connection callbacks set mService and mBinded that every operation checks. On connect, the
     * countdown releases init's bounded wait.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,IBinder binder) {
            mService = IGateServiceInterface.Stub.asInterface(binder);
            mBinded = true;
            Log.d("quaralix","paygate onServiceConnected "+SERVICE_AIDL);
            mLatch.countDown();

        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared, and mService keeps its old reference. Later calls skip the
            // service until a reconnect sets mBinded again.
            mBinded = false;
            Log.d("quaralix","paygate onServiceDisconnected "+SERVICE_AIDL);
        }
    };

    public PayGateServiceApi(Context context) {
        mContext = context;
    }

    /**
     * Returns "{}" when the service is not bound or the call throws, so callers always get a JSON
     * object string.
     */
    public String getEnabledFeatures() {
        String jsonStr = "{}";
        try {
            Log.d("quaralix","mService "+(mService==null)+" mBinded "+mBinded);
            if (mService != null && mBinded) {
                jsonStr = mService.getEnabledFeatures();
            }
        } catch (Exception e) {
            jsonStr = "{}";
            e.printStackTrace();
        }
        return jsonStr;
    }

    public void init() {

        try {
            AndroidApiHelper apiHelper = new AndroidApiHelper(mContext);
            if (!apiHelper.isPackageInstalled("ru.quaralix.paygate")) return;
            // Binding is attempted only while mService is null, so a repeated init after a
            // successful bind only ensures the receiver exists.
            if (mService == null) {
                Log.d("quaralix","bind service paygate "+SERVICE_AIDL);
                Intent intent = new Intent(SERVICE_AIDL);
                Intent exIntent = createExplicitIntent(mContext, intent);
                if (exIntent != null) {
                    Log.d("quaralix","bind service paygate updatedIntent != null");
                    mLatch = new CountDownLatch(1);
                    mContext.bindService(exIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    try {
                        // If the timeout passes first, init returns anyway. A connection that
                        // arrives later still sets mService, but calls made before then return
                        // "{}".
                        mLatch.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mIntentReceiver == null) registreReceiver();
        } catch (Exception exc) {
            Log.e("quaralix", "error bind service paygate " + exc.getMessage());
        }
    }

    public void release() {
        // Unbinding depends on mService, so a bind that never connected is not unbound here.
        if (mService != null) mContext.unbindService(mServiceConnection);
        if (mIntentReceiver != null) mContext.unregisterReceiver(mIntentReceiver);
        mService = null;
        mBinded = false;
        mIntentReceiver = null;
    }

    /**
     * Returns null unless exactly one installed service matches the action. In that case init
     * skips binding.
     */
    private Intent createExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Проверяем, можно ли найти целевой пакет на устройстве
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    private void registreReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PAYGATE_RESULT);
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("Quaralix", "Got broadcast intent name=" + action);
                // A broadcast without the "result" extra is ignored.
                if (action.equals(PAYGATE_RESULT) && intent.hasExtra("result")) {
                    String response = intent.getStringExtra("result");
                    String extraParams = "";
                    // A missing extraParams becomes "", which matches only when the expected id is
                    // also "".
                    if (intent.hasExtra("extraParams")) extraParams = intent.getStringExtra("extraParams");
                    Log.d("quaralix", PAYGATE_RESULT + " result=" + response);
                    Log.d("quaralix", PAYGATE_RESULT + " extraparams=" + extraParams);
                    // Only the reply for the pending transaction releases the waiter. With
                    // mCurrentExtra "T1", a broadcast carrying "T2" is logged and dropped.
                    if (extraParams.equals(mCurrentExtra)) {
                        mCurrentResult = response;
                        mLatch.countDown();
                    }
                }
            }
        };
        mContext.registerReceiver(mIntentReceiver,intentFilter);
    }

    // Called before the request is sent, so that an answer that comes at once is not lost.
    private void expectResult(String extra) {
        mCurrentExtra = extra;
        mCurrentResult = "{}";
        mLatch = new CountDownLatch(1);
    }

    /**
     * Waits with no timeout for the matching broadcast. If interrupted, it returns, and the caller
     * reads the "{}" set by expectResult.
     */
    private void waitResult(String extra) {
        try {
            mLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The token is sent as the cashier id and the transaction id as extraParams, which is also the
     * key that the reply is matched on.
     */
    String processCashboxPayment(String token, String transactionId, long amount, int merchant) {
        String jsonStr = "{}";
        try {
            if (mService != null && mBinded) {
                Log.d("quaralix", "MERCHANT: " + merchant);
                String cashierId = token;
                String extraParams = transactionId;
                expectResult(extraParams);
                mService.processCashboxPayment(cashierId, extraParams, amount, merchant);
                waitResult(extraParams);
                jsonStr = mCurrentResult;
            }
        } catch (Exception e) {
            jsonStr = "{}";
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Same request and wait sequence as processCashboxPayment, also passing the pay type and the
     * JSON breakdown of amounts.
     */
    String processCashboxPaymentByPayType(String token, String transactionId, int payType, long amount, int merchant, String jsonAmounts) {
        String jsonStr = "{}";
        try {
            if (mService != null && mBinded) {
                String cashierId = token;
                String extraParams = transactionId;
                expectResult(extraParams);
                mService.processCashboxPaymentByPayType(cashierId, extraParams, payType, amount, merchant, jsonAmounts);
                waitResult(extraParams);
                jsonStr = mCurrentResult;
            } else {
                Log.w("quaralix", "BINDING SERVICE ERROR");
            }
        } catch (Exception e) {
            jsonStr = "{}";
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Sends the finalize request and returns at once. No latch is armed, so any broadcast for it
     * is not awaited.
     */
    void processCashboxFinalizeTransaction(String token, String transactionId, int merchant) {
        try {
            if (mService != null && mBinded) {
                String cashierId = token;
                String extraParams = transactionId;
                mService.processCashboxFinalizeTransaction(cashierId, extraParams, merchant);
                Log.d("quaralix", "returnProcess = " + cashierId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues a settlement for the merchant and blocks for its reply like the payment calls.
     */
    String processCloseDayTransaction(String token, String transactionId, int merchant) {
        String jsonStr = "{}";
        try {
            if (mService != null && mBinded) {
                String cashierId = token;
                String extraParams = transactionId;
                expectResult(extraParams);
                mService.processCashboxSettlementByMerchantId(cashierId, extraParams, merchant);
                Log.d("quaralix", "returnProcess = " + cashierId);
                waitResult(extraParams);
                jsonStr = mCurrentResult;
            }
        } catch (Exception e) {
            jsonStr = "{}";
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * The reply is matched on transactionId, not on transactionIdReturn, which only identifies the
     * operation being refunded.
     */
    String processCashboxRefundByMerchantId(String token, String transactionId, String transactionIdReturn, long amount, int merchant) {
        String jsonStr = "{}";
        try {
            if (mService != null && mBinded) {
                String cashierId = token;
                String extraParams = transactionId;
                expectResult(extraParams);
                mService.processCashboxRefundByMerchantId(cashierId, extraParams, transactionIdReturn, amount, merchant);
                Log.d("quaralix", "returnProcess = " + cashierId);
                waitResult(extraParams);
                jsonStr = mCurrentResult;
            }
        } catch (Exception e) {
            jsonStr = "{}";
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * refId goes to the service as is, and the reply is keyed on transactionId.
     */
    String processCashboxRefund(String token, String transactionId, long amount, int merchant, String refId) {
        String jsonStr = "{}";
        try {
            if (mService != null && mBinded) {
                String cashierId = token;
                String extraParams = transactionId;
                expectResult(extraParams);
                mService.processCashboxRefund(cashierId, extraParams, amount, merchant, refId);
                Log.d("quaralix", "returnProcess = " + cashierId);
                waitResult(extraParams);
                jsonStr = mCurrentResult;
            }
        } catch (Exception e) {
            jsonStr = "{}";
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Refund counterpart of processCashboxPaymentByPayType, with the same blocking wait on
     * transactionId.
     */
    String processCashboxRefundByPayType(String token, String transactionId, int payType, long amount, int merchant, String jsonAmounts) {
        String jsonStr = "{}";
        try {
            if (mService != null && mBinded) {
                String cashierId = token;
                String extraParams = transactionId;
                expectResult(extraParams);
                mService.processCashboxRefundByPayType(cashierId, extraParams, payType, amount, merchant, jsonAmounts);
                Log.d("quaralix", "returnProcess = " + cashierId);
                waitResult(extraParams);
                jsonStr = mCurrentResult;
            }
        } catch (Exception e) {
            jsonStr = "{}";
            e.printStackTrace();
        }
        return jsonStr;
    }
}
