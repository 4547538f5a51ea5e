package com.tornelia.icedroidplus.core.adapters;

/**
 * An adapter that shows premium menus differently when the guest may use them.
 */
public interface PremiumAdapter {
    void notifyPremiumChanged(boolean isPremiumAllowed);
}
