/*
 * Coordinates messaging conversations stored through the forms DaoSession. It chooses which form
 * versions may answer a conversation, writes new conversations and transactions, marks
 * transactions read or deleted, and starts the sync service. Every save path ends in saveNewTx: it
 * persists through saveNewTxSync on a background task, then posts NewTransactionSavedEvent and
 * calls sync on the main thread. The service connection refreshes the last-synced text once the
 * service connects.
 */
package com.tordevio.sdk.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.AsyncTaskLoader;
import android.text.format.DateUtils;
import android.util.Log;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.event.MarkedAsDeletedCompletedEvent;
import com.tordevio.sdk.messaging.event.MarkedAsReadCompletedEvent;
import com.tordevio.sdk.messaging.event.NewTransactionSavedEvent;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Form;
import com.tordevio.sdk.messaging.forms.FormDao;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.TransactionResponseForm;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.messaging.forms.internal.SyncController;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

public class ConversationManager {
    @Inject
    protected EventBus mEventBus;

    @Inject
    protected SessionManager mSessionManager;

    @Inject
    protected IConfig mConfig;

    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;

    /**
     * The constructor replaces this with a subclass whose onServiceConnected also calls
     * updateLastSynced; clearDatabase and updateLastSynced read its binder.
     */
    protected ConversationServiceConnection mServiceConnection = null;
    /**
     * Stays "Never" until a connected service reports a sync time.
     */
    protected String mLastSynced = "Never";
    protected InjectingApplication mApplication;

    public ConversationManager(InjectingApplication application) {
        mApplication = application;
        // Injection must run first; mEventBus, mSession, mConfig and mSessionManager are null
        // until the object graph fills them.
        application.getObjectGraph().inject(this);

        mServiceConnection = new ConversationServiceConnection(mApplication) {
            @Override
            public void onServiceConnected(ComponentName component, IBinder binder) {
                super.onServiceConnected(component, binder);

                updateLastSynced();
            }
        };
    }

    public List<Form> getForms() {
        // Returns every stored form, without the send-message-list filter used by
        // getNewConversationForms.
        return mSession.getFormDao().loadAll();
    }

    /**
     * Returns the first version, in getResponseFormVersions order, that is both a chat form and
     * supported, or null if none qualifies.
     */
    public FormVersion getResponseChatForm(Conversation c) {
        List<FormVersion> versions = getResponseFormVersions(c);
        for(FormVersion v:versions) {
            if(v.isChatForm() && v.isSupported()) {
                return v;
            }
        }

        return null;
    }

    public List<FormVersion> getResponseFormVersions(Conversation c) {
        Tx lastTx = c.getLastOutboundTransaction();
        Tx lastInTx = c.getLastInboundTransaction();
        List<FormVersion> versions;
        // The last outbound transaction wins and its allowed response forms are offered. Otherwise
        // the reply reuses the last inbound transaction's form version, and with neither the
        // new-conversation forms apply.
        if(lastTx != null) {
            versions = getResponseForms(lastTx);
        } else if(lastInTx != null) {
            versions = new LinkedList<>();
            versions.add(lastInTx.getFormVersion());
        } else {
            versions = getNewConversationForms();
        }

        return versions;
    }

    public Form getFormByCode(String code) {
        // limit(1) with unique() gives the single form with that code, or null when none matches.
        return mSession.getFormDao().queryBuilder().where(FormDao.Properties.Code.eq(code)).limit(1).unique();
    }

    public Tx getTxById(long id) {
        return mSession.getTxDao().queryBuilder().where(TxDao.Properties.Id.eq(id)).limit(1).unique();
    }
    
    public List<FormVersion> getResponseForms(Tx tx) {
        // Maps each TransactionResponseForm to its FormVersion in order; no response forms gives
        // an empty list.
        List<TransactionResponseForm> formVersions = tx.getTransactionResponseForms();
        List<FormVersion> forms = new LinkedList<>();
        for(TransactionResponseForm tf:formVersions) {
            forms.add(tf.getFormVersion());
        }
        return forms;
    }

    public List<FormVersion> getNewConversationForms() {
        // The clause is appended to greenDAO's select over form versions aliased T. It keeps only
        // versions that are their form's current version and whose form is flagged for the
        // send-message list.
        List<FormVersion> versions = mSession.getFormVersionDao()
            .queryRawCreate(" INNER JOIN FORM F ON F.CURRENT_FORM_VERSION_ID = T._ID " +
                "WHERE F.DISPLAY_IN_SEND_MESSAGE_LIST = 1").list();
        return versions;
    }

    public void saveNewConversation(FormFragment fragment) {
        saveNewConversation(fragment, null);
    }

    public void saveNewConversation(FormFragment fragment, String loadReference) {
        FormVersion form = fragment.getFormVersion();
        JsonObject vals = fragment.getValues();
        Conversation c = new Conversation();
        c.setUuid(UUID.randomUUID().toString());
        // The conversation is inserted first so its generated id can be handed to the transaction;
        // passing true makes that transaction its first one.
        long cId = mSession.getConversationDao().insert(c);

        saveNewTx(cId, form, vals, loadReference, true);
    }

    public void saveNewChat(String message, FormVersion chatForm) {
        saveNewChat(message, chatForm, null);
    }

    public void saveNewChat(String message, FormVersion chatForm, String loadReference) {
        JsonObject vals = new JsonObject();
        // The message becomes the only property of the JSON, keyed by the chat form's chat field
        // code.
        vals.addProperty(chatForm.getChatField().getCode(), message);
        Conversation c = new Conversation();
        c.setUuid(UUID.randomUUID().toString());
        long cId = mSession.getConversationDao().insert(c);

        saveNewTx(cId, chatForm, vals, loadReference, true);
    }

    public void saveReply(FormFragment fragment, long formVersionId, long conversationId) {
        saveReply(fragment, formVersionId, conversationId, null);
    }

    public void saveReply(FormFragment fragment, long formVersionId, long conversationId, String loadReference) {
        // Replies attach to an existing conversation by id, so isNewConversation is false and no
        // conversation is created.
        FormVersion form = mSession.getFormVersionDao().load(formVersionId);
        JsonObject vals = fragment.getValues();

        saveNewTx(conversationId, form, vals, loadReference, false);
    }

    public void saveChatReply(String message, FormVersion chatForm, long conversationId) {
        saveChatReply(message, chatForm, conversationId, null);
    }

    public void saveChatReply(String message, FormVersion chatForm, long conversationId, String loadReference) {
        JsonObject vals = new JsonObject();
        vals.addProperty(chatForm.getChatField().getCode(), message);

        saveNewTx(conversationId, chatForm, vals, loadReference, false);
    }

    protected void saveNewTx(final long conversationId, final FormVersion form, final JsonObject vals, final String loadReference,
            final boolean isNewConversation) {
        // doInBackground does the database writes off the main thread; onPostExecute then runs on
        // the main thread with the saved Tx.
        new AsyncTask<Void, Void, Tx>() {
            @Override
            protected Tx doInBackground(Void... params) {
                return saveNewTxSync(conversationId, form, vals, loadReference, isNewConversation);
            }

            @Override
            protected void onPostExecute(Tx tx) {
                super.onPostExecute(tx);
                
                // Subscribers receive the saved Tx, which already carries its generated id.
                mEventBus.post(new NewTransactionSavedEvent(tx));
                // Sent now, whether or not a screen that syncs on the event is in front.
                sync();
            }
        }.execute();
    }

    protected Tx saveNewTxSync(long conversationId, FormVersion form, JsonObject vals, String loadReference,
        boolean isNewConversation) {

        // The conversation is reloaded by id, so every caller passes only the id.
        Conversation c = mSession.getConversationDao().load(conversationId);

        Tx tx = createTx(form, SyncController.getGson().toJson(vals), c);
        tx.setLoadReference(loadReference);
        // Inserting before linking gives tx its row id, which the conversation's first- and
        // last-transaction links need when the conversation is updated below.
        mSession.getTxDao().insert(tx);
        if (isNewConversation)
            c.setFirstTransaction(tx);

        c.setLastTransaction(tx);
        // Copies composedAt, which createTx sets to the current time.
        c.setLastTransactionAt(tx.getComposedAt());
        mSession.getConversationDao().update(c);
        // A new conversation is refreshed from the database to pick up its first transaction. An
        // existing one instead appends tx to the list getTransactions returns.
        if (isNewConversation)
            c.refresh();
        else
            c.getTransactions().add(tx);

        return tx;
    }

    public void markAsRead(final Conversation conversation) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Only transactions without a readAt get the current time; each changed row also
                // has its hash cleared before being updated.
                TxDao dao = mSession.getTxDao();
                List<Tx> txs = conversation.getTransactions();
                for (Tx tx : txs) {
                    if (tx.getReadAt() == null) {
                        Log.d(Config.TAG, "Marking transaction " + tx.getUuid() + " as read");
                        tx.setReadAt(new Date());
                        tx.setHash(null);
                        dao.update(tx);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                
                // Posted on the main thread after all unread transactions of the conversation have
                // been updated.
                mEventBus.post(new MarkedAsReadCompletedEvent());
            }
        }.execute();
    }

    public void markAsDeleted(final List<Conversation> conversations) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                TxDao dao = mSession.getTxDao();
                for (Conversation c : conversations) {
                    List<Tx> txs = c.getTransactions();
                    // Every transaction of each conversation is stamped and updated, including
                    // ones that already have a deletedAt.
                    for (Tx tx : txs) {
                        tx.setDeletedAt(new Date());
                        tx.setHash(null);
                        dao.update(tx);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                
                mEventBus.post(new MarkedAsDeletedCompletedEvent());
            }
        }.execute();
    }

    public void sync() {
        // Sync is requested by starting ConversationService with the SYNC_ACTION action, not
        // through the bound connection.
        Intent syncIntent = new Intent(mApplication, ConversationService.class);
        syncIntent.setAction("SYNC_ACTION");
        mApplication.startService(syncIntent);
    }

    public void clearDatabase() {
        // Does nothing until the service connection holds a binder; the binder performs the
        // clearing.
        if(mServiceConnection != null && mServiceConnection.getBinder() != null) {
            mServiceConnection.getBinder().clearDatabase();
        }
    }

    public String getLastSynced() {
        return mLastSynced;
    }

    public AsyncTaskLoader<List<Conversation>> createAllConversationsLoader(Context c) {
        // Each loader factory passes this manager's config and the DAO or whole session that the
        // loader queries.
        return new ConversationsLoader(c, mConfig, mSession.getConversationDao());
    }

    public AsyncTaskLoader<Conversation> createOneConversationLoader(Context c, long conversationId) {
        return new ConversationLoader(c, mConfig, mSession, conversationId);
    }

    /**
     * Overload keyed by a transaction UUID string instead of a conversation id.
     */
    public AsyncTaskLoader<Conversation> createOneConversationLoader(Context c, String transactionUuid) {
        return new ConversationLoader(c, mConfig, mSession, transactionUuid);
    }

    public AsyncTaskLoader<List<FormVersion>> createNewConversationFormVersionsLoader(Context c) {
        return new FormVersionsLoader(c, mConfig, mSession.getFormVersionDao());
    }

    public AsyncTaskLoader<FormVersion> createFormVersionLoader(Context c, long formVersionId) {
        return new FormVersionLoader(c, mConfig, mSession, formVersionId);
    }

    public AsyncTaskLoader<FormVersion> createFormVersionLoader(Context c, String code) {
        return new FormVersionLoader(c, mConfig, mSession, code);
    }

    protected Tx createTx(FormVersion form, String data, Conversation conv) {
        // Builds an unsaved transaction with a random UUID and the JSON data. It sets composed and
        // read times to now, direction "inbound", an empty response-form list "[]" and no hash.
        // Both the related objects and their ids are set, so the ids are written on insert.
        Tx tx = new Tx();
        tx.setUuid(UUID.randomUUID().toString());
        tx.setDataArchive(data);
        tx.setComposedAt(new Date());
        tx.setReadAt(new Date());
        tx.setDirection("inbound");
        tx.setFormVersion(form);
        tx.setFormVersionId(form.getId());
        tx.setConversation(conv);
        tx.setConversationId(conv.getId());
        tx.setResponseFormVersions("[]");
        tx.setHash(null);
        return tx;
    }

    protected void updateLastSynced() {
        // Leaves mLastSynced unchanged while there is no binder; with a binder but no recorded
        // sync it resets to "Never".
        if (mServiceConnection.getBinder() != null) {
            Date lastUpdated = mServiceConnection.getBinder().getLastSyncedAt();
            mLastSynced = "Never";
            if (lastUpdated != null) {
                // With minResolution 0, recent times come out as relative text such as "5 minutes
                // ago", and older ones as a numeric date.
                mLastSynced = DateUtils.getRelativeTimeSpanString(lastUpdated.getTime(), new Date().getTime(), 0,
                        DateUtils.FORMAT_NUMERIC_DATE).toString();
            }
        }
    }
}
