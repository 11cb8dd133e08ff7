package com.tordevio.app;

import com.tordevio.sdk.auth.AuthManager;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * For tests that start from a logged-in app: logs in as LoginActivity does (AuthManager.login with
 * the username and password), lets the app's own LoginSucceeded handling store the identity and
 * start the Drive Axle authentication, and waits until both are stored in Prefs.
 */
public final class TestLogin {
    private TestLogin() {
    }

    public static void login(String username, String password) {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        app.getObjectGraph().get(AuthManager.class).login(params);
        Await.until("login of " + username, () -> Prefs.hasIdentity(app)
                && Prefs.getIdentity(app).isDriveAxleAuthenticated());
    }
}
