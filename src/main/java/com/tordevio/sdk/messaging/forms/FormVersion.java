package com.tordevio.sdk.messaging.forms;

import android.util.Log;

import com.tordevio.sdk.messaging.Config;
import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entity mapped to table FORM_VERSION.
 */
public class FormVersion implements SyncableEntity {

  /**
   * Set by the DAO after insert or load. It is also the key that getTransactionResponseForms and
   * getFields query by.
   */
  private Long id;
  /** Not-null value. */
  private String uuid;
  private Date createdAt;
  /** Not-null value. */
  private String name;
  /** Not-null value. */
  private String displayVersion;
  /** Not-null value. */
  private String minimumFieldTypesVersion;
  /**
   * At most one of formId and formUuid is filled by Serializer.create. formUuid holds the form's
   * uuid only while no local Form with that uuid exists yet.
   */
  private Long formId;
  private String formUuid;
  private String hash;

  /**
   * Used to resolve relations
   */
  private transient DaoSession daoSession;

  /** Used for active entity operations. */
  private transient FormVersionDao myDao;

  private Form form;
  /**
   * The formId value the cached form was loaded for. A null value means the form has not been
   * resolved yet.
   */
  private Long form__resolvedKey;

  private List<TransactionResponseForm> transactionResponseForms;
  private List<Field> fields;

  public FormVersion() {
  }

  public FormVersion(Long id) {
    this.id = id;
  }

  public FormVersion(Long id, String uuid, Date createdAt, String name, String displayVersion, String minimumFieldTypesVersion, Long formId, String formUuid, String hash) {
    this.id = id;
    this.uuid = uuid;
    this.createdAt = createdAt;
    this.name = name;
    this.displayVersion = displayVersion;
    this.minimumFieldTypesVersion = minimumFieldTypesVersion;
    this.formId = formId;
    this.formUuid = formUuid;
    this.hash = hash;
  }

  /** called by internal mechanisms, do not call yourself. */
  public void __setDaoSession(DaoSession daoSession) {
    this.daoSession = daoSession;
    myDao = daoSession != null ? daoSession.getFormVersionDao() : null;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  /** Not-null value. */
  public String getUuid() {
    return uuid;
  }

  /** Not-null value; ensure this value is available before it is saved to the database. */
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  /** Not-null value. */
  public String getName() {
    return name;
  }

  /** Not-null value; ensure this value is available before it is saved to the database. */
  public void setName(String name) {
    this.name = name;
  }

  /** Not-null value. */
  public String getDisplayVersion() {
    return displayVersion;
  }

  /** Not-null value; ensure this value is available before it is saved to the database. */
  public void setDisplayVersion(String displayVersion) {
    this.displayVersion = displayVersion;
  }

  /** Not-null value. */
  public String getMinimumFieldTypesVersion() {
    return minimumFieldTypesVersion;
  }

  /** Not-null value; ensure this value is available before it is saved to the database. */
  public void setMinimumFieldTypesVersion(String minimumFieldTypesVersion) {
    this.minimumFieldTypesVersion = minimumFieldTypesVersion;
  }

  public Long getFormId() {
    return formId;
  }

  public void setFormId(Long formId) {
    this.formId = formId;
  }

  public String getFormUuid() {
    return formUuid;
  }

  public void setFormUuid(String formUuid) {
    this.formUuid = formUuid;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  /** To-one relationship, resolved on first access. */
  public Form getForm() {
    Long __key = this.formId;
    // The form is reloaded whenever formId differs from the key it was last resolved for, so
    // calling setFormId takes effect on the next call.
    if (form__resolvedKey == null || !form__resolvedKey.equals(__key)) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      FormDao targetDao = daoSession.getFormDao();
      Form formNew = targetDao.load(__key);
      // The load runs outside the lock. Only the paired assignment is locked, so form and its
      // resolved key always change together.
      synchronized (this) {
        form = formNew;
      	form__resolvedKey = __key;
      }
    }
    return form;
  }

  public void setForm(Form form) {
    synchronized (this) {
      this.form = form;
      // This keeps formId in step with the object, and null clears both. Setting the resolved key
      // stops getForm from reloading what was just set.
      formId = (form == null) ? null : form.getId();
      form__resolvedKey = formId;
    }
  }

  /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
  public List<TransactionResponseForm> getTransactionResponseForms() {
    if (transactionResponseForms == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      TransactionResponseFormDao targetDao = daoSession.getTransactionResponseFormDao();
      List<TransactionResponseForm> transactionResponseFormsNew = targetDao._queryFormVersion_TransactionResponseForms(id);
      synchronized (this) {
        // The check is repeated under the lock because another thread may have filled the list
        // since the first check. The first stored list is kept, so callers share one instance.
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

  /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
  public List<Field> getFields() {
    if (fields == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      FieldDao targetDao = daoSession.getFieldDao();
      List<Field> fieldsNew = targetDao._queryFormVersion_Fields(id);
      synchronized (this) {
        if(fields == null) {
          fields = fieldsNew;
        }
      }
    }
    return fields;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetFields() {
    fields = null;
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

  /**
   * unique() yields null when no row matches and throws when more than one row has this uuid.
   */
  public static FormVersion findByUuid(DaoSession session, String uuid) {
    return session.getFormVersionDao().queryBuilder()
            .where(FormVersionDao.Properties.Uuid.eq(uuid))
            .unique();
  }

  @Override
  public Map<String, Object> computeChanges(boolean forDeletion) {
    // The map is always empty, whether or not forDeletion is set.
    Map<String, Object> diff = new HashMap<String, Object>();
    // no fields changed
    return diff;
  }

  /**
   *
   * @return is this FormVersion just supported for CHAT-only
   */
  public boolean isChatForm() {
    // This needs an attached session, because getFields queries. True only when there is exactly
    // one field with code "CHAT". Zero fields, or a CHAT field next to any other field, give
    // false.
    return getFields().size() == 1
               && getFields().get(0).getFieldTypeCode().equals("CHAT");
  }

  /**
   *
   * @return the chat field, or null if this FormVersion isn't just a chat
   */
  public Field getChatField() {
    return isChatForm() ? getFields().get(0)
                        : null;
  }

  public boolean isSupported() {
    // This is an exact string match of minimumFieldTypesVersion against the supported set.
    return Config.SUPPORTED_FORM_VERSIONS.contains(minimumFieldTypesVersion);
  }

  @Override public void completeRelationships(DaoSession session) {
    if (getForm() != null) {
      // This only adds to the form's cached list in memory. To-many changes are not persisted.
      getForm().getFormVersions().add(this);

      // When the form's current version has this uuid, it is replaced by this instance and the
      // form row is saved.
      if ((getForm().getCurrentFormVersion() != null) &&
          getForm().getCurrentFormVersion().getUuid().equals(uuid)) {
        getForm().setCurrentFormVersion(this);
        session.getFormDao().update(getForm());
      }
    }
  }

  /**
   * This links versions stored before their form was known. It stops at the first form still
   * missing and returns false. Versions handled before that are already saved, and the rest keep
   * formUuid for a later call. An empty result returns true.
   */
  public static boolean fixUnknownRelationships(DaoSession session) {
    List<FormVersion> fvs = session.getFormVersionDao().queryBuilder()
                                        .where(FormVersionDao.Properties.FormUuid.isNotNull())
                                        .list();
    for (FormVersion fv : fvs) {
      Form form = session.getFormDao().queryBuilder()
                         .where(FormDao.Properties.Uuid.eq(fv.getFormUuid()))
                         .unique();
      if (form == null) {
        Log.e("eleos-mob-sdk.messaging", "Still couldn't find Form with " +
              "uuid=" + fv.getFormUuid() + " for FormVersion uuid=" +
              fv.getUuid());
        return false;
      }
      fv.setForm(form);
      // Clearing formUuid after setForm, then saving, takes this version out of the isNotNull
      // query on later runs.
      fv.setFormUuid(null);
      fv.update();
      fv.completeRelationships(session);
    }
    return true;
  }

  /**
   * The public fields carry the incoming values that create and update copy onto the entity.
   */
  public static class Serializer implements EntitySerializer<FormVersion> {
    public String uuid;
    public Date createdAt;
    public String formUuid;
    public String name;
    public String displayVersion;
    public String minimumFieldTypesVersion;
    public String hash;

    @Override
    public void update(FormVersion fv) {
      // Only these four values are refreshed. The uuid, createdAt and the form link keep the
      // values from create.
      fv.setName(name);
      fv.setDisplayVersion(displayVersion);
      fv.setMinimumFieldTypesVersion(minimumFieldTypesVersion);
      fv.setHash(hash);
    }

    @Override
    public FormVersion create(DaoSession session) {
      FormVersion fv = new FormVersion();
      fv.setUuid(uuid);
      fv.setName(name);
      fv.setCreatedAt(createdAt);
      fv.setDisplayVersion(displayVersion);
      fv.setMinimumFieldTypesVersion(minimumFieldTypesVersion);
      fv.setHash(hash);
      Form form = Form.findByUuid(session, formUuid);
      if (form != null) {
        fv.setForm(form);
      } else {
        fv.setFormUuid(formUuid);
      }
      return fv;
    }
  }
}
