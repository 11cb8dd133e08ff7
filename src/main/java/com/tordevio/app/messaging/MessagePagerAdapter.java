/*
 * Feeds a ViewPager with one MessageThreadFragment per message id read from a cursor, loading each
 * message and its replies from the database that the service binder exposes. setMessagesCursor
 * rebuilds the id list, and getItem turns a position into a fragment that is registered with the
 * binder and reports back to this adapter as its respond and reload listener. Replies typed in a
 * fragment come back through respondAsync, which stores them locally, posts a change event and
 * asks the service to sync. inFlux, set by the caller, makes the pager drop its existing pages on
 * the next data change.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.LegacyMessageService;
import com.tordevio.sdk.messaging.Message;
import com.tordevio.sdk.messaging.MessageDatabase;
import com.tordevio.sdk.messaging.event.MessagesChangedEvent;
import com.tordevio.sdk.util.IConfig;

import java.util.ArrayList;

import javax.inject.Inject;

public class MessagePagerAdapter extends FragmentStatePagerAdapter implements MessageThreadFragment.OnRespondListener, MessageThreadFragment.OnReloadListener {
    @Inject protected IConfig mConfig;

    protected String initialServerId;
    protected LegacyMessageService.LocalBinder binder;
    protected Context context;
    /**
     * Holds local message ids in cursor order, so the page at position n shows the message whose
     * id is at index n.
     */
    protected ArrayList<Integer> messageIds = new ArrayList<Integer>();
    protected Cursor messagesCursor = null;
    protected boolean inFlux = false;

    /**
     * Creates a new paged message fragment adapter.
     * @param fm The fragment manager.
     * @param context The context from which this is being created.
     * @param binder The binder to the message service.
     */
    public MessagePagerAdapter(FragmentManager fm, Context context, LegacyMessageService.LocalBinder binder) {
        super(fm);
        ((Application)context.getApplicationContext()).inject(this);

        this.context = context;
        this.binder = binder;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fragments that the base adapter restores from saved state are not built through getItem,
        // so they have no listeners yet. hasListeners detects this, and the fragment is wired up
        // and sent a reload event so it refreshes its content.
        Object item = super.instantiateItem(container, position);
        MessageThreadFragment f = item instanceof MessageThreadFragment ? (MessageThreadFragment) item : null;
        if (f != null && !f.hasListeners()) {
            f.setOnRespondListener(this);
            f.setOnReloadListener(this);
            binder.register(f);

            binder.post(new MessageThreadFragment.FragmentReloadEvent());
        }

        return item;
    }

    @Override
    public Fragment getItem(int position) {
        try {
            // Any failure, including a position outside messageIds, is logged and gives a blank page.
            Message message = binder.getMessageDatabase().findMessageByLocalId(messageIds.get(position));
            MessageThreadFragment fragment = MessageThreadFragment.newInstance(message, getReplies(message));
            fragment.setOnRespondListener(this);
            fragment.setOnReloadListener(this);
            binder.register(fragment);
            return fragment;
        } catch (Exception ex) {
            Log.e(mConfig.getTag(), "Unable to hydrate message at position " + position, ex);
            return new Fragment();
        }
    }

    @Override
    public int getCount() {
        // Returns 0 rather than failing when the list is null.
        return messageIds != null ? messageIds.size() : 0;
    }

    /**
     * Sets whether the pager is in flux.
     * @param inFlux Whether the pager is in flux.
     */
    public void setInFlux(boolean inFlux) {
        this.inFlux = inFlux;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged.
        // POSITION_UNCHANGED keeps the existing pages.
        return inFlux ? POSITION_NONE : POSITION_UNCHANGED;
    }

    /**
     * Get the list of replies for the given message.
     * @param message The message to retrieve replies for.
     */
    protected ArrayList<Message> getReplies(Message message) {
        ArrayList<Message> replies = new ArrayList<Message>();
        // Only messages that were not sent have replies loaded. A sent message gets an empty list.
        if (!message.isSent()) {
            Cursor cursor = binder.getMessageDatabase().repliesForMessage(message);
            // Rewinding to before the first row makes the loop start at row 0. A reply that fails
            // to parse is logged and skipped.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                try {
                    replies.add(Message.messageFromCursor(cursor));
                } catch (Exception ex) {
                    Log.e(mConfig.getTag(), "Unable to load a reply for message " + message.getServerId() + ": " + ex.toString());
                }
            }
            cursor.close();
        }

        return replies;
    }

    /**
     * Sets the cursor.
     * @param cursor The cursor referencing the messages to display.
     */
    protected void setMessagesCursor(Cursor cursor) {
        // The adapter owns the cursor it is given and closes the previous one before replacing it.
        // Passing null closes the old cursor but leaves messageIds unchanged.
        if (messagesCursor != null) {
            messagesCursor.close();
            messagesCursor = null;
        }

        messagesCursor = cursor;

        if (messagesCursor != null) {
            cursor.moveToPosition(-1);
            this.messageIds.clear();
            while (cursor.moveToNext()) {
                try {
                    // A row that fails to parse is skipped, so later positions shift. For example,
                    // if row 1 of rows 0 to 2 fails, rows 0 and 2 end up at positions 0 and 1.
                    messageIds.add(Message.messageFromCursor(cursor).getId());
                } catch (Exception ex) {
                    Log.e(mConfig.getTag(), "Unable to load message from cursor", ex);
                }
            }
        }
    }

    @Override
    public void respondAsync(Message parent, String response, MessageThreadFragment fragment) {
        Message message = new Message();
        message.setParentId(parent.getServerId());
        message.setBody(response);
        Log.v(mConfig.getTag(), "Sending async response: " + message.toString());

        MessageDatabase database = binder.getMessageDatabase();
        long id = database.createLocalMessage(message);
        // A negative insert id means the reply was not stored, and the exception is thrown before
        // the parent is changed or any event is posted.
        if (id < 0) {
            throw new RuntimeException("Unable to create reply; failed to insert: " + message);
        }

        // Stores the new reply's local id on the parent and saves it, then notifies listeners and
        // starts a sync.
        parent.setLatestReplyId((int)id);
        database.updateLocalMessage(parent);
        binder.post(new MessagesChangedEvent());
        binder.syncChange();
    }

    @Override
    public void reloadMessage(Message parent, MessageThreadFragment fragment) {
        try {
            // Re-reads the parent by local id so the fragment shows the current stored message and
            // replies. Any failure is logged and the fragment keeps its old content.
            Message refreshedMessage = binder.getMessageDatabase().findMessageByLocalId(parent.getId());
            fragment.setMessages(refreshedMessage, getReplies(refreshedMessage));
        } catch (Exception ex) {
            Log.e(mConfig.getTag(), "Couldn't reload message.", ex);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // After the base class updates the pages, the reload event makes fragments that are still
        // alive refresh their messages.
        binder.post(new MessageThreadFragment.FragmentReloadEvent());
    }
}
