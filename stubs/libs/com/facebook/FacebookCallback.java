/*
 * Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookCallback), which no registry
 * serves. How a dialog reports its outcome: success with a result, cancel, or error.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
