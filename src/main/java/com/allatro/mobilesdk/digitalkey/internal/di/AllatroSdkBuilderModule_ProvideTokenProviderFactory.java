/*
 * Supplies the credentials provider binding straight from the module's provideTokenProvider
 * method, which takes no arguments, so this factory needs only the module.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AllatroSdkBuilderModule_ProvideTokenProviderFactory implements Factory<AllatroSdkCredentialsProvider> {
  private final AllatroSdkBuilderModule module;

  public AllatroSdkBuilderModule_ProvideTokenProviderFactory(AllatroSdkBuilderModule module) {
    this.module = module;
  }

  @Override
  public AllatroSdkCredentialsProvider get() {
    // The module is called again on every get(), and a null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideTokenProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AllatroSdkCredentialsProvider> create(AllatroSdkBuilderModule module) {
    return new AllatroSdkBuilderModule_ProvideTokenProviderFactory(module);
  }
}
