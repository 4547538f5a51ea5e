/*
 * Error state for the digital key screen, with the logo hidden unless requested.
 */
package com.tornelia.icedroidplus.core.mobilekey.scanning.content

data class UnlockErrorModel(val assaAbloyLogoVisible: Boolean = false) : DigitalKeyFragmentModel()
