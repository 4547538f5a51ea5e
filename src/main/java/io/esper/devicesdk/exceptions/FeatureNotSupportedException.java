package io.esper.devicesdk.exceptions;

/**
 * Is thrown when a feature/api is not supported on the device.
 */
public class FeatureNotSupportedException extends Exception {
}
