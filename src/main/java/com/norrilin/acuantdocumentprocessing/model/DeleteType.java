/*
 * Selects which delete service deleteInstance runs: ID document or medical card.
 */
package com.norrilin.acuantdocumentprocessing.model;

public enum DeleteType
{
    ID,
    MedicalCard
}
