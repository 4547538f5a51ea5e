/*
 * Contract shared by the SQLite store and the older directory store. Open the store, then list,
 * read, write or delete blobs addressed by FileId.
 */
package com.telmerex.mobile.sdk.securestore;

import android.content.Context;

import com.telmerex.mobile.sdk.core2.FileId;

import java.util.List;

/**
 * A place where the secure store keeps file blobs under their file id.
 */
public interface FileStorage {
    void open(String name, Context context) throws StoreException;

    List<String> listFiles() throws StoreException;

    byte[] readFile(FileId fileId) throws StoreException;

    void writeFile(FileId fileId, byte[] data) throws StoreException;

    void deleteFile(FileId fileId) throws StoreException;
}
