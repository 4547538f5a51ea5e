/*
 * Exposes the module's HTTP logging interceptor to the graph. Each get() calls
 * provideLoggingInterceptor, which builds a fresh interceptor set to BODY in debug mode and NONE
 * otherwise. A null result throws a NullPointerException with the given message.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the HTTP logging interceptor of the okhttp3 clients; its level follows the module's debug flag.
 */
public final class AllatroSdkBuilderModule_ProvideLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final AllatroSdkBuilderModule module;

  public AllatroSdkBuilderModule_ProvideLoggingInterceptorFactory(AllatroSdkBuilderModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return Preconditions.checkNotNull(module.provideLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpLoggingInterceptor> create(AllatroSdkBuilderModule module) {
    return new AllatroSdkBuilderModule_ProvideLoggingInterceptorFactory(module);
  }
}
