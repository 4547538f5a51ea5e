/*
 * Describes a backend as a base API URL and an account API URL, each parsed to a Uri on first use.
 */
package com.allatro.mobilesdk.digitalkey

import android.net.Uri

sealed class ApiEnvironment(val baseApi: String,
                            val accountApi: String) {
    /**
     * True for the same object or when both hosts match, so URLs that differ only in scheme, port
     * or path still match.
     */
    fun hostMatches(other: ApiEnvironment): Boolean {
        return other == this || (baseApiUri.host == other.baseApiUri.host && accountApiUri.host == other.accountApiUri.host)
    }

    val baseApiUri by lazy { Uri.parse(baseApi) }
    val accountApiUri by lazy { Uri.parse(accountApi) }
}

/** The production backend. */
object ProdEnvironment : ApiEnvironment("https://api.green.example", "https://account.green.example")

/** A backend at the given base and account API URLs. */
class CustomEnvironment(baseApi: String, accountApi: String) : ApiEnvironment(baseApi, accountApi)
