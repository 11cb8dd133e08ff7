/*
 * Represents a synced form record as a greenDAO-style entity whose links to FormVersion rows load
 * lazily through a DaoSession attached by __setDaoSession. The relation getters and delete, update
 * and refresh throw DaoException until a session is attached. Server data arrives through the
 * nested Serializer: create builds a new form and tries to link its current version by uuid, and
 * update overwrites the fields that can change. fixUnknownRelationships later turns any remaining
 * currentFormVersionUuid into an id link and persists it.
 */
package com.tordevio.sdk.messaging.forms;

import android.util.Log;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form implements SyncableEntity {

    private Long id;
    private String uuid;
    private String code;
    private java.util.Date createdAt;
    private Boolean exclusive;
    private Boolean allowedMultipleTimes;
    private Boolean displayInSendMessageList;
    /**
     * Uuid of the current version that still has to be resolved to an id link;
     * fixUnknownRelationships sets it back to null once the link is made.
     */
    private String currentFormVersionUuid;
    private String hash;
    private Long currentFormVersionId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FormDao myDao;

    private FormVersion currentFormVersion;
    /**
     * Holds the currentFormVersionId value that currentFormVersion was loaded or set for; null
     * means nothing is cached yet.
     */
    private Long currentFormVersion__resolvedKey;

    /**
     * Cached to-many result; null means it has not been loaded, or it was reset.
     */
    private List<FormVersion> formVersions;

    public Form() {
    }

    public Form(Long id) {
        this.id = id;
    }

    public Form(Long id, String uuid, String code, java.util.Date createdAt, Boolean exclusive, Boolean allowedMultipleTimes, Boolean displayInSendMessageList, String currentFormVersionUuid, String hash, Long currentFormVersionId) {
        this.id = id;
        this.uuid = uuid;
        this.code = code;
        this.createdAt = createdAt;
        this.exclusive = exclusive;
        this.allowedMultipleTimes = allowedMultipleTimes;
        this.displayInSendMessageList = displayInSendMessageList;
        this.currentFormVersionUuid = currentFormVersionUuid;
        this.hash = hash;
        this.currentFormVersionId = currentFormVersionId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh start throwing again.
        myDao = daoSession != null ? daoSession.getFormDao() : null;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getExclusive() {
        return exclusive;
    }

    public void setExclusive(Boolean exclusive) {
        this.exclusive = exclusive;
    }

    public Boolean getAllowedMultipleTimes() {
        return allowedMultipleTimes;
    }

    public void setAllowedMultipleTimes(Boolean allowedMultipleTimes) {
        this.allowedMultipleTimes = allowedMultipleTimes;
    }

    public Boolean getDisplayInSendMessageList() {
        return displayInSendMessageList;
    }

    public void setDisplayInSendMessageList(Boolean displayInSendMessageList) {
        this.displayInSendMessageList = displayInSendMessageList;
    }

    public String getCurrentFormVersionUuid() {
        return currentFormVersionUuid;
    }

    public void setCurrentFormVersionUuid(String currentFormVersionUuid) {
        this.currentFormVersionUuid = currentFormVersionUuid;
    }

    @Override
    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Long getCurrentFormVersionId() {
        return currentFormVersionId;
    }

    public void setCurrentFormVersionId(Long currentFormVersionId) {
        this.currentFormVersionId = currentFormVersionId;
    }

    /** To-one relationship, resolved on first access. */
    public FormVersion getCurrentFormVersion() {
        Long __key = this.currentFormVersionId;
        // A reload happens whenever the cached key differs from the current id. For example, with
        // a resolved key of 5 and currentFormVersionId later set to 7, the next call loads id 7. A
        // null resolved key always forces a load.
        if (currentFormVersion__resolvedKey == null || !currentFormVersion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            // The load runs outside the lock, and only the two cache fields are assigned under it,
            // so they change together.
            FormVersion currentFormVersionNew = targetDao.load(__key);
            synchronized (this) {
                currentFormVersion = currentFormVersionNew;
            	currentFormVersion__resolvedKey = __key;
            }
        }
        return currentFormVersion;
    }

    public void setCurrentFormVersion(FormVersion currentFormVersion) {
        synchronized (this) {
            this.currentFormVersion = currentFormVersion;
            // The id and the resolved key are kept in step, so the next getCurrentFormVersion
            // returns this object without a query; passing null clears both.
            currentFormVersionId = currentFormVersion == null ? null : currentFormVersion.getId();
            currentFormVersion__resolvedKey = currentFormVersionId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<FormVersion> getFormVersions() {
        if (formVersions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            // Loads the versions whose foreign key matches this form's id. The list stays cached
            // until resetFormVersions sets it back to null.
            List<FormVersion> formVersionsNew = targetDao._queryForm_FormVersions(id);
            synchronized (this) {
                // Checks again under the lock, so a list that another thread stored during the
                // query is kept and this one is dropped.
                if(formVersions == null) {
                    formVersions = formVersionsNew;
                }
            }
        }
        return formVersions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFormVersions() {
        formVersions = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public Map<String, Object> computeChanges(boolean isNew) {
        // no local changes are reported for forms
        return new HashMap<String, Object>();
    }

    @Override
    public void completeRelationships(DaoSession daoSession) {
        // nothing to complete for forms
    }

    /**
     * Only forms with a non-null currentFormVersionUuid are handled. On the first uuid with no
     * matching version, it logs and returns false: forms already processed stay updated and the
     * rest are left untouched. It returns true when every match resolves, including when nothing
     * matches.
     */
    public static boolean fixUnknownRelationships(DaoSession daoSession) {
        List<Form> forms = daoSession.getFormDao().queryBuilder().where(FormDao.Properties.CurrentFormVersionUuid.isNotNull()).list();
        for (Form form : forms) {
            FormVersion currentFormVersion = FormVersion.findByUuid(daoSession, form.getCurrentFormVersionUuid());

            if (currentFormVersion == null) {
                Log.e("sample-mob-sdk.messaging", "Couldn't find current FormVersion with uuid=" + form.getCurrentFormVersionUuid() + " for Form uuid=" + form.getUuid());
                return false;
            }

            form.setCurrentFormVersion(currentFormVersion);
            // Clearing the uuid takes this form out of the query on later runs, so it is not
            // linked again.
            form.setCurrentFormVersionUuid(null);
            // Persists both the new currentFormVersionId and the cleared uuid in one update.
            form.update();
        }
        return true;
    }

    public static Form findByUuid(DaoSession daoSession, String uuid) {
        // Returns null when no form has this uuid.
        return daoSession.getFormDao().queryBuilder().where(FormDao.Properties.Uuid.eq(uuid)).unique();
    }

    public static class Serializer implements EntitySerializer<Form> {

        /**
         * Values copied into a Form by update and create. exclusive and allowedMultipleTimes have
         * no field here, so neither method sets them.
         */
        public String uuid;
        public String code;
        public Date createdAt;
        public Boolean displayInSendMessageList;
        public String currentFormVersionUuid;
        public String hash;

        @Override
        public void update(Form entity) {
            // These can potentially be changed
            entity.setCode(code);
            entity.setDisplayInSendMessageList(displayInSendMessageList);
            entity.setCurrentFormVersionUuid(currentFormVersionUuid);
            entity.setHash(hash);
        }

        @Override
        public Form create(DaoSession daoSession) {
            Form entity = new Form();
            entity.setUuid(uuid);
            entity.setCode(code);
            entity.setCreatedAt(createdAt);
            entity.setDisplayInSendMessageList(displayInSendMessageList);
            entity.setCurrentFormVersionUuid(currentFormVersionUuid);
            entity.setHash(hash);
            // If the version with this uuid has not been stored yet, fv is null and the setter
            // clears currentFormVersionId. The uuid stays set, so fixUnknownRelationships can link
            // the form later.
            FormVersion fv = daoSession.getFormVersionDao().queryBuilder().where(FormVersionDao.Properties.Uuid.eq(currentFormVersionUuid)).unique();
            entity.setCurrentFormVersion(fv);

            return entity;
        }
    }

}
