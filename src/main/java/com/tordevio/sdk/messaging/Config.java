/*
 * Holds the messaging log tag and the set of form version names treated as supported, filled once
 * in a static block.
 */
package com.tordevio.sdk.messaging;

import java.util.HashSet;
import java.util.Set;

public class Config {
    public static final String TAG = "eleos-mob-sdk.messaging";

    public static final Set<String> SUPPORTED_FORM_VERSIONS = new HashSet<String>();
    static {
        SUPPORTED_FORM_VERSIONS.add("BANANA-SNAKE");
        SUPPORTED_FORM_VERSIONS.add("TABLE-STEAKS");
    }
}
