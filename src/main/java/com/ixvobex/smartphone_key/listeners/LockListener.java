package com.ixvobex.smartphone_key.listeners;

import com.ixvobex.smartphone_key.OpenResult;

public interface LockListener {
    void onDeviceFound();

    void onLockOpened(OpenResult result);

    void onFailure(OpenResult result);
}
