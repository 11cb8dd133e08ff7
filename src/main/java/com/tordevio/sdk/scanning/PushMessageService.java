/*
 * Bound Android service that turns push messages into rescan-request notifications and removes
 * them when a rescan is declined or completed. onCreate registers the instance on the EventBus,
 * and onDestroy unregisters it, so the onEvent handlers run only in between. A new_rescan_request
 * message is shown at once if RescanManager already knows its id. Otherwise the intent is parked
 * in currentNotificationIntent and a synchronize is started, and the next
 * RescanRequestListChangedEvent shows it. Each notification id is RESCAN_NOTIFICATION_ID_START
 * plus the numeric rescan id, which lets the decline and complete handlers cancel the matching
 * notification.
 */
package com.tordevio.sdk.scanning;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.tordevio.sdk.push.Message;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;
import javax.inject.Named;

@SuppressWarnings("rawtypes")
public class PushMessageService extends InjectingService {
    /**
     * Only push messages whose type equals this string are handled; every other type is ignored.
     */
    protected static final String NEW_RESCAN_REQUEST_TYPE = "new_rescan_request";

    /**
     * Offset added to the numeric rescan id to form notification ids and PendingIntent request
     * codes, e.g. rescan "17" gives 4113.
     */
    protected static final int RESCAN_NOTIFICATION_ID_START = 4096;

    /**
     * Activity class opened when the notification is tapped; it is a raw Class, which is why
     * rawtypes is suppressed.
     */
    @Inject
    @Named("rescan-detail-activity") 
    protected Class mDetailActivity;
    /**
     * Extra key under which the rescan id is handed to the detail activity.
     */
    @Inject
    @Named("rescan-detail-arg-name")
    protected String mRescanIdArgName;

    @Inject
    protected Lazy<RescanManager> mRescanManager;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;

    /**
     * Returned from onBind so in-process clients can reach this instance through
     * LocalBinder.getService().
     */
    protected final IBinder mBinder = new LocalBinder();
    protected NotificationManager mNotificationManager;
    protected Notification mNotification;

    /**
     * Holds at most one intent that is waiting for a sync; a second unknown request arriving
     * before the sync finishes replaces the first.
     */
    protected Intent currentNotificationIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mEventBus.register(this);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public PushMessageService getService() {
            return PushMessageService.this;
        }
    }

    public void onEvent(MessageArrivedEvent e) {
        Message m = e.getMessage();
        if (NEW_RESCAN_REQUEST_TYPE.equals(m.getType())) {
            String id = m.getIntent().getStringExtra("rescan_id");
            // The id comes from the "rescan_id" extra and may be null if the message lacks it.
            if (mRescanManager.get().hasRequest(id)) {
                handleRescanIntent(m.getIntent());
            } else {
                // Keep the intent until the request list has been synchronized
                currentNotificationIntent = m.getIntent();
                mRescanManager.get().synchronize();
            }
        }
    }

    // Sync has completed; if a notification is pending, show it now
    public void onEvent(RescanRequestListChangedEvent e) {
        // Any list-change event flushes the parked intent, and the field is cleared afterwards so
        // it is shown only once.
        if (currentNotificationIntent != null) {
            handleRescanIntent(currentNotificationIntent);
            currentNotificationIntent = null;
        }
    }

    public void onEvent(RescanDeclinedEvent e) {
        try {
            // A non-numeric or null id throws, and the exception is caught and logged so the
            // handler doesn't fail; e.g. "5" cancels notification 4101.
            final int id = Integer.valueOf(e.getId());
            this.mNotificationManager.cancel(id + RESCAN_NOTIFICATION_ID_START);
        } catch (Exception e2) {
            Log.e("eleos-mobile-sdk.scan", "Couldn't parse declined rescan id");
        }
    }

    public void onEvent(RescanCompletedEvent e) {
        try {
            final int id = Integer.valueOf(e.getId());
            this.mNotificationManager.cancel(id + RESCAN_NOTIFICATION_ID_START);
        } catch (Exception e2) {
            Log.e("eleos-mobile-sdk.scan", "Couldn't parse completed rescan id");
        }
    }

    protected void handleRescanIntent(Intent intent) {
        // These extras come from the push message's intent; any missing one arrives as null.
        String loadNumber = intent.getStringExtra("load_number");
        String id = intent.getStringExtra("rescan_id");
        String banner = intent.getStringExtra("banner");

        showNotification(loadNumber, id, banner);
    }

    protected void showNotification(String loadNumber, String id, String banner) {
        // The title resource is a format string that takes the load number.
        String title = String.format(
            getResources().getString(R.string.title_rescan_request), loadNumber);
        String content = getResources().getString(R.string.notification_content_rescan_request);

        // Creates an explicit intent for the rescan detail activity
        Intent resultIntent = new Intent(this, mDetailActivity);
        resultIntent.putExtra(mRescanIdArgName, id);

        // A null or non-numeric id falls back to 0, so all such notifications share id 4096 and
        // replace one another.
        int nId;
        try {
            nId = Integer.valueOf(id);
        } catch (Exception e) {
            nId = 0;
        }
        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
            stackBuilder.getPendingIntent(RESCAN_NOTIFICATION_ID_START + nId, PendingIntent.FLAG_CANCEL_CURRENT);

        // The visible text is the banner extra; the LED blinks 400 ms on and 1000 ms off.
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(this)
            .setContentTitle(title)
            .setContentText(banner)
            .setContentIntent(resultPendingIntent)
            .setLights(getResources().getColor(R.color.led_pending_upload), 400, 1000)
            .setSmallIcon(R.drawable.ic_holo_dark_custom_content_document);
            mBuilder.setTicker(title);
            // Vibration pattern: no delay, then vibrate for 300 ms.
            mBuilder.setVibrate(new long[] { 0L, 300L });
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // It's possible for some phones to not know about a notification sound,
        // so fall back to the ringtone if this happens.
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        mBuilder.setSound(uri);

        mNotification = mBuilder.build();
        // Notifying again with the same id replaces the existing notification rather than adding
        // one.
        mNotificationManager.notify(RESCAN_NOTIFICATION_ID_START + nId, mNotification);
    }
}
