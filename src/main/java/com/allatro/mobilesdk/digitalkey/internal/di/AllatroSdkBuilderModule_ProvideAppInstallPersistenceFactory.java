/*
 * Supplies an AppInstallPersister by asking the module to build one from a SharedPreferences and a
 * Gson taken from their providers on each get() call. The component wires it through create with
 * its cached preference and Gson providers, and a null result from the module becomes an exception
 * instead of being handed on.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the app-install persister from raw SharedPreferences plus Gson. Unlike the Norrilin and
 * check-in persisters, it does not go through RxSharedPreferences.
 */
public final class AllatroSdkBuilderModule_ProvideAppInstallPersistenceFactory implements Factory<AppInstallPersister> {
  private final AllatroSdkBuilderModule module;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Gson> gsonProvider;

  public AllatroSdkBuilderModule_ProvideAppInstallPersistenceFactory(AllatroSdkBuilderModule module,
      Provider<SharedPreferences> prefsProvider, Provider<Gson> gsonProvider) {
    this.module = module;
    this.prefsProvider = prefsProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AppInstallPersister get() {  
    // Each call pulls fresh values from both providers and calls the module again, so reuse comes
    // only from wrapping this factory, as the component does with DoubleCheck; if the module
    // returns null, checkNotNull throws a NullPointerException carrying the message below.
    return Preconditions.<AppInstallPersister>checkNotNull(
        module.provideAppInstallPersistence(prefsProvider.get(), gsonProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * No argument is checked here, so a null provider passed in only fails later, when get()
   * dereferences it.
   */
  public static Factory<AppInstallPersister> create(AllatroSdkBuilderModule module,
      Provider<SharedPreferences> prefsProvider, Provider<Gson> gsonProvider) {  
    return new AllatroSdkBuilderModule_ProvideAppInstallPersistenceFactory(module, prefsProvider, gsonProvider);
  }
}
