/*
 * Shared string constants for the SDK: a key pair alias, identifiers for the target drk, and names
 * of stored preference values.
 */
package com.miviza.okdrksdk.utility

object Constants {
    /**
     * Alias under which the key pair is stored and looked up.
     */
    const val KEY_PAIR_ALIAS = "ok-key-1"

    // Identifiers for target drk
    const val UUID_DRK = "ISUNzEgkWe6KlZLhm3N8mpq0wRpIA/TDcCZO0d0U/RU="
    /**
     * Unlike the two encoded identifiers around it, this value is a plain readable key name.
     */
    const val UUID_DRK_KEY = "uuid_key"
    const val UUID_DRK_DEV = "OZicQ52MVnrCv87sQgPYt1N2KPJPJbpZ7HNg89Pj3e4="

    // Shared preferences keys
    const val MOBILE_KEY = "mobile_key"
    const val PARTNER_TOKEN = "partner_token"
    const val ARRAY_LIST = "array_room_list"
    const val PROPERTY_ID = "property_id"
    const val FETCH_KEYS_RESPONSE = "fetch_key_response"
    const val DEVICE_REGISTRED = "device_registred"
    const val DRK_PUBLIC_KEY = "drk_public_key"
    const val BASE_URL = "base_url"

    const val OFFLINE_KEY_ELEVATOR = "offline_key_elevator"
}
