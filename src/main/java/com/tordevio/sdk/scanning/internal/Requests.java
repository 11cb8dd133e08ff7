/*
 * Builds the headers sent with API requests: the app version and device id from IConfig, and the
 * manufacturer and model from Build.
 */
package com.tordevio.sdk.scanning.internal;

import android.os.Build;

import com.tordevio.sdk.util.IConfig;

import java.util.HashMap;
import java.util.Map;

public class Requests {

    /**
     * A new map on every call lets callers add their own headers.
     */
    public static Map<String, String> makeDriveAxleHeaders(IConfig config) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Drive-Axle-Version", config.getDeviceVersion());
        headers.put("X-Device-Type", Build.MANUFACTURER);
        headers.put("X-Device-Name", Build.MODEL);
        headers.put("X-Device-Identifier", config.getDeviceId());
        return headers;
    }
}
