/*
 * Mutable settings that default to the front side of an ID at normal sensitivity;
 * UploadImageService reads cardSide and isHealthCard.
 */
package com.norrilin.acuantdocumentprocessing.model

import com.norrilin.acuantcommon.type.CardSide

/**
 * How an instance is created and which side an uploaded image shows.
 */
class IdOptions {
    var cardSide: CardSide = CardSide.Front
    var isHealthCard: Boolean = false
    var isRetrying: Boolean = false
    var authenticationSensitivity: AuthenticationSensitivity = AuthenticationSensitivity.Normal
}

/**
 * The label is the value the document service takes for AuthenticationSensitivity.
 */
enum class AuthenticationSensitivity(val label: Int) {
    Normal(0),
    High(1),
    Low(2)
}
