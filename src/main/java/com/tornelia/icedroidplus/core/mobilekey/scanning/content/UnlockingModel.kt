/*
 * Unlocking state with logo flag, optional room number and loading flag, all off or absent by
 * default.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

data class UnlockingModel(
    val assaAbloyLogoVisible: Boolean = false,
    val roomNumber: String? = null,
    val isKeyLoading: Boolean = false
) : DigitalKeyFragmentModel()
