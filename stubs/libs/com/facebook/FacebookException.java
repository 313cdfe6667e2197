/*
 * Stand-in for the Facebook Android SDK 4.x (com.facebook.FacebookException), which no registry
 * serves. The error a FacebookCallback's onError receives; the stand-in share dialog never fails,
 * so nothing here raises one.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
