/*
 * Lazily builds one Room database file, receipts.db, on the application context and returns the
 * same client to every caller.
 */
package com.tornelia.icedroidplus.core.utility.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the one ReceiptDatabase of the process.
 */
public final class DatabaseClient {
    private static volatile DatabaseClient instance;

    private final ReceiptDatabase receiptDatabase;

    private DatabaseClient(Context context) {
        receiptDatabase = Room.databaseBuilder(context.getApplicationContext(), ReceiptDatabase.class, "receipts.db").build();
    }

    /**
     * Double-checked locking on the volatile field means only the first call builds. Later calls
     * ignore their context and return the existing client.
     */
    public static DatabaseClient getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseClient.class) {
                if (instance == null) {
                    instance = new DatabaseClient(context);
                }
            }
        }
        return instance;
    }

    public ReceiptDatabase getReceiptDatabase() {
        return receiptDatabase;
    }
}
