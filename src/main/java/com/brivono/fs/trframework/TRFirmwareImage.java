/*
 * Holds one firmware image as a component version plus an optional numeric image id, and
 * round-trips it through JSON. Parceling reuses that JSON: writeToParcel stores toJson() as a
 * single string, and the Parcel constructor parses it back through loadJson, so the ImageKey names
 * are the only wire format. fromJson reads a nested object under a given key and returns null when
 * no object is stored there.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** Encapsulates a specific firmware image. Full version numbers are accessible via {@link #getVersion()}. */
public final class TRFirmwareImage implements Parcelable
{
    TRComponentVersion componentVersion;
    /**
     * Boxed so that a missing id can be held as null; loadJson turns its -1 fallback into null.
     */
    Long firmwareImageId;

    TRFirmwareImage(TRComponentVersion aVersion, long aFirmwareImageId)
    {
        componentVersion = aVersion;
        firmwareImageId = aFirmwareImageId;
    }

    TRFirmwareImage()
    {
    }

    /** Gets the version of the firmware image as a string. */
    public String getVersion()
    {
        // componentVersion is dereferenced without a check, so it must be set first; the
        // no-argument constructor leaves it null.
        return componentVersion.getFormattedVersion();
    }

    /** Gets friendly name of the firmware. */
    public String getFriendlyName() { return componentVersion.getFriendlyName(); }

    /** Gets short name of the firmware. */
    public String getShortName() { return componentVersion.getShortName(); }

    /** Gets the display string of the firmware image version. */
    String getVersionString()
    {
        return componentVersion.toDisplayString();
    }

    JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        // The version is written only when present, so a round trip of an image without one leaves
        // that key out.
        if (componentVersion != null)
        {
            JsonUtil.safePut(json, ImageKey.componentVersion, componentVersion.toJson());
        }

        JsonUtil.safePut(json, ImageKey.firmwareImageId, firmwareImageId);

        return json;
    }

    void loadJson(JSONObject json)
    {
        componentVersion = TRComponentVersion.parseFromJsonKey(json, ImageKey.componentVersion);

        // -1 is the fallback for a missing key and is then mapped to null, so a stored id of -1
        // also loads as null.
        firmwareImageId = JsonUtil.safeGetLong(json, ImageKey.firmwareImageId.name(), -1L);
        if (firmwareImageId == -1L)
        {
            firmwareImageId = null;
        }
    }

    static TRFirmwareImage fromJson(JSONObject json, Object key)
    {
        TRFirmwareImage image = null;

        JSONObject imageJson = JsonUtil.safeGet(JSONObject.class, json, key.toString());
        if (imageJson != null)
        {
            image = new TRFirmwareImage();
            image.loadJson(imageJson);
        }

        return image;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The whole image crosses the parcel as one JSON string, which the Parcel constructor
        // reads back with a single readString.
        dest.writeString(toJson().toString());
    }

    private TRFirmwareImage(Parcel in)
    {
        // If the string does not parse, loadJson is skipped and both fields stay null.
        JSONObject json = JsonUtil.parseJsonObject(in.readString());
        if (json != null)
        {
            loadJson(json);
        }
    }

    public static final Creator<TRFirmwareImage> CREATOR = new Creator<TRFirmwareImage>()
    {
        @Override
        public TRFirmwareImage createFromParcel(Parcel in)
        {
            return new TRFirmwareImage(in);
        }

        @Override
        public TRFirmwareImage[] newArray(int size)
        {
            return new TRFirmwareImage[size];
        }
    };

    private enum ImageKey
    {
        componentVersion, firmwareImageId
    }

}
