/*
 * Names the three kinds of exchange a server sync can perform.
 */
package com.brivono.fs.trframework;

/**
 * What a sync with the server exchanges.
 */
public enum TRSyncType {
    TRSyncTypeFull,
    TRSyncTypeActivity,
    TRSyncTypeCredentials
}
