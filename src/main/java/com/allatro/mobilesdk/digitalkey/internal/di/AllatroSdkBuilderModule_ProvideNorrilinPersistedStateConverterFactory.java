/*
 * Turns a Gson instance into a converter for NorrilinPersistedState by calling the module's
 * provideNorrilinPersistedStateConverter on each get(), and raises NullPointerException if that
 * returns null.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.google.gson.Gson;
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinPersistedState;
import com.allatro.mobilesdk.digitalkey.internal.persistence.GsonPreferenceConverter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces the Gson-backed converter for NorrilinPersistedState that the Norrilin match persister uses
 * to store its state in preferences.
 */
public final class AllatroSdkBuilderModule_ProvideNorrilinPersistedStateConverterFactory implements Factory<GsonPreferenceConverter<NorrilinPersistedState>> {
  private final AllatroSdkBuilderModule module;

  /**
   * In the component this is the cached Gson provider, shared with the check-in state converter,
   * the app-install persister and the folio downloader.
   */
  private final Provider<Gson> gsonProvider;

  public AllatroSdkBuilderModule_ProvideNorrilinPersistedStateConverterFactory(AllatroSdkBuilderModule module,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonPreferenceConverter<NorrilinPersistedState> get() {  
    // Without an outer DoubleCheck each call would build a new converter; the component wraps it
    // so the persister sees one instance.
    return Preconditions.<GsonPreferenceConverter<NorrilinPersistedState>>checkNotNull(
        module.provideNorrilinPersistedStateConverter(gsonProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GsonPreferenceConverter<NorrilinPersistedState>> create(AllatroSdkBuilderModule module,
      Provider<Gson> gsonProvider) {  
    return new AllatroSdkBuilderModule_ProvideNorrilinPersistedStateConverterFactory(module, gsonProvider);
  }
}
