package com.tornelia.icedroidplus.core.application

/**
 * Environment of the card-payment page shown in the credit-card step: the page is an asset of the
 * app, one per environment.
 */
sealed class MyCheckEnvironment(private val assetPath: String) {
    /** Path of the page under the app's assets. */
    fun assetLocation(): String = assetPath
}

object MyCheckSandboxEnvironment : MyCheckEnvironment("mycheck/sandbox.html")

object MyCheckProductionEnvironment : MyCheckEnvironment("mycheck/production.html")
