/*
 * Carries a nullable success flag and a nullable string payload.
 */
package com.miviza.okdrksdk.data.model.testmodule

data class OpenResponse(
    val success: Boolean?,
    val data: String?
)
