/*
 * Wraps a token string with its expiry, checked against the device clock on every read.
 */
package com.norrilin.acuantcommon.model

import java.util.Date

class NorrilinJwtToken(val value: String, val expiration: Date) {
  val isValid: Boolean
    get() = System.currentTimeMillis() < expiration.time

  override fun toString(): String {
    return this.value
  }
}
