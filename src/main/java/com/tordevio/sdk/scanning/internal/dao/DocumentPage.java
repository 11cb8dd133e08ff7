/*
 * Plain row object for DOCUMENT_PAGE, with an all-fields constructor, a getter and setter per
 * field, and no logic of its own. The page's full content lives in json, while uuid, pageNumber,
 * the three flags and documentId sit beside it as their own fields. The empty constructor leaves
 * every field at its default: null for the boxed ones, 0 for pageNumber and documentId.
 */
package com.tordevio.sdk.scanning.internal.dao;

import java.util.Date;

/**
 * Entity mapped to table DOCUMENT_PAGE: the flags, number and owner in columns, the whole page as
 * JSON.
 */
public class DocumentPage {

    /**
     * Boxed so it can be null, as for a page that has not been given a key yet.
     */
    private Long id;
    private String uuid;
    /** Not-null value. */
    private String localUuid;
    /** Not-null value. */
    private Date lastUpdated;
    /**
     * Primitive int, so a page number is always present; it is 0 when never set.
     */
    private int pageNumber;
    /**
     * These Boolean flags have three states: null, true and false. Unboxing one that was never set
     * throws a NullPointerException.
     */
    private Boolean deleted;
    private Boolean uploaded;
    private Boolean finalized;
    /** Not-null value. */
    private String json;
    /**
     * Primitive long, so unlike id it can never be null; it is 0 when never set.
     */
    private long documentId;

    public DocumentPage() {
    }

    public DocumentPage(Long id, String uuid, String localUuid, Date lastUpdated, int pageNumber, Boolean deleted, Boolean uploaded, Boolean finalized, String json, long documentId) {
        this.id = id;
        this.uuid = uuid;
        this.localUuid = localUuid;
        this.lastUpdated = lastUpdated;
        this.pageNumber = pageNumber;
        this.deleted = deleted;
        this.uploaded = uploaded;
        this.finalized = finalized;
        this.json = json;
        this.documentId = documentId;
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

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getUploaded() {
        return uploaded;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Boolean getFinalized() {
        return finalized;
    }

    public void setFinalized(Boolean finalized) {
        this.finalized = finalized;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

}
