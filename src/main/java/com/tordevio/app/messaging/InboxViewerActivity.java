/*
 * Shows the local message inbox as a checkable list and drives syncing through a bound message
 * service. onCreate builds a service connection; onStart binds it, and on connection it updates
 * the last-updated label, starts a non-forced sync and installs a cursor over all messages. onStop
 * drops the cursor and unbinds. Handlers for message-change and sync start/finish events either
 * replace the cursor or update the status bar. The adapter stores checked rows by cursor position,
 * so a cursor swap or a refresh maps them back through message ids to keep the same messages
 * checked.
 */
package com.tordevio.app.messaging;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.messaging.LegacyMessageService;
import com.tordevio.sdk.messaging.LegacyMessageServiceConnection;
import com.tordevio.sdk.messaging.Message;
import com.tordevio.sdk.messaging.MessageCursor;
import com.tordevio.sdk.messaging.MessageDatabase;
import com.tordevio.sdk.messaging.event.MessagesChangedEvent;
import com.tordevio.sdk.messaging.event.SyncInboxTaskFinishedEvent;
import com.tordevio.sdk.messaging.event.SyncInboxTaskStartedEvent;
import com.tordevio.sdk.util.IConfig;
import com.eldanor.mobile.BonusActivity;
import com.eldanor.mobile.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class InboxViewerActivity extends InjectingActionBarDrawerActivity {

    @Inject protected IConfig mConfig;
    @Inject protected AuthManager mAuth;

    // Key for saving the list state
    static protected final String LIST_STATE = "listState";

    protected MessageCursorAdapter adapter;
    protected MenuItem refreshMenuItem;
    protected MenuItem deleteMenuItem;

    /**
     * Request code passed to startActivityForResult for compose and matched again in
     * onActivityResult.
     */
    protected int COMPOSE_MESSAGE = 0;

    /**
     * Created in onCreate and bound or unbound in onStart and onStop; getBinder() is null until
     * the service connects, which is why most callers check it.
     */
    protected LegacyMessageServiceConnection conn = null;

    /**
     * Owned by this activity: setMessagesCursor closes the previous cursor before replacing it,
     * and it is null while the activity is stopped.
     */
    Cursor messagesCursor = null;
    /**
     * Scroll state of the list, reapplied to each new adapter in setMessagesCursor.
     */
    protected Parcelable previousListState = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inbox_viewer);

        registerForContextMenu(getListView());

        View status = findViewById(R.id.inboxStatus);
        status.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A forced sync on tap is what makes the "Tap to retry" text shown after a failed
                // sync work.
                refresh(true);
            }
        });
        status.setVisibility(View.GONE);

        // The empty view starts hidden and is shown only once a cursor arrives and the adapter has
        // no rows.
        findViewById(android.R.id.empty).setVisibility(View.GONE);

        conn = new LegacyMessageServiceConnection(this) {
            @Override public void onServiceConnected(ComponentName className, IBinder service) {
                // The superclass call comes first so getBinder() is usable by the three steps that
                // follow.
                super.onServiceConnected(className, service);
                updateLastUpdated();
                refresh(false);
                setMessagesCursor(getBinder().allMessages());
            }
        };

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(mConfig.getTag(), "Tap message at position " + position + " id " + id);
                // List positions map directly to cursor positions; a null message is ignored
                // rather than opened.
                Message message = MessageCursor.loadShallowMessageAtPosition(messagesCursor, position);
                if (message != null) viewMessage(message.getId());
            }
        });

        setupNavigationDrawer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        conn.bindToMessageService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null closes the current cursor and leaves an adapter with no cursor; a fresh
        // cursor is loaded when the service reconnects after onStart.
        setMessagesCursor(null);
        conn.unbindFromMessageService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Verification is attempted only when an identity has been stored.
        if (Prefs.hasIdentity(this)) {
            verify();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept in the field because the cursor, and the scroll restore that goes with it, only
        // arrives once the service connects.
        previousListState = savedInstanceState.getParcelable(LIST_STATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also stored in the field so a later cursor swap in this same instance restores the
        // latest scroll position.
        previousListState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, previousListState);
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.inbox_viewer, menu);
        MenuItem deleteMenuItem = menu.findItem(R.id.menu_action_delete);
        // Delete is enabled only when the list's adapter has at least one checked row; the click
        // listener set in setMessagesCursor invalidates the menu so this check reruns on each
        // checkbox tap.
        if ( getListView() != null &&
                getListView().getAdapter() != null &&
                ((MessageCursorAdapter) getListView().getAdapter()).areAnyChecked() )
            deleteMenuItem.setEnabled(true);
        else
            deleteMenuItem.setEnabled(false);

        if (Prefs.getIdentity(this).lacksBonusScreenAccess()) {
            MenuItem bonus = menu.findItem(R.id.action_bonus);
            // The null check covers a menu that has no bonus item.
            if (bonus != null) bonus.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_action_delete:
            deleteSelected();
            break;
        case R.id.menu_action_refresh:
            refresh(true);
            break;
        case R.id.menu_action_compose:
            // The new message's local id comes back in onActivityResult, which opens it.
            startActivityForResult(new Intent(this, ComposeMessageActivity.class), COMPOSE_MESSAGE);
            break;
            case R.id.action_bonus:
                Intent i = new Intent(this, BonusActivity.class);
                startActivity(i);
                break;
        default:
            // Any other id is left to the superclass, and its result is returned.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == getListView().getId()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            Message message = MessageCursor.loadShallowMessageAtPosition(messagesCursor, info.position);
            if (message != null) {
                // Received messages, and sent messages the server has confirmed, get a menu;
                // outgoing messages still pending get none, matching the adapter, which hides
                // their checkbox.
                if (!message.isSent() || message.isDeliveredToServer()) {
                    menu.setHeaderTitle("Message");
                    getMenuInflater().inflate(R.menu.message_viewer_options, menu);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        Message message = MessageCursor.loadShallowMessageAtPosition(messagesCursor, info.position);
        Log.v(mConfig.getTag(), "Context item selected position " + info.position);
        // Deletion only stamps a deleted-at time on the local record; the MessagesChangedEvent
        // reloads the cursor and syncChange pushes the change to the service.
        if (message != null && conn != null && conn.getBinder() != null && item.getItemId() == R.id.deleteMessage) {
            LegacyMessageService.LocalBinder binder = conn.getBinder();
            Log.v(mConfig.getTag(), "Deleting message: " + message.getServerId() + "");
            message.setDeletedAt(new Date());
            MessageDatabase db = binder.getMessageDatabase();
            db.updateLocalMessage(message);
            binder.post(new MessagesChangedEvent());
            binder.syncChange();
        }
        else {
            Log.v(mConfig.getTag(), "Ignoring context menu tap, something amiss");
        }
        // Mark this context item sort of consumed regardless for now
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (COMPOSE_MESSAGE == requestCode && RESULT_OK == resultCode) {
            // -1 is the fallback when no id came back, so only non-negative ids open the viewer.
            long localId = data.getLongExtra("messageLocalId", -1);
            if (localId >= 0) {
                viewMessage(localId);
            }
        }
    }

    /**
     * Turns the adapter's checked positions into messages loaded from the current cursor, in the
     * order the adapter reports them; returns an empty list when there is no adapter.
     */
    protected List<Message> getCheckedMessages() {
        List<Message> messages = new ArrayList<Message>();
        if (adapter != null) {
            for (int i : adapter.getCheckedPositions()) {
                messages.add(MessageCursor.loadShallowMessageAtPosition(messagesCursor, i));
            }
        }
        return messages;
    }

    /**
     * Reverse of getCheckedMessages keyed by server id: walks every cursor row and collects the
     * positions whose server id belongs to one of the given messages. For example, given messages
     * A and C over rows A, B, C, it returns [0, 2]. A row that fails to parse is logged but still
     * advances the index. This leaves the cursor past its last row.
     */
    protected List<Integer> getCheckedPositions(List<Message> messages) {
        List<Integer> positions = new ArrayList<Integer>();
        if (messagesCursor != null) {
            Set<String> checked = new HashSet<String>(messages.size());
            for (Message m : messages) {
                checked.add(m.getServerId());
            }

            // Rewinds to before the first row so the first moveToNext lands on row 0.
            messagesCursor.moveToPosition(-1);
            int i = 0;
            while (messagesCursor.moveToNext()) {
                try {
                    Message m = Message.messageFromCursor(messagesCursor);
                    if (checked.contains(m.getServerId())) {
                        positions.add(i);
                    }
                }
                catch (ParseException e) {
                    Log.e(mConfig.getTag(), "Unable to load message at position " + i + ": ", e);
                }
                i += 1;
            }
        }

        return positions;
    }

    protected void refresh(boolean force) {
        if (conn != null && conn.getBinder() != null) {
            // A forced sync that is already running shows progress here; a newly started
            // user-requested sync shows it through SyncInboxTaskStartedEvent instead.
            if (force && conn.getBinder().isSyncing()) showUpdateProgress();
            // Checked messages are captured before the sync and mapped back by server id
            // afterwards, so the same messages stay checked if their positions change.
            List<Message> checked = getCheckedMessages();
            conn.getBinder().sync(force);
            if (adapter != null) adapter.setCheckedPositions(getCheckedPositions(checked));
        }
    }

    protected void deleteSelected() {
        // Needs a connected service and an existing adapter; it is called only from the delete
        // menu item.
        LegacyMessageService.LocalBinder binder = conn.getBinder();
        MessageDatabase db = binder.getMessageDatabase();
        for (Message m : getCheckedMessages()) {
            m.setDeletedAt(new Date());
            db.updateLocalMessage(m);
        }
        binder.post(new MessagesChangedEvent());
        binder.syncChange();
        // Checks are cleared because they were positions of the messages just marked deleted.
        adapter.clearCheckedPositions();
    }

    protected void viewMessage(long localId) {
        Intent i = new Intent(this, MessageViewerActivity.class);
        i.putExtra("messageLocalId", localId);
        startActivity(i);
    }

    public void onEvent(MessagesChangedEvent event) {
        Log.v(mConfig.getTag(), "Messages changed, notifying adapter.");
        if (conn != null && conn.getBinder() != null) {
            // setMessagesCursor carries the checked messages across to the new cursor.
            setMessagesCursor(conn.getBinder().allMessages());
        }
    }

    public void onEvent(SyncInboxTaskStartedEvent event) {
        updateLastUpdated();
        // Only user-requested syncs show the progress bar; background syncs just refresh the
        // label.
        if (event.getUserRequested()) showUpdateProgress();
    }

    protected void showUpdateProgress() {
        TextView text = (TextView)findViewById(R.id.inboxStatusText);
        text.setText("Updating...");
        View status = findViewById(R.id.inboxStatus);
        status.setVisibility(View.VISIBLE);
        View progress = findViewById(R.id.inboxProgress);
        progress.setVisibility(View.VISIBLE);
    }

    public void onEvent(SyncInboxTaskFinishedEvent event) {
        View status = findViewById(R.id.inboxStatus);
        if (event.wasSuccess()) {
            // On success the status bar hides; on failure it stays visible with retry text and no
            // spinner, and a tap forces a new sync through the listener set in onCreate.
            status.setVisibility(View.GONE);
        }
        else {
            TextView text = (TextView)findViewById(R.id.inboxStatusText);
            text.setText("Failed to update. Tap to retry.");
            View progress = findViewById(R.id.inboxProgress);
            progress.setVisibility(View.GONE);
        }
        updateLastUpdated();
    }

    protected void updateLastUpdated() {
        if (conn.getBinder() != null) {
            Date lastUpdated = conn.getBinder().getLastUpdatedAt();

            // Shows "Never" when the service has no last-update time, and otherwise a span
            // relative to the current time.
            String updatedString = "Never";
            if (lastUpdated != null) {
                updatedString = DateUtils.getRelativeTimeSpanString(
                    lastUpdated.getTime(),
                    new Date().getTime(),
                    0L,
                    131072
                ).toString();
            }

            TextView text = (TextView)findViewById(R.id.inboxLastUpdated);
            text.setText("Last updated: " + updatedString);
        }
    }

    protected void verify() {
        mAuth.verify(Prefs.getIdentity(this));
    }

    /**
     * Replaces the cursor and keeps the same messages checked by local id. It records the ids of
     * the checked messages, detaches and closes the old cursor, then builds a new adapter, which
     * starts with nothing checked. After that it restores scroll state and checks the rows where
     * those ids appear in the new cursor. A null cursor just closes the old one.
     */
    protected void setMessagesCursor(final Cursor cursor) {
        // When recycling cursor make sure we get the same messages checked
        List<Integer> checkedIds = new ArrayList<Integer>();
        if (messagesCursor != null) {
            List<Message> checked = getCheckedMessages();
            for (Message m : checked) {
                checkedIds.add(m.getId());
            }

            // The list is detached before the close so it never reads from a closed cursor.
            setListAdapter(null);
            messagesCursor.close();
            messagesCursor = null;
        }

        messagesCursor = cursor;
        adapter = new MessageCursorAdapter(this, messagesCursor);
        adapter.setOnClickListener(new View.OnClickListener() {
                // Ugly way to make sure we update menu items
                @Override public void onClick(View v) {
                    // The support version is used when the platform call reports that it could not
                    // invalidate the menu itself.
                    if (!ActivityCompat.invalidateOptionsMenu(InboxViewerActivity.this)) {
                        supportInvalidateOptionsMenu();
                    }
                }
            });
        setListAdapter(adapter);

        findViewById(R.id.initialInboxProgress).setVisibility(View.GONE);
        // An adapter over a null or empty cursor counts as empty, so the empty view shows.
        findViewById(android.R.id.empty).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

        if (previousListState != null) getListView().onRestoreInstanceState(previousListState);
        if (checkedIds.size() > 0) {
            Set<Integer> checked = new HashSet<Integer>(checkedIds);
            List<Integer> checkedPositions = MessageCursor.findMessagePositions(messagesCursor, checked);
            adapter.setCheckedPositions(checkedPositions);
        }
    }

    protected ListView getListView() {
        return (ListView)findViewById(android.R.id.list);
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }
}
