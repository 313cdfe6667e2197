/*
 * Holds one OkHttpClient for the whole process, built on the first getInstance call with a
 * connection pool, a 5 MiB (5*1024*1024 byte) response cache in an okhttp3 folder under the app's
 * files directory, and retry on connection failure. Later calls return the same client whatever
 * Context they pass.
 */
package com.evvorix.msis.singletons;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class Okhttp3Singleton {
    private OkHttpClient mclient;
    private static Okhttp3Singleton mInstance = null;
    private Okhttp3Singleton(Context con){
        File cacheDir = new File(con.getFilesDir().getAbsolutePath()+"/okhttp3/");
        mclient = new OkHttpClient.Builder()
               .connectionPool(new ConnectionPool())
               .cache(new Cache(cacheDir,5*1024*1024))
               .retryOnConnectionFailure(true)
               .build();
    }

    public static Okhttp3Singleton getInstance(Context con){
        if(mInstance == null){
            mInstance = new Okhttp3Singleton(con);
        }
        return mInstance;
    }

    public OkHttpClient getClient(){
        return mclient;
    }
}
