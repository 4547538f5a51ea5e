/*
 * Supplies a NorrilinMatchPersister from an RxSharedPreferences and a Gson-based converter for
 * NorrilinPersistedState. Each get() asks both providers and hands their results to the module's
 * provideNorrilinMatchPersister, throwing NullPointerException if the module returns null. The
 * component gives it the same cached RxSharedPreferences provider as the check-in persister, so
 * both persisters work on one instance.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinPersistedState;
import com.allatro.mobilesdk.digitalkey.internal.persistence.GsonPreferenceConverter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkBuilderModule_ProvideNorrilinMatchPersisterFactory implements Factory<NorrilinMatchPersister> {
  private final AllatroSdkBuilderModule module;

  private final Provider<RxSharedPreferences> rxSharedPreferencesProvider;

  /**
   * Must be the NorrilinPersistedState converter, not the PersistedState converter the check-in
   * persister takes; the generic type keeps the two apart in the graph.
   */
  private final Provider<GsonPreferenceConverter<NorrilinPersistedState>> converterProvider;

  public AllatroSdkBuilderModule_ProvideNorrilinMatchPersisterFactory(AllatroSdkBuilderModule module,
      Provider<RxSharedPreferences> rxSharedPreferencesProvider,
      Provider<GsonPreferenceConverter<NorrilinPersistedState>> converterProvider) {
    this.module = module;
    this.rxSharedPreferencesProvider = rxSharedPreferencesProvider;
    this.converterProvider = converterProvider;
  }

  @Override
  public NorrilinMatchPersister get() {  
    // Both providers are resolved on every call; caching of the resulting persister depends on the
    // DoubleCheck wrapper the component applies.
    return Preconditions.<NorrilinMatchPersister>checkNotNull(
        module.provideNorrilinMatchPersister(rxSharedPreferencesProvider.get(), converterProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Stores the providers without calling them, so nothing is built until the first get().
   */
  public static Factory<NorrilinMatchPersister> create(AllatroSdkBuilderModule module,
      Provider<RxSharedPreferences> rxSharedPreferencesProvider,
      Provider<GsonPreferenceConverter<NorrilinPersistedState>> converterProvider) {  
    return new AllatroSdkBuilderModule_ProvideNorrilinMatchPersisterFactory(module, rxSharedPreferencesProvider, converterProvider);
  }
}
