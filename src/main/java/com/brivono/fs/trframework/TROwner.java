/*
 * Holds one owner's contact details and the file paths of its logo and named images, and decodes
 * those files into bitmaps on request. An instance is filled either from an OwnerData record,
 * whose file names are resolved through BinaryFileStore, or from a JSON object. toJson and
 * fromJson use the same OwnerField keys, and the Parcelable methods send the whole owner as that
 * JSON text. Loading and deleting files catches and logs exceptions, so callers get null or
 * nothing instead of an error.
 */
package com.brivono.fs.trframework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TROwner implements Parcelable {

    private long id;
    private String name;
    private String systemCode;
    private String address;
    private String webUrl;
    private String email;
    private String phone;
    private String logoPath;
    /**
     * Maps image name to file path; values are never null because both the OwnerData constructor
     * and fromJson skip entries without a path.
     */
    private final HashMap<String, String> images = new HashMap<>();

    public long getId() { return id; }

    public final String getName() { return name; }
    public final String getSystemCode() { return systemCode; }
    public final String getAddress() { return address; }
    public final String getWebUrl() { return webUrl; }
    public final String getEmail() { return email; }
    public final String getPhone() { return phone; }

    /**
     * Returns null when logoPath is null, when BitmapFactory cannot decode the file (it returns
     * null for a missing or unreadable file), or when decoding throws; the exception is only
     * logged.
     */
    public final Bitmap loadLogo() {
        Bitmap logoBitmap = null;
        try {
            if (logoPath != null)
                logoBitmap = BitmapFactory.decodeFile(logoPath);
        } catch (Exception e) {
            TrLogger.logWarningThrowable(getClass(), "loadLogo", e);
        }
        return logoBitmap;
    }

    /**
     * An unknown name, a failed decode and a thrown exception all give null; failures are only
     * logged at debug or warning level.
     */
    public final Bitmap loadImage(final String imageName) {
        Bitmap imageBitmap = null;
        try {
            if (images.containsKey(imageName)) {
                String filepath = images.get(imageName);
                if (filepath != null) {
                    TrLogger.logDebug(getClass(), "loadImage", "Loading bitmap for owner image: " + imageName + ", filepath: " + filepath);
                    imageBitmap = BitmapFactory.decodeFile(filepath);
                    if (imageBitmap == null)
                        TrLogger.logDebug(getClass(), "loadImage", "Unable to load image for: " + imageName);
                }
            }
        } catch (Exception e) {
            TrLogger.logWarningThrowable(getClass(), "loadImage", e);
        }
        return imageBitmap;
    }

    /**
     * Builds a new list, so callers may change it without touching the map; its order follows
     * HashMap iteration and is not guaranteed.
     */
    public final ArrayList<String> getImageNames() {
        ArrayList<String> imageNames = new ArrayList<>();
        imageNames.addAll(images.keySet());
        return imageNames;
    }

    @Override
    public String toString() {
        String info;
        try {
            info = String.format(Locale.US, "Id: %d, Name: %s, SystemCode: %s, Address: %s, WebUrl: %s, Email: %s, Phone: %s",
                    id, name, systemCode, address, webUrl, email, phone);
        } catch (Exception e) {
            // Falls back to Object's identity string if formatting throws.
            info = super.toString();
        }
        return info;
    }

    /**
     * Leaves id at 0, every text field and path null, and the image map empty.
     */
    TROwner() { }

    /**
     * Only passes this owner's id to TRDatabase; the logo file and logoPath are untouched, and
     * deleteLogo removes the file separately.
     */
    public final void invalidateLogo() { TRDatabase.getInstance().resetOwnerLogoUpdate(id); }

    public final void deleteLogo() { deleteFileAt(logoPath); }

    public final void invalidateImage(final String imageName) { TRDatabase.getInstance().resetOwnerPhotoUpdate(id, imageName); }

    /**
     * Names not in the map are ignored; the map entry stays after its file is deleted, so
     * loadImage then returns null for that name.
     */
    public final void deleteImage(final String imageName) { if (images.containsKey(imageName)) deleteFileAt(images.get(imageName)); }

    /**
     * File.delete reports a missing file by returning false, which is only logged; exceptions,
     * such as the File constructor rejecting a null path, are caught and logged.
     */
    private void deleteFileAt (final String filepath) {
        try {
            File file = new File(filepath);
            boolean deleted = file.delete();
            TrLogger.logDebug(getClass(), "deleteFile", "delete file " + file.getAbsolutePath() + " returned " + deleted);
        } catch (Exception e) {
            TrLogger.logWarningThrowable(getClass(), "deleteFile", e);
        }
    }

    TROwner(final OwnerData ownerData) {
        id = ownerData.getId();
        name = ownerData.getName();
        systemCode = ownerData.getSystemCode();
        address = ownerData.getAddress();
        webUrl = ownerData.getWebUrl();
        email = ownerData.getEmail();
        phone = ownerData.getPhone();
        // logoPath can end up null here; loadLogo checks for that before decoding.
        logoPath = BinaryFileStore.getFilePath(ownerData.getLogoFileName());

        images.clear();
        if (ownerData.images != null) {
            for (OwnerImage image : ownerData.images) {
                String filepath = BinaryFileStore.getFilePath(image.getFileName());
                // Images whose file name resolves to no path are left out, so they never appear in
                // getImageNames.
                if (filepath != null) {
                    images.put(image.name, filepath);
                }
            }
        }
    }

    /**
     * Constant names are the JSON keys, so renaming a constant changes the serialized format and
     * stops fromJson from reading JSON written with the old name.
     */
    private enum OwnerField { id, name, systemCode, address, webUrl, email, phone, logoPath, images }

    JSONObject toJson() {
        JSONObject jsonOwner = new JSONObject();
        JsonUtil.putField(jsonOwner, OwnerField.id, id);
        JsonUtil.putField(jsonOwner, OwnerField.name, name);
        JsonUtil.putField(jsonOwner, OwnerField.systemCode, systemCode);
        JsonUtil.putField(jsonOwner, OwnerField.address, address);
        JsonUtil.putField(jsonOwner, OwnerField.webUrl, webUrl);
        JsonUtil.putField(jsonOwner, OwnerField.email, email);
        JsonUtil.putField(jsonOwner, OwnerField.phone, phone);
        JsonUtil.putField(jsonOwner, OwnerField.logoPath, logoPath);

        // Each image becomes one object in an array, e.g. name "header" with path /a/b.png becomes
        // {"key":"header","val":"/a/b.png"}.
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<String, String> entry : images.entrySet()) {
            JSONObject jsonImageEntry = new JSONObject();
            JsonUtil.putKeyValue(jsonImageEntry, "key", entry.getKey());
            JsonUtil.putKeyValue(jsonImageEntry, "val", entry.getValue());
            jsonArray.put(jsonImageEntry);
        }
        JsonUtil.putField(jsonOwner, OwnerField.images, jsonArray);
        return jsonOwner;
    }

    /**
     * Reads the keys that toJson writes and overwrites every field, replacing the whole image map.
     */
    void fromJson(JSONObject jsonOwner) {
        id = JsonUtil.getLong(jsonOwner, OwnerField.id.name());
        name = JsonUtil.getString(jsonOwner, OwnerField.name.name());
        systemCode = JsonUtil.getString(jsonOwner, OwnerField.systemCode.name());
        address = JsonUtil.getString(jsonOwner, OwnerField.address.name());
        webUrl = JsonUtil.getString(jsonOwner, OwnerField.webUrl.name());
        email = JsonUtil.getString(jsonOwner, OwnerField.email.name());
        phone = JsonUtil.getString(jsonOwner, OwnerField.phone.name());
        logoPath = JsonUtil.getString(jsonOwner, OwnerField.logoPath.name());

        ArrayList<JSONObject> jsonImages = JsonUtil.toObjectList(JsonUtil.getArray(jsonOwner, OwnerField.images.name()));
        images.clear();
        if (jsonImages != null) {
            for (JSONObject jsonImage : jsonImages) {
                String key = JsonUtil.getString(jsonImage, "key");
                String val = JsonUtil.getString(jsonImage, "val");
                // Entries lacking either key or value are dropped, which keeps every map value
                // non-null.
                if (key != null && val != null)
                    images.put(key, val);
            }
        }
    }


    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) { out.writeString(toJson().toString()); }

    public static final Creator<TROwner> CREATOR = new Creator<TROwner>() {
        @Override
        public TROwner createFromParcel(Parcel inputParcel) { return new TROwner(inputParcel); }
        @Override
        public TROwner[] newArray(int size) { return new TROwner[size]; }
    };

    private TROwner(Parcel inputParcel) {
        String ownerJsonString = inputParcel.readString();
        JSONObject jsonOwner = JsonUtil.parseObject(ownerJsonString);
        // If parseObject returns null, the owner keeps the empty-constructor state: id 0, null
        // fields and no images.
        if (jsonOwner != null)
            fromJson(jsonOwner);

    }
}
