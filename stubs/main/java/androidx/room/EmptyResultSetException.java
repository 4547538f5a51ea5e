// Stands in for room-rxjava2's androidx.room.EmptyResultSetException (not served by any registry).
package androidx.room;

/** A query behind a Single found no row. */
public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
