/*
 * Exposes the module's OkHttp client to the graph. Each get() returns the new default client that
 * provideOkHttpClient builds, and refuses a null result with the given message. create() is the
 * static way to wrap a module in this factory.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the OkHttp 2 client of the folio and key-material downloads.
 */
public final class AllatroSdkBuilderModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final AllatroSdkBuilderModule module;

  public AllatroSdkBuilderModule_ProvideOkHttpClientFactory(AllatroSdkBuilderModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(AllatroSdkBuilderModule module) {
    return new AllatroSdkBuilderModule_ProvideOkHttpClientFactory(module);
  }
}
