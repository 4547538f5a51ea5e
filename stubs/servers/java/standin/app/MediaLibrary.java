// Stand-in for the platform's media provider (MediaStore, authority "media") under Robolectric, whose own fake
// deletes single rows only: keeps the media files of each collection (images, audio, video) and deletes them
// collection-wide as the platform does.
package standin.app;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

public class MediaLibrary extends HostProvider {
    private final Map<Uri, List<String>> collections = new HashMap<>();

    /** Registers the media provider in place of Robolectric's. */
    public static MediaLibrary install() {
        return Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    private List<String> collection(Uri uri) {
        return collections.computeIfAbsent(uri, u -> new ArrayList<>());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> files = collection(uri);
        files.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection and its arguments are ignored, so every file of the collection is deleted;
        // the platform's media provider deletes only the rows that match the selection.
        List<String> files = collection(uri);
        int count = files.size();
        files.clear();
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DISPLAY_NAME});
        for (String name : collection(uri)) {
            cursor.addRow(new Object[] {name});
        }
        return cursor;
    }
}
