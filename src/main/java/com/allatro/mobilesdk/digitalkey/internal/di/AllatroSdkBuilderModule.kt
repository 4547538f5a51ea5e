/*
 * Supplies the objects the SDK is built from: configuration passed in by the host, HTTP clients
 * for each backend service, logging into a local archive, SharedPreferences-based persistence and
 * the SDK builder itself. Every binding is @Singleton, so within one component each provider runs
 * at most once and its result is shared. Base URLs come from the environment with trailing slashes
 * removed, so appended sub-paths join with exactly one slash. The logger handed out is the host's
 * logger wrapped by the archive's writer, and the clients, persisters and SDK builder all receive
 * that wrapped logger.
 */
package com.allatro.mobilesdk.digitalkey.internal.di

import android.content.Context
import android.content.SharedPreferences
import com.allatro.android.archivarius.Archivarius
import com.allatro.android.archivarius.uploaders.CloudLogUploader
import com.allatro.android.logger.LogWriter
import com.allatro.android.logger.Logger
import com.allatro.api.v1.Kcsbase
import com.allatro.api.v1.dks.DigitalKeyService
import com.allatro.api.v1.ticket.Kcsticket
import com.allatro.api.v1.ticket.KcsticketApiJson
import com.allatro.logging.internal.KcsLogUploader
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.internal.SdkBuilderImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloaderImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClientImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersisterImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.GsonPreferenceConverter
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersisterImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersisterImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinPersistedState
import com.allatro.mobilesdk.digitalkey.internal.persistence.PersistedState
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.allatro.restapi.v1.AllatroClient
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.intelity.cacao.apis.CacaoApi
import com.intelity.mix.apis.KcsMixApi
import com.intelity.mycheck.apis.MyCheckGatewayApi
import com.squareup.okhttp.OkHttpClient
import dagger.Module
import dagger.Provides
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.LocalDate
import javax.inject.Singleton

/**
 * What the SDK is built from. Every backend API lives under the environment's base API URL: the
 * digital-key service under `/dks/api/v1`, tickets under `/ticket`, guest messages under `/cacao`,
 * payments under `/mycheck` and log upload URLs under `/mix`.
 */
@Module
internal class AllatroSdkBuilderModule(
    private val context: Context,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val apiEnvironment: ApiEnvironment,
    private val applicationId: String,
    private val debugModeIsEnabled: Boolean,
    private val uploadLogsToIntelity: Boolean,
    private val logger: Logger
) {
    /**
     * trimEnd removes every trailing slash, so "x/" and "x//" both become "x", and
     * "$baseApi/ticket" never contains a double slash.
     */
    private val baseApi = apiEnvironment.baseApi.trimEnd('/')

    @Provides @Singleton
    fun provideTokenProvider(): AllatroSdkCredentialsProvider = credentialsProvider

    /**
     * Falls back to the given context when it reports no application context. Keeping the
     * application context means the long-lived graph does not hold on to an Activity.
     */
    @Provides @Singleton
    fun provideApplicationContext(): Context = context.applicationContext ?: context

    @Provides @Singleton
    fun provideEnvironment(): ApiEnvironment = apiEnvironment

    @Provides @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        // BODY logs full request and response bodies, so only debug mode turns it on. Otherwise
        // nothing is logged.
        level = if (debugModeIsEnabled) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    @Provides @Singleton
    fun provideSharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("allatro_mobile_sdk_$applicationId", Context.MODE_PRIVATE)

    @Provides @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(LocalDate::class.java, JsonDeserializer { json, _, _ -> LocalDate.parse(json.asString) })
        .registerTypeAdapter(LocalDate::class.java, JsonSerializer<LocalDate> { value, _, _ -> JsonPrimitive(value.toString()) })
        .create()

    @Provides @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient()

    @Provides @Singleton
    fun provideKcsBaseAllatroClient(context: Context): AllatroClient = client(context, baseApi).build()

    @Provides @Singleton
    fun provideDigitalKeyAllatroClient(context: Context): AllatroClient = client(context, "$baseApi/dks/api/v1").build()

    @Provides @Singleton
    fun provideKcsTicketAllatroClient(context: Context): AllatroClient =
        client(context, "$baseApi/ticket").gsonConfig(KcsticketApiJson.gsonConfig()).build()

    @Provides @Singleton
    fun provideBaseClient(credentialsProvider: AllatroSdkCredentialsProvider, allatroClient: AllatroClient, logger: Logger): KcsBaseClient =
        KcsBaseClientImpl(allatroClient.api(Kcsbase::class.java), credentialsProvider, logger)

    @Provides @Singleton
    fun provideBaseLastNameMatchClient(credentialsProvider: AllatroSdkCredentialsProvider, allatroClient: AllatroClient, logger: Logger): KcsBaseLastNameMatchClient =
        KcsBaseLastNameMatchClientImpl(allatroClient.api(Kcsbase::class.java), credentialsProvider, logger)

    @Provides @Singleton
    fun provideDigitalKeyClient(credentialsProvider: AllatroSdkCredentialsProvider, allatroClient: AllatroClient, logger: Logger): DksClient =
        DksClientImpl(allatroClient.api(DigitalKeyService::class.java), credentialsProvider, logger)

    @Provides @Singleton
    fun provideKcsTicketClient(
        allatroBaseClient: AllatroClient,
        allatroTicketClient: AllatroClient,
        credentialsProvider: AllatroSdkCredentialsProvider,
        logger: Logger
    ): KcsTicketClient = KcsTicketClientImpl(
        allatroBaseClient.api(Kcsbase::class.java),
        allatroTicketClient.api(Kcsticket::class.java),
        credentialsProvider,
        logger
    )

    @Provides @Singleton
    fun provideKcsCacaoClient(
        environment: ApiEnvironment,
        credentialsProvider: AllatroSdkCredentialsProvider,
        logger: Logger,
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): KcsCacaoClient = KcsCacaoClientImpl(CacaoApi("${environment.baseApi.trimEnd('/')}/cacao"), credentialsProvider, logger)

    @Provides @Singleton
    fun provideMyCheckClient(
        environment: ApiEnvironment,
        credentialsProvider: AllatroSdkCredentialsProvider,
        logger: Logger,
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): MyCheckClient = MyCheckClientImpl(MyCheckGatewayApi("${environment.baseApi.trimEnd('/')}/mycheck"), credentialsProvider, logger)

    /** Keeps the SDK's log lines; when logs go to the backend, [Logger.forceLogUpload] sends them there. */
    @Provides @Singleton
    fun provideArchivarius(
        context: Context,
        environment: ApiEnvironment,
        credentialsProvider: AllatroSdkCredentialsProvider,
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): Archivarius {
        // With uploads turned off, the archive gets no uploader and log lines stay on the device.
        val uploader: CloudLogUploader? = if (uploadLogsToIntelity) {
            KcsLogUploader(KcsMixApi("${environment.baseApi.trimEnd('/')}/mix"), credentialsProvider)
        } else {
            null
        }
        return Archivarius(context, uploader)
    }

    @Provides @Singleton
    fun provideLogWriter(archivarius: Archivarius): LogWriter = LogWriter(archivarius)

    /** The host's logger, with every line also kept in the SDK's log archive. */
    @Provides @Singleton
    fun provideLogger(logWriter: LogWriter): Logger = logWriter.wrap(logger)

    @Provides @Singleton
    fun provideAppInstallPersistence(prefs: SharedPreferences, gson: Gson): AppInstallPersister = AppInstallPersisterImpl(prefs, gson)

    @Provides @Singleton
    fun provideRxSharedPreferences(sharedPreferences: SharedPreferences): RxSharedPreferences = RxSharedPreferences.create(sharedPreferences)

    @Provides @Singleton
    fun providePersistedStateConverter(gson: Gson): GsonPreferenceConverter<PersistedState> =
        GsonPreferenceConverter(gson) { state ->
            when (state) {
                PersistedState.STARTED -> PersistedState.Started::class.java
                PersistedState.COMPLETED -> PersistedState.Completed::class.java
                PersistedState.ERROR -> PersistedState.Error::class.java
                else -> PersistedState.NotStarted::class.java
            }
        }

    @Provides @Singleton
    fun provideNorrilinPersistedStateConverter(gson: Gson): GsonPreferenceConverter<NorrilinPersistedState> =
        GsonPreferenceConverter(gson) { state ->
            when (state) {
                NorrilinPersistedState.STARTED -> NorrilinPersistedState.Started::class.java
                NorrilinPersistedState.COMPLETED -> NorrilinPersistedState.Completed::class.java
                NorrilinPersistedState.ERROR -> NorrilinPersistedState.Error::class.java
                else -> NorrilinPersistedState.NotStarted::class.java
            }
        }

    @Provides @Singleton
    fun provideMobileCheckInCheckOutPersister(
        rxSharedPreferences: RxSharedPreferences,
        converter: GsonPreferenceConverter<PersistedState>
    ): MobileCheckInCheckOutStatePersister = MobileCheckInCheckOutStatePersisterImpl(rxSharedPreferences, converter)

    @Provides @Singleton
    fun provideNorrilinMatchPersister(
        rxSharedPreferences: RxSharedPreferences,
        converter: GsonPreferenceConverter<NorrilinPersistedState>
    ): NorrilinMatchPersister = NorrilinMatchPersisterImpl(rxSharedPreferences, converter)

    @Provides @Singleton
    fun provideFolioDownloader(gson: Gson, okHttpClient: OkHttpClient, logger: Logger): FolioDownloader =
        FolioDownloaderImpl(gson, okHttpClient, logger)

    @Provides @Singleton
    fun provideRxSdkBuilder(
        sdkComponentBuilder: AllatroSdkComponent.Builder,
        kcsBaseClient: KcsBaseClient,
        appInstallPersister: AppInstallPersister,
        logger: Logger
    ): AllatroMobileSdkWithRx.Companion.SdkBuilder = SdkBuilderImpl(sdkComponentBuilder, appInstallPersister, kcsBaseClient, logger)

    /**
     * The token comes from a lambda over credentialsProvider rather than a fixed value, so the
     * provider is asked whenever the client needs a token. doNotEnforceSingleton lets this module
     * build several clients, each with its own base URL.
     */
    private fun client(context: Context, url: String) = AllatroClient.Builder(context)
        .debug(debugModeIsEnabled)
        .defaultBaseUrl(url)
        .doNotEnforceSingleton()
        .tokenSource { credentialsProvider.getApiToken() }
}
