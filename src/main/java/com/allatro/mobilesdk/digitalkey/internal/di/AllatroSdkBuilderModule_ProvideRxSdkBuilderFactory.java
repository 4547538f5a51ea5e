/*
 * Supplies the builder for the Rx SDK by passing four inputs to the module's provideRxSdkBuilder
 * method: a component builder, a KcsBaseClient, an AppInstallPersister and a Logger. All four
 * arrive as providers fixed at construction and are read in argument order on each get(). The
 * module's result is then null-checked before it is returned. No result is stored, so two calls to
 * get() make two module calls and return whatever the module gives each time.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient;
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the Rx SDK builder. It takes a Provider of AllatroSdkComponent.Builder, so the component
 * builder is obtained only when get() runs, not when this factory is created.
 */
public final class AllatroSdkBuilderModule_ProvideRxSdkBuilderFactory implements Factory<AllatroMobileSdkWithRx.Companion.SdkBuilder> {
  private final AllatroSdkBuilderModule module;

  /**
   * Read only inside get(). Whether two SDK builders share one component builder depends on what
   * this provider returns on repeated calls.
   */
  private final Provider<AllatroSdkComponent.Builder> sdkComponentBuilderProvider;

  private final Provider<KcsBaseClient> kcsBaseClientProvider;

  private final Provider<AppInstallPersister> appInstallPersisterProvider;

  private final Provider<Logger> loggerProvider;

  public AllatroSdkBuilderModule_ProvideRxSdkBuilderFactory(AllatroSdkBuilderModule module,
      Provider<AllatroSdkComponent.Builder> sdkComponentBuilderProvider,
      Provider<KcsBaseClient> kcsBaseClientProvider,
      Provider<AppInstallPersister> appInstallPersisterProvider,
      Provider<Logger> loggerProvider) {
    this.module = module;
    this.sdkComponentBuilderProvider = sdkComponentBuilderProvider;
    this.kcsBaseClientProvider = kcsBaseClientProvider;
    this.appInstallPersisterProvider = appInstallPersisterProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public AllatroMobileSdkWithRx.Companion.SdkBuilder get() {
    // Reads run in this order: component builder, base client, install persister, logger. A throw
    // from any provider stops before the module is called, and a null builder from the module
    // becomes a NullPointerException.
    return Preconditions.checkNotNull(module.provideRxSdkBuilder(sdkComponentBuilderProvider.get(), kcsBaseClientProvider.get(), appInstallPersisterProvider.get(), loggerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Forwards its arguments to the constructor unchanged and returns the result as a Factory of the
   * SDK builder type.
   */
  public static Factory<AllatroMobileSdkWithRx.Companion.SdkBuilder> create(AllatroSdkBuilderModule module,
      Provider<AllatroSdkComponent.Builder> sdkComponentBuilderProvider,
      Provider<KcsBaseClient> kcsBaseClientProvider,
      Provider<AppInstallPersister> appInstallPersisterProvider,
      Provider<Logger> loggerProvider) {
    return new AllatroSdkBuilderModule_ProvideRxSdkBuilderFactory(module, sdkComponentBuilderProvider, kcsBaseClientProvider, appInstallPersisterProvider, loggerProvider);
  }
}
