/*
 * Carries the result, the lock's battery reading and the key's room number; all are set once in
 * the constructor and only read afterwards.
 */
package com.ixvobex.smartphone_key;

import com.ixvobex.smartphone_key.receiver.LockResult;

/**
 * The outcome of an opening with what the lock reported about itself (battery level in percent,
 * battery status: 0 good, 1 low, 2 replace) and the room of the key; -1 where the lock said nothing.
 */
public class OpenResult {

    private final LockResult result;
    private final int batteryLevel;
    private final int batteryStatus;
    private final String roomNumber;

    public OpenResult(LockResult result, int batteryLevel, int batteryStatus, String roomNumber) {
        this.result = result;
        this.batteryLevel = batteryLevel;
        this.batteryStatus = batteryStatus;
        this.roomNumber = roomNumber;
    }

    public OpenResult(LockResult result, String roomNumber) {
        // Used when the lock reported nothing, so both battery fields become -1.
        this(result, -1, -1, roomNumber);
    }

    public LockResult getResult() {
        return result;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    @Override
    public String toString() {
        // For example, level 80 and status 0 for room "12" print as battery=80/0, room=12.
        return "OpenResult{" + result + ", battery=" + batteryLevel + "/" + batteryStatus + ", room=" + roomNumber + "}";
    }
}
