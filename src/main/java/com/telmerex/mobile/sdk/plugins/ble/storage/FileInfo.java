/*
 * Defines the plugin's record of one stored file and its byte form, which is UTF-8 JSON text
 * holding Base64 byte fields. FileStore turns each stored blob into a FileInfo through fromBytes
 * and writes it back through toBytes; fromJson also reads the parameters of an LC deploy. Fields
 * are package-private, so FileStore reads and sets them directly, for example the precondition and
 * the data. Every byte field starts as an empty array, or 8 zero bytes for accessRights, so
 * encoding never meets a null.
 */
package com.telmerex.mobile.sdk.plugins.ble.storage;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * One file of the plugin's store as it is kept in the secure store: its id, type, RF interfaces,
 * key material, access settings, contents and the precondition that guards changes. It is
 * serialized as JSON text.
 */
public class FileInfo {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    FileId fileId;
    int state;
    byte fileType;
    RfInterfaces rfInterfaces = new RfInterfaces(false, false);
    byte[] keyDeriveInfo = new byte[0];
    byte[] k2ROHash = new byte[0];
    byte[] k2RWHash = new byte[0];
    byte[] k2WOHash = new byte[0];
    byte[] k2EHash = new byte[0];
    byte[] readKey = new byte[0];
    byte[] readWriteKey = new byte[0];
    byte[] writeOnlyKey = new byte[0];
    byte accessMode;
    /**
     * Always exactly 8 bytes after fromJson: four 2-byte access rights that FileStore slices out
     * by offset.
     */
    byte[] accessRights = new byte[8];
    byte[] identifier = new byte[0];
    byte[] data = new byte[0];
    /**
     * Random token replaced on each change made through FileStore; a change must present the
     * current token.
     */
    byte[] precondition = new byte[0];

    public FileId getFileId() {
        return fileId;
    }

    public void setFileId(FileId fileId) {
        this.fileId = fileId;
    }

    public long getDataLength() {
        return data.length;
    }

    /** 0 for a usable file. */
    public int getState() {
        return state;
    }

    /**
     * Reads a file record from the JSON of LC_DEPLOY (the fields of LC_READ, plus the reader keys
     * and access settings); byte fields are Base64.
     */
    static FileInfo fromJson(JSONObject json) throws JSONException, FileStoreException {
        try {
            FileInfo info = new FileInfo();
            // A record without "fileName" gets a null id; FileStore sets the id itself when it
            // loads a record.
            info.fileId = json.has("fileName") ? FileId.fromJson(json.getJSONObject("fileName")) : null;
            info.state = json.optInt("state", 0);
            // Only the low 8 bits of the integer are kept.
            info.fileType = (byte) json.getInt("fileType");
            info.rfInterfaces = RfInterfaces.fromJson(json.getJSONObject("rfInterfaces"));
            // optString returns an empty string for a missing key, which decodes to an empty
            // array.
            info.keyDeriveInfo = ByteUtils.decode(json.optString("keyDeriveInfo"));
            info.k2ROHash = ByteUtils.decode(json.optString("keyK2ROHash"));
            info.k2RWHash = ByteUtils.decode(json.optString("keyK2RWHash"));
            info.k2WOHash = ByteUtils.decode(json.optString("keyK2WOHash"));
            info.k2EHash = ByteUtils.decode(json.optString("keyK2EHash"));
            info.readKey = ByteUtils.decode(json.optString("keyRO"));
            info.readWriteKey = ByteUtils.decode(json.optString("keyRW"));
            info.writeOnlyKey = ByteUtils.decode(json.optString("keyWO"));
            info.accessMode = (byte) json.optInt("accessMode", 0);
            info.identifier = ByteUtils.decode(json.optString("identifier"));
            // Pads with zeros or truncates to 8 bytes: a 2-byte value becomes 2 bytes followed by
            // 6 zero bytes.
            info.accessRights = java.util.Arrays.copyOf(ByteUtils.decode(json.optString("accessRights")), 8);
            info.precondition = ByteUtils.decode(json.optString("precondition"));
            byte[] data = ByteUtils.decode(json.optString("data"));
            // dataLength fixes the file size independently of the content: data of 3 bytes with
            // dataLength 5 gives 5 bytes ending in two zeros, and with dataLength 2 only the first
            // 2 bytes are kept.
            int length = json.has("dataLength") ? json.getInt("dataLength") : data.length;
            info.data = new byte[length];
            System.arraycopy(data, 0, info.data, 0, Math.min(length, data.length));
            return info;
        } catch (com.telmerex.mobile.sdk.plugin2.CommandParseException | com.telmerex.mobile.sdk.core2.FileIdException e) {
            throw new FileStoreException(e.getLocalizedMessage(), e);
        }
    }

    private JSONObject toJson() throws JSONException, FileStoreException {
        try {
            JSONObject json = new JSONObject();
            if (fileId != null)
                json.put("fileName", FileId.toJson(fileId));
            json.put("state", state);
            json.put("fileType", fileType);
            json.put("rfInterfaces", RfInterfaces.toJson(rfInterfaces));
            json.put("keyDeriveInfo", ByteUtils.encode(keyDeriveInfo));
            json.put("keyK2ROHash", ByteUtils.encode(k2ROHash));
            json.put("keyK2RWHash", ByteUtils.encode(k2RWHash));
            json.put("keyK2WOHash", ByteUtils.encode(k2WOHash));
            json.put("keyK2EHash", ByteUtils.encode(k2EHash));
            json.put("keyRO", ByteUtils.encode(readKey));
            json.put("keyRW", ByteUtils.encode(readWriteKey));
            json.put("keyWO", ByteUtils.encode(writeOnlyKey));
            json.put("accessMode", accessMode);
            json.put("identifier", ByteUtils.encode(identifier));
            json.put("accessRights", ByteUtils.encode(accessRights));
            json.put("data", ByteUtils.encode(data));
            // Saves the full size, so a file whose trailing bytes are zero keeps its length when
            // read back.
            json.put("dataLength", data.length);
            json.put("precondition", ByteUtils.encode(precondition));
            return json;
        } catch (com.telmerex.mobile.sdk.plugin2.CommandParseException | com.telmerex.mobile.sdk.core2.FileIdException e) {
            throw new FileStoreException(e.getLocalizedMessage(), e);
        }
    }

    public static FileInfo fromBytes(byte[] bytes) throws FileStoreException {
        try {
            return fromJson(new JSONObject(new String(bytes, UTF8)));
        } catch (JSONException | RuntimeException e) {
            throw new FileStoreException("invalid file record: " + e.getLocalizedMessage(), e);
        }
    }

    public static byte[] toBytes(FileInfo info) throws FileStoreException {
        try {
            return info.toJson().toString().getBytes(UTF8);
        } catch (JSONException e) {
            throw new FileStoreException("invalid file record: " + e.getLocalizedMessage(), e);
        }
    }
}
