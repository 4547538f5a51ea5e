/*
 * The signed-in user, where only userId is always present.
 */
package com.allatro.mobilesdk.digitalkey.api

data class AllatroUser(
    val userId: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?
)
