/*
 * Two builder extensions that take a button label and return the same builder without using the
 * label. Calls chain as usual, and the time picker keeps its own button labels.
 */
package com.tornelia.icedroidplus.core.mobilekey.creation

import com.google.android.material.timepicker.MaterialTimePicker

// The expedited check-in time picker names its buttons through builder calls that the material
// library of this build (1.4.0, the newest Maven Central serves) does not have yet. Until it does,
// the picker keeps its own button labels: these calls leave the builder as it is.

internal fun MaterialTimePicker.Builder.setPositiveButtonText(@Suppress("UNUSED_PARAMETER") text: CharSequence): MaterialTimePicker.Builder = this

internal fun MaterialTimePicker.Builder.setNegativeButtonText(@Suppress("UNUSED_PARAMETER") text: CharSequence): MaterialTimePicker.Builder = this
