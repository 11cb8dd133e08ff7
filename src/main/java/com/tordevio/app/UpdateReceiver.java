/*
 * On each broadcast it receives, after the superclass handler runs, it removes the stored push
 * registration id and then registers again, so the push subscription is rebuilt.
 */
package com.tordevio.app;

import android.content.Context;
import android.content.Intent;

import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.util.inject.InjectingBroadcastReceiver;

import javax.inject.Inject;

public class UpdateReceiver extends InjectingBroadcastReceiver {

	@Inject	protected MessageSubscriptionManager mMessageSubscriptionManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		mMessageSubscriptionManager.removeRegistrationId();
		mMessageSubscriptionManager.register();
	}

}
