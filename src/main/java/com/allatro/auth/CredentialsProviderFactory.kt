/*
 * Assembles the credentials provider from a token persister and an account API client, both built
 * from the given context. The config goes to both the API client and the provider, while
 * authNeededAction and logger are passed through unchanged.
 */
package com.allatro.auth

import android.content.Context

import com.allatro.android.logger.Logger

class CredentialsProviderFactory {
    companion object {
        @JvmStatic
        fun createProvider(
            context: Context,
            authNeededAction: () -> Unit,
            config: AllatroAuthConfiguration,
            writeDebugLogs: Boolean,
            logger: Logger
        ): AllatroBaseCredentialsProvider {

            val persister = TokenPersisterImpl(context)

            val apiClient = AuthApiClientImpl(context, writeDebugLogs, config)

            return AllatroBaseCredentialsProviderImpl(
                authNeededAction,
                config,
                persister,
                apiClient,
                logger
            )
        }
    }
}
