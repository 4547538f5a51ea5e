/*
 * Mutable process-wide OpenKey settings, exposed to Java as static members.
 */
package com.allatro.mobilesdk.digitalkey.openkey

import java.util.UUID

object OpenKeySdkConfig {
    @JvmStatic
    var uuid: UUID = UUID.fromString("9e7a1f63-49b0-4b3a-ac5c-7c9e1a8c4dcb")

    @JvmStatic
    var isLiveEnvironment = true
}
