/*
 * Contract for storing the SDK parameters and reading them back asynchronously, as a Single that
 * gives one value or an error.
 */
package com.tornelia.icedroidplus.core.mobilekey

import io.reactivex.Single

/**
 * Keeps the digital-key SDK's parameters (OAuth client and the backend's base URLs) that the app
 * receives from its settings; the credentials provider is built from them.
 */
interface AllatroSdkParamsPersister {
    fun saveAllatroSdkParams(params: AllatroSdkParams)
    fun getAllatroSdkParams(): Single<AllatroSdkParams>
}
