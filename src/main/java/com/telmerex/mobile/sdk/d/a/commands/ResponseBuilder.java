/*
 * Builds the JSON replies the command handlers return; each holds the operation name and a status
 * object, and readResponse adds the file's fields. Text fields are cut to at most 4000 characters,
 * and null becomes an empty string. The status builders catch JSONException and print it,
 * returning whatever was put so far, while inventoryResponse and readResponse pass it on.
 */
package com.telmerex.mobile.sdk.d.a.commands;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.FileIdException;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusReason;
import com.telmerex.mobile.sdk.types.ResultCode;
import com.telmerex.mobile.sdk.plugin2.ByteUtils;
import com.telmerex.mobile.sdk.plugin2.CommandParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBuilder {
    /**
     * The status comes from StatusReason.toJson with the result code's value, unlike codeResponse,
     * which builds its code, description and info object directly.
     */
    public static JSONObject statusResponse(String operation, ResultCode result, String info) {
        if (info != null)
            info = info.length() > 4000 ? String.copyValueOf(info.toCharArray(), 0, 4000) : String.copyValueOf(info.toCharArray(), 0, info.length());
        else
            info = "";
        final StatusReason status = new StatusReason(result.getValue(), info);
        final JSONObject transaction = new JSONObject();
        try {
            final JSONObject res = StatusReason.toJson(status);
            transaction.put("operation", operation).put("status", res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transaction;
    }

    /**
     * Truncates both description and info, then builds a status with the keys code, description
     * and info.
     */
    public static JSONObject codeResponse(String operation, int code, String description, String info) {
        if (description != null)
            description = description.length() > 4000 ? String.copyValueOf(description.toCharArray(), 0, 4000) : String.copyValueOf(description.toCharArray(), 0, description.length());
        else
            description = "";
        if (info != null)
            info = info.length() > 4000 ? String.copyValueOf(info.toCharArray(), 0, 4000) : String.copyValueOf(info.toCharArray(), 0, info.length());
        else
            info = "";

        final JSONObject transaction = new JSONObject();
        try {
            final JSONObject status = statusObject(code, description, info);
            transaction.put("operation", operation).put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transaction;
    }

    public static JSONObject sdkStatusResponse(String operation, ResultCode result, String info) {
        if (info != null)
            info = info.length() > 4000 ? String.copyValueOf(info.toCharArray(), 0, 4000) : String.copyValueOf(info.toCharArray(), 0, info.length());
        else
            info = "";
        final StatusReason status = new StatusReason(result.getValue(), info);
        // Only ResultCode.OK maps to the SDK OK code; any other result becomes PLUGIN_ERROR, and
        // the detailed value stays in the reason.
        final int code = result == ResultCode.OK ? SdkStatus.Code.OK.getValue() : SdkStatus.Code.PLUGIN_ERROR.getValue();
        final JSONObject transaction = new JSONObject();
        try {
            final JSONObject reason = StatusReason.toJson(status);
            final JSONObject sdkStatus = new JSONObject().put("code", code).put("reason", reason);
            transaction.put("operation", operation).put("sdkStatus", sdkStatus);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transaction;
    }

    /**
     * Success reply with code 0 and empty info, shaped by StatusReason.toJson like statusResponse.
     */
    public static JSONObject emptyStatusResponse(String operation) {
        final JSONObject transaction = new JSONObject();
        final StatusReason status = new StatusReason(0, "");
        try {
            final JSONObject reason = StatusReason.toJson(status);
            transaction.put("operation", operation).put("status", reason);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return transaction;
    }

    /**
     * An OK SDK status with the files array added under "files".
     */
    public static JSONObject inventoryResponse(final JSONArray files)
            throws JSONException {
        final JSONObject response = sdkStatusResponse("SDK_INVENTORY", ResultCode.OK, "");
        response.put("files", files);
        return response;
    }

    /**
     * Describes success only, with status code 0 and empty text, since read reports failures
     * through codeResponse. Byte fields are encoded with ByteUtils, and the four key hashes go
     * under names starting with keyK2.
     */
    public static JSONObject readResponse(FileId filename, int fileType,
                                          RfInterfaces rfInterfaces, byte[] keyDeriveInfo, byte[] K2ROHash, byte[] K2RWHash,
                                          byte[] K2WOHash, byte[] K2EHash, byte[] data, byte[] precondition)
            throws JSONException, CommandParseException, FileIdException {
        final JSONObject response = new JSONObject();
        final JSONObject status_object = statusObject(0, "", "");
        response.put("operation", "LC_READ");
        response.put("status", status_object);
        response.put("fileName", FileId.toJson(filename));
        response.put("fileType", fileType);
        response.put("rfInterfaces", RfInterfaces.toJson(rfInterfaces));
        response.put("keyDeriveInfo", ByteUtils.encode(keyDeriveInfo));
        response.put("keyK2EHash", ByteUtils.encode(K2EHash));
        response.put("keyK2ROHash", ByteUtils.encode(K2ROHash));
        response.put("keyK2RWHash", ByteUtils.encode(K2RWHash));
        response.put("keyK2WOHash", ByteUtils.encode(K2WOHash));
        response.put("data", ByteUtils.encode(data));
        response.put("precondition", ByteUtils.encode(precondition));
        return response;
    }

    /**
     * A failed put is printed and leaves the object partly filled.
     */
    private static JSONObject statusObject(int code, String description, String info) {
        final JSONObject status = new JSONObject();
        try {
            status.put("code", code);
            status.put("description", description);
            status.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }
}
