/*
 * Stand-in for the Paytm PG SDK (com.paytm.pgsdk), which no registry serves.
 * PaytmPGService: takes an order and runs the "payment". No payment page is shown and no money
 * moves: every transaction answers UNPAID through onTransactionFailure, with a response Bundle
 * (STATUS=TXN_FAILURE, RESPCODE, RESPMSG, ORDERID, TXNAMOUNT, MID, CURRENCY).
 *
 * App code has no way to make it answer paid. The only switch is the package-private static
 * field paidForTests, which only a test class in package com.paytm.pgsdk can set. When it is set,
 * the transaction answers onTransactionSuccess with STATUS=TXN_SUCCESS and the order's ORDER_ID
 * and TXN_AMOUNT (plus made-up TXNID, BANKTXNID, BANKNAME, RESPCODE, RESPMSG ...).
 *
 * As the real SDK does from the app's point of view, the answer comes later, on the main thread,
 * after startPaymentTransaction has returned. The last order started is kept in the
 * package-private field lastOrder for tests in the same package.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

public class PaytmPGService {

    /** Set only by tests (in package com.paytm.pgsdk): true makes transactions answer paid. */
    static volatile boolean paidForTests = false;

    /** The order of the last transaction started (for tests in this package), or null. */
    static volatile PaytmOrder lastOrder;

    private static PaytmPGService productionService;

    private PaytmOrder order;
    private PaytmMerchant merchant;

    private PaytmPGService() {
    }

    public static synchronized PaytmPGService getProductionService() {
        if (productionService == null) {
            productionService = new PaytmPGService();
        }
        return productionService;
    }

    /** The third argument (the client certificate) is not used; the app passes null. */
    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
        this.order = order;
        this.merchant = merchant;
    }

    public synchronized void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, final PaytmPaymentTransactionCallback callback) {
        final PaytmOrder o = order;
        final PaytmMerchant m = merchant;
        final boolean paid = paidForTests;
        lastOrder = o;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (o == null || m == null) {
                    callback.someUIErrorOccurred("Payment service not initialized with an order and a merchant.");
                } else if (paid) {
                    callback.onTransactionSuccess(paidResponse(o.params));
                } else {
                    callback.onTransactionFailure("Transaction not paid.", unpaidResponse(o.params));
                }
            }
        });
    }

    private static Bundle unpaidResponse(Map<String, String> params) {
        Bundle b = new Bundle();
        b.putString("STATUS", "TXN_FAILURE");
        b.putString("RESPCODE", "141");
        b.putString("RESPMSG", "Transaction not paid.");
        b.putString("ORDERID", params.get("ORDER_ID"));
        b.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        b.putString("MID", params.get("MID"));
        b.putString("CURRENCY", "INR");
        return b;
    }

    private static Bundle paidResponse(Map<String, String> params) {
        String txnId = UUID.randomUUID().toString().replace("-", "");
        Bundle b = new Bundle();
        b.putString("STATUS", "TXN_SUCCESS");
        b.putString("RESPCODE", "01");
        b.putString("RESPMSG", "Txn Successful.");
        b.putString("ORDERID", params.get("ORDER_ID"));
        b.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        b.putString("MID", params.get("MID"));
        b.putString("CURRENCY", "INR");
        b.putString("TXNID", txnId);
        b.putString("BANKTXNID", "STANDIN" + txnId.substring(0, 12).toUpperCase());
        b.putString("BANKNAME", "Stand-in Bank");
        b.putString("GATEWAYNAME", "STANDIN");
        b.putString("PAYMENTMODE", "NB");
        b.putString("TXNDATE", new java.sql.Timestamp(System.currentTimeMillis()).toString());
        return b;
    }
}
