/*
 * Creates and caches the Allatro SDK objects for the app and resets local key state on sign-out or
 * teardown. initCredentialsProvider reads the stored SDK parameters and, when they are present,
 * builds a credentials provider whose sign-out callback emits on logoutSignal and wipes both flow
 * persisters; it then refreshes the push token. getSdk and getMyCheckEnvironment both depend on
 * that provider being an AllatroBaseCredentialsProvider, so the provider has to exist before
 * either is used. The persisters, the push processor and the ID backend are created on first
 * request and share one Room database. destroySdk tears down the SDK, wipes persisted state and
 * puts the key flow back to LOGIN.
 */
package com.tornelia.icedroidplus.core.application;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import androidx.room.Room;

import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.IceAllatroLogger;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.mobilekey.KeyValuePersisterImpl;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParamsPersister;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParamsPersisterImpl;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersisterImpl;
import com.tornelia.icedroidplus.core.mobilekey.fcm.PushMessageProcessor;
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.impl.IdVerificationFlowStatePersisterImpl;
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend;
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.impl.IdVerificationBackendImpl;
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationDatabase;
import com.tornelia.icedroidplus.core.utility.Session;
import com.allatro.auth.CredentialsProviderFactory;
import com.allatro.auth.AllatroAuthConfiguration;
import com.allatro.auth.AllatroBaseCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.CustomEnvironment;
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.ProdEnvironment;
import com.allatro.mobilesdk.digitalkey.assaabloy.AssaAbloyKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.dormakaba.DormakabaKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.ixvobex.IxvobexKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.miwa.MiwaKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.onity.OnityKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.openkey.OpenKeyCreatorFactory;
import com.allatro.mobilesdk.digitalkey.openkey.OpenKeySdkConfig;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;
import com.allatro.mobilesdk.digitalkey.salto.SaltoKeyCreatorFactory;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;

import timber.log.Timber;

/**
 * Holds lazily built Allatro objects. Only the SDK and the database are created under a lock.
 */
public class IceAllatroGlueImpl extends ContextWrapper implements IceAllatroGlue {
    private final IceAllatroLogger iceAllatroLogger = new IceAllatroLogger();

    /**
     * Hot subject with no replay: only subscribers already attached when sign-out happens receive
     * the event.
     */
    private final PublishSubject<Object> logoutSignal = PublishSubject.create();

    private IdVerificationBackend idVerificationBackend;
    private PushMessageProcessor pushMessageProcessor;
    private MobileKeyFlowStatePersister mobileKeyFlowPersister;
    private IdVerificationFlowStatePersister idValidationFlowStatePersister;
    private AllatroSdkParamsPersister allatroSdkParamsPersister;

    /**
     * Guarded by the monitor on this in getSdk and destroySdk; null means the SDK is not built, or
     * was torn down and will be rebuilt on the next getSdk.
     */
    private AllatroMobileSdkWithRx sdk;
    private AllatroSdkCredentialsProvider credentialsProvider;
    private ReservationDatabase reservationDatabase;

    public IceAllatroGlueImpl(Context baseContext) {
        super(baseContext);

        // Called once per instance, before any SDK object is built.
        OpenKeySdkConfig.setLiveEnvironment(false);
    }

    @Override
    public void initCredentialsProvider() {
        // Parameters are read asynchronously and the provider is created on the main thread; empty
        // parameters leave the provider unset, so getSdk keeps failing until parameters have been
        // saved and this runs again.
        getAllatroSdkParamsPersister().getAllatroSdkParams()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        sdk -> {
                            if (sdk.isNotEmpty()) createCredentialsProvider("IceApp", sdk);
                        }, Timber::e);
    }

    @Override
    public void setCredentialsProvider(AllatroSdkCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    private void createCredentialsProvider(String tag, AllatroSdkParams allatroSdkParams) {
        // The client secret is masked as "***" when present and printed as null otherwise; the
        // other parameters are logged as they are.
        IceLogger.d(tag, "createCredentialsProvider()"
                + "\noAuthClientID: " + allatroSdkParams.getOAuthClientId()
                + "\noAuthClientSecret: " + (allatroSdkParams.getOAuthClientSecret() != null ? "***" : null)
                + "\noAuthRedirectUrl: " + allatroSdkParams.getOAuthRedirectUrl()
                + "\nkcsBaseUrl: " + allatroSdkParams.getKcsBaseUrl()
                + "\nkcsAccountBaseUrl: " + allatroSdkParams.getKcsAccountBaseUrl());
        String oAuthClientID = allatroSdkParams.getOAuthClientId();
        String oAuthClientSecret = allatroSdkParams.getOAuthClientSecret();
        String oAuthRedirectUrl = allatroSdkParams.getOAuthRedirectUrl();
        CustomEnvironment apiEnvironment = new CustomEnvironment(allatroSdkParams.getKcsBaseUrl(),
                allatroSdkParams.getKcsAccountBaseUrl());

        // The lambda is the provider's sign-out callback: it notifies subscribers first, then
        // clears the stored credentials and flow state, so listeners react before the state is
        // gone.
        setCredentialsProvider(CredentialsProviderFactory.createProvider(
                this,
                () -> {
                    logoutSignal.onNext(true);

                    final AllatroBaseCredentialsProvider baseCredentialsProvider = getBaseCredentialsProvider();
                    if (baseCredentialsProvider != null) {
                        baseCredentialsProvider.wipe();
                    }

                    // Both wipes run together; LOGIN is saved only after both complete, and any
                    // error is swallowed so the callback never fails.
                    getMobileKeyStatePersister()
                            .wipe()
                            .mergeWith(getIdVerificationStatePersister().wipe())
                            .doOnComplete(() -> getMobileKeyStatePersister().saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN))
                            .onErrorComplete()
                            .subscribe();

                    return null;
                },
                new AllatroAuthConfiguration(
                        oAuthClientID,
                        oAuthClientSecret,
                        oAuthRedirectUrl,
                        apiEnvironment
                ),
                IceLogger.isLoggingEnabled,
                iceAllatroLogger
        ));

        // Runs after the provider is set, so the registration with KCS done in the token callback
        // happens once credentials exist.
        updateFcmToken();
    }

    @Override
    public void updateFcmToken() {
        CloudMessagingHelper.initCloudMessaging(this,
                token -> CloudMessagingHelper.registerWithKcs(this, token));
    }

    /**
     * Returns null for providers set through setCredentialsProvider that are not
     * AllatroBaseCredentialsProvider, and getSdk treats that as having no provider.
     */
    private AllatroBaseCredentialsProvider getBaseCredentialsProvider() {
        if (getCredentialsProvider() instanceof AllatroBaseCredentialsProvider) {
            return (AllatroBaseCredentialsProvider) getCredentialsProvider();
        } else {
            return null;
        }
    }

    @Override
    public Observable<Object> getAuthNeededSignal() {
        return logoutSignal;
    }

    @Override
    public Single<AllatroMobileSdkWithRx> getSdk() {
        // Deferred so the provider check and the build run on each subscription rather than when
        // getSdk is called.
        return Single.defer(() -> {
            final AllatroBaseCredentialsProvider credentialsProvider = getBaseCredentialsProvider();
            if (credentialsProvider == null) {
                return Single.error(new IllegalStateException("Credentials provider is not set"));
            } else {
                synchronized (this) {
                    if (sdk == null) {
                        try {
                            // blockingGet holds the subscribing thread and the lock until the
                            // build finishes; if it throws, sdk stays null, the error is returned,
                            // and the next subscription tries the build again.
                            sdk = AllatroMobileSdkWithRx.Companion.build(
                                    getApplicationContext(),
                                    credentialsProvider.getAuthConfig().getApiEnvironment(),
                                    credentialsProvider,
                                    getPackageName(),
                                    Arrays.<KeyCreatorFactory>asList(
                                            new AssaAbloyKeyCreatorFactory(),
                                            new DormakabaKeyCreatorFactory(),
                                            new SaltoKeyCreatorFactory(),
                                            new IxvobexKeyCreatorFactory(),
                                            new MiwaKeyCreatorFactory(),
                                            new OnityKeyCreatorFactory(),
                                            new OpenKeyCreatorFactory()
                                    ),
                                    IceLogger.isLoggingEnabled,
                                    iceAllatroLogger,
                                    CloudMessagingHelper.getCloudMessagingToken(getApplicationContext()),
                                    true
                            ).blockingGet();

                            iceAllatroLogger.debug("SDK was created");
                        } catch (Throwable e) {
                            return Single.error(e);
                        }
                    }
                }

                // Once built, every later subscription gets the same cached instance without
                // rebuilding.
                return Single.just(sdk);
            }
        });
    }

    @Override
    public Maybe<AllatroMobileSdkWithRx> maybeGetSdk() {
        return getSdk()
                .toMaybe()
                .onErrorComplete();
    }

    @Override
    public IceAllatroLogger getLogger() {
        return iceAllatroLogger;
    }

    @Override
    public AllatroSdkCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    @Override
    public MobileKeyFlowStatePersister getMobileKeyStatePersister() {
        // Built on first call, outside the lock; its three DAOs come from the shared reservation
        // database.
        if (mobileKeyFlowPersister == null) {
            mobileKeyFlowPersister = new MobileKeyFlowStatePersisterImpl(
                    new KeyValuePersisterImpl(getSharedPreferences("ICEMobileKeyPrefs", Context.MODE_PRIVATE)),
                    getReservationDatabase().reservationDao(),
                    getReservationDatabase().reservationMetaDao(),
                    getReservationDatabase().reservationNotificationsDao()
            );
        }

        return mobileKeyFlowPersister;
    }

    @Override
    public AllatroSdkParamsPersister getAllatroSdkParamsPersister() {
        if (allatroSdkParamsPersister == null) {
            allatroSdkParamsPersister = new AllatroSdkParamsPersisterImpl(
                    new KeyValuePersisterImpl(getSharedPreferences("ICESdkParamsPrefs", Context.MODE_PRIVATE))
            );
        }

        return allatroSdkParamsPersister;
    }

    @Override
    public Single<MyCheckEnvironment> getMyCheckEnvironment() {
        // Sandbox is the default and is returned when there is no base provider; production is
        // chosen only when the provider's API host matches ProdEnvironment.
        return Single.fromCallable(() -> {
            final AllatroBaseCredentialsProvider credentialsProvider = getBaseCredentialsProvider();

            MyCheckEnvironment env = MyCheckSandboxEnvironment.INSTANCE;

            if (credentialsProvider != null) {
                if (credentialsProvider.getAuthConfig().getApiEnvironment().hostMatches(ProdEnvironment.INSTANCE)) {
                    env = MyCheckProductionEnvironment.INSTANCE;
                }
            }

            return env;
        });
    }

    @Override
    public IdVerificationFlowStatePersister getIdVerificationStatePersister() {
        if (idValidationFlowStatePersister == null) {
            // Uses the same "ICEMobileKeyPrefs" preferences file as the mobile key persister, so
            // the two persisters store their state in one file.
            idValidationFlowStatePersister = new IdVerificationFlowStatePersisterImpl(
                    getApplicationContext(),
                    new KeyValuePersisterImpl(getSharedPreferences("ICEMobileKeyPrefs", Context.MODE_PRIVATE))
            );
        }

        return idValidationFlowStatePersister;
    }

    @Override
    public IdVerificationBackend getIdVerificationBackend() {
        if (idVerificationBackend == null) {
            idVerificationBackend = new IdVerificationBackendImpl(
                    getApplicationContext()
            );
        }

        return idVerificationBackend;
    }

    @Override
    public PushMessageProcessor getPushMessageProcessor() {
        if (pushMessageProcessor == null) {
            pushMessageProcessor = new PushMessageProcessor(
                    getApplicationContext(),
                    this,
                    getReservationDatabase().reservationNotificationsDao()
            );
        }

        return pushMessageProcessor;
    }

    /**
     * Locks the same monitor as getSdk and destroySdk; destroySdk can still call it from inside
     * its lock because Java monitors are reentrant.
     */
    synchronized private ReservationDatabase getReservationDatabase() {
        if (reservationDatabase == null) {
            reservationDatabase = Room.databaseBuilder(
                    getApplicationContext(),
                    ReservationDatabase.class,
                    "reservations.db"
            )
                    .fallbackToDestructiveMigration()
                    .build();
        }

        return reservationDatabase;
    }

    @Override
    public Completable destroySdk() {
        // The whole teardown runs in the subscriber's thread under the lock; when no SDK exists,
        // the exception thrown here reaches the subscriber as a Completable error.
        return Completable.fromAction(() -> {
            synchronized (this) {
                if (sdk != null) {
                    final AllatroBaseCredentialsProvider baseProvider = getBaseCredentialsProvider();
                    // With delayError, all three completables run even if one fails, and the
                    // errors are reported only after every one has finished.
                    Completable.mergeArrayDelayError(
                            sdk.destroy()
                                    .doOnSubscribe(disposable -> sdk = null)
                                    .doOnComplete(() -> {
                                        if (baseProvider != null) {
                                            baseProvider.wipe();
                                        }
                                    }),
                            getMobileKeyStatePersister().wipe(),
                            getIdVerificationStatePersister().wipe()
                    )
                            .doOnComplete(() -> this.getMobileKeyStatePersister().saveState(MobileKeyFlowStatePersister.MobileKeyFlowState.LOGIN))
                            .doOnComplete(() -> Session.getInstance().updateMessages(getApplicationContext(), AsyncTask.THREAD_POOL_EXECUTOR))
                            .blockingAwait();
                } else {
                    throw new IllegalStateException("SDK has not been init yet");
                }
            }
        });
    }
}
