/*
 * Unchecked exception whose message names the confirmation number and last name that failed to
 * match.
 */
package com.allatro.mobilesdk.digitalkey.api

class LastNameNotMatchException(confirmationNumber: String, lastName: String) : RuntimeException(
    "Last name doesn't match: confirmation number '$confirmationNumber' and last name '$lastName'"
)
