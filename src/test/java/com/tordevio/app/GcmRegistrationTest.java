package com.tordevio.app;

import android.content.Intent;

import com.tordevio.sdk.push.MessageSubscriptionManager;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.tordevio.sdk.push.GCMReceiverTest.registeredHome;
import static com.tordevio.sdk.push.GCMReceiverTest.serverHasRegistration;
import static org.junit.Assert.assertTrue;

/** The push registration that Home starts, as logout (SessionEventListener) and an app update (UpdateReceiver) change it. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {
    private LocalServer mServer;
    private MessageSubscriptionManager mGcm;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startShared();
        mGcm = ((Application) RuntimeEnvironment.getApplication()).getObjectGraph().get(MessageSubscriptionManager.class);
    }

    /** The id the app registered is kept by the server until logout unregisters it. */
    @Test
    public void logoutUnregisters() throws Exception {
        HomeActivity home = registeredHome(mServer).get();
        final String id = mGcm.getRegistrationId();
        assertTrue(serverHasRegistration(mServer, id));

        InjectingActionBarDrawerActivityTest.click(home, "Logout");
        Await.until("unregistered", () -> !mGcm.isRegistered() && !serverHasRegistration(mServer, id));
    }

    /** After an update of the app, the stored id is dropped and a new one registered. */
    @Test
    public void updateRegistersAgain() throws Exception {
        registeredHome(mServer);
        final String old = mGcm.getRegistrationId();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Await.until("registered again", () -> mGcm.isRegistered() && !old.equals(mGcm.getRegistrationId()));
        assertTrue(serverHasRegistration(mServer, mGcm.getRegistrationId()));
    }
}
