package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;

import de.greenrobot.dao.DaoException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity mapped to table CONVERSATION. A conversation is not synced as an entity of its own: it is
 * built from the conversation_uuid of its transactions, so it has no hash.
 */
public class Conversation implements SyncableEntity {

    private Long id;
    private String uuid;
    private Long firstTransactionId;
    private Long lastTransactionId;
    private java.util.Date lastTransactionAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ConversationDao myDao;

    private Tx firstTransaction;
    private Long firstTransaction__resolvedKey;

    private Tx lastTransaction;
    private Long lastTransaction__resolvedKey;

    private List<Tx> transactions;

    public Conversation() {
    }

    public Conversation(Long id, String uuid, Long firstTransactionId, Long lastTransactionId, java.util.Date lastTransactionAt) {
        this.id = id;
        this.uuid = uuid;
        this.firstTransactionId = firstTransactionId;
        this.lastTransactionId = lastTransactionId;
        this.lastTransactionAt = lastTransactionAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getConversationDao() : null;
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

    public Long getFirstTransactionId() {
        return firstTransactionId;
    }

    public void setFirstTransactionId(Long firstTransactionId) {
        this.firstTransactionId = firstTransactionId;
    }

    public Long getLastTransactionId() {
        return lastTransactionId;
    }

    public void setLastTransactionId(Long lastTransactionId) {
        this.lastTransactionId = lastTransactionId;
    }

    public java.util.Date getLastTransactionAt() {
        return lastTransactionAt;
    }

    public void setLastTransactionAt(java.util.Date lastTransactionAt) {
        this.lastTransactionAt = lastTransactionAt;
    }

    /** To-one relationship, resolved on first access. */
    public Tx getFirstTransaction() {
        Long __key = this.firstTransactionId;
        if (firstTransaction__resolvedKey == null || !firstTransaction__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Tx firstTransactionNew = daoSession.getTxDao().load(__key);
            synchronized (this) {
                firstTransaction = firstTransactionNew;
                firstTransaction__resolvedKey = __key;
            }
        }
        return firstTransaction;
    }

    public void setFirstTransaction(Tx firstTransaction) {
        synchronized (this) {
            this.firstTransaction = firstTransaction;
            firstTransactionId = firstTransaction == null ? null : firstTransaction.getId();
            firstTransaction__resolvedKey = firstTransactionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Tx getLastTransaction() {
        Long __key = this.lastTransactionId;
        if (lastTransaction__resolvedKey == null || !lastTransaction__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Tx lastTransactionNew = daoSession.getTxDao().load(__key);
            synchronized (this) {
                lastTransaction = lastTransactionNew;
                lastTransaction__resolvedKey = __key;
            }
        }
        return lastTransaction;
    }

    public void setLastTransaction(Tx lastTransaction) {
        synchronized (this) {
            this.lastTransaction = lastTransaction;
            lastTransactionId = lastTransaction == null ? null : lastTransaction.getId();
            lastTransaction__resolvedKey = lastTransactionId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset), oldest first. */
    public List<Tx> getTransactions() {
        if (transactions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Tx> transactionsNew = daoSession.getTxDao()._queryConversation_Transactions(id);
            synchronized (this) {
                if (transactions == null) {
                    transactions = transactionsNew;
                }
            }
        }
        return transactions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTransactions() {
        transactions = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** The newest transaction sent by the dispatcher ("outbound"), or null. */
    public Tx getLastOutboundTransaction() {
        return getLastTransaction("outbound");
    }

    /** The newest transaction composed on this device ("inbound"), or null. */
    public Tx getLastInboundTransaction() {
        return getLastTransaction("inbound");
    }

    protected Tx getLastTransaction(String direction) {
        Tx last = null;
        for (Tx tx : getTransactions()) {
            if (direction.equals(tx.getDirection())) {
                last = tx;
            }
        }
        return last;
    }

    public boolean hasUnreadTransactions() {
        for (Tx tx : getTransactions()) {
            if (tx.getReadAt() == null) {
                return true;
            }
        }
        return false;
    }

    public static Conversation findByUuid(DaoSession session, String uuid) {
        return session.getConversationDao().queryBuilder()
                .where(ConversationDao.Properties.Uuid.eq(uuid))
                .unique();
    }

    /**
     * Recomputes the first and last transaction and the last transaction time from the
     * transactions that remain, and saves the row.
     */
    public void repairRelationships(DaoSession session) {
        List<Tx> txs = session.getTxDao()._queryConversation_Transactions(id);
        resetTransactions();
        setFirstTransaction(txs.isEmpty() ? null : txs.get(0));
        setLastTransaction(txs.isEmpty() ? null : txs.get(txs.size() - 1));
        setLastTransactionAt(txs.isEmpty() ? null : txs.get(txs.size() - 1).getComposedAt());
        session.getConversationDao().update(this);
    }

    /** Conversations are never sent to the server. */
    @Override
    public String getHash() {
        return null;
    }

    @Override
    public Map<String, Object> computeChanges(boolean isNew) {
        return new HashMap<String, Object>();
    }

    @Override
    public void completeRelationships(DaoSession session) {
    }

    /** Builds a conversation from the uuid that its transactions name. */
    public static class Serializer implements EntitySerializer<Conversation> {
        public String uuid;

        @Override
        public void update(Conversation c) {
        }

        @Override
        public Conversation create(DaoSession session) {
            Conversation c = new Conversation();
            c.setUuid(uuid);
            return c;
        }
    }
}
