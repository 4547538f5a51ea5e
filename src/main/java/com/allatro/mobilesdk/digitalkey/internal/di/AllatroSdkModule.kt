/*
 * Supplies the SDK's internal singletons to AllatroSdkComponent. These are one Room database, a
 * keystore, key and reservation managers built over that database's DAOs, and the Rx SDK object
 * that gathers them with the network clients and persisters. Types it takes but does not provide,
 * such as Context, the clients and the persisters, must be bound by the parent graph. The creator
 * factories and logger come in through the constructor rather than the graph, and the logger goes
 * to each object built here except the database.
 */
package com.allatro.mobilesdk.digitalkey.internal.di

import android.content.Context
import androidx.room.Room
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.internal.AllatroMobileSdkWithRxImpl
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient
import com.allatro.mobilesdk.digitalkey.internal.persistence.NorrilinMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManagerImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeystoreImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManager
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManagerImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.MobileSdkDatabase
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal class AllatroSdkModule(private val keyCreatorFabrics: List<KeyCreatorFactory>, private val logger: Logger) {

    /**
     * Built once per component. keyManager, keyStore and reservationsManager come from the
     * providers below, so this object shares their instances and the single database behind them.
     */
    @Provides
    @Singleton
    fun provideMobileSdkWithRx(context: Context,
                               kcsBaseClient: KcsBaseClient,
                               kcsBaseLastNameMatchClient: KcsBaseLastNameMatchClient,
                               dksClient: DksClient,
                               kcsTicketClient: KcsTicketClient,
                               kcsCacaoClient: KcsCacaoClient,
                               myCheckClient: MyCheckClient,
                               keyManager: KeyManager,
                               keyStore: Keystore,
                               reservationsManager: ReservationManager,
                               appInstallPersister: AppInstallPersister,
                               mobileCheckInCheckOutStatePersister: MobileCheckInCheckOutStatePersister,
                               norrilinMatchPersister: NorrilinMatchPersister,
                               folioDownloader: FolioDownloader,
                               environment: ApiEnvironment,
                               ): AllatroMobileSdkWithRx {
        // Arguments are positional and must follow the constructor's order, not this method's
        // parameter order: reservationsManager is passed before keyManager here.
        return AllatroMobileSdkWithRxImpl(
            context,
            kcsBaseClient,
                kcsBaseLastNameMatchClient,
            dksClient,
            kcsTicketClient,
            kcsCacaoClient,
            myCheckClient,
            reservationsManager,
            keyManager,
            keyStore,
            appInstallPersister,
            mobileCheckInCheckOutStatePersister,
            norrilinMatchPersister,
            folioDownloader,
            environment,
            keyCreatorFabrics,
            logger
        )
    }

    @Provides
    @Singleton
    fun provideReservationsManager(mobileSdkDatabase: MobileSdkDatabase, kcsBaseClient: KcsBaseClient): ReservationManager {
        // Uses the same database instance as the key manager, so both read one set of reservation
        // records through their reservation DAOs.
        return ReservationManagerImpl(mobileSdkDatabase.reservationDao(), kcsBaseClient, logger)
    }

    @Provides
    @Singleton
    fun provideKeyManager(mobileSdkDatabase: MobileSdkDatabase,
                          keyStore: Keystore,
                          kcsBaseClient: KcsBaseClient,
                          appInstallPersister: AppInstallPersister
    ): KeyManager {
        // Gets both the key DAO and the reservation DAO from the shared database, along with the
        // singleton keystore and KcsBaseClient that the SDK object also holds.
        return KeyManagerImpl(
            mobileSdkDatabase.keyDao(),
            mobileSdkDatabase.reservationDao(),
            keyStore,
            kcsBaseClient,
            appInstallPersister,
            logger
        )
    }

    @Provides
    @Singleton
    fun provideKeystore(context: Context): Keystore {
        // Singleton scope gives the key manager and the SDK object one shared keystore instance.
        return KeystoreImpl(context, logger)
    }

    @Provides
    @Singleton
    fun provideMobileSdkDatabase(context: Context): MobileSdkDatabase {
        // The name selects the database file, so changing it opens a new empty database and leaves
        // stored keys and reservations behind.
        return Room.databaseBuilder(
            context,
            MobileSdkDatabase::class.java,
            "mobileSdkDB"
        ).build()
    }

}
