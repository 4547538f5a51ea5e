/*
 * Maps EAP authentication methods to their JSON values; the serialized names keep the API's own
 * spelling and case.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum EapAuthMethod
{
  @SerializedName("passthrough")
  PASSTHROUGH,
  @SerializedName("PEAP")
  PEAP,
  @SerializedName("EAP_TLS")
  EAP_TLS,
  @SerializedName("EAP_TTLS_MSCHAPv2")
  EAP_TTLS_MSCHAPV2;
}
