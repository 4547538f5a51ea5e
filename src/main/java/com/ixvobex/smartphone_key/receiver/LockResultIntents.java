package com.ixvobex.smartphone_key.receiver;

import android.content.Intent;

/**
 * Local broadcasts that carry the outcome of an opening.
 */
public final class LockResultIntents {

    public static final String ACTION_LOCK_RESULT = "com.ixvobex.smartphone_key.LOCK_RESULT";
    public static final String EXTRA_RESULT = "lock_result";
    public static final String EXTRA_BATTERY_LEVEL = "battery_level";
    public static final String EXTRA_BATTERY_STATUS = "battery_status";
    public static final String EXTRA_ROOM_NUMBER = "room_number";

    private LockResultIntents() {
    }

    public static Intent create(LockResult result) {
        return new Intent(ACTION_LOCK_RESULT).putExtra(EXTRA_RESULT, result.name());
    }

    public static Intent create(LockResult result, int batteryLevel, int batteryStatus, String roomNumber) {
        return create(result)
                .putExtra(EXTRA_BATTERY_LEVEL, batteryLevel)
                .putExtra(EXTRA_BATTERY_STATUS, batteryStatus)
                .putExtra(EXTRA_ROOM_NUMBER, roomNumber);
    }
}
