/*
 * Parses a store's settings from the web service's JSON into a new StoreInfo. Tax, gratuity and
 * service fee are read as exact decimals. A failure partway leaves the fields not yet read at
 * their defaults rather than losing the whole object.
 */
package com.tornelia.icedroidplus.core.domain;

import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A store's settings: its rates (tax and gratuity as fractions of the subtotal, service fee as a
 * fixed amount), lead time in minutes, guest-phone and zero-amount display rules, terms and the
 * places it delivers to.
 */
public class StoreInfo {
    public String storeId;
    public String name;
    /**
     * The zero defaults keep the rates usable in arithmetic when the reply omits them or parsing
     * stops early.
     */
    public BigDecimal tax = BigDecimal.ZERO;
    public BigDecimal gratuity = BigDecimal.ZERO;
    public BigDecimal serviceFee = BigDecimal.ZERO;
    public int leadTime;
    public boolean hideIfZero;
    public boolean isGuestPhoneActive;
    public boolean isGuestPhoneRequired;
    public String termsAndConditions = "";
    public DeliverySelection deliverySelection = new DeliverySelection();

    /** The places a guest can choose for delivery. */
    public static class DeliverySelection {
        public List<StoreRemoteDeliveryOption> options = new ArrayList<>();
    }

    /**
     * Always returns an info object with storeId set. For example, a Tax of "abc" makes BigDecimal
     * throw, and gratuity, service fee and every later field keep their defaults while name is
     * kept.
     */
    public static StoreInfo parseJson(String storeId, String json) {
        StoreInfo info = new StoreInfo();
        info.storeId = storeId;
        try {
            JSONObject object = new JSONObject(json);
            info.name = object.optString("StoreName");
            info.tax = parseDecimal(object, "Tax");
            info.gratuity = parseDecimal(object, "Gratuity");
            info.serviceFee = parseDecimal(object, "ServiceFee");
            info.leadTime = object.optInt("LeadTime");
            info.hideIfZero = object.optBoolean("HideIfZero");
            info.isGuestPhoneActive = object.optBoolean("IsGuestPhoneActive");
            info.isGuestPhoneRequired = object.optBoolean("IsGuestPhoneRequired");
            info.termsAndConditions = object.optString("TermsAndConditions");
            // optJSONArray returns null when DeliveryOptions is absent, and parseJsonList turns
            // that into an empty list.
            info.deliverySelection.options = StoreRemoteDeliveryOption.parseJsonList(object.optJSONArray("DeliveryOptions"));
        } catch (Exception e) {
            IceLogger.e("StoreInfo", "Parsing failure", e);
        }
        return info;
    }

    private static BigDecimal parseDecimal(JSONObject object, String key) {
        // A missing key, a JSON null and an empty string all give zero. A numeric value is first
        // turned into text, so 0.0825 gives "0.0825", and a form such as "1.0E-4" is also accepted
        // by BigDecimal.
        String value = object.optString(key, "0");
        if (object.isNull(key) || value.isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value);
    }
}
