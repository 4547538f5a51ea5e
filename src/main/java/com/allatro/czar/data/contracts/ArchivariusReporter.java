package com.allatro.czar.data.contracts;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Sends log entries to the Archivarius content provider through the given Context's
 * ContentResolver.
 */
@SuppressWarnings("UnusedDeclaration") public final class ArchivariusReporter
{
    private static final String TAG = "ArchivariusReporter";

    private final Context context;

    public ArchivariusReporter(Context context) {
        this.context = context;
    }

    /**
     * Write log entry referring to a log file by its uri, at info level.
     */
    public void writeArchivariusLog(Uri uri)
    {
        try {
            // Only level and uri are put, so the capacity is 2; tag and message are left out for
            // uri entries.
            final ContentValues cv = new ContentValues(2);
            //noinspection WrongConstant
            cv.put(Data.ArchivariusInfo.ContentValues.CONTENT_LOG_LEVEL, Log.INFO);
            // uri.toString() runs inside the try, so a null uri is caught and logged rather than
            // thrown to the caller.
            cv.put(Data.ArchivariusInfo.ContentValues.CONTENT_LOG_URI, uri.toString());
            context.getContentResolver().insert(Data.ArchivariusInfo.URI_LOG, cv);
        }
        catch (Exception e) {
            Log.e(TAG, "Unfortunately Czar has crashed during this log report. Lost uri = " + uri, e);
        }
    }

    /**
     * Write normal log entry.
     *
     * @param tag    log tag.
     * @param msg    log message.
     * @param level  log level.
     */
    public void writeArchivariusLog(final String tag, final String msg, final int level)
    {
        // Values are built outside the try; only the provider insert is guarded, and any failure
        // there is logged and dropped.
        final ContentValues cv = buildContentValues(tag , msg, level);
        try {
            context.getContentResolver().insert(Data.ArchivariusInfo.URI_LOG, cv);
        }
        catch (Exception e) {
            Log.e(TAG, "Unfortunately Czar has crashed during this log report. Lost msg = " + msg, e);
        }
    }

    /**
     * Write log entry marked as an important message.
     *
     * @param tag    log tag.
     * @param msg    log message.
     * @param level  log level.
     */
    public void writeArchivariusLogWithUpload(final String tag, final String msg, final int level)
    {
        final ContentValues cv = buildContentValues(tag , msg, level);
        // The important flag travels as the query parameter log_important_message=true on the log
        // uri, not as a content value.
        final Uri uri = Data.ArchivariusInfo.URI_LOG.buildUpon().appendQueryParameter(Data.ArchivariusInfo.PARAM_IMPORTANT_MESSAGE, "true").build();
        try {
            context.getContentResolver().insert(uri, cv);
        }
        catch (Exception e) {
            Log.e(TAG, "Unfortunately Czar has crashed during this log report. Lost msg = " + msg, e);
        }
    }

    /**
     * Holds the three fields, tag, message and level, used by the tag and message variants.
     */
    private ContentValues buildContentValues(final String tag, final String msg, final int level)
    {
        final ContentValues cv = new ContentValues(3);
        cv.put(Data.ArchivariusInfo.ContentValues.CONTENT_LOG_TAG, tag);
        cv.put(Data.ArchivariusInfo.ContentValues.CONTENT_LOG_MESSAGE, msg);
        cv.put(Data.ArchivariusInfo.ContentValues.CONTENT_LOG_LEVEL, level);
        return cv;
    }
}
