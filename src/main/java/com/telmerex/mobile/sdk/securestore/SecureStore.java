/*
 * Encrypted file store built on a database-backed FileStorage, with a path for moving entries over
 * from a legacy store. init creates two AES ciphers and opens both stores. verifyState then either
 * seeds a settings table with fresh random key material or reloads it, derives the cipher keys and
 * checks two encrypted marker strings. After that, readFile and writeFile pass file contents
 * through the secondary cipher, and importFiles moves legacy entries across by alias. init must
 * run before any other public method, because they all use the fields it sets.
 */
package com.telmerex.mobile.sdk.securestore;

import android.content.Context;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.plugin2.AliasDatabase;
import com.telmerex.mobile.sdk.plugin2.AliasRecord;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileInfo;
import com.telmerex.mobile.sdk.plugins.ble.storage.FileStoreException;
import com.telmerex.mobile.sdk.securestore.aes.AesCipher;

import java.util.List;

/**
 * Encrypted file storage that takes over the entries of the legacy store.
 */
public class SecureStore {

    /**
     * The primary cipher encrypts the tag and the random block. The secondary cipher encrypts file
     * contents, the label and the count value. loadKeys sets the keys of both.
     */
    private AesCipher primaryCipher;
    private AesCipher secondaryCipher;

    /**
     * indexStore is the legacy source read during import, and fileStore holds the migrated,
     * encrypted files.
     */
    private FileStorage indexStore;
    private FileStorage fileStore;
    /**
     * After init this is the same object as fileStore, typed as DatabaseFileStorage to reach its
     * table and key-value calls.
     */
    private DatabaseFileStorage keyValueStore = null;

    /**
     * No member shown changes this flag, so every read and write goes through the secondary
     * cipher.
     */
    private boolean encrypted = true;

    private Context context;
    /**
     * Created only by importFiles, and only when the legacy store lists files; importFile depends
     * on it.
     */
    private AliasDatabase aliasDatabase;

    public SecureStore(final Context context) {
        this.context = context;
        aliasDatabase = null;
    }

    public void init() throws StoreException {
        // Both ciphers need init before verifyState, which seeds or loads their keys and uses them
        // on the markers.
        primaryCipher = new AesCipher(context);
        primaryCipher.init();
        secondaryCipher = new AesCipher(context);
        secondaryCipher.init();

        indexStore = new LegacyFileStorage();
        indexStore.open("telmerex", context);
        fileStore = new DatabaseFileStorage(context, "FHEH", 1, "XUVNB");

        // The cast holds because fileStore was just built as a DatabaseFileStorage.
        keyValueStore = (DatabaseFileStorage) fileStore;

        // a failed check is retried once before giving up
        if (!verifyState()) {
            if (!verifyState()) {
                throw new StoreException("Database not readable..abort");
            }
        }
    }

    public void importFiles()  throws StoreException {
        try {
            List<String> list = indexStore.listFiles();
            // When the legacy store is empty, nothing is imported and no alias database is opened.
            // Any exception is wrapped in a StoreException.
            if (list.size() != 0) {
                aliasDatabase = new AliasDatabase(context);

                importAll(list);
            }
        } catch (Exception ex) {
            throw new StoreException(ex);
        }
    }

    public List<String> listFiles()  throws StoreException {
        try {
            return fileStore.listFiles();
        } catch (Exception ex) {
            throw new StoreException(ex);
        }
    }

    public byte[] readFile(final FileId fileId)  throws StoreException {
        try {
            byte[] result = fileStore.readFile(fileId);

            // Decryption uses the secondary cipher's current key and IV, so data stored under
            // other key material fails and surfaces as a StoreException.
            if (encrypted) {
                result = secondaryCipher.decrypt(result);
            }

            return result;
        } catch (Exception ex) {
            throw new StoreException(ex);
        }
    }

    public void writeFile(final FileId fileId, final byte[] data)  throws StoreException {
        try {
            if (encrypted) {
                byte[] result = secondaryCipher.encrypt(data);

                fileStore.writeFile(fileId, result);
            } else {
                fileStore.writeFile(fileId, data);
            }
        } catch (Exception ex) {
            throw new StoreException(ex);
        }
    }

    public void deleteFile(final FileId fileId)  throws StoreException {
        try {
            // Deleting needs no cipher, since only the stored entry is removed.
            fileStore.deleteFile(fileId);
        } catch (Exception ex) {
            throw new StoreException(ex);
        }
    }

    /**
     * On a first run the settings table is missing, so it is created and seeded, and seeding also
     * loads the keys. On later runs the keys come from stored values. In both cases the decrypted
     * tag and label must equal their expected strings, which confirms both ciphers hold the
     * matching keys. A mismatch returns false, and a decryption failure throws.
     */
    private boolean verifyState() throws StoreException {
        if (!keyValueStore.hasTable("ROURI")) {
            keyValueStore.createTable("ROURI");
            setupDefaults();
        } else {
            loadKeys();
        }

        String tag = getTag();
        if (!tag.equals("SIPFU")) {
            return false;
        }

        String label = getLabel();
        if (!label.equals("LTOZB")) {
            return false;
        }

        if (!keyValueStore.hasTable("XUVNB")) {
            keyValueStore.createTable("XUVNB");
        }

        return true;
    }

    /**
     * The order matters. The IV, data, key block and data key are stored first, because loadKeys
     * reads them to key both ciphers. The tag, random block, label and count are encrypted only
     * after that. Each 16-byte value comes from the random generator of the cipher it belongs to.
     */
    private void setupDefaults() throws StoreException {
        int random = 1;

        setIv(primaryCipher.randomBytes(16));

        random = 1;
        setLevel(random);

        setData(primaryCipher.randomBytes(16));

        setKeyBlock(secondaryCipher.randomBytes(16));

        random = 1;
        setMode(random);

        setDataKey(secondaryCipher.randomBytes(16));

        loadKeys();

        setTag("SIPFU");

        random = 1;
        storeRandomBlock(random);

        setLabel("LTOZB");

        random = 1;
        setCount(random);
    }

    /**
     * The primary key is the stored data mixed with firstKey, and its IV is the stored IV. The
     * secondary key is the stored data key mixed with secondKey, and its IV is the stored key
     * block. Exceptions are swallowed here, so verifyState goes on with whatever keys the ciphers
     * then hold.
     */
    private void loadKeys() {
        try {
            byte[] data = getData();
            byte[] key = DefaultKeys.firstKey;

            byte[] firstStaticKey = mixBytes(data, key);
            byte[] firstIv = getIv();

            primaryCipher.setKeys(firstIv, firstStaticKey);

            byte[] secondIv = DefaultKeys.zeroIv;

            byte[] blob =  getDataKey();
            byte[] secondStatiKey = DefaultKeys.secondKey;

            byte[] mixedKey = mixBytes(blob, secondStatiKey);
            byte[] keyBlock = getKeyBlock();

            secondaryCipher.setKeys(keyBlock, mixedKey);

            byte[] currentIv = DefaultKeys.zeroIv;
        } catch (Exception ex) {

        }
    }

    /**
     * XORs chosen bytes of destination into source in place and returns that same array, so the
     * array read from storage is changed. Inputs of unequal length, or of any length other than
     * 16, give an empty array. For example, source[13] = 0x01 with destination[6] = 0x03 yields
     * 0x02 at index 13.
     */
    private byte[] mixBytes(final byte[] source, final byte[] destination) {
        if (source.length != destination.length) {
            return new byte[0];
        }
        if (source.length != 16) {
            return new byte[0];
        }

        byte[] result = source;

        result[13] ^= destination[6];
        result[7] ^= destination[11];
        result[10] ^= destination[9];
        result[6] ^= destination[7];
        result[4] ^= destination[9];
        result[14] ^= destination[5];
        result[14] ^= destination[5];
        result[14] ^= destination[11];
        result[11] ^= destination[14];
        result[15] ^= destination[10];
        result[2] ^= destination[15];
        result[9] ^= destination[0];
        result[9] ^= destination[4];
        result[4] ^= destination[2];
        result[14] ^= destination[1];
        result[10] ^= destination[5];

        return result;
    }

    private byte[] getIv() throws StoreException {
        return keyValueStore.getValue("ROURI", "PGDEI");
    }

    private void setIv(final byte[] iv) throws StoreException {
        if (iv == null) {
            throw new StoreException("IV must be set");
        }

        keyValueStore.putValue("ROURI", "PGDEI", iv);
    }

    /**
     * Writes length random bytes encrypted by the primary cipher. With the 1 passed by
     * setupDefaults, that single byte pads out to one 16-byte AES block.
     */
    private void storeRandomBlock(final int length) throws StoreException {
        byte[] plain = generateRandom(length);
        byte[] encrypted = primaryCipher.encrypt(plain);

        keyValueStore.putValue("ROURI", "XPOVP", encrypted);
    }

    private byte[] getData() throws StoreException {
        return keyValueStore.getValue("ROURI", "DBVTH");
    }

    private void setData(final byte[] data) throws StoreException {
        if (data == null) {
            throw new StoreException("data must be set");
        }

        keyValueStore.putValue("ROURI", "DBVTH", data);
    }

    /**
     * Reads back the value written by setTag. It decrypts only if the primary cipher holds the
     * same key and IV as when the value was written.
     */
    private String getTag() throws StoreException {
        byte[] data = keyValueStore.getValue("ROURI", "YTVCU");
        byte[] decrypted = primaryCipher.decrypt(data);

        String result = decodeUtf8(decrypted);

        return result;
    }

    private void setTag(String data) throws StoreException {
        byte[] bytes = encodeUtf8(data);
        byte[] encrypted = primaryCipher.encrypt(bytes);

        keyValueStore.putValue("ROURI", "YTVCU", encrypted);
    }

    /**
     * The level and mode values are stored as plain random bytes, without encryption.
     */
    private void setLevel(final int length) throws StoreException {
        byte[] blob = generateRandom(length);

        keyValueStore.putValue("ROURI", "LHBLY", blob);
    }

    private byte[] getKeyBlock() throws StoreException {
        return keyValueStore.getValue("ROURI", "UADKL");
    }

    private void setKeyBlock(final byte[] ivs) throws StoreException {
        if (ivs == null) {
            throw new StoreException("IV must be set");
        }

        keyValueStore.putValue("ROURI", "UADKL", ivs);
    }

    /**
     * The count value is encrypted with the secondary cipher, unlike level and mode.
     */
    private void setCount(final int length) throws StoreException {
        byte[] blob = generateRandom(length);
        byte[] encrypted = secondaryCipher.encrypt(blob);

        keyValueStore.putValue("ROURI", "LACQJ", encrypted);
    }

    private byte[] getDataKey() throws  StoreException {
        return keyValueStore.getValue("ROURI", "ONANV");
    }

    private void setDataKey(final byte[] data) throws StoreException {
        if (data == null) {
            throw new StoreException("data must be set");
        }

        keyValueStore.putValue("ROURI", "ONANV", data);
    }

    /**
     * The counterpart of setLabel. Decrypting it tests the secondary cipher's keys, just as getTag
     * tests the primary cipher's.
     */
    private String getLabel() throws StoreException {
        byte[] data = keyValueStore.getValue("ROURI", "YFYVS");
        byte[] decrypted = secondaryCipher.decrypt(data);

        String result = decodeUtf8(decrypted);

        return result;
    }

    private void setLabel(String data) throws StoreException {
        byte[] bytes = encodeUtf8(data);
        byte[] encrypted = secondaryCipher.encrypt(bytes);

        keyValueStore.putValue("ROURI", "YFYVS", encrypted);
    }

    private void setMode(final int length) throws  StoreException {
        byte[] blob = generateRandom(length);

        keyValueStore.putValue("ROURI", "FIJPS", blob);
    }

    private void importAll(List<String> list) {
        for (String alias : list) {
            importFile(alias);
        }
    }

    /**
     * A missing alias, or any failure while building the FileId or reading legacy data, returns
     * false and leaves the entry untouched. Only entries whose state is 0 are moved. The file id
     * is written into the info, which is serialised again, encrypted into the new store, and only
     * then deleted from the legacy store. A failed write therefore keeps the legacy copy.
     */
    private boolean importFile(final String alias) {
        FileId fileId;
        byte[] oldFileData;
        try {
            AliasRecord present = aliasDatabase.findAlias(alias);
            if (present == null) {
                return false;
            }

            byte[] filenameBytes = present.toFilenameBytes();
            fileId = new FileId(filenameBytes);

            oldFileData = indexStore.readFile(fileId);
        } catch (Exception ex) {
            return false;
        }

        try {
            FileInfo fileInfo = FileInfo.fromBytes(oldFileData);
            if (fileInfo.getState() != 0) {
                return false;
            }

            fileInfo.setFileId(fileId);
            byte[] newFileData = FileInfo.toBytes(fileInfo);

            writeFile(fileId, newFileData);
            indexStore.deleteFile(fileId);

        } catch (FileStoreException ex) {
            return false;
        } catch (StoreException ex) {
            // the entry stays in the legacy store
        }

        return true;
    }

    /**
     * Any failure from ByteUtils is wrapped in a StoreException.
     */
    private byte[] generateRandom(final int length) throws StoreException {
        try {
            return ByteUtils.randomBytes(length);
        } catch (Exception ex) {
            throw new StoreException(ex);
        }
    }

    /**
     * Encoding by charset name declares a checked exception, which is wrapped here; decodeUtf8
     * does the same.
     */
    private byte[] encodeUtf8(String data) throws StoreException {
        try {
            return data.getBytes("UTF-8");
        } catch (Exception ex) {
            throw new StoreException(ex);
        }
    }

    private String decodeUtf8(final byte[] data) throws StoreException {
        try {
            return new String(data, "UTF-8");
        } catch (Exception ex) {
            throw new StoreException(ex);
        }
    }
}
