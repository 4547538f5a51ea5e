/*
 * Wires the SDK's object graph as a top-level component, whose Builder needs one
 * AllatroSdkBuilderModule, and an inner per-SDK component built from an AllatroSdkModule.
 * initialize creates one provider per dependency and wraps all but the subcomponent-builder
 * factory in DoubleCheck, so each is built lazily on its first get() and reused after that.
 * sdkBuilder() hands out the Rx SDK builder, which receives a factory of
 * AllatroSdkComponent.Builder; each such builder yields an AllatroSdkComponentImpl that owns its
 * database, keystore, key manager and reservation manager while sharing the parent's clients,
 * persisters and logger.
 */
package com.allatro.mobilesdk.digitalkey.internal.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.gson.Gson;
import com.allatro.android.archivarius.Archivarius;
import com.allatro.android.logger.LogWriter;
import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.ApiEnvironment;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient;
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient;
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinPersistedState;
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.GsonPreferenceConverter;
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager;
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore;
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister;
import com.allatro.mobilesdk.digitalkey.internal.persistence.PersistedState;
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManager;
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.MobileSdkDatabase;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.allatro.restapi.v1.AllatroClient;
import com.squareup.okhttp.OkHttpClient;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerAllatroSdkBuilderComponent implements AllatroSdkBuilderComponent {
  // Every provider field is assigned once in initialize and then only read, by sdkBuilder() and by
  // the inner component through the enclosing instance.
  private Provider<NorrilinMatchPersister> provideNorrilinMatchPersisterProvider;

  private Provider<GsonPreferenceConverter<NorrilinPersistedState>> provideNorrilinPersistedStateConverterProvider;

  private Provider<AppInstallPersister> provideAppInstallPersistenceProvider;

  private Provider<Context> provideApplicationContextProvider;

  private Provider<Archivarius> provideArchivariusProvider;

  private Provider<KcsBaseClient> provideBaseClientProvider;

  private Provider<KcsBaseLastNameMatchClient> provideBaseLastNameMatchClientProvider;

  private Provider<DksClient> provideDigitalKeyClientProvider;

  // Digital-key endpoint client; only the DksClient factory receives it.
  private Provider<AllatroClient> provideDigitalKeyAllatroClientProvider;

  private Provider<ApiEnvironment> provideEnvironmentProvider;

  private Provider<FolioDownloader> provideFolioDownloaderProvider;

  private Provider<Gson> provideGsonProvider;

  // Base endpoint client, given to the base client, the last-name-match client and the ticket
  // client.
  private Provider<AllatroClient> provideKcsBaseAllatroClientProvider;

  private Provider<KcsCacaoClient> provideKcsCacaoClientProvider;

  private Provider<KcsTicketClient> provideKcsTicketClientProvider;

  // Ticket endpoint client; only the KcsTicketClient factory takes it, alongside the base
  // AllatroClient.
  private Provider<AllatroClient> provideKcsTicketAllatroClientProvider;

  private Provider<LogWriter> provideLogWriterProvider;

  private Provider<Logger> provideLoggerProvider;

  private Provider<HttpLoggingInterceptor> provideLoggingInterceptorProvider;

  private Provider<MobileCheckInCheckOutStatePersister> provideMobileCheckInCheckOutPersisterProvider;

  private Provider<MyCheckClient> provideMyCheckClientProvider;

  // Used only by the folio downloader, and built from the module alone, without the logging
  // interceptor the Cacao and MyCheck clients get.
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<GsonPreferenceConverter<PersistedState>> providePersistedStateConverterProvider;

  private Provider<AllatroMobileSdkWithRx.Companion.SdkBuilder> provideRxSdkBuilderProvider;

  private Provider<RxSharedPreferences> provideRxSharedPreferencesProvider;

  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  private Provider<AllatroSdkCredentialsProvider> provideTokenProvider;

  // A plain Factory, not DoubleCheck, so each get() returns a new builder and each build() on it a
  // separate subcomponent with its own cached providers.
  private Provider<AllatroSdkComponent.Builder> allatroSdkComponentBuilderProvider;

  // Reached only through Builder.build(), which has already confirmed the module is set.
  private DaggerAllatroSdkBuilderComponent(Builder builder) {

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  // Order matters: create captures each provider field's value at the moment it is called, so a
  // field read before its own assignment would hand the factory null and fail only later inside
  // get(). For example, the Archivarius provider is created only after the context, environment,
  // token and interceptor providers it reads.
  private void initialize(final Builder builder) {
    // Creates a fresh subcomponent builder per call; it needs the enclosing instance so the
    // subcomponent can reach these providers.
    this.allatroSdkComponentBuilderProvider = new Factory<AllatroSdkComponent.Builder>() {
      @Override
      public AllatroSdkComponent.Builder get() {
        return new AllatroSdkComponentBuilder();
      }
    };
    // Set first because the Archivarius, base, last-name, digital-key, ticket, Cacao and MyCheck
    // factories all read it.
    this.provideTokenProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideTokenProviderFactory.create(builder.allatroSdkBuilderModule));
    this.provideApplicationContextProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideApplicationContextFactory.create(builder.allatroSdkBuilderModule));
    // Base, digital-key and ticket AllatroClients share the type AllatroClient but come from separate
    // provide methods. Consumers must take the provider whose name matches the endpoint they need.
    this.provideKcsBaseAllatroClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideKcsBaseAllatroClientFactory.create(builder.allatroSdkBuilderModule, provideApplicationContextProvider));
    this.provideEnvironmentProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideEnvironmentFactory.create(builder.allatroSdkBuilderModule));
    this.provideLoggingInterceptorProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideLoggingInterceptorFactory.create(builder.allatroSdkBuilderModule));
    this.provideArchivariusProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideArchivariusFactory.create(builder.allatroSdkBuilderModule, provideApplicationContextProvider, provideEnvironmentProvider, provideTokenProvider, provideLoggingInterceptorProvider));
    // Logging chain: Archivarius feeds the LogWriter, which feeds the Logger, so all three must
    // exist before the client factories that take the logger.
    this.provideLogWriterProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideLogWriterFactory.create(builder.allatroSdkBuilderModule, provideArchivariusProvider));
    this.provideLoggerProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideLoggerFactory.create(builder.allatroSdkBuilderModule, provideLogWriterProvider));
    this.provideBaseClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideBaseClientFactory.create(builder.allatroSdkBuilderModule, provideTokenProvider, provideKcsBaseAllatroClientProvider, provideLoggerProvider));
    this.provideSharedPreferencesProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideSharedPreferencesFactory.create(builder.allatroSdkBuilderModule, provideApplicationContextProvider));
    this.provideGsonProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideGsonFactory.create(builder.allatroSdkBuilderModule));
    // The app-install persister reads raw SharedPreferences plus Gson, both cached, so it shares
    // one preferences instance with the Rx wrapper created below.
    this.provideAppInstallPersistenceProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideAppInstallPersistenceFactory.create(builder.allatroSdkBuilderModule, provideSharedPreferencesProvider, provideGsonProvider));
    // Receives the subcomponent-builder factory, the base client, the app-install persister and
    // the logger, all assigned above.
    this.provideRxSdkBuilderProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideRxSdkBuilderFactory.create(builder.allatroSdkBuilderModule, allatroSdkComponentBuilderProvider, provideBaseClientProvider, provideAppInstallPersistenceProvider, provideLoggerProvider));
    this.provideBaseLastNameMatchClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideBaseLastNameMatchClientFactory.create(builder.allatroSdkBuilderModule, provideTokenProvider, provideKcsBaseAllatroClientProvider, provideLoggerProvider));
    this.provideDigitalKeyAllatroClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideDigitalKeyAllatroClientFactory.create(builder.allatroSdkBuilderModule, provideApplicationContextProvider));
    this.provideDigitalKeyClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideDigitalKeyClientFactory.create(builder.allatroSdkBuilderModule, provideTokenProvider, provideDigitalKeyAllatroClientProvider, provideLoggerProvider));
    this.provideKcsTicketAllatroClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideKcsTicketAllatroClientFactory.create(builder.allatroSdkBuilderModule, provideApplicationContextProvider));
    // Takes both the base and the ticket AllatroClient providers.
    this.provideKcsTicketClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideKcsTicketClientFactory.create(builder.allatroSdkBuilderModule, provideKcsBaseAllatroClientProvider, provideKcsTicketAllatroClientProvider, provideTokenProvider, provideLoggerProvider));
    // Cacao and MyCheck clients take environment and interceptor instead of an AllatroClient
    // provider.
    this.provideKcsCacaoClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideKcsCacaoClientFactory.create(builder.allatroSdkBuilderModule, provideEnvironmentProvider, provideTokenProvider, provideLoggerProvider, provideLoggingInterceptorProvider));
    this.provideMyCheckClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideMyCheckClientFactory.create(builder.allatroSdkBuilderModule, provideEnvironmentProvider, provideTokenProvider, provideLoggerProvider, provideLoggingInterceptorProvider));
    // Built from the same cached SharedPreferences provider, so the Rx-based persisters and the
    // app-install persister draw on one preferences instance.
    this.provideRxSharedPreferencesProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideRxSharedPreferencesFactory.create(builder.allatroSdkBuilderModule, provideSharedPreferencesProvider));
    this.providePersistedStateConverterProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvidePersistedStateConverterFactory.create(builder.allatroSdkBuilderModule, provideGsonProvider));
    // Check-in persister pairs the shared RxSharedPreferences with the PersistedState converter,
    // while the Norrilin persister below pairs it with its own converter.
    this.provideMobileCheckInCheckOutPersisterProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideMobileCheckInCheckOutPersisterFactory.create(builder.allatroSdkBuilderModule, provideRxSharedPreferencesProvider, providePersistedStateConverterProvider));
    this.provideNorrilinPersistedStateConverterProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideNorrilinPersistedStateConverterFactory.create(builder.allatroSdkBuilderModule, provideGsonProvider));
    this.provideNorrilinMatchPersisterProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideNorrilinMatchPersisterFactory.create(builder.allatroSdkBuilderModule, provideRxSharedPreferencesProvider, provideNorrilinPersistedStateConverterProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideOkHttpClientFactory.create(builder.allatroSdkBuilderModule));
    // Last to be assigned; the folio downloader is read only by the inner component, so nothing
    // else here depends on it.
    this.provideFolioDownloaderProvider = DoubleCheck.provider(AllatroSdkBuilderModule_ProvideFolioDownloaderFactory.create(builder.allatroSdkBuilderModule, provideGsonProvider, provideOkHttpClientProvider, provideLoggerProvider));
  }

  @Override
  public AllatroMobileSdkWithRx.Companion.SdkBuilder sdkBuilder() {
    // First call builds the SDK builder and, through DoubleCheck, its chain of base client, token,
    // logger and Archivarius; later calls return that same instance.
    return provideRxSdkBuilderProvider.get();
  }

  // Carries the one module the component needs; it has a private constructor, so callers start
  // from builder().
  public static final class Builder {
    private AllatroSdkBuilderModule allatroSdkBuilderModule;

    private Builder() {
    }

    public Builder allatroSdkBuilderModule(AllatroSdkBuilderModule allatroSdkBuilderModule) {
      // checkNotNull throws at once on null, so the check in build() catches only the case where
      // this method was never called.
      this.allatroSdkBuilderModule = Preconditions.checkNotNull(allatroSdkBuilderModule);
      return this;
    }

    public AllatroSdkBuilderComponent build() {
      if (allatroSdkBuilderModule == null) {
        throw new IllegalStateException(AllatroSdkBuilderModule.class.getCanonicalName() + " must be set");
      }
      // Each build() creates a separate component with its own cached providers.
      return new DaggerAllatroSdkBuilderComponent(this);
    }
  }

  // Inner (non-static) class, so each subcomponent can reach the parent's singleton providers
  // through DaggerAllatroSdkBuilderComponent.this.
  private final class AllatroSdkComponentBuilder implements AllatroSdkComponent.Builder {
    /**
     * Stays null until allatroSdkModule() is called, and build() refuses to proceed while it is.
     */
    private AllatroSdkModule allatroSdkModule;

    @Override
    public AllatroSdkComponentBuilder allatroSdkModule(AllatroSdkModule allatroSdkModule) {
      this.allatroSdkModule = Preconditions.checkNotNull(allatroSdkModule);
      return this;
    }

    @Override
    public AllatroSdkComponent build() {
      if (allatroSdkModule == null) {
        throw new IllegalStateException(AllatroSdkModule.class.getCanonicalName() + " must be set");
      }
      // A new impl per build(), so two calls give two graphs that share only the parent's
      // providers.
      return new AllatroSdkComponentImpl(this);
    }
  }

  // Caches its own providers per instance, so building two subcomponents calls the database,
  // keystore, key-manager and reservation-manager provide methods once for each.
  private final class AllatroSdkComponentImpl implements AllatroSdkComponent {
    private Provider<MobileSdkDatabase> provideMobileSdkDatabaseProvider;

    private Provider<AllatroMobileSdkWithRx> provideMobileSdkWithRxProvider;

    private Provider<KeyManager> provideKeyManagerProvider;

    private Provider<Keystore> provideKeystoreProvider;

    private Provider<ReservationManager> provideReservationsManagerProvider;

    private AllatroSdkComponentImpl(AllatroSdkComponentBuilder builder) {

      initialize(builder);
    }

    /**
     * Database and keystore must be assigned before the key manager reads them, the database
     * before the reservation manager, and all four before the SDK provider, which is therefore
     * last.
     */
    private void initialize(final AllatroSdkComponentBuilder builder) {
      this.provideMobileSdkDatabaseProvider = DoubleCheck.provider(AllatroSdkModule_ProvideMobileSdkDatabaseFactory.create(builder.allatroSdkModule, DaggerAllatroSdkBuilderComponent.this.provideApplicationContextProvider));
      this.provideKeystoreProvider = DoubleCheck.provider(AllatroSdkModule_ProvideKeystoreFactory.create(builder.allatroSdkModule, DaggerAllatroSdkBuilderComponent.this.provideApplicationContextProvider));
      // Combines local database and keystore with the parent's base client and app-install
      // persister.
      this.provideKeyManagerProvider = DoubleCheck.provider(AllatroSdkModule_ProvideKeyManagerFactory.create(builder.allatroSdkModule, provideMobileSdkDatabaseProvider, provideKeystoreProvider, DaggerAllatroSdkBuilderComponent.this.provideBaseClientProvider, DaggerAllatroSdkBuilderComponent.this.provideAppInstallPersistenceProvider));
      this.provideReservationsManagerProvider = DoubleCheck.provider(AllatroSdkModule_ProvideReservationsManagerFactory.create(builder.allatroSdkModule, provideMobileSdkDatabaseProvider, DaggerAllatroSdkBuilderComponent.this.provideBaseClientProvider));
      // The SDK takes fifteen providers, parent and local, but no logger directly; each is passed
      // as a provider, so nothing is built until the SDK provider is first asked.
      this.provideMobileSdkWithRxProvider = DoubleCheck.provider(AllatroSdkModule_ProvideMobileSdkWithRxFactory.create(builder.allatroSdkModule, DaggerAllatroSdkBuilderComponent.this.provideApplicationContextProvider, DaggerAllatroSdkBuilderComponent.this.provideBaseClientProvider, DaggerAllatroSdkBuilderComponent.this.provideBaseLastNameMatchClientProvider, DaggerAllatroSdkBuilderComponent.this.provideDigitalKeyClientProvider, DaggerAllatroSdkBuilderComponent.this.provideKcsTicketClientProvider, DaggerAllatroSdkBuilderComponent.this.provideKcsCacaoClientProvider, DaggerAllatroSdkBuilderComponent.this.provideMyCheckClientProvider, provideKeyManagerProvider, provideKeystoreProvider, provideReservationsManagerProvider, DaggerAllatroSdkBuilderComponent.this.provideAppInstallPersistenceProvider, DaggerAllatroSdkBuilderComponent.this.provideMobileCheckInCheckOutPersisterProvider, DaggerAllatroSdkBuilderComponent.this.provideNorrilinMatchPersisterProvider, DaggerAllatroSdkBuilderComponent.this.provideFolioDownloaderProvider, DaggerAllatroSdkBuilderComponent.this.provideEnvironmentProvider));
    }

    @Override
    public AllatroMobileSdkWithRx allatroMobileSdkWithRx() {
      // The first call builds the SDK and any dependencies not yet built; later calls on this
      // subcomponent return the same instance.
      return provideMobileSdkWithRxProvider.get();
    }
  }
}
