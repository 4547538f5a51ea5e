package com.brivono.fs.trframework;

public enum TRFrameworkError
{
    /**
     * Codes are the public integer values and need not be contiguous; 13, 28 to 31 and 42 to 47
     * are unused, so new entries must not reuse an existing code.
     */
    TRFrameworkErrorApiNotInitialized(1), // Cannot continue because core was not initialized
    @Deprecated TRFrameworkErrorInvalidAuthCode(2), // Cannot continue because authorization needs to occur
    TRFrameworkErrorAlreadyAuthorized(3), // Cannot authorize device, it is already authorized
    TRFrameworkErrorSyncActive(4), // Sync is active already
    @Deprecated TRFrameworkErrorDiscoveryActive(5), // Cannot perform the action while discovery is active
    TRFrameworkErrorDeviceActive(6), // The request was made during an active device session.
    TRFrameworkErrorOpenDeviceCardDataNotAccepted(7), // Open device card data was not accepted
    TRFrameworkErrorDeviceCommunicationFailure(8), // Error communicating with the device
    TRFrameworkErrorSyncFailure(9), // An error occurred during sync.  It is recommended the operation be repeated.
    TRFrameworkErrorHostCommandNotSupported(10), // The host session command is not supported by this product.
    TRFrameworkErrorUserCancelled(11), // TRFramework or element feature session was cancelled by the user
    TRFrameworkErrorDeviceCommandPending(12), // The device has a command pending to be read, delete the command pending and retry request.
    TRFrameworkErrorPostFlashDiscoveryFailed(14), // The device was not found after flashing completed.
    TRFrameworkErrorPostFlashVersionCheckFailed(15), // The device firmware does not match the expected value after flashing.
    @Deprecated TRFrameworkErrorCredentialSyncFailure(16), // Error in credential sync.  It is recommended the operation be repeated.
    TRFrameworkErrorDeviceConnectionFailure(17), // Bluetooth connection with device failed.
    TRFrameworkErrorDeviceCredentialsNotFound(18), // The session failed to initialize because the device no longer knows about the host.
    TRFrameworkErrorDiscoveryCancelled(19), // Discovery was cancelled.
    TRFrameworkErrorBTLENotSupported(20), // Bluetooth Low energy is not supported on this device.
    TRFrameworkErrorBTLEOff(21), // The BTLE adapter is turned off.
    TRFrameworkErrorBTLEDisconnected(22), // The BTLE is not connected
    TRFrameworkErrorTimeValidationFailed(23), // Time verification failed; either the time was not obtained from the broker or could not be validated.
    TRFrameworkErrorInvalidParam(24), // An invalid parameter was provided.
    TRFrameworkErrorAuthorizationInvalidated(25), // Authorization for the broker has been invalidated
    TRFrameworkErrorScanningTooFrequently(26), // Scanning is happening too frequently.
    TRFrameworkErrorBadPin(27), // Pin failure.
    @Deprecated TRFrameworkErrorCredentialsInvalidated(32), // The credentials for the device have been invalidated.
    TRFrameworkErrorSerialNumberDisabled(33), // The credentials for the device have been disabled.
    TRFrameworkErrorInitFailureIncorrectPassword(34), // The password does not match the device.
    TRFrameworkErrorIncorrectPinCode(35), // The pin code entered does not match the device.
    TRFrameworkErrorPrivacyModeEnabled(36), // The requested operation cannot be completed because privacy mode is enabled.
    TRFrameworkErrorBrokerLockout(37), // This broker is locked out.
    TRFrameworkErrorBrokerMaintenanceRequired(38), // This broker requires immediate maintenance.
    TRFrameworkErrorServerTimeout(39), // A request to the server timed out.
    TRFrameworkErrorRemoteRtcUpdateDownloadFailed(40), // A request to download the RTC updater file failed
    TRFrameworkErrorUndefinedDeviceFailure(41), // An unknown error occurred.

    TRFrameworkErrorInvalidApiCall(48),

    /**
     * Placeholder for any code that has no matching entry; its value lies above the single-byte
     * range used by the others.
     */
    TRFrameworkErrorUndefined(65535); // This is an undefined error; its error code is > 255.

    private int code;

    TRFrameworkError(int code)
    {
        this.code = code;
    }

    public final int intVal()
    {
        return code;
    }

    /**
     * Returns null, not TRFrameworkErrorUndefined, for an unknown code, so callers must check for
     * null.
     */
    protected static TRFrameworkError fromInt(int code)
    {
        for (TRFrameworkError error : TRFrameworkError.values())
        {
            if (error.intVal() == code)
            {
                return error;
            }
        }
        return null;
    }
}
