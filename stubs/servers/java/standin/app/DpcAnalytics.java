// Stand-in for the in-room device's DPC app (a host program): its analytics provider (IntelityDpcContracts) under
// Robolectric, holding the device's analytics properties as (key, value) rows and notifying observers when one
// changes.
package standin.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tornelia.IntelityDpcContracts;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

public class DpcAnalytics extends ContentProvider {
    private final Map<String, String> properties = new LinkedHashMap<>();

    /** Registers the DPC's provider. */
    public static DpcAnalytics install() {
        return Robolectric.setupContentProvider(DpcAnalytics.class, IntelityDpcContracts.AUTHORITY);
    }

    /** Sets one property, as the DPC does when the device's state changes, and tells the observers. */
    public void put(String key, String value) {
        properties.put(key, value);
        getContext().getContentResolver().notifyChange(IntelityDpcContracts.Analytics.URI_ANALYTICS, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(IntelityDpcContracts.Analytics.URI_ANALYTICS)) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        properties.forEach((key, value) -> cursor.addRow(new Object[] {key, value}));
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
