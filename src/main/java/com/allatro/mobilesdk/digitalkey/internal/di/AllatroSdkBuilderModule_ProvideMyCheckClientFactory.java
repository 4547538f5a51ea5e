/*
 * Builds a MyCheckClient for the dependency graph from four inputs: an API environment, a
 * credentials provider, a logger and an HTTP logging interceptor. Each comes from its own provider
 * and is handed to the module's provideMyCheckClient method. The constructor only stores the
 * providers. Each call to get() reads every provider again and calls the module again, and this
 * class keeps no client between calls. A null client from the module becomes a
 * NullPointerException and is never returned.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.ApiEnvironment;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class AllatroSdkBuilderModule_ProvideMyCheckClientFactory implements Factory<MyCheckClient> {
  private final AllatroSdkBuilderModule module;

  private final Provider<ApiEnvironment> environmentProvider;

  private final Provider<AllatroSdkCredentialsProvider> credentialsProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public AllatroSdkBuilderModule_ProvideMyCheckClientFactory(AllatroSdkBuilderModule module,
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
  public MyCheckClient get() {
    // Java evaluates the arguments left to right, so the environment is read first and the
    // interceptor last. If any provider throws, provideMyCheckClient is never reached.
    // checkNotNull throws NullPointerException with the given message when the module returns
    // null.
    return Preconditions.checkNotNull(module.provideMyCheckClient(environmentProvider.get(), credentialsProvider.get(), loggerProvider.get(), httpLoggingInterceptorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor, but typed as the Factory interface, so callers hold only
   * Factory<MyCheckClient>.
   */
  public static Factory<MyCheckClient> create(AllatroSdkBuilderModule module,
      Provider<ApiEnvironment> environmentProvider,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider, Provider<Logger> loggerProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new AllatroSdkBuilderModule_ProvideMyCheckClientFactory(module, environmentProvider, credentialsProvider, loggerProvider, httpLoggingInterceptorProvider);
  }
}
