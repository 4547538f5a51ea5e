/*
 * Keeps the auth token, its expiration and the refresh token in the app's default
 * SharedPreferences under three fixed keys, and rebuilds AllatroTokens from them. saveTokens and
 * removeTokens each write or remove all three keys in one edit. getTokens treats the auth-token
 * key as the sign that all three exist.
 */
package com.allatro.auth

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import io.reactivex.Maybe

import org.threeten.bp.Instant

internal class TokenPersisterImpl(context: Context) : TokenPersister {
    private val sharedPreferences: SharedPreferences
    override fun getTokens(): Maybe<AllatroTokens> {
        // Only the auth-token key is checked. The expiration and refresh values are assumed
        // present because saveTokens always writes all three together.
        return if (sharedPreferences.contains(PREF_AUTH_TOKEN)) {
            val token = sharedPreferences.getString(PREF_AUTH_TOKEN, "")!!
            val expirationString = sharedPreferences.getString(PREF_AUTH_TOKEN_EXPIRATION, "")!!
            // Instant.toString in saveTokens writes ISO-8601 text, which Instant.parse reads back
            // into the same instant.
            val expiration = Instant.parse(expirationString)
            val authToken = AllatroAuthTokenWithExpiration(
                token = token,
                expiration = expiration
            )
            val refreshToken = sharedPreferences.getString(PREF_REFRESH_TOKEN, "")!!
            Maybe.just(AllatroTokens(authToken, refreshToken))
        } else {
            Maybe.empty()
        }
    }

    override fun saveTokens(tokens: AllatroTokens) {
        // apply updates the in-memory values immediately and writes to disk in the background, so
        // a getTokens call right after saving sees the new tokens.
        sharedPreferences.edit()
            .putString(PREF_AUTH_TOKEN, tokens.authToken.token)
            .putString(PREF_AUTH_TOKEN_EXPIRATION, tokens.authToken.expiration.toString())
            .putString(PREF_REFRESH_TOKEN, tokens.refreshToken)
            .apply()
    }

    override fun removeTokens() {
        // Once these keys are removed, getTokens returns an empty Maybe, and getApiTokenObservable
        // then reports that no tokens are persisted.
        sharedPreferences.edit()
            .remove(PREF_AUTH_TOKEN)
            .remove(PREF_AUTH_TOKEN_EXPIRATION)
            .remove(PREF_REFRESH_TOKEN)
            .apply()
    }

    init {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    companion object {
        private const val PREF_AUTH_TOKEN = "auth_token"
        private const val PREF_AUTH_TOKEN_EXPIRATION = "auth_token_expiration"
        private const val PREF_REFRESH_TOKEN = "refresh_token"
    }
}
