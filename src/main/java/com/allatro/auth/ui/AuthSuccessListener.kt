/*
 * Callbacks through which the login reports how it ended.
 */
package com.allatro.auth.ui

/**
 * Told by the login view when the account site hands back an authorisation code, and when the
 * guest has just created an account on it.
 */
interface AuthSuccessListener {
    fun onAuthSuccess(authCode: String)
    fun onRegistrationSuccess()
}
