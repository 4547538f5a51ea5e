/*
 * One case means no card is needed; the other four pair whether a card is on file with whether
 * manual entry is allowed.
 */
package com.allatro.mobilesdk.digitalkey.api

/** Whether check-in needs a card, whether one is on file and whether the guest may enter one. */
enum class AllatroCreditCardRequirement {
    NOT_REQUIRED,
    CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_DENIED,
    CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED,
    CC_IS_ON_FILE_AND_MANUAL_ENTRY_ALLOWED,
    CC_IS_ON_FILE_AND_MANUAL_ENTRY_DENIED
}
