/*
 * Creates a KcsTicketClient from two AllatroClient instances, the credentials and a logger. get()
 * resolves its four providers in the order base client, ticket client, credentials, logger and
 * passes them to provideKcsTicketClient in that same order. The first AllatroClient parameter is
 * therefore always fed by allatroBaseClientProvider and the second by allatroTicketClientProvider.
 * Nothing is stored between calls.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient;
import com.allatro.restapi.v1.AllatroClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Needs two AllatroClient providers of the same type, base and ticket. Swapping them still compiles
 * but wires the wrong client, so the order in create() and in the constructor has to match.
 */
public final class AllatroSdkBuilderModule_ProvideKcsTicketClientFactory implements Factory<KcsTicketClient> {
  private final AllatroSdkBuilderModule module;

  /**
   * Feeds the first AllatroClient parameter of provideKcsTicketClient.
   */
  private final Provider<AllatroClient> allatroBaseClientProvider;

  /**
   * Feeds the second AllatroClient parameter. Only its position, not its type, separates it from
   * the base client.
   */
  private final Provider<AllatroClient> allatroTicketClientProvider;

  private final Provider<AllatroSdkCredentialsProvider> credentialsProvider;

  private final Provider<Logger> loggerProvider;

  public AllatroSdkBuilderModule_ProvideKcsTicketClientFactory(AllatroSdkBuilderModule module,
      Provider<AllatroClient> allatroBaseClientProvider,
      Provider<AllatroClient> allatroTicketClientProvider,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider, Provider<Logger> loggerProvider) {
    this.module = module;
    this.allatroBaseClientProvider = allatroBaseClientProvider;
    this.allatroTicketClientProvider = allatroTicketClientProvider;
    this.credentialsProvider = credentialsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public KcsTicketClient get() {
    // Both AllatroClient providers are called on every get(), even when the same binding backs
    // them. A null result from the module throws NullPointerException.
    return Preconditions.checkNotNull(module.provideKcsTicketClient(allatroBaseClientProvider.get(), allatroTicketClientProvider.get(), credentialsProvider.get(), loggerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KcsTicketClient> create(AllatroSdkBuilderModule module,
      Provider<AllatroClient> allatroBaseClientProvider,
      Provider<AllatroClient> allatroTicketClientProvider,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider, Provider<Logger> loggerProvider) {
    return new AllatroSdkBuilderModule_ProvideKcsTicketClientFactory(module, allatroBaseClientProvider, allatroTicketClientProvider, credentialsProvider, loggerProvider);
  }
}
