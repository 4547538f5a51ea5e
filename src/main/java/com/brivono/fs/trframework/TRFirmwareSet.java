/*
 * Groups the firmware images of one release into controller, Bluetooth and application slots,
 * together with a name and a version string. A set is built either from a FirmwareSetRecord, where
 * each image record becomes a TRComponentVersion and is filed by its component, or from JSON.
 * Parceling goes through the same JSON as a single string. matchesConfig compares a broker
 * config's three current versions with the three images, and all three must match.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Encapsulates the three firmware images in a set: Application, Bluetooth, and Controller.
 */
public final class TRFirmwareSet implements Parcelable
{
    private String name;
    private String version;
    private TRFirmwareImage mainControllerImage;
    private TRFirmwareImage socBluetoothImage;
    private TRFirmwareImage socApplicationImage;

    TRFirmwareSet(FirmwareSetRecord firmwareSet)
    {
        name = firmwareSet.getDescription();
        version = firmwareSet.getVersion();

        // Images are filed by component, so a later image of the same component overwrites an
        // earlier one, and a component outside the three cases is ignored. Slots with no image
        // stay null.
        for (FirmwareImageRecord image : firmwareSet.getImages())
        {
            // This local shadows the version field, which was already set from the record above.
            TRComponentVersion version = new TRComponentVersion(image);
            TRFirmwareImage fwImage = new TRFirmwareImage(version, image.getFirmwareImageId());

            switch (version.getComponent())
            {
                case Controller:
                    this.mainControllerImage = fwImage;
                    break;
                case Application:
                    this.socApplicationImage = fwImage;
                    break;
                case Bluetooth:
                    this.socBluetoothImage = fwImage;
                    break;
            }
        }
    }

    TRFirmwareSet()
    {
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public TRFirmwareImage getMainControllerImage()
    {
        return mainControllerImage;
    }

    public TRFirmwareImage getSocBluetoothImage()
    {
        return socBluetoothImage;
    }

    public TRFirmwareImage getSocApplicationImage()
    {
        return socApplicationImage;
    }

    public String getFirmwareVersionSummary()
    {
        ArrayList<String> versions = new ArrayList<>();
        // Each slot is dereferenced without a check, so all three images must be present. A set
        // whose record lacked a component, or whose JSON lacked an image key, leaves that slot
        // null. The strings are joined with single spaces in controller, Bluetooth, application
        // order.
        versions.add(this.mainControllerImage.getVersionString());
        versions.add(this.socBluetoothImage.getVersionString());
        versions.add(this.socApplicationImage.getVersionString());

        return StringUtil.join(versions, " ");
    }

    boolean matchesConfig(TRBrokerConfig config)
    {
        // All three results are ANDed, so a null config version or an empty slot for any one
        // component makes the whole set fail to match.
        boolean matchesController = matchesImage(config.mainControllerVersion, this.mainControllerImage);
        boolean matchesBtle = matchesImage(config.bluetoothVersion, this.socBluetoothImage);
        boolean matchesSoc = matchesImage(config.applicationVersion, this.socApplicationImage);

        return (matchesController && matchesBtle && matchesSoc);
    }

    /**
     * A null config version, null image or image without a version counts as no match. The config's
     * version matches when it is at least the image's, so an equal version matches.
     */
    private boolean matchesImage(TRComponentVersion currentVersion, TRFirmwareImage image)
    {
        boolean isMatch = false;
        if (currentVersion != null &&
                image != null &&
                image.componentVersion != null)
        {
            // For example, a config version of 2.1 matches an image of 2.0 but not an image of
            // 2.2.
            isMatch = !image.componentVersion.isNewerThan(currentVersion);
        }

        return isMatch;
    }

    JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        // name and version are always written, but absent images are left out. loadJson then reads
        // those slots back as null through TRFirmwareImage.fromJson.
        JsonUtil.safePut(json, SetKey.name, name);
        JsonUtil.safePut(json, SetKey.version, version);

        if (mainControllerImage != null)
        {
            JsonUtil.safePut(json, SetKey.mainControllerImage, mainControllerImage.toJson());
        }

        if (socBluetoothImage != null)
        {
            JsonUtil.safePut(json, SetKey.socBluetoothImage, socBluetoothImage.toJson());
        }

        if (socApplicationImage != null)
        {
            JsonUtil.safePut(json, SetKey.socApplicationImage, socApplicationImage.toJson());
        }

        return json;
    }

    void loadJson(JSONObject json)
    {
        name = JsonUtil.safeGetString(json, SetKey.name.name());
        version = JsonUtil.safeGetString(json, SetKey.version.name());

        mainControllerImage = TRFirmwareImage.fromJson(json, SetKey.mainControllerImage);
        socBluetoothImage = TRFirmwareImage.fromJson(json, SetKey.socBluetoothImage);
        socApplicationImage = TRFirmwareImage.fromJson(json, SetKey.socApplicationImage);
    }

    static TRFirmwareSet fromJson(JSONObject json, Object key)
    {
        TRFirmwareSet set = null;

        // Returns null, not an empty set, when no object is stored under the key.
        JSONObject setJson = JsonUtil.safeGet(JSONObject.class, json, key.toString());
        if (setJson != null)
        {
            set = new TRFirmwareSet();
            set.loadJson(setJson);
        }

        return set;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Uses the same single-string JSON format as TRFirmwareImage, so the Parcel constructor
        // reads it back with one readString.
        dest.writeString(toJson().toString());
    }

    private TRFirmwareSet(Parcel in)
    {
        JSONObject json = JsonUtil.parseJsonObject(in.readString());
        if (json != null)
        {
            loadJson(json);
        }
    }

    public static final Creator<TRFirmwareSet> CREATOR = new Creator<TRFirmwareSet>()
    {
        @Override
        public TRFirmwareSet createFromParcel(Parcel in)
        {
            return new TRFirmwareSet(in);
        }

        @Override
        public TRFirmwareSet[] newArray(int size)
        {
            return new TRFirmwareSet[size];
        }
    };

    /**
     * The constant names are the JSON keys, so renaming one stops loadJson from reading JSON
     * written under the old name.
     */
    private enum SetKey
    {
        name, version, mainControllerImage, socBluetoothImage, socApplicationImage
    }
}
