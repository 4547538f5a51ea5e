package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

/**
 * A version number for a specific device component.
 */
public class TRComponentVersion implements Parcelable {

    /// A string representation of the read version.
    private String version = "";

    /// The major version of the component.
    private int major;
    /// The minor version of the component.
    private int minor;

    /**
     * Device component to which this version applies.
     */
    private TRDeviceComponent component;

    /// Gets the major version of the component.
	public int getMajor() {
		return this.major;
	}

    /// Gets the minor version of the component.
	public int getMinor(){
		return this.minor;
	}

    /// Gets a string representation of the read version.
	public String getVersion() {
		return this.version;
	}

    /// Gets the version as Major.Minor in string format.
    public String getFormattedVersion() {
        return String.format(Locale.US, "%d.%d", major, minor);
    }

    /**
     * Gets the friendly name of the component to which this version number applies.
     */
    public String getFriendlyName() {
        if (component != null) {
            return component.getFriendlyName();
        } else {
            return "";
        }
    }

    /**
     * Gets the short name of the component to which this version number applies.
     */
    public String getShortName() {
        if (component != null) {
            return component.getShortName();
        } else {
            return "";
        }
    }

    /**
     * Gets the short name and the formatted version, for display.
     */
    String toDisplayString() {
        return String.format(Locale.US, "%s: %s", getShortName(), getFormattedVersion());
    }

    /**
     * Gets the component to which this instance applies.
     */
    TRDeviceComponent getComponent() {
        return component;
    }

	TRComponentVersion(){}

	TRComponentVersion(TRDeviceComponent component, byte[] payload) {
        this.component = component;
		// Byte 0 of the payload is the major number and byte 1 the minor; everything from offset 2
		// to the end is the version text, so a 2-byte payload gives an empty text span.
		this.major = ByteUtil.readByte(payload, 0);
		this.minor = ByteUtil.readByte(payload, 1);
		this.version  = ByteUtil.readString(payload, 2, payload.length - 2);
	}

	TRComponentVersion(FirmwareImageRecord fi){
        this.component = fi.getFirmwareComponent();
		this.major = fi.getVersionMajor();
		this.minor = fi.getVersionMinor();
		this.version = fi.getVersion();
	}

    /**
     * Compares major first and only looks at minor on a major tie, e.g. 2.0 is newer than 1.9, and
     * 1.4 is not newer than 1.4; the version string is never compared.
     */
    boolean isNewerThan(TRComponentVersion current) {
        if (this.major > current.major) {
            return true;
        } else if (this.major == current.major) {
            return this.minor > current.minor;
        } else {
            return false;
        }
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "major", major);
        JsonUtil.put(json, "minor", minor);
        JsonUtil.put(json, "version", version);
        // The component must be set here; instances made by the no-argument constructor and never
        // loaded have none.
        JsonUtil.put(json, "component", component.getRawValue());
        return json;
    }

    void readJson(JSONObject json) {
        this.major = JsonUtil.getInt(json, "major");
        this.minor = JsonUtil.getInt(json, "minor");
        this.version = JsonUtil.getString(json, "version");
        // The component is stored by its raw value and mapped back here, so changing raw values
        // breaks previously saved JSON and parcels.
        this.component = TRDeviceComponent.fromRawValue(JsonUtil.getInt(json, "component"));
    }

    /**
     * Returns null when the key holds no JSON object; otherwise the fields come only from that
     * nested object.
     */
    static TRComponentVersion parseFromJsonKey(JSONObject parentJson, Object key) {
        JSONObject json = JsonUtil.getValue(JSONObject.class, parentJson, key.toString());
        if (json != null) {
            TRComponentVersion version = new TRComponentVersion();
            version.readJson(json);
            return version;
        } else {
            return null;
        }
    }

    public static final Creator<TRComponentVersion> CREATOR = new Parcelable.Creator<TRComponentVersion>() {
        @Override
        public TRComponentVersion createFromParcel(Parcel parcel) {
            return new TRComponentVersion(parcel);
        }

        @Override
        public TRComponentVersion[] newArray(int size) {
            return new TRComponentVersion[size];
        }
    };

    /**
     * A parcel holds one string, the JSON form from toJson; if it does not parse, every field
     * keeps its default (empty text, 0.0, no component).
     */
    private TRComponentVersion(Parcel parcel) {
        String jsonAsString = parcel.readString();
        JSONObject json = JsonUtil.parseObject(jsonAsString);
        if (json != null) {
            readJson(json);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Parceling goes through the same JSON form as persistence, so both stay in step when a
        // field is added.
        parcel.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
