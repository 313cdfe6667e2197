/*
 * Stand-in for the Paytm PG SDK (com.paytm.pgsdk), which no registry serves.
 * PaytmMerchant: the merchant's checksum URLs. The stand-in only keeps them; no checksum is
 * generated or verified and no server is contacted.
 */
package com.paytm.pgsdk;

public class PaytmMerchant {
    final String checksumGenerationUrl;
    final String checksumValidationUrl;

    public PaytmMerchant(String checksumGenerationUrl, String checksumValidationUrl) {
        this.checksumGenerationUrl = checksumGenerationUrl;
        this.checksumValidationUrl = checksumValidationUrl;
    }
}
