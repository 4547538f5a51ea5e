package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;

import com.allatro.restapi.v1.AllatroClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Another Context-based AllatroClient. It is kept separate from the digital-key and ticket clients,
 * so each KCS client can get its own instance.
 */
public final class AllatroSdkBuilderModule_ProvideKcsBaseAllatroClientFactory implements Factory<AllatroClient> {
  private final AllatroSdkBuilderModule module;

  private final Provider<Context> contextProvider;

  public AllatroSdkBuilderModule_ProvideKcsBaseAllatroClientFactory(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AllatroClient get() {
    // Delegates to provideKcsBaseAllatroClient. A null result throws instead of being injected.
    return Preconditions.checkNotNull(module.provideKcsBaseAllatroClient(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AllatroClient> create(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider) {
    return new AllatroSdkBuilderModule_ProvideKcsBaseAllatroClientFactory(module, contextProvider);
  }
}
