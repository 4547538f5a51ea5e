package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;

import com.allatro.restapi.v1.AllatroClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies a AllatroClient built from a Context. It is one of several AllatroClient factories on this
 * module, so the binding qualifier must keep them apart.
 */
public final class AllatroSdkBuilderModule_ProvideDigitalKeyAllatroClientFactory implements Factory<AllatroClient> {
  private final AllatroSdkBuilderModule module;

  private final Provider<Context> contextProvider;

  public AllatroSdkBuilderModule_ProvideDigitalKeyAllatroClientFactory(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AllatroClient get() {
    // Each call asks the module for a client and rejects null.
    return Preconditions.checkNotNull(module.provideDigitalKeyAllatroClient(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AllatroClient> create(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider) {
    return new AllatroSdkBuilderModule_ProvideDigitalKeyAllatroClientFactory(module, contextProvider);
  }
}
