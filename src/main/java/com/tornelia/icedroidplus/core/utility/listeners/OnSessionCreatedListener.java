/*
 * One callback, run once; success reports whether the first load worked.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

/**
 * Told when the session's first load (languages, guest, home and hotel info) has ended.
 */
public interface OnSessionCreatedListener {
    void onSessionCreated(boolean success);
}
