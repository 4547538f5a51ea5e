/*
 * Builds Retrofit REST clients whose Gson reads ISO-8601 dates and times and maps JSON:API
 * resources to typed classes. A Builder collects the base URL, the token source, debug logging and
 * extra Gson setup, and build returns either one process-wide client or a fresh one. Requests pass
 * through a wrapper that fills in missing bodies and an interceptor that adds the bearer header.
 * api hands out one cached proxy per API interface.
 */
package com.allatro.restapi.v1

import android.content.Context
import android.os.Parcelable
import com.allatro.api.v1.AffiliateData
import com.allatro.api.v1.Entity
import com.allatro.api.v1.KeyData
import com.allatro.api.v1.LocationData
import com.allatro.api.v1.LocationTypeData
import com.allatro.api.v1.ReservationData
import com.allatro.api.v1.UserData
import com.allatro.api.v1.json.JsonApiGsonConverter
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.squareup.okhttp.OkHttpClient
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import retrofit.RestAdapter
import retrofit.client.Client
import retrofit.client.OkClient
import retrofit.client.Request
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * REST client of the backend APIs: Retrofit 1 over OkHttp 2, JSON:API bodies through Gson.
 * Each request carries `Authorization: Bearer <token>` when a token source is set; the resources of a
 * response's `included` array are read as the classes their `type` names.
 */
class AllatroClient private constructor(private val restAdapter: RestAdapter) {

    private val apis = HashMap<Class<*>, Any>()

    /**
     * Synchronized, so concurrent first calls for the same interface create just one proxy; later
     * calls return the cached one.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> api(apiClass: Class<T>): T = apis.getOrPut(apiClass) { restAdapter.create(apiClass) as Any } as T

    class Builder(context: Context) {
        /**
         * The application context is kept when there is one, so the builder does not hold on to an
         * Activity; otherwise the given context is used.
         */
        private val context: Context = context.applicationContext ?: context
        private var debug = false
        private var baseUrl: String? = null
        private var enforceSingleton = true
        private var tokenSource: (() -> String?)? = null
        private var gsonConfig: AllatroGsonConfig? = null

        fun debug(debug: Boolean) = apply { this.debug = debug }

        fun defaultBaseUrl(baseUrl: String) = apply { this.baseUrl = baseUrl }

        fun doNotEnforceSingleton() = apply { enforceSingleton = false }

        /** Source of the bearer token; called for every request. */
        fun tokenSource(tokenSource: () -> String?) = apply { this.tokenSource = tokenSource }

        fun gsonConfig(gsonConfig: AllatroGsonConfig) = apply { this.gsonConfig = gsonConfig }

        fun build(): AllatroClient {
            if (enforceSingleton) {
                synchronized(AllatroClient::class.java) {
                    // Under the class lock, the first client built wins. Later builders that
                    // enforce the singleton get that same instance, and their own URL, token
                    // source and settings are not used.
                    return singleton ?: create().also { singleton = it }
                }
            }
            return create()
        }

        private fun create(): AllatroClient {
            // build fails with IllegalArgumentException "No base URL" when defaultBaseUrl was
            // never called.
            val url = requireNotNull(baseUrl) { "No base URL" }
            val gson = GsonBuilder().also { builder ->
                builder.registerTypeAdapter(Instant::class.java, IsoAdapter(Instant::parse).nullSafe())
                builder.registerTypeAdapter(OffsetDateTime::class.java, IsoAdapter(OffsetDateTime::parse).nullSafe())
                builder.registerTypeAdapter(LocalDate::class.java, IsoAdapter(LocalDate::parse).nullSafe())
                builder.registerTypeAdapter(LocalTime::class.java, IsoAdapter(LocalTime::parse).nullSafe())
                // A Parcelable field is read as the class mapped from its "type" member, so
                // {"type":"key",...} becomes KeyData; a missing or unmapped type falls back to
                // Entity.
                builder.registerTypeAdapter(Parcelable::class.java, JsonDeserializer { json, _, context ->
                    context.deserialize<Parcelable>(json, INCLUDED_TYPES[json.asJsonObject.get("type")?.asString] ?: Entity::class.java)
                })
                // Runs after the built-in adapters, on the same builder, once per created client.
                gsonConfig?.onCreateGson(builder)
            }.create()
            // Copied into a local, so the interceptor keeps this build's source; it is called on
            // every request, and a null token adds no header.
            val source = tokenSource
            val adapter = RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(BodyFillingClient(OkClient(OkHttpClient())))
                .setConverter(JsonApiGsonConverter(gson))
                .setRequestInterceptor { request ->
                    source?.invoke()?.let { request.addHeader("Authorization", "Bearer $it") }
                }
                .setLogLevel(if (debug) RestAdapter.LogLevel.FULL else RestAdapter.LogLevel.NONE)
                .build()
            return AllatroClient(adapter)
        }
    }

    /** OkHttp refuses a POST, PUT or PATCH without a body; such calls (e.g. the token requests) go with an empty one. */
    private class BodyFillingClient(private val client: Client) : Client {
        override fun execute(request: Request): Response =
            client.execute(
                if (request.body != null || request.method !in setOf("POST", "PUT", "PATCH")) request
                else Request(request.method, request.url, request.headers, TypedByteArray("application/json", ByteArray(0)))
            )
    }

    /** ISO-8601 text both ways, e.g. `2021-03-01T12:00:00Z` or `15:00`. */
    private class IsoAdapter<T : Any>(private val parse: (String) -> T) : TypeAdapter<T>() {
        /**
         * Both directions are wrapped with nullSafe, so value is never null here; toString of
         * these types gives ISO-8601 text.
         */
        override fun write(out: JsonWriter, value: T) {
            out.value(value.toString())
        }

        override fun read(reader: JsonReader): T = parse(reader.nextString())
    }

    companion object {
        private var singleton: AllatroClient? = null

        /** Classes of the JSON:API resources a response's `included` array holds, by their `type`. */
        private val INCLUDED_TYPES = mapOf(
            "affiliate" to AffiliateData::class.java,
            "location" to LocationData::class.java,
            "location_type" to LocationTypeData::class.java,
            "key" to KeyData::class.java,
            "reservation" to ReservationData::class.java,
            "user" to UserData::class.java
        )
    }
}
