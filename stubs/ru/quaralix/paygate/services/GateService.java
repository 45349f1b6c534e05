// Stand-in for the payment app ru.quaralix.paygate (another app, not part of this project): its
// service answers each request later on the main thread, as a payment takes time, with the
// PAYGATE_RESULT broadcast carrying extraParams as given and a result JSON of the operation and
// the values it was given. It approves nothing and invents no card data.
package ru.quaralix.paygate.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class GateService extends Service {
    private static final String[] OPERATIONS = {"payment", "paymentByPayType", "finalize",
            "settlement", "refundByMerchantId", "refund", "refundByPayType"};

    private final IGateServiceInterface.Stub mBinder = new IGateServiceInterface.Stub() {
        public String getEnabledFeatures() {
            return new JSONArray(Arrays.asList(OPERATIONS)).toString();
        }

        public void processCashboxPayment(String cashierId, String extraParams, long amount, int merchant) {
            answer(extraParams, "payment", "cashierId", cashierId, "amount", amount, "merchant", merchant);
        }

        public void processCashboxPaymentByPayType(String cashierId, String extraParams, int payType, long amount, int merchant, String jsonAmounts) {
            answer(extraParams, "paymentByPayType", "cashierId", cashierId, "payType", payType,
                    "amount", amount, "merchant", merchant, "amounts", jsonAmounts);
        }

        public void processCashboxFinalizeTransaction(String cashierId, String extraParams, int merchant) {
            // The caller waits for no answer.
        }

        public void processCashboxSettlementByMerchantId(String cashierId, String extraParams, int merchant) {
            answer(extraParams, "settlement", "cashierId", cashierId, "merchant", merchant);
        }

        public void processCashboxRefundByMerchantId(String cashierId, String extraParams, String transactionIdReturn, long amount, int merchant) {
            answer(extraParams, "refundByMerchantId", "cashierId", cashierId,
                    "transactionIdReturn", transactionIdReturn, "amount", amount, "merchant", merchant);
        }

        public void processCashboxRefund(String cashierId, String extraParams, long amount, int merchant, String refId) {
            answer(extraParams, "refund", "cashierId", cashierId, "amount", amount, "merchant", merchant, "refId", refId);
        }

        public void processCashboxRefundByPayType(String cashierId, String extraParams, int payType, long amount, int merchant, String jsonAmounts) {
            answer(extraParams, "refundByPayType", "cashierId", cashierId, "payType", payType,
                    "amount", amount, "merchant", merchant, "amounts", jsonAmounts);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** keyValues: the request's values, name after name. */
    private void answer(String extraParams, String operation, Object... keyValues) {
        JSONObject result = new JSONObject();
        try {
            result.put("operation", operation);
            for (int i = 0; i < keyValues.length; i += 2) {
                result.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Intent intent = new Intent("ru.quaralix.paygate.PAYGATE_RESULT");
        intent.putExtra("extraParams", extraParams);
        intent.putExtra("result", result.toString());
        new Handler(Looper.getMainLooper()).post(() -> sendBroadcast(intent));
    }
}
