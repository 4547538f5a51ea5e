/*
 * Holds one device record and moves it between a tr_device_entity table row, through the column
 * lists, toContentValues and loadFromCursor, and a JSON object built by toJson. Three static
 * factories fill only the fields their source supplies: a broker configuration, an install
 * request, or a firmware configuration. Fields a factory does not set stay null. fieldList names,
 * in one joined string, the JSON keys whose values a factory filled.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

class DeviceEntity implements DbEntity, DbRecord {

    /**
     * Value of the id column, generated by the database through AUTOINCREMENT; no factory sets it,
     * and toJson leaves it out.
     */
    private Long rowId;

    private Long ownerId;

    private Long serialNumber;

    /**
     * Written to JSON in hex through StringUtil.toHexString with width argument 8, and only when
     * non-null.
     */
    private Long systemCode;

    private Long deviceNameId;

    private Integer beaconPeriodMs;

    private Integer beaconTxPower;

    private String replacementReason;

    private String firmwareSetVersion;

    /**
     * Names of JSON keys as written by toJson, such as "Version" from fromFirmwareConfig.
     */
    private String fieldList;

    /**
     * One of "Encrypted", "Enabled" or "Disabled" when set by fromBrokerConfig.
     */
    private String eventDataEnabled;

    private Boolean ibeaconEnabled;

    private String ibeaconUuid;

    private Integer ibeaconMajor;

    private Integer ibeaconMinor;

    private Byte ibeaconPower;

    private String ibeaconMac;

    private String macAddress;

    private Long upi;

    Long getRowId() {
        return rowId;
    }

    Long getOwnerId() {
        return ownerId;
    }

    Long getSerialNumber() {
        return serialNumber;
    }

    Long getSystemCode() {
        return systemCode;
    }

    Long getDeviceNameId() {
        return deviceNameId;
    }

    Integer getBeaconPeriodMs() {
        return beaconPeriodMs;
    }

    Integer getBeaconTxPower() {
        return beaconTxPower;
    }

    String getReplacementReason(){
        return replacementReason;
    }

    String getFirmwareSetVersion() {
        return firmwareSetVersion;
    }

    String getFieldList() {
        return fieldList;
    }

    String getEventDataEnabled() {
        return eventDataEnabled;
    }

    Boolean getIbeaconEnabled() {
        return ibeaconEnabled;
    }

    String getIbeaconUuid() {
        return ibeaconUuid;
    }

    Integer getIbeaconMajor() {
        return ibeaconMajor;
    }

    Integer getIbeaconMinor() {
        return ibeaconMinor;
    }

    Byte getIbeaconPower() {
        return ibeaconPower;
    }

    String getIbeaconMac() {
        return ibeaconMac;
    }

    String getMacAddress() { return macAddress; }

    Long getUpi() { return upi; }

    @Override
    public String toString() {
        String out;
        // Any exception from String.format is caught and Object.toString is returned instead; %X
        // prints systemCode in upper-case hex, for example 255 as FF.
        try {
            out = String.format(Locale.US,
                    "id: %d, serialNumber: %d, systemCode: %X",
                    rowId,
                    serialNumber,
                    systemCode);
        }catch (Exception ex){
            out = super.toString();
        }
        return out;
    }

    @Override
    public final String getTableName() {
        return "tr_device_entity";
    }

    @Override
    public final String getPrimaryKeyColumn() {
        // No separate key column is named here; the id column's type declares PRIMARY KEY
        // AUTOINCREMENT instead.
        return null;
    }

    @Override
    public final String[] getColumnNames() {
        // Names stay index-aligned with getColumnTypes: both arrays hold 19 entries, so a new
        // column goes in both at the same position, and also into toContentValues and
        // loadFromCursor.
        return new String[]{
                "id",
                "owner_id",
                "serial_number",
                "system_code",
                "device_name_id",
                "beacon_period_ms",
                "beacon_tx_power",
                "replacement_reason",
                "firmware_set_version",
                "field_list",
                "event_data_enabled",
                "ibeacon_enabled",
                "ibeacon_uuid",
                "ibeacon_major",
                "ibeacon_minor",
                "ibeacon_power",
                "ibeacon_mac",
                "mac_address",
                "upi"};
    }

    @Override
    public final String[] getColumnTypes() {
        return new String[]{
                "INTEGER PRIMARY KEY AUTOINCREMENT",
                "INTEGER(8)",
                "INTEGER(8)",
                "INTEGER(8)",
                "INTEGER(8)",
                "INTEGER(4)",
                "INTEGER(4)",
                "TEXT",
                "TEXT",
                "TEXT",
                "TEXT",
                "INTEGER(1)",
                "TEXT",
                "INTEGER(4)",
                "INTEGER(4)",
                "INTEGER(4)",
                "TEXT",
                "TEXT",
                "INTEGER(8)"};
    }

    @Override
    public final String getWhereClause(){
        return String.format("%s = ?",
                "id");
    }

    @Override
    public final String[] getWhereArgs() {
        // Row lookup is by id alone; an entity with a null rowId yields the argument "null".
        return new String[]{
                String.valueOf(this.getRowId())};
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        ContentValuesUtil.putObject(cv, "id", this.getRowId());
        ContentValuesUtil.putObject(cv, "owner_id", this.getOwnerId());
        ContentValuesUtil.putObject(cv, "serial_number", this.getSerialNumber());
        ContentValuesUtil.putObject(cv, "system_code", this.getSystemCode());
        ContentValuesUtil.putObject(cv, "device_name_id", this.getDeviceNameId());
        ContentValuesUtil.putObject(cv, "beacon_period_ms", this.getBeaconPeriodMs());
        ContentValuesUtil.putObject(cv, "beacon_tx_power", this.getBeaconTxPower());
        ContentValuesUtil.putObject(cv, "replacement_reason", this.getReplacementReason());
        ContentValuesUtil.putObject(cv, "firmware_set_version", this.getFirmwareSetVersion());
        ContentValuesUtil.putObject(cv, "field_list", this.getFieldList());
        ContentValuesUtil.putObject(cv, "event_data_enabled", this.getEventDataEnabled());
        ContentValuesUtil.putObject(cv, "ibeacon_enabled", this.getIbeaconEnabled());
        ContentValuesUtil.putObject(cv, "ibeacon_uuid", this.getIbeaconUuid());
        ContentValuesUtil.putObject(cv, "ibeacon_major", this.getIbeaconMajor());
        ContentValuesUtil.putObject(cv, "ibeacon_minor", this.getIbeaconMinor());
        ContentValuesUtil.putObject(cv, "ibeacon_power", this.getIbeaconPower());
        ContentValuesUtil.putObject(cv, "ibeacon_mac", this.getIbeaconMac());
        ContentValuesUtil.putObject(cv, "mac_address", this.getMacAddress());
        ContentValuesUtil.putObject(cv, "upi", this.getUpi());
        return cv;
    }

    @Override
    public final void loadFromCursor(Cursor c){
        // Reads go by column name through CursorUtil, so the column order in the cursor does not
        // matter.
        rowId = CursorUtil.getLong(c, "id");
        ownerId = CursorUtil.getLong(c, "owner_id");
        serialNumber = CursorUtil.getLong(c, "serial_number");
        systemCode = CursorUtil.getLong(c, "system_code");
        deviceNameId = CursorUtil.getLong(c, "device_name_id");
        beaconPeriodMs = CursorUtil.getInteger(c, "beacon_period_ms");
        beaconTxPower = CursorUtil.getInteger(c, "beacon_tx_power");
        replacementReason = CursorUtil.getString(c, "replacement_reason");
        firmwareSetVersion = CursorUtil.getString(c, "firmware_set_version");
        fieldList = CursorUtil.getString(c, "field_list");
        eventDataEnabled = CursorUtil.getString(c, "event_data_enabled");
        ibeaconEnabled = CursorUtil.getBoolean(c, "ibeacon_enabled");
        ibeaconUuid = CursorUtil.getString(c, "ibeacon_uuid");
        ibeaconMajor = CursorUtil.getInteger(c, "ibeacon_major");
        ibeaconMinor = CursorUtil.getInteger(c, "ibeacon_minor");
        ibeaconPower = CursorUtil.getByte(c, "ibeacon_power");
        ibeaconMac = CursorUtil.getString(c, "ibeacon_mac");
        macAddress = CursorUtil.getString(c, "mac_address");
        upi = CursorUtil.getLong(c, "upi");
    }

    @Override
    public final JSONObject toJson() {
        // JSON key names differ from column names, for example beacon_tx_power becomes
        // BeaconTransmitPowerPercentage, and rowId is not written.
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "OwnerID", this.getOwnerId());
        JsonUtil.put(jsonObject, "SerialNumber", this.getSerialNumber());
        if (this.systemCode != null) {
            JsonUtil.put(jsonObject, "SystemCode", StringUtil.toHexString(this.systemCode, 8));
        }
        JsonUtil.put(jsonObject, "DeviceName_ID", this.getDeviceNameId());
        JsonUtil.put(jsonObject, "BeaconPeriodMs", this.getBeaconPeriodMs());
        JsonUtil.put(jsonObject, "BeaconTransmitPowerPercentage", this.getBeaconTxPower());
        JsonUtil.put(jsonObject, "ReplacementReason", this.getReplacementReason());
        JsonUtil.put(jsonObject, "Version", this.firmwareSetVersion);
        JsonUtil.put(jsonObject, "FieldList", this.getFieldList());
        JsonUtil.put(jsonObject, "EventDataEnabled", this.getEventDataEnabled());
        JsonUtil.put(jsonObject, "iBeaconEnabled", this.getIbeaconEnabled());
        JsonUtil.put(jsonObject, "iBeaconUUID", this.getIbeaconUuid());
        // Major and minor go out as hex strings through StringUtil.toHexString with width argument
        // 4.
        JsonUtil.put(jsonObject, "iBeaconMajorVer", StringUtil.toHexString(this.ibeaconMajor, 4));
        JsonUtil.put(jsonObject, "iBeaconMinorVer", StringUtil.toHexString(this.ibeaconMinor, 4));
        JsonUtil.put(jsonObject, "iBeaconPower", this.getIbeaconPower());
        JsonUtil.put(jsonObject, "iBeaconMac", this.getIbeaconMac());
        JsonUtil.put(jsonObject, "MACAddress", this.getMacAddress());
        JsonUtil.put(jsonObject, "UPI", this.getUpi());
        return jsonObject;
    }

    static DeviceEntity fromBrokerConfig(TRBrokerConfig broker){
        List<String> dataFields = new ArrayList<>();
        DeviceEntity de = new DeviceEntity();
        de.upi = broker.upi;
        // systemCode is left null, so toJson omits SystemCode for this record.
        de.systemCode = null;
        de.serialNumber = broker.serialNumber;
        de.beaconPeriodMs = broker.getAdvertisingRatePerSecond();
        de.beaconTxPower = broker.txPower;

        // These two keys are listed for every broker; the iBeacon keys below are added only when
        // the broker supports iBeacon.
        dataFields.add("BeaconPeriodMs");
        dataFields.add("BeaconTransmitPowerPercentage");
        if (broker.isIBeaconIsSupported()){
            // Encryption is checked first, so a broker with both encryption and events enabled
            // reports "Encrypted"; events alone give "Enabled", and neither gives "Disabled".
            if(broker.isRmsEncryptionEnabled()){
                de.eventDataEnabled = "Encrypted";
            }else if(broker.isRmsEventEnabled()){
                de.eventDataEnabled = "Enabled";
            }else {
                de.eventDataEnabled = "Disabled";
            }
            de.ibeaconEnabled = broker.isIBeaconEnabled();
            de.ibeaconUuid = StringUtil.bytesToHex(broker.iBeaconProximityUuid);
            de.ibeaconMajor = broker.iBeaconMajor;
            de.ibeaconMinor = broker.iBeaconMinor;
            de.ibeaconPower = broker.iBeaconTxPowerRef;
            de.ibeaconMac = StringUtil.bytesToHex(broker.iBeaconMacAddress);

            dataFields.add("EventDataEnabled");
            dataFields.add("iBeaconEnabled");
            dataFields.add("iBeaconUUID");
            dataFields.add("iBeaconPower");
            dataFields.add("iBeaconMajorVer");
            dataFields.add("iBeaconMinorVer");
            dataFields.add("iBeaconMac");
        }
        // Without iBeacon support the list holds only BeaconPeriodMs and
        // BeaconTransmitPowerPercentage, and every iBeacon field stays null.
        de.fieldList = StringUtil.join(dataFields, ",");
        return de;
    }

    static DeviceEntity fromInstallRequest(TRDeviceInstallRequest installRequest) {
        // Values come from the configuration after programming; owner must be non-null because
        // getId is called on it unconditionally.
        TRBrokerConfig broker = installRequest.configAfterProgram;
        DeviceEntity de = new DeviceEntity();

        de.serialNumber = broker.serialNumber;
        de.ownerId = installRequest.owner.getId();
        // deviceNameId stays null unless the request names a device.
        de.deviceNameId = null;
        de.replacementReason = installRequest.replacementReason;
        if(installRequest.deviceName != null)
            de.deviceNameId = installRequest.deviceName.getDeviceNameId();
        de.upi = broker.upi;
        de.firmwareSetVersion = broker.getFirmwareVersionSummary();
        de.beaconPeriodMs = broker.getAdvertisingRatePerSecond();
        de.beaconTxPower = broker.txPower;
        // fieldList and systemCode are not set here and remain null.
        return de;
    }

    static DeviceEntity fromFirmwareConfig(TRBrokerConfig broker){
        DeviceEntity de = new DeviceEntity();
        de.serialNumber = broker.serialNumber;
        de.firmwareSetVersion = broker.getFirmwareVersionSummary();
        // Only the serial number and firmware summary are filled, and fieldList names just the
        // Version key, which toJson fills from firmwareSetVersion.
        de.fieldList = "Version";
        return de;
    }
}
