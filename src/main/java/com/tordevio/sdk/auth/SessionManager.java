package com.tordevio.sdk.auth;

import com.tordevio.sdk.auth.event.LogoutEvent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single shared instance, so AuthManager's callbacks update the same Authentication that the
 * rest of the app reads.
 */
@Singleton
public class SessionManager {
    @Inject protected EventBus mEventBus;

    protected Authentication mAuthentication;

    public Authentication getAuthentication() {
        return mAuthentication;
    }

    public void setAuthentication(Authentication authentication) {
        mAuthentication = authentication;
    }

    public boolean isAuthenticated() {
        return mAuthentication != null;
    }

    /**
     * Check whether authentication is valid (has a token). Sends a
     * LogoutEvent if the session has expired. Returns true if the
     * authentication is invalid, false if it's valid.
     */
    public boolean logoutIfUnauthenticated() {
        // A missing session and a session without a token are treated alike.
        if (mAuthentication == null || mAuthentication.getToken() == null) {
            // Without an injected bus, this still returns true but posts nothing.
            if (mEventBus != null) {
                mEventBus.post(new LogoutEvent("Your session has expired. Please log in again."));
            }

            return true;
        }
        else {
            return false;
        }
    }
}
