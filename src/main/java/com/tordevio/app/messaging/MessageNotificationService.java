/*
 * Posts, replaces and clears one status-bar notification for push messages delivered over the
 * EventBus. onStartCommand registers the service with the bus, and onEvent then routes each
 * MessageArrivedEvent by type to one of three handlers; messages of any other type are ignored.
 * Each handler wraps the message in PushMessage, which reads string extras from the message's
 * intent, and buildBaseNotification turns that into a builder with a title, text and tap target.
 * Every notification uses the same id, so a new one replaces the last and clear removes it.
 * lastInboxCount carries the last shown count from one event to the next.
 */
package com.tordevio.app.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.tordevio.sdk.push.Message;
import com.tordevio.sdk.push.event.MessageArrivedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;
import com.eldanor.mobile.R;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class MessageNotificationService extends InjectingService {

    // Shows a notification for messages that just arrived, if the type is what we are expecting
    // Type can be: new_transaction, inbox_count or summary

    protected final String TYPE_NEW_TRANSACTION = "new_transaction";
    protected final String TYPE_INBOX_COUNT = "inbox_count";
    protected final String TYPE_SUMMARY = "summary";

    /**
     * Sharing one id is what makes each notify replace the previous notification instead of
     * stacking a new one.
     */
    protected static final int NOTIFICATION_ID = 1;

    /**
     * Each getter returns null when its extra is absent, and every call reads the intent again
     * rather than caching.
     */
    protected class PushMessage {
        protected Message mMessage;

        public PushMessage(Message message) {
            mMessage = message;
        }

        /**
         * The count arrives as a string extra, so a value that is not a number makes
         * Long.parseLong throw NumberFormatException.
         */
        public Long getInboxCount() {
            return mMessage.getIntent().hasExtra("inbox_count") ? Long.parseLong(mMessage.getIntent().getStringExtra("inbox_count")) : null;
        }

        public String getBanner() {
            return mMessage.getIntent().hasExtra("banner") ? mMessage.getIntent().getStringExtra("banner") : null;
        }

        public String getTransactionUuid() {
            return mMessage.getIntent().hasExtra("transaction_uuid") ? mMessage.getIntent().getStringExtra("transaction_uuid") : null;
        }

        /**
         * Boolean.parseBoolean gives true only for "true" in any letter case, so a value such as
         * "1" reads as false.
         */
        public Boolean getAlert() {
            return mMessage.getIntent().hasExtra("alert") ? Boolean.parseBoolean(mMessage.getIntent().getStringExtra("alert")) : null;
        }

        @Override
        public String toString() {
            return "<" + this.getClass().toString() +
                    " type="             + mMessage.getType() +
                    " inbox_count="      + getInboxCount() +
                    " banner="           + getBanner() +
                    " transaction_uuid=" + getTransactionUuid() +
                    " alert="            + getAlert() +
                    " intent="           + mMessage.getIntent().toString() +
                    ">";
        }
    }

    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;

    /**
     * Stays null until handleInboxCount shows a notification or handleNewMessage runs.
     */
    protected Long lastInboxCount = null;
    protected NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Handlers call showNotification and clear, which need this manager, and events only
        // arrive after onStartCommand registers the service, which runs after onCreate.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the bus from delivering events to a service that is being destroyed.
        mEventBus.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // onStartCommand can run many times for one service instance, and this check keeps the
        // service from being registered with the bus more than once.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // START_STICKY asks the system to recreate the service after it is killed, so it resumes
        // listening for messages.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("unused")
    // Called by EventBus
    public void onEvent(MessageArrivedEvent event) {
        Message message = event.getMessage();
        if (message.getType().equals(TYPE_NEW_TRANSACTION)) {
            handleNewMessage(message);
        }
        else if (message.getType().equals(TYPE_SUMMARY)) {
            handleSummary(message);
        }
        else if (message.getType().equals(TYPE_INBOX_COUNT)) {
            handleInboxCount(message);
        }
    }

    protected void handleInboxCount(Message message) {
        PushMessage msg = new PushMessage(message);

        // A missing count or a count of 0 removes the notification. For example, an inbox_count
        // extra of "0" parses to 0 and leads to clear.
        if (msg.getInboxCount() == null || msg.getInboxCount() == 0) {
            this.clear();
        } else { // non-zero inbox count
            // Any count other than 1 re-posts the notification. For a count of 1, whether it is
            // posted also depends on lastInboxCount, which changes only when a notification is
            // actually shown.
            if (lastInboxCount != msg.getInboxCount() || msg.getInboxCount() != 1) {
                // A count update may link to the conversation but sets no ticker, so it replaces
                // the notification without text in the status bar.
                NotificationCompat.Builder b = buildBaseNotification(msg, true, false);
                showNotification(b.build());
                lastInboxCount = msg.getInboxCount();
            }
        }
    }

    protected void handleSummary(Message message) {
        PushMessage msg = new PushMessage(message);
        // No conversation intent, so tapping a summary always opens the inbox.
        NotificationCompat.Builder b = buildBaseNotification(msg, false, true);
        showNotification(b.build());
    }

    protected void handleNewMessage(Message message) {
        PushMessage msg = new PushMessage(message);

        NotificationCompat.Builder b = buildBaseNotification(msg, true, true);

        // A missing alert extra gives a null string, and parseBoolean(null) is false, so such
        // messages arrive without sound or vibration.
        Boolean alert = Boolean.parseBoolean(message.getIntent().getStringExtra("alert"));
        if (alert) {
            // The pattern starts after 0 ms and then vibrates for 300 ms.
            long[] pattern = {0, 300};
            b.setVibrate(pattern);

            Uri alarum = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Falls back to the default ringtone when no default notification sound is set.
            if (alarum == null) {
                alarum = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            b.setSound(alarum);
        }

        showNotification(b.build());
        // Stores the count so that later inbox_count messages are checked against the latest
        // transaction notification.
        lastInboxCount = msg.getInboxCount();
    }

    protected NotificationCompat.Builder buildBaseNotification(PushMessage message, boolean addConversationIntent, boolean includeTicker) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        b.setSmallIcon(R.drawable.ic_notification);
        b.setContentText(message.getBanner());
        b.setOnlyAlertOnce(true); // don't play/vibrate again

        if (message.getInboxCount() != null) {
            // The title pluralises: a count of 1 gives "1 new message" and a count of 3 gives "3
            // new messages".
            String s = (message.getInboxCount() == 1) ? "message" : "messages";
            b.setContentTitle(message.getInboxCount() + " new " + s);
        } else {
            b.setContentTitle("New message");
        }

        // The intents are stacked so that the back button from the detail view returns to the
        // inbox.
        TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);

        // Selecting the inbox is always possible
        Intent inboxIntent = new Intent(this, ConversationListActivity.class);
        stackBuilder.addNextIntent(inboxIntent);

        // If we have a single message with a transaction UUID, we can open the detailed view
        if (addConversationIntent && message.getTransactionUuid() != null && message.getInboxCount() != null && message.getInboxCount() == 1) {
            Intent viewerIntent = new Intent(this, ConversationDetailActivity.class);
            Log.v(mConfig.getTag(), "Making a notification to go to transaction " + message.getTransactionUuid());
            viewerIntent.putExtra("ARG_TRANSACTION_UUID", message.getTransactionUuid());
            stackBuilder.addNextIntent(viewerIntent);
        }

        // set the intent to go to that view, or the inbox, when tapped
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0, so a tap
        // carries this notification's extras rather than stale ones.
        b.setContentIntent(resultPendingIntent);

        if (includeTicker) { // shows up in the status bar
            b.setTicker(message.getBanner());
        }

        return b;
    }

    protected void showNotification(Notification notification) {
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    protected void clear() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
