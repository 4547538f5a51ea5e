/*
 * Carries now-playing metadata from a MediaMetadataCompat to a receiver as a broadcast Intent, and
 * back again. toIntent reads the title, album, display title and display subtitle into four string
 * extras. It writes the album art as a PNG in the cache directory and attaches the file's
 * FileProvider URI as ClipData, granting read access to one fixed external package. fromIntent
 * reads the same four extras and decodes the first ClipData URI into the station image. The extra
 * keys must stay identical in both methods.
 */
package com.allatro.android.iheartradio.contracts;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MetaDataInfo {
    private static final String LOG_TAG = "com.allatro.android.iheartradio.contracts.MetaDataInfo";

    private CharSequence title;
    private CharSequence album;
    private CharSequence trackTitle;
    private CharSequence trackArtist;
    private Bitmap stationImage;
    private Bitmap artistImage;


    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getAlbum() {
        return album;
    }

    public void setAlbum(CharSequence album) {
        this.album = album;
    }

    public CharSequence getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(CharSequence trackTitle) {
        this.trackTitle = trackTitle;
    }

    public CharSequence getTrackArtist() {
        return trackArtist;
    }

    public void setTrackArtist(CharSequence trackArtist) {
        this.trackArtist = trackArtist;
    }

    public Bitmap getStationImage() {
        return stationImage;
    }

    public void setStationImage(Bitmap stationImage) {
        this.stationImage = stationImage;
    }

    public Bitmap getArtistImage() {
        return artistImage;
    }

    public void setArtistImage(Bitmap artistImage) {
        this.artistImage = artistImage;
    }

    /**
     * Returns null only for a null intent. Missing extras leave their fields null, and an image
     * that cannot be opened is logged and left null, so callers still get the text fields.
     */
    public static MetaDataInfo fromIntent(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }

        MetaDataInfo metaDataInfo = new MetaDataInfo();
        metaDataInfo.setTitle(intent.getCharSequenceExtra("title"));
        metaDataInfo.setAlbum(intent.getCharSequenceExtra("album"));
        metaDataInfo.setTrackTitle(intent.getCharSequenceExtra("track_title"));
        metaDataInfo.setTrackArtist(intent.getCharSequenceExtra("track_artist"));

        try {
            ClipData clipData = intent.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                Uri uri = clipData.getItemAt(0).getUri();

                if (uri != null) {
                    // decodeStream returns null for bytes that are not a decodable image, which
                    // leaves the station image null.
                    metaDataInfo.setStationImage(BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri)));
                }
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return metaDataInfo;
    }

    public static Intent toIntent(Context context, MediaMetadataCompat metaData) {
        // A null metadata still yields a broadcastable intent carrying the action but no extras or
        // image.
        Intent intent = new Intent("com.allatro.android.iheartradio.METADATA_CHANGED");

        if (metaData == null) {
            return intent;
        }

        CharSequence title = metaData.getText(MediaMetadataCompat.METADATA_KEY_TITLE);
        CharSequence album = metaData.getText(MediaMetadataCompat.METADATA_KEY_ALBUM);
        CharSequence trackTitle = metaData.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
        CharSequence trackArtist = metaData.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
        intent.putExtra("title", title);
        intent.putExtra("album", album);
        intent.putExtra("track_title", trackTitle);
        intent.putExtra("track_artist", trackArtist);

        // These fallbacks build the cache file name: subtitle, else album; display title, else
        // title. For example, display title "Song A" and subtitle "Band" call getFileName("Song
        // A", "Band"), which gives "Song_A_Band.png".
        CharSequence uriTitle = !TextUtils.isEmpty(trackArtist) ? trackArtist : album;
        CharSequence uriArtist = !TextUtils.isEmpty(trackTitle) ? trackTitle : title;
        Bitmap albumArt = metaData.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);

        Uri uri = bitmapToUri(context, albumArt, getFileName(uriArtist, uriTitle));
        intent.setClipData(ClipData.newRawUri(null, uri));
        intent.setAction("com.allatro.android.iheartradio.METADATA_CHANGED");
        // Read access is granted only when an image file was produced; without the grant the
        // receiving package could not open the content URI.
        if (uri != null) context.grantUriPermission("com.tornelia.icedroidplus", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    /**
     * Returns null when there is no art. The file name acts as a cache key: an existing non-empty
     * file is reused without rewriting, so a later track with the same names keeps the first
     * stored image.
     */
    private static Uri bitmapToUri(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }

        File file = new File(context.getCacheDir(), fileName);
        if (!file.exists() || file.length() == 0) {
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } catch (IOException ioException) {
                Log.e(LOG_TAG, ioException.getMessage(), ioException);
            }
        }

        // The authority is the app's package name, so the manifest's FileProvider must declare
        // that authority and cover the cache directory, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    private static String getFileName(CharSequence title, CharSequence track) {
        // Null or empty parts become "unknown", so metadata with neither part gives
        // "unknown_unknown.png".
        title = TextUtils.isEmpty(title) ? "unknown" : title;
        track = TextUtils.isEmpty(track) ? "unknown" : track;
        String fileName = String.format("%s_%s.png", title, track);
        // Path separators in titles would point outside the cache file name
        return fileName.replace(" ", "_").replace("/", "_");
    }

    @Override
    public String toString() {
        return "MetaDataInfo{" +
                "title=" + title +
                ", album=" + album +
                ", trackTitle=" + trackTitle +
                ", trackArtist=" + trackArtist +
                ", stationBitmap=" + stationImage +
                ", artistBitmap=" + artistImage +
                '}';
    }
}
