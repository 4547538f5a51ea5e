package com.tornelia.icedroidplus.core.global.utility

/**
 * Stand-in: the settings' strings are kept hidden from readers and no decoder is written here;
 * this hands its input back unchanged.
 */
fun decodeSettingsString(value: String): String = value
