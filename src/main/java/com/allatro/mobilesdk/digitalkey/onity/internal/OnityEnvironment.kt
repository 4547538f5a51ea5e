package com.allatro.mobilesdk.digitalkey.onity.internal

/**
 * Sealed, so every environment subtype is declared in this file.
 */
internal sealed class OnityEnvironment(val syncHost: String, val pinCode: String)

/** The production sync host of the lock vendor. */
internal object ProdOnityEnvironment : OnityEnvironment("sync.onity-prod.example", "7360")

/** The staging sync host, used with every non-production backend. */
internal object StagingOnityEnvironment : OnityEnvironment("sync.onity-staging.example", "2486")
