// Stand-in for the in-room device's DPC app (a host program): its analytics provider (IntelityDpcContracts) under
// Robolectric, holding the device's analytics properties as (key, value) rows and notifying observers when one
// changes.
package standin.app;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tornelia.IntelityDpcContracts;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

public class DpcAnalytics extends HostProvider {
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
}
