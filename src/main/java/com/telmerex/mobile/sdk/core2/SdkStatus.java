package com.telmerex.mobile.sdk.core2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class represents a status - containing a code which represents a result or error code and a
 *  reason - which is mainly holding detail information.
 */
public final class SdkStatus {

    private Code code;

    private StatusReason reason;

    /**
     * Construct new status object with status code 'ok'
     */
    public SdkStatus(){
        this.code = Code.OK;
        this.reason = new StatusReason();
    }

    /**
     * Construct object with specific status code and reason object
     * @param code Code representing this status.
     * @param reason Reason object
     */
    public SdkStatus(Code code, StatusReason reason){
        this.code = code;
        this.reason = reason;
    }

    public Code getCode(){
        return this.code;
    }

    public StatusReason getReason(){
        return this.reason;
    }

    public boolean isOk(){
        return this.code == Code.OK;
    }

    /**
     * Both "code" and "reason" are required. An unknown code value becomes GENERAL_ERROR.
     */
    public static SdkStatus fromJson(JSONObject jo) throws JSONException {
        int valueCode = jo.getInt("code");
        StatusReason sr = StatusReason.fromJson(jo.getJSONObject("reason"));
        // The original numeric code is lost when it is not one of the listed values.
        return new SdkStatus(Code.fromValue(valueCode),sr);
    }

    @Override
    public String toString(){
        return "Sdk Status (code: " + this.code + ", reason: " + this.reason + ")";
    }

    /**
     * Enum containing possible status codes
     */
    public static enum Code{

        /**
         * Result is ok, no errors
         */
        OK(0),

        /**
         * General error
         */
        GENERAL_ERROR(1),

        /**
         * Error occurred inside CORE
         */
        CORE_ERROR(20),

        /**
         * Backend error.
         */
        BACKEND_ERROR(30),

        /**
         * Backend generated error which is on remote side.
         */
        BACKEND_REMOTE_ERROR(31),

        /**
         * Error was generated from HTTP status code.
         */
        BACKEND_HTTP_ERROR(32),

        /**
         * Error with the plugin.
         */
        PLUGIN_ERROR(60);

        private int value;

        private Code(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }

        /**
         * This method is package-private, so only this package can convert raw values.
         */
        static Code fromValue(int value){

            switch (value){
                case 0: return OK;
                case 1: return GENERAL_ERROR;
                case 20: return CORE_ERROR;
                case 30: return BACKEND_ERROR;
                case 31: return BACKEND_REMOTE_ERROR;
                case 32: return BACKEND_HTTP_ERROR;
                case 60: return PLUGIN_ERROR;
            }

            // Any value not listed, for example 2, is treated as GENERAL_ERROR.
            return GENERAL_ERROR;
        }
    }

}
