/*
 * Keeps the app's session state in step with authentication and push events posted on the
 * EventBus. The constructor injects its fields, registers on the bus so the onEvent handlers are
 * called, then copies the application's current authentication into SessionManager. Login and
 * verify successes store the identity and go on to DriveAxle authentication or verification
 * through AuthManager. Logout wipes local data and the stored identity and restarts at the login
 * screen, and rescan-request push messages trigger a rescan sync.
 */
package com.tordevio.app;

import android.content.Context;
import android.content.Intent;

import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class SessionEventListener {

	@Inject protected Lazy<LoadManager> mLoadManager;

	@Inject protected Lazy<DocumentManager> mDocumentManager;

	@Inject protected EventBus mEventBus;

	@Inject protected Lazy<SessionManager> mSessionManager;

	@Inject protected Lazy<MessageSubscriptionManager> mMessageSubscriptionManager;

	@Inject protected Lazy<AuthManager> mAuthManager;

	@Inject protected Lazy<RescanManager> mRescanManager;

  protected Application mApplication;

	protected static final String NEW_RESCAN_REQUEST_TYPE = "new_rescan_request";

	public SessionEventListener(Application application) {
		mApplication = application;
		// Injection must come before registration, since every handler reads the injected fields.
		mApplication.getObjectGraph().inject(this);
		mEventBus.register(this);

		// replay current identity into session manager
		mSessionManager.get().setAuthentication(application.getAuthentication());
	}

	/**
	 * Local data in the load, document and rescan managers is destroyed first, then the identity
	 * is cleared from preferences, SessionManager and the application, and the push subscription
	 * is dropped before the login screen starts.
	 */
	public void onEvent(LogoutEvent e) {
		mLoadManager.get().destroyEverything();

		mDocumentManager.get().destroyEverything();

		mRescanManager.get().destroyEverything();

		Prefs.removeIdentity(mApplication);
		Prefs.remove(mApplication, "PREF_LAST_MOTION_AGREEMENT");
		mSessionManager.get().setAuthentication(null);
		mApplication.setAuthentication(null);

		mMessageSubscriptionManager.get().unregister();

		// Launch the login screen from the source activity if there is one, else from the application
		Context context;

		Intent intent;
		if (e.getSourceActivity() == null) {
			context = mApplication;
			intent = new Intent(context, LoginActivity.class);
		} else {
			context = e.getSourceActivity();
			intent = new Intent(context, LoginActivity.class);
		}
		// These flags clear the existing task so no earlier screen stays on the back stack;
		// NEW_TASK is also what allows starting an activity from the application context in the
		// first branch.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		if (e.getMessage() != null) {
			intent.putExtra("ARG_MESSAGE", e.getMessage());
		}
		intent.putExtra("finish", true);
		context.startActivity(intent);
	}

	/**
	 * Unlike a verify, a fresh login also resets the load and rescan managers; DriveAxle is
	 * verified when already authenticated there, otherwise authentication is requested anew.
	 */
	public void onEvent(LoginSucceededEvent e) {
		Prefs.putIdentity(mApplication, e.getAuthentication());
		mSessionManager.get().setAuthentication(e.getAuthentication());

		mLoadManager.get().reset();
		mRescanManager.get().reset();

		if (e.getAuthentication().isDriveAxleAuthenticated()) {
			mAuthManager.get().verifyDriveAxle(e.getAuthentication());
		} else {
			mAuthManager.get().authenticateDriveAxle(e.getAuthentication());
		}
	}

	public void onEvent(VerifySucceededEvent e) {
		Prefs.putIdentity(mApplication, e.getAuthentication());
		mSessionManager.get().setAuthentication(e.getAuthentication());

		// Unlike the login path, the DriveAxle verification here also receives the current push
		// registration id.
		String id = mMessageSubscriptionManager.get().getRegistrationId();
		if (e.getAuthentication().isDriveAxleAuthenticated()) {
			mAuthManager.get().verifyDriveAxle(e.getAuthentication(), id);
		} else {
			mAuthManager.get().authenticateDriveAxle(e.getAuthentication());
		}
	}

	public void onEvent(DriveAxleVerifySucceededEvent e) {
		Prefs.putIdentity(mApplication, e.getAuthentication());
		mSessionManager.get().setAuthentication(e.getAuthentication());
	}

	public void onEvent(DriveAxleAuthSucceededEvent e) {
		// This handler updates the application's authentication but writes nothing to preferences,
		// then verifies DriveAxle with the push registration id.
		mApplication.setAuthentication(e.getAuthentication());
		mSessionManager.get().setAuthentication(e.getAuthentication());

		String id = mMessageSubscriptionManager.get().getRegistrationId();
		mAuthManager.get().verifyDriveAxle(e.getAuthentication(), id);
	}

	public void onEvent(MessageArrivedEvent e) {
		// Calling equals on the constant keeps a null message type from throwing; messages of any
		// other type are ignored.
		if (NEW_RESCAN_REQUEST_TYPE.equals(e.getMessage().getType())) {
			mRescanManager.get().synchronize();
		}
	}

}
