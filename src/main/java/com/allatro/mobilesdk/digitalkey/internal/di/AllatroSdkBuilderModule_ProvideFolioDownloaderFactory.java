/*
 * Builds a FolioDownloader from a Gson instance, an OkHttpClient and a Logger, each taken from its
 * provider at the moment get() runs. Nothing is cached, so each call returns whatever
 * provideFolioDownloader yields for freshly resolved inputs.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.google.gson.Gson;
import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AllatroSdkBuilderModule_ProvideFolioDownloaderFactory implements Factory<FolioDownloader> {
  private final AllatroSdkBuilderModule module;

  private final Provider<Gson> gsonProvider;

  /**
   * This is the com.squareup.okhttp OkHttpClient type, not the okhttp3 package used by the
   * KcsCacaoClient factory, so a binding from the other OkHttp package cannot satisfy it.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Logger> loggerProvider;

  public AllatroSdkBuilderModule_ProvideFolioDownloaderFactory(AllatroSdkBuilderModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Logger> loggerProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public FolioDownloader get() {
    // The Gson, client and logger are resolved in that order, and a null downloader throws
    // NullPointerException.
    return Preconditions.checkNotNull(module.provideFolioDownloader(gsonProvider.get(), okHttpClientProvider.get(), loggerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FolioDownloader> create(AllatroSdkBuilderModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Logger> loggerProvider) {
    return new AllatroSdkBuilderModule_ProvideFolioDownloaderFactory(module, gsonProvider, okHttpClientProvider, loggerProvider);
  }
}
