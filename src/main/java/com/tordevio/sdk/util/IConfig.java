/*
 * Declares getters that supply base URLs, sender IDs, a client key, version strings, a device ID
 * and a tag as strings.
 */
package com.tordevio.sdk.util;

/**
 * Configuration data for SDK client consumers.
 *
 */
public interface IConfig {

  String getBaseUrl();

  String[] getGCMSenderIds();

  String getClientKey();

  String getLoadServiceVersion();

  String getDeviceVersion();

  String getDeviceId();

  String getDriveAxleBaseUrl();

  String getMessagingBaseUrl();

  String getDriverPortalBaseUrl();

  String getTag();
}
