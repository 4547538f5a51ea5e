/*
 * Five callbacks, one for each part of a session reload; onMessagesUpdated also passes the unread
 * count.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

/**
 * Told when the session's guest, menus or messages have been reloaded.
 */
public interface OnSessionUpdatedListener {
    void onSessionUpdated(boolean success);

    void onUserUpdated(boolean success);

    void onMenusUpdated(boolean success);

    void onMessagesUpdated(boolean loaded, int unreadCount);

    void onGuestUserUnavailable();
}
