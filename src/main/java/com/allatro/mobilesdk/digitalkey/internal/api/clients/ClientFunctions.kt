/*
 * Shared helpers for the API clients. They wrap blocking calls in RxJava Singles that log
 * failures, retry once after a refused token with a forced refresh, and fetch the access token on
 * subscription. They also pick typed items out of a response's included array and shorten long
 * external reservation ids. The retry helpers need a source Single that redoes its work when
 * resubscribed, as the fromCallable-based Singles here do.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import android.os.Parcelable
import com.allatro.android.logger.Logger
import com.allatro.api.v1.AffiliateData
import com.allatro.api.v1.LocationData
import com.allatro.api.v1.LocationTypeData
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import io.reactivex.Single
import retrofit.RetrofitError
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/** Runs a blocking call when subscribed; its failure is logged and becomes the Single's error. */
internal fun <T> safeSingleFromRunnable(logger: Logger, runnable: () -> T): Single<T> =
    Single.fromCallable { runnable() }
        .doOnError { logger.error("API request failed: ${it.message}", it) }

/** A request refused with HTTP 401 is retried once after a forced token refresh. */
internal fun <T> Single<T>.handleOutdatedToken(logger: Logger, credentialsProvider: AllatroSdkCredentialsProvider): Single<T> =
    retry(1) { error ->
        (error is RetrofitError && error.response?.status == 401).also { outdated ->
            if (outdated) {
                logger.info("Access token refused - refresh it and repeat the request")
                // The refresh runs inside the retry predicate, so it finishes before the request
                // is repeated. retry(1) allows only one repeat, so a second 401 reaches the
                // subscriber as the error.
                credentialsProvider.forceTokenUpdate()
            }
        }
    }

/**
 * This plain-function form compiles to the same JVM signature as the extension above, so it needs
 * its own JVM name. It simply delegates to the extension.
 */
@JvmName("handleOutdatedTokenOf")
internal fun <T> handleOutdatedToken(single: Single<T>, logger: Logger, credentialsProvider: AllatroSdkCredentialsProvider): Single<T> =
    single.handleOutdatedToken(logger, credentialsProvider)

/** Like [handleOutdatedToken] for the generated clients, whose refusal arrives as [AuthError]. */
internal fun <T> Single<T>.handleOutdatedTokenOpenApi(logger: Logger, credentialsProvider: AllatroSdkCredentialsProvider): Single<T> =
    retry(1) { error ->
        (error is AuthError).also { outdated ->
            if (outdated) {
                logger.info("Access token refused - refresh it and repeat the request")
                // An AuthError leads to one refresh and one repeat. Any other error passes
                // straight through without a retry.
                credentialsProvider.forceTokenUpdate()
            }
        }
    }

/** The current access token, fetched (and refreshed if need be) when subscribed. */
internal fun getAuthTokenAsync(credentialsProvider: AllatroSdkCredentialsProvider, logger: Logger): Single<String> =
    Single.fromCallable { credentialsProvider.getApiToken() }
        .doOnError { logger.error("No access token", it) }

/**
 * A null array gives an empty list, and items of other types are dropped while order is kept. The
 * JVM name avoids a clash with the receiver form below, which has the same JVM signature.
 */
@JvmName("getLocationDataOf")
internal fun getLocationData(included: Array<Parcelable>?): List<LocationData> = included.orEmpty().filterIsInstance<LocationData>()

internal fun getLocationTypes(included: Array<Parcelable>?): List<LocationTypeData> = included.orEmpty().filterIsInstance<LocationTypeData>()

internal fun getAffiliateData(included: Array<Parcelable>?): List<AffiliateData> = included.orEmpty().filterIsInstance<AffiliateData>()

internal fun Array<Parcelable>?.getLocationData(): List<LocationData> = getLocationData(this)

/**
 * The external reservation id in the form the lock vendor's backend takes it: ids of up to 32
 * characters stay as they are; a longer one becomes the first 32 upper-case hex digits of its SHA-256.
 */
@Throws(NoSuchAlgorithmException::class)
internal fun String.normalizeReservationExternalId(logger: Logger): String {
    // For example, a 20-character id comes back unchanged, while a 40-character id is hashed.
    if (length <= MAX_EXTERNAL_ID_LENGTH) return this
    // Hashing the UTF-8 bytes gives one fixed result for ids with non-ASCII characters.
    val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray(Charsets.UTF_8))
    // SHA-256 gives 32 bytes, which is 64 hex digits. %02X keeps leading zeros and prints a
    // negative byte as two digits (byte -1 prints FF). take keeps the first 32 digits, which are
    // the first 16 bytes.
    val normalized = digest.joinToString("") { "%02X".format(it) }.take(MAX_EXTERNAL_ID_LENGTH)
    logger.info("External reservation id '$this' normalized to '$normalized'")
    return normalized
}

/**
 * Equals the length of the hashed form, so a normalized id is never longer than an id that is left
 * unchanged.
 */
private const val MAX_EXTERNAL_ID_LENGTH = 32
