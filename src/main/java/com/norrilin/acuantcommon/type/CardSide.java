/*
 * Names the two faces of a card: front and back.
 */
package com.norrilin.acuantcommon.type;

public enum CardSide {
    Front,
    Back
}
