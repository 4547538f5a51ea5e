// Stand-in for the mobile-keys SDK (com.assaabloy.mobilekeys), which no registry serves: a small working replacement
// with the members the digital-key SDK and the tree's discovery package call.
package com.assaabloy.mobilekeys.api;

/**
 * A key the endpoint holds: its identifier, label, card number (the lock service code of its readers)
 * and the credential (hex) a reader checks.
 */
public class MobileKey {

    private final String identifier;
    private final String label;
    private final String cardNumber;
    private final String credential;

    public MobileKey(String identifier, String label, String cardNumber, String credential) {
        this.identifier = identifier;
        this.label = label;
        this.cardNumber = cardNumber;
        this.credential = credential;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLabel() {
        return label;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCredential() {
        return credential;
    }

    @Override
    public String toString() {
        return "MobileKey{" + identifier + ", " + label + ", card " + cardNumber + "}";
    }
}
