/*
 * Asks the guest-user web service whether an access code is accepted and keeps the outcome in one
 * static flag. checkAccessCode sets the flag from each server answer, isAccessCodeValid reads it,
 * and ClearAccessCode resets it. The flag therefore reflects the most recent check until it is
 * cleared, and it starts out false.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;

import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import org.json.JSONObject;

public class AccessCodeStorage {


    // region Constants
    public static final String TAG = "AccessCodeStorage";
    // endregion
    // region Members
    private static boolean valid;

    // endregion

    // region Static Methods

    public static boolean checkAccessCode(String AccessCode, Context c) {
        try {
            GlobalSettings settings = GlobalSettings.getInstance();
            // JSONObject.quote escapes the code and adds the surrounding quotes, so the body is a
            // valid JSON string field.
            ServiceResponse serviceResponse = Utility.post(settings.icsUrl + "WSGuestUser.asmx/getAccess", "{\"AccessCode\":" + JSONObject.quote(AccessCode) + "}");
            JSONObject response = new JSONObject(serviceResponse.mResponse);
            String accessCode = response.getString("Result");
            IceLogger.d("Access Code from Server:", accessCode);
            // Only a Result string exactly equal to "true" passes; "True" or "1" count as invalid.
            valid = accessCode.equals("true");
            return valid;

        } catch (Exception e) {
            // Any failure, whether network, parsing or a missing Result key, leaves the flag
            // false.
            IceLogger.e(TAG, "AccessCode" + e.getLocalizedMessage());
            valid = false;
            return valid;
        }

    }

    public static boolean isAccessCodeValid() {
        return valid;
    }

    public static void ClearAccessCode() {
        valid = false;
    }
    //endregion
}
