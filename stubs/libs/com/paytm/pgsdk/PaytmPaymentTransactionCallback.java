/*
 * Stand-in for the Paytm PG SDK (com.paytm.pgsdk), which no registry serves.
 * PaytmPaymentTransactionCallback: how the SDK reports a transaction's outcome to the app. The
 * stand-in service (PaytmPGService) calls onTransactionFailure, or onTransactionSuccess when a
 * test has switched it to paid, and someUIErrorOccurred when it was not initialized.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    void clientAuthenticationFailed(String inErrorMessage);

    void networkNotAvailable();

    void onErrorLoadingWebPage(int errorCode, String description, String failingUrl);

    void someUIErrorOccurred(String message);

    void onTransactionFailure(String inErrorMessage, Bundle inResponseBundle);

    void onTransactionSuccess(Bundle inResponseBundle);

    void onBackPressedCancelTransaction();
}
