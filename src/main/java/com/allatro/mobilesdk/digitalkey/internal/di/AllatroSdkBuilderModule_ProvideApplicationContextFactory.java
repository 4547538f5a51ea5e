/*
 * Exposes the module's application Context to the graph. Each get() calls
 * provideApplicationContext, and a null result throws a NullPointerException with the given
 * message. create() wraps a module in this factory, and caching is left to whoever holds the
 * factory.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Exposes the application Context the module was built with.
 */
public final class AllatroSdkBuilderModule_ProvideApplicationContextFactory implements Factory<Context> {
  private final AllatroSdkBuilderModule module;

  public AllatroSdkBuilderModule_ProvideApplicationContextFactory(AllatroSdkBuilderModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(module.provideApplicationContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AllatroSdkBuilderModule module) {
    return new AllatroSdkBuilderModule_ProvideApplicationContextFactory(module);
  }
}
