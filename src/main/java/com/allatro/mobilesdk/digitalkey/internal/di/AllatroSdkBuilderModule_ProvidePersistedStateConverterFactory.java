/*
 * Supplies a GsonPreferenceConverter for PersistedState each time get() runs. It reads a Gson from
 * its provider and passes it to the module's providePersistedStateConverter method, and nothing is
 * cached here.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.google.gson.Gson;
import com.allatro.mobilesdk.digitalkey.internal.persistence.GsonPreferenceConverter;
import com.allatro.mobilesdk.digitalkey.internal.persistence.PersistedState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkBuilderModule_ProvidePersistedStateConverterFactory implements Factory<GsonPreferenceConverter<PersistedState>> {
  private final AllatroSdkBuilderModule module;

  private final Provider<Gson> gsonProvider;

  public AllatroSdkBuilderModule_ProvidePersistedStateConverterFactory(
      AllatroSdkBuilderModule module, Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonPreferenceConverter<PersistedState> get() {
    // The Gson provider is read on every call, so converters share one Gson only if that provider
    // returns the same instance. A null converter from the module fails with NullPointerException.
    return Preconditions.checkNotNull(module.providePersistedStateConverter(gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GsonPreferenceConverter<PersistedState>> create(
      AllatroSdkBuilderModule module, Provider<Gson> gsonProvider) {
    return new AllatroSdkBuilderModule_ProvidePersistedStateConverterFactory(module, gsonProvider);
  }
}
