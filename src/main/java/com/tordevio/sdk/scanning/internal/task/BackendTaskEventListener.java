package com.tordevio.sdk.scanning.internal.task;

import org.json.JSONObject;

/**
 * Receives the progress and the outcome of a {@link BackendTask}.
 */
public interface BackendTaskEventListener {

    void onBegin(BackendTask task);

    /** percentComplete runs from 0 to 100. */
    void onUpdate(BackendTask task, int percentComplete);

    void onError(BackendTask task, String message, boolean allowRetry);

    /** result is the server's answer, or null when there is none. */
    void onComplete(BackendTask task, JSONObject result);
}
