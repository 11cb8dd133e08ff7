/*
 * Holds app-wide state for the scanning flow in memory: the current Document, an optional batch
 * list and the last load id, each kept until a caller sets or clears it. On start it builds the
 * session listener, subscribes itself to the default EventBus and records the app version and
 * device ID in Config. Login, DriveAxle auth and DriveAxle verify events store the event's
 * Authentication through Prefs, and a logout event stores null. getAuthentication reads the value
 * back only when Prefs reports an identity, and returns null otherwise.
 */
package com.tordevio.app;

import android.provider.Settings;

import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.eldanor.mobile.Config;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class Application extends InjectingApplication {

	public static final int ALL_CONVERSATIONS_LOADER_ID = 0x01;
	public static final int ONE_CONVERSATION_LOADER_ID = 0x02;
	public static final int NEW_CONVO_FORM_VERSIONS_LOADER_ID = 0x03;

	protected List<Document> mBatch;
	protected Document mCurrentDocument;
	protected String mLastLoadId;
	protected SessionEventListener mSessionEventListener;

	@Override
	public void onCreate() {
		super.onCreate();

		// Make sure the SessionEventListener subscribes to events
		mSessionEventListener = new SessionEventListener(this);

		// Register to receive login/logout events to persist authentication.
		getEventBus().register(this);

		// Set app specific properties
		try {
			// A failure while reading the package info or the device ID is printed and ignored, so
			// startup goes on with those Config values left unset.
			Config.setDeviceVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			Config.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected List<Object> getModules() {
		List<Object> modules = new ArrayList<Object>();

		modules.add(new AppModule(this));
		modules.addAll(super.getModules());

		return modules;
	}

	public EventBus getEventBus() {
		return EventBus.getDefault();
	}

	public Document getCurrentDocument() {
		return mCurrentDocument;
	}

	public Document createCurrentDocument() {
		// The Document comes from the injection graph, so its dependencies are filled in, and a
		// local UUID is then assigned; the result replaces any earlier current document.
		mCurrentDocument = getObjectGraph().get(Document.class);
		mCurrentDocument.assignLocalUuid();
		return mCurrentDocument;
	}

	public void setCurrentDocument(Document mCurrentDocument) {
		this.mCurrentDocument = mCurrentDocument;
	}

	public void clearCurrentDocument() {
		this.mCurrentDocument = null;
	}

	public List<Document> getBatch() {
		return mBatch;
	}

	public void createBatch() {
		// Replaces any existing batch with a new empty list; getBatch returns null before the
		// first call and again after clearBatch.
		mBatch = new ArrayList<Document>();
	}

	public void clearBatch() {
		mBatch = null;
	}

	public String getLastLoadId() {
		return mLastLoadId;
	}

	public void setLastLoadId(String loadId) {
		this.mLastLoadId = loadId;
	}

	public Authentication getAuthentication() {
		return Prefs.hasIdentity(this) ? Prefs.getIdentity(this) : null;
	}

	public void setAuthentication(Authentication auth) {
		Prefs.putIdentity(this, auth);
	}

	public void onEvent(LoginSucceededEvent event) {
		setAuthentication(event.getAuthentication());
	}

	public void onEvent(DriveAxleAuthSucceededEvent event) {
		setAuthentication(event.getAuthentication());
	}

	public void onEvent(DriveAxleVerifySucceededEvent event) {
		setAuthentication(event.getAuthentication());
	}

	public void onEvent(LogoutEvent event) {
		setAuthentication(null);
	}

}
