/*
 * Assembles the AllatroMobileSdkWithRx instance from fifteen providers and passes their values to
 * the module's provideMobileSdkWithRx method. The providers cover the Android Context, six API
 * clients, a folio downloader, six persistence objects and the API environment. The constructor
 * only stores them, so building this factory creates none of those dependencies. Each get() reads
 * all fifteen providers in a fixed order, calls the module once and null-checks the result, and
 * nothing is kept between calls.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;

import com.allatro.mobilesdk.digitalkey.ApiEnvironment;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient;
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager;
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore;
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManager;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each dependency is held as a Provider rather than a value, so none of them is resolved until the
 * SDK object itself is requested.
 */
public final class AllatroSdkModule_ProvideMobileSdkWithRxFactory implements Factory<AllatroMobileSdkWithRx> {
  private final AllatroSdkModule module;

  private final Provider<Context> contextProvider;

  /**
   * The same KcsBaseClient type also feeds the key manager and reservation manager factories in
   * this package. Here it is also passed to the module directly.
   */
  private final Provider<KcsBaseClient> kcsBaseClientProvider;

  private final Provider<KcsBaseLastNameMatchClient> kcsBaseLastNameMatchClientProvider;

  private final Provider<DksClient> dksClientProvider;

  private final Provider<KcsTicketClient> kcsTicketClientProvider;

  private final Provider<KcsCacaoClient> kcsCacaoClientProvider;

  private final Provider<MyCheckClient> myCheckClientProvider;

  private final Provider<KeyManager> keyManagerProvider;

  private final Provider<Keystore> keyStoreProvider;

  private final Provider<ReservationManager> reservationsManagerProvider;

  private final Provider<AppInstallPersister> appInstallPersisterProvider;

  private final Provider<MobileCheckInCheckOutStatePersister> mobileCheckInCheckOutStatePersisterProvider;

  private final Provider<NorrilinMatchPersister> norrilinMatchPersisterProvider;

  private final Provider<FolioDownloader> folioDownloaderProvider;

  /**
   * Read last in get(), so it reaches the module as the final argument of provideMobileSdkWithRx.
   */
  private final Provider<ApiEnvironment> environmentProvider;

  /**
   * Only stores the fifteen providers and reads none of them, so this factory can be wired up
   * before any dependency is buildable. The parameter order here must stay in step with create()
   * and with the argument order used in get().
   */
  public AllatroSdkModule_ProvideMobileSdkWithRxFactory(AllatroSdkModule module,
      Provider<Context> contextProvider, Provider<KcsBaseClient> kcsBaseClientProvider,
      Provider<KcsBaseLastNameMatchClient> kcsBaseLastNameMatchClientProvider,
      Provider<DksClient> dksClientProvider, Provider<KcsTicketClient> kcsTicketClientProvider,
      Provider<KcsCacaoClient> kcsCacaoClientProvider,
      Provider<MyCheckClient> myCheckClientProvider, Provider<KeyManager> keyManagerProvider,
      Provider<Keystore> keyStoreProvider,
      Provider<ReservationManager> reservationsManagerProvider,
      Provider<AppInstallPersister> appInstallPersisterProvider,
      Provider<MobileCheckInCheckOutStatePersister> mobileCheckInCheckOutStatePersisterProvider,
      Provider<NorrilinMatchPersister> norrilinMatchPersisterProvider,
      Provider<FolioDownloader> folioDownloaderProvider,
      Provider<ApiEnvironment> environmentProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.kcsBaseClientProvider = kcsBaseClientProvider;
    this.kcsBaseLastNameMatchClientProvider = kcsBaseLastNameMatchClientProvider;
    this.dksClientProvider = dksClientProvider;
    this.kcsTicketClientProvider = kcsTicketClientProvider;
    this.kcsCacaoClientProvider = kcsCacaoClientProvider;
    this.myCheckClientProvider = myCheckClientProvider;
    this.keyManagerProvider = keyManagerProvider;
    this.keyStoreProvider = keyStoreProvider;
    this.reservationsManagerProvider = reservationsManagerProvider;
    this.appInstallPersisterProvider = appInstallPersisterProvider;
    this.mobileCheckInCheckOutStatePersisterProvider = mobileCheckInCheckOutStatePersisterProvider;
    this.norrilinMatchPersisterProvider = norrilinMatchPersisterProvider;
    this.folioDownloaderProvider = folioDownloaderProvider;
    this.environmentProvider = environmentProvider;
  }

  @Override
  public AllatroMobileSdkWithRx get() {
    // Providers are read left to right from Context to ApiEnvironment, so fifteen provider calls
    // run before the module is reached. The first one that throws aborts the rest, and
    // provideMobileSdkWithRx is never called. If the module returns null, checkNotNull throws
    // NullPointerException with the message shown, so this binding never yields a null SDK.
    return Preconditions.checkNotNull(module.provideMobileSdkWithRx(contextProvider.get(), kcsBaseClientProvider.get(), kcsBaseLastNameMatchClientProvider.get(), dksClientProvider.get(), kcsTicketClientProvider.get(), kcsCacaoClientProvider.get(), myCheckClientProvider.get(), keyManagerProvider.get(), keyStoreProvider.get(), reservationsManagerProvider.get(), appInstallPersisterProvider.get(), mobileCheckInCheckOutStatePersisterProvider.get(), norrilinMatchPersisterProvider.get(), folioDownloaderProvider.get(), environmentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same fifteen providers in the same order as the constructor and only forwards them.
   * It returns the result typed as Factory<AllatroMobileSdkWithRx>.
   */
  public static Factory<AllatroMobileSdkWithRx> create(AllatroSdkModule module,
      Provider<Context> contextProvider, Provider<KcsBaseClient> kcsBaseClientProvider,
      Provider<KcsBaseLastNameMatchClient> kcsBaseLastNameMatchClientProvider,
      Provider<DksClient> dksClientProvider, Provider<KcsTicketClient> kcsTicketClientProvider,
      Provider<KcsCacaoClient> kcsCacaoClientProvider,
      Provider<MyCheckClient> myCheckClientProvider, Provider<KeyManager> keyManagerProvider,
      Provider<Keystore> keyStoreProvider,
      Provider<ReservationManager> reservationsManagerProvider,
      Provider<AppInstallPersister> appInstallPersisterProvider,
      Provider<MobileCheckInCheckOutStatePersister> mobileCheckInCheckOutStatePersisterProvider,
      Provider<NorrilinMatchPersister> norrilinMatchPersisterProvider,
      Provider<FolioDownloader> folioDownloaderProvider,
      Provider<ApiEnvironment> environmentProvider) {
    return new AllatroSdkModule_ProvideMobileSdkWithRxFactory(module, contextProvider, kcsBaseClientProvider, kcsBaseLastNameMatchClientProvider, dksClientProvider, kcsTicketClientProvider, kcsCacaoClientProvider, myCheckClientProvider, keyManagerProvider, keyStoreProvider, reservationsManagerProvider, appInstallPersisterProvider, mobileCheckInCheckOutStatePersisterProvider, norrilinMatchPersisterProvider, folioDownloaderProvider, environmentProvider);
  }
}
