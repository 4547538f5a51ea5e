package com.telmerex.mobile.sdk.core2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable class for storing which RF interfaces are set.
 */
public final class RfInterfaces {

    /**
     * Flag for BLE
     */
    public final boolean ble;

    /**
     * Flag for HCE
     */
    public final boolean hce;

    /**
     * The flags are final, so an instance never changes after construction.
     */
    public RfInterfaces(boolean ble, boolean hce) {
        this.ble = ble;
        this.hce = hce;
    }

    public boolean isBle(){
        return this.ble;
    }

    public boolean isHce(){
        return this.hce;
    }

    @Override
    public String toString() {
        return "RfInterfaces, BLE:" + this.ble + ", HCE: " + this.hce;
    }


    /***
     * Static methods for creating RF interfaces objects to and from a JSONObject
     * @param  jsonObject used for creating an RF interfaces object
     * @return the instantiated object
     * @throws JSONException        In case of any error in the properties required.
     */
    public final static RfInterfaces fromJson(JSONObject jsonObject) throws JSONException {
        // Both keys are required. A missing or non-boolean value throws JSONException.
        return new RfInterfaces(
                jsonObject.getBoolean("ble"),
                jsonObject.getBoolean("hce"));
    }

    public static JSONObject toJson(RfInterfaces rfInterfaces) throws JSONException {
        JSONObject tmpObject = new JSONObject();
        // Writes the same keys that fromJson reads, so the value round-trips.
        tmpObject.put("ble", rfInterfaces.isBle());
        tmpObject.put("hce", rfInterfaces.isHce());
        return tmpObject;
    }


    @Override
    public boolean equals(Object other) {
        if(this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        RfInterfaces that = (RfInterfaces) other;
        if(this.ble != that.ble){
            return false;
        }
        if(this.hce != that.hce){
            return false;
        }

        return true;
    }

    @Override
    public int hashCode(){
        // All four flag combinations give distinct hashes: 0, 1, 31 and 32.
        int result = (this.ble ? 1 : 0);
        result = 31 * result + (this.hce ? 1 : 0);
        return result;
    }

}
