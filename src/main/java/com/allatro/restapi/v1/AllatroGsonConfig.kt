/*
 * Hook called with each new client's GsonBuilder, after its built-in adapters.
 */
package com.allatro.restapi.v1

import com.google.gson.GsonBuilder

/**
 * Lets an API package add its own type adapters to the Gson that an [AllatroClient] builds.
 */
interface AllatroGsonConfig {
    fun onCreateGson(gsonBuilder: GsonBuilder)
}
