/*
 * Exposes the module's Gson to the graph. Each get() calls provideGson, which builds a new Gson
 * with the LocalDate adapters every time it is called. A null result throws with the given
 * message, and create() wraps a module in this factory.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the Gson used for persisted state and downloaded JSON.
 */
public final class AllatroSdkBuilderModule_ProvideGsonFactory implements Factory<Gson> {
  private final AllatroSdkBuilderModule module;

  public AllatroSdkBuilderModule_ProvideGsonFactory(AllatroSdkBuilderModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(AllatroSdkBuilderModule module) {
    return new AllatroSdkBuilderModule_ProvideGsonFactory(module);
  }
}
