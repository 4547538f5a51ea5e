/*
 * Obtains a Keystore by passing the Context from its provider to the module's provideKeystore
 * method whenever get() is called. The factory itself holds no Keystore.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;

import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkModule_ProvideKeystoreFactory implements Factory<Keystore> {
  private final AllatroSdkModule module;

  private final Provider<Context> contextProvider;

  public AllatroSdkModule_ProvideKeystoreFactory(AllatroSdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Keystore get() {
    // The Context is fetched again on each call, and a null Keystore from the module throws
    // NullPointerException instead of being returned.
    return Preconditions.checkNotNull(module.provideKeystore(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Keystore> create(AllatroSdkModule module,
      Provider<Context> contextProvider) {
    return new AllatroSdkModule_ProvideKeystoreFactory(module, contextProvider);
  }
}
