/*
 * Obtains a MobileSdkDatabase by passing the Context from its provider to the module's
 * provideMobileSdkDatabase method. The module is called only when get() runs, never when the
 * factory is built.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;

import com.allatro.mobilesdk.digitalkey.internal.persistence.db.MobileSdkDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkModule_ProvideMobileSdkDatabaseFactory implements Factory<MobileSdkDatabase> {
  private final AllatroSdkModule module;

  private final Provider<Context> contextProvider;

  public AllatroSdkModule_ProvideMobileSdkDatabaseFactory(AllatroSdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MobileSdkDatabase get() {
    // Every call repeats the module call, so callers get one shared database only if something
    // around this factory caches the result. A null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideMobileSdkDatabase(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MobileSdkDatabase> create(AllatroSdkModule module,
      Provider<Context> contextProvider) {
    return new AllatroSdkModule_ProvideMobileSdkDatabaseFactory(module, contextProvider);
  }
}
