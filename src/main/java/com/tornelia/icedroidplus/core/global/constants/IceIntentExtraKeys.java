package com.tornelia.icedroidplus.core.global.constants;

/**
 * These values are the extra names that sender and receiver must both use, so renaming a string
 * breaks any intent built with the old one.
 */
public class IceIntentExtraKeys {
    /**
     * Intent extra key to carry destination class that is being forwarded to.
     *
     * @example intent.putExtra(DESTINATION, String.class);
     */
    public static final String DESTINATION = "destination";

    /**
     * Intent extra key used when there are multiple destinations to redirect to.
     *
     * @example intent.putParcelableArrayListExtra(DESTINATIONS, arrayList);
     */
    public static final String DESTINATIONS = "destinations";

    /**
     * Intent key to be used in the return result if the current receiver wants to
     * return user to the Home Screen
     */
    public static final String EXIT_ICE = "EXIT";

    /**
     * Intent extra key to carry message that is being forwarded.
     *
     * @example intent.putExtra(EXTRA_MESSAGE, "Hello from ICE");
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Paired with EXTRA_MESSAGE; the value "type" is shared with nothing else here, but keys must
     * stay distinct within one intent.
     */
    public static final String EXTRA_MESSAGE_TYPE = "type";

    public static final String EXTRA_TITLE = "title";

    public static final String GEOFENCE_SERVICE_NAME = "geofenceServiceName";

    public static final String GUEST_RESERVATION = "guestReservation";

    public static final String NO_MOBILE_KEY_BUTTON = "noMobileKeyButton";

    public static final String PROPERTY_REMOTE_SETTINGS = "propertyRemoteSettings";

    public static final String PROPERTY_THEME = "propertyTheme";

    public static final String BACK_NAVIGATION = "enableActivityBackNavigation";

    public static final String NAVIGATE_TO_MENU = "navigateToMenu";

    public static final String NAVIGATE_TO_MESSAGES = "navigateToMessages";

    public static final String EXTRA_RESERVATION_ID = "reservationId";

    /**
     * An action string, not an extra key; it carries the package prefix so it stays unique among
     * broadcast or intent actions.
     */
    public static final String ACTION_SHOW_MESSAGE = "com.tornelia.icedroidplus.ACTION_SHOW_MESSAGE";
}
