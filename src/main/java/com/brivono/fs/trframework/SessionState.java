package com.brivono.fs.trframework;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Per-session state
 */
class SessionState {

    /**
     * Carries one broker session's data, tagged with a random UUID. initTimings and a config must
     * be set before finishSession, which ends the timings and resets both. statusBytes holds the
     * status in byte 0, read unsigned, and the voltage in byte 1, read signed and divided by ten
     * (0x21 gives 3.3). updateLocation copies a location only when the config has a provider.
     * recordErrors saves the exit code and error fields to exitHistory and clears them, and
     * getExitCodes lists those codes as uppercase hex without prefix (26 as "1A", -1 as
     * "FFFFFFFF").
     */
    SessionState() {
        this.operation = BrokerOperation.None;
        this.tag = StringUtil.randomUuid();
    }


    // Per session
    long startTime;
    long endTime;
    long elapsed;
    ConnectionTimings timings;
    BrokerConfig config;

    BrokerPeripheral broker;
    BrokerOperation operation;

    byte[] statusBytes;
    byte[] resultBytes;
    int exitCode;
    int statusCode;
    double voltage;

    // Session Data
    Long timestamp;
    int payloadLength;
    int retryCount;
    Location location;
    int tempCode;
    String errorText;

    private final ArrayList<HashMap<String, Object>> exitHistory = new ArrayList<>();

    // Debug extras
    String tag;
    long lastSerial;
    long lastSecondary;
    TRError startSessionError;

    byte[] rawPayload;
    SessionError serviceError;
    SessionError serviceDiscoveryError;
    SessionError characteristicSetupError;
    SessionError characteristicTeardownError;
    short firmwareVersion;
    byte[] startConnectionReply;
    long referenceTime;
    long phoneTime;
    int lastCommand;
    SessionError disconnectError;
    short firstStatus;
    short secondStatus;
    short thirdStatus;

    int getStatusCode() {
        int status = 0;
        if(statusBytes != null) {
            status = ByteUtil.readUnsignedByte(statusBytes, 0);
        }
        return status;
    }
    float getVoltage() {
        float v = 0;
        if(statusBytes != null) {
            v = ByteUtil.readByte(statusBytes, 1) / 10.0f;
        }
        return v;
    }

    void initTimings() {
        this.timings = new ConnectionTimings();
        timings.startTotal();
    }

    void finishSession() {
        this.timings.finishTimings();
        this.config.reset();
        this.timings.reset();
    }

    void updateLocation() {
        if(this.config.locationProvider != null) {
            this.location = this.config.locationProvider.getLocation();
        }
    }

    /**
     * Save the error codes to a history and clear them
     */
    void recordErrors() {
        HashMap<String, Object> debugInfo = new HashMap<>();
        debugInfo.put("exitCode", this.exitCode);
        debugInfo.put("startSessionError", this.startSessionError);
        debugInfo.put("serviceDiscoveryError", this.serviceError);
        debugInfo.put("characteristicNotifyStateSetupError", this.serviceDiscoveryError);
        debugInfo.put("characteristicNotifyStateTeardownError", this.characteristicSetupError);
        debugInfo.put("disconnectError", this.characteristicTeardownError);
        this.exitHistory.add(debugInfo);

        // Reset them so a previous error isn't recorded multiple times
        this.exitCode = 0;
        this.startSessionError = null;
        this.serviceError = null;
        this.serviceDiscoveryError = null;
        this.characteristicSetupError = null;
        this.characteristicTeardownError = null;
    }

    /**
     * @return a list of the recorded exit codes as hex strings
     */
    ArrayList<String> getExitCodes() {
        ArrayList<String> exitCodes = new ArrayList<>();
        for(int i = 0; i < this.exitHistory.size(); ++i) {
            HashMap<String, Object> details = this.exitHistory.get(i);
            int exitCode = (int)details.get("exitCode");
            String exitCodeStr = String.format(Locale.US, "%X", exitCode);
            exitCodes.add(exitCodeStr);
        }
        return exitCodes;
    }
}
