/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services). Not
 * Google's code: only the constant the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
