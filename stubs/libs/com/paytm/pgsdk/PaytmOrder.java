/*
 * Stand-in for the Paytm PG SDK (com.paytm.pgsdk), which no registry serves.
 * PaytmOrder: the transaction's request parameters (ORDER_ID, TXN_AMOUNT, CUST_ID, ...), kept as
 * a copy. The service reads ORDER_ID, TXN_AMOUNT and MID from it for its answer.
 */
package com.paytm.pgsdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = Collections.unmodifiableMap(new HashMap<String, String>(params));
    }
}
