/*
 * Stand-in for the Facebook Android SDK 4.x (com.facebook.CallbackManager), which no registry
 * serves. In the SDK, activity results are forwarded here to reach the registered callbacks. The
 * stand-in share dialog starts no activity and reports its outcome itself, so no activity result
 * is ever meant for it: onActivityResult answers false (not handled).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
