/*
 * Holds the settings and progress of one firmware flash of a device: which of three images to
 * write, a post-flash timeout and discovery delay, a State, and per-image progress records. To
 * cross a Parcel, the object becomes one JSON string: writeToParcel serializes through toJson, and
 * the Parcel constructor rebuilds through fromJson. Any field that must survive parceling needs an
 * entry in FlashRequestKey and in both methods. pendingImages, imageIndex, errorMessage and
 * running are not in the JSON and come back at their Java defaults. buildImageList turns the three
 * flags into the ordered pendingImages list, and the running flag is read and written under the
 * instance lock.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue", "SameParameterValue"})
public final class TRDeviceFlashRequest implements Parcelable {

    // The constant names are the JSON keys, so renaming a constant changes the stored format, and
    // JSON written under the old name no longer fills that field.
    private enum FlashRequestKey {
        device,
        firmwareSet,
        flashMainController,
        flashSOCBluetooth,
        flashSOCApplication,
        postFlashTimeout,
        postFlashDiscoveryDelay,
        state,
        imageProgress,
    }

    // State is stored as its ordinal, so reordering or inserting constants changes how saved
    // requests decode; appending at the end keeps existing ordinals.
    public enum State {
        NotStarted,
        Prepare,
        FlashImages,
        Finish,
        Complete;
        /**
         * Searches values() linearly, so an ordinal outside 0..4 such as 7 returns null instead of
         * throwing; fromJson stores that null as the state.
         */
        static State fromOrdinal(int ordinal) {
            for (State s : values()) {
                if (s.ordinal() == ordinal) {
                    return s;
                }
            }
            return null;
        }
    }

    TRDevice device;

    TRFirmwareSet firmwareSet;

    boolean flashMainController;

    boolean flashSOCBluetooth;

    boolean flashSOCApplication;

    long postFlashTimeout;

    long postFlashDiscoveryDelay;

    // Starts null, not NotStarted, and toJson leaves the state key out while it is null.
    State state;

    private boolean running;

    final ArrayList<TRFlashImageProgress> imageProgress = new ArrayList<>();
    // Not serialized, so a request rebuilt from a Parcel starts again at 0.
    int imageIndex = 0;

    String errorMessage;

    public static final Parcelable.Creator<TRDeviceFlashRequest> CREATOR = new Creator() {

        @Override
        public TRDeviceFlashRequest createFromParcel(Parcel parcel) {
            return new TRDeviceFlashRequest(parcel);
        }

        @Override
        public TRDeviceFlashRequest[] newArray(int i) {
            return new TRDeviceFlashRequest[i];
        }
    };

    // All three flash flags start false, so buildImageList yields an empty list until a setter
    // turns one on.
    private TRDeviceFlashRequest(TRDevice device, TRFirmwareSet firmwareSet) {
        this.device = device;
        this.firmwareSet = firmwareSet;
        // 5 * 60 * 1000 = 300000 and 20 * 1000 = 20000, which read as five minutes and twenty
        // seconds if taken as milliseconds.
        postFlashTimeout = 5 * 60 * 1000;
        postFlashDiscoveryDelay = 20 * 1000;
    }

    // Takes the firmware set first and the device second, the reverse of the constructor's
    // argument order.
    public static TRDeviceFlashRequest requestWithFirmwareSet(TRFirmwareSet firmwareSet, TRDevice device) {
        return new TRDeviceFlashRequest(device, firmwareSet);
    }

    public boolean flashMainController() {
        return flashMainController;
    }

    public void setFlashMainController(boolean flashMainController) {
        this.flashMainController = flashMainController;
    }

    public boolean flashSOCBluetooth() {
        return flashSOCBluetooth;
    }

    public void setFlashSOCBluetooth(boolean flashSOCBluetooth) {
        this.flashSOCBluetooth = flashSOCBluetooth;
    }

    public boolean flashSOCApplication() {
        return flashSOCApplication;
    }

    public void setFlashSOCApplication(boolean flashSOCApplication) {
        this.flashSOCApplication = flashSOCApplication;
    }

    public State getState() {
        return state;
    }

    synchronized boolean getRunning() {
        return running;
    }

    synchronized void setRunning(boolean running) {
        this.running = running;
    }

    // Device, firmware set and state are written only when non-null, while the flags and both
    // delays are always written; imageProgress is always written as an array, empty when no
    // progress exists.
    private JSONObject toJson() {
        JSONObject jObj = new JSONObject();
        if (device != null) {
            JsonUtil.put(jObj, FlashRequestKey.device, device.toJson());
        }
        if (firmwareSet != null) {
            JsonUtil.put(jObj, FlashRequestKey.firmwareSet, firmwareSet.toJson());
        }
        JsonUtil.put(jObj, FlashRequestKey.flashMainController, flashMainController);
        JsonUtil.put(jObj, FlashRequestKey.flashSOCBluetooth, flashSOCBluetooth);
        JsonUtil.put(jObj, FlashRequestKey.flashSOCApplication, flashSOCApplication);
        JsonUtil.put(jObj, FlashRequestKey.postFlashTimeout, postFlashTimeout);
        JsonUtil.put(jObj, FlashRequestKey.postFlashDiscoveryDelay, postFlashDiscoveryDelay);
        if (state != null) {
            JsonUtil.put(jObj, FlashRequestKey.state, state.ordinal());
        }
        ArrayList<JSONObject> imageProgressArrayList = new ArrayList<>();
        for (TRFlashImageProgress progress : imageProgress) {
            imageProgressArrayList.add(progress.toJson());
        }
        JsonUtil.put(jObj, FlashRequestKey.imageProgress, imageProgressArrayList);
        return jObj;
    }

    // Overwrites every serialized field from jObj; fields without a key here keep whatever they
    // held before.
    private void fromJson(JSONObject jObj) {
        device = TRDevice.createFromJsonField(jObj, FlashRequestKey.device);
        firmwareSet = TRFirmwareSet.fromJson(jObj, FlashRequestKey.firmwareSet);
        flashMainController = JsonUtil.getBoolean(jObj, FlashRequestKey.flashMainController.name());
        flashSOCBluetooth = JsonUtil.getBoolean(jObj, FlashRequestKey.flashSOCBluetooth.name());
        flashSOCApplication = JsonUtil.getBoolean(jObj, FlashRequestKey.flashSOCApplication.name());
        postFlashTimeout = JsonUtil.getLong(jObj, FlashRequestKey.postFlashTimeout.name());
        postFlashDiscoveryDelay = JsonUtil.getLong(jObj, FlashRequestKey.postFlashDiscoveryDelay.name());
        Integer stateOrdinal = JsonUtil.getInteger(jObj, FlashRequestKey.state.name());
        state = stateOrdinal == null ? null : State.fromOrdinal(stateOrdinal);
        // The list is final, so it is emptied and refilled in place; after this it holds only the
        // parsed entries.
        imageProgress.clear();
        ArrayList<TRFlashImageProgress> importedProgress = TRFlashImageProgress.listFromJson(jObj, FlashRequestKey.imageProgress);
        imageProgress.addAll(importedProgress);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The whole request goes in as a single string, so the Parcel constructor must read
        // exactly one string back.
        parcel.writeString(toJson().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // If parseObject gives null, every field keeps its Java default: null device, firmware set and
    // state, false flags and zero delays; the 300000 and 20000 values from the other constructor
    // are not applied on this path.
    private TRDeviceFlashRequest(Parcel in) {
        JSONObject jObj = JsonUtil.parseObject(in.readString());
        if (jObj != null) {
            fromJson(jObj);
        }
    }

    // Rebuilt by buildImageList and never parceled, so it is empty after unparceling until that
    // method runs again.
    final ArrayList<TRFirmwareImage> pendingImages = new ArrayList<>();

    // Appends images in the fixed order main controller, SOC Bluetooth, SOC application, once for
    // each flag that is set; firmwareSet must be non-null whenever any flag is true.
    void buildImageList(TRBrokerConfig brokerConfig) {
        pendingImages.clear();
        if (flashMainController) {
            pendingImages.add(firmwareSet.getMainControllerImage());
        }
        if (flashSOCBluetooth) {
            pendingImages.add(firmwareSet.getSocBluetoothImage());
        }
        if (flashSOCApplication) {
            pendingImages.add(firmwareSet.getSocApplicationImage());
        }

        // With two or more images and a matching config, the order flips; for example, all three
        // flags give application, Bluetooth, main controller. A single image is left as is.
        if (pendingImages.size() > 1 && firmwareSet.matchesConfig(brokerConfig)) {
            Collections.reverse(pendingImages);
        }
    }

    // Returns the live list, so callers that change it change the request's pending images.
    ArrayList<TRFirmwareImage> getPendingImages() {
        return pendingImages;
    }

    public TRFirmwareSet getFirmwareSet() {
        return firmwareSet;
    }

    // Returns the live list, not a copy.
    public ArrayList<TRFlashImageProgress> getImageProgress() {
        return imageProgress;
    }
}
