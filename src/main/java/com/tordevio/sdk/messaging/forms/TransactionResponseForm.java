/*
 * A link row tying one Tx, by transactionId, to one FormVersion, by formVersionId. The DAO
 * attaches a DaoSession when it loads or saves the row, and the getters then lazily load and cache
 * the related objects through that session. Each cached object is paired with the key it was
 * loaded for, so changing an id makes the next get reload. The delete, update and refresh calls
 * also work only while a session is attached.
 */
package com.tordevio.sdk.messaging.forms;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table TRANSACTION_RESPONSE_FORM.
 */
public class TransactionResponseForm {

  /**
   * Both ids are primitive longs, so the no-argument constructor leaves them at 0, and neither can
   * hold null, matching the NOT NULL columns.
   */
  private long transactionId;
  private long formVersionId;

  /**
   * Used to resolve relations
   */
  private transient DaoSession daoSession;

  /** Used for active entity operations. */
  private transient TransactionResponseFormDao myDao;

  /**
   * The key that tx was loaded for; null means tx has not been loaded or set yet.
   */
  private Tx tx;
  private Long tx__resolvedKey;

  private FormVersion formVersion;
  private Long formVersion__resolvedKey;


  public TransactionResponseForm() {
  }

  public TransactionResponseForm(long transactionId, long formVersionId) {
    this.transactionId = transactionId;
    this.formVersionId = formVersionId;
  }

  /** called by internal mechanisms, do not call yourself. */
  public void __setDaoSession(DaoSession daoSession) {
    this.daoSession = daoSession;
    // A null session leaves myDao null, so delete, update and refresh then throw.
    myDao = daoSession != null ? daoSession.getTransactionResponseFormDao() : null;
  }

  public long getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(long transactionId) {
    this.transactionId = transactionId;
  }

  public long getFormVersionId() {
    return formVersionId;
  }

  public void setFormVersionId(long formVersionId) {
    this.formVersionId = formVersionId;
  }

  /** To-one relationship, resolved on first access. */
  public Tx getTx() {
    long __key = this.transactionId;
    // Reloads when nothing is cached or the id has changed. For example, with tx loaded for id 5,
    // after setTransactionId(7) the next call queries row 7.
    if (tx__resolvedKey == null || !tx__resolvedKey.equals(__key)) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      TxDao targetDao = daoSession.getTxDao();
      // The query runs outside the lock. Only the pair of assignments is synchronized, so a reader
      // never sees tx from one key with the resolved key of another.
      Tx txNew = targetDao.load(__key);
      synchronized (this) {
        tx = txNew;
      	tx__resolvedKey = __key;
      }
    }
    return tx;
  }

  public void setTx(Tx tx) {
    // Null is rejected because transactionId is a primitive tied to a NOT NULL column.
    if (tx == null) {
      throw new DaoException("To-one property 'transactionId' has not-null constraint; cannot set to-one to null");
    }
    synchronized (this) {
      this.tx = tx;
      transactionId = tx.getId();
      // Marks the key as resolved, so getTx returns this object without querying.
      tx__resolvedKey = transactionId;
    }
  }

  /** To-one relationship, resolved on first access. */
  public FormVersion getFormVersion() {
    long __key = this.formVersionId;
    // Same caching rule as getTx, keyed on formVersionId.
    if (formVersion__resolvedKey == null || !formVersion__resolvedKey.equals(__key)) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      FormVersionDao targetDao = daoSession.getFormVersionDao();
      FormVersion formVersionNew = targetDao.load(__key);
      synchronized (this) {
        formVersion = formVersionNew;
      	formVersion__resolvedKey = __key;
      }
    }
    return formVersion;
  }

  public void setFormVersion(FormVersion formVersion) {
    if (formVersion == null) {
      throw new DaoException("To-one property 'formVersionId' has not-null constraint; cannot set to-one to null");
    }
    synchronized (this) {
      this.formVersion = formVersion;
      formVersionId = formVersion.getId();
      formVersion__resolvedKey = formVersionId;
    }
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

}
