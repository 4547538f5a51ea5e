/*
 * Holds one affiliate's configuration settings as Gson fills them from JSON, and carries them
 * between Android components as a Parcelable. Each @SerializedName key maps a snake_case JSON
 * property onto a field. Most values stay raw strings; the three times are LocalTime and four card
 * and identity settings are nullable Boolean. writeToParcel emits the fields in declaration order
 * and the Parcel constructor reads them back in exactly that order, so the two lists must always
 * change together. CREATOR is how Android rebuilds instances, and toString renders every field as
 * a multi-line text block.
 */
package com.allatro.api.v1;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.LocalTime;

/**
 * Instances are plain mutable holders. No field is validated, defaulted or parsed here, so a
 * property missing from the JSON stays null, and callers must convert values such as
 * tabletVolumeMax or latitude themselves.
 */
public class AffiliateConfiguration implements Parcelable {

    /**
     * Field declaration order matches the parcel order. A new field needs a matching read call in
     * the Parcel constructor and a matching write call in writeToParcel, at the same position in
     * both.
     */
    @SerializedName("accepted_credit_card_types")
    private String acceptedCreditCardTypes;
    @SerializedName("pms_config")
    private String pmsConfig;
    @SerializedName("pos_config")
    private String posConfig;
    @SerializedName("sr_integration_config")
    private String srIntegrationConfig;
    @SerializedName("room_controls_service_url")
    private String roomControlsServiceUrl;
    @SerializedName("room_controls_config")
    private String roomControlsConfig;
    @SerializedName("digital_key_config")
    private String digitalKeyConfig;
    @SerializedName("wifi_credentials")
    private String wifiCredentials;
    @SerializedName("tv_bundle")
    private String tvBundle;
    @SerializedName("tablet_bundle")
    private String tabletBundle;
    @SerializedName("mobile_bundle")
    private String mobileBundle;
    @SerializedName("tablet_launcher_config")
    private String tabletLauncherConfig;
    @SerializedName("tablet_launcher_config_all_apps")
    private String tabletLauncherConfigAllApps;
    @SerializedName("surveymonkey_survey_hash")
    private String surveymonkeySurveyHash;
    /**
     * Volume levels are kept as text. A JSON number such as 7 reaches this String field as "7",
     * because Gson's string adapter accepts number tokens and keeps their textual form.
     */
    @SerializedName("tablet_volume_default")
    private String tabletVolumeDefault;
    @SerializedName("tablet_volume_max")
    private String tabletVolumeMax;
    /**
     * The three time-of-day fields are LocalTime, so their JSON form must be something the Gson
     * instance in use can turn into a LocalTime. In the parcel they go through
     * writeValue/readValue rather than the string calls.
     */
    @SerializedName("check_in_time")
    private LocalTime checkInTime;
    @SerializedName("check_out_time")
    private LocalTime checkOutTime;
    @SerializedName("echeckin_time_min")
    private LocalTime echeckinTimeMin;
    @SerializedName("tablet_inactivity_timeout_minutes")
    private String tabletInactivityTimeoutMinutes;
    /**
     * From here down to disableAutoJoinWhenAssociated the switches are Strings, not booleans, so
     * the text the JSON carries is stored unchanged. A JSON true arrives as "true", since Gson's
     * string adapter converts boolean tokens to their text. Callers decide how to interpret each
     * value.
     */
    @SerializedName("precheckin_enabled")
    private String precheckinEnabled;
    @SerializedName("echeckin_enabled")
    private String echeckinEnabled;
    @SerializedName("expedited_checkin_enabled")
    private String expeditedCheckinEnabled;
    @SerializedName("echeckout_enabled")
    private String echeckoutEnabled;
    @SerializedName("gems_guest_service_enabled")
    private String gemsGuestServiceEnabled;
    @SerializedName("tablet_conversational_ui_enabled")
    private String tabletConversationalUiEnabled;
    @SerializedName("miracast_supported")
    private String miracastSupported;
    @SerializedName("send_kernel_logs_enabled")
    private String sendKernelLogsEnabled;
    @SerializedName("is_nevaya_enabled")
    private String isNevayaEnabled;
    @SerializedName("nevaya_api_key")
    private String nevayaApiKey;
    @SerializedName("adx_integration_enabled")
    private String adxIntegrationEnabled;
    @SerializedName("terms_enabled")
    private String termsEnabled;
    @SerializedName("location_router_enabled")
    private String locationRouterEnabled;
    /**
     * Coordinates stay strings, so a JSON value 12.5 is held as "12.5" with no range check against
     * the usual latitude or longitude bounds.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("use_metric_system")
    private String useMetricSystem;
    @SerializedName("use_24h_time_format")
    private String use24hTimeFormat;
    @SerializedName("sales_tax")
    private String salesTax;
    @SerializedName("kilt_common_doors")
    private String kiltCommonDoors;
    @SerializedName("language_tag")
    private String languageTag;
    @SerializedName("icedroid_remote_settings_url")
    private String icedroidRemoteSettingsUrl;
    @SerializedName("disable_auto_join_when_associated")
    private String disableAutoJoinWhenAssociated;
    /**
     * The last four flags are boxed Boolean, so an absent JSON key leaves null, which is kept
     * distinct from false. In the parcel, writeValue preserves that null.
     */
    @SerializedName("cc_on_file")
    private Boolean ccOnFile;
    @SerializedName("cc_manual_entry_enabled")
    private Boolean ccManualEntryEnabled;
    @SerializedName("id_verification_required")
    private Boolean idVerificationRequired;
    @SerializedName("simple_id_capture_enabled")
    private Boolean simpleIdCaptureEnabled;
    /**
     * Declared last and therefore written and read last in the parcel.
     */
    @SerializedName("tos_url")
    private String tosUrl;


    /**
     * Leaves every field null. Gson can use this no-argument constructor to create the instance
     * before it assigns fields by reflection.
     */
    public AffiliateConfiguration() {

    }

    /* package */ AffiliateConfiguration(Parcel in) {
        // Reads fields in the exact order writeToParcel wrote them. Parcel data carries no field
        // names, so one entry read out of place shifts every later field onto the wrong value or
        // type.
        acceptedCreditCardTypes = in.readString();
        pmsConfig = in.readString();
        posConfig = in.readString();
        srIntegrationConfig = in.readString();
        roomControlsServiceUrl = in.readString();
        roomControlsConfig = in.readString();
        digitalKeyConfig = in.readString();
        wifiCredentials = in.readString();
        tvBundle = in.readString();
        tabletBundle = in.readString();
        mobileBundle = in.readString();
        tabletLauncherConfig = in.readString();
        tabletLauncherConfigAllApps = in.readString();
        surveymonkeySurveyHash = in.readString();
        tabletVolumeDefault = in.readString();
        tabletVolumeMax = in.readString();
        // readValue rebuilds the object from the type tag that writeValue wrote, or returns null
        // if null was written. If the stream is out of step and yields a different type, the cast
        // throws ClassCastException. The class's own loader is passed so that classes outside the
        // framework can be resolved.
        checkInTime = (LocalTime) in.readValue(getClass().getClassLoader());
        checkOutTime = (LocalTime) in.readValue(getClass().getClassLoader());
        echeckinTimeMin = (LocalTime) in.readValue(getClass().getClassLoader());
        tabletInactivityTimeoutMinutes = in.readString();
        precheckinEnabled = in.readString();
        echeckinEnabled = in.readString();
        expeditedCheckinEnabled = in.readString();
        echeckoutEnabled = in.readString();
        gemsGuestServiceEnabled = in.readString();
        tabletConversationalUiEnabled = in.readString();
        miracastSupported = in.readString();
        sendKernelLogsEnabled = in.readString();
        isNevayaEnabled = in.readString();
        nevayaApiKey = in.readString();
        adxIntegrationEnabled = in.readString();
        termsEnabled = in.readString();
        locationRouterEnabled = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        useMetricSystem = in.readString();
        use24hTimeFormat = in.readString();
        salesTax = in.readString();
        kiltCommonDoors = in.readString();
        languageTag = in.readString();
        icedroidRemoteSettingsUrl = in.readString();
        disableAutoJoinWhenAssociated = in.readString();
        // These come back as Boolean or null, never as a primitive false for a missing value.
        ccOnFile = (Boolean) in.readValue(getClass().getClassLoader());
        ccManualEntryEnabled = (Boolean) in.readValue(getClass().getClassLoader());
        idVerificationRequired = (Boolean) in.readValue(getClass().getClassLoader());
        simpleIdCaptureEnabled = (Boolean) in.readValue(getClass().getClassLoader());
        // Matches the final writeString in writeToParcel. Reading stops here, so the parent
        // parcel's position lands right after this object.
        tosUrl = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name when unparceling an
     * AffiliateConfiguration.
     */
    public static final Creator<AffiliateConfiguration> CREATOR = new Creator<AffiliateConfiguration>() {
        @Override
        public AffiliateConfiguration createFromParcel(Parcel in) {
            // Delegates to the package-private constructor, which consumes exactly the entries
            // writeToParcel produced.
            return new AffiliateConfiguration(in);
        }

        @Override
        public AffiliateConfiguration[] newArray(int size) {
            // Returns an array of the requested size with every slot null, used when Android
            // unparcels typed arrays.
            return new AffiliateConfiguration[size];
        }
    };

    /**
     * The accessors below do no conversion or copying. Each returns or replaces the field as is,
     * so a null from JSON or from the parcel passes straight through.
     */
    public String getAcceptedCreditCardTypes() {
        return acceptedCreditCardTypes;
    }

    public void setAcceptedCreditCardTypes(String acceptedCreditCardTypes) {
        this.acceptedCreditCardTypes = acceptedCreditCardTypes;
    }

    public String getPmsConfig() {
        return pmsConfig;
    }

    public void setPmsConfig(String pmsConfig) {
        this.pmsConfig = pmsConfig;
    }

    public String getPosConfig() {
        return posConfig;
    }

    public void setPosConfig(String posConfig) {
        this.posConfig = posConfig;
    }

    public String getSrIntegrationConfig() {
        return srIntegrationConfig;
    }

    public void setSrIntegrationConfig(String srIntegrationConfig) {
        this.srIntegrationConfig = srIntegrationConfig;
    }

    public String getRoomControlsServiceUrl() {
        return roomControlsServiceUrl;
    }

    public void setRoomControlsServiceUrl(String roomControlsServiceUrl) {
        this.roomControlsServiceUrl = roomControlsServiceUrl;
    }

    public String getRoomControlsConfig() {
        return roomControlsConfig;
    }

    public void setRoomControlsConfig(String roomControlsConfig) {
        this.roomControlsConfig = roomControlsConfig;
    }

    public String getDigitalKeyConfig() {
        return digitalKeyConfig;
    }

    public void setDigitalKeyConfig(String digitalKeyConfig) {
        this.digitalKeyConfig = digitalKeyConfig;
    }

    public String getWifiCredentials() {
        return wifiCredentials;
    }

    public void setWifiCredentials(String wifiCredentials) {
        this.wifiCredentials = wifiCredentials;
    }

    public String getTvBundle() {
        return tvBundle;
    }

    public void setTvBundle(String tvBundle) {
        this.tvBundle = tvBundle;
    }

    public String getTabletBundle() {
        return tabletBundle;
    }

    public void setTabletBundle(String tabletBundle) {
        this.tabletBundle = tabletBundle;
    }

    public String getMobileBundle() {
        return mobileBundle;
    }

    public void setMobileBundle(String mobileBundle) {
        this.mobileBundle = mobileBundle;
    }

    public String getTabletLauncherConfig() {
        return tabletLauncherConfig;
    }

    public void setTabletLauncherConfig(String tabletLauncherConfig) {
        this.tabletLauncherConfig = tabletLauncherConfig;
    }

    public String getTabletLauncherConfigAllApps() {
        return tabletLauncherConfigAllApps;
    }

    public void setTabletLauncherConfigAllApps(String tabletLauncherConfigAllApps) {
        this.tabletLauncherConfigAllApps = tabletLauncherConfigAllApps;
    }

    public String getSurveymonkeySurveyHash() {
        return surveymonkeySurveyHash;
    }

    public void setSurveymonkeySurveyHash(String surveymonkeySurveyHash) {
        this.surveymonkeySurveyHash = surveymonkeySurveyHash;
    }

    public String getTabletVolumeDefault() {
        return tabletVolumeDefault;
    }

    public void setTabletVolumeDefault(String tabletVolumeDefault) {
        this.tabletVolumeDefault = tabletVolumeDefault;
    }

    public String getTabletVolumeMax() {
        return tabletVolumeMax;
    }

    public void setTabletVolumeMax(String tabletVolumeMax) {
        this.tabletVolumeMax = tabletVolumeMax;
    }

    /**
     * Returns the parsed time or null. No code here keeps checkInTime before checkOutTime, or
     * relates echeckinTimeMin to either of them.
     */
    public LocalTime getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(LocalTime checkInTime) {
        this.checkInTime = checkInTime;
    }

    public LocalTime getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckOutTime(LocalTime checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public LocalTime getEcheckinTimeMin() {
        return echeckinTimeMin;
    }

    public void setEcheckinTimeMin(LocalTime echeckinTimeMin) {
        this.echeckinTimeMin = echeckinTimeMin;
    }

    /**
     * Minutes stay a string. JSON 15 is stored as "15", and any caller needing a number must parse
     * it and handle text that does not parse.
     */
    public String getTabletInactivityTimeoutMinutes() {
        return tabletInactivityTimeoutMinutes;
    }

    public void setTabletInactivityTimeoutMinutes(String tabletInactivityTimeoutMinutes) {
        this.tabletInactivityTimeoutMinutes = tabletInactivityTimeoutMinutes;
    }

    public String getPrecheckinEnabled() {
        return precheckinEnabled;
    }

    public void setPrecheckinEnabled(String precheckinEnabled) {
        this.precheckinEnabled = precheckinEnabled;
    }

    public String getEcheckinEnabled() {
        return echeckinEnabled;
    }

    public void setEcheckinEnabled(String echeckinEnabled) {
        this.echeckinEnabled = echeckinEnabled;
    }

    public String getExpeditedCheckinEnabled() {
        return expeditedCheckinEnabled;
    }

    public void setExpeditedCheckinEnabled(String expeditedCheckinEnabled) {
        this.expeditedCheckinEnabled = expeditedCheckinEnabled;
    }

    public String getEcheckoutEnabled() {
        return echeckoutEnabled;
    }

    public void setEcheckoutEnabled(String echeckoutEnabled) {
        this.echeckoutEnabled = echeckoutEnabled;
    }

    public String getGemsGuestServiceEnabled() {
        return gemsGuestServiceEnabled;
    }

    public void setGemsGuestServiceEnabled(String gemsGuestServiceEnabled) {
        this.gemsGuestServiceEnabled = gemsGuestServiceEnabled;
    }

    public String getTabletConversationalUiEnabled() {
        return tabletConversationalUiEnabled;
    }

    public void setTabletConversationalUiEnabled(String tabletConversationalUiEnabled) {
        this.tabletConversationalUiEnabled = tabletConversationalUiEnabled;
    }

    public String getMiracastSupported() {
        return miracastSupported;
    }

    public void setMiracastSupported(String miracastSupported) {
        this.miracastSupported = miracastSupported;
    }

    public String getSendKernelLogsEnabled() {
        return sendKernelLogsEnabled;
    }

    public void setSendKernelLogsEnabled(String sendKernelLogsEnabled) {
        this.sendKernelLogsEnabled = sendKernelLogsEnabled;
    }

    public String getIsNevayaEnabled() {
        return isNevayaEnabled;
    }

    public void setIsNevayaEnabled(String isNevayaEnabled) {
        this.isNevayaEnabled = isNevayaEnabled;
    }

    public String getNevayaApiKey() {
        return nevayaApiKey;
    }

    public void setNevayaApiKey(String nevayaApiKey) {
        this.nevayaApiKey = nevayaApiKey;
    }

    public String getAdxIntegrationEnabled() {
        return adxIntegrationEnabled;
    }

    public void setAdxIntegrationEnabled(String adxIntegrationEnabled) {
        this.adxIntegrationEnabled = adxIntegrationEnabled;
    }

    public String getTermsEnabled() {
        return termsEnabled;
    }

    public void setTermsEnabled(String termsEnabled) {
        this.termsEnabled = termsEnabled;
    }

    public String getLocationRouterEnabled() {
        return locationRouterEnabled;
    }

    public void setLocationRouterEnabled(String locationRouterEnabled) {
        this.locationRouterEnabled = locationRouterEnabled;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getUseMetricSystem() {
        return useMetricSystem;
    }

    public void setUseMetricSystem(String useMetricSystem) {
        this.useMetricSystem = useMetricSystem;
    }

    public String getUse24hTimeFormat() {
        return use24hTimeFormat;
    }

    public void setUse24hTimeFormat(String use24hTimeFormat) {
        this.use24hTimeFormat = use24hTimeFormat;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(String salesTax) {
        this.salesTax = salesTax;
    }

    public String getKiltCommonDoors() {
        return kiltCommonDoors;
    }

    public void setKiltCommonDoors(String kiltCommonDoors) {
        this.kiltCommonDoors = kiltCommonDoors;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }

    public String getIcedroidRemoteSettingsUrl() {
        return icedroidRemoteSettingsUrl;
    }

    public void setIcedroidRemoteSettingsUrl(String icedroidRemoteSettingsUrl) {
        this.icedroidRemoteSettingsUrl = icedroidRemoteSettingsUrl;
    }

    public String getDisableAutoJoinWhenAssociated() {
        return disableAutoJoinWhenAssociated;
    }

    public void setDisableAutoJoinWhenAssociated(String disableAutoJoinWhenAssociated) {
        this.disableAutoJoinWhenAssociated = disableAutoJoinWhenAssociated;
    }

    /**
     * Returns a boxed Boolean. An expression such as if (config.getCcOnFile()) throws
     * NullPointerException when the key was absent, unless the caller checks for null first.
     */
    public Boolean getCcOnFile() {
        return ccOnFile;
    }

    public void setCcOnFile(Boolean ccOnFile) {
        this.ccOnFile = ccOnFile;
    }

    public Boolean getCcManualEntryEnabled() {
        return ccManualEntryEnabled;
    }

    public void setCcManualEntryEnabled(Boolean ccManualEntryEnabled) {
        this.ccManualEntryEnabled = ccManualEntryEnabled;
    }

    public Boolean getIdVerificationRequired() {
        return idVerificationRequired;
    }

    public void setIdVerificationRequired(Boolean idVerificationRequired) {
        this.idVerificationRequired = idVerificationRequired;
    }

    /**
     * Same null rule as the other three boxed flags: null means the value was never supplied, not
     * that it is false.
     */
    public Boolean getSimpleIdCaptureEnabled() {
        return simpleIdCaptureEnabled;
    }

    public void setSimpleIdCaptureEnabled(Boolean simpleIdCaptureEnabled) {
        this.simpleIdCaptureEnabled = simpleIdCaptureEnabled;
    }

    public String getTosUrl() {
        return tosUrl;
    }

    public void setTosUrl(String tosUrl) {
        this.tosUrl = tosUrl;
    }

    @Override
    public String toString() {
        // Builds one line per field in declaration order and wraps each value in quotes. Null
        // fields print as the text null, so a null tosUrl appears as tosUrl="null", the same as a
        // stored string "null". LocalTime values use their own toString, so 15:00 prints as
        // checkInTime="15:00".
        return "AffiliateConfiguration: {" +
                "\n  acceptedCreditCardTypes=\"" + acceptedCreditCardTypes + "\"," +
                "\n  pmsConfig=\"" + pmsConfig + "\"," +
                "\n  posConfig=\"" + posConfig + "\"," +
                "\n  srIntegrationConfig=\"" + srIntegrationConfig + "\"," +
                "\n  roomControlsServiceUrl=\"" + roomControlsServiceUrl + "\"," +
                "\n  roomControlsConfig=\"" + roomControlsConfig + "\"," +
                "\n  digitalKeyConfig=\"" + digitalKeyConfig + "\"," +
                "\n  wifiCredentials=\"" + wifiCredentials + "\"," +
                "\n  tvBundle=\"" + tvBundle + "\"," +
                "\n  tabletBundle=\"" + tabletBundle + "\"," +
                "\n  mobileBundle=\"" + mobileBundle + "\"," +
                "\n  tabletLauncherConfig=\"" + tabletLauncherConfig + "\"," +
                "\n  tabletLauncherConfigAllApps=\"" + tabletLauncherConfigAllApps + "\"," +
                "\n  surveymonkeySurveyHash=\"" + surveymonkeySurveyHash + "\"," +
                "\n  tabletVolumeDefault=\"" + tabletVolumeDefault + "\"," +
                "\n  tabletVolumeMax=\"" + tabletVolumeMax + "\"," +
                "\n  checkInTime=\"" + checkInTime + "\"," +
                "\n  checkOutTime=\"" + checkOutTime + "\"," +
                "\n  echeckinTimeMin=\"" + echeckinTimeMin + "\"," +
                "\n  tabletInactivityTimeoutMinutes=\"" + tabletInactivityTimeoutMinutes + "\"," +
                "\n  precheckinEnabled=\"" + precheckinEnabled + "\"," +
                "\n  echeckinEnabled=\"" + echeckinEnabled + "\"," +
                "\n  expeditedCheckinEnabled=\"" + expeditedCheckinEnabled + "\"," +
                "\n  echeckoutEnabled=\"" + echeckoutEnabled + "\"," +
                "\n  gemsGuestServiceEnabled=\"" + gemsGuestServiceEnabled + "\"," +
                "\n  tabletConversationalUiEnabled=\"" + tabletConversationalUiEnabled + "\"," +
                "\n  miracastSupported=\"" + miracastSupported + "\"," +
                "\n  sendKernelLogsEnabled=\"" + sendKernelLogsEnabled + "\"," +
                "\n  isNevayaEnabled=\"" + isNevayaEnabled + "\"," +
                "\n  nevayaApiKey=\"" + nevayaApiKey + "\"," +
                "\n  adxIntegrationEnabled=\"" + adxIntegrationEnabled + "\"," +
                "\n  termsEnabled=\"" + termsEnabled + "\"," +
                "\n  locationRouterEnabled=\"" + locationRouterEnabled + "\"," +
                "\n  latitude=\"" + latitude + "\"," +
                "\n  longitude=\"" + longitude + "\"," +
                "\n  useMetricSystem=\"" + useMetricSystem + "\"," +
                "\n  use24hTimeFormat=\"" + use24hTimeFormat + "\"," +
                "\n  salesTax=\"" + salesTax + "\"," +
                "\n  kiltCommonDoors=\"" + kiltCommonDoors + "\"," +
                "\n  languageTag=\"" + languageTag + "\"," +
                "\n  icedroidRemoteSettingsUrl=\"" + icedroidRemoteSettingsUrl + "\"," +
                "\n  disableAutoJoinWhenAssociated=\"" + disableAutoJoinWhenAssociated + "\"," +
                "\n  ccOnFile=\"" + ccOnFile + "\"," +
                "\n  ccManualEntryEnabled=\"" + ccManualEntryEnabled + "\"," +
                "\n  idVerificationRequired=\"" + idVerificationRequired + "\"," +
                "\n  simpleIdCaptureEnabled=\"" + simpleIdCaptureEnabled + "\"," +
                "\n  tosUrl=\"" + tosUrl + "\"" +
                "\n}";
    }

    @Override
    public int describeContents() {
        // Zero tells Android that none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in declaration order. writeString accepts null and records it, so readString
        // returns null on the other side.
        dest.writeString(acceptedCreditCardTypes);
        dest.writeString(pmsConfig);
        dest.writeString(posConfig);
        dest.writeString(srIntegrationConfig);
        dest.writeString(roomControlsServiceUrl);
        dest.writeString(roomControlsConfig);
        dest.writeString(digitalKeyConfig);
        dest.writeString(wifiCredentials);
        dest.writeString(tvBundle);
        dest.writeString(tabletBundle);
        dest.writeString(mobileBundle);
        dest.writeString(tabletLauncherConfig);
        dest.writeString(tabletLauncherConfigAllApps);
        dest.writeString(surveymonkeySurveyHash);
        dest.writeString(tabletVolumeDefault);
        dest.writeString(tabletVolumeMax);
        // writeValue writes a type tag before the data, so null and non-null times both
        // round-trip. A LocalTime, being neither a primitive wrapper nor a Parcelable, takes the
        // Serializable path.
        dest.writeValue(checkInTime);
        dest.writeValue(checkOutTime);
        dest.writeValue(echeckinTimeMin);
        // Back to plain strings, matching the readString calls that follow the three readValue
        // calls in the constructor.
        dest.writeString(tabletInactivityTimeoutMinutes);
        dest.writeString(precheckinEnabled);
        dest.writeString(echeckinEnabled);
        dest.writeString(expeditedCheckinEnabled);
        dest.writeString(echeckoutEnabled);
        dest.writeString(gemsGuestServiceEnabled);
        dest.writeString(tabletConversationalUiEnabled);
        dest.writeString(miracastSupported);
        dest.writeString(sendKernelLogsEnabled);
        dest.writeString(isNevayaEnabled);
        dest.writeString(nevayaApiKey);
        dest.writeString(adxIntegrationEnabled);
        dest.writeString(termsEnabled);
        dest.writeString(locationRouterEnabled);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(useMetricSystem);
        dest.writeString(use24hTimeFormat);
        dest.writeString(salesTax);
        dest.writeString(kiltCommonDoors);
        dest.writeString(languageTag);
        dest.writeString(icedroidRemoteSettingsUrl);
        dest.writeString(disableAutoJoinWhenAssociated);
        // The Boolean flags use writeValue because a plain writeInt could not carry null. Each
        // becomes a tag plus a value, which readValue turns back into Boolean or null.
        dest.writeValue(ccOnFile);
        dest.writeValue(ccManualEntryEnabled);
        dest.writeValue(idVerificationRequired);
        dest.writeValue(simpleIdCaptureEnabled);
        // Last entry. Any field added after it must also be read after tosUrl in the Parcel
        // constructor.
        dest.writeString(tosUrl);
    }
}
