package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient;
import com.allatro.restapi.v1.AllatroClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory that builds the DksClient through provideDigitalKeyClient. The AllatroClient provider
 * passed in decides which AllatroClient binding this client uses. This matters because several
 * AllatroClient bindings exist in this module.
 */
public final class AllatroSdkBuilderModule_ProvideDigitalKeyClientFactory implements Factory<DksClient> {
  private final AllatroSdkBuilderModule module;

  private final Provider<AllatroSdkCredentialsProvider> credentialsProvider;

  private final Provider<AllatroClient> allatroClientProvider;

  private final Provider<Logger> loggerProvider;

  public AllatroSdkBuilderModule_ProvideDigitalKeyClientFactory(AllatroSdkBuilderModule module,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider,
      Provider<AllatroClient> allatroClientProvider, Provider<Logger> loggerProvider) {
    this.module = module;
    this.credentialsProvider = credentialsProvider;
    this.allatroClientProvider = allatroClientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public DksClient get() {
    // Resolves the credentials, then the AllatroClient, then the Logger, and passes them in that
    // order. A null DksClient fails here with NullPointerException.
    return Preconditions.checkNotNull(module.provideDigitalKeyClient(credentialsProvider.get(), allatroClientProvider.get(), loggerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DksClient> create(AllatroSdkBuilderModule module,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider,
      Provider<AllatroClient> allatroClientProvider, Provider<Logger> loggerProvider) {
    return new AllatroSdkBuilderModule_ProvideDigitalKeyClientFactory(module, credentialsProvider, allatroClientProvider, loggerProvider);
  }
}
