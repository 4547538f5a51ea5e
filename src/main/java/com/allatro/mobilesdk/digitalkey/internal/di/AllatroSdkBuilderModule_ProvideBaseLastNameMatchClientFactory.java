/*
 * Builds a KcsBaseLastNameMatchClient on demand by handing provideBaseLastNameMatchClient the
 * credentials, AllatroClient and Logger that three injected providers yield. The factory keeps no
 * result, so every get() asks each provider again and invokes the module anew. Any sharing of
 * instances depends on the providers passed in or on a scope wrapped around this factory.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient;
import com.allatro.restapi.v1.AllatroClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkBuilderModule_ProvideBaseLastNameMatchClientFactory implements Factory<KcsBaseLastNameMatchClient> {
  private final AllatroSdkBuilderModule module;

  private final Provider<AllatroSdkCredentialsProvider> credentialsProvider;

  /**
   * Only the provider given here decides which AllatroClient binding reaches this client, since
   * the module has several bindings of that type.
   */
  private final Provider<AllatroClient> allatroClientProvider;

  private final Provider<Logger> loggerProvider;

  public AllatroSdkBuilderModule_ProvideBaseLastNameMatchClientFactory(AllatroSdkBuilderModule module,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider,
      Provider<AllatroClient> allatroClientProvider, Provider<Logger> loggerProvider) {
    this.module = module;
    this.credentialsProvider = credentialsProvider;
    this.allatroClientProvider = allatroClientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public KcsBaseLastNameMatchClient get() {
    // Java evaluates the arguments left to right, so credentials are fetched before the client and
    // the logger. A null from the module raises NullPointerException with the message below.
    return Preconditions.checkNotNull(module.provideBaseLastNameMatchClient(credentialsProvider.get(), allatroClientProvider.get(), loggerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KcsBaseLastNameMatchClient> create(AllatroSdkBuilderModule module,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider,
      Provider<AllatroClient> allatroClientProvider, Provider<Logger> loggerProvider) {
    return new AllatroSdkBuilderModule_ProvideBaseLastNameMatchClientFactory(module, credentialsProvider, allatroClientProvider, loggerProvider);
  }
}
