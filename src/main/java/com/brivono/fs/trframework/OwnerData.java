/*
 * Holds one owner record and moves it between three forms: the tr_owner_data table (through
 * toContentValues, loadFromCursor and the id-based where clause), incoming JSON read by
 * fillFromJson, and outgoing JSON built by toJson. While reading JSON, fillFromJson also writes
 * the owner logo and each image's bytes to BinaryFileStore, under names built from the owner id.
 * It then fills the images list with OwnerImage entries tagged with that id. toJson checks the
 * same files only for existence, reporting an update time for each binary or 0 when its file is
 * absent. The static SQL builders return statement lists that either rebuild the table from its
 * legacy columns or add the web_url column.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Object created to store and manipulate owner data locally.
 */
class OwnerData implements DbEntity, DbRecord {

    /**
     * Boxed, so it may be null; its value also names the logo file and becomes each image's
     * ownerId in fillFromJson.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String systemCode;

    String getSystemCode() {
        return systemCode;
    }

    void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    private String webUrl;

    String getWebUrl() {
        return webUrl;
    }

    void setWebUrl(String value) {
        webUrl = value;
    }

    private String address;

    String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    private String email;

    String getEmail() {
        return email;
    }

    void setEmail(String email) {
        this.email = email;
    }

    private String phone;

    String getPhone() {
        return phone;
    }

    void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Timestamp of the logo binary as read by JsonUtil.getTimestamp; toJson reports it only while
     * the logo file exists.
     */
    private long lastLogoUpdate;

    long getLastLogoUpdate() {
        return lastLogoUpdate;
    }

    void setLastLogoUpdate(long value) {
        lastLogoUpdate = value;
    }

    @Override
    public String toString() {
        // Any exception from formatting, including from DateUtil.formatUtc, falls back to the
        // default Object text, so a logging call gets a string instead of an exception.
        try {
            return String.format(Locale.US, "id: %d, name: %s, systemCode: %s, phone: %s, address: %s, webUrl: %s, lastLogoUpdate: %s",
                    id, name, systemCode, phone, address, webUrl, DateUtil.formatUtc(lastLogoUpdate));
        } catch (Exception e) {
            return super.toString();
        }
    }

    @Override
    public String getTableName() {
        return "tr_owner_data";
    }

    @Override
    public String getPrimaryKeyColumn() {
        // No separate key column is named here; the id column's own type declares INTEGER PRIMARY
        // KEY AUTOINCREMENT.
        return null;
    }

    @Override
    public String[] getColumnNames() {

        // Each type in getColumnTypes sits at the same index as its name here, so the two arrays
        // must change together; web_url comes last, the column that addWebUrlSql appends.
        return new String[] {
                "id",
                "name",
                "system_code",
                "address",
                "email",
                "phone",
                "last_logo_update",
                "logo_path",
                "web_url",
        };
    }

    @Override
    public String[] getColumnTypes() {
        return new String[] {
                "INTEGER PRIMARY KEY AUTOINCREMENT",    // id
                "TEXT",                                 // name
                "TEXT",                                 // system_code
                "TEXT",                                 // address
                "TEXT",                                 // email
                "TEXT",                                 // phone
                "INTEGER(8)",                           // last_logo_update
                "TEXT",                                 // logo_path
                "TEXT",                                 // web_url
        };
    }

    /**
     * Columns of the table before web_url existed; upgradeSql copies only these from the renamed
     * table, so the rebuilt table has no web_url until addWebUrlSql runs.
     */
    private static String[] legacyColumns() {

        return new String[] {
                "id",
                "name",
                "system_code",
                "address",
                "email",
                "phone",
                "last_logo_update",
                "logo_path",
        };
    }

    /**
     * Name-to-type map of the legacy columns, with the same type as getColumnTypes for each shared
     * name but without web_url.
     */
    private static Map<String,String> columnTypes() {
        Map<String,String> map = new HashMap<>();
        map.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        map.put("name", "TEXT");
        map.put("system_code", "TEXT");
        map.put("address", "TEXT");
        map.put("email", "TEXT");
        map.put("phone", "TEXT");
        map.put("last_logo_update", "INTEGER(8)");
        map.put("logo_path", "TEXT");
        return map;
    }

    /**
     * Single statement from SqlUtil.addColumnSql adding web_url as TEXT. If it ran before
     * upgradeSql, the rebuild would drop the column again, because upgradeSql creates and copies
     * only the legacy columns.
     */
    static ArrayList<String> addWebUrlSql() {
        ArrayList<String> s = new ArrayList<>();
        s.add(SqlUtil.addColumnSql("tr_owner_data", "web_url", "TEXT"));
        return s;
    }

    /**
     * Rebuilds the table in four steps: rename the current table aside, create a fresh
     * tr_owner_data from the legacy types, copy the legacy columns across, then drop the renamed
     * copy. The copy must come after the create and before the drop, or the rows are lost.
     */
    static ArrayList<String> upgradeSql() {

        ArrayList<String> s = new ArrayList<>();
        s.add(SqlUtil.renameTable("tr_owner_data", "tr_owner_data_old_v2"));
        s.add(SqlUtil.createTableSql("tr_owner_data", columnTypes(), null));
        s.add(SqlUtil.copyColumns("tr_owner_data_old_v2", "tr_owner_data", legacyColumns()));
        s.add(SqlUtil.dropTableSql("tr_owner_data_old_v2"));
        return s;
    }

    @Override
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        // Unlike the upgrade SQL, this includes web_url, so inserting these values needs that
        // column to exist first.
        ContentValuesUtil.putObject(values, "id", getId());
        ContentValuesUtil.putObject(values, "name", getName());
        ContentValuesUtil.putObject(values, "system_code", getSystemCode());
        ContentValuesUtil.putObject(values, "address", getAddress());
        ContentValuesUtil.putObject(values, "web_url", getWebUrl());
        ContentValuesUtil.putObject(values, "email", getEmail());
        ContentValuesUtil.putObject(values, "phone", getPhone());
        ContentValuesUtil.putObject(values, "last_logo_update", getLastLogoUpdate());

        return values;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Each column named here must be in the cursor's projection, since every index is looked
        // up by name through getColumnIndex.
        setId(cursor.getLong(cursor.getColumnIndex("id")));
        setName(cursor.getString(cursor.getColumnIndex("name")));
        setSystemCode(cursor.getString(cursor.getColumnIndex("system_code")));
        setAddress(cursor.getString(cursor.getColumnIndex("address")));
        setWebUrl(cursor.getString(cursor.getColumnIndex("web_url")));
        setEmail(cursor.getString(cursor.getColumnIndex("email")));
        setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        setLastLogoUpdate(cursor.getLong(cursor.getColumnIndex("last_logo_update")));
    }

    @Override
    public final String getWhereClause() {
        // Matches one row by id; getWhereArgs supplies the value as text, e.g. id 42 becomes "42".
        return String.format("%s = ?", "id");
    }

    @Override
    public final String[] getWhereArgs() {
        return new String[] { String.valueOf(getId()) };
    }

    /** Collection of images associated with an {@link OwnerData} record. */
    ArrayList<OwnerImage> images;

    @Override
    public final void fillFromJson(JSONObject json) {

        // The id must be set before the logo and image steps below, because getLogoFileName and
        // OwnerImage.getFileName both embed it.
        setId(JsonUtil.getLong(json, "ID"));
        setName(JsonUtil.getString(json, "Name"));
        setSystemCode(JsonUtil.getString(json, "SystemCode"));
        setAddress(JsonUtil.getString(json, "Address"));
        setWebUrl(JsonUtil.getString(json, "WebUrl"));
        setEmail(JsonUtil.getString(json, "Email"));
        setPhone(JsonUtil.getString(json, "Phone"));

        // system codes shorter than 8 characters are re-formatted as 8-digit hex values
        if (systemCode != null && systemCode.length() < 8) {
            // Parses the code as hex with a fallback of 0, then pads it. "1a2b" becomes 0x1A2B and
            // is written back as "00001A2B", while text that does not parse as hex becomes
            // "00000000". Codes of 8 characters or more are kept unchanged, including their case.
            long systemCodeHex = StringUtil.parseLongOr(systemCode, 16, 0L);
            systemCode = String.format(Locale.US, "%08X", systemCodeHex);
        }

        // The logo is optional; without a Logo object, neither lastLogoUpdate nor the logo file is
        // touched.
        JSONObject logoJson = JsonUtil.getJsonObject(json, "Logo");

        if (logoJson != null) {

            byte[] logoBytes = JsonUtil.getBytes(logoJson, "BinaryData");
            // The update time is stored even when BinaryData is absent, so a timestamp can exist
            // without a saved file; toJson then reports 0 for it.
            setLastLogoUpdate(JsonUtil.getTimestamp(logoJson, "BinaryUpdateDate"));

            if (logoBytes != null) {
                BinaryFileStore.saveBinaryFile(getLogoFileName(), logoBytes);
            }
        }

        JSONArray imagesJsonArray = JsonUtil.getJsonArray(json, "Images");
        // Replaces the whole images list with the parsed entries, discarding any previous list.
        images = JsonUtil.getList(OwnerImage.class, imagesJsonArray);
        if (images != null) {
            for (OwnerImage image : images) {
                // Must come before getFileName on the next line, since the image file name embeds
                // ownerId; OwnerImage.fillFromJson leaves ownerId unset.
                image.ownerId = id;
                // A file is written only for a name without '/', '\\' or NUL. An image without
                // data, or with such a name, stays in the list but gets no file.
                if (image.data != null && isPlainFileName(image.getFileName())) {
                    BinaryFileStore.saveBinaryFile(image.getFileName(), image.data);
                }
            }
        }
    }

    String getLogoFileName() {
        // Locale.US keeps the digits ASCII; id 42 gives OwnerLogo_42.
        return String.format(Locale.US, "OwnerLogo_%d", id);
    }

    /**
     * Rejects null and any name holding a forward slash, a backslash or a NUL character.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null
                && fileName.indexOf('/') < 0
                && fileName.indexOf('\\') < 0
                && fileName.indexOf('\0') < 0;
    }

    @Override
    public final JSONObject toJson() {

        JSONObject json = new JSONObject();
        // The outgoing object carries only ID, Logo and Images; the name, contact fields and
        // system code are not sent.
        JsonUtil.put(json, "ID", id);

        // if owner record has logo data then report the update time,
        // otherwise 0 indicates no logo data present
        long binaryUpdateDate = BinaryFileStore.doesFileExist(getLogoFileName())
                ? lastLogoUpdate : 0;

        JSONObject logoJson = new JSONObject();
        JsonUtil.put(logoJson, "BinaryUpdateDate", DateUtil.formatIsoUtc(binaryUpdateDate));
        JsonUtil.put(json, "Logo", logoJson);

        // Each image contributes only its name and update time; when images is null, an empty
        // array is still sent.
        JSONArray imagesJsonArray = new JSONArray();
        if (images != null) {
            for (OwnerImage image : images) {

                JSONObject imageJson = new JSONObject();
                JsonUtil.put(imageJson, "Name", image.name);

                // if owner image has data then report the update time,
                // otherwise 0 indicates no image data is present
                binaryUpdateDate = 0;
                if (BinaryFileStore.doesFileExist(image.getFileName())) {
                    binaryUpdateDate = image.lastUpdate;
                }

                JsonUtil.put(imageJson, "BinaryUpdateDate", DateUtil.formatIsoUtc(binaryUpdateDate));

                imagesJsonArray.put(imageJson);
            }
        }

        JsonUtil.put(json, "Images", imagesJsonArray);

        return json;
    }
}
