package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The {@link WifiCredentials} class encapsulates related data including the SSID, WiFi
 * authentication type, password, and the authentication configuration data.
 */

public class WifiCredentials implements Parcelable {

    @SerializedName("ssid")
    private String ssid;

    @SerializedName("type")
    private String type;

    /**
     * JSON may carry this value under either "wpa2" or "password"; Gson accepts both names on
     * input but writes only "wpa2".
     */
    @SerializedName(value = "wpa2", alternate = "password")
    private String wpa2;

    @SerializedName("wifi_auth_method")
    private WiFiAuthMethod wifiAuthMethod;

    @SerializedName("wpa2_eap")
    private Wpa2EapConfig wpa2Eap;

    @SerializedName("visible")
    private Boolean visible;

    public WifiCredentials () {
    };

    /**
     * Construct a {@link WifiCredentials} object from a {@link Parcel}.
     * @param parcel A {@link Parcel} to construct a {@link WifiCredentials} object from
     */

    WifiCredentials (Parcel parcel) {
        // Fields are read in exactly the order writeToParcel writes them; reordering either side
        // without the other shifts every later value.
        ssid = parcel.readString();
        type = parcel.readString();
        wpa2 = parcel.readString();
        int auth = parcel.readInt();
        // A stored -1 marks a null auth method; any other value is an ordinal, so reordering or
        // inserting WiFiAuthMethod constants changes which constant an already written parcel
        // decodes to.
        wifiAuthMethod = auth == -1 ? null : WiFiAuthMethod.values()[auth];
        // Uses this class's loader so the nested Wpa2EapConfig creator can be found; a null
        // written by writeToParcel comes back as null.
        wpa2Eap = parcel.readParcelable(getClass().getClassLoader());
        // readValue keeps the Boolean's null state, which a plain boolean read could not
        // represent.
        visible = (Boolean)parcel.readValue(getClass().getClassLoader());
    }

    /**
     * Get the SSID for this WiFi credential object.
     * @return SSID
     */

    public String getSsid() { return ssid; }

    /**
     * Set the SSID for this WiFi credential object.
     * @param ssid SSID
     */

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Get the WiFi credential object type.
     * @return WiFi credential object type
     */
    public String getType() {
        return type;
    }

    /**
     * Set the WiFi credential object type.
     * @param type WiFi credential object type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get the security to access this WiFi network.
     * @return Security
     */
    public String getWpa2() {
        return wpa2;
    }

    /**
     * Set the security to access this WiFi network.
     * @param wpa2 Security
     */
    public void setWpa2(String wpa2) {
        this.wpa2 = wpa2;
    }

    public WiFiAuthMethod getWifiAuthMethod() {
        return wifiAuthMethod;
    }

    public void setWifiAuthMethod(WiFiAuthMethod wifiAuthMethod) {
        this.wifiAuthMethod = wifiAuthMethod;
    }

    /**
     * Get the configuration data to access this WiFi network.
     * @return Authentication configuration data
     */

    public Wpa2EapConfig getWpa2Eap() {
        return wpa2Eap;
    }

    /**
     * Set the configuration data to access this WiFi network.
     * @param wpa2Eap Authentication configuration data
     */

    public void setWpa2Eap(Wpa2EapConfig wpa2Eap) {
        this.wpa2Eap = wpa2Eap;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("WifiCredentials: {\n  ssid=\"");
        ret.append(ssid);
        ret.append("\",\n  type=\"");
        ret.append(type);
        ret.append("\",\n  wpa2=\"");
        ret.append(wpa2);
        ret.append("\",\n  wifiAuthMethod=\"");
        ret.append(wifiAuthMethod);
        ret.append("\",\n  wpa2Eap=\"");
        // The null check makes a missing config print as the text null rather than calling
        // toString on it.
        ret.append(wpa2Eap != null ? wpa2Eap.toString() : "null");
        ret.append("\",\n  visible=\"");
        ret.append(visible);
        ret.append("\"\n}");
        return ret.toString();
    }

    /**
     * Generates binary data from a {@link WifiCredentials}.
     * @param dest A {@link Parcel} to write the binary data to
     * @param flags Additional flags about parceled objects
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(type);
        dest.writeString(wpa2);
        // Null is encoded as -1 because ordinals start at 0, leaving -1 free as a marker.
        dest.writeInt(wifiAuthMethod != null ? wifiAuthMethod.ordinal() : -1);
        dest.writeParcelable(wpa2Eap, flags);
        // writeValue is paired with readValue so that true, false and null all survive the round
        // trip.
        dest.writeValue(visible);
    }

    /**
     * Return information about the binary data represented by a {@link WifiCredentials}.
     * @return Information about this binary data
     */


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name through reflection, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<WifiCredentials> CREATOR = new Creator<WifiCredentials>() {
        @Override
        public WifiCredentials createFromParcel(Parcel in) {
            return new WifiCredentials(in);
        }

        @Override
        public WifiCredentials[] newArray(int size) {
            return new WifiCredentials[size];
        }
    };
}
