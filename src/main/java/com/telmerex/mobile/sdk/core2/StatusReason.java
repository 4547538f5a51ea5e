/*
 * Holds the integer code and text description that detail an SdkStatus. It converts them to and
 * from a JSON object with the keys "code" and "description", and SdkStatus.fromJson builds its
 * reason through fromJson.
 */
package com.telmerex.mobile.sdk.core2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status reason object holds detail information associated with a Status object.
 */
public final class StatusReason {

    private int code;
    private String description;

    /**
     * Defaults to code 0 with description "OK".
     */
    public StatusReason(){
        this.code = 0;
        this.description = "OK";
    }

    public StatusReason(int code, String description){
        this.code = code;
        this.description = description;
    }

    /**
     * Throws JSONException if either key is missing or has the wrong type.
     */
    public StatusReason(JSONObject jo) throws JSONException {
        this.code = jo.getInt("code");
        this.description = jo.getString("description");
    }

    public int getCode(){
        return this.code;
    }

    public String getDescription(){
        return this.description;
    }

    public String toString(){
        return "code: " + this.code + ", description: " + this.description;
    }

    public static StatusReason fromJson(JSONObject jo) throws JSONException{
        int codevalue = jo.getInt("code");
        String des = jo.getString("description");
        return new StatusReason(codevalue,des);
    }

    /**
     * Writes the same keys that fromJson reads, so a reason survives a round trip.
     */
    public static JSONObject toJson(StatusReason statusReason) throws JSONException{
        JSONObject jo = new JSONObject();
        jo.put("code",statusReason.code);
        jo.put("description",statusReason.description);
        return jo;
    }
}
