/*
 * Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil), which
 * no registry serves. The stand-in "Play services" are always present: isGooglePlayServicesAvailable
 * answers ConnectionResult.SUCCESS. The two helpers keep their meaning for any other status code
 * (1 missing, 2 update required, 3 disabled, 9 invalid; the first four of these a user can fix).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case 1: // service missing
            case 2: // service version update required
            case 3: // service disabled
            case 9: // service invalid
                return true;
            default:
                return false;
        }
    }

    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case 1:
                return "SERVICE_MISSING";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 9:
                return "SERVICE_INVALID";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
