/*
 * Holds the log tag that the push classes pass to every Log call.
 */
package com.tordevio.sdk.push;

public class Config {
    public static final String TAG = "eleos-mobile-sdk.push";
}
