/*
 * Supplies an Archivarius that the module builds from the application Context, the ApiEnvironment,
 * the credentials provider and an HTTP logging interceptor. Every get() resolves all four
 * dependencies from their providers and passes them straight to provideArchivarius, and a null
 * result is rejected with a NullPointerException. In the component this factory sits behind
 * DoubleCheck, and its output feeds the log writer and, through that, the logger.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;

import com.allatro.android.archivarius.Archivarius;
import com.allatro.mobilesdk.digitalkey.ApiEnvironment;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class AllatroSdkBuilderModule_ProvideArchivariusFactory implements Factory<Archivarius> {
  private final AllatroSdkBuilderModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiEnvironment> environmentProvider;

  private final Provider<AllatroSdkCredentialsProvider> credentialsProvider;

  /**
   * In the component this is the same cached interceptor provider that the Cacao and MyCheck
   * client factories receive, so they all share one instance.
   */
  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public AllatroSdkBuilderModule_ProvideArchivariusFactory(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider, Provider<ApiEnvironment> environmentProvider,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.environmentProvider = environmentProvider;
    this.credentialsProvider = credentialsProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  @Override
  public Archivarius get() {  
    // Arguments are evaluated left to right, so the context is resolved first, and an exception
    // from any provider propagates before the module method runs.
    return Preconditions.<Archivarius>checkNotNull(
        module.provideArchivarius(contextProvider.get(), environmentProvider.get(), credentialsProvider.get(), httpLoggingInterceptorProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point the component uses; it stores the providers as given and calls none of them
   * until get().
   */
  public static Factory<Archivarius> create(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider, Provider<ApiEnvironment> environmentProvider,
      Provider<AllatroSdkCredentialsProvider> credentialsProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {  
    return new AllatroSdkBuilderModule_ProvideArchivariusFactory(module, contextProvider, environmentProvider, credentialsProvider, httpLoggingInterceptorProvider);
  }
}
