/*
 * Lists verification delivery channels, which Gson reads and writes as "call" and "sms".
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum TwilioVerificationChannel {
	@SerializedName("call")
	CALL,
	@SerializedName("sms")
	SMS,
}
