/*
 * Turns an Archivarius into a LogWriter by fetching the Archivarius from its provider and handing
 * it to provideLogWriter on each get(). The Logger factory takes a Provider<LogWriter>, so a
 * Logger built there depends on this output when the two are wired together.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.archivarius.Archivarius;
import com.allatro.android.logger.LogWriter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkBuilderModule_ProvideLogWriterFactory implements Factory<LogWriter> {
  private final AllatroSdkBuilderModule module;

  private final Provider<Archivarius> archivariusProvider;

  public AllatroSdkBuilderModule_ProvideLogWriterFactory(AllatroSdkBuilderModule module,
      Provider<Archivarius> archivariusProvider) {
    this.module = module;
    this.archivariusProvider = archivariusProvider;
  }

  @Override
  public LogWriter get() {
    // A null LogWriter throws NullPointerException here instead of propagating to whatever
    // consumes it.
    return Preconditions.checkNotNull(module.provideLogWriter(archivariusProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LogWriter> create(AllatroSdkBuilderModule module,
      Provider<Archivarius> archivariusProvider) {
    return new AllatroSdkBuilderModule_ProvideLogWriterFactory(module, archivariusProvider);
  }
}
