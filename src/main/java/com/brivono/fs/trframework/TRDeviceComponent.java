/*
 * Lists the device components, each with a numeric code, a display name and a two-letter short
 * name, and looks a component up either by its code or by its display name.
 */
package com.brivono.fs.trframework;

public enum TRDeviceComponent {
    Hardware(0x00, "Hardware", "HW"),
    Controller(0x01, "Main Controller", "CP"),
    Bluetooth(0x02, "SOC Bluetooth", "ST"),
    Application(0x03, "SOC Application", "AP");

    private int rawValue;
    private String friendlyName;
    private String shortName;
    TRDeviceComponent(int rawValue, String friendlyName, String shortName) {
        this.rawValue = rawValue;
        this.friendlyName = friendlyName;
        this.shortName = shortName;
    }

    public int getRawValue() { return rawValue; }
    public String getFriendlyName() { return friendlyName; }
    public String getShortName() { return shortName; }

    /**
     * Scans values() in declaration order and returns null when no component has the code; for
     * example, fromRawValue(4) gives null.
     */
    static TRDeviceComponent fromRawValue(int value) {
        for (TRDeviceComponent component : values()) {
            if (component.rawValue == value)
                return component;
        }
        return null;
    }

    /**
     * Compares only against the friendly name, never the short name, and returns null when nothing
     * matches.
     */
    static TRDeviceComponent fromFriendlyName(String name) {
        for (TRDeviceComponent component : values()) {
            if (StringUtil.equals(component.friendlyName, name))
                return component;
        }
        return null;
    }
}
