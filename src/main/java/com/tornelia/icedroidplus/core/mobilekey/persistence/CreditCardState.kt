/*
 * Models a card requirement as a closed set of cases: not required, card on file or not combined
 * with manual entry allowed or denied, or a manually entered card with its details.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence

sealed class CreditCardState {

    object NotRequired : CreditCardState()

    object CcIsNotOnFileAndManualEntryDenied : CreditCardState()

    object CcIsOnFileAndManualEntryDenied : CreditCardState()

    object CcIsNotOnFileAndManualEntryAllowed : CreditCardState()

    object CcIsOnFileAndManualEntryAllowed : CreditCardState()

    /**
     * Carries the manually entered card; replacedCcOnFile records whether it takes the place of a
     * card already on file.
     */
    data class ManualCcEntryIsSet(
        val cardToken: String,
        val cardType: String,
        val first6Digits: String,
        val last4Digits: String,
        val expirationMonth: Int,
        val expirationYear: Int,
        val replacedCcOnFile: Boolean
    ) : CreditCardState()
}
