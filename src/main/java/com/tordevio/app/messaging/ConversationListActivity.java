/*
 * Hosts a headless AllConversationsTaskFragment that loads conversations and a
 * ConversationListFragment that shows them. On each resume it asks the task fragment to reload and
 * starts a sync. The task fragment reports back through onLoadComplete, where conversations are
 * filtered by load when one was given and then handed to the list. Check-box changes rebuild the
 * options menu, so Delete is enabled only while something is checked. Deleting marks the checked
 * conversations, and the MarkedAsDeletedCompletedEvent that follows triggers a reload and another
 * sync.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.MarkedAsDeletedCompletedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.Tx;
import com.eldanor.mobile.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The conversations, newest first; opened from the drawer, a notification or a load. Opened for a
 * load (ARG_LOAD_ORDER_NUMBER, ARG_LOAD_DISPLAY_ID) it lists that load's conversations only and
 * hands the load on to the screens it opens. It syncs each time it comes to the front.
 */
public class ConversationListActivity extends InjectingActionBarDrawerActivity
    implements AllConversationsTaskFragment.Callbacks, ConversationListFragment.Callbacks {

    public static final String ARG_LOAD_ORDER_NUMBER = "ARG_LOAD_ORDER_NUMBER";
    public static final String ARG_LOAD_DISPLAY_ID = "ARG_LOAD_DISPLAY_ID";
    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    @Inject protected ConversationManager mConversationManager;

    protected String mLoadOrderNumber;
    protected String mLoadDisplayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        setupNavigationDrawer();

        // Either extra may be absent. The order number alone decides whether the screen is
        // filtered, and the display id only changes the title.
        mLoadOrderNumber = getIntent().getStringExtra(ARG_LOAD_ORDER_NUMBER);
        mLoadDisplayId = getIntent().getStringExtra(ARG_LOAD_DISPLAY_ID);
        if (mLoadOrderNumber != null) {
            // The title falls back to the order number when no display id was passed.
            setTitle(getString(R.string.title_activity_conversation_list_for_load,
                    mLoadDisplayId != null ? mLoadDisplayId : mLoadOrderNumber));
        } else {
            setTitle(R.string.title_activity_conversation_list);
        }

        // After recreation the fragment manager restores the task fragment under its tag, so one
        // is added only when none is found.
        if (getTaskFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                .add(new AllConversationsTaskFragment(), TAG_TASK_FRAGMENT).commit();
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After the fragments have resumed, so the task fragment hears the sync's events.
        getTaskFragment().refresh();
        sync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversation_list, menu);
        // Enabled only when a list fragment exists and at least one conversation is checked.
        // onCheckedChanged and onLoadComplete invalidate the menu so this is evaluated again.
        menu.findItem(R.id.menu_action_delete).setEnabled(
            getListFragment() != null && !getListFragment().getCheckedConversations().isEmpty());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_action_new_conversation) {
            Intent intent = new Intent(this, NewConversationActivity.class);
            // The new conversation stays tied to the same load, if there is one.
            putLoadExtras(intent);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_action_refresh) {
            sync();
            return true;
        } else if (id == R.id.menu_action_delete) {
            List<Conversation> checked = getListFragment().getCheckedConversations();
            // Nothing is marked or cleared when no conversation is checked.
            if (!checked.isEmpty()) {
                mConversationManager.markAsDeleted(checked);
                // Checks are cleared right away, and the rows themselves change when the
                // completion event reloads the list.
                getListFragment().clearChecked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void sync() {
        // The spinner is turned off again by SynchronizeEndedEvent or by the empty
        // onLoadComplete().
        setSupportProgressBarIndeterminateVisibility(true);
        getTaskFragment().sync();
    }

    protected void putLoadExtras(Intent intent) {
        // Extras are passed only when this screen is for a load, so screens opened otherwise are
        // unfiltered.
        if (mLoadOrderNumber != null) {
            intent.putExtra(ARG_LOAD_ORDER_NUMBER, mLoadOrderNumber);
            intent.putExtra(ARG_LOAD_DISPLAY_ID, mLoadDisplayId);
        }
    }

    protected AllConversationsTaskFragment getTaskFragment() {
        return (AllConversationsTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    protected ConversationListFragment getListFragment() {
        return (ConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.conversation_list);
    }

    public void onEventMainThread(MarkedAsDeletedCompletedEvent e) {
        // The deletions show at once and reach the server with the next sync.
        getTaskFragment().refresh();
        sync();
    }

    public void onEventMainThread(SynchronizeEndedEvent e) {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    public void onEventMainThread(SynchronizeFailedEvent e) {
        Toast.makeText(this, R.string.message_conversations_sync_error, Toast.LENGTH_LONG).show();
    }

    //
    // Callbacks: AllConversationsTaskFragment
    //

    @Override
    public void onLoadComplete(List<Conversation> conversations) {
        // A conversation belongs to the load when any of its transactions refers to the order
        // number. The break adds each conversation at most once and keeps the original order. E.g.
        // with order 123, conversation A (transactions for 122 and 123) is kept and B (none for
        // 123) is dropped.
        if (mLoadOrderNumber != null) {
            List<Conversation> forLoad = new ArrayList<Conversation>();
            for (Conversation c : conversations) {
                for (Tx tx : c.getTransactions()) {
                    // equals is called on the order number, so a transaction with a null load
                    // reference simply does not match.
                    if (mLoadOrderNumber.equals(tx.getLoadReference())) {
                        forLoad.add(c);
                        break;
                    }
                }
            }
            conversations = forLoad;
        }
        getListFragment().setConversations(conversations);
        // Rebuilds the menu so Delete reflects any checks that setConversations dropped.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoadComplete() {
        setSupportProgressBarIndeterminateVisibility(false);
    }

    //
    // Callbacks: ConversationListFragment
    //

    @Override
    public void onConversationSelected(Conversation conversation) {
        Intent intent = new Intent(this, ConversationDetailActivity.class);
        // The detail screen has to look the id up under this same literal key.
        intent.putExtra("ARG_CONVERSATION_ID", conversation.getId());
        putLoadExtras(intent);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged() {
        supportInvalidateOptionsMenu();
    }
}
