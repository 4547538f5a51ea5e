/*
 * Defines the app-wide entry points for the Allatro mobile SDK: setting up and replacing the
 * credentials provider, refreshing the push token, obtaining the SDK and its persisters, and
 * tearing the SDK down. IceAllatroGlueImpl supplies the implementation, and IceApp builds one
 * instance and exposes it.
 */
package com.tornelia.icedroidplus.core.application;

import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParamsPersister;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.fcm.PushMessageProcessor;
import com.tornelia.icedroidplus.core.mobilekey.idverification.persister.IdVerificationFlowStatePersister;
import com.tornelia.icedroidplus.core.mobilekey.idverification.validation.IdVerificationBackend;
import com.allatro.android.logger.Logger;
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider;
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Links the app to the Allatro mobile SDK: credentials, the SDK instance, state persisters, the push
 * processor and the sign-in signal.
 */
public interface IceAllatroGlue {
    void initCredentialsProvider();
    void setCredentialsProvider(AllatroSdkCredentialsProvider credentialsProvider);
    void updateFcmToken();

    /**
     * In IceAllatroGlueImpl this emits each time the credentials provider reports that the user is
     * signed out, before the local state is wiped.
     */
    Observable<Object> getAuthNeededSignal();

    Single<AllatroMobileSdkWithRx> getSdk();
    /**
     * Same as getSdk except that a failure, such as a missing provider, ends empty instead of
     * erroring.
     */
    Maybe<AllatroMobileSdkWithRx> maybeGetSdk();
    Logger getLogger();
    AllatroSdkCredentialsProvider getCredentialsProvider();
    MobileKeyFlowStatePersister getMobileKeyStatePersister();
    IdVerificationFlowStatePersister getIdVerificationStatePersister();
    AllatroSdkParamsPersister getAllatroSdkParamsPersister();
    Single<MyCheckEnvironment> getMyCheckEnvironment();
    IdVerificationBackend getIdVerificationBackend();
    PushMessageProcessor getPushMessageProcessor();

    /**
     * In IceAllatroGlueImpl this fails when no SDK has been built yet.
     */
    Completable destroySdk();
}
