/*
 * Maps each device kind to its JSON value; Device parcels a kind by ordinal, so inserting a
 * constant shifts the numbers after it.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum DeviceType
{
  @SerializedName("kaos_tablet")
  KAOS_TABLET,
  @SerializedName("kilt_lock")
  KILT_LOCK,
  @SerializedName("android_mdm")
  ANDROID_MDM,
  @SerializedName("ios_mdm")
  IOS_MDM,
  @SerializedName("assa_abloy_lock")
  ASSA_ABLOY_LOCK;
}
