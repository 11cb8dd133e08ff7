package com.tordevio.sdk.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds to ConversationService on demand and starts a sync once the connection arrives.
 */
public class ConversationServiceConnection implements ServiceConnection {

	protected boolean boundToMessageService;
	protected Context context;
	protected ConversationService.LocalBinder binder;
	protected Object object;
	
	public ConversationServiceConnection(Context context) {
		super();
		this.boundToMessageService = false;
		this.binder = null;
		this.context = context;
	}
	
	public ConversationService.LocalBinder getBinder() {
		return binder;
	}
	
	/** Calls sync on the bound ConversationService. If not bound, binds first.
	 *
	 */
	public void sync() {
		// The first call only binds, and the sync begins asynchronously in onServiceConnected. A
		// call made while bound and connected syncs and then unbinds.
		if ( !boundToMessageService ) {
			bind();
		} else if ( binder != null ) {
			binder.sync();
			unbind();
		}
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder binder ) {
		this.binder = (ConversationService.LocalBinder) binder;
		Log.v("eleos-mob-sdk.messaging", "Bound to ConversationService");
		
		this.binder.sync();
	}
	
	@Override
	public void onServiceDisconnected( ComponentName name) {
		Log.v("eleos-mob-sdk.messaging", "Unbound: " + name);
	}
	
    protected void bind() {
		if ( !boundToMessageService ) {
			Intent intent = new Intent( context, ConversationService.class );
			// Stores bindService's result. If binding fails the flag stays false and the next
			// sync() tries to bind again.
			boundToMessageService = context.bindService( intent, this, Context.BIND_AUTO_CREATE);
		}
	}

	protected void unbind() {
		if ( boundToMessageService ) {
			if ( binder != null ) {
				binder = null;
			}
			// onServiceDisconnected leaves binder and the bound flag unchanged; only this method
			// resets them.
			context.unbindService( this );
			boundToMessageService = false;
		}
	}
}
