package com.tordevio.sdk.scanning.internal.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table DOCUMENT: the flags and ids in columns, the whole document as JSON.
 */
public class Document {

    private Long id;
    private String uuid;
    /** Not-null value. */
    private String localUuid;
    /** Not-null value. */
    private Date lastUpdated;
    /** Not-null value. */
    private String json;
    private Boolean uploaded;
    private Boolean closed;
    private Boolean initialized;
    private Boolean finalized;
    private String lastAttempt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private List<DocumentPage> pages;

    public Document() {
    }

    public Document(Long id, String uuid, String localUuid, Date lastUpdated, String json, Boolean uploaded, Boolean closed, Boolean initialized, Boolean finalized, String lastAttempt) {
        this.id = id;
        this.uuid = uuid;
        this.localUuid = localUuid;
        this.lastUpdated = lastUpdated;
        this.json = json;
        this.uploaded = uploaded;
        this.closed = closed;
        this.initialized = initialized;
        this.finalized = finalized;
        this.lastAttempt = lastAttempt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLocalUuid() {
        return localUuid;
    }

    public void setLocalUuid(String localUuid) {
        this.localUuid = localUuid;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public Boolean getInitialized() {
        return initialized;
    }

    public void setInitialized(Boolean initialized) {
        this.initialized = initialized;
    }

    public Boolean getFinalized() {
        return finalized;
    }

    public void setFinalized(Boolean finalized) {
        this.finalized = finalized;
    }

    public String getLastAttempt() {
        return lastAttempt;
    }

    public void setLastAttempt(String lastAttempt) {
        this.lastAttempt = lastAttempt;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DocumentPage> getPages() {
        if (pages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DocumentPageDao targetDao = daoSession.getDocumentPageDao();
            List<DocumentPage> pagesNew = targetDao._queryDocument_Pages(id);
            synchronized (this) {
                if (pages == null) {
                    pages = pagesNew;
                }
            }
        }
        return pages;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPages() {
        pages = null;
    }

}
