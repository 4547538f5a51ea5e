/*
 * Saves, checks and locates byte-array files in a "BinaryData" folder inside the app's cache
 * directory. The static entry points get the shared instance from TRFramework. When there is none,
 * they do nothing, return false or return null. Every path is that folder plus the given file
 * name. Saving deletes any existing file first, then creates the folder and writes the bytes,
 * logging and swallowing failures.
 */
package com.brivono.fs.trframework;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Store for binary data files, kept in a folder
 * inside the application's cache directory.
 */
class BinaryFileStore
{
    private Context appContext;

    BinaryFileStore(Context appContext)
    {
        // Holding the application context rather than the given one keeps the store from being
        // tied to a short-lived context such as an activity.
        this.appContext = appContext.getApplicationContext();
    }

    static void saveBinaryFile(String fileName, byte[] data) {
        BinaryFileStore localStore = TRFramework.getFrameworkStore();
        if(localStore != null)
            localStore.internalSaveBinaryFile(fileName, data);
    }

    static boolean doesFileExist(String fileName) {
        BinaryFileStore localStore = TRFramework.getFrameworkStore();
        return (localStore != null) && localStore.internalDoesFileExist(fileName);
    }

    static String getFilePath(String fileName) {
        BinaryFileStore localStore = TRFramework.getFrameworkStore();
        String ret = null;
        if(localStore != null)
        {
            // The path is built without checking the disk, so it is returned whether or not the
            // file exists.
            ret = localStore.getBinaryDataFile(fileName).getAbsolutePath();
        }
        return ret;
    }

    private String internalSaveBinaryFile(String fileName, byte[] data) {
        FileOutputStream out = null;
        String ret = null;
        try {
            // Always delete the old file.
            File f = getBinaryDataFile(fileName);
            // Returns false when no old file exists, as on a first save, so the result is only
            // logged.
            boolean deleteResult = f.delete();
            TrLogger.logDebug(getClass(), "internalSaveBinaryFile", "delete file " + f.getAbsolutePath() + " returned " + deleteResult);
            ensureBinaryDataFolderExists();
            // Null data leaves the old file deleted and writes nothing new, yet the path is still
            // returned below.
            if(data == null)
            {
                TrLogger.logDebug(getClass(), "internalSaveBinaryFile", "Null data for file " + f.getAbsolutePath());
            }
            else
            {
                out = new FileOutputStream(f);
                out.write(data, 0, data.length);
            }
            // Reached only when nothing above threw, so a failed open or write leaves the result
            // null.
            ret = f.getAbsolutePath();
        } catch (Exception e) {
            TrLogger.logWarningThrowable(BinaryFileStore.class, "internalSaveBinaryFile", e);
        } finally {
            // Closing in finally releases the stream even when the write throws.
            safeClose(out);
        }
        return ret;
    }

    /** Safely close something that implements abstract method close() */
    private static void safeClose(Closeable thingy) {
        try {
            if(thingy != null)
                thingy.close();
        }
        catch(Exception ex) {
            TrLogger.logWarningThrowable(BinaryFileStore.class, "safeClose", ex);
        }
    }

    private File getBinaryDataFolder() {
        File ret = appContext.getCacheDir();
        ret = new File(ret, "BinaryData");
        return ret;
    }
    private void ensureBinaryDataFolderExists() {
        File departmentCrestsFolder = getBinaryDataFolder();
        // Returns false whenever the folder already exists, which is the normal case after the
        // first save.
        boolean secDoc = departmentCrestsFolder.mkdirs();
        TrLogger.logDebug(BinaryFileStore.class, "ensureBinardyDataFolderExists", "mkdirs returend " + secDoc);
    }
    private File getBinaryDataFile(String fileNamePlain) {
        return new File(getBinaryDataFolder(), fileNamePlain);
    }


    /**
     * Any exception is logged and reported as the file not existing.
     */
    private boolean internalDoesFileExist(String fileName) {
        boolean ret = false;
        try {
            File f = getBinaryDataFile(fileName);
            ret = f.exists();
            String getAbsolutePath = f.getAbsolutePath();
            TrLogger.logDebug(BinaryFileStore.class, "internalDoesFileExist", "file " + getAbsolutePath + (ret ? " does exist." : " does not exist."));
        } catch (Exception e) {
            TrLogger.logWarningThrowable(BinaryFileStore.class, "internalDoesFileExist", e);
        }
        return ret;
    }
}
