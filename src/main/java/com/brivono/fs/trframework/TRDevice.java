package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * This class represents a device together with its permission data.
 */
@SuppressWarnings({"ConstantConditions"})
public final class TRDevice implements Parcelable
{
    /** The connection states reported for a device. */
    public enum TRDeviceConnectionState
    {
        /** Disconnected. */
        Disconnected,

        /** Connecting. */
        Connecting,

        /** Connected. */
        Connected,

        /** Authenticating. */
        Authenticating,

        /** Authenticated. */
        Authenticated,

        /** AuthenticatingOther. */
        // Authenticating with a different cookie than the one of this device
        AuthenticatingOther,

        /** AuthenticatedOther. */
        // Authenticated with a different cookie than the one of this device
        AuthenticatedOther,

        /** Disconnecting. */
        Disconnecting,
    }

    private String serialNumber;
    private String deviceName;
    private String deviceDescription;
    private Integer lastRssiValue;
    private Integer averageRssiValue;
    private String accessCategory;
    private String accessCategoryDescription;
    private Long accessStartDate;
    private Long accessEndDate;
    private String ownerName;

    private Long lastUpdated;
    private Long firstSeenTime;
    private Long firstDiscoveryTime;

    private Long permissionId;
    private String permissionName;
    private String permissionDescription;
    private String cardCategoryName;
    private String cardCategoryDescription;

    private String setId;
    private Double latitude;
    private Double longitude;

    private Boolean isNew;
    private boolean isWithinIntentRegion;
    private boolean didEnterIntentRegion;
    private boolean didExitIntentRegion;
    private Long intentRegionStartTime;

    SessionState timing;
    private BrokerPeripheral peripheral;
    private AuthCookie authCookie;

    private final HashMap<String, String> metaData = new HashMap<>();
    private boolean hasKeyDevicePermissionFlag = false;
    private boolean hasKeyOwnerPermissionFlag = false;
    private boolean isKeyDevicePermissionFlag = false;
    private boolean isKeyOwnerPermissionFlag = false;

    long brokerSystemCode;

    protected TRDevice()
    {
        this.isNew = true;
    }

    /**
     * Update the discovery values for this device
     * @param peripheral the peripheral that was the basis for a discovery event
     * @param cookie the cookie associated with this device
     * @param request the settings of the current discovery operation.
     */
    protected void update(BrokerPeripheral peripheral, AuthCookie cookie, TRDiscoveryRequest request)
    {
        this.peripheral = peripheral;
        this.authCookie = cookie;
        // Metadata is cleared before the cookie check, so an update without a cookie leaves the
        // map empty rather than keeping stale entries. The other cookie fields are left as they
        // were.
        this.metaData.clear();

        // Starts at -127 so a missing peripheral still gives a numeric reading for the average
        // below. The same value is what a reading of 127 is mapped to in updateRssiAverage.
        this.lastRssiValue = -127;
        if (peripheral != null)
            this.lastRssiValue = peripheral.getLastRssi();

        if (cookie != null)
        {
            this.serialNumber = String.valueOf(cookie.getSerialNumber());
            this.deviceName = cookie.getDeviceName();
            this.deviceDescription = cookie.getDeviceDesc();
            this.accessCategory = cookie.getAccessCategory();
            this.accessCategoryDescription = cookie.getAccessCategoryDesc();
            this.ownerName = cookie.getOwnerName();
            this.permissionId = cookie.getPermissionId();
            this.permissionName = cookie.getPermissionName();
            this.permissionDescription = cookie.getPermissionDesc();
            this.accessStartDate = cookie.getAccessStart();
            this.accessEndDate = cookie.getAccessEnd();
            this.cardCategoryName = cookie.getCardCategoryName();
            this.cardCategoryDescription = cookie.getCardCategoryDesc();
            this.setId = cookie.getSetId();
            this.latitude = cookie.getLatitude();
            this.longitude = cookie.getLongitude();
            this.metaData.putAll(cookie.getMetaData());

            // A null type becomes -1, which matches neither case, so neither key flag is set from
            // this cookie. Flags set by an earlier update are never cleared here, so a device
            // stays flagged once flagged.
            int cookieType = cookie.getType() != null ? cookie.getType() : -1;
            switch(cookieType)
            {
                case 0x33: this.isKeyOwnerPermissionFlag = true; break;
                case 0x34: this.isKeyDevicePermissionFlag = true; break;
            }

            // serial zero from owner key
            if (this.isKeyOwnerPermissionFlag && "0".equalsIgnoreCase(this.serialNumber))
                this.serialNumber = null;
        }

        // fall back to the serial number of the peripheral
        if (peripheral != null && StringUtil.isEmpty(this.serialNumber))
            this.serialNumber = String.valueOf(peripheral.getSerialNumber());

        // take the broker system code from the peripheral ids
        if (peripheral != null && peripheral.hasValidIds())
            this.brokerSystemCode = peripheral.getSecondaryId();

        // Runs after every update, with or without a cookie, so the average, the timestamps and
        // the intent region state are refreshed on each discovery event.
        updateRssiAverage(lastRssiValue, request);
    }

    private void updateRssiAverage(int rssi, TRDiscoveryRequest request)
    {
        float rssiAverageParam = 0;
        float minimumAverageRssiToOpen = 0;
        float intentRegionTimeout = 0;
        if (request != null)
        {
            rssiAverageParam = request.getRssiAverageParam();
            minimumAverageRssiToOpen = request.getIntentToOpenRssi();
            intentRegionTimeout = request.getIntentToOpenTime();
        }

        // A reading of 127 is treated as the weakest value, -127, so it pulls the average down
        // instead of up.
        if (rssi == 127)
            rssi = -127;

        // exponential moving average weighted by rssiAverageParam
        int current = averageRssiValue != null ? averageRssiValue : rssi;
        // Written with negated comparisons so that NaN also falls back to 0.5. Any value outside
        // 0..1 is replaced the same way.
        if (!(rssiAverageParam >= 0) || !(rssiAverageParam <= 1))
            rssiAverageParam = 0.5f;
        // A weight of 0.5 with a previous average of -60 and a new reading of -80 gives (int)(-30
        // + -40) = -70. The cast truncates toward zero, so -70.5 becomes -70. The first call has
        // no previous average and returns the reading itself.
        averageRssiValue = (int)(current * rssiAverageParam + rssi * (1 - rssiAverageParam));

        lastUpdated = System.currentTimeMillis();
        // Only the first update made with a request sets these, so firstDiscoveryTime is measured
        // from the start of the discovery during which the device was first seen. Updates without
        // a request leave them null.
        if (this.firstSeenTime == null && request != null)
        {
            this.firstSeenTime = lastUpdated;
            this.firstDiscoveryTime = this.firstSeenTime - request.discoveryBeginTime;
        }

        updateIntentRegion(minimumAverageRssiToOpen, intentRegionTimeout);
    }

    private void updateIntentRegion(float minimumAverageRssiToOpen, float intentRegionTimeout)
    {
        final boolean oldIsWithinIntentRegion = this.isWithinIntentRegion;
        // A zero threshold or a zero timeout turns the intent region off. The device is then never
        // inside it, and the start time is reset.
        if (minimumAverageRssiToOpen == 0 || intentRegionTimeout == 0)
        {
            this.intentRegionStartTime = null;
            this.isWithinIntentRegion = false;
        }
        else
        {
            // Equal to the threshold counts as inside. Because RSSI is negative, a threshold of
            // -70 accepts -70 and -65 but not -75.
            if (averageRssiValue >= minimumAverageRssiToOpen)
            {
                // The start time is kept across updates while the average stays at or above the
                // threshold. The time spent inside accumulates until the average drops below.
                if (intentRegionStartTime == null)
                    intentRegionStartTime = System.currentTimeMillis();

                // The comparison is strict. The device is only reported as within the region once
                // the time spent there is greater than the timeout, not when it first reaches it.
                if (getTimeInIntentRegion() > intentRegionTimeout)
                    this.isWithinIntentRegion = true;
                else
                    this.isWithinIntentRegion = false;
            }
            else
            {
                this.intentRegionStartTime = null;
                this.isWithinIntentRegion = false;
            }
        }

        // These are edge flags: each is true for at most one update, the one where the state
        // changed. An exit and an enter are never both true.
        this.didExitIntentRegion = oldIsWithinIntentRegion && !this.isWithinIntentRegion;
        this.didEnterIntentRegion = !oldIsWithinIntentRegion && this.isWithinIntentRegion;
    }

    // Copies only the signal and region state, not identity or permission fields. didEnter and
    // didExit are not copied, so the next update compares against the copied isWithinIntentRegion.
    void copyFrom(TRDevice device)
    {
        this.isWithinIntentRegion = device.isWithinIntentRegion;
        this.averageRssiValue = device.averageRssiValue;
        this.lastRssiValue = device.lastRssiValue;
        this.lastUpdated = device.lastUpdated;
    }

    private long getTimeInIntentRegion() {
        // Only called while intentRegionStartTime has just been set or kept non-null.
        return System.currentTimeMillis() - intentRegionStartTime;
    }

    /**
     * This is the serial number.
     * @return the serial number.
     */
    public final String getSerialNumber() { return serialNumber; }

    /**
     * This is the serial number as a number.
     * @return the serial number as a Long.
     */
    public final Long getSerialNumberAsLong() { return Long.valueOf(serialNumber); }

    /**
     * This is the device name.
     * @return the device name.
     */
    public final String getDeviceName() { return deviceName; }

    /**
     * This is the device description
     * @return the device description.
     */
    public final String getDeviceDescription() { return deviceDescription; }

    /**
     * This is the last received signal strength (RSSI) of this device.
     * @return the last received signal strength.
     */
    public final Integer getLastRssiValue() { return lastRssiValue; }

    /**
     * This is the average received signal strength (RSSI) of this device.
     * @return the device's average received signal strength.
     */
    public final Integer getAverageRssiValue() { return averageRssiValue; }

    /**
     * This is the access category of this device.
     * @return the access category of this device.
     */
    public final String getAccessCategory() { return accessCategory; }

    /**
     * This is the access category description of this device.
     * @return the access category description of this device.
     */
    public final String getAccessCategoryDescription() { return accessCategoryDescription; }

    /**
     * This is the access start date for this device. If this is null a start date has not been
     * set.
     * @return the access start date in system milliseconds.
     */
    public final Long getAccessStartDate() { return accessStartDate; }

    /**
     * This is the access end date for this device. If this is null an access end date has not
     * been set.
     * @return the access end date in system milliseconds
     */
    public final Long getAccessEndDate() { return accessEndDate; }

    /**
     * This is the name of the owner of this device.
     * @return the device owner's name.
     */
    public final String getOwnerName() { return ownerName; }

    /**
     * This is the system millisecond time when this device was last updated.
     *
     * @return the time of the last update in system milliseconds.
     */
    public final Long getLastUpdated() { return lastUpdated; }

    /**
     * This is the permission ID for this device.
     * @return the permission ID for this device.
     */
    public final Long getPermissionId() { return permissionId; }

    /**
     * This is the permission name for this device.
     * @return the permission name for this device.
     */
    public final String getPermissionName() { return permissionName; }

    /**
     * This is the permission description for this device.
     * @return the permission description for this device.
     */
    public final String getPermissionDescription() { return permissionDescription; }

    /**
     * This is the access card category for this device.
     * @return the access card category for this device.
     */
    public final String getCardCategoryName() { return cardCategoryName; }

    /**
     * This is the access card category description for this device.
     * @return the access card category description for this device.
     */
    public final String getCardCategoryDescription() { return cardCategoryDescription; }

    /**
     * This is the set id for this device.
     * @return the set id for this device.
     */
    public final String getSetId() { return setId; }

    /**
     * This method returns the latitude for this device or null if not available.
     * @return the latitude.
     */
    public final Double getLatitude() { return latitude; }

    /**
     * This method returns the longitude for this device or null if not available.
     * @return the longitude.
     */
    public final Double getLongitude() { return longitude; }

    /**
     * This method returns the isNew value of this device.
     * @return the isNew value.
     */
    public final Boolean isNew() { return this.isNew; }


    /**
     * This method returns true while the average RSSI of this device has stayed at or above the
     * intent to open RSSI for longer than the intent to open time.
     *
     * @return the state of the intent to open region.
     */
    public final boolean getIsWithinIntentRegion() { return this.isWithinIntentRegion; }

    /**
     * This method returns true if the last update moved this device into the intent region.
     * @return whether the intent to open region was entered.
     */
    public final boolean getDidEnterIntentRegion() { return this.didEnterIntentRegion; }

    /**
     * This method returns true if the last update moved this device out of the intent region.
     * @return whether the intent to open region was left.
     */
    public final boolean getDidExitIntentRegion() { return this.didExitIntentRegion; }

    void markUpdated() {
        lastUpdated = System.currentTimeMillis();
    }

    /**
     * This method returns the time in milliseconds from the start of discovery until this device
     * was first seen. If this device has not been seen this value will be null.
     * @return the time to the first discovery in milliseconds.
     */
    public final Long getFirstDiscoveryTime() { return firstDiscoveryTime; }

    /**
     * This method returns any metadata available for this device.
     * @return a dictionary of metadata for this device.
     */
    public final HashMap<String, String> getMetaData() { return metaData; }

    /**
     * This method returns a specific metadata field by its label (key). If the key is not available, an empty string
     * will be returned.
     * @param key the key value for requesting data.
     * @return the value associated with the provided key or an empty string if not available.
     */
    public final String getMetaDataField(String key) {
        if (metaData.containsKey(key))
            return metaData.get(key);
        return "";
    }

    /**
     * This method returns the milliseconds elapsed since this device was last updated,
     * measured with the system clock.
     * @return the milliseconds since the last update, or null if never updated.
     */
    public final Long getTimeSinceLastUpdate() {
        if (lastUpdated != null) {
            return System.currentTimeMillis() - lastUpdated;
        }
        return null;
    }

    // Two null cookies compare equal, so a device with no cookie matches a connection that has
    // none.
    private boolean hasSameAuthCookie(BrokerSession connection)
    {
        byte[] connectedCookie = null;
        if (connection != null)
        {
            TRDevice device = connection.getDevice();
            if (device != null)
            {
                AuthCookie cookie = device.getAuthCookie();
                if (cookie != null)
                    connectedCookie = cookie.getData();
            }
        }

        byte[] myCookie = this.authCookie != null ? this.authCookie.getData() : null;
        return Arrays.equals(connectedCookie, myCookie);
    }

    /**
     * This method returns the connection state for this device.
     * @return the Connection state for this device.
     */
    public final TRDeviceConnectionState getConnectionState() {
        final BrokerSession connection = BrokerSession.findSession(peripheral);
        ConnectionState rawState = ConnectionState.Disconnected;
        if (connection != null)
            rawState = connection.state;

        // A connection authenticating or authenticated with a different cookie is reported as the
        // Other variants. All other raw states map the same way whatever the cookie.
        if (!hasSameAuthCookie(connection))
        {
            if (rawState == ConnectionState.Authenticating)
                return TRDeviceConnectionState.AuthenticatingOther;
            if (rawState == ConnectionState.Authenticated)
                return TRDeviceConnectionState.AuthenticatedOther;
        }

        switch (rawState)
        {
            case Connecting:
            case ServiceDiscovery:
            case CharNotificationSetup:
            case WaitForRestart:
                return TRDeviceConnectionState.Connecting;

            case Connected:
                return TRDeviceConnectionState.Connected;

            case Authenticating:
                return TRDeviceConnectionState.Authenticating;

            case Authenticated:
                return TRDeviceConnectionState.Authenticated;

            case ClosingConnection:
            case CharNotificationTeardown:
            case Disconnecting:
                return TRDeviceConnectionState.Disconnecting;

            case Disconnected:
            default:
                return TRDeviceConnectionState.Disconnected;
        }
    }

    // Sets brokerSystemCode from the timing, replacing any value taken from the peripheral ids in
    // update.
    final void setTiming(SessionState timing) {
        this.timing = timing;
        this.lastUpdated = System.currentTimeMillis();
        this.brokerSystemCode = timing.endTime;
    }

    void setAuthCookie(AuthCookie authCookie) {
        this.authCookie = authCookie;
    }

    final AuthCookie getAuthCookie() {
        return this.authCookie;
    }

    void setPeripheralTime(long nowTime) {
        if (peripheral != null)
            peripheral.setSecondaryId(nowTime);
    }

    BrokerPeripheral getPeripheral() {
        return this.peripheral;
    }

    /**
     * This is the broker time of the last session, or null if no timing is available.
     * @return the broker time.
     */
    public final Long getBrokerTime() {
        if (timing != null)
            return timing.elapsed;
        return null;
    }

    public final Long getKeyTime() {
        if (timing != null)
            return timing.lastSecondary;
        return null;
    }

    public final Long getHostTime() {
        if (timing != null)
            return timing.lastSerial;
        return null;
    }

    public final Double getBrokerTimeAdjustment() {
        if (timing != null)
            return timing.voltage;
        return null;
    }

    public final Long getLastActionDuration() {
        if (timing != null)
            return timing.timings.totalTimer.getElapsed();
        return null;
    }

    public final Long getLastActionActiveDuration() {
        if (timing != null)
            return timing.timings.getTotal();
        return null;
    }

    public final Long getLastActionConnectDuration() {
        if (timing != null)
            return timing.timings.getConnectTotal();
        return null;
    }

    public final Long getLastActionCommDuration() {
        if (timing != null)
            return timing.timings.getStepTotal();
        return null;
    }

    public final Long getLastActionUserIntentDuration() {
        if (timing != null)
            return timing.timings.closeTimer.getElapsed();
        return null;
    }

    public final Integer getConnectRetries() {
        if (timing != null)
            return timing.timings.getStepIndex();

        return null;
    }

    public final Integer getTxTotalPackets() {
        if (timing != null)
            return timing.timings.requestCount;
        return null;
    }

    public final Integer getTxRetryPackets() {
        if (timing != null)
            return timing.timings.updateCount;
        return null;
    }

    public final Integer getRxTotalPackets() {
        if (timing != null)
            return timing.timings.hostCount;
        return null;
    }

    public final Integer getTxMissedPacketRequestCount() {
        if (timing != null)
            return timing.timings.readCount;
        return null;
    }

    public final Integer getRxMissedPacketRequestCount() {
        if (timing != null)
            return timing.timings.closeCount;
        return null;
    }

    //region General Device Info
    public final boolean canConnect() { return peripheral != null; }

    public final boolean hasPermission() { return authCookie != null; }

    public final Integer getBrokerBatteryLevel() { return peripheral != null ? peripheral.getMode() : null; }

    public final boolean isDoorUnLocked() { return peripheral != null && peripheral.hasFlag1(); }

    public final boolean isDoorOpen() { return peripheral != null && peripheral.hasFlag2(); }

    public final boolean isPrivacyDeadboltSet() { return peripheral != null && peripheral.hasFlag4(); }

    public final boolean isRtcResetRequired() { return peripheral != null && peripheral.hasFlag128(); }

    public final String getBrokerSystemCode() {
        // Printed as at least 8 uppercase hex digits. Values above 32 bits print more digits, and
        // negative values print as 16.
        return String.format(Locale.US, "%08X", brokerSystemCode);
    }

    public final TROwner getOwner() { return TRDatabase.getInstance().getOwnerByName(ownerName); }
    //endregion

    public String sessionStateOnIntent() {
        // Gives the empty string rather than null when there is no override.
        String exitCode = null;
        if (timing != null && timing.config != null && timing.config.exitCodeOverride != null)
            exitCode = String.valueOf(ConnectionState.fromCode(timing.config.exitCodeOverride.intValue()));
        if (exitCode == null)
            exitCode = "";
        return exitCode;
    }

    public boolean isKeyDevicePermission() {
        return isKeyDevicePermissionFlag;
    }

    public boolean isKeyOwnerPermission() {
        return isKeyOwnerPermissionFlag;
    }

    public boolean hasKeyDevicePermission()
    {
        return hasKeyDevicePermissionFlag;
    }

    public boolean hasKeyOwnerPermission()
    {
        return hasKeyOwnerPermissionFlag;
    }

    public Integer getRmsEventCounter()
    {
        return peripheral != null ? peripheral.getEventCounter() : null;
    }

    public byte[] getRmsEncryptedEventData()
    {
        return peripheral != null ? peripheral.getEventData() : null;
    }

    void setKeyDevicePermission(boolean hasKeyDevicePermission)
    {
        hasKeyDevicePermissionFlag = hasKeyDevicePermission;
    }

    void setKeyOwnerPermission(boolean hasKeyOwnerPermission)
    {
        hasKeyOwnerPermissionFlag = hasKeyOwnerPermission;
    }

    public int getAuthCookieNumber()
    {
        return authCookie != null && authCookie.getNumber() != null ? authCookie.getNumber() : 0;
    }

    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "SerialNumber: %s, " +
                            "Name: %s, " +
                            "Desc: %s, " +
                            "AccessCategory: %s, " +
                            "AccessCategoryDesc: %s, " +
                            "Owner: %s, " +
                            "PermissionId: %d, " +
                            "PermissionName: %s, " +
                            "PermissionDesc: %s, " +
                            "CardCategoryName: %s, " +
                            "CardCategoryDescription: %s",
                    this.serialNumber,
                    this.deviceName,
                    this.deviceDescription,
                    this.accessCategory,
                    this.accessCategoryDescription,
                    this.ownerName,
                    this.permissionId,
                    this.permissionName,
                    this.permissionDescription,
                    this.cardCategoryName,
                    this.cardCategoryDescription);
        } catch (Exception e) {
            return super.toString();
        }
    }

    JSONObject toJson()
    {
        final JSONObject result = new JSONObject();

        JsonUtil.put(result, "serialNumber", this.serialNumber);
        JsonUtil.put(result, "deviceName", this.deviceName);
        JsonUtil.put(result, "deviceDescription", this.deviceDescription);

        JsonUtil.put(result, "lastRssiValue", this.lastRssiValue);
        JsonUtil.put(result, "averageRssiValue", this.averageRssiValue);
        JsonUtil.put(result, "accessCategory", this.accessCategory);
        JsonUtil.put(result, "accessCategoryDescription", this.accessCategoryDescription);
        JsonUtil.put(result, "accessStartDate", this.accessStartDate);
        JsonUtil.put(result, "accessEndDate", this.accessEndDate);
        JsonUtil.put(result, "ownerName", this.ownerName);
        JsonUtil.put(result, "lastUpdated", this.lastUpdated);

        JsonUtil.put(result, "permissionId", this.permissionId);
        JsonUtil.put(result, "permissionName", this.permissionName);
        JsonUtil.put(result, "permissionDescription", this.permissionDescription);
        JsonUtil.put(result, "cardCategoryName", this.cardCategoryName);
        JsonUtil.put(result, "cardCategoryDescription", this.cardCategoryDescription);
        JsonUtil.put(result, "setId", this.setId);
        JsonUtil.put(result, "latitude", this.latitude);
        JsonUtil.put(result, "longitude", this.longitude);

        JsonUtil.put(result, "isNew", this.isNew);
        JsonUtil.put(result, "brokerSystemCode", this.brokerSystemCode);
        JsonUtil.put(result, "isWithinIntentRegion", this.isWithinIntentRegion);
        JsonUtil.put(result, "didEnterIntentRegion", this.didEnterIntentRegion);
        JsonUtil.put(result, "didExitIntentRegion", this.didExitIntentRegion);
        JsonUtil.put(result, "has_kdp", this.hasKeyDevicePermissionFlag);
        JsonUtil.put(result, "has_kop", this.hasKeyOwnerPermissionFlag);
        JsonUtil.put(result, "is_kdp", this.isKeyDevicePermissionFlag);
        JsonUtil.put(result, "is_kop", this.isKeyOwnerPermissionFlag);

        // The cookie is stored as Base64 text and rebuilt with fillFromBytes in fromJson.
        if (authCookie != null)
            JsonUtil.put(result, "authCookie", Base64Codec.encode(authCookie.getData()));

        if (peripheral != null)
            JsonUtil.put(result, "peripheral", peripheral.toJson());

        if (metaData != null)
            JsonUtil.put(result, "metaData", JsonUtil.mapToJson(metaData));

        return result;
    }

    void fromJson(JSONObject source)
    {
        this.serialNumber = JsonUtil.getString(source, "serialNumber");
        this.deviceName = JsonUtil.getString(source, "deviceName");
        this.deviceDescription = JsonUtil.getString(source, "deviceDescription");

        this.lastRssiValue = JsonUtil.getInteger(source, "lastRssiValue");
        this.averageRssiValue = JsonUtil.getInteger(source, "averageRssiValue");
        this.accessCategory = JsonUtil.getString(source, "accessCategory");
        this.accessCategoryDescription = JsonUtil.getString(source, "accessCategoryDescription");
        this.accessStartDate = JsonUtil.getLong(source, "accessStartDate");
        this.accessEndDate = JsonUtil.getLong(source, "accessEndDate");
        this.ownerName = JsonUtil.getString(source, "ownerName");
        this.lastUpdated = JsonUtil.getLong(source, "lastUpdated");

        this.permissionId = JsonUtil.getLong(source, "permissionId");
        this.permissionName = JsonUtil.getString(source, "permissionName");
        this.permissionDescription = JsonUtil.getString(source, "permissionDescription");
        this.cardCategoryName = JsonUtil.getString(source, "cardCategoryName");
        this.cardCategoryDescription = JsonUtil.getString(source, "cardCategoryDescription");
        this.setId = JsonUtil.getString(source, "setId");
        this.latitude = JsonUtil.getDouble(source, "latitude", (Double) null);
        this.longitude = JsonUtil.getDouble(source, "longitude", (Double) null);

        this.isNew = JsonUtil.getBoolean(source, "isNew");
        this.brokerSystemCode = JsonUtil.getLong(source, "brokerSystemCode");
        this.isWithinIntentRegion = JsonUtil.getBoolean(source, "isWithinIntentRegion");
        this.didEnterIntentRegion = JsonUtil.getBoolean(source, "didEnterIntentRegion");
        this.didExitIntentRegion = JsonUtil.getBoolean(source, "didExitIntentRegion");
        this.hasKeyDevicePermissionFlag = JsonUtil.getBoolean(source, "has_kdp");
        this.hasKeyOwnerPermissionFlag = JsonUtil.getBoolean(source, "has_kop");
        this.isKeyDevicePermissionFlag = JsonUtil.getBoolean(source, "is_kdp");
        this.isKeyOwnerPermissionFlag = JsonUtil.getBoolean(source, "is_kop");

        final String authCookieData = JsonUtil.getString(source, "authCookie");
        // A missing cookie field leaves any existing cookie in place, unlike the peripheral, which
        // is always reset.
        final byte[] authCookieBytes = Base64Codec.decode(authCookieData);
        if (authCookieBytes != null) {
            authCookie = new AuthCookie();
            authCookie.fillFromBytes(authCookieBytes);
        }

        this.peripheral = null;
        final JSONObject peripheral = JsonUtil.getObject(JSONObject.class, source, "peripheral");
        if (peripheral != null) {
            this.peripheral = new BrokerPeripheral();
            this.peripheral.fromJson(peripheral);
        }

        final HashMap<String, String> metaData = JsonUtil.toStringMap(JsonUtil.getJsonObject(source, "metaData"));
        this.metaData.clear();
        if (metaData != null)
            this.metaData.putAll(metaData);
    }

    /**
     * Creates and populates a TRDevice from a JSON source.
     * @param source The JSON source representation of a TRDevice.
     * @return A new TRDevice populated from the JSON source.
     */
    static TRDevice createFromJson(JSONObject source)
    {
        if (source != null) {
            final TRDevice device = new TRDevice();
            device.fromJson(source);
            return device;
        }
        return null;
    }

    /**
     * Creates and populates a TRDevice from a JSON source, using the specified field name.
     * @param source The JSON source that contains the field with the TRDevice.
     * @param fieldName The field name that contains the TRDevice.
     * @return A new TRDevice populated from the JSON source at the specified field name.
     */
    @SuppressWarnings({"SameParameterValue"})
    static TRDevice createFromJsonField(JSONObject source, Object fieldName)
    {
        return createFromJson(JsonUtil.getObject(JSONObject.class, source, fieldName.toString()));
    }

    // region Parcelable Implementation

    public static final Creator<TRDevice> CREATOR = new Creator<TRDevice>() {
        public TRDevice readDevice(Parcel input) {
            return new TRDevice(input);
        }

        public TRDevice[] newDeviceArray(int size) {
            return new TRDevice[size];
        }

        @Override
        public TRDevice createFromParcel(Parcel parcel) {
            return readDevice(parcel);
        }

        @Override
        public TRDevice[] newArray(int size) {
            return newDeviceArray(size);
        }
    };

    // The parcel carries the whole device as one JSON string written by writeToParcel. A string
    // that fails to parse leaves every field unset, with isNew still true.
    private TRDevice(Parcel input) {
        final JSONObject json = JsonUtil.parseObject(input.readString());
        if (json != null)
            fromJson(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(toJson().toString());
    }

    // endregion

    final float getSecondsSinceLastUpdate() {
        final Long timeSinceLastUpdate = getTimeSinceLastUpdate();
        // A device that was never updated reports 0 seconds, the same as one that was just
        // updated.
        return timeSinceLastUpdate != null ? timeSinceLastUpdate / 1000.0f : 0;
    }

    final long getLastUpdatedMillis() {
        return getLastUpdated() != null ? getLastUpdated() : 0L;
    }

    final int getAverageRssiOrDefault() {
        // A missing average sorts as weaker than any real reading.
        return getAverageRssiValue() != null ? getAverageRssiValue() : Integer.MIN_VALUE;
    }

    public static Comparator<TRDevice> getRssiComparator(final boolean ascending)
    {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice trDevice, TRDevice trDevice2) {
                return compareDevices(trDevice, trDevice2);
            }

            public int compareDevices(TRDevice device1, TRDevice device2) {
                // A null device compares equal to anything, so a list containing nulls may not end
                // up in a consistent order.
                if (device1 != null && device2 != null)
                    return compareIntegers(device1.getAverageRssiValue(), device2.getAverageRssiValue(), ascending);
                return 0;
            }
        };
    }

    public static Comparator<TRDevice> getBatteryComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice trDevice, TRDevice trDevice2) {
                return compareDevices(trDevice, trDevice2);
            }

            public int compareDevices(TRDevice device1, TRDevice device2) {
                if (device1 != null && device2 != null)
                    return compareIntegers(device1.getBrokerBatteryLevel(), device2.getBrokerBatteryLevel(), ascending);
                return 0;
            }
        };
    }

    public static Comparator<TRDevice> getTimeSinceLastUpdateComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice trDevice, TRDevice trDevice2) {
                return compareDevices(trDevice, trDevice2);
            }

            public int compareDevices(TRDevice device1, TRDevice device2) {
                if (device1 != null && device2 != null)
                    return compareLongs(device1.getTimeSinceLastUpdate(), device2.getTimeSinceLastUpdate(), ascending);
                return 0;
            }
        };
    }

    public static Comparator<TRDevice> getSerialNumberComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice trDevice, TRDevice trDevice2) {
                return compareDevices(trDevice, trDevice2);
            }

            public int compareDevices(TRDevice device1, TRDevice device2) {
                if (device1 != null && device2 != null)
                    return compareLongs(device1.getSerialNumberAsLong(), device2.getSerialNumberAsLong(), ascending);
                return 0;
            }
        };
    }

    public static Comparator<TRDevice> getDeviceNameComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice trDevice, TRDevice trDevice2) {
                return compareDevices(trDevice, trDevice2);
            }

            public int compareDevices(TRDevice device1, TRDevice device2) {
                if (device1 != null && device2 != null)
                    return compareStrings(device1.getDeviceName(), device2.getDeviceName(), ascending);
                return 0;
            }
        };
    }

    // A null value, such as a device without a peripheral or without an update, sorts as smaller
    // than any real value.
    private static int compareIntegers(Integer value1, Integer value2, boolean ascending) {
        if (value1 == null || value2 == null)
            return value1 != null ? (ascending ? 1 : -1) : value2 != null ? (!ascending ? 1 : -1) : 0;
        if (value1 < value2)
            return !ascending ? 1 : -1;
        else if (value1 > value2)
            return ascending ? 1 : -1;
        else
            return 0;
    }

    private static int compareLongs(Long value1, Long value2, boolean ascending) {
        if (value1 == null || value2 == null)
            return value1 != null ? (ascending ? 1 : -1) : value2 != null ? (!ascending ? 1 : -1) : 0;
        if (value1 < value2)
            return !ascending ? 1 : -1;
        else if (value1 > value2)
            return ascending ? 1 : -1;
        else
            return 0;
    }

    private static int compareStrings(String value1, String value2, boolean ascending) {
        // Null names sort as the empty string, so they come first when ascending and last when
        // descending.
        if (ascending)
            return String.CASE_INSENSITIVE_ORDER.compare(nullToEmpty(value1), nullToEmpty(value2));
        else
            return String.CASE_INSENSITIVE_ORDER.compare(nullToEmpty(value2), nullToEmpty(value1));
    }

    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }
}
