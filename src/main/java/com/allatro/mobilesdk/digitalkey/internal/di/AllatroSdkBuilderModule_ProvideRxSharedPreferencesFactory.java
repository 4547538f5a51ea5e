/*
 * Wraps Android SharedPreferences into an RxSharedPreferences through the module's
 * provideRxSharedPreferences method. It reads the SharedPreferences provider each time get() is
 * called and keeps no wrapper of its own.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkBuilderModule_ProvideRxSharedPreferencesFactory implements Factory<RxSharedPreferences> {
  private final AllatroSdkBuilderModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AllatroSdkBuilderModule_ProvideRxSharedPreferencesFactory(AllatroSdkBuilderModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public RxSharedPreferences get() {
    // A null from the module is rejected with NullPointerException, so anything that receives this
    // binding gets a non-null RxSharedPreferences.
    return Preconditions.checkNotNull(module.provideRxSharedPreferences(sharedPreferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RxSharedPreferences> create(AllatroSdkBuilderModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AllatroSdkBuilderModule_ProvideRxSharedPreferencesFactory(module, sharedPreferencesProvider);
  }
}
