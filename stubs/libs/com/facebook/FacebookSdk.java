/*
 * Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookSdk), which no registry serves.
 * Holds the settings the app gives it (application id and name, client token, cache directory,
 * executor, debug flag); nothing is sent to Facebook. sdkInitialize keeps the application context
 * and, when none was set, takes the context's cache directory as the SDK's cache directory.
 * The class keeps the implicit public no-argument constructor the app calls.
 */
package com.facebook;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;

public final class FacebookSdk {

    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile String applicationName;
    private static volatile String clientToken;
    private static volatile File cacheDir;
    private static volatile Executor executor;
    private static volatile boolean debugEnabled;

    public static synchronized void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        if (cacheDir == null) {
            cacheDir = applicationContext.getCacheDir();
        }
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    public static void setCacheDir(File dir) {
        cacheDir = dir;
    }

    public static void setExecutor(Executor e) {
        if (e == null) {
            throw new NullPointerException("executor");
        }
        executor = e;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
