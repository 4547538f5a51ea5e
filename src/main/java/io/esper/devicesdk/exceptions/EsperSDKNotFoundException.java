package io.esper.devicesdk.exceptions;

/**
 * Unable to find the SDK on the device
 */
public class EsperSDKNotFoundException extends Exception {
}
