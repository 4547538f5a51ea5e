/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content;

public class SyntheticMarker {
    // Empty
}
