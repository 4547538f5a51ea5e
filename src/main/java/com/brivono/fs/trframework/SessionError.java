/*
 * Wraps a failure as a ResultCode plus string details, built through static factories for each
 * kind of failure. The details map is filled only by the factories, and toString reports code,
 * details and exception through StringUtil.describe.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothGatt;

import java.util.HashMap;
import java.util.Locale;

/*package*/
class SessionError {
    public SessionError(ResultCode code) {
        this.code = code;
    }

    @Override
    public String toString() {
        String s = null;
        try {
            s = String.format(Locale.US, "code: %s, details: %s, ex: %s",
                    StringUtil.describe(this.code),
                    StringUtil.describe(this.details),
                    StringUtil.describe(this.exception));
        } catch (Exception e) {
            // If formatting throws, this falls back to Object's default class-and-hash string.
            return super.toString();
        }
        return s;
    }

    // region Properties

    private ResultCode code;

    public ResultCode getCode() {
        return code;
    }

    // endregion

    private final HashMap<String, String> details = new HashMap<>();
    private Exception exception = null;

    public static SessionError notConnected() {
        return new SessionError(ResultCode.NotConnected);
    }

    public static SessionError timeout() {
        return new SessionError(ResultCode.Timeout);
    }

    public static SessionError disconnected() {
        return new SessionError(ResultCode.Disconnected);
    }

    public static SessionError operationFailed(String methodName) {
        SessionError sessionError = new SessionError(ResultCode.OperationFailed);
        // Records the failing method's name under the "methodName" key so that toString shows
        // where the failure happened.
        sessionError.details.put("methodName", methodName);
        return sessionError;
    }

    /**
     * Returns null when gattStatus is BluetoothGatt.GATT_SUCCESS, so a raw status can be turned
     * directly into a callback's error argument. Any other status also records the numeric status
     * as a string.
     */
    public static SessionError gattFailed(String methodName, int gattStatus) {
        if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
            SessionError sessionError = new SessionError(ResultCode.OperationFailed);
            sessionError.details.put("methodName", methodName);
            sessionError.details.put("gattStatus", String.valueOf(gattStatus));
            return sessionError;
        } else {
            return null;
        }
    }
}
