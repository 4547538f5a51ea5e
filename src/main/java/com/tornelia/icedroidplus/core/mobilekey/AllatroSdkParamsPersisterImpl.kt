/*
 * Stores the five fields of an AllatroSdkParams as separate string entries in a KeyValuePersister
 * and rebuilds the object from them. Saving writes each field through its own helper, one key per
 * field. Loading wraps each key read in a Single, runs the five reads on the io scheduler and zips
 * them back into one AllatroSdkParams.
 */
package com.tornelia.icedroidplus.core.mobilekey

import io.reactivex.Single
import io.reactivex.functions.Function5
import io.reactivex.schedulers.Schedulers

class AllatroSdkParamsPersisterImpl(
    private val persister: KeyValuePersister
) : AllatroSdkParamsPersister {

    /**
     * Each key is used by one save helper and its matching getter; changing a value here leaves
     * entries already stored under the old name unread.
     */
    companion object {
        private const val PREF_OAUTH_CLIENT_ID = "PREF_OAUTH_CLIENT_ID"
        private const val PREF_OAUTH_CLIENT_SECRET = "PREF_OAUTH_CLIENT_SECRET"
        private const val PREF_OAUTH_REDIRECT_URL = "PREF_OAUTH_REDIRECT_URL"
        private const val PREF_KCS_BASE_URL = "PREF_KCS_BASE_URL"
        private const val PREF_KCS_ACCOUNT_BASE_URL = "PREF_KCS_ACCOUNT_BASE_URL"
    }
    /**
     * Writes the fields synchronously on the calling thread, one putString per field, in
     * declaration order.
     */
    override fun saveAllatroSdkParams(params: AllatroSdkParams) {
        saveOAuthClientId(params.oAuthClientId)
        saveOAuthClientSecret(params.oAuthClientSecret)
        saveOAuthRedirectUrl(params.oAuthRedirectUrl)
        saveKcsBaseUrl(params.kcsBaseUrl)
        saveKcsAccountBaseUrl(params.kcsAccountBaseUrl)
    }

    override fun getAllatroSdkParams(): Single<AllatroSdkParams> {
        // zip emits only after all five reads succeed and fails if any one fails. All five values
        // are Strings, so the lambda maps them by position: the argument order must match both the
        // Single list and the AllatroSdkParams constructor.
        return Single.zip(
            getOAuthClientId().subscribeOn(Schedulers.io()),
            getOAuthClientSecret().subscribeOn(Schedulers.io()),
            getOAuthRedirectUrl().subscribeOn(Schedulers.io()),
            getKcsBaseUrl().subscribeOn(Schedulers.io()),
            getKcsAccountBaseUrl().subscribeOn(Schedulers.io()),
            Function5<String, String, String, String, String, AllatroSdkParams> { oAuthClientId, oAuthClientSecret, oAuthRedirectUrl, kcsBaseUrl, kcsAccountBaseUrl ->
                AllatroSdkParams(
                    oAuthClientId,
                    oAuthClientSecret,
                    oAuthRedirectUrl,
                    kcsBaseUrl,
                    kcsAccountBaseUrl
                )
            }
        )
    }

    private fun saveOAuthClientId(value: String) {
        persister.putString(PREF_OAUTH_CLIENT_ID, value)
    }

    private fun getOAuthClientId(): Single<String> {
        // fromCallable defers the read until subscription, which is why subscribeOn in
        // getAllatroSdkParams moves it onto the io scheduler; a key never saved yields the default
        // passed here.
        return Single.fromCallable {
            persister.getString(PREF_OAUTH_CLIENT_ID, "")
        }
    }

    private fun saveOAuthClientSecret(value: String) {
        persister.putString(PREF_OAUTH_CLIENT_SECRET, value)
    }

    private fun getOAuthClientSecret(): Single<String> {
        return Single.fromCallable {
            persister.getString(PREF_OAUTH_CLIENT_SECRET, "")
        }
    }

    private fun saveOAuthRedirectUrl(value: String) {
        persister.putString(PREF_OAUTH_REDIRECT_URL, value)
    }

    private fun getOAuthRedirectUrl(): Single<String> {
        return Single.fromCallable {
            persister.getString(PREF_OAUTH_REDIRECT_URL, "")
        }
    }

    private fun saveKcsBaseUrl(value: String) {
        persister.putString(PREF_KCS_BASE_URL, value)
    }

    private fun getKcsBaseUrl(): Single<String> {
        return Single.fromCallable {
            persister.getString(PREF_KCS_BASE_URL, "")
        }
    }

    private fun saveKcsAccountBaseUrl(value: String) {
        persister.putString(PREF_KCS_ACCOUNT_BASE_URL, value)
    }

    private fun getKcsAccountBaseUrl(): Single<String> {
        return Single.fromCallable {
            persister.getString(PREF_KCS_ACCOUNT_BASE_URL, "")
        }
    }

}
