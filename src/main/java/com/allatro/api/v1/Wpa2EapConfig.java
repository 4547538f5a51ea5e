package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The {@link Wpa2EapConfig} class contains the data to authenticate a WiFi network.
 */

public class Wpa2EapConfig implements Parcelable {

    @SerializedName("eap_method")
    private EapAuthMethod eapMethod;

    /**
     * Although named for a CA certificate, this field holds a TlsMode value, taken from the
     * "ca_certificate" JSON key.
     */
    @SerializedName("ca_certificate")
    private TlsMode caCertificate;

    @SerializedName("identity")
    private String identity;

    @SerializedName("anon_identity")
    private String anonIdentity;

    @SerializedName("password")
    private String password;

    @SerializedName("proxy")
    private String proxy;

    @SerializedName("pac_url")
    private String pacUrl;

    public Wpa2EapConfig() {
    };


    /**
     * Construct a {@link Wpa2EapConfig} object from a {@link Parcel}.
     * @param parcel A {@link Parcel} to construct a {@link Wpa2EapConfig} object from
     */

    Wpa2EapConfig(Parcel parcel) {
        int eap = parcel.readInt();
        // A stored -1 means no EAP method; other values index EapAuthMethod.values(), so the
        // enum's constant order is part of the parcel format.
        eapMethod = eap == -1 ? null : EapAuthMethod.values()[eap];
        int cert = parcel.readInt();
        // Same -1 convention as above, indexing TlsMode.values(); adding a constant anywhere but
        // the end changes how existing parcels decode.
        caCertificate = cert == -1 ? null : TlsMode.values()[cert];
        // The strings follow the two enum ints in the order writeToParcel writes them; both
        // methods must change together.
        identity = parcel.readString();
        anonIdentity = parcel.readString();
        password = parcel.readString();
        proxy = parcel.readString();
        pacUrl = parcel.readString();
    }


    /**
     * Get the Extensible Authentication Protocol (EAP) authentication method.
     * @return EAP authentication method
     */

    public EapAuthMethod getEapMethod() {
        return eapMethod;
    }

    /**
     * Set the Extensible Authentication Protocol (EAP) authentication method.
     * @param eapMethod EAP authentication method
     */

    public void setEapMethod(EapAuthMethod eapMethod) {
        this.eapMethod = eapMethod;
    }

    /**
     * Get the Transport Layer Security (TLS) mode.
     * @return TLS mode
     */

    public TlsMode getCaCertificate() {
        return caCertificate;
    }

    /**
     * Set the Transport Layer Security (TLS) mode.
     * @param caCertificate TLS mode
     */

    public void setCaCertificate(TlsMode caCertificate) {
        this.caCertificate =caCertificate;
    }

    /**
     * Get the identity for the network.
     * @return Identity (username/user name)
     */

    public String getIdentity() {
        return identity;
    }

    /**
     * Set the identity for the network.
     * @param identity Identity (username/user name)
     */

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * Get the obfuscated identity. This is used if the Tunneled TLS or Protected Extensible
     * Authentication Protocol (PEAP) with EAP are used for authentication.
     * @return Obfuscated identity
     */

    public String getAnonIdentity() {
        return anonIdentity;
    }

    /**
     * Set the obfuscated identity. This is used if the Tunneled TLS or Protected Extensible
     * Authentication Protocol (PEAP) with EAP are used for authentication.
     * @param anonIdentity Obfuscated identity
     */

    public void setAnonIdentity(String anonIdentity) {
        this.anonIdentity = anonIdentity;
    }

    /**
     * Get the password for the network.
     * @return Password
     */

    public String getPassword() {
        return password;
    }

    /**
     * Set the password for the network.
     * @param password Network password
     */

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getPacUrl() {
        return pacUrl;
    }

    public void setPacUrl(String pacUrl) {
        this.pacUrl = pacUrl;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("Wpa2EapConfig: {\n  eapMethod=\"");
        ret.append(eapMethod);
        ret.append("\",\n  caCertificate=\"");
        ret.append(caCertificate);
        ret.append("\",\n  identity=\"");
        ret.append(identity);
        ret.append("\",\n  anonIdentity=\"");
        ret.append(anonIdentity);
        ret.append("\",\n  password=\"");
        // The password is included as is in the returned text, so this string carries the
        // credential wherever it is printed.
        ret.append(password);
        ret.append("\",\n  proxy=\"");
        ret.append(proxy);
        ret.append("\",\n  pacUrl=\"");
        ret.append(pacUrl);
        ret.append("\"\n}");
        return  ret.toString();
    }

    /**
     * Generates binary data from a {@link Wpa2EapConfig}.
     * @param dest A {@link Parcel} to write the binary data to
     * @param flags Additional flags about parceled objects
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each enum is written as its ordinal, or -1 when null, and read back by the Parcel
        // constructor in this same position.
        dest.writeInt(eapMethod == null ? -1 : eapMethod.ordinal());
        dest.writeInt(caCertificate == null ? -1 : caCertificate.ordinal());
        dest.writeString(identity);
        dest.writeString(anonIdentity);
        dest.writeString(password);
        dest.writeString(proxy);
        dest.writeString(pacUrl);
    }

    /**
     * Return information about the binary data represented by a {@link Wpa2EapConfig}.
     * @return Information about this binary data
     */

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name when unparceling, including from
     * WifiCredentials.readParcelable.
     */
    public static final Creator<Wpa2EapConfig> CREATOR = new Creator<Wpa2EapConfig>() {
        @Override
        public Wpa2EapConfig createFromParcel(Parcel in) {
            return new Wpa2EapConfig(in);
        }

        @Override
        public Wpa2EapConfig[] newArray(int size) {
            return new Wpa2EapConfig[size];
        }
    };
}
