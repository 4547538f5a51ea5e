/*
 * Describes one sync run: its kind, whether it was started manually or automatically and from
 * which source, its begin and end timestamps, and the callback to run on completion. The sync type
 * alone decides which steps run, through shouldUploadTracking and shouldDownloadCookies.
 */
package com.brivono.fs.trframework;

@SuppressWarnings("SameParameterValue")
public final class TRSyncRequest  {

    private TRSyncType syncType = TRSyncType.TRSyncTypeFull;
    private ScheduleMode trigger = ScheduleMode.Manual;
    private String source = "";
    private long syncBeginTime;
    private long syncEndTime;
    private TRFramework.TRErrorDelegate syncCompletedCallback;

    private TRSyncRequest() { }

    /**
     * Manual requests always carry an empty source.
     */
    public static TRSyncRequest requestWithSyncType(final TRSyncType requestSyncType) {
        return new TRSyncRequest(requestSyncType, ScheduleMode.Manual, "");
    }

    /**
     * Automatic requests are always full syncs; only the source label varies.
     */
    static TRSyncRequest requestAutomatic(final String source) {
        return new TRSyncRequest(TRSyncType.TRSyncTypeFull, ScheduleMode.Automatic, source);
    }

    private TRSyncRequest(final TRSyncType requestSyncType, final ScheduleMode requestTrigger, final String requestSource) {
        syncType = requestSyncType;
        trigger = requestTrigger;
        source = requestSource;
    }

    public final TRSyncType getSyncType() { return syncType; }
    public final void setSyncType(final TRSyncType syncType) { this.syncType = syncType; }
    public final long getSyncBeginTime() { return syncBeginTime; }
    public final long getSyncEndTime() { return syncEndTime; }
    /**
     * Both timestamps start at 0 and are set only by code in this package, as the class is final.
     */
    protected void setSyncBeginTime(final long timestamp) { syncBeginTime = timestamp; }
    protected void setSyncEndTime(final long timestamp) { syncEndTime = timestamp; }
    /**
     * Does no unit conversion: begin 1000 and end 1250 give 250 in the timestamps' unit, while
     * before the end is set it gives minus the begin time.
     */
    public final long getSyncDuration() { return syncEndTime - syncBeginTime; }
    public final TRFramework.TRErrorDelegate getSyncCompletedCallback() { return syncCompletedCallback; }
    public final void setSyncCompletedCallback(final TRFramework.TRErrorDelegate syncCompletedCallback) { this.syncCompletedCallback = syncCompletedCallback; }

    /**
     * Full and activity syncs upload tracking, credentials syncs do not; syncType must not be
     * null, since switching on a null enum throws NullPointerException.
     */
    protected final boolean shouldUploadTracking() {
        switch (syncType) {
            case TRSyncTypeActivity:
            case TRSyncTypeFull:
                return true;
            case TRSyncTypeCredentials:
            default:
                return false;
        }
    }

    /**
     * Full and credentials syncs download cookies while activity syncs skip it, so only a full
     * sync performs both steps.
     */
    protected final boolean shouldDownloadCookies() {
        switch (syncType) {
            case TRSyncTypeFull:
            case TRSyncTypeCredentials:
                return true;
            case TRSyncTypeActivity:
            default:
                return false;
        }
    }

}
