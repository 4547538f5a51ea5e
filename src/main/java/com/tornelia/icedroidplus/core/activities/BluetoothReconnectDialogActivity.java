/*
 * On creation it asks the app's dock manager to reconnect, then shows a notice and finishes the
 * activity once that notice is dismissed.
 */
package com.tornelia.icedroidplus.core.activities;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

/**
 * Reconnects the tablet's Bluetooth dock (asked for by the session) and tells the guest while it
 * does; closes when the guest dismisses the notice.
 */
public class BluetoothReconnectDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IceApp.get(this).getBlueDockManager().forceReconnect();

        // A missing or empty configured text falls back to the built-in reconnecting string.
        String text = IceDescriptions.get("bluetooth", "reconnectingText");
        // Finishing on dismiss covers both the OK button and any other way the notice closes, so
        // the activity closes with it.
        new AlertDialog.Builder(this)
                .setMessage(Utility.isStringNullOrEmpty(text) ? getString(R.string.dock_reconnecting) : text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
