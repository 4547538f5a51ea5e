/*
 * Supplies an API token from the persisted tokens, and refreshes it through the API client when it
 * has expired or when a forced update was requested. getApiToken blocks on getApiTokenObservable.
 * That method reads the persister, calls authNeededAction when nothing is stored, and otherwise
 * either returns the stored token or goes through startTokenUpdating. The synchronized
 * startTokenUpdating lets one caller start the refresh call. Callers that arrive during a refresh
 * wait on a BehaviorSubject, which emits false on success or the error on failure, and then reread
 * the persisted token.
 */
package com.allatro.auth

import com.allatro.android.logger.Logger

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.atomic.AtomicBoolean

import org.threeten.bp.Instant

internal class AllatroBaseCredentialsProviderImpl(
    private val authNeededAction: () -> Unit,
    private val config: AllatroAuthConfiguration,
    private val tokenPersister: TokenPersister,
    private val apiClient: AuthApiClient,
    internal val logger: Logger
) : AllatroBaseCredentialsProvider {
    private var internalTokenCreationInProgressFlag = AtomicBoolean(false)
    /**
     * Set by forceTokenUpdate and cleared once the forced refresh finishes either way, so the next
     * getApiTokenObservable call refreshes even a token that has not expired.
     */
    private var internalForceTokenUpdateFlag = AtomicBoolean(false)
    private var tokenCreationInProgressFlag: Boolean
        get() = internalTokenCreationInProgressFlag.get()
        set(value) = internalTokenCreationInProgressFlag.set(value)
    internal var forceTokenUpdateFlag: Boolean
        get() = internalForceTokenUpdateFlag.get()
        set(value) = internalForceTokenUpdateFlag.set(value)
    /**
     * A new subject is made for each refresh, so a terminal error from an earlier refresh does not
     * reach later waiters. Waiters read it only while tokenCreationInProgressFlag is true, and
     * that flag is set after the subject is assigned.
     */
    private lateinit var tokenFetchIsInProgressSubject: BehaviorSubject<Boolean>

    override fun getApiToken(): String {
        // Blocks the calling thread until the token is read or refreshed, and any error from the
        // Single is thrown here.
        return getApiTokenObservable().blockingGet()
    }

    override fun forceTokenUpdate() {
        forceTokenUpdateFlag = true
        logger.debug("Force token update flag is set")
    }

    override fun performAuth(authCode: String): Completable {
        return apiClient.exchangeAuthCodeToToken(authCode, Instant.now())
            .doOnSuccess { tokens ->
                logger.debug("Save new auth tokens")
                tokenPersister.saveTokens(tokens)
            }.ignoreElement()
    }

    override fun hasPersistedToken(): Single<Boolean> {
        // Stored tokens map to true, and an empty Maybe becomes false.
        return tokenPersister.getTokens()
            .map {
                true
            }.toSingle(false)
    }

    override fun getAuthConfig(): AllatroAuthConfiguration {
        return config
    }

    override fun wipe() {
        tokenPersister.removeTokens()
    }

    /**
     * isAfter is strict, so a token that expires at 12:00:00 is still returned as is when now is
     * 12:00:00, and is refreshed when now is 12:00:01.
     */
    fun getApiTokenObservable(now: Instant = Instant.now()): Single<String> {
        return tokenPersister.getTokens()
            .switchIfEmpty(Single.error(IllegalStateException("No persisted tokens")))
            .doOnError {
                // This sits before flatMap, so it sees only a missing or unreadable token set.
                // Refresh failures call authNeededAction inside makeRefreshTokenApiCall.
                authNeededAction()
            }.flatMap { tokens ->
                if (forceTokenUpdateFlag) {
                    logger.debug("Force token update flag is set so we try to refresh a token")
                    // The flag is cleared on both outcomes, so a failed forced refresh is not
                    // retried on the next call unless forceTokenUpdate is called again.
                    startTokenUpdating(now, tokens.refreshToken)
                        .doOnSuccess { forceTokenUpdateFlag = false }
                        .doOnError { forceTokenUpdateFlag = false }
                } else if (now.isAfter(tokens.authToken.expiration)) {
                    logger.debug("Current token is expired - try to refresh the token")
                    startTokenUpdating(now, tokens.refreshToken)
                } else {
                    Single.just(tokens.authToken.token)
                }
            }
    }

    /**
     * The lock covers only building the Single and the flag check-and-set. The API call and its
     * callbacks run later, at subscription, outside the lock.
     */
    @Synchronized
    internal fun startTokenUpdating(now: Instant, refreshToken: String): Single<String> {
        if (!tokenCreationInProgressFlag) {
            logger.debug("Start refresh token API call")
            tokenFetchIsInProgressSubject = BehaviorSubject.create<Boolean>()
            tokenFetchIsInProgressSubject.onNext(true)
            // The check above and this set run under the instance lock, so only one of the callers
            // that arrive together starts a refresh call.
            tokenCreationInProgressFlag = true
            return makeRefreshTokenApiCall(now, refreshToken)
                .doOnSuccess { token ->
                    logger.debug("Token was refreshed successfully")
                    tokenCreationInProgressFlag = false
                    // saveTokens runs upstream of this callback, and apply updates the in-memory
                    // preferences at once, so waiters released by false read the new token.
                    tokenFetchIsInProgressSubject.onNext(false)
                }.doOnError { e ->
                    logger.error("Token refresh was unsuccessful", e)
                    tokenCreationInProgressFlag = false
                    tokenFetchIsInProgressSubject.onError(e)
                }
        } else {
            //If token update is in progress - wait for result and pass result from source observable
            logger.debug("Token update is already in progress - waiting for result")
            // The BehaviorSubject replays its latest value, so a waiter that subscribes after
            // false was emitted still gets it, and take(1) ends the wait with that one value.
            return tokenFetchIsInProgressSubject
                .filter { tokenFetchIsInProgress ->
                    tokenFetchIsInProgress.not()
                }.take(1)
                .singleOrError()
                .flatMap {
                    //Remember that if token refresh is failed it emits error to the subject
                    tokenPersister.getTokens()
                        .switchIfEmpty(Single.error(IllegalStateException("No persisted tokens")))
                        .map {
                            it.authToken.token
                        }
                }
        }
    }

    private fun makeRefreshTokenApiCall(now: Instant, refreshToken: String): Single<String> {
        logger.debug("Send refresh token request")
        // Every failure is logged, replaced with a plain RuntimeException and followed by
        // authNeededAction, so each failed refresh asks the user to authenticate again.
        return apiClient.refreshToken(refreshToken, now)
            .doOnSuccess { tokens ->
                tokenPersister.saveTokens(tokens)
            }.map { tokens ->
                tokens.authToken.token
            }.doOnError { e ->
                logger.error("Error during token refreshing", e)
            }.onErrorResumeNext {
                Single.error(RuntimeException("Token refresh error"))
            }.doOnError {
                authNeededAction()
            }
    }
}
