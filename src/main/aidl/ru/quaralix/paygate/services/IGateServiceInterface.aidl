// The payment app's service, as this app calls it; the answers come by the PAYGATE_RESULT broadcast.
package ru.quaralix.paygate.services;

interface IGateServiceInterface {
    String getEnabledFeatures();
    void processCashboxPayment(String cashierId, String extraParams, long amount, int merchant);
    void processCashboxPaymentByPayType(String cashierId, String extraParams, int payType, long amount, int merchant, String jsonAmounts);
    void processCashboxFinalizeTransaction(String cashierId, String extraParams, int merchant);
    void processCashboxSettlementByMerchantId(String cashierId, String extraParams, int merchant);
    void processCashboxRefundByMerchantId(String cashierId, String extraParams, String transactionIdReturn, long amount, int merchant);
    void processCashboxRefund(String cashierId, String extraParams, long amount, int merchant, String refId);
    void processCashboxRefundByPayType(String cashierId, String extraParams, int payType, long amount, int merchant, String jsonAmounts);
}
