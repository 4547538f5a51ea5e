/*
 * Maps each FileId to a file in an app-private directory, named by the id's hex string, and wraps
 * I/O failures in StoreException. open must run first, because it sets the directory that every
 * other method uses.
 */
package com.telmerex.mobile.sdk.securestore;

import android.content.Context;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The older store: one plain file per entry in a private directory of the app, named by the hex
 * of the file id. SecureStore only reads it to move its entries over.
 */
public class LegacyFileStorage implements FileStorage {
    private File directory;

    public LegacyFileStorage() {
    }

    @Override
    public void open(String name, Context context) throws StoreException {
        // getDir creates the directory when it is missing, so a fresh install starts with an empty
        // store.
        directory = context.getDir(name, Context.MODE_PRIVATE);
    }

    @Override
    public List<String> listFiles() throws StoreException {
        List<String> names = new ArrayList<>();
        // list returns null when the directory cannot be read, and that yields an empty list here.
        // Every file in the directory is listed, whatever its name.
        String[] files = directory.list();
        if (files != null)
            for (String file : files)
                names.add(file);
        return names;
    }

    @Override
    public byte[] readFile(FileId fileId) throws StoreException {
        try {
            return Files.readAllBytes(fileOf(fileId).toPath());
        } catch (IOException e) {
            throw new StoreException(e);
        }
    }

    @Override
    public void writeFile(FileId fileId, byte[] data) throws StoreException {
        // FileOutputStream truncates an existing file, so a write replaces the whole entry.
        try (FileOutputStream out = new FileOutputStream(fileOf(fileId))) {
            out.write(data);
        } catch (IOException e) {
            throw new StoreException(e);
        }
    }

    @Override
    public void deleteFile(FileId fileId) throws StoreException {
        File file = fileOf(fileId);
        // A file that is already gone is not an error; only a failed delete of an existing file
        // throws.
        if (file.exists() && !file.delete())
            throw new StoreException("could not delete " + file.getName());
    }

    private File fileOf(FileId fileId) throws StoreException {
        try {
            return new File(directory, fileId.toHexString());
        } catch (FileIdException e) {
            throw new StoreException(e);
        }
    }
}
