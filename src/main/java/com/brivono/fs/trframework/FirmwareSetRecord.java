package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Database record for a single firmware set.
 *
 */
class FirmwareSetRecord implements DbEntity, DbRecord {

    // region ========= ABSTRACT PROPERTIES =========
    // *** BEGIN PROPERTIES ***

    /** FirmwareSet_ID */
    private Long firmwareSetId = null;
    Long getFirmwareSetId() { return firmwareSetId; }
    void setFirmwareSetId(Long firmwareSetId) { this.firmwareSetId = firmwareSetId; }

    /** Description */
    private String description = null;
    String getDescription() { return description; }
    void setDescription(String description) { this.description = description; }

    /** ModifiedDate */
    private Long modifiedDate = null;
    Long getModifiedDate() { return modifiedDate; }
    void setModifiedDate(Long modifiedDate) { this.modifiedDate = modifiedDate; }

    /** ModifiedBy */
    private String modifiedBy = null;
    String getModifiedBy() { return modifiedBy; }
    void setModifiedBy(String modifiedBy) { this.modifiedBy = modifiedBy; }

    /** Product */
    private String product = null;
    String getProduct() { return product; }
    void setProduct(String product) { this.product = product; }

    /** Version */
    private String version = null;
    String getVersion() { return version; }
    void setVersion(String version) { this.version = version; }

    /** Owner ID */
    private Long ownerId = null;
    Long getOwnerId() { return ownerId; }
    void setOwnerId(Long ownerId) { this.ownerId = ownerId; }

    /** image entries */
    private final ArrayList<FirmwareImageRecord> images = new ArrayList<>();
    ArrayList<FirmwareImageRecord> getImages() { return images; }
    /**
     * The list is copied into the existing final list, so the caller's list is not kept; a null
     * argument throws.
     */
    void setImages(ArrayList<FirmwareImageRecord> newImages) {
        images.clear();
        images.addAll(newImages);
    }

    // *** END PROPERTIES ***
    // endregion


    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "id: %d, version: %s", firmwareSetId, version);
        } catch (Exception e) {
            return super.toString();
        }
    }


    // region ========= ENTITY IMPLEMENTATION =========

    /**
     * Column names, the first entry in the array must be the primary key.
     *
     * @return Names of the SQLite columns.
     */
    @Override public String[] getColumnNames() {
        return new String[] {
                "firmware_set_id",
                "desc",
                "modified_date",
                "modified_by",
                "product",
                "version",
                "owner_id"
        };
    }

    /**
     * Column types, the first entry in the array corresponds to the primary key.
     *
     * @return Names of the SQLite types.
     */
    @Override public String[] getColumnTypes() {
        // The key is a plain INTEGER(8), so firmware_set_id has to be supplied from the JSON.
        return new String[] {
                "INTEGER(8)",
                "TEXT",
                "INTEGER(8)",
                "TEXT",
                "TEXT",
                "TEXT",
                "INTEGER(8)"
        };
    }

    /**
     * Convert the properties into a format suitable for SQLite insertion/updating.
     *
     * The image entries are not included.
     *
     * @return Values to insert/update in SQLite.
     */
    @Override public ContentValues toContentValues() {
        // The images are stored separately in the firmware image table and are not part of this
        // row.
        ContentValues ret = new ContentValues();
        ContentValuesUtil.putObject(ret, "firmware_set_id", getFirmwareSetId());
        ContentValuesUtil.putObject(ret, "desc", getDescription());
        ContentValuesUtil.putObject(ret, "modified_date", getModifiedDate());
        ContentValuesUtil.putObject(ret, "modified_by", getModifiedBy());
        ContentValuesUtil.putObject(ret, "product", getProduct());
        ContentValuesUtil.putObject(ret, "version", getVersion());
        ContentValuesUtil.putObject(ret, "owner_id", getOwnerId());
        return ret;
    }

    /**
     * Extract the data from the cursor.
     *
     * Reads values from columns in the same record; the image entries are not loaded.
     *
     * @param cursor Cursor from which to read the data.
     */
    @Override public void loadFromCursor(Cursor cursor) {
        setFirmwareSetId(cursor.getLong(cursor.getColumnIndex("firmware_set_id")));
        setDescription(cursor.getString(cursor.getColumnIndex("desc")));
        setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
        setModifiedBy(cursor.getString(cursor.getColumnIndex("modified_by")));
        setProduct(cursor.getString(cursor.getColumnIndex("product")));
        setVersion(cursor.getString(cursor.getColumnIndex("version")));
        // The images list is left as it was; the caller loads the images separately.
        setOwnerId(cursor.getLong(cursor.getColumnIndex("owner_id")));
    }

    /**
     * Selection string for selecting by primary key.
     *
     * @return Statement suitable for the right side of the WHERE clause.
     */
    @Override public final String getWhereClause() { return String.format("%s = ?", "firmware_set_id"); }

    /**
     * Arguments for selecting by primary key.
     *
     * @return Arguments to substitute into the selection string.
     */
    @Override public final String[] getWhereArgs() { return new String[] { String.valueOf(getFirmwareSetId()) }; }

    // ------

    /**
     * @return Primary key column name.
     */
    @Override public final String getPrimaryKeyColumn() { return "firmware_set_id"; }

    // ------

    /**
     * Set the properties using JSON.
     *
     * @param src Where to copy the data from.
     */
    @Override public final void fillFromJson(JSONObject src) {
        setFirmwareSetId(JsonUtil.getLong(src, "FirmwareSet_ID"));
        setDescription(JsonUtil.getString(src, "Description"));
        setVersion(JsonUtil.getString(src, "Version"));
        setModifiedBy(JsonUtil.getString(src, "ModifiedBy"));
        // The key is spelled "ModifedDate" as the JSON source supplies it.
        setModifiedDate(JsonUtil.getDate(src, "ModifedDate"));
        setProduct(JsonUtil.getString(src, "Product"));
        // Version is set a second time from the same key, which has no further effect.
        setVersion(JsonUtil.getString(src, "Version"));

        // Parse individual firmware images
        images.clear();
        ArrayList<FirmwareImageRecord> tmpEntries = JsonUtil.toObjectList(FirmwareImageRecord.class, JsonUtil.getJsonArray(src, "Images"));
        if(tmpEntries != null)
            images.addAll(tmpEntries);
    }


    /**
     * This returns the name for the table in SQLite. It does NOT have to correspond to the class name.
     *
     * @return Name of the SQLite table which contains the objects of this type.
     */
    @Override public final String getTableName() {
        return "tr_firmware_set";
    }


    // endregion

}
