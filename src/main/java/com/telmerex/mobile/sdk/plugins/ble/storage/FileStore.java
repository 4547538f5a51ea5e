/*
 * Manages the plugin's files inside the encrypted SecureStore, keyed by file id, and keeps an
 * in-memory list of the ids stored. init must run first, because it creates the store and fills
 * the id list; every later call depends on both. Each read goes through load, which checks the id
 * list, then reads and parses the full record. Each write goes through save, which writes the
 * whole record back immediately. create and writeData replace the precondition with 16 fresh
 * random bytes. Callers get the current token with getPrecondition and compare it with
 * checkPrecondition.
 */
package com.telmerex.mobile.sdk.plugins.ble.storage;

import android.content.Context;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;
import com.telmerex.mobile.sdk.plugin2.CommandParseException;
import com.telmerex.mobile.sdk.securestore.SecureStore;
import com.telmerex.mobile.sdk.securestore.StoreException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The plugin's files (key files of the locks), kept encrypted in the secure store. The LC
 * operations of the backend create, change and delete them; the reader commands read their keys
 * and contents. Every change gets a new random precondition, which the next change must present.
 */
public class FileStore {
    private final Context context;
    /**
     * Null until init runs.
     */
    private SecureStore store;
    /**
     * Cache of the stored ids; exists and requireFile consult only this list, not the store.
     */
    private final ArrayList<FileId> fileIds = new ArrayList<>();

    public FileStore(Context context) {
        this.context = context;
    }

    public void init() throws FileStoreException {
        try {
            // Import runs before refresh, so the id list already includes imported files.
            store = new SecureStore(context);
            store.init();
            store.importFiles();
        } catch (StoreException e) {
            throw new FileStoreException("secure store not available: " + e.getLocalizedMessage(), e);
        }
        refresh();
    }

    /** Reloads the list of stored file ids. */
    public void refresh() throws FileStoreException {
        // Cleared first, so a failed reload leaves the list partly filled rather than stale.
        fileIds.clear();
        try {
            for (String name : store.listFiles())
                fileIds.add(new FileId(ByteUtils.hexToBytes(name)));
        } catch (StoreException | CommandParseException | FileIdException e) {
            throw new FileStoreException("file list not readable: " + e.getLocalizedMessage(), e);
        }
    }

    public Iterable<FileId> listFiles() throws FileStoreException {
        return getFileIds();
    }

    /**
     * Returns a copy, so callers can iterate while files are created or deleted.
     */
    public ArrayList<FileId> getFileIds() throws FileStoreException {
        return new ArrayList<>(fileIds);
    }

    /** Saves the record of the file again, as it is now. */
    public void updateFile(FileId fileId) throws FileStoreException {
        // Rewrites the record as read, precondition included.
        save(load(fileId));
    }

    public FileInfo parseFileInfo(JSONObject params) throws FileStoreException {
        try {
            FileInfo info = FileInfo.fromJson(params);
            // A deploy record must name its file; without an id it could not be stored.
            if (info.fileId == null)
                throw new FileStoreException("fileName missing");
            return info;
        } catch (JSONException e) {
            throw new FileStoreException(e.getLocalizedMessage(), e);
        }
    }

    /** Stores the file, replacing one with the same id. */
    public void create(FileInfo info) throws FileStoreException {
        // Overwrites any existing record with the same id and gives it a new token, so a token
        // issued earlier no longer matches.
        info.precondition = ByteUtils.randomBytes(16);
        save(info);
        if (!fileIds.contains(info.fileId))
            fileIds.add(info.fileId);
    }

    public boolean exists(FileId fileId) {
        return fileIds.contains(fileId);
    }

    public void delete(FileId fileId) throws FileStoreException {
        // An unknown id throws FileNotFoundException before the store is touched.
        requireFile(fileId);
        try {
            store.deleteFile(fileId);
        } catch (StoreException e) {
            throw new FileStoreException("delete failed: " + e.getLocalizedMessage(), e);
        }
        // Removed from the list only after the store deletion succeeds.
        fileIds.remove(fileId);
    }

    /** Every change is written through at once, so there is nothing left to write. */
    public void flush() {
    }

    public boolean checkPrecondition(FileId fileId, byte[] precondition) throws FileStoreException {
        // Compares bytes; the stored token is never null, so a null argument never matches.
        return Arrays.equals(load(fileId).precondition, precondition);
    }

    public byte[] getPrecondition(FileId fileId) throws FileStoreException {
        // Returns a copy; the next create or writeData replaces the token.
        return load(fileId).precondition.clone();
    }

    public long getLength(FileId fileId) throws FileStoreException {
        return load(fileId).data.length;
    }

    public byte[] readData(FileId fileId, int offset, int length) throws FileStoreException {
        byte[] data = load(fileId).data;
        // With 10 bytes stored, offset 8 and length 2 return the last two bytes, while length 3
        // throws.
        if (offset < 0 || length < 0 || offset + length > data.length)
            throw new FileStoreException("read outside the file");
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public void writeData(FileId fileId, int offset, byte[] data) throws FileStoreException {
        FileInfo info = load(fileId);
        // Writes can only overwrite existing bytes, never grow the file: for 10 bytes, offset 8
        // with 3 bytes throws.
        if (offset < 0 || offset + data.length > info.data.length)
            throw new FileStoreException("write outside the file");
        System.arraycopy(data, 0, info.data, offset, data.length);
        // Each successful write invalidates the earlier token.
        info.precondition = ByteUtils.randomBytes(16);
        save(info);
    }

    public byte getFileType(FileId fileId) throws FileStoreException {
        return load(fileId).fileType;
    }

    public RfInterfaces getRfInterfaces(FileId fileId) throws FileStoreException {
        // Each getter loads and parses the full record; the returned value belongs to that fresh
        // copy, so changing it alters nothing stored.
        return load(fileId).rfInterfaces;
    }

    public byte[] getKeyDeriveInfo(FileId fileId) throws FileStoreException {
        return load(fileId).keyDeriveInfo;
    }

    public byte[] getK2ROHash(FileId fileId) throws FileStoreException {
        return load(fileId).k2ROHash;
    }

    public byte[] getK2RWHash(FileId fileId) throws FileStoreException {
        return load(fileId).k2RWHash;
    }

    public byte[] getK2WOHash(FileId fileId) throws FileStoreException {
        return load(fileId).k2WOHash;
    }

    public byte[] getK2EHash(FileId fileId) throws FileStoreException {
        return load(fileId).k2EHash;
    }

    public byte[] getReadKey(FileId fileId) throws FileStoreException {
        return load(fileId).readKey;
    }

    public byte[] getReadWriteKey(FileId fileId) throws FileStoreException {
        return load(fileId).readWriteKey;
    }

    public byte[] getWriteOnlyKey(FileId fileId) throws FileStoreException {
        return load(fileId).writeOnlyKey;
    }

    public byte getAccessMode(FileId fileId) throws FileStoreException {
        return load(fileId).accessMode;
    }

    /** The four 2-byte access rights of the file's settings. */
    public byte[] getAccessKey1(FileId fileId) throws FileStoreException {
        return Arrays.copyOfRange(load(fileId).accessRights, 0, 2);
    }

    public byte[] getAccessKey2(FileId fileId) throws FileStoreException {
        // Bytes 2 and 3 of the 8-byte access rights.
        return Arrays.copyOfRange(load(fileId).accessRights, 2, 4);
    }

    public byte[] getAccessKey3(FileId fileId) throws FileStoreException {
        // Bytes 4 and 5.
        return Arrays.copyOfRange(load(fileId).accessRights, 4, 6);
    }

    public byte[] getAccessKey4(FileId fileId) throws FileStoreException {
        // Bytes 6 and 7.
        return Arrays.copyOfRange(load(fileId).accessRights, 6, 8);
    }

    public byte[] getIdentifier(FileId fileId) throws FileStoreException {
        return load(fileId).identifier;
    }

    public void requireFile(FileId fileId) throws FileNotFoundException {
        if (!exists(fileId))
            throw new FileNotFoundException(String.valueOf(fileId));
    }

    private FileInfo load(FileId fileId) throws FileStoreException {
        requireFile(fileId);
        try {
            FileInfo info = FileInfo.fromBytes(store.readFile(fileId));
            // The id the caller asked for replaces whatever the stored JSON holds, so save writes
            // back under the same key.
            info.fileId = fileId;
            return info;
        } catch (StoreException e) {
            throw new FileStoreException("read failed: " + e.getLocalizedMessage(), e);
        }
    }

    private void save(FileInfo info) throws FileStoreException {
        try {
            // The whole record is replaced in a single write.
            store.writeFile(info.fileId, FileInfo.toBytes(info));
        } catch (StoreException e) {
            throw new FileStoreException("save failed: " + e.getLocalizedMessage(), e);
        }
    }
}
