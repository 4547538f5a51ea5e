/*
 * Each enum constant carries a fixed string label, and toString returns that label instead of the
 * constant name, so RSSI prints as rssi.
 */
package com.telmerex.mobile.sdk.device.info;

public enum DeviceInfoKey {
  RSSI("rssi"),
  POWER_LEVEL("powerlevel"),
  BLE_ROLE("bleRole"),
  DEVICE_ID("deviceId"),
  SDK_VERSION("sdkVersion");

  private String label;

  DeviceInfoKey(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public String toString() {
    return getLabel();
  }
}
