/*
 * Hands out the ApiEnvironment chosen by the module and needs no other dependency. Each get()
 * calls provideEnvironment again rather than reusing an earlier value.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.mobilesdk.digitalkey.ApiEnvironment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AllatroSdkBuilderModule_ProvideEnvironmentFactory implements Factory<ApiEnvironment> {
  private final AllatroSdkBuilderModule module;

  public AllatroSdkBuilderModule_ProvideEnvironmentFactory(AllatroSdkBuilderModule module) {
    this.module = module;
  }

  @Override
  public ApiEnvironment get() {
    // A null environment stops here with a NullPointerException carrying the message below, so it
    // never reaches an injection site.
    return Preconditions.checkNotNull(module.provideEnvironment(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiEnvironment> create(AllatroSdkBuilderModule module) {
    return new AllatroSdkBuilderModule_ProvideEnvironmentFactory(module);
  }
}
