/*
 * Builds a Logger by reading a LogWriter from its provider and passing it to provideLogger on each
 * get(), keeping no instance between calls.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.logger.LogWriter;
import com.allatro.android.logger.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkBuilderModule_ProvideLoggerFactory implements Factory<Logger> {
  private final AllatroSdkBuilderModule module;

  private final Provider<LogWriter> logWriterProvider;

  public AllatroSdkBuilderModule_ProvideLoggerFactory(AllatroSdkBuilderModule module,
      Provider<LogWriter> logWriterProvider) {
    this.module = module;
    this.logWriterProvider = logWriterProvider;
  }

  @Override
  public Logger get() {
    // The LogWriter is resolved before provideLogger runs, so a failure anywhere in the LogWriter
    // chain surfaces from this call. A null Logger throws NullPointerException.
    return Preconditions.checkNotNull(module.provideLogger(logWriterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Logger> create(AllatroSdkBuilderModule module,
      Provider<LogWriter> logWriterProvider) {
    return new AllatroSdkBuilderModule_ProvideLoggerFactory(module, logWriterProvider);
  }
}
