/*
 * Plain row object for RESCAN_REQUEST, with one field per column, an all-fields constructor in
 * column order, and a getter and setter for each, with no logic. RescanRequestDao builds it from a
 * cursor through the constructor or the setters. It reads it back through the getters when binding
 * an insert or update. The document types, document pages and decline reasons are kept as unparsed
 * JSON text, so parsing them is left to whoever reads them.
 */
package com.tordevio.sdk.scanning.internal.dao;

import java.util.Date;

/**
 * Entity mapped to table RESCAN_REQUEST: one rescan request from the server, its lists kept as
 * JSON text.
 */
public class RescanRequest {

    /**
     * Local row key. It is null until RescanRequestDao inserts the entity and writes the new row
     * id back through setId.
     */
    private Long id;
    /**
     * The server's id for the request, separate from the local key in id. The RESCAN_REQUEST table
     * declares no UNIQUE constraint on it, so nothing here stops two rows sharing one.
     */
    private String remoteId;
    /**
     * Both dates are stored as milliseconds from getTime() in INTEGER columns and come back to the
     * millisecond. A null date is written as a NULL column.
     */
    private Date createdAt;
    private Date documentCreatedAt;
    private String loadNumber;
    private String billOfLadingNumber;
    private String clientLoadID;
    private String customMetadata;
    /**
     * Raw JSON text. It is stored and returned as is, with no check here that it parses.
     */
    private String documentTypesJSON;
    private String notes;
    private String thumbnailUrl;
    private String documentPagesJSON;
    private String customerName;
    private String availableDeclineReasonsJSON;
    /**
     * Stored as 1 or 0, or NULL when unset. A row written without the flag therefore reads back as
     * null rather than false.
     */
    private Boolean deleted;

    public RescanRequest() {
    }

    /**
     * The arguments follow the column order of RescanRequestDao.Properties, indices 0 to 14.
     * readEntity relies on that order when it passes cursor values by position.
     */
    public RescanRequest(Long id, String remoteId, Date createdAt, Date documentCreatedAt, String loadNumber, String billOfLadingNumber, String clientLoadID, String customMetadata, String documentTypesJSON, String notes, String thumbnailUrl, String documentPagesJSON, String customerName, String availableDeclineReasonsJSON, Boolean deleted) {
        this.id = id;
        this.remoteId = remoteId;
        this.createdAt = createdAt;
        this.documentCreatedAt = documentCreatedAt;
        this.loadNumber = loadNumber;
        this.billOfLadingNumber = billOfLadingNumber;
        this.clientLoadID = clientLoadID;
        this.customMetadata = customMetadata;
        this.documentTypesJSON = documentTypesJSON;
        this.notes = notes;
        this.thumbnailUrl = thumbnailUrl;
        this.documentPagesJSON = documentPagesJSON;
        this.customerName = customerName;
        this.availableDeclineReasonsJSON = availableDeclineReasonsJSON;
        this.deleted = deleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDocumentCreatedAt() {
        return documentCreatedAt;
    }

    public void setDocumentCreatedAt(Date documentCreatedAt) {
        this.documentCreatedAt = documentCreatedAt;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public String getBillOfLadingNumber() {
        return billOfLadingNumber;
    }

    public void setBillOfLadingNumber(String billOfLadingNumber) {
        this.billOfLadingNumber = billOfLadingNumber;
    }

    public String getClientLoadID() {
        return clientLoadID;
    }

    public void setClientLoadID(String clientLoadID) {
        this.clientLoadID = clientLoadID;
    }

    public String getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(String customMetadata) {
        this.customMetadata = customMetadata;
    }

    public String getDocumentTypesJSON() {
        return documentTypesJSON;
    }

    public void setDocumentTypesJSON(String documentTypesJSON) {
        this.documentTypesJSON = documentTypesJSON;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDocumentPagesJSON() {
        return documentPagesJSON;
    }

    public void setDocumentPagesJSON(String documentPagesJSON) {
        this.documentPagesJSON = documentPagesJSON;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getAvailableDeclineReasonsJSON() {
        return availableDeclineReasonsJSON;
    }

    public void setAvailableDeclineReasonsJSON(String availableDeclineReasonsJSON) {
        this.availableDeclineReasonsJSON = availableDeclineReasonsJSON;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

}
