/*
 * Assembles a KcsCacaoClient from four inputs: the environment, the credentials, the logger and
 * the HTTP logging interceptor. Each is pulled from its provider inside get() and passed straight
 * to provideKcsCacaoClient. Because the factory holds providers rather than values, a change in
 * what a provider yields takes effect on the next get(). The factory itself stores no client.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.ApiEnvironment;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The only factory here that takes ApiEnvironment and an okhttp3 HttpLoggingInterceptor. The
 * module builds KcsCacaoClient from the environment, not from a AllatroClient.
 */
public final class AllatroSdkBuilderModule_ProvideKcsCacaoClientFactory implements Factory<KcsCacaoClient> {
  private final AllatroSdkBuilderModule module;

  private final Provider<ApiEnvironment> environmentProvider;

  private final Provider<AllatroSdkCredentialsProvider> credentialsProvider;

  private final Provider<Logger> loggerProvider;

  /**
   * This is the okhttp3 interceptor type, so a provider typed against the older
   * com.squareup.okhttp library would not match this parameter.
   */
  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public AllatroSdkBuilderModule_ProvideKcsCacaoClientFactory(AllatroSdkBuilderModule module,
      Provider<ApiEnvironment> environmentProvider,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider, Provider<Logger> loggerProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    this.module = module;
    this.environmentProvider = environmentProvider;
    this.credentialsProvider = credentialsProvider;
    this.loggerProvider = loggerProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  @Override
  public KcsCacaoClient get() {
    // The four providers are called left to right, in the parameter order of
    // provideKcsCacaoClient. The four types all differ, so passing them in the wrong order in
    // create() or here fails at compile time rather than wiring the wrong value.
    return Preconditions.checkNotNull(module.provideKcsCacaoClient(environmentProvider.get(), credentialsProvider.get(), loggerProvider.get(), httpLoggingInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<KcsCacaoClient> create(AllatroSdkBuilderModule module,
      Provider<ApiEnvironment> environmentProvider,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider, Provider<Logger> loggerProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new AllatroSdkBuilderModule_ProvideKcsCacaoClientFactory(module, environmentProvider, credentialsProvider, loggerProvider, httpLoggingInterceptorProvider);
  }
}
