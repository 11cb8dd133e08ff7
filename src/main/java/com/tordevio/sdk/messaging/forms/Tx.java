/*
 * Local record of one form message (a transaction) in a conversation, which syncs with a server
 * through its own change map and nested Serializer. Scalar fields mirror stored columns, and the
 * form version, conversation and response-form links are loaded lazily through the attached
 * DaoSession, so relation getters and delete, update and refresh throw DaoException until
 * __setDaoSession has run. Serializer.create links relations it can find and parks unknown ones as
 * uuids. fixUnknownRelationships later turns those uuids into real links and then calls
 * completeRelationships, which updates the conversation's first and last transaction and inserts
 * response-form rows. Form answers live in dataArchive as JSON text, which getData and setData
 * read and rewrite as a map.
 */
package com.tordevio.sdk.messaging.forms;

import android.content.Context;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncController;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.DaoException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tx implements SyncableEntity {

    /**
     * Local row key; also the foreign key used when querying this transaction's response-form
     * rows.
     */
    private Long id;
    private String uuid;
    private java.util.Date readAt;
    private java.util.Date composedAt;
    private java.util.Date sentAt;
    /**
     * JSON object text mapping field codes to answer values; null means no answers, which getData
     * treats as an empty map.
     */
    private String dataArchive;
    private String direction;
    /**
     * JSON array text of form version uuids, read by fixResponseFormRelationships to create
     * response-form rows.
     */
    private String responseFormVersions;
    private Long conversationId;
    private Long formVersionId;
    /**
     * Non-null only while the conversation with this uuid has not been found locally;
     * fixUnknownRelationships clears it once the link is made.
     */
    private String conversationUuid;
    /**
     * Non-null only while the form version with this uuid is unresolved; cleared by
     * fixUnknownRelationships after linking.
     */
    private String formVersionUuid;
    private String hash;
    private java.util.Date deletedAt;
    private String loadReference;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TxDao myDao;

    private FormVersion formVersion;
    /**
     * Id the cached formVersion was loaded for, so a changed formVersionId forces a reload on the
     * next get.
     */
    private Long formVersion__resolvedKey;

    private Conversation conversation;
    private Long conversation__resolvedKey;

    private List<TransactionResponseForm> transactionResponseForms;

    public Tx() {
    }

    public Tx(Long id) {
        this.id = id;
    }

    public Tx(Long id, String uuid, java.util.Date readAt, java.util.Date composedAt, java.util.Date sentAt, String dataArchive, String direction, String responseFormVersions, Long conversationId, Long formVersionId, String conversationUuid, String formVersionUuid, String hash, java.util.Date deletedAt, String loadReference) {
        this.id = id;
        this.uuid = uuid;
        this.readAt = readAt;
        this.composedAt = composedAt;
        this.sentAt = sentAt;
        this.dataArchive = dataArchive;
        this.direction = direction;
        this.responseFormVersions = responseFormVersions;
        this.conversationId = conversationId;
        this.formVersionId = formVersionId;
        this.conversationUuid = conversationUuid;
        this.formVersionUuid = formVersionUuid;
        this.hash = hash;
        this.deletedAt = deletedAt;
        this.loadReference = loadReference;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session clears myDao too, after which delete, update and refresh throw
        // DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTxDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public java.util.Date getReadAt() {
        return readAt;
    }

    public void setReadAt(java.util.Date readAt) {
        this.readAt = readAt;
    }

    public java.util.Date getComposedAt() {
        return composedAt;
    }

    public void setComposedAt(java.util.Date composedAt) {
        this.composedAt = composedAt;
    }

    public java.util.Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(java.util.Date sentAt) {
        this.sentAt = sentAt;
    }

    public String getDataArchive() {
        return dataArchive;
    }

    public void setDataArchive(String dataArchive) {
        this.dataArchive = dataArchive;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getResponseFormVersions() {
        return responseFormVersions;
    }

    public void setResponseFormVersions(String responseFormVersions) {
        this.responseFormVersions = responseFormVersions;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Long getFormVersionId() {
        return formVersionId;
    }

    public void setFormVersionId(Long formVersionId) {
        this.formVersionId = formVersionId;
    }

    public String getConversationUuid() {
        return conversationUuid;
    }

    public void setConversationUuid(String conversationUuid) {
        this.conversationUuid = conversationUuid;
    }

    public String getFormVersionUuid() {
        return formVersionUuid;
    }

    public void setFormVersionUuid(String formVersionUuid) {
        this.formVersionUuid = formVersionUuid;
    }

    @Override
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public java.util.Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(java.util.Date deletedAt) {
        this.deletedAt = deletedAt;
    }
    
    public String getLoadReference() {
        return loadReference;
    }

    public void setLoadReference(String loadReference) {
        this.loadReference = loadReference;
    }

    /** To-one relationship, resolved on first access. */
    public FormVersion getFormVersion() {
        Long __key = this.formVersionId;
        // Reloads when nothing is cached yet or the id changed since caching; for example cached
        // for 5, then setFormVersionId(7) makes the next call load 7.
        if (formVersion__resolvedKey == null || !formVersion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            // The load runs outside the lock, so two threads may both query; the lock only keeps
            // the entity and its key paired, and the later assignment wins.
            FormVersion formVersionNew = targetDao.load(__key);
            synchronized (this) {
                formVersion = formVersionNew;
            	formVersion__resolvedKey = __key;
            }
        }
        return formVersion;
    }

    public void setFormVersion(FormVersion formVersion) {
        synchronized (this) {
            this.formVersion = formVersion;
            // Keeps the foreign key and the resolved key equal to the new entity's id so the next
            // get returns it without a query.
            formVersionId = formVersion == null ? null : formVersion.getId();
            formVersion__resolvedKey = formVersionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Conversation getConversation() {
        Long __key = this.conversationId;
        // Same reload rule as getFormVersion: a missing cache or a conversationId that differs
        // from the cached key triggers a load.
        if (conversation__resolvedKey == null || !conversation__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ConversationDao targetDao = daoSession.getConversationDao();
            Conversation conversationNew = targetDao.load(__key);
            synchronized (this) {
                conversation = conversationNew;
            	conversation__resolvedKey = __key;
            }
        }
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        synchronized (this) {
            this.conversation = conversation;
            // Setting a null conversation also nulls conversationId.
            conversationId = conversation == null ? null : conversation.getId();
            conversation__resolvedKey = conversationId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<TransactionResponseForm> getTransactionResponseForms() {
        if (transactionResponseForms == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TransactionResponseFormDao targetDao = daoSession.getTransactionResponseFormDao();
            // Queries by this entity's id, and the result stays cached until
            // resetTransactionResponseForms clears it.
            List<TransactionResponseForm> transactionResponseFormsNew = targetDao._queryTx_TransactionResponseForms(id);
            synchronized (this) {
                // Checked again under the lock so a list stored by a concurrent caller is kept and
                // this query's result is dropped.
                if(transactionResponseForms == null) {
                    transactionResponseForms = transactionResponseFormsNew;
                }
            }
        }
        return transactionResponseForms;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTransactionResponseForms() {
        transactionResponseForms = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
	public Map<String, Object> computeChanges(boolean didCreate) {
        // On creation the map carries identity, relation uuids, a fixed "inbound" direction and
        // the answers; when didCreate is true both relations must resolve to entities because
        // their uuids are read directly.
        Map<String, Object> props = new HashMap<String, Object>();
        final String type = "transaction";

        if (didCreate) {
            props.put("uuid", getUuid());
            props.put("conversation_uuid", getConversation().getUuid());
            props.put("form_version_uuid", getFormVersion().getUuid());
            props.put("direction", "inbound");
            props.put("composed_at", getComposedAt());
            props.put("load_reference", getLoadReference());
            if (dataArchive == null) {
                // A missing archive is sent as an empty JSON object instead of null.
                props.put("data", new JsonObject());
            } else {
                props.put("data", SyncController.getGson().fromJson(dataArchive, JsonObject.class));
            }
        }

        // Both timestamps are sent on every call, null values included, because these are the
        // fields that change after creation.
        props.put("read_at", getReadAt());
        props.put("deleted_at", getDeletedAt());

        Map<String, Object> changes = new HashMap<String, Object>();
        // Result shape is {"type": "transaction", "properties": {...}}.
        changes.put("type", type);
        changes.put("properties", props);

        return changes;
    }

    @Override
    public void completeRelationships(DaoSession session) {
        // Conversation
        if(getConversation() != null) {
            Conversation c = getConversation();
            // Adds this transaction to the conversation's loaded transaction list.
            c.getTransactions().add(this);
            // Replaces the last transaction only if this one was composed strictly later; for
            // example last at 10:00 and this at 10:05 makes this last with lastTransactionAt
            // 10:05, while an equal time keeps the existing one. composedAt must be non-null once
            // the conversation already has a last transaction.
            if(c.getLastTransaction() == null || 
                    getComposedAt().after(c.getLastTransaction().getComposedAt())) {
                c.setLastTransaction(this);
                c.setLastTransactionAt(getComposedAt());
            }
            // Mirror rule for the first transaction: only a strictly earlier composedAt replaces
            // it.
            if(c.getFirstTransaction() == null ||
                    getComposedAt().before(c.getFirstTransaction().getComposedAt())) {
                c.setFirstTransaction(this);
            }
            // Saves the changed first and last transaction fields of the conversation.
            session.getConversationDao().update(c);
        }
        
        // Response forms
        fixResponseFormRelationships(session);
    }    
    
    private void fixResponseFormRelationships(DaoSession session) {
        List<TransactionResponseForm> respForms = getTransactionResponseForms();
        // Only fix response form relationships if we haven't fixed them yet
        if(getTransactionResponseForms() == null || respForms.size() == 0) {
            // Parses the stored uuid array; for example ["a","b"] where only "a" exists locally
            // inserts one row for "a" and logs "b".
            JsonArray rfUuids = SyncController.getGson().fromJson(responseFormVersions, JsonArray.class);
            Iterator<JsonElement> it = rfUuids.iterator();
            while(it.hasNext()) {
                String elStr = it.next().getAsString();
                FormVersion fv = FormVersion.findByUuid(session, elStr);
                if(fv != null) {
                    TransactionResponseForm trForm = new TransactionResponseForm();
                    trForm.setFormVersion(fv);
                    trForm.setTx(this);
                    // Each row links one found form version to this transaction; a later call
                    // retries only while this transaction still has no response-form rows.
                    session.getTransactionResponseFormDao().insert(trForm);
                } else {
                    Log.d("eleos-mob-sdk.messaging", "Unable to find form version with UUID = "+ elStr +"; deferring response form relationship");
                }
            }
        }
    }
    
    /* 
     * Determine if the message was received or sent from this device
     */
    public boolean isSentMessage() {
        // True only when direction is exactly "inbound", the value computeChanges sends for
        // transactions created on this device; a null direction throws.
        return getDirection().equals("inbound");
    }
    
    public boolean isChat() {
        return getFormVersion().isChatForm();
    }
    
    public Map<String, JsonElement> getData() {
        return getData(SyncController.getGson());
    }
    
    public Map<String, JsonElement> getData(Gson gson) {
        Type mapType = new TypeToken<Map<String, JsonElement>>(){}.getType();    
        // Gson returns null for a null archive, which becomes an empty map, so callers always get
        // a map they can change.
        Map<String, JsonElement> m = gson.fromJson(dataArchive, mapType);
        if(m == null) {
            m = new HashMap<String, JsonElement>();
        }
        return m;
    }
    
    public JsonElement getValue(String fieldCode) {
        // Returns null when the field code has no stored answer.
        return getData().get(fieldCode);
    }
    
    public void setData(String fieldCode, JsonElement value) {
        setData(SyncController.getGson(), fieldCode, value);
    }
    
    public void setData(Gson gson, String fieldCode, JsonElement value) {
        // Rewrites the whole map so dataArchive always holds every field; a code that already
        // exists has its value replaced.
        Map<String, JsonElement> d = getData();
        d.put(fieldCode, value);
        setDataArchive(gson.toJson(d));
    }    
    
    /*
     * Generate the data string for this form version; requires the form version
     * to have already been downloaded
     */
    public String toString(Context context) {
        // Chat forms return the chat field's value as is, which must be present. Other forms list
        // fields in the form's field order.
        String v;
        if(getFormVersion().isChatForm()) {
            v = getValue(getFormVersion().getChatField().getCode()).getAsString();
        } else {
            // Builds one line per shown field, for example a field labelled "Load" with value 42
            // adds "Load: 42\n", and a field without a label adds only the value line.
            StringBuilder b = new StringBuilder();
            Map<String, JsonElement> data = getData();
            for(Field f : getFormVersion().getFields()) {
                JsonElement value = data.get(f.getCode());
                // Fields with no stored answer are skipped; answers that render as blank appear
                // only when the field is marked visible if empty.
                if(value != null) {
                    String valString = f.getFieldType().valueToString(context, f, value);
                    if (valString.trim().length() > 0 || f.getVisibleIfEmpty()) {
                        if(f.getLabel() != null) {
                            b.append(f.getLabel()).append(": ");
                        }
                        b.append(valString).append("\n");
                    }
                }
            }
            v = b.toString();
        }
        return v;
    }

    public boolean isSending() {
        // No sent time yet means the transaction is still waiting to be sent.
        return getSentAt() == null;
    }
    
    public boolean isDeleting() {
        // A set deletion time marks the transaction as deleted, pending sync.
        return getDeletedAt() != null;
    }

    public static boolean fixUnknownRelationships(DaoSession session) {
        // First pass: transactions still holding an unresolved conversation uuid.
        List<Tx> conTxs = session.getTxDao().queryBuilder().where(TxDao.Properties.ConversationUuid.isNotNull()).list();    
        for(Tx tx : conTxs) {
            Conversation c = session.getConversationDao().queryBuilder().where(ConversationDao.Properties.Uuid.eq(tx.getConversationUuid())).unique();
            if(c != null) {
                tx.setConversation(c);
                tx.setConversationUuid(null);
                tx.update();
                // If the form version is already linked, the transaction is complete now;
                // otherwise the second pass completes it after linking the form version.
                if(tx.getFormVersionUuid() == null) {
                    tx.completeRelationships(session);
                }
            } else {
                Log.e("eleos-mob-sdk.messaging", "Still couldn't find Conversation with uuid=" +tx.getConversationUuid() +" for Transaction uuid=" +tx.getUuid());
                // Stops at the first missing conversation and leaves the remaining rows pending
                // for a later call; false tells the caller that some links are still unresolved.
                return false;
            }
        }
        
        // Reached only when every pending conversation uuid was resolved, so a transaction that
        // lacked both links already has its conversation here.
        List<Tx> formVersionTxs = session.getTxDao().queryBuilder().where(TxDao.Properties.FormVersionUuid.isNotNull()).list();    
        for(Tx tx : formVersionTxs) {
            FormVersion f = session.getFormVersionDao().queryBuilder().where(FormVersionDao.Properties.Uuid.eq(tx.getFormVersionUuid())).unique();
            if(f != null) {
                tx.setFormVersion(f);
                tx.setFormVersionUuid(null);
                tx.update();
            } else {
                Log.e("eleos-mob-sdk.messaging", "Still couldn't find FormVersion with uuid=" +tx.getFormVersionUuid() +" for Transaction uuid=" +tx.getUuid());
                return false;
            }
            // Runs only for transactions found in this second pass. Ones that only lacked a
            // conversation were completed in the first pass.
            tx.completeRelationships(session);
        }
        // True means every pending conversation and form version uuid found by the two queries was
        // linked.
        return true;
    }

    /**
     * Holds the values of a transaction received from the server, then builds a new Tx from them
     * or applies them to an existing one.
     */
    public static class Serializer implements EntitySerializer<Tx> {
        public String uuid;
        public String conversationUuid;
        public String formVersionUuid;
        public Date composedAt;
        public Date readAt;
        public Date sentAt;
        public Date deletedAt;
        public String loadReference;
        /**
         * Uuids of the response form versions, stored on the Tx as JSON array text.
         */
        public JsonArray responseFormVersionUuids;
        public String hash;
        /**
         * Answer values; must be non-null, and only a JSON object is copied into dataArchive.
         */
        public JsonElement data;
        public String direction;

        @Override
        public Tx create(DaoSession session) {
            // Returns an unsaved Tx; the caller is responsible for inserting it.
            Tx tx = new Tx();
            tx.setUuid(uuid);
            tx.setReadAt(readAt);
            tx.setComposedAt(composedAt);
            tx.setSentAt(sentAt);
            tx.setDeletedAt(deletedAt);
            // A JSON null, array or primitive leaves dataArchive null.
            if(data.isJsonObject()) {
                tx.setDataArchive(SyncController.getGson().toJson(data));
            }
            tx.setDirection(direction);
            tx.setHash(hash);
            tx.setLoadReference(loadReference);
            tx.setResponseFormVersions(SyncController.getGson().toJson(responseFormVersionUuids));

            // A conversation found locally is linked right away; otherwise its uuid is kept for
            // fixUnknownRelationships.
            Conversation c = Conversation.findByUuid(session, conversationUuid);
            if (c != null) {
                tx.setConversation(c);
            } else {
                tx.setConversationUuid(conversationUuid);
            }

            // The form version follows the same rule: link it if found, otherwise keep the uuid.
            FormVersion f = FormVersion.findByUuid(session, formVersionUuid);
            if (f != null) {
                tx.setFormVersion(f);
            } else {
                tx.setFormVersionUuid(formVersionUuid);
            }
            return tx;
        }

        @Override
        public void update(Tx tx) {
            // Changes only mutable values; uuid, direction and relation links keep what create
            // set.
            tx.setReadAt(readAt);
            tx.setComposedAt(composedAt);
            tx.setSentAt(sentAt);
            tx.setDeletedAt(deletedAt);
            // A non-object payload keeps the existing dataArchive instead of clearing it.
            if(data.isJsonObject()) {
                tx.setDataArchive(SyncController.getGson().toJson(data));
            }
            tx.setHash(hash);
            tx.setLoadReference(loadReference);
            tx.setResponseFormVersions(SyncController.getGson().toJson(responseFormVersionUuids));
        }
    }
}
