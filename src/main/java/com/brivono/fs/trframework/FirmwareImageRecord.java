package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Database record for a single firmware image.
 *
 */
class FirmwareImageRecord implements DbEntity, DbRecord {

    // region ========= ABSTRACT PROPERTIES =========
    // *** BEGIN PROPERTIES ***

    /** FirmwareImage_ID */
    private Long firmwareImageId = null;
    Long getFirmwareImageId() { return firmwareImageId; }
    void setFirmwareImageId(Long firmwareImageId) { this.firmwareImageId = firmwareImageId; }

    /** FirmwareSet_ID */
    private Long firmwareSetId = null;
    Long getFirmwareSetId() { return firmwareSetId; }
    void setFirmwareSetId(Long firmwareSetId) { this.firmwareSetId = firmwareSetId; }

    /**
     * Image data as text, one encoded line per CRLF-separated line.
     *
     * @see com.brivono.fs.trframework.FirmwareSetRecord
     */
    private String image = null;
    String getImage() { return image; }
    void setImage(String image) { this.image = image; }

    /** ModifiedDate */
    private Long modifiedDate = null;
    Long getModifiedDate() { return modifiedDate; }
    void setModifiedDate(Long modifiedDate) { this.modifiedDate = modifiedDate; }

    /** ModifiedBy */
    private String modifiedBy = null;
    String getModifiedBy() { return modifiedBy; }
    void setModifiedBy(String modifiedBy) { this.modifiedBy = modifiedBy; }

    /** Name */
    private String name = null;
    String getName() { return name; }
    void setName(String name) { this.name = name; }

    /**
     * Version, in the form "major.minor".
     */
    private String version = null;
    String getVersion() { return version; }
    void setVersion(String version) { this.version = version; }

    /** Device component this image is for */
    private TRDeviceComponent firmwareComponent;
    TRDeviceComponent getFirmwareComponent() { return firmwareComponent; }
    void setFirmwareComponent(TRDeviceComponent firmwareComponent) { this.firmwareComponent = firmwareComponent; }

    /** Owner ID */
    private Long ownerId = null;
    Long getOwnerId() { return ownerId; }
    void setOwnerId(Long ownerId) { this.ownerId = ownerId; }

    /** Major version */
    private Integer versionMajor;
    Integer getVersionMajor() { return versionMajor; }
    void setVersionMajor(Integer versionMajor) { this.versionMajor = versionMajor; }

    /** Minor version */
    private Integer versionMinor;
    Integer getVersionMinor() { return versionMinor; }
    void setVersionMinor(Integer versionMinor) { this.versionMinor = versionMinor; }

    // *** END PROPERTIES ***
    // endregion


    @Override
    public String toString() {
        try {
            // Locale.US keeps the digits ASCII; a format failure falls back to the default
            // identity string.
            return String.format(Locale.US, "id: %d, setId: %d, name: %s, version: %s",
                    firmwareImageId, firmwareSetId, name, version);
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
                "firmware_image_id",
                "firmware_set_id",
                "image",
                "modified_date",
                "modified_by",
                "name",
                "version",
                "firmware_component",
                "owner_id",
                "version_major",
                "version_minor"
        };
    }

    /**
     * Column types, the first entry in the array corresponds to the primary key.
     *
     * @return Names of the SQLite types.
     */
    @Override public String[] getColumnTypes() {
        // The primary key here is a plain INTEGER(8) and not AUTOINCREMENT, so the id must come
        // from the JSON source.
        return new String[] {
                "INTEGER(8)",
                "INTEGER(8)",
                "TEXT",
                "INTEGER(8)",
                "TEXT",
                "TEXT",
                "TEXT",
                "INTEGER(1)",
                "INTEGER(8)",
                "INTEGER(4)",
                "INTEGER(4)"
        };
    }

    /**
     * Convert the properties into a format suitable for SQLite insertion/updating.
     *
     * @return Values to insert/update in SQLite.
     */
    @Override public ContentValues toContentValues() {
        ContentValues ret = new ContentValues();
        ContentValuesUtil.putObject(ret, "firmware_image_id", getFirmwareImageId());
        ContentValuesUtil.putObject(ret, "firmware_set_id", getFirmwareSetId());
        ContentValuesUtil.putObject(ret, "image", getImage());
        ContentValuesUtil.putObject(ret, "modified_date", getModifiedDate());
        ContentValuesUtil.putObject(ret, "modified_by", getModifiedBy());
        ContentValuesUtil.putObject(ret, "name", getName());
        ContentValuesUtil.putObject(ret, "version", getVersion());
        // firmwareComponent is dereferenced here, so a record whose component was never set or did
        // not resolve throws instead of saving.
        ContentValuesUtil.putObject(ret, "firmware_component", getFirmwareComponent().getRawValue());
        ContentValuesUtil.putObject(ret, "owner_id", getOwnerId());
        ContentValuesUtil.putObject(ret, "version_major", getVersionMajor());
        ContentValuesUtil.putObject(ret, "version_minor", getVersionMinor());
        return ret;
    }

    /**
     * Extract the data from the cursor.
     *
     * @param cursor Cursor from which to read the data.
     */
    @Override public void loadFromCursor(Cursor cursor) {
        // NULL numeric columns read back as 0, so versionMajor and versionMinor are 0 rather than
        // null after a reload.
        setFirmwareImageId(cursor.getLong(cursor.getColumnIndex("firmware_image_id")));
        setFirmwareSetId(cursor.getLong(cursor.getColumnIndex("firmware_set_id")));
        setImage(cursor.getString(cursor.getColumnIndex("image")));
        setModifiedDate(cursor.getLong(cursor.getColumnIndex("modified_date")));
        setModifiedBy(cursor.getString(cursor.getColumnIndex("modified_by")));
        setName(cursor.getString(cursor.getColumnIndex("name")));
        setVersion(cursor.getString(cursor.getColumnIndex("version")));
        // The stored integer is the component's raw value, mapped back through
        // TRDeviceComponent.fromRawValue.
        setFirmwareComponent(TRDeviceComponent.fromRawValue(cursor.getInt(cursor.getColumnIndex("firmware_component"))));
        setOwnerId(cursor.getLong(cursor.getColumnIndex("owner_id")));
        setVersionMajor(cursor.getInt(cursor.getColumnIndex("version_major")));
        setVersionMinor(cursor.getInt(cursor.getColumnIndex("version_minor")));
    }

    /**
     * Selection string for selecting by primary key.
     *
     * @return Statement suitable for the right side of the WHERE clause.
     */
    @Override public final String getWhereClause() { return String.format("%s = ?", "firmware_image_id"); }

    /**
     * Arguments for selecting by primary key.
     *
     * @return Arguments to substitute into the selection string.
     */
    @Override public final String[] getWhereArgs() { return new String[] { String.valueOf(getFirmwareImageId()) }; }

    // ------

    /**
     * Set the properties using JSON.
     *
     * @param src Where to copy the data from.
     */
    @Override public final void fillFromJson(JSONObject src) {
        setFirmwareImageId(JsonUtil.getLong(src, "FirmwareImage_ID"));
        setFirmwareSetId(JsonUtil.getLong(src, "FirmwareSet_ID"));
        setName(JsonUtil.getString(src, "Name"));
        setVersion(JsonUtil.getString(src, "Version"));
        setModifiedBy(JsonUtil.getString(src, "ModifiedBy"));
        // The key is spelled "ModifedDate" as the JSON source supplies it; correcting the spelling
        // here would stop the date from being read.
        setModifiedDate(JsonUtil.getDate(src, "ModifedDate"));
        setImage(JsonUtil.getString(src, "Image"));
        // The component is derived from the image's Name through its friendly name, so Name must
        // be set first.
        setFirmwareComponent(TRDeviceComponent.fromFriendlyName(getName()));
        // The parsed versions are cleared first, so a Version that does not parse leaves both
        // fields null instead of keeping older values.
        setVersionMajor((Integer)null);
        setVersionMinor((Integer)null);
        parseVersion();
    }

    /**
     * Only a version of exactly two dot-separated decimal parts is accepted; for example "3.12"
     * gives major 3 and minor 12, while "3" or "1.2.3" leaves both null.
     */
    private void parseVersion() {
        try {
            String vers = getVersion();
            if(vers != null && vers.length() > 0)
            {
                String[] tokens = vers.split("\\.");
                if(tokens.length == 2)
                {
                    setVersionMajor(Integer.valueOf(tokens[0], 10));
                    setVersionMinor(Integer.valueOf(tokens[1], 10));
                }
            }
        }
        catch(Exception e) {
            // A non-numeric part such as "a.b" throws NumberFormatException, which is logged; a
            // major set before the failure stays set.
            TrLogger.logInfoError(getClass(), "parseVersion", e);
        }
    }

    /**
     * Split the Image field by line breaks and decode each line.
     * Lines that decode to nothing are skipped.
     *
     * @return Decoded image lines.
     */
    final ArrayList<byte[]> getImageChunks() {
        ArrayList<byte[]> ret = new ArrayList<>();
        // image must be non-null. Lines are split on CRLF only, so an LF-only image becomes a
        // single line.
        String[] lines = image.split("\\r\\n");
        for(String nextLine : lines)
        {
            byte[] lineBuffer = StringUtil.hexToBytes(nextLine);
            // Blank lines, and lines that HexCodec returns as null or empty, are dropped, so the
            // result may contain fewer chunks than there are lines.
            if(lineBuffer != null && lineBuffer.length > 0)
                ret.add(lineBuffer);
        }
        return ret;
    }


    /**
     * @return Primary key column name.
     */
    @Override public final String getPrimaryKeyColumn() { return "firmware_image_id"; }

    // ------


    /**
     * This returns the name for the table in SQLite. It does NOT have to correspond to the class name.
     *
     * @return Name of the SQLite table which contains the objects of this type.
     */
    @Override public final String getTableName() {
        return "tr_firmware_image";
    }

    // endregion

}
