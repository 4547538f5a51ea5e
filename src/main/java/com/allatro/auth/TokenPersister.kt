/*
 * Token storage, where reading is a Maybe, so it may complete without tokens.
 */
package com.allatro.auth

import io.reactivex.Maybe

internal interface TokenPersister {
    fun getTokens(): Maybe<AllatroTokens>
    fun saveTokens(tokens: AllatroTokens)
    fun removeTokens()
}
