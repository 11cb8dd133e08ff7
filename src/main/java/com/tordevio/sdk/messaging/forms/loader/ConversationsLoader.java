/*
 * Lists saved conversations that still have at least one transaction without a deletion time,
 * newest last transaction first, on a background thread. Before any sync has happened, an empty
 * result is turned into null. Callers then get null instead of an empty list, and each start
 * queries again.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.ConversationDao;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.messaging.forms.internal.SyncController;
import com.tordevio.sdk.util.IConfig;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class ConversationsLoader extends AsyncTaskLoader<List<Conversation>> {
    protected IConfig mConfig;
    protected ConversationDao mDao;
    protected List<Conversation> mConversations;

    public ConversationsLoader(Context context, IConfig config, ConversationDao dao) {
        super(context);
        mConfig = config;
        mDao = dao;
    }

    @Override
    public List<Conversation> loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved conversations from the database...");
        // T is the conversation table's alias in the built query. The EXISTS subquery drops
        // conversations whose transactions are all deleted. Ties on last transaction time fall
        // back to UUID, also descending.
        List<Conversation> convos = mDao.queryBuilder()
                .where(new WhereCondition.StringCondition("EXISTS(SELECT _ID FROM TX WHERE " + TxDao.Properties.ConversationId.columnName + " = T._ID AND " + TxDao.Properties.DeletedAt.columnName + " IS NULL)"))
                .orderDesc(ConversationDao.Properties.LastTransactionAt, ConversationDao.Properties.Uuid)
                .list();
        return convos;
    }

    @Override
    public void deliverResult(List<Conversation> conversations) {
        Log.d("eleos-mob-sdk.messaging", "Read " + conversations.size() + " conversations.");
        // Example: with no sync yet and zero rows the stored value is null; after a sync, zero
        // rows gives an empty list.
        if (SyncController.hasEverSynced(getContext(), mConfig) || !conversations.isEmpty()) {
            mConversations = conversations;
        } else {
            mConversations = null;
        }

        if (isStarted()) {
            super.deliverResult(mConversations);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mConversations != null) {
            deliverResult(mConversations);
        }


        if (takeContentChanged() || mConversations == null) {
            forceLoad();
        }
    }
}
