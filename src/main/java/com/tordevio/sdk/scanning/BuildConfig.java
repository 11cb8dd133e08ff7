package com.tordevio.sdk.scanning;

/**
 * Build constants of the scanning SDK (the library module's generated BuildConfig).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
