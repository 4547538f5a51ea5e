/*
 * Static checks on the text of form fields.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.util.Patterns;
import android.widget.TextView;

/**
 * Checks of form fields.
 */
public final class IceValidator {
    private IceValidator() {
    }

    public static boolean isFieldEmpty(TextView field) {
        return Utility.isStringNullOrEmpty(field.getText().toString());
    }

    public static boolean isPhoneNumberValid(TextView field) {
        String number = field.getText().toString().trim();
        // The text must match Android's phone pattern and keep at least 7 digits once every
        // non-digit is removed: "+1 (555) 12" has only 6, so it fails.
        return Patterns.PHONE.matcher(number).matches() && number.replaceAll("\\D", "").length() >= 7;
    }
}
