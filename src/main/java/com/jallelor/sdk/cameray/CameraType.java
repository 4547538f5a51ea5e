package com.jallelor.sdk.cameray;

public enum CameraType {
    CAMERA1,
    CAMERA2
}
