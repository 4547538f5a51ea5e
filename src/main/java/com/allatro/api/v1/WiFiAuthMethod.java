/*
 * Lists Wi-Fi authentication methods, which Gson writes under each constant's own uppercase name.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum WiFiAuthMethod {
	@SerializedName("WPA2_PSK")
	WPA2_PSK,
	@SerializedName("WPA2_EAP")
	WPA2_EAP,
	@SerializedName("NONE")
	NONE,
}
