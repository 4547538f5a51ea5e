package com.jallelor.sdk.cameray;

public enum LensFacing {
    FRONT,
    BACK,
    EXTERNAL
}
