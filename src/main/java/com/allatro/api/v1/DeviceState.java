/*
 * Maps each device state to its lowercase JSON value; Device parcels a state by its ordinal.
 */
package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

public enum DeviceState
{
  @SerializedName("pending")
  PENDING,
  @SerializedName("provisioned")
  PROVISIONED,
  @SerializedName("deactivated")
  DEACTIVATED;
}
