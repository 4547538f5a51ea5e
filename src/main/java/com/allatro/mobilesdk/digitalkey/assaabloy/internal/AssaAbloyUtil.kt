/*
 * Builds a predicate matching keys whose label shares the id's first six characters.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.assaabloy.mobilekeys.api.MobileKey

internal fun aahKeyFilter(assaAbloyKeyId: String): (mobileKey: MobileKey) -> Boolean {
    return { mobileKey -> mobileKey.label.take(6) == assaAbloyKeyId.take(6) }
}
