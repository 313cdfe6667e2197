/*
 * Configures the Facebook SDK once per process: getInstance lazily creates the single holder, and
 * initializeFacebookSdk uses the holder's mfacecbooksdk field as a done-flag, so the static SDK
 * setup runs only on the first call.
 */
package com.evvorix.msis.singletons;

import com.facebook.FacebookSdk;
import com.evvorix.msis.MBAApplication;
import com.evvorix.msis.R;

import java.util.concurrent.Executors;

public class FacebookSingleton {
    private static FacebookSingleton mInstance = null;
    private FacebookSdk mfacecbooksdk;

    private FacebookSingleton() {
        // blank constructor
    }

    public static FacebookSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookSingleton();
        }
        return mInstance;
    }

    public void initializeFacebookSdk(){
        // Once mfacecbooksdk is set, later calls return without touching the SDK; the app id, app
        // name and client token are read from string resources through the application context.
        if(mfacecbooksdk == null) {
            mfacecbooksdk = new FacebookSdk();
            FacebookSdk.sdkInitialize(MBAApplication.getContext());
            FacebookSdk.setApplicationId(MBAApplication.getContext().getString(R.string.facebook_app_id));
            FacebookSdk.setApplicationName(MBAApplication.getContext().getString(R.string.app_name));
            // Hands the SDK its own current cache directory, so the directory stays as it was.
            FacebookSdk.setCacheDir(FacebookSdk.getCacheDir());
            FacebookSdk.setClientToken(MBAApplication.getContext().getString(R.string.facebook_client_token));
            // SDK background work then runs on a fixed pool of 10 threads.
            FacebookSdk.setExecutor(Executors.newFixedThreadPool(10));
            FacebookSdk.setIsDebugEnabled(true);

        }
    }
}
