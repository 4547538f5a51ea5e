/*
 * Builds a MobileCheckInCheckOutStatePersister from an RxSharedPreferences instance and a
 * Gson-based converter for PersistedState. Both are fetched from their providers inside get() and
 * passed to provideMobileCheckInCheckOutPersister in that order. The factory keeps no result, so
 * unless a scope wraps it, each get() yields whatever persister the module returns for that call.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.allatro.mobilesdk.digitalkey.internal.persistence.GsonPreferenceConverter;
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.PersistedState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkBuilderModule_ProvideMobileCheckInCheckOutPersisterFactory implements Factory<MobileCheckInCheckOutStatePersister> {
  private final AllatroSdkBuilderModule module;

  private final Provider<RxSharedPreferences> rxSharedPreferencesProvider;

  /**
   * The generic parameter ties the converter to PersistedState, so a GsonPreferenceConverter bound
   * for another type cannot satisfy this provider.
   */
  private final Provider<GsonPreferenceConverter<PersistedState>> converterProvider;

  public AllatroSdkBuilderModule_ProvideMobileCheckInCheckOutPersisterFactory(
      AllatroSdkBuilderModule module,
      Provider<RxSharedPreferences> rxSharedPreferencesProvider,
      Provider<GsonPreferenceConverter<PersistedState>> converterProvider) {
    this.module = module;
    this.rxSharedPreferencesProvider = rxSharedPreferencesProvider;
    this.converterProvider = converterProvider;
  }

  @Override
  public MobileCheckInCheckOutStatePersister get() {
    // The preferences are resolved before the converter, and a null persister throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideMobileCheckInCheckOutPersister(rxSharedPreferencesProvider.get(), converterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MobileCheckInCheckOutStatePersister> create(AllatroSdkBuilderModule module,
      Provider<RxSharedPreferences> rxSharedPreferencesProvider,
      Provider<GsonPreferenceConverter<PersistedState>> converterProvider) {
    return new AllatroSdkBuilderModule_ProvideMobileCheckInCheckOutPersisterFactory(module, rxSharedPreferencesProvider, converterProvider);
  }
}
