/*
 * Holds a device name record: beacon timing and power, iBeacon identity, location and description,
 * along with its owner and the serial of the device assigned to it. An instance is built from a
 * DeviceRecord, or rebuilt from a Parcel that holds one JSON string written by toJson and read
 * back by fromJson. Boxed fields keep "unset" apart from zero, so a null survives the JSON round
 * trip. The package-private OrDefault getters turn unset values into fixed fallbacks for code that
 * needs primitives. The UUID is held as raw bytes and appears as hex text in the JSON and in the
 * public getter.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class TRDeviceName implements Parcelable {
    public Long getAccessCategoryId() {
        return accessCategoryId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Integer getBeaconPeriodMs() {
        return beaconPeriodMs;
    }

    public Integer getBeaconTxPower() {
        return beaconTxPower;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Long getDeviceNameId() {
        return deviceNameId;
    }

    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    public Boolean getiBeaconEnabled() {
        return iBeaconEnabled;
    }

    public String getEventDataEnabled() {
        return eventDataEnabled;
    }

    // Hex of the stored bytes as they are; unlike getIBeaconUuidBytes, a missing or wrong-length
    // value is not replaced by the 16-byte fallback here.
    public String getIBeaconUuid() {
        return StringUtil.bytesToHex(iBeaconUuidBytes);
    }

    public Integer getIBeaconMajor() {
        return iBeaconMajor;
    }

    public Integer getIBeaconMinor() {
        return iBeaconMinor;
    }

    public Byte getIBeaconPower() {
        return iBeaconPower;
    }

    // Boxed so that null means no value; the public getters pass that null through.
    private Long accessCategoryId;
    private Long ownerId;
    private Integer beaconPeriodMs;
    private Integer beaconTxPower;

    private String description;
    private String deviceName;
    private Long deviceNameId;
    private Double gpsLatitude;
    private Double gpsLongitude;
    private Boolean iBeaconEnabled;
    private String eventDataEnabled;
    private byte[] iBeaconUuidBytes;
    private Integer iBeaconMajor;
    private Integer iBeaconMinor;
    private Byte iBeaconPower;

    private TROwner owner;

    // Not copied from DeviceRecord, so it is null after the record constructor; only the setter
    // and fromJson fill it.
    private Long assignedDeviceSerial;

    public Long getAssignedDeviceSerial() {
        return assignedDeviceSerial;
    }

    public TROwner getOwner() {
        return owner;
    }

    public void setOwner(TROwner owner) {
        this.owner = owner;
    }

    void setAssignedDeviceSerial(Long assignedDeviceSerial) {
        this.assignedDeviceSerial = assignedDeviceSerial;
    }

    // The constant names are the JSON keys; the iBeaconUuid key holds the hex form of the UUID
    // bytes.
    private enum NameKey {
        accessCategoryId,
        ownerId,
        beaconPeriodMs,
        beaconTxPower,
        description,
        deviceName,
        deviceNameId,
        gpsLatitude,
        gpsLongitude,
        iBeaconEnabled,
        eventDataEnabled,
        iBeaconUuid,
        iBeaconMajor,
        iBeaconMinor,
        iBeaconPower,
        assignedDeviceSerial,
        owner,
    }

    // 1024 and 100 are the same values TRDeviceInstallRequest.createBrokerConfig uses when there
    // is no device name.
    int getBeaconPeriodMsOrDefault() {
        return (beaconPeriodMs != null) ? beaconPeriodMs : 1024;
    }

    int getBeaconTxPowerOrDefault() {
        return (beaconTxPower != null) ? beaconTxPower : 100;
    }

    int getIBeaconMajorOrDefault() {
        return (iBeaconMajor != null) ? iBeaconMajor : 0;
    }

    int getIBeaconMinorOrDefault() {
        return (iBeaconMinor != null) ? iBeaconMinor : 0;
    }

    byte getIBeaconPowerOrDefault() {
        return (iBeaconPower != null) ? iBeaconPower : 0;
    }

    // A 16-element array held in a static field and shared by every instance.
    static class DefaultUuidHolder {
        final static byte zeroUuid[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    }

    // Stored bytes are used only when exactly 16 long; null or, for example, 10 bytes yield the
    // shared array, returned as is rather than copied.
    byte[] getIBeaconUuidBytes() {
        return ((iBeaconUuidBytes != null) && (iBeaconUuidBytes.length == 16)) ? iBeaconUuidBytes : DefaultUuidHolder.zeroUuid;
    }

    // Unset counts as disabled.
    boolean isIBeaconEnabled() {
        return (iBeaconEnabled != null) ? iBeaconEnabled : false;
    }

    // assignedDeviceSerial is not taken from the record and stays null until set.
    TRDeviceName(DeviceRecord deviceRecord, TROwner owner) {
        this.owner = owner;
        this.accessCategoryId = deviceRecord.getAccessCategoryId();
        this.ownerId = deviceRecord.getOwnerId();
        this.beaconPeriodMs = deviceRecord.getBeaconPeriodMs();
        this.beaconTxPower = deviceRecord.getBeaconTxPower();
        this.description = deviceRecord.getDescription();
        this.deviceName = deviceRecord.getDeviceName();
        this.deviceNameId = deviceRecord.getDeviceNameId();
        this.gpsLatitude = deviceRecord.getGpsLatitude();
        this.gpsLongitude = deviceRecord.getGpsLongitude();
        this.eventDataEnabled = deviceRecord.getEventDataEnabled();
        this.iBeaconEnabled = deviceRecord.getIbeaconEnabled();
        this.iBeaconUuidBytes = deviceRecord.getIbeaconUuid();
        this.iBeaconMajor = deviceRecord.getIbeaconMajor();
        this.iBeaconMinor = deviceRecord.getIbeaconMinor();
        this.iBeaconPower = deviceRecord.getIbeaconPower();
    }

    // Any exception during formatting falls back to Object's default string instead of
    // propagating.
    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "deviceName: %s, deviceNameId: %d, ownerId: %d",
                                            deviceName, deviceNameId, ownerId);
        } catch (Exception e) {
            return super.toString();
        }
    }

    // Every scalar field goes to JsonUtil.put even when null, and the UUID goes through
    // bytesToHex; the owner is nested only when non-null.
    private JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        JsonUtil.put(jObj, NameKey.accessCategoryId, accessCategoryId);
        JsonUtil.put(jObj, NameKey.ownerId, ownerId);
        JsonUtil.put(jObj, NameKey.beaconPeriodMs, beaconPeriodMs);
        JsonUtil.put(jObj, NameKey.beaconTxPower, beaconTxPower);
        JsonUtil.put(jObj, NameKey.description, description);
        JsonUtil.put(jObj, NameKey.deviceName, deviceName);
        JsonUtil.put(jObj, NameKey.deviceNameId, deviceNameId);
        JsonUtil.put(jObj, NameKey.gpsLatitude, gpsLatitude);
        JsonUtil.put(jObj, NameKey.gpsLongitude, gpsLongitude);
        JsonUtil.put(jObj, NameKey.iBeaconEnabled, iBeaconEnabled);
        JsonUtil.put(jObj, NameKey.eventDataEnabled, eventDataEnabled);
        JsonUtil.put(jObj, NameKey.iBeaconUuid, StringUtil.bytesToHex(iBeaconUuidBytes));
        JsonUtil.put(jObj, NameKey.iBeaconMajor, iBeaconMajor);
        JsonUtil.put(jObj, NameKey.iBeaconMinor, iBeaconMinor);
        JsonUtil.put(jObj, NameKey.iBeaconPower, iBeaconPower);
        JsonUtil.put(jObj, NameKey.assignedDeviceSerial, assignedDeviceSerial);
        if (owner != null) {
            JsonUtil.put(jObj, NameKey.owner, owner.toJson());
        }
        return jObj;
    }

    // The GPS fields pass an explicit null default, so a missing coordinate stays null rather than
    // becoming a number.
    private void fromJson(JSONObject jObj) {
        this.accessCategoryId = JsonUtil.getLong(jObj, NameKey.accessCategoryId.name());
        this.ownerId = JsonUtil.getLong(jObj, NameKey.ownerId.name());
        this.beaconPeriodMs = JsonUtil.getInteger(jObj, NameKey.beaconPeriodMs.name());
        this.beaconTxPower = JsonUtil.getInteger(jObj, NameKey.beaconTxPower.name());
        this.description = JsonUtil.getString(jObj, NameKey.description.name());
        this.deviceName = JsonUtil.getString(jObj, NameKey.deviceName.name());
        this.deviceNameId = JsonUtil.getLong(jObj, NameKey.deviceNameId.name());
        this.gpsLatitude = JsonUtil.getDouble(jObj, NameKey.gpsLatitude.name(), (Double) null);
        this.gpsLongitude = JsonUtil.getDouble(jObj, NameKey.gpsLongitude.name(), (Double) null);
        this.iBeaconEnabled = JsonUtil.getBoolean(jObj, NameKey.iBeaconEnabled.name());
        this.eventDataEnabled = JsonUtil.getString(jObj, NameKey.eventDataEnabled.name());
        // Reverses the hex encoding that toJson applied, so the bytes round-trip through the
        // iBeaconUuid key.
        this.iBeaconUuidBytes = StringUtil.hexToBytes(JsonUtil.getString(jObj, NameKey.iBeaconUuid.name()));
        this.iBeaconMajor = JsonUtil.getInteger(jObj, NameKey.iBeaconMajor.name());
        this.iBeaconMinor = JsonUtil.getInteger(jObj, NameKey.iBeaconMinor.name());
        // A missing power key leaves the power null. Values past a byte wrap around, so 200
        // becomes -56.
        Integer power = JsonUtil.getInteger(jObj, NameKey.iBeaconPower.name());
        this.iBeaconPower = (power != null) ? Byte.valueOf((byte) (int) power) : null;
        this.assignedDeviceSerial = JsonUtil.getLong(jObj, NameKey.assignedDeviceSerial.name());
        // Cleared first so that an owner from earlier does not linger when the JSON has no owner
        // object.
        this.owner = null;
        JSONObject ownerJson = JsonUtil.getObject(jObj, NameKey.owner.name());
        if (ownerJson != null) {
            this.owner = new TROwner();
            this.owner.fromJson(ownerJson);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<TRDeviceName> CREATOR = new Creator() {

        @Override
        public TRDeviceName createFromParcel(Parcel parcel) {
            return new TRDeviceName(parcel);
        }

        @Override
        public TRDeviceName[] newArray(int i) {
            return new TRDeviceName[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // When the string does not parse to an object, every field stays null, including the owner.
    private TRDeviceName(Parcel in) {
        JSONObject jObj = JsonUtil.parseObject(in.readString());
        if (jObj != null) {
            fromJson(jObj);
        }
    }
}
