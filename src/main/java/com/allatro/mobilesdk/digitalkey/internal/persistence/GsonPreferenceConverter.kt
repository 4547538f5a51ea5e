/*
 * Stores sealed-type values in an rx-preferences Preference as Gson JSON and reads the subtype
 * back from the "state" member.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.f2prateek.rx.preferences2.Preference
import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * Keeps a value of a sealed state type in a preference as JSON. [classOf] names the subtype for
 * the JSON's "state" member; a subtype that is a Kotlin object reads back as that object.
 */
class GsonPreferenceConverter<T : Any>(
    private val gson: Gson,
    private val classOf: (String?) -> Class<out T>
) : Preference.Converter<T> {

    override fun deserialize(serialized: String): T {
        val json = JsonParser.parseString(serialized).asJsonObject
        // A missing or non-primitive "state" member reaches classOf as null.
        val type = classOf(json.get("state")?.takeIf { it.isJsonPrimitive }?.asString)
        @Suppress("UNCHECKED_CAST")
        return (try {
            // A Kotlin object exposes a static INSTANCE field, so its singleton is returned as is;
            // any other class throws NoSuchFieldException here and is then read by Gson.
            type.getField("INSTANCE").get(null) as T
        } catch (e: NoSuchFieldException) {
            null
        }) ?: gson.fromJson(json, type)
    }

    override fun serialize(value: T): String = gson.toJson(value)
}
