/*
 * Dagger factory for the SDK's SharedPreferences. Each get() call asks the module's
 * provideSharedPreferences for a value, passing whatever Context the provider yields at that
 * moment, and keeps no cached copy of its own. If the module returns null, get() fails at once
 * with the shown message, so no consumer ever receives null. create() is only a static shortcut
 * for the constructor.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the SDK's SharedPreferences from the application Context.
 */
public final class AllatroSdkBuilderModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AllatroSdkBuilderModule module;

  private final Provider<Context> contextProvider;

  public AllatroSdkBuilderModule_ProvideSharedPreferencesFactory(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(module.provideSharedPreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(AllatroSdkBuilderModule module,
      Provider<Context> contextProvider) {
    return new AllatroSdkBuilderModule_ProvideSharedPreferencesFactory(module, contextProvider);
  }
}
