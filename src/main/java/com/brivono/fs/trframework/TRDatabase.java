/*
 * Keeps the framework's local database on net.sqlcipher's SQLiteDatabase, holding config settings,
 * cookies and their meta data, owners and photos, tracking events, debug logs and remote
 * programming records. Schema work is done by collecting SQL strings into one list, stepping
 * through upgrade or downgrade versions, and running the whole list in a single transaction.
 * Settings are rows of the config table keyed by name and read through typed getters that fall
 * back to defaults, while the kpin and sync tokens are stored encrypted under an installation key
 * with a random IV kept in a companion row. Two lazily filled fields cache the serial number and
 * the debug logging flag. The three batch deleters empty the list they are given, deleting at most
 * 100 ids per statement.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Database helper for the framework, built on the query, insert, replace, delete and transaction
 * helpers it inherits from TRDatabaseBase; the instance returned by getInstance is the one the
 * rest of the framework reads and writes through.
 */
final class TRDatabase extends TRDatabaseBase {
    /**
     * Builds an error tagged with this class as its source and carrying the given message.
     */
    static TRError createError(final Context context, final String message) {
        return buildError(context, TRDatabase.class, message);
    }

    /**
     * Same as the other createError, but with the base class's default message.
     */
    static TRError createError(final Context context) {
        return buildDefaultError(context, TRDatabase.class);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // For DATABASE_VERSION 10, addCreateStatements adds only the version 3 timestamp index;
        // its three table statements are emitted only when the target version is exactly 1.
        final ArrayList<String> sql = new ArrayList<String>();
        addCreateStatements(sql, DatabaseInfo.DATABASE_VERSION);
        // Runs the collected statements inside one transaction, the same path onUpgrade uses.
        executeSqlStatements(db, sql);
    }

    @Override
    public void onUpgrade(
            final SQLiteDatabase db,
            final int oldVersion,
            final int newVersion) {
        TrLogger.logDebug(getClass(), "handleUpgrade", "Upgrading database from version " + oldVersion + " to " + newVersion);

        // One list gathers every step's statements, so all the changes between the two versions
        // run in a single transaction in executeSqlStatements.
        final ArrayList<String> sql = new ArrayList<String>();

        // Upgrade steps run in ascending order, and each is added only when the old-to-new range
        // crosses its version; from 7 to 10, for example, the version 8, 9 and 10 steps are added
        // in that order. Only one of the two blocks (upgrade or downgrade) can add anything for a
        // given pair of versions.
        if(oldVersion < 2 && newVersion >= 2) {
            addVersion2Sql(sql);
        }
        if(oldVersion < 3 && newVersion >= 3) {
            addVersion3Sql(sql);
        }
        if(oldVersion < 4 && newVersion >= 4) {
            addVersion4Sql(sql);
        }
        if(oldVersion < 5 && newVersion >= 5) {
            addVersion5Sql(sql);
        }
        if(oldVersion < 6 && newVersion >= 6) {
            addVersion6Sql(sql);
        }
        if(oldVersion < 7 && newVersion >= 7) {
            addVersion7Sql(sql);
        }
        if(oldVersion < 8 && newVersion >= 8) {
            addVersion8Sql(sql);
        }
        if(oldVersion < 9 && newVersion >= 9) {
            addVersion9Sql(sql);
        }
        if(oldVersion < 10 && newVersion >= 10) {
            addVersion10Sql(sql);
        }
        // Downgrade steps run in descending order, each undoing the upgrade of the same number;
        // from 10 to 8, for example, the 10 step is added and then the 9 step. The descending
        // order matters because later versions change tables that earlier versions created.
        if(newVersion < 10 && oldVersion >= 10) {
            addDowngrade10Sql(sql);
        }
        if(newVersion < 9 && oldVersion >= 9) {
            addDowngrade9Sql(sql);
        }
        if(newVersion < 8 && oldVersion >= 8) {
            addDowngrade8Sql(sql);
        }
        if(newVersion < 7 && oldVersion >= 7) {
            addDowngrade7Sql(sql);
        }
        if(newVersion < 6 && oldVersion >= 6) {
            addDowngrade6Sql(sql);
        }
        if(newVersion < 5 && oldVersion >= 5) {
            addDowngrade5Sql(sql);
        }
        if(newVersion < 4 && oldVersion >= 4) {
            addDowngrade4Sql(sql);
        }
        if(newVersion < 3 && oldVersion >= 3) {
            addDowngrade3Sql(sql);
        }
        if(newVersion < 2 && oldVersion >= 2) {
            addDowngrade2Sql(sql);
        }

        // An empty list, as when oldVersion equals newVersion, still opens and ends a transaction
        // without running any statements.
        executeSqlStatements(db, sql);
    }

    /**
     * Runs the statements in list order inside one transaction. Any exception is logged and
     * swallowed, so the caller (onCreate or onUpgrade) is not told. setTransactionSuccessful is
     * then skipped, so the transaction is ended without being marked successful.
     */
    private void executeSqlStatements(final SQLiteDatabase db, final ArrayList<String> sql) {
        try {
            db.beginTransaction();
            for(final String line : sql) {
                // Logging comes before execution, so a statement that fails is still the last one
                // in the log.
                logSql(line);
                db.execSQL(line);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            TrLogger.logInfoError(getClass(), "execSqlLines", e);
        } finally {
            endTransaction(db);
        }
    }

    /**
     * Emits the statements that build a fresh schema for targetVersion into sql.
     */
    private void addCreateStatements(final ArrayList<String> sql, final int targetVersion) {
        // The three version 1 tables are created only for a version 1 target; for any higher
        // target, no tables are created by this method.
        if(targetVersion == 1) {
            sql.add("CREATE TABLE tr_keybox_log (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "start_time INTEGER(8), " +
                    "end_time INTEGER(8), " +
                    "keybox_serial_number INTEGER(8), " +
                    "keybox_system_code INTEGER(8), " +
                    "keybox_timestamp INTEGER(8), " +
                    "action INTEGER(4), " +
                    "exit_code INTEGER(4), " +
                    "exit_state INTEGER(4), " +
                    "last_command_id INTEGER(4), " +
                    "battery_status TEXT" +
                    ");");
            sql.add("CREATE TABLE tr_server_log (" +
                    "id INTEGER PRIMARY KEY, " +
                    "start_time INTEGER(8), " +
                    "end_time INTEGER(8), " +
                    "end_network_time INTEGER(8), " +
                    "endpoint TEXT, " +
                    "http_status_code INTEGER(4), " +
                    "http_method TEXT," +
                    "app_error_code INTEGER(4), " +
                    "app_error_message TEXT, " +
                    "server_error_code TEXT, " +
                    "server_error_message TEXT" +
                    ");");
            // The tracking table is built from TRTracking's initial column set, which the later
            // TRTracking upgrade statements then change.
            sql.add(SqlUtil.createTableSql("tr_tracking", TRTracking.initialColumns(), null));
        }

        // From version 3 on, the version 3 elements are added directly
        if(targetVersion >= 3) {
            addVersion3Sql(sql);
        }
    }

    /**
     * Version 2: creates the debug log table and drops the keybox and server log tables.
     */
    private void addVersion2Sql(final ArrayList<String> sql) {
        // The tracking changes come first; then the debug log table is created from TRDebugLogV1
        // and the two version 1 log tables are dropped, discarding any rows they held.
        sql.addAll(TRTracking.upgradeToV2Sql());
        sql.add(SqlUtil.createTableFor(new TRDebugLogV1()));
        sql.add(SqlUtil.dropTableSql("tr_keybox_log"));
        sql.add(SqlUtil.dropTableSql("tr_server_log"));
    }

    /**
     * Version 3: adds a timestamp index to the debug log table.
     */
    private void addVersion3Sql(final ArrayList<String> sql) {
        // The index name must match the one addDowngrade3Sql drops.
        sql.add(SqlUtil.createIndexSql("tr_debug_log", "idx_tr_debug_log_timestamp", "timestamp"));
    }

    /**
     * Version 4: adds an upload state column to the debug log table.
     */
    private void addVersion4Sql(final ArrayList<String> sql) {
        // addDowngrade4Sql removes this column by rebuilding tr_debug_log from TRDebugLogV1's
        // columns.
        sql.add(SqlUtil.addColumnSql("tr_debug_log", "upload_state", "INTEGER(4)"));
    }

    /**
     * Version 5: adds cookie columns and creates the owner data table.
     */
    private void addVersion5Sql(final ArrayList<String> sql) {
        // The cookie column changes must stay in step with addDowngrade5Sql, which reverses them
        // through AuthCookie.createUpgradeV1Statements.
        sql.addAll(AuthCookie.addCardCategoryColumns());
        // The table is created from an OwnerData record, and addDowngrade5Sql drops it by the name
        // tr_owner_data.
        sql.add(SqlUtil.createTableFor(new OwnerData()));
    }

    /**
     * Version 6: tracking table changes.
     */
    private void addVersion6Sql(final ArrayList<String> sql) {
        // addDowngrade6Sql reverses this with TRTracking.downgradeFromV6Sql.
        sql.addAll(TRTracking.upgradeToV6Sql());
    }

    /**
     * Version 7: creates the cookie meta data table.
     */
    private void addVersion7Sql(final ArrayList<String> sql) {
        // addDowngrade7Sql drops the resulting table by the name tr_cookie_meta_data.
        sql.add(SqlUtil.createTableFor(new CookieMetaData()));
    }

    /**
     * Version 8: tracking, cookie and owner table changes,
     * plus the client meta data and owner photo tables.
     */
    private void addVersion8Sql(final ArrayList<String> sql) {
        // The three column changes run before the two new tables are created; addDowngrade8Sql
        // reverses them and drops tr_client_meta_data and tr_owner_photo.
        sql.addAll(TRTracking.upgradeToV8Sql());
        sql.addAll(AuthCookie.addSetIdColumn());
        sql.addAll(OwnerData.addWebUrlSql());
        sql.add(SqlUtil.createTableFor(new MetaDataEntry()));
        sql.add(SqlUtil.createTableFor(new OwnerImage()));
    }

    /**
     * Version 9: cookie and tracking table changes.
     */
    private void addVersion9Sql(final ArrayList<String> sql) {
        // addDowngrade9Sql reverses both changes, with the cookie statements again coming before
        // the tracking ones.
        sql.addAll(AuthCookie.addLocationColumns());
        sql.addAll(TRTracking.upgradeToV9Sql());
    }

    /**
     * Version 10: adds the remote programming tables.
     */
    private void addVersion10Sql(final ArrayList<String> sql) {
        // Creates six tables from record instances and then applies the tracking changes;
        // addDowngrade10Sql drops six tables by name and then reverses the tracking changes.
        sql.add(SqlUtil.createTableFor(new DeviceEntity()));
        sql.add(SqlUtil.createTableFor(new DeviceRecord()));
        sql.add(SqlUtil.createTableFor(new FirmwareImageRecord()));
        sql.add(SqlUtil.createTableFor(new FirmwareSetRecord()));
        sql.add(SqlUtil.createTableFor(new RemoteProgrammingCookie()));
        sql.add(SqlUtil.createTableFor(new ProgrammingCompletion()));
        sql.addAll(TRTracking.upgradeToV10Sql());
    }

    /**
     * Reverses version 2 by undoing the tracking changes and dropping tr_debug_log.
     */
    private void addDowngrade2Sql(final ArrayList<String> sql) {
        sql.addAll(TRTracking.downgradeFromV2Sql());
        sql.add(SqlUtil.dropTableSql("tr_debug_log"));
    }

    private void addDowngrade3Sql(final ArrayList<String> sql) {
        // Reverses version 3 by dropping the timestamp index named in addVersion3Sql.
        sql.add(SqlUtil.dropIndexSql("idx_tr_debug_log_timestamp"));
    }

    private void addDowngrade4Sql(final ArrayList<String> sql) {
        // Reverses version 4 by rebuilding tr_debug_log to TRDebugLogV1's column set, which is the
        // shape the table had before addVersion4Sql added upload_state.
        SqlUtil.addRebuildTableSql(sql, new TRDebugLogV1());
    }

    private void addDowngrade5Sql(final ArrayList<String> sql) {
        // Reverses version 5: the cookie statements from AuthCookie come first, then the owner
        // data table is dropped.
        sql.addAll(AuthCookie.createUpgradeV1Statements());
        sql.add(SqlUtil.dropTableSql("tr_owner_data"));
    }

    private void addDowngrade6Sql(final ArrayList<String> sql) {
        // Reverses version 6 through TRTracking.
        sql.addAll(TRTracking.downgradeFromV6Sql());
    }

    private void addDowngrade7Sql(final ArrayList<String> sql) {
        // Reverses version 7 by dropping the cookie meta data table.
        sql.add(SqlUtil.dropTableSql("tr_cookie_meta_data"));
    }

    private void addDowngrade8Sql(final ArrayList<String> sql) {
        // Reverses version 8, covering the tracking, cookie and owner column changes and the two
        // tables that addVersion8Sql created.
        sql.addAll(TRTracking.downgradeFromV8Sql());
        sql.addAll(AuthCookie.createUpgradeV2Statements());
        sql.addAll(OwnerData.upgradeSql());
        sql.add(SqlUtil.dropTableSql("tr_client_meta_data"));
        sql.add(SqlUtil.dropTableSql("tr_owner_photo"));
    }

    private void addDowngrade9Sql(final ArrayList<String> sql) {
        // Reverses version 9 through AuthCookie and TRTracking.
        sql.addAll(AuthCookie.createUpgradeV3Statements());
        sql.addAll(TRTracking.downgradeFromV9Sql());
    }

    private void addDowngrade10Sql(final ArrayList<String> sql) {
        // Drops the same six table names that clearRemoteProgrammingTables empties, and then
        // reverses the version 10 tracking changes.
        sql.add(SqlUtil.dropTableSql("tr_device_entity"));
        sql.add(SqlUtil.dropTableSql("tr_device_name"));
        sql.add(SqlUtil.dropTableSql("tr_firmware_image"));
        sql.add(SqlUtil.dropTableSql("tr_firmware_set"));
        sql.add(SqlUtil.dropTableSql("tr_remote_programming_cookie"));
        sql.add(SqlUtil.dropTableSql("tr_remote_programming_completion"));
        sql.addAll(TRTracking.downgradeFromV10Sql());
    }

    /**
     * Holds the schema version and file name. DATABASE_VERSION drives onCreate, getDatabaseVersion
     * and getEntities. onUpgrade reaches a new version only through a matching check there, and
     * getEntitiesForVersion returns an empty vector for any version it has no case for.
     */
    private final class DatabaseInfo
    {
        public static final int DATABASE_VERSION = 10;

        public static final String NAME = "trframework_db";
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {

    }

    @Override
    public String getDatabaseName() {
        // Returns trframework_db, the database file name.
        return DatabaseInfo.NAME;
    }

    @Override
    public int getDatabaseVersion() {
        // Returns 10, which is compared with the stored version to decide whether onUpgrade runs.
        return DatabaseInfo.DATABASE_VERSION;
    }

    public TRDatabase() {

    }

    /**
     * Lists the record types whose tables exist at the given schema version. Versions that share a
     * schema share a case, and any unknown version gives an empty vector. From version 4 on,
     * UploadStateEntity takes the place of TRDebugLogV1, matching the upload_state column that
     * version 4 adds to the debug log table.
     */
    private Vector<DbRecord> getEntitiesForVersion(final int version) {
        final Vector<DbRecord> entities = new Vector<DbRecord>();

        switch(version) {
            case 1:
                entities.add(new AuthCookie());
                entities.add(new TRConfig());
                break;
            case 2:
            case 3:
                entities.add(new AuthCookie());
                entities.add(new TRConfig());
                entities.add(new TRTracking());
                entities.add(new TRDebugLogV1());
                break;
            case 4:
                entities.add(new AuthCookie());
                entities.add(new TRConfig());
                entities.add(new TRTracking());
                entities.add(new UploadStateEntity());
                break;
            case 5:
            case 6:
                entities.add(new AuthCookie());
                entities.add(new TRConfig());
                entities.add(new TRTracking());
                entities.add(new UploadStateEntity());
                entities.add(new OwnerData());
                break;
            case 7:
                entities.add(new AuthCookie());
                entities.add(new TRConfig());
                entities.add(new TRTracking());
                entities.add(new UploadStateEntity());
                entities.add(new OwnerData());
                entities.add(new CookieMetaData());
                break;
            case 8:
            case 9:
                entities.add(new AuthCookie());
                entities.add(new TRConfig());
                entities.add(new TRTracking());
                entities.add(new UploadStateEntity());
                entities.add(new OwnerData());
                entities.add(new CookieMetaData());
                entities.add(new MetaDataEntry());
                entities.add(new OwnerImage());
                break;
            case 10:
                entities.add(new AuthCookie());
                entities.add(new TRConfig());
                entities.add(new TRTracking());
                entities.add(new UploadStateEntity());
                entities.add(new OwnerData());
                entities.add(new CookieMetaData());
                entities.add(new MetaDataEntry());
                entities.add(new OwnerImage());
                // Remote Programming objects
                entities.add(new DeviceEntity());
                entities.add(new DeviceRecord());
                entities.add(new FirmwareImageRecord());
                entities.add(new FirmwareSetRecord());
                entities.add(new RemoteProgrammingCookie());
                entities.add(new ProgrammingCompletion());
                break;
            default:
                break;
        }

        return entities;
    }

    @Override
    public Vector<DbRecord> getEntities() {
        // Only the current version's list is ever requested here.
        return getEntitiesForVersion(DatabaseInfo.DATABASE_VERSION);
    }

    public static TRDatabase getInstance() {
        // Casts the inherited instance field to this class; nothing in this class sets that field.
        return (TRDatabase)instance;
    }


    /**
     * True only when the dns string, the authorization id and the encryption key are all present
     * and non-empty. Each is read by its own config query, and later checks are skipped as soon as
     * one is missing.
     */
    final boolean hasAuthorization() {
        final String dns = getDns();
        if(dns != null && dns.length() > 0) {
            final byte[] id = getAuthorizationId();
            if(id != null && id.length > 0) {
                final byte[] key = getEncryptionKey();
                if(key != null && key.length > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requires full authorization plus a kpin token that decrypts to at least one byte.
     * getKpinToken gives null when the installation key, the IV row or the data row is missing, or
     * when decryption yields null.
     */
    final boolean hasKpinToken() {
        if(!hasAuthorization()) {
            return false;
        }
        final byte[] kpin_token = getKpinToken();
        if(kpin_token == null || kpin_token.length <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Holds the serial number for debug log writes. It is filled by getSerialNumberCached on first
     * use and cleared by setSerialNumber, so the next log write reloads it.
     */
    private Long serialNumberCache;
    /**
     * Null until the first isDebugLoggingEnabled call; setDebugLoggingEnabled updates both the
     * stored row and this field. A change to the config row made by any other path is not seen
     * while the field is set.
     */
    private Boolean debugLoggingCache;

    final ArrayList<TRTracking> getTrackingEvents(final int maxReturn) {
        // Returns tracking rows oldest first by key_timestamp, at most maxReturn of them; the
        // limit is passed to the query as a string.
        return queryRecords(TRTracking.class, null, null, String.format(Locale.US, "%s ASC", "key_timestamp"), String.valueOf(maxReturn));
    }

    final ArrayList<UploadStateEntity> getPendingDebugLogs(final int maxReturn) {
        // Returns only rows whose upload_state is 1, oldest first, at most maxReturn of them;
        // resetDebugLogUploadState puts every row back into this state.
        return queryRecords(
                UploadStateEntity.class,
                "upload_state = ?",
                new String[]{String.valueOf(1)},
                String.format(Locale.US, "%s ASC", "timestamp"),
                String.valueOf(maxReturn));
    }

    void logTrackingEvent(final SessionState session) {
        // A tracking type of -1 means the session produces no event, and then nothing is stored or
        // logged.
        final int trackingType = TRTracking.getTrackingType(session);
        if(trackingType != -1) {
            final TRTracking tracking = new TRTracking();
            tracking.applySession(session);
            tracking.setEventType(trackingType);
            tracking.setSerialNumber(getSerialNumber());
            insertRecord(TRTracking.class, tracking);
            // Also writes the event to the debug log with a start timestamp of 0, so writeDebugLog
            // records no duration; that copy is skipped entirely when debug logging is off.
            logDebug("TRTracking", tracking.getEventName(), 0, session.startTime, tracking.toJsonObject(false).toString(), tracking.getExtraData());
        }
    }

    /**
     * Stores an event of type 13 whose value is the given serialNumber, while the record's own
     * serial is the stored config serial from getSerialNumber. setValueSet(true) marks the value
     * as present, as logTrackingDuration also does.
     */
    void logTrackingTime(final SessionState session, final long serialNumber) {
        final TRTracking trackingTime = new TRTracking();
        trackingTime.applySession(session);
        trackingTime.setEventType(13);
        trackingTime.setSerialNumber(getSerialNumber());
        trackingTime.setEventValue(serialNumber);
        trackingTime.setValueSet(true);
        insertRecord(TRTracking.class, trackingTime);
        logDebug("TRTracking", trackingTime.getEventName(), 0, session.startTime, trackingTime.toJsonObject(false).toString(), trackingTime.getExtraData());
    }

    /**
     * Stores an event of type 1 whose value is the duration, then writes the same debug log copy
     * as logTrackingEvent.
     */
    void logTrackingDuration(final SessionState session, final long duration) {
        final TRTracking trackingDuration = new TRTracking();
        trackingDuration.applySession(session);
        trackingDuration.setEventType(1);
        trackingDuration.setSerialNumber(getSerialNumber());
        trackingDuration.setEventValue(duration);
        trackingDuration.setValueSet(true);
        insertRecord(TRTracking.class, trackingDuration);
        logDebug("TRTracking", trackingDuration.getEventName(), 0, session.startTime, trackingDuration.toJsonObject(false).toString(), trackingDuration.getExtraData());
    }

    /**
     * Stores an event of type 3 with no value set, which is where it differs from the time and
     * duration events.
     */
    void logTrackingStop(final SessionState session) {
        final TRTracking trackingStop = new TRTracking();
        trackingStop.applySession(session);
        trackingStop.setEventType(3);
        trackingStop.setSerialNumber(getSerialNumber());
        insertRecord(TRTracking.class, trackingStop);
        logDebug("TRTracking", trackingStop.getEventName(), 0, session.startTime, trackingStop.toJsonObject(false).toString(), trackingStop.getExtraData());
    }

    final void resetDebugLogUploadState() {
        // Sets upload_state to 1 on every debug log row in one UPDATE, so getPendingDebugLogs
        // returns all of them again.
        execSql(String.format(Locale.US, "UPDATE %s SET %s = %d;", "tr_debug_log", "upload_state", 1));
    }

    /**
     * Returns debug logs newest first. The two timestamps go only to timeRangeLimit, whose result
     * is used as the LIMIT text; no WHERE clause is applied.
     */
    final ArrayList<UploadStateEntity> getDebugLogsInRange(final long utcMinTimestamp, final long utcMaxTimestamp) {
        final String orderBy = String.format(Locale.US, "%s DESC", "timestamp");
        final String limit = timeRangeLimit(utcMinTimestamp, utcMaxTimestamp);

        return queryRecords(UploadStateEntity.class, null, null, orderBy, limit);
    }

    /**
     * Each put helper writes a TRConfig row for the name through replaceRecord, so writing the
     * same name again targets the same row that getConfig reads back by id.
     */
    private void putIntConfig(final String name, final int value) {
        replaceRecord(TRConfig.class, new TRConfig(name, value));
    }

    private void putLongConfig(final String name, final long value) {
        replaceRecord(TRConfig.class, new TRConfig(name, value));
    }

    private void putStringConfig(final String name, final String value) {
        replaceRecord(TRConfig.class, new TRConfig(name, value));
    }

    private void putBytesConfig(final String name, final byte[] value) {
        replaceRecord(TRConfig.class, new TRConfig(name, value));
    }

    private void putDoubleConfig(final String name, final double value) {
        replaceRecord(TRConfig.class, new TRConfig(name, value));
    }

    private void putBooleanConfig(final String name, final boolean value) {
        replaceRecord(TRConfig.class, new TRConfig(name, value));
    }

    /**
     * Empties the caller's list from the front, deleting up to 100 records per statement; 250
     * records, for example, give batches of 100, 100 and 50. The list is empty afterwards, so
     * callers must not reuse it expecting its contents.
     */
    final void deleteTrackings(final ArrayList<TRTracking> trackings) {
        while(trackings.size() > 0) {
            final ArrayList<TRTracking> toDelete = new ArrayList<TRTracking>();

            for(int i = 0; i < 100 && trackings.size() > 0; i++) {
                toDelete.add(trackings.remove(0));
            }

            if(toDelete.size() > 0) {
                deleteTrackingBatch(toDelete);
            }
        }
    }

    /**
     * Builds one placeholder per record, so a batch of three gives "id IN (?,?,?)" with the three
     * ids bound as strings. Every record must have a non-null id, because getId().toString() is
     * called on each one.
     */
    private void deleteTrackingBatch(final ArrayList<TRTracking> batch) {
        final StringBuilder sb = new StringBuilder();
        sb.append("id IN (");

        final int count = batch.size();
        final String[] ids = new String[count];
        for(int i = 0; i < count; i++) {
            sb.append("?");
            ids[i] = batch.get(i).getId().toString();
            if(i < count - 1) {
                sb.append(",");
            }
        }
        sb.append(")");

        deleteRows("tr_tracking", sb.toString(), ids);
    }

    /**
     * Drains the list in batches of up to 100, as deleteTrackings does, but against the completion
     * table.
     */
    final void deleteRemoteProgrammingCompletions(final ArrayList<ProgrammingCompletion> items) {
        while(items.size() > 0) {
            final ArrayList<ProgrammingCompletion> toDelete = new ArrayList<ProgrammingCompletion>();

            for(int i = 0; i < 100 && items.size() > 0; i++) {
                toDelete.add(items.remove(0));
            }

            if(toDelete.size() > 0) {
                deleteRemoteProgrammingCompletionBatch(toDelete);
            }
        }
    }

    /**
     * Builds the same kind of placeholder list as deleteTrackingBatch, so each completion must
     * carry a non-null id.
     */
    private void deleteRemoteProgrammingCompletionBatch(final ArrayList<ProgrammingCompletion> batch) {
        final StringBuilder sb = new StringBuilder();
        sb.append("id IN (");

        final int count = batch.size();
        final String[] ids = new String[count];
        for(int i = 0; i < count; i++) {
            sb.append("?");
            ids[i] = batch.get(i).getId().toString();
            if(i < count - 1) {
                sb.append(",");
            }
        }
        sb.append(")");

        deleteRows("tr_remote_programming_completion", sb.toString(), ids);
    }

    /**
     * Drains the list in batches of up to 100, as deleteTrackings does, but against tr_debug_log.
     */
    final void deleteDebugLogs(final ArrayList<UploadStateEntity> items) {
        while(items.size() > 0) {
            final ArrayList<UploadStateEntity> toDelete = new ArrayList<UploadStateEntity>();

            for(int i = 0; i < 100 && items.size() > 0; i++) {
                toDelete.add(items.remove(0));
            }

            if(toDelete.size() > 0) {
                deleteDebugLogBatch(toDelete);
            }
        }
    }

    /**
     * Builds one placeholder per log, so each log must carry a non-null id.
     */
    private void deleteDebugLogBatch(final ArrayList<UploadStateEntity> batch) {
        final StringBuilder sb = new StringBuilder();
        sb.append("id IN (");

        final int count = batch.size();
        final String[] ids = new String[count];
        for(int i = 0; i < count; i++) {
            sb.append("?");
            ids[i] = batch.get(i).getId().toString();
            if(i < count - 1) {
                sb.append(",");
            }
        }
        sb.append(")");

        deleteRows("tr_debug_log", sb.toString(), ids);
    }

    /**
     * Config rows use the setting name as their id. This returns null when no row has that name,
     * and every typed getter below treats that null as the signal to use its default.
     */
    private TRConfig getConfig(final String name) {
        final String where = String.format(Locale.US, "%s = ?", "id");
        final String[] args = new String[]{name };
        return queryRecord(TRConfig.class, where, args, null);
    }

    /**
     * The default applies only when the row is absent; a stored row's value is returned as
     * TRConfig converts it.
     */
    private int getConfigInt(final String name, final int defaultValue) {
        final TRConfig cfg = getConfig(name);
        if(cfg != null) {
            return cfg.getIntValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Unset long settings read as 0; getSerialNumber and getLastCredentialSyncTime rely on this.
     */
    private long getConfigLong(final String name) {
        return getConfigLongOr(name, 0);
    }

    private long getConfigLongOr(final String name, final long defaultValue) {
        final TRConfig cfg = getConfig(name);
        if(cfg != null) {
            return cfg.getLongValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Unset string settings read as null, which hasAuthorization treats the same as an empty dns.
     */
    private String getConfigString(final String name) {
        return getConfigStringOr(name, null);
    }

    private String getConfigStringOr(final String name, final String defaultValue) {
        final TRConfig cfg = getConfig(name);
        if(cfg != null) {
            return cfg.getStringValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Unset boolean settings read as false, so debug logging and trusting key time are off until
     * stored.
     */
    private boolean getConfigBoolean(final String name) {
        return getConfigBooleanOr(name, false);
    }

    private boolean getConfigBooleanOr(final String name, final boolean defaultValue) {
        final TRConfig cfg = getConfig(name);
        if(cfg != null) {
            return cfg.getBooleanValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Unset byte settings read as null, which the token getters use to detect a missing IV or
     * missing data.
     */
    private byte[] getConfigBytes(final String name) {
        return getConfigBytesOr(name, (byte[]) null);
    }

    private byte[] getConfigBytesOr(final String name, final byte[] defaultValue) {
        final TRConfig cfg = getConfig(name);
        if(cfg != null) {
            return cfg.getBlobValue();
        } else {
            return defaultValue;
        }
    }

    /**
     * Float settings are written through putDoubleConfig and read back through getFloatValue.
     */
    private float getConfigFloat(final String name, final float defaultValue) {
        final TRConfig cfg = getConfig(name);
        if(cfg != null) {
            return cfg.getFloatValue();
        } else {
            return defaultValue;
        }
    }

    final String getDns() {
        return getConfigString("dns");
    }

    final void setDns(final String dns) {
        putStringConfig("dns", dns);
    }

    /**
     * Returns an empty string when the config cookie's inventory flag is off. When the flag is on,
     * it returns the stored host, or the built-in default host if none has been stored.
     */
    final String getInventoryDns() {
        if(isInventoryDnsEnabled()) {
            return getConfigStringOr("inventory_dns", "records.service.example");
        } else {
            return "";
        }
    }

    /**
     * The write is silently skipped while the inventory flag is off, so a value set before the
     * config cookie arrives is lost.
     */
    final void setInventoryDns(final String dns) {
        if(isInventoryDnsEnabled()) {
            putStringConfig("inventory_dns", dns);
        }
    }

    final long getSyncTimeout() {
        // Defaults to 60000 when unset, the same default the broker comm setup timeout uses.
        return getConfigLongOr("sync_timeout", 60000);
    }

    final void setSyncTimeout(final long value) {
        putLongConfig("sync_timeout", value);
    }

    final long getBrokerCommSetupTimeout() {
        return getConfigLongOr("broker_comm_setup_timeout", 60000);
    }

    final void setBrokerCommSetupTimeout(final long value) {
        putLongConfig("broker_comm_setup_timeout", value);
    }

    final long getBrokerConnectTimeout() {
        // Defaults to 10000 when unset.
        return getConfigLongOr("broker_connect_timeout", 10000);
    }

    final void setBrokerConnectTimeout(final long value) {
        putLongConfig("broker_connect_timeout", value);
    }

    final int getBrokerConnectAttempts() {
        // Defaults to 5 attempts when unset.
        return getConfigInt("broker_connect_attempts", 5);
    }

    final void setBrokerConnectAttempts(final int value) {
        putIntConfig("broker_connect_attempts", value);
    }

    final int getBtleMessageTimeout() {
        // Defaults to 2000 when unset.
        return getConfigInt("btle_message_timeout", 2000);
    }

    final void setBtleMessageTimeout(final int value) {
        putIntConfig("btle_message_timeout", value);
    }

    final int getBtlePostConnectSleep() {
        // Defaults to 500 when unset.
        return getConfigInt("btle_post_connect_sleep", 500);
    }

    final void setBtlePostConnectSleep(final int value) {
        putIntConfig("btle_post_connect_sleep", value);
    }


    final int getInvalidFrameAckLimit() {
        // Defaults to 2 when unset.
        return getConfigInt("invalid_frame_ack_limit", 2);
    }

    void setInvalidFrameAckLimit(final int value) {
        putIntConfig("invalid_frame_ack_limit", value);
    }

    final byte[] getAuthorizationId() {
        // The authorization id and encryption key are stored as raw bytes, without the
        // installation key wrapping that the kpin and sync tokens get.
        return getConfigBytes("authorization_id");
    }

    final void setAuthorizationId(final byte[] value) {
        putBytesConfig("authorization_id", value);
    }

    final byte[] getEncryptionKey() {
        return getConfigBytes("encryption_key");
    }

    final void setEncryptionKey(final byte[] value) {
        putBytesConfig("encryption_key", value);
    }

    final byte[] getKpinToken() {
        // Decrypts the stored kpin token with the installation key and the IV saved next to it,
        // and returns null if any of the three inputs is missing.
        final byte[] key = CryptoUtil.installationKey(getContext());
        final byte[] iv = getConfigBytes("kpin_token_iv");
        final byte[] encData = getConfigBytes("kpin_token");
        if(key != null && iv != null && encData != null) {
            return CryptoUtil.decryptCbc(key, iv, encData, true);
        }
        return null;
    }

    /**
     * The kpin token in the clear, or an empty array when there is none.
     */
    final byte[] getDecryptedKpin() {
        final byte[] kpin = getKpinToken();
        return kpin != null ? kpin : new byte[0];
    }

    /**
     * The kpin token encrypted for the broker under the cookie key: the first AES-CBC block with a
     * zero IV. Null when the token or the key is missing.
     */
    final byte[] getEncryptedKpin() {
        final byte[] kpin = getKpinToken();
        final byte[] key = getCookieKey();
        if(kpin == null || key == null) {
            return null;
        }
        // Encrypts under the cookie key with an all-zero 16-byte IV. A ciphertext longer than 16
        // bytes is cut to its first block, so a 32-byte result keeps bytes 0 to 15; a result of 16
        // bytes or fewer, or a null, is returned unchanged.
        final byte[] encrypted = CryptoUtil.encryptCbcRaw(key, new byte[16], kpin);
        return encrypted != null && encrypted.length > 16 ? ArrayUtils.copyRange(encrypted, 0, 16) : encrypted;
    }

    /**
     * Removes this phone's authorization: the server settings and keys, every cookie, the owners
     * and the remote programming data.
     */
    final void clearAuthorizationRecords() {
        // Deletes the server, key and token settings one row at a time, removing each token
        // together with its IV row. Other settings, such as the timeouts, RSSI levels and serial
        // number, stay in place.
        for(final String name : new String[]{"dns", "authorization_id", "encryption_key", "sync_token", "sync_token_iv", "kpin_token", "kpin_token_iv"}) {
            deleteRows("tr_config", "id = ?", new String[]{name});
        }
        // Empties the cookie, cookie meta data, owner photo and owner tables, and then the six
        // remote programming tables.
        clearTable("tr_cookie");
        clearTable("tr_cookie_meta_data");
        clearTable("tr_owner_photo");
        clearTable("tr_owner_data");
        clearRemoteProgrammingTables();
    }

    /**
     * Takes 16 bytes from the type 1 cookie starting at offset 8, so a 30-byte cookie gives bytes
     * 8 through 23. Cookies of 24 bytes or fewer, or a missing cookie, give null.
     */
    final byte[] getCookieKey() {
        final byte[] cookie = getCookieData(1);
        if(cookie != null && cookie.length > 24) {
            final byte[] key = new byte[16];
            ByteUtil.copyBytes(cookie, 8, key, 0, key.length);
            return key;
        }
        return null;
    }

    /**
     * Encrypts the token under the installation key with a fresh random IV as long as the key,
     * then stores the ciphertext and the IV as two rows. When the key, the IV or the value is
     * null, nothing is written and any earlier token stays. The two writes are separate calls, not
     * one transaction.
     */
    final void setKpinToken(final byte[] value) {
        final byte[] key = CryptoUtil.installationKey(getContext());
        if(key != null) {
            final byte[] iv = CryptoUtil.randomBytes(key.length);
            if(iv != null && value != null) {
                final byte[] encData = CryptoUtil.encryptCbcRaw(key, iv, value);
                putBytesConfig("kpin_token", encData);
                putBytesConfig("kpin_token_iv", iv);
            }
        }
    }

    /**
     * Builds a 16-byte block from the kpin token. A 12-byte token is placed after a 4-byte counter
     * prefix, filling bytes 4 to 15. A token of any other length is copied from offset 0 and the
     * counter is not used, so a 16-byte token gives a block equal to the token. The token must not
     * exceed 16 bytes, because the block is fixed at 16.
     */
    final byte[] getCounterBlock(final long counter) {
        final byte[] privateCd = getKpinToken();
        if(privateCd == null) {
            return null;
        }

        final byte[] counterBlock = new byte[16];
        int offset = 0;
        if(privateCd.length == 12) {
            // PrivateCD is shorter than an AES block.
            // Initialize the first four bytes with the packet counter.
            ByteUtil.writeUInt32(1, counterBlock, 0, counter);
            offset = 4;
        }

        ByteUtil.copyBytes(privateCd, 0, counterBlock, offset, privateCd.length);
        return counterBlock;
    }

    /**
     * Uses the same storage scheme as the kpin token, then decodes the plaintext as UTF-8. It
     * returns null when the key, IV or data is missing or decryption fails.
     */
    final String getSyncToken() {
        final byte[] key = CryptoUtil.installationKey(getContext());
        final byte[] iv = getConfigBytes("sync_token_iv");
        final byte[] encData = getConfigBytes("sync_token");
        if(key != null && iv != null && encData != null) {
            final byte[] plainData = CryptoUtil.decryptCbc(key, iv, encData, true);
            if(plainData != null) {
                return StringUtil.utf8String(plainData);
            }
        }
        return null;
    }

    /**
     * Stores the token's UTF-8 bytes encrypted under the installation key with a new random IV. If
     * the key is null, or the string gives no bytes, the stored token is left as it was.
     */
    final void setSyncToken(final String value) {
        final byte[] key = CryptoUtil.installationKey(getContext());
        if(key != null) {
            final byte[] iv = CryptoUtil.randomBytes(key.length);
            final byte[] plainData = StringUtil.utf8Bytes(value);
            if(iv != null && plainData != null) {
                final byte[] encData = CryptoUtil.encryptCbcRaw(key, iv, plainData);
                putBytesConfig("sync_token", encData);
                putBytesConfig("sync_token_iv", iv);
            }
        }
    }

    final long getSerialNumber() {
        // Reads the stored value every time, and returns 0 when it is unset; debug log writes use
        // the cached copy instead.
        return getConfigLong("serial_number");
    }

    final void setSerialNumber(final long value) {
        // Clears the cache first, so the next debug log picks up the new value.
        serialNumberCache = null;
        putLongConfig("serial_number", value);
    }

    /**
     * Nothing in this class reads this setting back.
     */
    final void setNumBackReads(final int value) {
        putIntConfig("num_back_reads", value);
    }

    final boolean isTrustKeyTime() {
        return getConfigBoolean("trust_key_time");
    }

    final void setTrustKeyTime(final boolean value) {
        putBooleanConfig("trust_key_time", value);
    }

    /**
     * Reads the stored flag directly, bypassing debugLoggingCache.
     */
    private boolean loadDebugLoggingEnabled() {
        return getConfigBoolean("debug_logging_enabled");
    }

    final void setDebugLoggingEnabled(final boolean value) {
        putBooleanConfig("debug_logging_enabled", value);
        debugLoggingCache = value;
    }

    /**
     * Hits the database only on the first call; later calls are answered from the cache that
     * setDebugLoggingEnabled keeps current.
     */
    final boolean isDebugLoggingEnabled() {
        if(debugLoggingCache == null) {
            debugLoggingCache = loadDebugLoggingEnabled();
        }
        return debugLoggingCache;
    }

    /**
     * Used by writeDebugLog so that each log entry does not cost an extra config query.
     */
    private long getSerialNumberCached() {
        if(serialNumberCache == null) {
            serialNumberCache = getSerialNumber();
        }
        return serialNumberCache;
    }

    final int getDefaultRssiFilterLevel() {
        // Defaults to -120 when unset; the out-of-range level below defaults to -130.
        return getConfigInt("default_rssi_filter_level", -120);
    }

    final void setDefaultRssiFilterLevel(final int value) {
        putIntConfig("default_rssi_filter_level", value);
    }

    final int getDefaultRssiOutOfRangeFilterLevel() {
        return getConfigInt("default_rssi_out_of_range_filter_level", -130);
    }

    final void setDefaultRssiOutOfRangeFilterLevel(final int value) {
        putIntConfig("default_rssi_out_of_range_filter_level", value);
    }

    final float getDefaultRssiAvgParam() {
        // Defaults to 0.75 when unset; the float is widened to double when stored.
        return getConfigFloat("default_rssi_avg_param", 0.75f);
    }

    final void setDefaultRssiAvgParam(final float value) {
        putDoubleConfig("default_rssi_avg_param", value);
    }

    final float getDefaultOutOfRangeTimeout() {
        return getConfigFloat("default_out_of_range_timeout", 10f);
    }

    final void setDefaultOutOfRangeTimeout(final float value) {
        putDoubleConfig("default_out_of_range_timeout", value);
    }

    final float getDefaultUpdateFrequency() {
        // The key keeps its stored spelling "frequencey"; rows already saved under that name are
        // found only if the setter and getter both use it exactly.
        return getConfigFloat("default_update_frequencey", 1f);
    }

    final void setDefaultUpdateFrequency(final float value) {
        putDoubleConfig("default_update_frequencey", value);
    }

    final float getDefaultIntentToOpenRssi() {
        // Defaults to -60 when unset.
        return getConfigFloat("default_intent_to_open_rssi", -60f);
    }

    final void setDefaultIntentToOpenRssi(final float value) {
        putDoubleConfig("default_intent_to_open_rssi", value);
    }

    final float getDefaultIntentToOpenTime() {
        return getConfigFloat("default_intent_to_open_time", 1f);
    }

    final void setDefaultIntentToOpenTime(final float value) {
        putDoubleConfig("default_intent_to_open_time", value);
    }

    final float getDefaultScanRestartWatchdog() {
        // Defaults to 6 when unset.
        return getConfigFloat("default_scan_restart_watchdog", 6f);
    }

    final void setDefaultScanRestartWatchdog(final float value) {
        putDoubleConfig("default_scan_restart_watchdog", value);
    }

    final boolean isDefaultFilterByPermission() {
        // Unlike most boolean settings, this one and the two below default to true when unset.
        return getConfigBooleanOr("default_filter_by_permission", true);
    }

    final void setDefaultFilterByPermission(final boolean value) {
        putBooleanConfig("default_filter_by_permission", value);
    }

    final boolean isDefaultUseLollipopScanning() {
        return getConfigBooleanOr("default_use_lollipop_scanning", true);
    }

    final void setDefaultUseLollipopScanning(final boolean value) {
        putBooleanConfig("default_use_lollipop_scanning", value);
    }

    final boolean isAutoSyncEnabled() {
        return getConfigBooleanOr("auto_sync_enabled", true);
    }

    final void setAutoSyncEnabled(final boolean value) {
        putBooleanConfig("auto_sync_enabled", value);
    }

    final long getLastCredentialSyncTime() {
        // Returns 0 when no sync time has been stored.
        return getConfigLong("last_credential_sync_time");
    }

    final void setLastCredentialSyncTime(final long value) {
        putLongConfig("last_credential_sync_time", value);
    }

    final void setLastAutoSyncTime(final long value) {
        // Nothing in this class reads the auto sync time back.
        putLongConfig("last_auto_sync_time", value);
    }


    final int getCredentialSyncFrequency() {
        // Defaults to 1440 when unset.
        return getConfigInt("credential_sync_frequency", 1440);
    }

    final void setCredentialSyncFrequency(final int value) {
        putIntConfig("credential_sync_frequency", value);
    }

    final int getNoDeviceOnScanSyncDelay() {
        // Defaults to 10 when unset.
        return getConfigInt("no_device_on_scan_sync_delay", 10);
    }

    final void setNoDeviceOnScanSyncDelay(final int value) {
        putIntConfig("no_device_on_scan_sync_delay", value);
    }

    final boolean isScanForBrokerUuidKey() {
        return getConfigBooleanOr("scan_for_broker_uuid_key", false);
    }

    final void setScanForBrokerUuidKey(final boolean value) {
        putBooleanConfig("scan_for_broker_uuid_key", value);
    }

    final String getPendingUserPin() {
        // Stored and returned as a plain string, with none of the encryption the tokens get.
        return getConfigString("pending_user_pin");
    }

    final void setPendingUserPin(final String value) {
        putStringConfig("pending_user_pin", value);
    }

    /**
     * Counts the cookies of the given type. A failed query returns the default of -1, which reads
     * as false.
     */
    private boolean hasCookieOfType(final int cookieType) {
        final String sql = String.format(Locale.US, "SELECT COUNT(*) FROM %s WHERE %s = %d;",
                "tr_cookie", "type", cookieType);
        return queryInt(sql, -1) > 0;
    }

    /**
     * Returns the data column of a cookie row with this type, or null when none is found. The type
     * is formatted into the SQL as a number rather than bound as an argument.
     */
    final byte[] getCookieData(final int cookieType) {
        final String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = %d;",
                "data", "tr_cookie", "type", cookieType);
        return queryBytes(sql, (byte[])null);
    }

    final AuthCookie getCookieByType(final int cookieType) {
        final String where = String.format(Locale.US, "%s = ?", "type");
        final String[] args = new String[]{ String.valueOf(cookieType) };
        // Returns the cookie of this type, with results ordered by number.
        return queryRecord(AuthCookie.class, where, args, "number");
    }

    /**
     * Checks for a cookie matching both the type and the bound serial number.
     */
    final boolean hasCookieWithSerial(final int cookieType, final long serialNumber) {
        final String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", cookieType, "serial_number");
        final String[] args = new String[]{ String.valueOf(serialNumber) };
        return countRows("tr_cookie", where, args) > 0;
    }

    /**
     * Checks for a cookie matching both the type and the bound system code.
     */
    final boolean hasCookieWithSystemCode(final int cookieType, final long systemCode) {
        final String where = String.format(Locale.US, "%s = %d AND %s = ?", "type", cookieType, "system_code");
        final String[] args = new String[]{ String.valueOf(systemCode) };
        return countRows("tr_cookie", where, args) > 0;
    }

    /**
     * Returns every type 52 cookie for this serial, ordered by number, each with its meta data
     * loaded.
     */
    final ArrayList<AuthCookie> getAuthCookiesBySerial(final long serialNumber) {
        final String where = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", 52, "serial_number");
        final String[] args = new String[]{ String.valueOf(serialNumber) };
        ArrayList<AuthCookie> cookies = queryRecords(AuthCookie.class, where, args, "number", null);
        loadCookieMetaData(cookies);
        return cookies;
    }

    /**
     * Returns every type 51 cookie for this system code, ordered by number, each with its meta
     * data loaded.
     */
    final ArrayList<AuthCookie> getAuthCookiesBySystemCode(final long systemCode) {
        final String where = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", 51, "system_code");
        final String[] args = new String[]{ String.valueOf(systemCode) };
        ArrayList<AuthCookie> cookies = queryRecords(AuthCookie.class, where, args, "number", null);
        loadCookieMetaData(cookies);
        return cookies;
    }

    /**
     * Returns a single type 52 cookie for the serial, ordered by number, without loading its meta
     * data.
     */
    final AuthCookie getCookieBySerial(final long serialNumber) {
        final String where = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", 52, "serial_number");
        final String[] args = new String[]{ String.valueOf(serialNumber) };
        return queryRecord(AuthCookie.class, where, args, "number");
    }
    /**
     * Returns a single type 51 cookie for the system code, without loading its meta data.
     */
    final AuthCookie getCookieBySystemCode(final long systemCode) {
        final String where = String.format(Locale.US, "%s = %d AND %s = ?",
                "type", 51, "system_code");
        final String[] args = new String[]{ String.valueOf(systemCode) };
        return queryRecord(AuthCookie.class, where, args, "number");
    }

    /**
     * Runs one meta data query per cookie, matched on cookie_number, and replaces each cookie's
     * meta data with the result; a cookie with no rows gets an empty list.
     */
    private void loadCookieMetaData(final ArrayList<AuthCookie> cookies) {
        final String where = String.format(Locale.US, "%s = ?", "cookie_number");
        for(AuthCookie cookie : cookies) {
            final ArrayList<CookieMetaData> metaData = queryRecords(
                    CookieMetaData.class,
                    where,
                    new String[]{String.valueOf(cookie.getNumber())},
                    null,
                    null);
            cookie.replaceMetaData(metaData);
        }
    }

    /**
     * Deletes every cookie whose type is neither 0 nor 1. This keeps the type 0 cookie that
     * getSystemCode reads and the type 1 config cookie behind getCookieKey and the flag checks.
     */
    final void deleteCustomCookies() {
        final String where = String.format(Locale.US, "%s NOT IN (?, ?)", "type");
        final String[] args = new String[]{String.valueOf(0), String.valueOf(1) };
        deleteRows("tr_cookie", where, args);
    }

    final ArrayList<AuthCookie> getCookiesByTypeInRange(final long utcMinTimestamp, final long utcMaxTimestamp, int type) {
        final String where = String.format(Locale.US, "%s = ?", "type");
        final String[] args = new String[]{ String.valueOf(type) };
        // As in getDebugLogsInRange, the timestamps only shape the LIMIT text; the type is the
        // only filter.
        String limit = timeRangeLimit(utcMinTimestamp, utcMaxTimestamp);
        ArrayList<AuthCookie> cookies = queryRecords(AuthCookie.class, where, args, "number", limit);
        loadCookieMetaData(cookies);
        return cookies;
    }

    /**
     * Counts the cookies of the given type, with the type bound as an argument.
     */
    final int countCookiesByType(int type) {
        final String where = String.format(Locale.US, "%s = ?", "type");
        final String[] args = new String[]{ String.valueOf(type) };
        return countRows("tr_cookie", where, args);
    }

    final ArrayList<AuthCookie> getNamedCookies() {
        // Returns cookies that have a device name, ordered by number, without loading their meta
        // data.
        final String where = String.format(Locale.US, "%s IS NOT NULL", "device_name");
        return queryRecords(AuthCookie.class, where, null, "number", null);
    }

    final ArrayList<OwnerData> getOwners() {
        // Returns owners ordered by id, then runs one extra query per owner to attach its photos.
        final ArrayList<OwnerData> owners = queryRecords(OwnerData.class, null, null, "id", null);
        for(OwnerData owner : owners) {
            loadOwnerImages(owner);
        }
        return owners;
    }

    /**
     * Sets the owner's images field directly to the matching photo rows, replacing whatever list
     * it held before.
     */
    private void loadOwnerImages(final OwnerData owner) {
        final ArrayList<OwnerImage> ownerImages = queryRecords(
                OwnerImage.class,
                String.format(Locale.US, "%s = ?", "owner_id"),
                new String[]{ String.valueOf(owner.getId()) },
                "owner_id",
                null);
        owner.images = ownerImages;
    }

    /**
     * Returns an owner whose name matches exactly, with its photos loaded, wrapped as a TROwner;
     * returns null when none matches.
     */
    final TROwner getOwnerByName(final String name) {
        final OwnerData owner = queryRecord(
                OwnerData.class,
                String.format(Locale.US, "%s = ?", "name"),
                new String[]{ name },
                null);

        if(owner != null) {
            loadOwnerImages(owner);
            return new TROwner(owner);
        }
        return null;
    }

    final void resetOwnerLogoUpdate(final long ownerId) {
        // Sets the owner's last_logo_update to 0; the id is bound as an argument.
        final String sql = String.format(Locale.US,
                "UPDATE %s SET %s = 0 WHERE %s = ?",
                "tr_owner_data", "last_logo_update", "id");
        execSqlWithArgs(sql, new String[]{String.valueOf(ownerId)});
    }

    final void resetOwnerPhotoUpdate(final long ownerId, final String photoUrl) {
        // Sets last_update to 0 on the photo row matching both the owner id and the photo URL
        // stored in its name column.
        final String sql = String.format(Locale.US,
                "UPDATE %s SET %s = 0 WHERE %s = ? AND %s = ?",
                "tr_owner_photo", "last_update", "owner_id", "name");
        execSqlWithArgs(sql, new String[]{String.valueOf(ownerId), photoUrl});
    }

    void deleteDeviceNamesByOwner(final long ownerId) {
        // Deletes every device name row that belongs to the owner.
        final String where = String.format(Locale.US, "%s = ?", "owner_id");
        final String[] args = new String[]{ String.valueOf(ownerId) };
        deleteRows("tr_device_name", where, args);
    }

    ArrayList<Long> getOwnerIds() {
        final String sql = String.format(Locale.US, "SELECT %s FROM %s",
                "id", "tr_owner_data");
        // Returns the ids of all owners, in whatever order the query yields them.
        return queryLongList(sql, (String[]) null);
    }

    /**
     * Wraps each device record of the owner, together with the given owner object, as a
     * TRDeviceName.
     */
    ArrayList<TRDeviceName> getDeviceNames(final TROwner owner) {
        final ArrayList<DeviceRecord> records = queryRecords(
                DeviceRecord.class,
                String.format(Locale.US, "%s = ?", "owner_id"),
                new String[]{ String.valueOf(owner.getId()) },
                null, null);
        final ArrayList<TRDeviceName> deviceNames = new ArrayList<TRDeviceName>();
        for(DeviceRecord record : records) {
            deviceNames.add(new TRDeviceName(record, owner));
        }
        return deviceNames;
    }

    /**
     * Deletes all cookies and cookie meta data, then inserts the cookies
     * read from the given JSON reader in a single transaction.
     */
    final void importCookies(final JsonReader jsonData) {
        // A null reader leaves the existing cookies untouched.
        if(jsonData != null) {
            SQLiteDatabase db = null;
            try {
                // Uses the database handle directly, so both deletes and every insert share one
                // transaction. Any exception, including bad JSON, is logged, and
                // setTransactionSuccessful is never reached.
                db = openDatabase();
                db.beginTransaction();

                db.delete("tr_cookie", null, null);
                db.delete("tr_cookie_meta_data", null, null);

                int count = 0;
                // One AuthCookie and one CookieMetaData are reused for every entry. Each insert
                // serialises their current values, so the objects are refilled and never kept.
                final AuthCookie cookie = new AuthCookie();
                final CookieMetaData metaData = new CookieMetaData();
                // Expects a top-level object whose values are each one cookie object or an array
                // of cookie objects, and ignores the names. For {"a": {...}, "b": [{...}, {...}]},
                // three cookies are inserted. A value of any other type is not consumed, so the
                // next nextName call throws and the import is abandoned.
                jsonData.beginObject();
                while(jsonData.hasNext()) {
                    jsonData.nextName();
                    final JsonToken token = jsonData.peek();
                    if(token == JsonToken.BEGIN_OBJECT) {
                        insertCookieFromJson(db, cookie, metaData, jsonData);
                        count++;
                    } else if(token == JsonToken.BEGIN_ARRAY) {
                        jsonData.beginArray();
                        while(jsonData.hasNext()) {
                            insertCookieFromJson(db, cookie, metaData, jsonData);
                            count++;
                        }
                        jsonData.endArray();
                    }
                }
                jsonData.endObject();
                TrLogger.logDebug(getClass(), "bulkInsertCookiesFromJsonReader", "Processed " + count + " cookies from json");
                db.setTransactionSuccessful();
            } catch(final Exception ex) {
                logException("bulkInsertCookiesFromJsonReader", ex);
            } finally {
                endTransaction(db);
            }
        }
    }

    private void insertCookieFromJson(
            final SQLiteDatabase db,
            final AuthCookie cookie,
            final CookieMetaData cookieMetaData,
            final JsonReader jsonData) {
        // Refills the shared cookie from the next JSON object and inserts it; the result of insert
        // is not checked.
        cookie.fillFromJsonReader(jsonData);
        db.insert(cookie.getTableName(), null, cookie.toContentValues());
        // Every meta data row takes the cookie's number, which links it back to that cookie. The
        // number is set once, before the loop over the cookie's entries.
        cookieMetaData.setCookieNumber(cookie.getNumber());
        for(String key : cookie.getMetaData().keySet()) {
            // Meta data values are cast to String, so a non-string value throws and abandons the
            // whole import.
            String value = (String) cookie.getMetaData().get(key);
            cookieMetaData.setKey(key);
            cookieMetaData.setValue(value);
            db.insert(cookieMetaData.getTableName(), null, cookieMetaData.toContentValues());
        }
    }

    final boolean isCookieBitSet() {
        // Tests flag 8 in the byte at offset 24 of the type 1 cookie; isInventoryDnsEnabled makes
        // the same test. A missing cookie gives false.
        final byte[] cookie = getCookieData(1);
        if(cookie != null) {
            return ByteUtil.hasFlag(ByteUtil.readByte(cookie, 24), 8);
        }
        return false;
    }

    /**
     * Checks whether a config cookie exists and the current time
     * lies within its access window.
     */
    final boolean isCookieUpdatedToday() {
        return hasCookieOfType(1) && isConfigCookieValidToday();
    }

    /**
     * Compares the current epoch milliseconds with the cookie's access start and end, counting
     * both ends as inside. It returns false when no type 1 cookie exists.
     */
    private boolean isConfigCookieValidToday() {
        final AuthCookie cookie = getCookieByType(1);

        if(cookie != null) {
            final long keyStartDate = cookie.getAccessStart();
            final long keyEndDate = cookie.getAccessEnd();

            final long currentUTC = System.currentTimeMillis();

            TrLogger.logDebug(getClass(), "isConfigCookieUpdatedForToday", "CookieStart: " + DateUtil.formatUtc(keyStartDate)
                    + ", CookieEnd: " + DateUtil.formatUtc(keyEndDate) + ", UTCNow: " + DateUtil.formatUtc(currentUTC));

            return currentUTC >= keyStartDate && currentUTC <= keyEndDate;
        }

        return false;
    }

    final boolean isInventoryDnsEnabled() {
        final byte[] cookie = getCookieData(1);
        if(cookie == null) {
            return false;
        }
        return ByteUtil.hasFlag(ByteUtil.readByte(cookie, 24), 8);
    }

    final long getSystemCode() {
        // Reads an unsigned 32-bit value at offset 8 of the type 0 cookie, and returns 0 when the
        // cookie is missing.
        final byte[] cookie = getCookieData(0);
        if(cookie != null) {
            return ByteUtil.readUInt32(1, cookie, 8);
        }
        return 0;
    }

    final String getSystemCodeHex() {
        // Formats the code as eight uppercase hex digits, so 0x1A2B becomes "00001A2B". A code of
        // 0 gives null.
        final long systemCode = getSystemCode();
        if(systemCode != 0) {
            return String.format(Locale.US, "%08X", systemCode);
        }
        return null;
    }

    final TROwner getOwnerBySystemCode() {
        // Owners are matched on a system_code column holding that hex text. With no type 0 cookie,
        // no owner is looked up.
        final String systemCode = getSystemCodeHex();
        if(systemCode == null) {
            return null;
        }
        final OwnerData owner = queryRecord(
                OwnerData.class,
                "system_code = ?",
                new String[]{ systemCode },
                null);

        return owner != null ? new TROwner(owner) : null;
    }

    /**
     * Returns 18 bytes from offset 15 of the first cookie whose type is 48, 49 or 51, so that
     * cookie's data must be at least 33 bytes long. Type 52 cookies are skipped, and null is
     * returned when nothing matches or the list is null.
     */
    final byte[] getCookieKeyBytes(final ArrayList<AuthCookie> cookies) {
        if(cookies != null) {
            for(AuthCookie cookie : cookies) {
                if(cookie.getType() == 48 ||
                        cookie.getType() == 49 ||
                        cookie.getType() == 51) {
                    byte[] key = new byte[18];
                    ByteUtil.copyBytes(cookie.getData(), 15, key, 0, 18);
                    return key;
                }
            }
        }

        return null;
    }

    /**
     * Returns the cookies matching the system code and/or the serial number.
     */
    synchronized ArrayList<AuthCookie> getAuthenticationCookies(long systemCode, long serial) {
        TrLogger.logDebug(getClass(), "getAuthenticationCookies", "SystemCode: " + Long.toHexString(systemCode) + ", Serial: " + serial);

        final ArrayList<String> args = new ArrayList<String>();

        final StringBuilder sb = new StringBuilder();
        // The system code clause matches types 49 and 51, and the serial clause matches types 48
        // and 52. Because AND binds tighter than OR, each pair stays grouped. With systemCode 0x10
        // and serial 5, the WHERE text reads "system_code = ? AND type IN (?,?) OR serial_number =
        // ? AND type IN (?,?)" with arguments 16, 49, 51, 5, 48, 52.
        if(systemCode != 0) {
            sb.append(String.format(Locale.US, "%s = ? AND %s IN (?,?)", "system_code", "type"));
            args.add(String.valueOf(systemCode));
            args.add(String.valueOf(49));
            args.add(String.valueOf(51));
        }
        if(serial != 0) {
            // The OR is added only when the system code clause is already present, so a zero
            // system code leaves the serial clause standing alone.
            if(sb.length() > 0) sb.append(" OR ");
            sb.append(String.format(Locale.US, "%s = ? AND %s IN (?,?)", "serial_number", "type"));
            args.add(String.valueOf(serial));
            args.add(String.valueOf(48));
            args.add(String.valueOf(52));
        }

        // The argument order matches the placeholder order in the WHERE text. When both inputs are
        // 0, both the text and the array are empty.
        final String[] argArray = new String[args.size()];
        for(int i = 0; i < args.size(); i++) {
            argArray[i] = args.get(i);
        }

        TrLogger.logDebug(getClass(), "getAuthenticationCookies", "WHERE: " + sb.toString() + ", Args: " + StringUtil.joinStrings(argArray, ", "));

        final ArrayList<AuthCookie> authCookies = queryRecords(AuthCookie.class, sb.toString(), argArray, "number", null);

        if(authCookies != null) {
            TrLogger.logDebug(getClass(), "getAuthenticationCookies", "There are " + authCookies.size() + " authentication cookies.");
            for(final AuthCookie cookie: authCookies) {
                TrLogger.logDebug(getClass(), "getAuthenticationCookies", cookie.toString());
            }
        } else {
            TrLogger.logDebug(getClass(), "getAuthenticationCookies", "No authentication cookies!");
        }

        return authCookies;
    }

    /**
     * Checks whether a system code cookie exists for the given system code.
     */
    synchronized boolean hasSystemAuthCookie(long systemCode) {
        TrLogger.logDebug(getClass(), "hasSystemAuthCookie", "SystemCode: " + Long.toHexString(systemCode));

        final ArrayList<String> args = new ArrayList<String>();

        final StringBuilder sb = new StringBuilder();
        if(systemCode != 0) {
            sb.append(String.format(Locale.US, "%s = ? AND %s IN (?,?)", "system_code", "type"));
            args.add(String.valueOf(systemCode));
            args.add(String.valueOf(49));
            args.add(String.valueOf(51));
        }

        final String[] argArray = new String[args.size()];
        for(int i = 0; i < args.size(); i++) {
            argArray[i] = args.get(i);
        }

        TrLogger.logDebug(getClass(), "hasSystemAuthCookie", "WHERE: " + sb.toString() + ", Args: " + StringUtil.joinStrings(argArray, ", "));

        return countRows("tr_cookie", sb.toString(), argArray) > 0;
    }

    /**
     * This wrapper and the three below differ only in the level they pass to writeDebugLog.
     */
    void logError(
            final String className,
            final String methodName,
            final long utcStartTimestamp,
            final long deviceSerialNumber,
            final String logMessage,
            final String otherData) {
        writeDebugLog(className, methodName, TRDebugLogV1.Level.Error, utcStartTimestamp, deviceSerialNumber, logMessage, otherData);
    }

    void logWarning(
            final String className,
            final String methodName,
            final long utcStartTimestamp,
            final long deviceSerialNumber,
            final String logMessage,
            final String otherData) {
        writeDebugLog(className, methodName, TRDebugLogV1.Level.Warning, utcStartTimestamp, deviceSerialNumber, logMessage, otherData);
    }

    void logInfo(
            final String className,
            final String methodName,
            final long utcStartTimestamp,
            final long deviceSerialNumber,
            final String logMessage,
            final String otherData) {
        writeDebugLog(className, methodName, TRDebugLogV1.Level.Info, utcStartTimestamp, deviceSerialNumber, logMessage, otherData);
    }

    void logDebug(
            final String className,
            final String methodName,
            final long utcStartTimestamp,
            final long deviceSerialNumber,
            final String logMessage,
            final String otherData) {
        writeDebugLog(className, methodName, TRDebugLogV1.Level.Debug, utcStartTimestamp, deviceSerialNumber, logMessage, otherData);
    }

    public void writeDebugLog(
            final String className,
            final String methodName,
            final TRDebugLogV1.Level logLevel,
            final long utcStartTimestamp,
            final long deviceSerialNumber,
            final String logMessage,
            final String otherData) {
        // Does nothing while debug logging is off, so every log call, including the tracking
        // copies, is dropped.
        if(isDebugLoggingEnabled()) {
            final UploadStateEntity debugLog = new UploadStateEntity();
            // The row's timestamp is the write time, not utcStartTimestamp. Duration is the time
            // elapsed since utcStartTimestamp, or null when it is 0 or less; a start 1500 ms ago,
            // for example, records 1500.
            debugLog.setTimestamp(System.currentTimeMillis());
            debugLog.setSeverity(logLevel);
            debugLog.setApp("TRFramework_Android");
            debugLog.setCategory(className);
            debugLog.setAction(methodName);
            debugLog.setLogMessage(logMessage);
            debugLog.setOtherContext(otherData);
            debugLog.setMachineName(DeviceInfo.getDeviceDescription(getContext()));
            debugLog.setActionDuration(utcStartTimestamp > 0 ? System.currentTimeMillis() - utcStartTimestamp : null);
            // The key serial comes from the cache, which setSerialNumber clears.
            debugLog.setKeySerial(getSerialNumberCached());
            debugLog.setDeviceSerial(deviceSerialNumber);
            // Resets the record's upload state before it is inserted.
            debugLog.resetUploadState();

            insertRecord(UploadStateEntity.class, debugLog);
        }
    }

    final void clearClientMetaData() {
        // Removes every client meta data entry.
        clearTable("tr_client_meta_data");
    }

    /**
     * Builds a map from all stored entries; keys are lower-case because setClientMetaValue stores
     * them that way.
     */
    final HashMap<String, String> getClientMetaData() {
        final HashMap<String, String> metaDataMap = new HashMap<String, String>();
        final ArrayList<MetaDataEntry> entries = queryRecords(MetaDataEntry.class, null, null, null, null);
        for(MetaDataEntry entry : entries) {
            metaDataMap.put(entry.getKey(), entry.getValue());
        }

        return  metaDataMap;
    }

    final String getClientMetaValue(final String key) {
        final String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s = ?",
                "val", "tr_client_meta_data", "key");
        // Lower-cases the key to match how setClientMetaValue stores it, so lookups ignore case; a
        // null key throws.
        final String[] args = new String[]{ key.toLowerCase() };
        return queryString(sql, args, null);
    }

    final void setClientMetaValue(final String key, final String value) {
        // An empty or null key is ignored. Otherwise the key is stored lower-case, and
        // replaceRecord writes the entry for that key.
        if(StringUtil.isNotEmpty(key)) {
            final MetaDataEntry entry = new MetaDataEntry();
            entry.setKey(key.toLowerCase());
            entry.setValue(value);
            replaceRecord(MetaDataEntry.class, entry);
        }
    }

    final void deleteClientMetaValue(final String key) {
        final String sql = String.format(Locale.US, "DELETE FROM %s WHERE %s = ?", "tr_client_meta_data", "key");
        // Lower-cases the key the same way setClientMetaValue does before deleting.
        final String[] args = new String[] { key.toLowerCase() };
        execSqlWithArgs(sql, args);
    }

    void removeFirmwareSetsByOwner(final long ownerId) {
        final String logMtd = "removeFirmwareSets";
        // Logs both tables before the delete so the log shows what was removed.
        logTableContents("tr_firmware_set", logMtd);
        logTableContents("tr_firmware_image", logMtd);

        // Deletes this owner's rows and also any rows with no owner, in both the set and image
        // tables.
        final String where = String.format(Locale.US, "%s = ? OR %s IS NULL", "owner_id", "owner_id");
        final String[] whereArgs = new String[]{ String.valueOf(ownerId)};
        deleteRows("tr_firmware_set", where, whereArgs);
        deleteRows("tr_firmware_image", where, whereArgs);
    }

    /**
     * Deletes the owner's old sets and any ownerless ones, stamps the owner id on every new set
     * and its images, then inserts the sets followed by the flattened images. These steps are
     * separate calls with no shared transaction here.
     */
    void replaceFirmwareSets(final ArrayList<FirmwareSetRecord> sets, final long ownerId) {
        removeFirmwareSetsByOwner(ownerId);

        for(FirmwareSetRecord set : sets) {
            set.setOwnerId(ownerId);
            for(FirmwareImageRecord image : set.getImages()) {
                image.setOwnerId(ownerId);
            }
        }

        insertRecords(FirmwareSetRecord.class, sets);
        final ArrayList<FirmwareImageRecord> images = new ArrayList<FirmwareImageRecord>();
        for(FirmwareSetRecord set : sets) {
            images.addAll(set.getImages());
        }
        insertRecords(FirmwareImageRecord.class, images);

        final String logMtd = "replaceFirmwareSets";
        logTableContents("tr_firmware_set", logMtd);
        logTableContents("tr_firmware_image", logMtd);
    }

    /**
     * Returns every stored set regardless of owner, loading each set's images with one query on
     * its firmware set id.
     */
    ArrayList<TRFirmwareSet> getFirmwareSets() {
        final ArrayList<FirmwareSetRecord> sets = queryRecords(FirmwareSetRecord.class, null, null, null, null);
        final ArrayList<TRFirmwareSet> firmwareSets = new ArrayList<TRFirmwareSet>();

        for(FirmwareSetRecord set : sets) {
            final ArrayList<FirmwareImageRecord> images = queryRecords(
                    FirmwareImageRecord.class,
                    String.format(Locale.US, "%s = ?", "firmware_set_id"),
                    new String[]{String.valueOf(set.getFirmwareSetId())},
                    null, null);
            set.setImages(images);
            firmwareSets.add(new TRFirmwareSet(set));
        }

        return firmwareSets;
    }

    /**
     * Returns the stored image's chunks, or an empty list when the image has no id or no record
     * matches.
     */
    ArrayList<byte[]> getFirmwareImageData(final TRFirmwareImage firmwareImage) {
        final ArrayList<byte[]> data = new ArrayList<byte[]>();

        if(firmwareImage.firmwareImageId != null) {
            final FirmwareImageRecord record = queryRecord(
                    FirmwareImageRecord.class,
                    String.format(Locale.US, "%s = ?", "firmware_image_id"),
                    new String[]{ String.valueOf(firmwareImage.firmwareImageId) },
                    null);

            if(record != null) {
                data.addAll(record.getImageChunks());
            }
        }

        return data;
    }

    ArrayList<DeviceEntity> getDeviceEntities() {
        // Returns every stored device entity, with no filter or ordering.
        return queryRecords(DeviceEntity.class, null, null, null, null);
    }

    void saveDeviceEntity(final DeviceEntity deviceEntity) {
        // Saves the entity through the inherited saveRecord.
        saveRecord(DeviceEntity.class, deviceEntity);
    }

    RemoteProgrammingCookie getRemoteProgrammingCookie(final long deviceSerialNumber) {
        // Returns the cookie for this device serial, ordered by number, or null when none exists.
        return queryRecord(
                RemoteProgrammingCookie.class,
                String.format(Locale.US, "%s = ?", "device_serial_number"),
                new String[]{String.valueOf(deviceSerialNumber)},
                "number");
    }

    void queueRemoteProgrammingCompletion(final SessionState session, final long cookieId) {
        // Records the current time as the programmed date and the given cookie id as the
        // programmed owner id. The row stays queued until deleteRemoteProgrammingCompletions
        // removes it.
        final ProgrammingCompletion completion = new ProgrammingCompletion();
        completion.setDeviceSerialNumber(session.startTime);
        completion.setProgrammedDate(System.currentTimeMillis());
        completion.setProgrammedOwnerId(cookieId);
        completion.setProgrammedSystemCode(session.endTime);

        insertRecord(ProgrammingCompletion.class, completion);
    }

    /**
     * Empties the six remote programming tables without dropping them; clearAuthorizationRecords
     * calls this as its last step.
     */
    void clearRemoteProgrammingTables() {
        clearTable("tr_firmware_image");
        clearTable("tr_firmware_set");
        clearTable("tr_device_name");
        clearTable("tr_device_entity");
        clearTable("tr_remote_programming_cookie");
        clearTable("tr_remote_programming_completion");
    }
}
