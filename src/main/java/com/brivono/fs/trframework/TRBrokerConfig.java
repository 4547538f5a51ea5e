/*
 * Holds one broker's configuration and status as plain fields and moves them between an Android
 * Parcel and JSON. Values come in through the TRDeviceName constructor, updateFromStatus and
 * updateFromDevice. The iBeacon and RMS switches share the configBits field, each using its own
 * mask value. writeToParcel turns the whole state into one string through toJson, and the private
 * Parcel constructor rebuilds it with fromJson, so a field written by only one of the two does not
 * survive a round trip. getRmsEventData builds an IV from the event counter, serial number and
 * brokerTime, then passes the stored encrypted bytes and key to CryptoUtil.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class TRBrokerConfig implements Parcelable {

    /**
     * Android rebuilds instances through CREATOR, which hands the parcel to the private Parcel
     * constructor so reading stays paired with writeToParcel.
     */
    public static final Creator<TRBrokerConfig> CREATOR = new Creator<TRBrokerConfig>() {
        @Override
        public TRBrokerConfig createFromParcel(Parcel in) {
            return new TRBrokerConfig(in);
        }

        @Override
        public TRBrokerConfig[] newArray(int size) {
            return new TRBrokerConfig[size];
        }
    };

    /**
     * Factor between the stored advertisingRate and the per-second value: the getter multiplies by
     * it and the setter divides by it.
     */
    public static final int TR_BROKER_ADVERTISEMENT_CONSTANT = 32;

    // This contains all of the items we need to save and restore.
    private enum JsonKey {
        /**
         * Each constant's name() is used as the JSON key in toJson and fromJson, so renaming a
         * constant changes the key that is written and read.
         */
        serialNumber,
        systemCode,
        familyCode,
        productCode,
        batteryLevel,
        batteryVoltage,
        firmwareVersion,
        upi,
        connectResponse,
        bluetoothMacAddress,
        txPower,
        advertisingRate,
        iBeaconProximityUuid,
        iBeaconTxPowerRef,
        iBeaconMajor,
        iBeaconMinor,
        iBeaconMacAddress,
        hardwareVersion,
        mainControllerVersion,
        bluetoothVersion,
        applicationVersion,
        brokerTime,
        phoneTime,
        configBits,
        derivedEventDataKey,
        testStampDate,
        gpsLatitude,
        gpsLongitude,
        lastEventCounter,
        lastEncryptedEventData
    }

    /**
     * serialNumber and brokerTime both feed the RMS decryption IV, and a brokerTime of 0 makes
     * getRmsEventData return null.
     */
    long serialNumber;
    long systemCode;
    int familyCode;
    int productCode;
    int batteryLevel;
    float batteryVoltage;
    int firmwareVersion;
    long upi;
    byte[] connectResponse;

    byte[] bluetoothMacAddress;
    int txPower;
    int advertisingRate;
    byte[] iBeaconProximityUuid;
    int iBeaconMajor;
    int iBeaconMinor;
    byte iBeaconTxPowerRef;
    byte[] iBeaconMacAddress;

    /**
     * Read as milliseconds since the epoch when getRmsEventData builds the stamp date.
     */
    long brokerTime;
    long phoneTime;
    long testStampDate;
    /**
     * Boxed so a missing location stays null instead of reading as 0.0; fromJson also keeps it
     * null when the key is absent.
     */
    Double gpsLatitude;
    Double gpsLongitude;

    /**
     * Flag masks in use: 1 for RMS events, 2 for RMS encryption, 4 for iBeacon enabled.
     */
    int configBits;

    TRComponentVersion hardwareVersion;
    TRComponentVersion mainControllerVersion;
    TRComponentVersion bluetoothVersion;
    TRComponentVersion applicationVersion;

    byte[] derivedEventDataKey;
    /**
     * Set only through setRtcTimestamp and never written by toJson, so it is null after the object
     * is unparceled.
     */
    Long rtcTimestamp;
    /**
     * Boxed so null can mean no counter yet; a null value makes getRmsEventData return null.
     */
    Integer lastEventCounter;
    byte[] rmsEncryptedEventData;


    /**
     * Leaves every field at its Java default: numbers zero, arrays, versions and boxed values
     * null, and configBits 0 so all flags read false.
     */
    TRBrokerConfig() {
        // Empty
    }

    /**
     * Creates a TRBrokerConfig from a broker device name.
     * @param advertisement The broker device name.
     */
    TRBrokerConfig(TRDeviceName advertisement) {
        // The period value goes through the per-second setter, which divides by 32 in integer
        // arithmetic: a period of 1000 is stored as 31.
        this.setAdvertisingRatePerSecond(advertisement.getBeaconPeriodMsOrDefault());
        this.txPower = advertisement.getBeaconTxPowerOrDefault();
        this.iBeaconMajor = advertisement.getIBeaconMajor();
        this.iBeaconMinor = advertisement.getIBeaconMinor();
        this.iBeaconTxPowerRef = advertisement.getIBeaconPowerOrDefault();
        this.iBeaconProximityUuid = advertisement.getIBeaconUuidBytes();
        // The iBeacon flag is set before the RMS flags; each uses a different mask within
        // configBits.
        this.setIBeaconEnabled(advertisement.isIBeaconEnabled());

        // "Encrypted" turns on both RMS flags, "Enabled" only the event flag, and any other value,
        // null included, clears both, because equalsIgnoreCase on the literal returns false for
        // null.
        String eventDataEnabled = advertisement.getEventDataEnabled();
        if ("Encrypted".equalsIgnoreCase(eventDataEnabled)) {
            this.setRmsEventEnabled(true);
            this.setRmsEncryptionEnabled(true);
        } else if ("Enabled".equalsIgnoreCase(eventDataEnabled)) {
            this.setRmsEventEnabled(true);
            this.setRmsEncryptionEnabled(false);
        } else {
            this.setRmsEventEnabled(false);
            this.setRmsEncryptionEnabled(false);
        }
    }


    public long getSerialNumber() {
        return serialNumber;
    }

    public long getSystemCode() {
        return systemCode;
    }

    public int getFamilyCode() {
        return familyCode;
    }

    public int getProductCode() {
        return productCode;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public float getBatteryVoltage() {
        return batteryVoltage;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public long getUpi() {
        return upi;
    }

    public byte[] getConnectResponse() {
        return connectResponse;
    }

    public byte[] getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getAdvertisingRate() {
        return advertisingRate;
    }

    public void setAdvertisingRate(int advertisingRate) {
        this.advertisingRate = advertisingRate;
    }

    /**
     * Multiplies back by 32, so a value passed to setAdvertisingRatePerSecond returns rounded down
     * to a multiple of 32: 1000 in, 31 stored, 992 out.
     */
    public int getAdvertisingRatePerSecond() {
        return advertisingRate * TR_BROKER_ADVERTISEMENT_CONSTANT;
    }

    public void setAdvertisingRatePerSecond(int advertisingRatePerSecond) {
        // Both operands are int, so the division truncates before Math.floor is applied; a
        // negative input truncates toward zero, for example -40 becomes -1.
        double value = advertisingRatePerSecond / TR_BROKER_ADVERTISEMENT_CONSTANT;
        this.advertisingRate = (int) Math.floor(value);
    }

    public boolean isRmsSupported() {
        // All firmware revisions equal to and above this version support RMS.
        return (this.firmwareVersion >= 5);
    }

    public boolean isRmsEventEnabled() {
        // Mask 1 of configBits; the encryption and iBeacon flags use masks 2 and 4.
        return ByteUtil.hasFlag(this.configBits, 1);
    }

    public void setRmsEventEnabled(boolean isEnabled) {
        this.configBits = ByteUtil.setFlag(this.configBits, 1, isEnabled);
    }

    public boolean isRmsEncryptionEnabled() {
        return ByteUtil.hasFlag(this.configBits, 2);
    }

    public void setRmsEncryptionEnabled(boolean isEnabled) {
        this.configBits = ByteUtil.setFlag(this.configBits, 2, isEnabled);
    }

    public boolean isIBeaconIsSupported() {
        // All firmware revisions equal to and above this version support iBeacon.
        return (this.firmwareVersion >= 5);
    }

    /**
     * Mask 4 is shared with the TRDeviceName constructor, which sets it from the advertisement.
     */
    public boolean isIBeaconEnabled() {
        return ByteUtil.hasFlag(this.configBits, 4);
    }

    public void setIBeaconEnabled(boolean isEnabled) {
        this.configBits = ByteUtil.setFlag(this.configBits, 4, isEnabled);
    }

    public byte[] getIBeaconProximityUuid() {
        return iBeaconProximityUuid;
    }

    public void setIBeaconProximityUuid(byte[] iBeaconProximityUuid) {
        this.iBeaconProximityUuid = iBeaconProximityUuid;
    }

    public byte getIBeaconTxPowerRef() {
        return iBeaconTxPowerRef;
    }

    public void setIBeaconTxPowerRef(byte iBeaconTxPowerRef) {
        this.iBeaconTxPowerRef = iBeaconTxPowerRef;
    }

    public int getIBeaconMajor() {
        return iBeaconMajor;
    }

    public void setIBeaconMajor(int iBeaconMajor) {
        this.iBeaconMajor = iBeaconMajor;
    }

    public int getIBeaconMinor() {
        return iBeaconMinor;
    }

    public void setIBeaconMinor(int iBeaconMinor) {
        this.iBeaconMinor = iBeaconMinor;
    }

    public byte[] getIBeaconMacAddress() {
        return iBeaconMacAddress;
    }

    /**
     * Decrypts the RMS event data with the derived event data key.
     * @return The decrypted event data, or null if it can't be decrypted.
     */
    public byte[] getRmsEventData() {
        // Stays null unless every check below passes; otherwise it holds whatever decryptEventData
        // returns.
        byte[] decryptedEventData = null;

        // Make sure we have all the info we need.
        if (this.isRmsSupported() && this.isRmsEncryptionEnabled()
                && this.derivedEventDataKey != null && this.lastEventCounter != null
                && this.rmsEncryptedEventData != null && this.brokerTime != 0L) {
            // The IV is built from the last event counter, the broker serial number
            // and the broker stamp date (year, month and day packed into bytes).
            byte[] decryptionIv = new byte[16];
            // Zeroes all 16 bytes so any bytes after the packed fields stay 0 in the IV.
            ByteUtil.clearBytes(decryptionIv, 0, decryptionIv.length);

            int offset = 0;
            // offset advances by each write's return value, so the counter, serial number and two
            // stamp bytes sit back to back from byte 0; changing their order changes the IV and
            // breaks decryption.
            offset += ByteUtil.writeUInt16(1, decryptionIv, offset, this.lastEventCounter);

            offset += ByteUtil.writeUInt32(1, decryptionIv, offset, this.serialNumber);

            Calendar stampDateCalendar = new GregorianCalendar();
            // UTC keeps the derived day from shifting with the phone's time zone.
            stampDateCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            stampDateCalendar.setTimeInMillis(this.brokerTime);

            int stampYear = stampDateCalendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so adding 1 gives months 1 to 12 for the bit
            // packing below.
            int stampMonth = stampDateCalendar.get(Calendar.MONTH) + 1;
            int stampDay = stampDateCalendar.get(Calendar.DAY_OF_MONTH);

            // Year minus 2000 fills the upper bits and month bit 3 fills bit 0: a year offset of
            // 23 with month 10 gives (23 << 1) | 1 = 47.
            int stampYearAndMonth = (((stampYear - 2000) << 1) | ((stampMonth & 0x08) >> 3));
            offset += ByteUtil.writeByte(decryptionIv, offset, stampYearAndMonth);

            // The low three month bits go to the top of the byte and the day fills the low five
            // bits: month 10 and day 9 give (2 << 5) | 9 = 73.
            int stampMonthAndDay = (((stampMonth & 0x07) << 5) | (stampDay & 0x1F));
            offset += ByteUtil.writeByte(decryptionIv, offset, stampMonthAndDay);

            TrLogger.logDebug(getClass(), "getRmsEventData", "RMS IV: " + StringUtil.bytesToHex(decryptionIv));

            // At this point we have our key and our IV, so we're ready to decrypt!
            decryptedEventData = CryptoUtil.decryptEventData(this.derivedEventDataKey, decryptionIv, this.rmsEncryptedEventData);
        }

        return decryptedEventData;
    }

    public TRComponentVersion getHardwareVersion() {
        return hardwareVersion;
    }

    public TRComponentVersion getMainControllerVersion() {
        return mainControllerVersion;
    }

    public TRComponentVersion getBluetoothVersion() {
        return bluetoothVersion;
    }

    public TRComponentVersion getApplicationVersion() {
        return applicationVersion;
    }

    public long getBrokerTime() {
        return brokerTime;
    }

    public long getPhoneTime() {
        return phoneTime;
    }

    public long getTestStampDate() {
        return testStampDate;
    }

    /**
     * Null until updateFromDevice runs or JSON supplies it.
     */
    public Double getGpsLatitude() {
        return this.gpsLatitude;
    }

    public Double getGpsLongitude() {
        return this.gpsLongitude;
    }

    public Long getRtcTimestamp() {
        return rtcTimestamp;
    }

    public void setRtcTimestamp(Long rtcTimestamp) {
        this.rtcTimestamp = rtcTimestamp;
    }

    /**
     * Overwrites the identity, battery, firmware and time fields only; configBits, iBeacon,
     * advertising and RMS values keep whatever they held.
     */
    void updateFromStatus(SessionState statusResponse) {
        this.serialNumber = statusResponse.startTime;
        this.systemCode = statusResponse.endTime;
        this.familyCode = statusResponse.tempCode;
        this.productCode = statusResponse.retryCount;
        this.batteryLevel = statusResponse.getStatusCode();
        this.batteryVoltage = statusResponse.getVoltage();
        this.connectResponse = ArrayUtils.copyOf(statusResponse.startConnectionReply);
        this.firmwareVersion = statusResponse.firmwareVersion;
        this.brokerTime = statusResponse.elapsed;
        this.phoneTime = statusResponse.phoneTime;
    }

    /**
     * Updates the broker configuration from a device.
     * @param device Device to update the configuration from.
     */
    void updateFromDevice(TRDevice device) {
        // A null device leaves every field unchanged; otherwise the device's values, nulls
        // included, replace the previous location and RMS data.
        if (device != null) {
            this.gpsLatitude = device.getLatitude();
            this.gpsLongitude = device.getLongitude();

            // Update RMS event values.
            this.lastEventCounter = device.getRmsEventCounter();
            this.rmsEncryptedEventData = device.getRmsEncryptedEventData();
        }
    }

    @Override
    public String toString() {
        // Any exception while formatting falls back to Object.toString, so this method does not
        // propagate errors.
        try {
            StringBuilder txt = new StringBuilder();

            txt.append("\nSerial Number: " + this.serialNumber);
            // Prints the system code as at least eight uppercase hex digits, zero padded, with
            // Locale.US fixing the formatting.
            txt.append("\nSystem Code: " + String.format(Locale.US, "%08X", this.systemCode));
            txt.append("\nTX Power: " + this.txPower);
            // Shows the per-second value first and the raw stored rate in brackets, e.g. 992 (31).
            txt.append("\nBeacon Rate: " + this.getAdvertisingRatePerSecond() + " (" + this.advertisingRate + ")");
            txt.append("\nConfig Bits: " + StringUtil.toBinaryString(this.configBits));
            txt.append("\nUPI: " + this.upi);
            txt.append("\nRMS Event Enabled: " + this.isRmsEventEnabled());
            txt.append("\nRMS Encryption Enabled: " + this.isRmsEncryptionEnabled());
            txt.append("\niBeacon Enabled: " + this.isIBeaconEnabled());
            txt.append("\niBeacon UUID: " + StringUtil.bytesToHex(this.iBeaconProximityUuid));
            txt.append("\niBeacon Power Ref: " + this.iBeaconTxPowerRef);
            txt.append("\niBeacon Major: " + this.iBeaconMajor);
            txt.append("\niBeacon Minor: " + this.iBeaconMinor);
            txt.append("\nHardware Version: " + (this.hardwareVersion != null ? this.hardwareVersion.getFormattedVersion() : "null"));
            txt.append("\nMain Controller Version: " + (this.mainControllerVersion != null ? this.mainControllerVersion.getFormattedVersion() : "null"));
            txt.append("\nSOC Bluetooth Version: " + (this.bluetoothVersion != null ? this.bluetoothVersion.getFormattedVersion() : "null"));
            txt.append("\nSOC Application Version: " + (this.applicationVersion != null ? this.applicationVersion.getFormattedVersion() : "null"));
            txt.append("\nTest Stamp: " + DateUtil.formatUtc(this.testStampDate));

            return txt.toString();
        } catch (Exception e) {
            return super.toString();
        }
    }

    public String getFirmwareVersionSummary() {
        // Fixed order: main controller, Bluetooth, application, hardware; null components are
        // skipped, so no empty entries appear between the spaces.
        ArrayList<String> componentStrings = new ArrayList<>();

        if (this.mainControllerVersion != null) {
            componentStrings.add(this.mainControllerVersion.toDisplayString());
        }

        if (this.bluetoothVersion != null) {
            componentStrings.add(this.bluetoothVersion.toDisplayString());
        }

        if (this.applicationVersion != null) {
            componentStrings.add(this.applicationVersion.toDisplayString());
        }

        if (this.hardwareVersion != null) {
            componentStrings.add(this.hardwareVersion.toDisplayString());
        }

        return StringUtil.join(componentStrings, " ");
    }


    /**
     * Byte arrays are written as hex strings and component versions as nested JSON; a null version
     * writes no key at all.
     */
    private JSONObject toJson() {
        JSONObject busJson = new JSONObject();

        JsonUtil.put(busJson, JsonKey.serialNumber, this.serialNumber);
        JsonUtil.put(busJson, JsonKey.systemCode, this.systemCode);
        JsonUtil.put(busJson, JsonKey.familyCode, this.familyCode);
        JsonUtil.put(busJson, JsonKey.productCode, this.productCode);
        JsonUtil.put(busJson, JsonKey.batteryLevel, this.batteryLevel);
        JsonUtil.put(busJson, JsonKey.batteryVoltage, this.batteryVoltage);
        JsonUtil.put(busJson, JsonKey.firmwareVersion, this.firmwareVersion);
        JsonUtil.put(busJson, JsonKey.upi, this.upi);
        JsonUtil.put(busJson, JsonKey.connectResponse, StringUtil.bytesToHex(this.connectResponse));
        JsonUtil.put(busJson, JsonKey.bluetoothMacAddress, StringUtil.bytesToHex(this.bluetoothMacAddress));
        JsonUtil.put(busJson, JsonKey.txPower, this.txPower);
        JsonUtil.put(busJson, JsonKey.advertisingRate, this.advertisingRate);
        JsonUtil.put(busJson, JsonKey.iBeaconProximityUuid, StringUtil.bytesToHex(this.iBeaconProximityUuid));
        JsonUtil.put(busJson, JsonKey.iBeaconTxPowerRef, this.iBeaconTxPowerRef);
        JsonUtil.put(busJson, JsonKey.iBeaconMajor, this.iBeaconMajor);
        JsonUtil.put(busJson, JsonKey.iBeaconMinor, this.iBeaconMinor);
        JsonUtil.put(busJson, JsonKey.iBeaconMacAddress, StringUtil.bytesToHex(this.iBeaconMacAddress));

        // The counter is boxed and may be null when written.
        JsonUtil.put(busJson, JsonKey.lastEventCounter, this.lastEventCounter);
        JsonUtil.put(busJson, JsonKey.lastEncryptedEventData, StringUtil.bytesToHex(this.rmsEncryptedEventData));

        if (this.hardwareVersion != null) {
            JsonUtil.put(busJson, JsonKey.hardwareVersion, this.hardwareVersion.toJson());
        }

        if (this.mainControllerVersion != null) {
            JsonUtil.put(busJson, JsonKey.mainControllerVersion, this.mainControllerVersion.toJson());
        }

        if (this.bluetoothVersion != null) {
            JsonUtil.put(busJson, JsonKey.bluetoothVersion, this.bluetoothVersion.toJson());
        }

        if (this.applicationVersion != null) {
            JsonUtil.put(busJson, JsonKey.applicationVersion, this.applicationVersion.toJson());
        }

        // rtcTimestamp has no key here, so it is not carried through a parcel.
        JsonUtil.put(busJson, JsonKey.brokerTime, this.brokerTime);
        JsonUtil.put(busJson, JsonKey.phoneTime, this.phoneTime);
        JsonUtil.put(busJson, JsonKey.configBits, this.configBits);
        JsonUtil.put(busJson, JsonKey.derivedEventDataKey, this.derivedEventDataKey);
        JsonUtil.put(busJson, JsonKey.testStampDate, this.testStampDate);
        JsonUtil.put(busJson, JsonKey.gpsLatitude, this.gpsLatitude);
        JsonUtil.put(busJson, JsonKey.gpsLongitude, this.gpsLongitude);

        return busJson;
    }

    /**
     * Must read the same keys toJson writes; a key written by only one side is lost on a round
     * trip.
     */
    private void fromJson(JSONObject busJson) {
        this.serialNumber = JsonUtil.getLong(busJson, JsonKey.serialNumber.name());
        this.systemCode = JsonUtil.getLong(busJson, JsonKey.systemCode.name());
        this.familyCode = JsonUtil.getInt(busJson, JsonKey.familyCode.name());
        this.productCode = JsonUtil.getInt(busJson, JsonKey.productCode.name());
        this.batteryLevel = JsonUtil.getInt(busJson, JsonKey.batteryLevel.name());
        // Read back as a double so voltage keeps its fractional part when restored.
        Double batteryVoltage = JsonUtil.getDouble(busJson, JsonKey.batteryVoltage.name(), (Double) null);
        // A missing voltage becomes 0f.
        this.batteryVoltage = batteryVoltage != null ? batteryVoltage.floatValue() : 0f;
        this.firmwareVersion = JsonUtil.getInt(busJson, JsonKey.firmwareVersion.name());
        this.upi = JsonUtil.getLong(busJson, JsonKey.upi.name());
        this.connectResponse = StringUtil.hexToBytes(JsonUtil.getString(busJson, JsonKey.connectResponse.name()));
        this.bluetoothMacAddress = StringUtil.hexToBytes(JsonUtil.getString(busJson, JsonKey.bluetoothMacAddress.name()));
        this.txPower = JsonUtil.getInt(busJson, JsonKey.txPower.name());
        this.advertisingRate = JsonUtil.getInt(busJson, JsonKey.advertisingRate.name());
        this.iBeaconProximityUuid = StringUtil.hexToBytes(JsonUtil.getString(busJson, JsonKey.iBeaconProximityUuid.name()));
        // The value was written from a byte, so narrowing the int back to byte restores it within
        // -128 to 127.
        this.iBeaconTxPowerRef = (byte) JsonUtil.getInt(busJson, JsonKey.iBeaconTxPowerRef.name());
        this.iBeaconMajor = JsonUtil.getInt(busJson, JsonKey.iBeaconMajor.name());
        this.iBeaconMinor = JsonUtil.getInt(busJson, JsonKey.iBeaconMinor.name());
        this.iBeaconMacAddress = StringUtil.hexToBytes(JsonUtil.getString(busJson, JsonKey.iBeaconMacAddress.name()));

        this.hardwareVersion = TRComponentVersion.parseFromJsonKey(busJson, JsonKey.hardwareVersion);
        this.mainControllerVersion = TRComponentVersion.parseFromJsonKey(busJson, JsonKey.mainControllerVersion);
        this.bluetoothVersion = TRComponentVersion.parseFromJsonKey(busJson, JsonKey.bluetoothVersion);
        this.applicationVersion = TRComponentVersion.parseFromJsonKey(busJson, JsonKey.applicationVersion);

        this.brokerTime = JsonUtil.getLong(busJson, JsonKey.brokerTime.name());
        this.phoneTime = JsonUtil.getLong(busJson, JsonKey.phoneTime.name());
        this.configBits = JsonUtil.getInt(busJson, JsonKey.configBits.name());
        this.derivedEventDataKey = StringUtil.hexToBytes(JsonUtil.getString(busJson, JsonKey.derivedEventDataKey.name()));
        this.testStampDate = JsonUtil.getLong(busJson, JsonKey.testStampDate.name());
        // A null default keeps missing coordinates null rather than 0.0, matching the boxed
        // fields.
        this.gpsLatitude = JsonUtil.getDouble(busJson, JsonKey.gpsLatitude.name(), (Double) null);
        this.gpsLongitude = JsonUtil.getDouble(busJson, JsonKey.gpsLongitude.name(), (Double) null);

        this.lastEventCounter = JsonUtil.getInt(busJson, JsonKey.lastEventCounter.name());
        this.rmsEncryptedEventData = StringUtil.hexToBytes(JsonUtil.getString(busJson, JsonKey.lastEncryptedEventData.name()));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole state travels as one JSON string; the Parcel constructor reads exactly one
        // string back, so the two must stay in step.
        JSONObject busJson = this.toJson();
        dest.writeString(busJson.toString());
    }

    private TRBrokerConfig(Parcel in) {
        String busJsonStr = in.readString();
        JSONObject busJson = JsonUtil.parse(busJsonStr);
        // If parsing yields null, every field keeps the defaults of the no-argument constructor.
        if (busJson != null) {
            this.fromJson(busJson);
        }
    }
}
