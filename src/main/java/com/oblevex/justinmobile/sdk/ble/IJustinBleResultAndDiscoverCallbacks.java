/*
 * The callbacks JustinBle uses for one opening. Checks that fail before scanning call onFailure
 * without onPeripheralFound.
 */
package com.oblevex.justinmobile.sdk.ble;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.Result;

/**
 * Events of one opening: the lock was found, then either its answer or an error.
 */
public interface IJustinBleResultAndDiscoverCallbacks {
    void onPeripheralFound();

    void onSuccess(Result result);

    void onFailure(JustinException e);
}
