package com.eldanor.mobile;

import com.tordevio.sdk.util.IConfig;

/**
 * The client key, sender ids and service versions are fixed here. The base URLs default to the
 * real hosts; the system properties eldanor.*_url point them elsewhere (the local server).
 * Only the device id and version change at run time.
 */
public class Config implements IConfig {
    @Override
    public String getTag() {
        return "carrier-mobile";
    }

    @Override
    public String getBaseUrl() {
        return System.getProperty("eldanor.base_url", "https://platform.driveaxleapp.com");
    }

    @Override
    public String getDriveAxleBaseUrl() {
        return System.getProperty("eldanor.drive_axle_url", "https://secure.driveaxleapp.com");
    }

    @Override
    public String getMessagingBaseUrl() {
        return System.getProperty("eldanor.messaging_url", "https://platform.driveaxleapp.com");
    }

    @Override
    public String getClientKey() {
        return "YOUR_CLIENT_KEY";
    }

    /**
     * Static, so every Config instance reports the same value. It reads "?" until setDeviceId is
     * called.
     */
    protected static String mDeviceId = "?";
    public static void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }
    @Override
    public String getDeviceId() { return mDeviceId; }

    /**
     * Static like mDeviceId, and it reads "?" until setDeviceVersion is called.
     */
    protected static String mDeviceVersion = "?";
    public static void setDeviceVersion(String deviceVersion) {
        mDeviceVersion = deviceVersion;
    }
    @Override
    public String getDeviceVersion() { return mDeviceVersion; }

    @Override
    public String[] getGCMSenderIds() {
        return new String[] {"YOUR_GCM_SENDER_ID"};
    }

    @Override
    public String getDriverPortalBaseUrl() {
        return System.getProperty("eldanor.portal_url", "http://portal.example/DriverPortal/Api/");
    }

    public String getBonusServiceVersion() { return "2"; }
    @Override
    public String getLoadServiceVersion() { return "3"; }

    public String getHoursOfServiceUrl() {
        return getDriverPortalBaseUrl() + "HoursOfService/";
    }

    public String getPoSearchUrl() {
        return getDriverPortalBaseUrl() + "POSearch/";
    }
}
