/*
 * Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), which no
 * registry serves. Only the status code the app compares against: SUCCESS.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
