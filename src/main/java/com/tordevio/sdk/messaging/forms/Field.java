/*
 * Stores one form field as a row of the FIELD table, with its display flags, an optional
 * JavaScript validation rule and JSON metadata, and links it to a FormVersion. The nested
 * Serializer copies synced values onto a Field. When the FormVersion with the given uuid cannot be
 * found yet, create keeps that uuid in formVersionUuid, and fixUnknownRelationships later looks it
 * up, sets the link and clears the uuid. Relation loading and delete, update and refresh need the
 * DaoSession that FieldDao.attachEntity hands over through __setDaoSession. validate runs the
 * stored rule through JsRunner, passing the value and the raw metadata string.
 */
package com.tordevio.sdk.messaging.forms;

import android.util.Log;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncController;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.tordevio.sdk.messaging.forms.type.FieldType;
import com.tordevio.sdk.util.JsRunner;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.DaoException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

/**
 * Entity mapped to table "FIELD".
 */
public class Field implements SyncableEntity {

    /**
     * Row key, null until an insert; FieldDao.updateKeyAfterInsert then copies the SQLite rowid
     * into it.
     */
    private Long id;
    /** Not-null value. */
    private java.util.Date createdAt;
    /** Not-null value. */
    private String code;
    /** Not-null value. */
    private String uuid;
    private String label;
    /**
     * Source text that validate appends after "var validate = ", so it must be an expression that
     * evaluates to a function taking the value and the parsed metadata.
     */
    private String validationRuleJavascript;
    /**
     * JSON text; validate hands it to JSON.parse inside the script, and getMetadataJson parses it
     * with Gson.
     */
    private String metadata;
    private boolean visible;
    private boolean visibleIfEmpty;
    private boolean editable;
    /**
     * FieldDao orders the fields of a FormVersion by this value, ascending.
     */
    private int sortOrder;
    private String placeholder;
    /** Not-null value. */
    private String fieldTypeCode;
    /**
     * Foreign key to FormVersion's _id; setFormVersion keeps it in step with the cached object.
     */
    private Long formVersionId;
    /**
     * Non-null only while the FormVersion is still unresolved: Serializer.create stores the uuid
     * here when no match exists, and fixUnknownRelationships clears it once the link is set.
     */
    private String formVersionUuid;
    private String hash;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FieldDao myDao;

    /**
     * Cached related object; formVersion__resolvedKey is the formVersionId it was loaded for, and
     * getFormVersion reloads whenever the two differ.
     */
    private FormVersion formVersion;
    private Long formVersion__resolvedKey;

    public Field() {
    }

    public Field(Long id) {
        this.id = id;
    }

    public Field(Long id, java.util.Date createdAt, String code, String uuid, String label, String validationRuleJavascript, String metadata, boolean visible, boolean visibleIfEmpty, boolean editable, int sortOrder, String placeholder, String fieldTypeCode, Long formVersionId, String formVersionUuid, String hash) {
        this.id = id;
        this.createdAt = createdAt;
        this.code = code;
        this.uuid = uuid;
        this.label = label;
        this.validationRuleJavascript = validationRuleJavascript;
        this.metadata = metadata;
        this.visible = visible;
        this.visibleIfEmpty = visibleIfEmpty;
        this.editable = editable;
        this.sortOrder = sortOrder;
        this.placeholder = placeholder;
        this.fieldTypeCode = fieldTypeCode;
        this.formVersionId = formVersionId;
        this.formVersionUuid = formVersionUuid;
        this.hash = hash;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // With a null session myDao is null too, so delete, update and refresh throw until an
        // attached session is set.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getFieldDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    /** Not-null value. */
    public String getCode() {
        return code;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setCode(String code) {
        this.code = code;
    }

    /** Not-null value. */
    @Override
    public String getUuid() {
        return uuid;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValidationRuleJavascript() {
        return validationRuleJavascript;
    }

    public void setValidationRuleJavascript(String validationRuleJavascript) {
        this.validationRuleJavascript = validationRuleJavascript;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisibleIfEmpty() {
        return visibleIfEmpty;
    }

    public void setVisibleIfEmpty(boolean visibleIfEmpty) {
        this.visibleIfEmpty = visibleIfEmpty;
    }

    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    /** Not-null value. */
    public String getFieldTypeCode() {
        return fieldTypeCode;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setFieldTypeCode(String fieldTypeCode) {
        this.fieldTypeCode = fieldTypeCode;
    }

    public Long getFormVersionId() {
        return formVersionId;
    }

    public void setFormVersionId(Long formVersionId) {
        this.formVersionId = formVersionId;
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

    /** To-one relationship, resolved on first access. */
    public FormVersion getFormVersion() {
        Long __key = this.formVersionId;
        // A changed formVersionId, for example one set with setFormVersionId(9) after the cache
        // held id 7, fails the equals check and forces a new load. When formVersionId is null,
        // resolvedKey is null as well, so every call goes back to the DAO.
        if (formVersion__resolvedKey == null || !formVersion__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FormVersionDao targetDao = daoSession.getFormVersionDao();
            FormVersion formVersionNew = targetDao.load(__key);
            // Only the two assignments are guarded, so the cached object and its key change
            // together; the load itself runs unlocked.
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
            // Passing a FormVersion with id 7 sets formVersionId and the resolved key to 7, so the
            // next getFormVersion returns this object without a query; passing null clears both.
            formVersionId = formVersion == null ? null : formVersion.getId();
            formVersion__resolvedKey = formVersionId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /** @see com.tordevio.sdk.messaging.forms.internal.SyncableEntity#computeChanges(boolean) */
    @Override
    public Map<String, Object> computeChanges(boolean isNew) {
        // Returns a new empty map for both new and existing entities, so a Field never reports
        // changes.
        Map<String, Object> changes = new HashMap<String, Object>();
        return changes;
    }

    public FieldType getFieldType() {
        return FieldType.fromCode(fieldTypeCode);
    }

    public Map<String, JsonElement> getMetadataJson() {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map of
        // JsonElement values rather than plain objects; Gson returns null for null input.
        Type type = new TypeToken<Map<String, JsonElement>>() {}.getType();
        return SyncController.getGson().fromJson(getMetadata(), type);
    }

    public boolean hasInputField() {
        // Only the exact code STATIC-TEXT counts as having no input; any other code, including
        // unknown ones, returns true.
        return !getFieldTypeCode().equals("STATIC-TEXT");
    }

    /**
     * Takes a value as a parameter, passes that value to the Javascript validation rule,
     * and returns the result.
     *
     * @param  value  a value
     * @return An error message, or null if there was no error
     */
    public String validate(Object value) {

        // Stays null when there is no rule, so a field without a rule always passes.
        String error = null;
        if (validationRuleJavascript != null) {
            // The wrapper parses the metadata JSON string before handing it to the validation rule.
            String wrapper =
                "var wrapper = function(data, metadata) { " +
                "var m = JSON.parse(metadata); " +
                "return validate(data, m); " +
                "};";


            // wrapper refers to validate only when it runs, so validate can be defined after
            // wrapper in the same script.
            String js = wrapper + "var validate = " + validationRuleJavascript;

            Object res = JsRunner.call(js, "wrapper", value, metadata);
            // A rule result that is neither null nor an object, such as a string, also leaves
            // error null.
            if (res == null) {
                // Means no error
            }
            else if (res instanceof NativeObject) {
                NativeObject obj = (NativeObject) res;

                // For a rule that returns {valid: false, error: "Required"} this reads false, and
                // the method returns "Required".
                boolean isValid = ((Boolean) obj.get("valid")).booleanValue();
                if (!isValid) {
                    error = (String) obj.get("error");
                }
            }
        }
        return error;
    }

    /**
     * Resolves every Field still waiting on a FormVersion uuid and returns true once all are
     * linked, or when none are pending. On the first uuid with no matching FormVersion it logs and
     * returns false. Fields handled before that point stay updated in the database, and later ones
     * are left untouched.
     */
    public static boolean fixUnknownRelationships(DaoSession s) {
        FieldDao dao = s.getFieldDao();

        List<Field> l = dao.queryBuilder()
            .where(FieldDao.Properties.FormVersionUuid.isNotNull())
            .list();

        for (Field f : l) {
            FormVersion fv = s.getFormVersionDao()
                .queryBuilder().where(FormVersionDao.Properties.Uuid.eq(f.getFormVersionUuid()))
                .unique();

            if (fv == null) {
                Log.e("eleos-mob-sdk.messaging", "Still couldn't find FormVersion with uuid=" + f.getFormVersionUuid() + " for Field uuid=" + f.getUuid());
                return false;
            }

            // The link is set before the uuid is cleared so that the single update writes both
            // columns; f came from the DAO, so it is attached and update works.
            f.setFormVersion(fv);
            f.setFormVersionUuid(null);
            f.update();
            f.completeRelationships(s);
        }

        return true;
    }

    /**
     * Does nothing for Field; its pending FormVersion link is resolved by fixUnknownRelationships
     * instead.
     */
    @Override
    public void completeRelationships(DaoSession session) {
    }

/**
 * Holds the values of one synced record; sort maps to sortOrder, and metadata arrives as a JSON
 * tree that is stored as text.
 */
public static class Serializer implements EntitySerializer<Field> {        
    public String uuid;
    public java.util.Date createdAt;
    public String code;
    public String fieldTypeCode;
    public int sort;
    public boolean visible;
    public boolean editable;
    public boolean visibleIfEmpty;
    public String label;
    public String placeholder;
    public String validationRuleJavascript;
    public JsonElement metadata;
    public String formVersionUuid;
    public String hash;

    @Override
    public void update(Field e) {
        e.setCode(code);
        e.setFieldTypeCode(fieldTypeCode);
        e.setSortOrder(sort);
        e.setVisible(visible);
        e.setEditable(editable);
        e.setVisibleIfEmpty(visibleIfEmpty);
        e.setLabel(label);
        e.setPlaceholder(placeholder);
        e.setValidationRuleJavascript(validationRuleJavascript);
        if (metadata.isJsonObject()) {
            e.setMetadata(SyncController.getGson().toJson(metadata));
        }
        e.setHash(hash);
    }

    @Override
    public Field create(DaoSession s) {
        Field e = new Field();
        e.setUuid(uuid);
        e.setCreatedAt(createdAt);
        e.setCode(code);
        e.setFieldTypeCode(fieldTypeCode);
        e.setSortOrder(sort);
        e.setVisible(visible);
        e.setEditable(editable);
        e.setVisibleIfEmpty(visibleIfEmpty);
        e.setLabel(label);
        e.setPlaceholder(placeholder);
        e.setValidationRuleJavascript(validationRuleJavascript);
        if (metadata.isJsonObject()) {
            e.setMetadata(SyncController.getGson().toJson(metadata));
        }
        e.setHash(hash);

        // When a match is found, formVersionId comes from that FormVersion and formVersionUuid
        // stays null. Otherwise the uuid is kept so fixUnknownRelationships can link it later.
        FormVersion fv = FormVersion.findByUuid(s, formVersionUuid);
        if (fv != null) {
            e.setFormVersion(fv);
        } else {
            e.setFormVersionUuid(formVersionUuid);
        }

        return e;
    }
}
    
}
