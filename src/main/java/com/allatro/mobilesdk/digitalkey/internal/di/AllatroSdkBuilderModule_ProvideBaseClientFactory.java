package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient;
import com.allatro.restapi.v1.AllatroClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Adapts AllatroSdkBuilderModule.provideBaseClient to Factory. Each get() resolves all three
 * providers and calls the module again, so scoping or caching must be applied by whoever wraps
 * this factory.
 */
public final class AllatroSdkBuilderModule_ProvideBaseClientFactory implements Factory<KcsBaseClient> {
  private final AllatroSdkBuilderModule module;

  private final Provider<AllatroSdkCredentialsProvider> credentialsProvider;

  private final Provider<AllatroClient> allatroClientProvider;

  private final Provider<Logger> loggerProvider;

  public AllatroSdkBuilderModule_ProvideBaseClientFactory(AllatroSdkBuilderModule module,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider,
      Provider<AllatroClient> allatroClientProvider, Provider<Logger> loggerProvider) {
    this.module = module;
    this.credentialsProvider = credentialsProvider;
    this.allatroClientProvider = allatroClientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public KcsBaseClient get() {
    // Arguments are resolved left to right: credentials, AllatroClient, then Logger. A null result
    // from the module throws NullPointerException with this message instead of being injected.
    return Preconditions.checkNotNull(module.provideBaseClient(credentialsProvider.get(), allatroClientProvider.get(), loggerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KcsBaseClient> create(AllatroSdkBuilderModule module,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider,
      Provider<AllatroClient> allatroClientProvider, Provider<Logger> loggerProvider) {
    return new AllatroSdkBuilderModule_ProvideBaseClientFactory(module, credentialsProvider, allatroClientProvider, loggerProvider);
  }
}
