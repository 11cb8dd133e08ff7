/*
 * Loads one saved conversation on a background thread, either by its database id or by finding the
 * transaction with a given UUID and taking that transaction's conversation. The result is cached
 * in the loader and handed back on each start. The query runs again whenever content changed or
 * nothing is cached.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.util.IConfig;

public class ConversationLoader extends AsyncTaskLoader<Conversation> {
    protected IConfig mConfig;
    protected DaoSession mSession;
    /**
     * Boxed so that null marks the UUID constructor; loadInBackground checks it to pick which
     * lookup to run.
     */
    protected Long mConversationId;
    protected String mTransactionUuid;
    protected Conversation mConversation;

    public ConversationLoader(Context context, IConfig config, DaoSession session, long conversationId) {
        super(context);
        mConfig = config;
        mSession = session;
        mConversationId = conversationId;
    }

    public ConversationLoader(Context context, IConfig config, DaoSession session, String transactionUuid) {
        super(context);
        mConfig = config;
        mSession = session;
        mTransactionUuid = transactionUuid;
    }

    @Override
    public Conversation loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading saved conversation from the database...");
        Conversation conversation;
        if (mConversationId != null) {
            conversation = mSession.getConversationDao().load(mConversationId);
        } else {
            // unique() yields null when no transaction has this UUID, and that becomes a null
            // conversation.
            Tx tx = mSession.getTxDao().queryBuilder().where(TxDao.Properties.Uuid.eq(mTransactionUuid)).unique();
            conversation = tx != null ? tx.getConversation() : null;
        }
        return conversation;
    }

    @Override
    public void deliverResult(Conversation conversation) {
        Log.d("eleos-mob-sdk.messaging",
                "Loaded conversation id=" + mConversationId + " (or transactionUuid=" + mTransactionUuid + ")");
        // Cached even when the loader is not started, so the next onStartLoading can hand it back
        // without a query.
        mConversation = conversation;

        if (isStarted()) {
            super.deliverResult(mConversation);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mConversation != null) {
            deliverResult(mConversation);
        }


        // A null result counts as nothing cached, so every start repeats the query until a
        // conversation is found.
        if (takeContentChanged() || mConversation == null) {
            forceLoad();
        }
    }
}
