/*
 * Holds an info-page section's identifier and display name as two public fields, with no behavior
 * of its own.
 */
package com.tornelia.icedroidplus.core.domain;

/**
 * A section of an info page.
 */
public class GenericSubSection {
    public String sectionId;
    public String sectionName;
}
