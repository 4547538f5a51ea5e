package com.brivono.fs.trframework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.codec.binary.Base32;
import org.json.JSONObject;

/**
 * Base object from which all other functions of the Services TR Framework are accessed.
 */
public final class TRFramework {
    
	/**
	 * This is a string representing the version of the SDK.
	 */
    public static final String VERSION_STRING = "3.0.3.111";

    /**
     * Default credential sync frequency in minutes. shouldAutosync multiplies it by 60,000 ms, so
     * 1440 becomes 86,400,000 ms, which is 24 hours.
     */
    public static final int DEFAULT_CREDENTIAL_SYNC_FREQUENCY = 1440;

    /**
     * Default delay passed to each discovery request as noDeviceSyncDelay when startDiscovery
     * runs.
     */
    public static final int DEFAULT_NO_DEVICE_ON_SCAN_SYNC_DELAY = 10;

    /**
     * Holds the application context, not the caller's context, so the framework singleton does not
     * keep an Activity alive.
     */
    final Context context;

    /**
     * Package-visible so the credential tasks can reset devices after clearing the database.
     */
    final TRDeviceScanner discoveryManager;
    private final BluetoothStateReceiver bluetoothMonitor;
    private final BinaryFileStore frameworkStore;

    /**
     * Non-null while a sync is running. requestSyncWithServer, installDevice, flashFirmware and
     * resetSharedFramework all read it to refuse overlapping work.
     */
    private TRSyncRequest activeSyncRequest;

    private TRLocationProvider locationProvider;

    /**
     * Process-wide singleton. initFramework sets it and resetSharedFramework clears it.
     * sharedInstance and getFrameworkStore return null until init succeeds.
     */
    private static TRFramework sharedFramework;

    /**
     * Non-null from the start of the install steps until finishInstall. While set, autosync is
     * suppressed.
     */
    private TRDeviceInstallRequest activeInstallRequest;

    /**
     * Non-null from the start of flashing until finishFlash. While set, autosync is suppressed and
     * a second flash is refused.
     */
    private TRDeviceFlashRequest activeFlashRequest;

    /**
     * Guarded by this instance's monitor through isAuthorizing, beginAuthorizing and
     * endAuthorizing, because authorization completes on a callback thread.
     */
    private boolean authorizationInProgress;

    /**
     * Private so that initFramework is the only way to build an instance. It runs only after the
     * database and server have been initialised.
     */
    private TRFramework(Context context) {
        super();
        // framework
        this.context = context.getApplicationContext();
        this.discoveryManager = new TRDeviceScanner(context);

        // modules
        this.bluetoothMonitor = new BluetoothStateReceiver(context);
        this.frameworkStore = new BinaryFileStore(context);
    }

    /*package*/ static BinaryFileStore getFrameworkStore() {
        // Static accessor. It returns null before initFramework and after resetSharedFramework, so
        // callers must handle null.
        return sharedFramework != null ? sharedFramework.frameworkStore : null;
    }

    /**
     * Initializes the access to the Services TR Framework API. This API will automatically trigger an autosync.
     * 
     * @param context application context
     * @param userPassword phone user name and password. 
     * @return nil on success, otherwise error.
     */
    public static synchronized TRError initFramework(Context context, String userPassword) {
        // Delegates with no options, so the autosync setting already stored in the database is
        // left unchanged.
        return initFramework(context, userPassword, null);

    }

    /**
     * Initializes the access to the Services TR Framework API. This API will automatically trigger an autosync.
     * 
     * @param context application context
     * @param userPassword phone user name and password. 
     * @param options The initialization options with which the framework is initialized.
     * @return nil on success, otherwise error.
     */
    public static synchronized TRError initFramework(Context context, String userPassword, InitOptions options) {
        // A second init is rejected rather than replacing the live instance. Call
        // resetSharedFramework first.
        if(sharedFramework != null)
            return TRError.invalidApiCall("initFramework", "Framework already initialized.");
        else if(userPassword == null)
            return TRError.invalidParam("userPassword", "User password must not be nil");

        // The database must be opened with the password-derived key before TRServer or the
        // instance is created, because both read TRDatabase.getInstance().
        TRError error = initDatabase(context, userPassword);
        if(error != null)
            return error;

        // The server is initialised before the framework instance because the autosync triggered
        // below may call TRServer.getInstance().
        TRServer.init(context);

        // init the module
        sharedFramework = new TRFramework(context);
        // Options are applied before the first autosync check, so a disabled autosync takes effect
        // at init.
        sharedFramework.applyInitOptions(options);

        // check for autosync
        sharedFramework.triggerAutosync("TRSyncTriggerAfterFrameworkInit" /* reason */);

        // Null means success, matching the TRError-or-null convention used throughout.
        return null;
    }

    /**
     * A null options object, or a null autosyncEnabled inside it, leaves the persisted setting as
     * it is.
     */
    private void applyInitOptions(InitOptions options) {
        if(options == null)
            return;

        if(options.autosyncEnabled != null)
            setAutosyncEnabled(options.autosyncEnabled);
    }

    /**
     * Resets the shared instance to the service TR Framework.
     * 
     * @param context application context
     */
    public static TRError resetSharedFramework(Context context) {
        // With no instance, the checks are skipped and only the database is closed.
        TRFramework framework = sharedInstance();
        if(framework != null) {
            // Reset is refused while authorization, a sync or a device session is in flight,
            // because their callbacks would reach a torn-down database.
            if(framework.isAuthorizing()) {
                return TRError.invalidApiCall("resetSharedFramework", "Authorization in progress");
            }
            else if(framework.getActiveSyncRequest() != null) {
                return new TRError(TRFrameworkError.TRFrameworkErrorSyncActive);
            }

            // check the device scanner
            ArrayList<TRDevice> activeDevices = framework.getActiveDevices();
            if(activeDevices != null && activeDevices.size() > 0)
                return new TRError(TRFrameworkError.TRFrameworkErrorDeviceActive);
        }

        // The database is closed before the singleton is cleared. The error is returned, but the
        // singleton is cleared whether or not it is null.
        TRError error = TRDatabase.createError(context);
        sharedFramework = null;

        return error;
    }

    private static TRError initDatabase(Context context, String userPassword) {
        // The key is derived per installation from the user password. A null key stops init before
        // any database is opened.
        byte[] keyBytes = CryptoUtil.installationKey(context, userPassword);
        if(keyBytes == null)
            return TRError.undefinedWithMessage("Unable to create database encryption key");

        // The raw key bytes are passed to the database as Base64 text.
        String key = Base64.encodeToString(keyBytes, Base64.DEFAULT);
        return TRDatabase.createError(context, key);
    }

    /**
     * Retrieves the shared instance to the Services TR Framework.
     * 
     * @return the shared instance to the Services TR Framework.
     */
    public static TRFramework sharedInstance() {
        return sharedFramework;
    }

    /**
     * The URL used to communicate with the backend server.
     * 
     * @return the URL to which the TR SDK communicates with the backend service.
     */
    public final String getSyncUrl() {
        // Every settings getter and setter below reads or writes the database and persists across
        // launches, which requires initFramework to have succeeded.
        return TRDatabase.getInstance().getDns();
    }

    /**
     * Gets the amount of time in seconds the Services TR Framework waits when communicating with the backend service.
     * 
     * @return the amount of time in seconds that the Services TR Framework waits when communicating with the backend service.
     */
    public final long getSyncTimeoutInterval() {
        return TRDatabase.getInstance().getSyncTimeout();
    }

    /**
     * Sets the amount of time in seconds the Services TR Framework waits when communicating with the backend service.
     * 
     * @param timeInSeconds the amount of time in seconds to wait for communication with the backend service.
     */
    public final void setSyncTimeoutInterval(long timeInSeconds) {
        TRDatabase.getInstance().setSyncTimeout(timeInSeconds);
    }

    /**
     * The time in seconds that the Services TR Framework waits in order to open communication with a device.
     * 
     * @return the amount of time in seconds the Services TR Framework waits in order to open communication with a device.
     * @deprecated use {@link #getBrokerCommSetupTimeout() getBrokerCommSetupTimeout} instead
     */
    @Deprecated
	public final long getBluetoothTimeoutInterval() {
        // Legacy name that forwards to the broker comm setup timeout, so both names share one
        // stored value.
        return this.getBrokerCommSetupTimeout();
    }

    /**
     * Sets the time in seconds that the Services TR Framework waits in order to open communication with a device.
     * 
     * @param timeInSeconds amount of time in seconds to wait to open communication with a device.
     * @deprecated use {@link #setBrokerCommSetupTimeout(long) setBrokerCommSetupTimeout} instead
     */
    @Deprecated
	public final void setBluetoothTimeoutInterval(long timeInSeconds) {
        // Legacy setter that writes the same stored value as setBrokerCommSetupTimeout.
        this.setBrokerCommSetupTimeout(timeInSeconds);
    }

	/**
	 * The time in seconds that the Services TR Framework waits in order to open communication with a device. Previously, this was known as <code>bluetoothTimeoutInterval</code>.
	 * 
	 * @return the amount of time in seconds the Services TR Framework waits in order to open communication with a device.
	 */
    public final long getBrokerCommSetupTimeout() {
        return TRDatabase.getInstance().getBrokerCommSetupTimeout();
    }

	/**
	 * Sets the time in seconds that the Services TR Framework waits in order to open communication with a device. Previously, this was known as <code>bluetoothTimeoutInterval</code>.
	 * 
	 * @param timeInSeconds the amount of time in seconds to wait to open communication with a device.
	 */
    public final void setBrokerCommSetupTimeout(long timeInSeconds) {
        TRDatabase.getInstance().setBrokerCommSetupTimeout(timeInSeconds);
    }

	/**
	 * The time in seconds that the Services TR Framework waits for each individual BLE connection attempt to finish.
	 * 
	 * @return the amount of time in seconds that the Services TR Framework waits for each individual BLE connection attempt to finish.
	 */
    public final long getBrokerConnectTimeout() {
        return TRDatabase.getInstance().getBrokerConnectTimeout();
    }

	/**
	 * Sets the time in seconds that the Services TR Framework waits for each individual BLE connection attempt to finish.
	 * 
	 * @param timeInSeconds amount of time to wait for each BLE connection attempt to finish
	 */
    public final void setBrokerConnectTimeout(long timeInSeconds) {
        TRDatabase.getInstance().setBrokerConnectTimeout(timeInSeconds);
    }

	/**
	 * The limit on how many time the Services TR Framework attempts to set up a valid communication channel with a device.
	 * 
	 * @return the limit on how many time the Services TR Framework attempts to set up a valid communication channel with a device
	 */
    public final int getBrokerConnectAttempts() {
        return TRDatabase.getInstance().getBrokerConnectAttempts();
    }

	/**
	 * Sets the limit on how many time the Services TR Framework attempts to set up a valid communication channel with a device.
	 * 
	 * @param attempts the limit on how many time the Services TR Framework attempts to set up a valid communication channel with a device
	 */
    public final void setBrokerConnectAttempts(int attempts) {
        TRDatabase.getInstance().setBrokerConnectAttempts(attempts);
    }

    /**
     * The amount of time to wait for each Bluetooth Low Energy communication exchange.
     * 
     * @return the amount of time to timeout each Bluetooth Low Energy communication
     */
    public final int getBTLEMessageTimeoutInterval() {
        return TRDatabase.getInstance().getBtleMessageTimeout();
    }

    /**
     * The amount of time to wait for each Bluetooth Low Energy communication exchange.
     * 
     * @param timeInSeconds The length of time to wait for each Bluetooth Low Energy communication exchange.
     */
    public final void setBTLEMessageTimeoutInterval(int timeInSeconds) {
        TRDatabase.getInstance().setBtleMessageTimeout(timeInSeconds);
    }

	/**
	 * The amount of time the Services TR Framework waits after a successful connection.
	 * 
	 * @return the amount of time the Services TR Framework waits after a successful connection.
	 */
    public final int getBrokerPostConnectSleepTime() {
        return TRDatabase.getInstance().getBtlePostConnectSleep();
    }

	/**
	 * Sets the amount of time the Services TR Framework waits after a successful connection.
	 * 
	 * @param timeInSeconds the amount of time the Services TR Framework should wait after a successful connection.
	 */
    public final void setBrokerPostConnectSleepTime(int timeInSeconds) {
        TRDatabase.getInstance().setBtlePostConnectSleep(timeInSeconds);
    }

    /**
     * Gets the maximum number of attempts to restart a communication session with a device.
     * 
     * @return Maximum number of attempts to restart a communication session with a device.
     */
    public final int getInvalidFrameAckLimit() {
        return TRDatabase.getInstance().getInvalidFrameAckLimit();
    }

    /**
     * Sets the maximum number of attempts to restart a communication session with a device.
     * 
     * @param retryCount Maximum number of attempts to restart a communication session with a device.
     */
    public final void setInvalidFrameAckLimit(int retryCount) {
        TRDatabase.getInstance().setInvalidFrameAckLimit(retryCount);
    }

    /**
     * Triggers authentication with the backend service for this installation of the SDK.
     * 
     * @param authorizationCode the Base32 encoded authorization code.
     * @param syncUrl the hostname where the API will communicate with the backend service
     * @param pinCode PIN Code entered by the user
     * @param callback the completion block delegate
     */
    public final void setAuthorizationCode(String authorizationCode, String syncUrl, String pinCode, TRErrorDelegate callback) {
        // The checks run in order, so only the first failing condition is reported.
        TRError error = null;
        // Empty and null are both rejected for each of the three inputs.
        if(StringUtil.isEmpty(authorizationCode)) {
            error = TRError.invalidParam("authorizationCode", "authorizationCode is nil");
        } else if(StringUtil.isEmpty(syncUrl)) {
            error = TRError.invalidParam("syncUrl", "syncUrl is nil");
        } else if(StringUtil.isEmpty(pinCode)) {
            error = TRError.invalidParam("pinCode", "pinCode is nil");
        } else if(isAuthorizing()) {
            error = TRError.invalidApiCall("setAuthorizationCode", "Authorization in progress");
        } else if(isAuthorized()) {
            error = new TRError(TRFrameworkError.TRFrameworkErrorAlreadyAuthorized);
        }

        // done records whether the async server path took ownership of the callback, so the
        // callback is notified exactly once.
        boolean done = false;
        if(error == null) {
            // The flag is set before any database writes, so a concurrent call is rejected while
            // the key and ID are being replaced.
            beginAuthorizing();

            String passString = "ElectronicKeyWebApplicationInterface";
            byte[] passHash = CryptoUtil.unicodeSha256(passString);

            TRDatabase registry = TRDatabase.getInstance();
            // The sync URL is stored before authorizing because the server call reads it from the
            // database.
            registry.setDns(syncUrl);

            Base32 b32 = new Base32();
            // The authorization code is Base32 text, and the raw decoded bytes feed the hash.
            byte[] authTokenData = b32.decode(authorizationCode);

            byte[] pinHash = CryptoUtil.unicodeSha256(pinCode);

            // p1 is the concatenation of authToken, passHash and pinHash. Each hash is SHA-256, so
            // p1 is decoded length + 32 + 32 bytes, for example 10 + 32 + 32 = 74.
            byte[] p1 = new byte[authTokenData.length + passHash.length + pinHash.length];
            int offset = 0;
            ByteUtil.copyBytes(authTokenData, 0 /* srcOffset */, p1, offset, authTokenData.length);
            offset += authTokenData.length;

            ByteUtil.copyBytes(passHash, 0 /* srcOffset */, p1, offset, passHash.length);
            offset += passHash.length;

            ByteUtil.copyBytes(pinHash, 0 /* srcOffset */, p1, offset, pinHash.length);

            // s2 is the hash of s1, so the stored authorization ID is derived from the encryption
            // key material but differs from it.
            byte[] s1 = CryptoUtil.sha256(p1);
            byte[] s2 = CryptoUtil.sha256(s1);

            // first 16 bytes of each hash
            byte[] key = new byte[16];
            // The encryption key is the first 16 bytes of s1.
            ByteUtil.copyBytes(s1, 0 /* srcOffset */, key, 0 /* destOffset */, 16);

            byte[] userTokenId = new byte[16];
            // The authorization ID is the first 16 bytes of s2.
            ByteUtil.copyBytes(s2, 0 /* srcOffset */, userTokenId, 0 /* destOffset */, 16);

            // Both values are written before the server call, which reads them from the database.
            registry.setEncryptionKey(key);
            registry.setAuthorizationId(userTokenId);

            TRServer server = TRServer.getInstance();

            TRErrorDelegate authCallback = new TRErrorDelegate() {
                @Override
                public void onComplete(TRError error) {
                    // The flag is cleared before notifying, so a callback that retries sees no
                    // authorization in progress.
                    endAuthorizing();
                    notifyErrorDelegate(error, callback);

                    if(error == null) {
                        // An autosync runs only after a successful authorization.
                        triggerAutosync("TRSyncTriggerAfterAuthentication");
                    }
                }
            };
            // The result comes back through authCallback. From here the local error path must not
            // also notify.
            server.authorizeIfNeeded(authCallback);

            done = true;
        }

        if(!done) {
            // This is reached only for validation failures. The callback receives the first error
            // found.
            notifyErrorDelegate(error, callback);
        }
    }

    private boolean isAuthorized() {
        // Authorization state is derived from a stored token, not from the in-memory flag.
        return TRDatabase.getInstance().hasKpinToken();
    }

    private synchronized boolean isAuthorizing() {
        return authorizationInProgress;
    }

    private synchronized void beginAuthorizing() {
        authorizationInProgress = true;
    }

    private synchronized void endAuthorizing() {
        authorizationInProgress = false;
    }

    /**
     * Removes all custom cookies from the local database for this installation of the SDK.
     * 
     * @param callback the completion block delegate
     */
    public final void removeCredentials(TRErrorDelegate callback) {
        // Runs on an AsyncTask so the database delete stays off the calling thread. The callback
        // is posted to the main thread.
        ClearCredentialsTask task = new ClearCredentialsTask(this);
        task.execute(new TRErrorDelegate[]{callback});
    }

    /**
     * Removes all authorization records from the local database for this installation of the SDK.
     * 
     * @param callback the completion block delegate
     */
    public final void removeAuthorizations(TRErrorDelegate callback) {
        // Same pattern as removeCredentials, but clears authorization records instead of custom
        // cookies.
        RemoveAuthorizationsTask task = new RemoveAuthorizationsTask(this);
        task.execute(new TRErrorDelegate[]{callback});
    }

    /**
     * The provider for location data to embed into audits. Can be null if no provider has been set.
     * 
     * @return the provider for location data to embed into audits. Can be null if no provider has been set.
     */
    public final TRLocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * The provider for location data to embed into audits. May be null if no provider has been set.
     * 
     * @param locationProvider the provider for location data to embed into audits. May be null if no provider has been set.
     */
    public final void setLocationProvider(TRLocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    /**
     * Returns the currently active synchronization with the backend service.
     * 
     * @return the currently active synchronization with the backend service.
     */
    public final TRSyncRequest getActiveSyncRequest() {
        return activeSyncRequest;
    }

    /**
     * Retrieves the number of locks for which the current installation of the SDK is authorized.
     * 
     * @param callback the completion block delegate
     */
    public final void countAuthorizedDevices(TRLongDelegate callback) {
        CountAuthorizedDevicesTask task = new CountAuthorizedDevicesTask(this);
        task.execute(new TRLongDelegate[]{callback});
    }

    /**
     * Builds a snapshot of devices for which the current installation of the SDK is authorized.
     * 
     * @param callback the completion block delegate
     */
    public final void listAuthorizedDevices(TRDeviceListDelegate callback) {
        // -1 for offset and limit is passed through to the database range query unchanged.
        this.listAuthorizedDevices(-1, -1, callback);
    }

    /**
     * Builds a snapshot of the devices for which the current installation of the SDK is authorized.
     * @param offset the index of the first device to include in the snapshot
     * @param limit the max number of devices to include in the snapshot
     * @param callback the completion block delegate
     */
    public final void listAuthorizedDevices(long offset, final long limit, TRDeviceListDelegate callback) {
        // The cookie query runs on a background thread. If it throws, the callback receives a null
        // list with a null error.
        DeviceListTask task = new DeviceListTask() {
            @Override
            protected ArrayList<TRDevice> runInBackground() {
                ArrayList<TRDevice> list = new ArrayList<>();

                TRDatabase registry = TRDatabase.getInstance();
                // Each cookie of type 52 becomes one device, with only the auth cookie set.
                ArrayList<AuthCookie> cookies = registry.getCookiesByTypeInRange(offset, limit, 52);
                for(AuthCookie authCookie : cookies) {
                    TRDevice device = new TRDevice();
                    device.update(null /* rtcCookie */, authCookie, null /* installerCookie */);

                    list.add(device);
                }

                return list;
            }
        };

        task.execute(new TRDeviceListDelegate[]{callback});
    }

    /**
     * List all the known Owners retrieved by the most recent synchronization.
     *  
     * @param callback the completion block delegate.
     */
    public final void listOwners(TROwnerListDelegate callback) {
        // Unlike the other list calls, this one queries synchronously on the calling thread, and
        // the callback is also invoked on that thread.
        ArrayList<TROwner> owners = new ArrayList<>();

        for(OwnerData data : TRDatabase.getInstance().getOwners()) {
            TROwner owner = new TROwner(data);
            owners.add(owner);
        }

        notifyOwnerList(owners, null /* error */, callback);
    }

    /**
     * The conditions are checked in order. Disabled autosync, no authorization, or an active
     * install or flash always suppress sync, whatever else is pending.
     */
    private boolean shouldAutosync() {
        if(!isAutosyncEnabled()) {
            TrLogger.logDebug(getClass(), "shouldAutosync", "Autosync is disabled, skipping autosync");
            return false;
        }
        else if(!isAuthorized()) {
            TrLogger.logDebug(getClass(), "shouldAutosync", "Framework is not authorized, skipping autosync");
            return false;
        }
        else if(activeInstallRequest != null) {
			TrLogger.logDebug(getClass(), "shouldAutosync", "There is an active install, skipping autosync");
			return false;
		}
        else if(activeFlashRequest != null) {
			TrLogger.logDebug(getClass(), "shouldAutosync", "There is an active flash, skipping autosync");
			return false;
		}
        else if (!isLocalDeviceUpToDate()) {
			TrLogger.logDebug(getClass(), "shouldAutosync", "Key is not updated, shouldAutosync = YES");
			return true;
		}
		else {
			// Pending tracking records are uploaded by syncing, so any count above zero triggers
			// one.
			int counter = TRDatabase.getInstance().countRows("tr_tracking", null /* whereClause */);
            if(counter > 0) {
                TrLogger.logDebug(getClass(), "shouldAutosync", "There are " + counter + " pending tracking records, shouldAutosync = YES");
                return true;
            }
            
            // With no auth cookies of type 52 there is nothing to open with, so a sync is
            // requested.
            int cookieCount = TRDatabase.getInstance().countCookiesByType(52);
            if(cookieCount == 0) {
                TrLogger.logDebug(getClass(), "shouldAutosync", "There are zero auth cookies, shouldAutosync = YES");
                return true;
            }

            // Elapsed time in ms since the last credential sync. A stored time of 0 makes this the
            // whole epoch span, which always exceeds the frequency.
            long timeSinceCredentialSync = System.currentTimeMillis() - TRDatabase.getInstance().getLastCredentialSyncTime();
            // The frequency is in minutes. 1440 gives 60 * 1000 * 1440 = 86,400,000 ms. The 60L
            // keeps the product in long arithmetic.
            long creedentialSyncFrequencyInMills = 60L * 1000 * getCredentialSyncFrequency();
            if(timeSinceCredentialSync > creedentialSyncFrequencyInMills) {
                TrLogger.logDebug(getClass(), "shouldAutosync", "Time since last credential sync: " + timeSinceCredentialSync + " , shouldAutosync = YES");
                return true;
            }

            TrLogger.logDebug(getClass(), "shouldAutosync", "Nothing to trigger an autosync, skipping.");
            return false;
		}

	}

    /**
     * The reason string is only logged and passed to the request. It does not affect whether a
     * sync runs.
     */
    private void triggerAutosync(String reason) {
        TrLogger.logDebug(getClass(), "autosync", "Checking autosync: " + reason);

        if(shouldAutosync()) {
            TRSyncRequest request = TRSyncRequest.requestAutomatic(reason);
            request.setSyncCompletedCallback(this::onAutosyncComplete);

            // The last autosync time is recorded when the request is issued, even if
            // requestSyncWithServer then rejects it.
            TRDatabase.getInstance().setLastAutoSyncTime(System.currentTimeMillis());
            requestSyncWithServer(request);
		}
	}

	private void onAutosyncComplete(TRError error) {
		TrLogger.logDebug(getClass(), "autosync", "Autosync complete: " + StringUtil.describe(error));
	}

    /**
     * Schedules synchronization with the backend service.
     * It may take several seconds for the synchronization to complete, so the delegate will be notified of completion.
     * @param request The synchronization request
     */
    public final void requestSyncWithServer(TRSyncRequest request) {
        // The begin time is set before the checks, so even rejected requests report a duration.
        request.setSyncBeginTime(System.currentTimeMillis());

        // Without a stored authorization the request fails immediately, and its own callback
        // receives the error.
        if(!TRDatabase.getInstance().hasAuthorization()) {
            TRError apiError = new TRError(TRFrameworkError.TRFrameworkErrorApiNotInitialized);

			request.setSyncEndTime(System.currentTimeMillis());
            notifyErrorDelegate(apiError, request.getSyncCompletedCallback());
        }
        else if(activeSyncRequest != null) {
            TRError activeError = new TRError(TRFrameworkError.TRFrameworkErrorSyncActive);

			request.setSyncEndTime(System.currentTimeMillis());
            notifyErrorDelegate(activeError, request.getSyncCompletedCallback());
        }
        else {
            final long startTime = System.currentTimeMillis();
            // Set before calling the server so that re-entrant calls during the sync are rejected.
            activeSyncRequest = request;

            TRServer.getInstance().sync(request, new TRErrorDelegate() {
                @Override
                public void onComplete(TRError error) {
                    // sync is complete
                    activeSyncRequest = null;

                    // Credentials are reloaded only when this request downloaded cookies, or when
                    // the error cases below force it.
                    boolean shouldReloadCredentialsFromDatabase = request.shouldDownloadCookies();

                    // an invalidated authorization or a disabled serial number removes the custom cookies
                    // and forces the credentials to be reloaded
                    if(error != null && (TRError.isAuthorizationInvalidated(error) || TRError.isSerialNumberDisabled(error))) {
                        shouldReloadCredentialsFromDatabase = true;
                        TRDatabase.getInstance().deleteCustomCookies();
                    }

                    if(shouldReloadCredentialsFromDatabase) {
                        discoveryManager.reloadCredentialsFromDb();

                        // The credential sync time is updated only when credentials were actually
                        // reloaded. This feeds the frequency check in shouldAutosync.
                        TRDatabase.getInstance().setLastCredentialSyncTime(System.currentTimeMillis());
                    }

                    TrLogger.logInfo(getClass(), startTime, "executeSync");

					request.setSyncEndTime(System.currentTimeMillis());
					TrLogger.logDebug(getClass(), "requestSyncWithServer", "Sync took: " + request.getSyncDuration());

                    // Delivered last, after the database and scanner have been updated.
                    notifyErrorDelegate(error, request.getSyncCompletedCallback());
                }
            });
        }
    }

	/**
	 * Fetches status information from the backend service.
	 * <p>The callback is a {@link TRPingDelegate}, taking three parameters:</p>
	 * <ol>
	 *     <li><em>error</em> is a TRError with details if there is a problem with the request
	 *     <li><em>responseData</em> is a JSON object with the server's response
	 *     <li><em>latency</em> is the number of milliseconds between when this method is called and the response from the server is received
	 * </ol>
	 *
	 * @param callback the delegate to be invoked upon the completion of the request
	 */
	public final void pingServer(TRPingDelegate callback) {

		final long startTime = System.currentTimeMillis();
		TRServer.getInstance().fetchServerStatus(new TRServer.TRJsonDelegate() {
			@Override
			public void onComplete(TRError error, JSONObject json) {
				// Latency runs from the call to the server response, not to the time the callback
				// is delivered on the main thread.
				long millis = System.currentTimeMillis() - startTime;
				notifyPingDelegate(error, json, millis, callback);
			}
		});
	}

    /**
     * Retrieves the active discovery request.
     * 
     * @return the active discovery request.
     */
    public final TRDiscoveryRequest getActiveDiscovery() {
        return discoveryManager.getDiscoveryRequest();
    }

    /**
     * Schedules locks discovery in range.
     * <p><em>startDiscovery()</em> keeps scanning until stopped by <em>stopDiscovery()</em>.</p>
     * @param request the discovery request to schedule
     */
    public final void startDiscovery(TRDiscoveryRequest request) {
        // configure sync triggers
        request.noDeviceSyncDelay = getNoDeviceOnScanSyncDelay();
        request.internalDiscoveryListener = this::onDiscoveryStarted;
        request.noDevicesFoundListener = this::onNoDevicesFound;

        // Settings are read from the database on each start, so setting changes apply from the
        // next discovery.
        BrokerConfig settings = createBrokerSettings();
        discoveryManager.startDiscovery(request, settings);
    }

    private void onDiscoveryStarted() {
        triggerAutosync("TRSyncTriggerAfterDiscoveryStarted");
    }

    private void onNoDevicesFound() {
        // The credential sync time is zeroed so that the time check in shouldAutosync passes on
        // the next autosync.
        TRDatabase.getInstance().setLastCredentialSyncTime(0);
        triggerAutosync("TRSyncTriggerAfterNoDevicesFound");
    }

    /**
     * Stops discovering for locks in range.
     */
    public final void stopDiscovery() {
        discoveryManager.stopDiscovery();
    }

    /**
     * Returns the active devices
     * @return A list of the devices
     */
    public final ArrayList<TRDevice> getActiveDevices() {
        // Only sessions with a device attached are listed. The list is a new copy each call.
        ArrayList<BrokerSession> connections = BrokerSession.getAllSessions();
        ArrayList<TRDevice> list = new ArrayList<>();

        for(BrokerSession connection : connections) {
            if(connection.getDevice() != null) {
                list.add(connection.getDevice());
            }
        }

        return list;
    }

    /**
     * Returns a snapshot of the currently active host sessions.
     * 
     * @return a list of the currently active host sessions.
     */
    public final ArrayList<TRHostSession> listActiveHostSessions() {
        return TRHostSession.getAllSessions();
    }

    /**
     * Cancels a connection with a device.
     * @param device the device to which the Services TR Framework is going to cancel the connection
     * @param callback The delegate to receive the cancellation event.
     * @return the result of the cancellation.
     */
    public final boolean cancelRequest(final TRDevice device, final TRDeviceDelegate callback) {
        // The callback runs on the main thread when the session is interrupted. The return value
        // comes from BrokerSession.
        return BrokerSession.interrupt(device, new BrokerSession.InterruptDelegate() {
            @Override
            public void onInterrupted(BrokerSession session) {
                TRFramework.this.notifyDevice(callback, device);
            }
        });
    }

    /**
     * Schedules opening a lock in range.
     * Discovery is required before openning a lock.
     * @param device the device to be opened
     * @param callback the callback delegate for triggered events
     */
    public final void requestOpen(TRDevice device, String debugString, TRDeviceActionDelegate callback) {
        this.requestOpen(device, debugString, true /* retryAfterRTCUpdate */, callback);
    }

    /**
     * Schedules opening a lock in range.
     * Discovery is required before opening a lock.
     * 
     * @param device the device to be opened
     * @param debugString the debug string
     * @param retryAfterRTCUpdate whether the framework updates the RTC and retries the open after certain device errors
     * @param callback the callback delegate for triggered events
     */
    public final void requestOpen(final TRDevice device, final String debugString, final boolean retryAfterRTCUpdate, final TRDeviceActionDelegate callback) {
        // Discovery is paused for the connection. Every completion path below resumes it, except
        // the retry path, where the nested requestOpen resumes it.
        discoveryManager.pauseDiscovery();
        BrokerSession.requestOpen(device, createBrokerSettings(), debugString, new BrokerSession.DeviceActionDelegate() {
            @Override
            public void onResult(TRDevice device, TRError error) {
                // The device, updated by the session, is fed back into the scanner.
                discoveryManager.addDevice(device);

                // At most one retry. The nested call passes false, so an error after the RTC
                // update cannot loop.
                boolean shouldRetry = retryAfterRTCUpdate && isFirmwareUnderlyingError(error);
                if(shouldRetry) {
                    TrLogger.logDebug(getClass(), "requestOpen", "\n\n\n Attempting RTC Update after open \n\n\n");

                    BrokerSession.requestRtcUpdate(device, createBrokerSettings(), new BrokerSession.DeviceActionDelegate() {
                        @Override
                        public void onResult(TRDevice device, TRError error) {
                            if(error == null) {
                                TrLogger.logDebug(getClass(), "requestOpen", "\n\n\n Attempting Open after RTC Update \n\n\n");
                                // The nested open pauses discovery again and notifies the callback
                                // itself.
                                requestOpen(device, debugString, false /* retryAfterRTCUpdate */, callback);
                            }
                            else {
                                notifyDeviceAction(callback, device, error);
                                triggerAutosync("TRSyncTriggerAfterRequestOpen");
                                discoveryManager.resumeDiscovery();
                            }
                        }
                    });

                }
                else {
                    notifyDeviceAction(callback, device, error);
                    triggerAutosync("TRSyncTriggerAfterRequestOpen");
                    discoveryManager.resumeDiscovery();
                }
            }
        });
    }

    private void notifyDeviceAction(final TRDeviceActionDelegate callback, final TRDevice device, final TRError error) {
        // Device callbacks are always delivered on the main thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(device, error == null, error);
            }
        });
    }

    private void notifyDevice(final TRDeviceDelegate callback, final TRDevice device) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(device);
            }
        });
    }

    // true when the underlying device error indicates that an RTC update may help
    private boolean isFirmwareUnderlyingError(TRError error) {
        if(error != null) {
            Long underlyingError = error.getAdditionalInfoLong("TRFrameworkUnderlyingError");
            if(underlyingError != null) {
                int code = underlyingError.intValue();
                // Only these two underlying codes trigger the RTC update and retry.
                if(code == 36903 || code == 36982) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Issues a request to manually adjust the RTC time in the device, without opening the lock.
     * @param device the the device for which the RTC time will be updated
     * @param callback The receiver for events triggered by the action.
     */
    public final void remoteUpdateRtc(final TRDevice device, final TRDeviceActionDelegate callback) {
        // The callback receives the device passed back by the session, not the argument.
        discoveryManager.pauseDiscovery();
        BrokerSession.requestRtcUpdate(device, createBrokerSettings(), new BrokerSession.DeviceActionDelegate() {
            @Override
            public void onResult(TRDevice device2, TRError error) {
                notifyDeviceAction(callback, device2, error);
                discoveryManager.resumeDiscovery();
            }
        });
    }

    /**
     * Returns the local device with Serial Number.
     * @return the local device with Serial Number.
     */
    public final String getLocalDeviceSerialNumber() {
        long serialNumber = TRDatabase.getInstance().getSerialNumber();
        // A serial number of 0 is treated as unset and reported as null.
        return serialNumber != 0 ? String.valueOf(serialNumber) : null;
    }

    /**
     * Returns the system code of the local device.
     * @return the system code of the local device
     */
    public final String getLocalDeviceSystemCode() {
        return TRDatabase.getInstance().getSystemCodeHex();
    }

    /**
     * Returns the owner of the local device.
     * @return TROwner information if found; otherwise, null.
     */
    public final TROwner getLocalDeviceOwner() {
        return TRDatabase.getInstance().getOwnerBySystemCode();
    }

    /**
     * Returns true if the device supports BTLE.
     * 
     * @return true if the device supports BLE, false otherwise
     */
    public final boolean isBTLESupported() {
        return BluetoothHelper.isBleSupported(context);
    }

    /**
     * Returns system Bluetooth State.
     * 
     * @return the Bluetooth state
     */
    public final Integer getBluetoothState() {
        return BluetoothHelper.getState(context);
    }

    /**
     * Registers to receive updated on when the bluetooth state has changed
     * @param callback the bluetooth state watcher to get the call backs on
     */
    public final void registerForBluetoothStateChanges(final BluetoothStateWatcher callback) {
        // Only one listener is kept. Passing null removes it.
        if(callback != null) {
            bluetoothMonitor.setListener(new BluetoothStateReceiver.StateListener() {
                @Override
                public void onStateChanged(Integer state) {
                    callback.onBluetoothStateChanged(state);
                }
            });
        }
        else {
            bluetoothMonitor.setListener(null);
        }
    }

    /**
     * Returns whether the credentials of the local device are up to date.
     * @return true if the credentials of the local device are up to date, false otherwise
     */
    public final boolean isLocalDeviceUpToDate() {
        return TRDatabase.getInstance().isCookieUpdatedToday();
    }

    /**
     * Returns the starting date in the cookie retrieved by the last sync for the local device.
     * @return the starting date in the cookie retrieved by the last sync for the local device.
     */
    public final Long getLocalDeviceCredentialStartDate() {
        // Start and end dates come from the type-1 cookie. Both are null when no such cookie
        // exists.
        AuthCookie rtcCookie = TRDatabase.getInstance().getCookieByType(1);
        if(rtcCookie != null) {
            Long startDate = rtcCookie.getAccessStart();
            if(startDate != null)
                return startDate;
        }

        return null;
    }

    /**
     * Returns the ending date in the cookie retrieved by the last sync for the local device.
     * @return the ending date in the cookie retrieved by the last sync for the local device.
     */
    public final Long getLocalDeviceCredentialEndDate() {
        AuthCookie rtcCookie = TRDatabase.getInstance().getCookieByType(1);
        if(rtcCookie != null) {
            Long end = rtcCookie.getAccessEnd();
            if(end != null)
                return end;
        }

        return null;
    }

    /**
     * Returns whether autosync is enabled.
     *
     * @return YES if autosync is enabled, NO otherwise.
     */
    public final boolean isAutosyncEnabled() {
        return TRDatabase.getInstance().isAutoSyncEnabled();
    }

    /**
     * Allows your application to enable/disable the autosync feature of the SDK.
     * <p>This setting is stored in the database of the SDK, so it will persist across application launches.</p>
     * @param autosyncEnabled tells the Services TR Framework whether automatic sync is enabled or not
     */
	public final void setAutosyncEnabled(boolean autosyncEnabled) {
        TRDatabase.getInstance().setAutoSyncEnabled(autosyncEnabled);
	}

    /**
     * Frequency in minutes the autosync feature will consider new updates.
     * <p>This setting is stored in the database of the SDK, so it will persist across application launches.</p>
     * @return the credential sync frequency
     */
    public final int getCredentialSyncFrequency() {
		return TRDatabase.getInstance().getCredentialSyncFrequency();
	}

    /**
     * Sets the frequency in minutes for autosync feature to consider new updates.
     * <p>This setting is stored in the database of the SDK, so it will persist across application launches</p>
     * @param credentialSyncFrequency the credential sync frequency
     */
    public final void setCredentialSyncFrequency(int credentialSyncFrequency) {
        TRDatabase.getInstance().setCredentialSyncFrequency(credentialSyncFrequency);
    }

    /**
     * Delay for scheduling a sync when no device is found on a scan.
     * <p>This setting is stored in the database of the SDK, so it will persist across application launches
     * @return the sync delay on no devices scan.
     */
	public final int getNoDeviceOnScanSyncDelay() {
		return TRDatabase.getInstance().getNoDeviceOnScanSyncDelay();
	}

    /**
     * Sets the sync delay when the device is not found during a scan.
     * <p>This setting is stored in the database of the SDK, so it will persist across application launches.</p>
     * @param noDeviceOnScanSyncDelay the sync delay on no devices scan.
     */
    public final void setNoDeviceOnScanSyncDelay(int noDeviceOnScanSyncDelay) {
        TRDatabase.getInstance().setNoDeviceOnScanSyncDelay(noDeviceOnScanSyncDelay);
    }

    /**
     * Resets meta data. Clears all the meta key-values set for this client.
     */
	public final void clearClientMetaData() {
		TRDatabase.getInstance().clearClientMetaData();
	}

	/**
	 * Returns all meta data that has been set.
	 * 
	 * @return all meta data that has been set
	 */
	public final HashMap<String, String> getAllClientMetaData() {
		return TRDatabase.getInstance().getClientMetaData();
	}

	/**
	 * Returns meta data associated with the key.
	 * 
	 * @param key of the data associated with the data of interest
	 * @return the meta data associated with the key
	 */
	public final String getClientMetaDataValue(String key) {
		return TRDatabase.getInstance().getClientMetaValue(key);
	}

	/**
	 * Sets the specified meta data to be associated with its corresponding value.
	 * 
	 * @param key the key with which the data will be associated
	 * @param metaDataValue the data to be associated with the key
	 */
	public final void setClientMetaDataValue(String key, String metaDataValue) {
		TRDatabase.getInstance().setClientMetaValue(key, metaDataValue);
	}

	/**
	 * Clears meta data value for the specified key.
	 * 
	 * @param key the key with which the associated data to be cleared
	 */
	public final void clearClientMetaDataValue(String key) {
		TRDatabase.getInstance().deleteClientMetaValue(key);
	}

	/**
	 * Returns number of logs in the tr_debug_log table.
	 * 
	 * @return the number of logs in the tr_debug_log table
	 */
	public final int countDebugLogs() {
		long startTime = System.currentTimeMillis();
		// An empty where clause is passed, which counts every row in the table.
		int counter = TRDatabase.getInstance().countRows("tr_debug_log", "");
		long delta = System.currentTimeMillis() - startTime;

		TrLogger.logDebug(getClass(), "countDebugLogs", "DebugLogCount: " + counter + ", Took " + delta + " millis to quer.");
		return counter;
	}

	/**
	 * Clears all the logs from tr_debug_log table.
	 */
	public final void clearDebugLog() {
		TRDatabase.getInstance().clearTable("tr_debug_log");
	}

	/**
	 * Returns list of logs in the tr_debug_log table.
	 * 
	 * @param offset number of entries to skip
	 * @param limit number of entries to return
	 * @return a list of log entries in the specified range.
	 */
	public final ArrayList<TRLogEntry> listDebugLogs(long offset, long limit) {
		ArrayList<TRLogEntry> list = new ArrayList<>();

		long startTime = System.currentTimeMillis();
		ArrayList<UploadStateEntity> logs = TRDatabase.getInstance().getDebugLogsInRange(offset, limit);

		long delta = System.currentTimeMillis() - startTime;
		TrLogger.logDebug(getClass(), "listDebugLogs", "took: " + delta + " millis to fetch debug logs, offset: " + offset + ", limit: " + limit);

		for(UploadStateEntity log : logs) {
			list.add(log.toLogEntry());
		}

		return list;
	}

	/**
	 * Returns whether debug logging is enabled.
	 * 
	 * @return true when debug logging is enabled, false otherwise
	 */
	public final boolean isDebugLoggingEnabled() {
		return TRDatabase.getInstance().isDebugLoggingEnabled();
	}

	/**
	 * Insert an ERROR log message into the SDK logs.
	 * @param application the application that is logging the error
	 * @param module the module of the logged error
	 * @param appLine the line number within the application's source code that is reporting the error
	 * @param function the function within the application's source code that is reporting the error
	 * @param message a human-readable string describing the nature of the error
	 */
	public void logError(String application, String module, long appLine, String function, String message) {
		TRDatabase database = TRDatabase.getInstance();
		// Every log call tags the entry with the local device serial number read from the
		// database.
		database.logError(application, module, appLine, database.getSerialNumber(), function, message);
	}


	/**
	 * Insert a WARN log message into the SDK logs.
	 * @param application the application that is logging the warning
	 * @param module the module of the logged error
	 * @param appLine the line number within the application's source code that is reporting the error
	 * @param function the function within the application's source code that is reporting the error
	 * @param message a human-readable string describing the nature of the error
	 */
	public void logWarn(String application, String module, long appLine, String function, String message) {
		TRDatabase database = TRDatabase.getInstance();
		database.logWarning(application, module, appLine, database.getSerialNumber(), function, message);
	}


	/**
	 * Insert an INFO log message into the SDK logs.
	 * @param application the application that is logging the information
	 * @param module the module of the logged error
	 * @param appLine the line number within the application's source code that is reporting the error
	 * @param function the function within the application's source code that is reporting the error
	 * @param message a human-readable string describing the nature of the error
	 */
	public void logInfo(String application, String module, long appLine, String function, String message) {
		TRDatabase database = TRDatabase.getInstance();
		database.logInfo(application, module, appLine, database.getSerialNumber(), function, message);
	}

	/**
	 * Insert a DEBUG log message into the SDK logs.
	 * @param application the application that is logging the debug message
	 * @param module the module of the logged error
	 * @param appLine the line number within the application's source code that is reporting the error
	 * @param function the function within the application's source code that is reporting the error
	 * @param message a human-readable string describing the nature of the error
	 */
	public void logDebug(String application, String module, long appLine, String function, String message) {
		TRDatabase database = TRDatabase.getInstance();
		database.logDebug(application, module, appLine, database.getSerialNumber(), function, message);
	}

	/**
	 * Runs the callback inline when already on the main thread. Otherwise it re-posts itself to
	 * the main looper.
	 */
	private void notifyErrorDelegate(final TRError error, final TRErrorDelegate callback) {
		if(callback != null) {
			try {
				if(Looper.myLooper() == Looper.getMainLooper()) {
					callback.onComplete(error);
				}
				else {
					// currently on background thread, so need to invoke delegate on UI thread
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyErrorDelegate(error, callback);
						}
					});
				}
			}
			catch(Exception e) {
				// Exceptions thrown by the callback are logged and swallowed, so they never reach
				// the sync or authorization code.
				TrLogger.logInfoError(getClass(), "notifyErrorDelegate", e);
			}
		}

	}
	
	private void notifyPingDelegate(final TRError error, final JSONObject json, final long millis, final TRPingDelegate callback) {
		if(callback != null) {
			try {
				if(Looper.myLooper() == Looper.getMainLooper()) {
					callback.onComplete(error, json, millis);
				}
				else {
					// currently on background thread, so need to invoke delegate on UI thread
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyPingDelegate(error, json, millis, callback);
						}
					});
				}
			}
			catch(Exception e) {
				TrLogger.logInfoError(getClass(), "notifyErrorDelegate", e);
			}
		}
	}

    /**
     * Invoked on the thread that calls it. For DeviceListTask that is the main thread, from
     * onPostExecute.
     */
    private static void notifyDeviceList(ArrayList<TRDevice> list, TRError error, TRDeviceListDelegate callback) {
        if(callback != null) {
            try {
                callback.onComplete(list, error);
            }
            catch(Exception e) {
                TrLogger.logInfoError(TRFramework.class, "notifyDeviceListDelegate", e);
            }
        }
    }

    private static void notifyDeviceNameList(ArrayList<TRDeviceName> list, TRDeviceNameListDelegate callback) {
        if(callback != null) {
            try {
                callback.onComplete(list);
            }
            catch(Exception e) {
                TrLogger.logInfoError(TRFramework.class, "notifyDeviceNameListDelegate", e);
            }
        }
    }

    private static void notifyFirmwareSetList(ArrayList<TRFirmwareSet> list, TRFirmwareSetDelegate callback) {
        if(callback != null) {
            try {
                callback.onComplete(list);
            }
            catch(Exception e) {
                TrLogger.logInfoError(TRFramework.class, "notifyFirmwareSetListDelegate", e);
            }
        }
    }

    private void notifyOwnerList(ArrayList<TROwner> list, TRError error, TROwnerListDelegate callback) {
        if(callback != null) {
            try {
                callback.onComplete(list, error);
            }
            catch(Exception e) {
                TrLogger.logInfoError(getClass(), "notifyOwnerListDelegate", e);
            }
        }
    }

    private void notifyCountDelegate(Long count, TRError error, TRLongDelegate callback) {
        if(callback != null) {
            try {
                callback.onComplete(count, error);
            }
            catch(Exception e) {
                TrLogger.logInfoError(getClass(), "notifyLongDelegate", e);
            }
        }
    }

    /*package*/ BrokerConfig createBrokerSettings() {
        // A new config is built for each device operation, so it reflects the current stored
        // settings.
        BrokerConfig brokerSettings = new BrokerConfig(context);
        brokerSettings.connectTimeout = this.getBrokerCommSetupTimeout();
        brokerSettings.bleTimeout = this.getBrokerConnectTimeout();
        brokerSettings.connectAttempts = this.getBrokerConnectAttempts();
        brokerSettings.locationProvider = this.getLocationProvider();
        brokerSettings.postConnectSleep = this.getBrokerPostConnectSleepTime();
        brokerSettings.retryCount = this.getInvalidFrameAckLimit();

        return brokerSettings;
    }

    public static boolean checkScanningLocationRequirements(Context context) {
        // Before Android 6.0 (API 23), BLE scanning is not gated on location, so this returns
        // true.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        boolean hasFineLocationPermission = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        TrLogger.logDebug(TRFramework.class, "scanningRequiresLocationPermission", "App allows fine location: " + (hasFineLocationPermission ? "yes" : "no") + " at app startup.");

        boolean hasCoarseLocationPermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        TrLogger.logDebug(TRFramework.class, "scanningRequiresLocationPermission", "App allows coarse location: " + (hasCoarseLocationPermission ? "yes" : "no") + " at app startup.");

        // Either permission satisfies the check, but location services must also be on.
        boolean hasPermission = hasFineLocationPermission || hasCoarseLocationPermission;
        boolean locationEnabled = isLocationEnabled(context);

        return hasPermission && locationEnabled;
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isLocationEnabled(Context context) {
        try {
            // KitKat and later expose a single location mode. Earlier versions list providers, and
            // an empty list means off.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            }
            else {
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            }
        }
        catch(Exception e) {
            // A failed settings read reports location as disabled.
            TrLogger.logWarningThrowable(TRFramework.class, "checkLocationServicesEnabled", e);
            return false;
        }
    }

    /**
     * Returns {@code true} if the current SDK is in installer / commissioning mode; {@code false} otherwise.
     *
     * @return the current state of the installer / commissioning mode
     */
    public final boolean isInstallerModeEnabled() {
        return TRDatabase.getInstance().isInventoryDnsEnabled();
    }

    /**
     * Returns the URL address set as the "Services inventory URL".
     *
     * @return the URL address set as the "Services inventory URL", or nil if the URL is not set
     */
    public final String getInventoryUrl() {
        return TRDatabase.getInstance().getInventoryDns();
    }

    /**
     * Sets a URL address as the "Services inventory URL".
     *
     * @param inventoryUrl the URL address to set, or nil to clear the the "Services inventory URL"
     */
    public final void setInventoryUrl(String inventoryUrl) {
        TRDatabase.getInstance().setInventoryDns(inventoryUrl);
    }

    /**
     * Returns the default "Services inventory URL".
     *
     * @return the URL address set as the default "Services inventory URL"
     */
    public final String getDefaultInventoryUrl() {
        return "stock-service.example";
    }

    public final void readBrokerConfig(final TRDevice device, String generalPin, final TRReadBrokerConfigDelegate callback) {
        // These installer APIs require installer mode. Otherwise the callback gets an error
        // without touching the device.
        if(!this.isInstallerModeEnabled()) {
            TRError error = TRError.invalidApiCall("readBrokerConfig", "Only DKT keys are allowed to use this Api.");
            notifyBrokerConfig(callback, null /* config */, error);
            return;
        }

        discoveryManager.pauseDiscovery();
        BrokerConfig settings = createBrokerSettings();
        // Discovery is paused here and resumed in onBrokerConfigRead after the result.
        BrokerSession.readBrokerConfigFor(device, settings, generalPin, (config, error) -> onBrokerConfigRead(device, callback, config, error));

    }

    private void onBrokerConfigRead(TRDevice device, TRReadBrokerConfigDelegate callback, TRBrokerConfig config, TRError error) {
        discoveryManager.addDevice(device);
        notifyBrokerConfig(callback, config, error);
        discoveryManager.resumeDiscovery();

    }

    public final void writeBrokerConfig(final TRDevice device, String generalPin, final TRBrokerConfig config, final TRErrorDelegate callback) {
        if(!this.isInstallerModeEnabled()) {
            TRError error = TRError.invalidApiCall("writeBrokerConfig", "Only DKT keys are allowed to use this Api.");
            postError(callback, error);
            return;
        }

        discoveryManager.pauseDiscovery();
        BrokerConfig settings = createBrokerSettings();
        BrokerSession.writeBrokerConfigFor(device, settings, generalPin, config, error -> onBrokerConfigWritten(device, config, callback, error));
    }

    private void onBrokerConfigWritten(TRDevice device, TRBrokerConfig config, TRErrorDelegate callback, TRError error) {
        discoveryManager.addDevice(device);

        // The config is saved only on success. Discovery is resumed on both paths.
        if(error == null) {
            DeviceEntity entity = DeviceEntity.fromBrokerConfig(config);
            TRDatabase.getInstance().saveRecord(DeviceEntity.class, entity);
        }

        postError(callback, error);
        discoveryManager.resumeDiscovery();
    }

    private static void notifyBrokerConfig(TRReadBrokerConfigDelegate callback, TRBrokerConfig config, TRError error) {
        MainThread.post(() -> deliverBrokerConfig(callback, config, error));
    }

    private static void deliverBrokerConfig(TRReadBrokerConfigDelegate callback, TRBrokerConfig config, TRError error) {
        callback.onComplete(config, error);
    }

    private void postError(TRErrorDelegate delegate, TRError error) {
        MainThread.post(() -> deliverError(delegate, error));
    }

    private static void deliverError(TRErrorDelegate delegate, TRError error) {
        delegate.onComplete(error);
    }

    public final void listDeviceNames(TROwner owner, TRDeviceNameListDelegate callback) {
        // Outside installer mode the result is an empty list, not an error.
        if(!this.isInstallerModeEnabled()) {
            ArrayList<TRDeviceName> deviceNames = new ArrayList<>();
            notifyDeviceNameList(deviceNames, callback);
            return;
        }

        // Runs off the calling thread. The callback is invoked on that background thread.
        MainThread.runAsync(() -> loadDeviceNames(owner, callback));
    }

    private static void loadDeviceNames(TROwner owner, TRDeviceNameListDelegate callback) {
        ArrayList<AuthCookie> cookies = TRDatabase.getInstance().getNamedCookies();
        HashMap<String, Long> deviceAssignMap = new HashMap<>();

        for(AuthCookie cookie : cookies) {
            // Maps device name to serial number. A duplicate name keeps the last cookie's serial.
            deviceAssignMap.put(cookie.getDeviceName(), cookie.getSerialNumber());
        }

        ArrayList<TRDeviceName> deviceNames = TRDatabase.getInstance().getDeviceNames(owner);
        for(TRDeviceName deviceName : deviceNames) {
            deviceName.setOwner(owner);
            // A name with no cookie gets a null assigned serial.
            deviceName.setAssignedDeviceSerial(deviceAssignMap.get(deviceName.getDeviceName()));
        }

        notifyDeviceNameList(deviceNames, callback);
    }

    public final void listFirmwareSets(TRFirmwareSetDelegate callback) {
        if(!this.isInstallerModeEnabled()) {
            ArrayList<TRFirmwareSet> firmwareSets = new ArrayList<>();
            notifyFirmwareSetList(firmwareSets, callback);
            return;
        }

        MainThread.runAsync(() -> loadFirmwareSets(callback));

    }

    private static void loadFirmwareSets(TRFirmwareSetDelegate callback) {
        ArrayList<TRFirmwareSet> sets = TRDatabase.getInstance().getFirmwareSets();
        notifyFirmwareSetList(sets, callback);
    }

    public final void installDevice(TRDeviceInstallRequest request, String pin, TRInstallProgressDelegate progressDelegate, TRInstallCompletionDelegate callback) {
        if(!this.isInstallerModeEnabled()) {
            TRError error = TRError.invalidApiCall("installDevice", "Only DKT keys are allowed to use this Api.");
            TRInstallCompletionDelegate.safeInvokeOnMainThread(callback, request, error);
            return;
        }

        // The PIN is carried in request.notes and passed to every broker call during the install.
        request.notes = pin;
        // running=false means not cancelled. cancelInstall sets it true, and onStepComplete checks
        // it between steps.
        request.setRunning(false);

        // start install timer
        TimeRange time = new TimeRange();
        time.markStart();

        if(!TRDatabase.getInstance().hasAuthorization()) {
            TRError error = new TRError(TRFrameworkError.TRFrameworkErrorApiNotInitialized);

            TRInstallCompletionDelegate.safeInvokeOnMainThread(callback, request, error);
            return;
        }
        else if(activeSyncRequest != null) {
            TRError error = new TRError(TRFrameworkError.TRFrameworkErrorSyncActive);

            TRInstallCompletionDelegate.safeInvokeOnMainThread(callback, request, error);
            return;
        }

        // Install steps need exclusive use of the radio, so any ongoing discovery is stopped.
        stopDiscovery();

        // build steps
        ArrayList<InstallStep> steps = new ArrayList<>();

        // The steps run strictly in this order. Each one skips itself when request.state is
        // already past its own state, so a resumed request continues where it stopped.
        steps.add(this::programBroker);
        steps.add(this::transferInventory);
        steps.add(this::assignRoomOnServer);
        steps.add(this::assignModuleToProperty);
        steps.add(this::confirmAssignment);
        steps.add(this::verifyInstall);
        steps.add(this::finalizeInstall);

        // set active request
        this.activeInstallRequest = request;

        // actually start performing the steps
        runInstallSteps(steps, request, progressDelegate, (installRequest, error)  -> finishInstall(time, callback, request, installRequest, error));
    }

    private void finishInstall(TimeRange time, TRInstallCompletionDelegate callback, TRDeviceInstallRequest request, TRDeviceInstallRequest installRequest, TRError error) {
        time.markEnd();
        TrLogger.logDebug(getClass(), "installDevice", "Install took " +  time.getDuration() + " Millis");

        // Cleared before notifying, so the callback can start another install.
        activeInstallRequest = null;

        TRInstallCompletionDelegate.safeInvokeOnMainThread(callback, request, error);

    }

    private void runInstallSteps(ArrayList<InstallStep> steps, TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRInstallCompletionDelegate callback) {
        // An empty list means every step succeeded. Completion receives a null error.
        if(steps.size() == 0) {
            TRInstallCompletionDelegate.safeInvoke(callback, request, null);
            return;
        }

        // The list is consumed from the front, so it must not be reused after the install.
        InstallStep step = steps.remove(0);
        InstallStep.safeExecute(step, request, progressDelegate, error -> onStepComplete(callback, request, steps, progressDelegate, error));
    }

    /**
     * Cancellation is checked only after a step succeeds. A failing step reports its own error
     * instead.
     */
    private void onStepComplete(TRInstallCompletionDelegate callback, TRDeviceInstallRequest request, ArrayList steps, TRInstallProgressDelegate progressDelegate, TRError error) {
        if(error != null) {
            // return error to delegate
            TRInstallCompletionDelegate.safeInvoke(callback, request, error);
        }
        else if(request.getRunning()) {
            // user canceled the request
            error = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            TRInstallCompletionDelegate.safeInvoke(callback, request, error);
        }
        else {
            // do the next step
            runInstallSteps(steps, request, progressDelegate, callback);
        }
    }

    public final void cancelInstall(TRDeviceInstallRequest request) {
        // Marks the request as cancelled first, so the next step boundary stops even if the device
        // cancel has no effect.
        request.setRunning(true);
        cancelRequest(request.device, this::onInstallDeviceCancelled);
    }

    private void onInstallDeviceCancelled(TRDevice device) {
        // device operation cancelled during install
        TrLogger.logDebug(getClass(), "cancelInstall", "Device operation cancelled during install");
    }

    // install steps

    private void programBroker(TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback) {
        // Strictly greater than, so a request left in this state repeats the step.
        if(request.state.ordinal() > TRDeviceInstallRequest.State.ProgramBroker.ordinal()) {
            // already did this step
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        request.state = TRDeviceInstallRequest.State.ProgramBroker;
        TRInstallProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        discoveryManager.pauseDiscovery();
        final BrokerConfig settings = createBrokerSettings();
        // The PIN from notes and the config built from the request are written to the device.
        // Discovery stays paused until later steps resume it.
        BrokerSession.programBrokerFor(request.device, settings, request.notes, request.createBrokerConfig(), (config, error) -> onBrokerProgrammed(request, callback, config, error));

    }

    private void onBrokerProgrammed(TRDeviceInstallRequest request, TRErrorDelegate callback, TRBrokerConfig config, TRError error) {
        discoveryManager.addDevice(request.device);

        if((error == null) && (config != null)) {
             DeviceEntity entity = DeviceEntity.fromBrokerConfig(config);
             TRDatabase.getInstance().saveRecord(DeviceEntity.class, entity);
        }

        // Stored even when null or failed. Later steps read configAfterProgram.brokerTime and
        // serialNumber.
        request.configAfterProgram = config;
        TRErrorDelegate.safeInvoke(callback, error);
    }

    private void transferInventory(TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback) {
        if(request.state.ordinal() > TRDeviceInstallRequest.State.TransferInventory.ordinal()) {
            // already did this step
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        // Reset before the call, so a failure leaves it false.
        request.transferredInventory = false;
        request.state = TRDeviceInstallRequest.State.TransferInventory;
        TRInstallProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        TRServer.getInstance().requestBrokerTransfer(request.getConfigAfterProgram(), error -> onInventoryTransferred(request, callback, error));
    }

    private static void onInventoryTransferred(TRDeviceInstallRequest request, TRErrorDelegate callback, TRError error) {
        if(error != null) {
            // ignore duplicated device errors
            if(error.isDeviceExistsAlready()) {
                // A device that already exists counts as success, but transferredInventory stays
                // false.
                error = null;
            }

            request.transferredInventory = false;
        }
        else {
            request.transferredInventory = true;
        }

        TRErrorDelegate.safeInvoke(callback, error);
    }

    private void syncActivities(TRErrorDelegate callback) {
        TRSyncRequest request = TRSyncRequest.requestWithSyncType(TRSyncType.TRSyncTypeActivity);
        request.setSyncCompletedCallback(callback);

        requestSyncWithServer(request);
    }

    private void assignRoomOnServer(final TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback) {
        if(request.state.ordinal() > TRDeviceInstallRequest.State.AssignRoomOnServer.ordinal()) {
            // already did this step
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        request.state = TRDeviceInstallRequest.State.AssignRoomOnServer;
        TRInstallProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        // The room assignment is saved locally and then uploaded by the activity sync below.
        DeviceEntity entity = DeviceEntity.fromInstallRequest(request);
        TRDatabase.getInstance().saveRecord(DeviceEntity.class, entity);
        TRDatabase.getInstance().logTableContents("tr_device_entity", "After Assignment");

        // After a successful sync, the owner's remote programming cookie is downloaded for the
        // next step.
        syncActivities(error -> onRoomAssigned(callback, request, error));
    }

    private static void onRoomAssigned(TRErrorDelegate callback, TRDeviceInstallRequest request, TRError error) {
        if(error != null) {
            TRErrorDelegate.safeInvoke(callback, error);
            return;
        }

        // download RemoteProgrammingCookie
        TRServer.getInstance().downloadRemoteProgrammingCookie(request.owner.getId(), callback);
    }

    private void assignModuleToProperty(TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback) {
        if(request.state.ordinal() > TRDeviceInstallRequest.State.AssignModuleToProperty.ordinal()) {
            // already did this step
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        request.remoteProgrammed = false;
        request.state = TRDeviceInstallRequest.State.AssignModuleToProperty;
        TRInstallProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        // get kop data from database
        RemoteProgrammingCookie rpCookie = TRDatabase.getInstance().getRemoteProgrammingCookie(request.device.getSerialNumberAsLong());
        // A missing cookie or empty data skips remote programming without error, and
        // remoteProgrammed stays false.
        if(rpCookie == null) {
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        final byte[] kop = rpCookie.getData();
        final Long expectedConnectionId = rpCookie.getUpdatedSystemCode();
        if((kop == null) || (kop.length == 0) || (expectedConnectionId == null)) {
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        final BrokerConfig settings = createBrokerSettings();
        BrokerSession.remoteProgramFor(request.device, settings, request.notes, kop, error -> onModuleKopLoaded(callback, expectedConnectionId, request, error));
    }

    private void onModuleKopLoaded(TRErrorDelegate callback, Long expectedConnectionId, TRDeviceInstallRequest request, TRError error) {
        if(error != null) {
            TRErrorDelegate.safeInvoke(callback, error);
            return;
        }

        AuthCookie kopCookie = TRDatabase.getInstance().getCookieBySystemCode(expectedConnectionId);
        TrLogger.logDebug(getClass(), "assignModuleToProperty", "Expected KOP: " + StringUtil.describe(kopCookie));

        if(kopCookie == null) {
            TRError undefined = TRError.undefinedWithMessage("Remote Programming Failed");
            TRErrorDelegate.safeInvoke(callback, undefined);
            return;
        }

        final byte[] kopData = kopCookie.getData();
        if(kopData == null) {
            TRError undefined = TRError.undefinedWithMessage("Remote Programming Failed");
            TRErrorDelegate.safeInvoke(callback, undefined);
            return;
        }

        AuthCookie oldCookie = request.device.getAuthCookie();
        // The device temporarily uses the KOP cookie for the commit. onModuleAssigned restores the
        // original, whatever the result.
        request.device.setAuthCookie(kopCookie);
        // The expected system code is passed through the peripheral time field for the commit.
        request.device.setPeripheralTime(expectedConnectionId);

        BrokerConfig settings = createBrokerSettings();
        BrokerSession.verifyAuthPermissionFor(request.device, settings, request.notes, error2 -> onModuleAssigned(request, oldCookie, callback, error2));

    }

    private void onModuleAssigned(TRDeviceInstallRequest request, AuthCookie oldCookie, TRErrorDelegate callback, TRError error2) {
        // Restored first, before the error check, so a failed commit does not leave the KOP cookie
        // on the device.
        request.device.setAuthCookie(oldCookie);

        if(error2 != null) {
            TRErrorDelegate.safeInvoke(callback, error2);
            return;
        }

        SessionState sessionState = request.device.timing;
        TrLogger.logDebug(getClass(), "assignModuleToProperty", String.format(Locale.US, "Broker System Code after Remote Program: %08X", sessionState.endTime));

        // Requires configAfterProgram from the program step. The completion is queued for upload
        // by a later sync.
        TRDatabase.getInstance().logTrackingTime(request.device.timing, request.configAfterProgram.brokerTime);
        TRDatabase.getInstance().queueRemoteProgrammingCompletion(sessionState, request.owner.getId());
        TRDatabase.getInstance().logTableContents("tr_remote_programming_completion", "After remote program");

        request.remoteProgrammed = true;

        // notify completion
        TRErrorDelegate.safeInvoke(callback, null);
    }

    private void confirmAssignment(TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback) {
        if(request.state.ordinal() > TRDeviceInstallRequest.State.ConfirmAssignmentOnServer.ordinal()) {
            // already did this step
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        // log activities from device
        TRDatabase.getInstance().logTrackingDuration(request.device.timing, request.configAfterProgram.brokerTime);

        request.permissionsDownloaded = 0;
        request.state = TRDeviceInstallRequest.State.ConfirmAssignmentOnServer;
        TRInstallProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        // sync activities
        syncActivities(error -> onAssignmentConfirmed(callback, request, error));
    }

    private static void onAssignmentConfirmed(TRErrorDelegate callback, TRDeviceInstallRequest request, TRError error) {
        if(error != null) {
            TRErrorDelegate.safeInvoke(callback, error);
            return;
        }

        // fetch cookies from server
        TRServer.getInstance().downloadCookies(error2 -> onCookiesDownloaded(request, callback, error2));
    }

    private static void onCookiesDownloaded(TRDeviceInstallRequest request, TRErrorDelegate callback, TRError error) {
        if (error == null) {
            int counter = TRDatabase.getInstance().countCookiesByType(52);
            // Records the number of type-52 cookies after the download. It stays 0 if the download
            // failed.
            request.permissionsDownloaded = counter;
        }

        TRErrorDelegate.safeInvoke(callback, error);
    }

    private void verifyInstall(TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback) {
        if(request.state.ordinal() > TRDeviceInstallRequest.State.OpenLock.ordinal()) {
            // already did this step
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        request.attemptedOpenLock = false;
        request.state = TRDeviceInstallRequest.State.OpenLock;
        TRInstallProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        // set the key to be used to communicate with the device
        AuthCookie kdpCookie = TRDatabase.getInstance().getCookieBySerial(request.configAfterProgram.serialNumber);
        TrLogger.logDebug(getClass(), "verifyInstall", "Expected KDP: " + StringUtil.describe(kdpCookie));

        // Without a KDP cookie, verification is skipped as a success and attemptedOpenLock stays
        // false.
        if((kdpCookie == null) || (kdpCookie.getData() == null)) {
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        // mark that an open lock was attempted, regardless of the result
        request.attemptedOpenLock = true;

        // get the old cookie
        AuthCookie oldCookie = request.device.getAuthCookie();

        // set the new cookie, open, then set back to the old cookie
        request.device.setAuthCookie(kdpCookie);

        // open lock
        requestOpen(request.device, request.notes, false /* retryAfterRTCUpdate */, (device, opened, error) -> onInstallVerified(request, oldCookie, callback, device, opened, error));
    }

    private static void onInstallVerified(TRDeviceInstallRequest request, AuthCookie oldCookie, TRErrorDelegate callback, TRDevice device, boolean opened, TRError error) {
        // reset to old cookie
        request.device.setAuthCookie(oldCookie);

        // notify completion
        TRErrorDelegate.safeInvoke(callback, error);
    }

    private void finalizeInstall(TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback) {
        if(request.state.ordinal() > TRDeviceInstallRequest.State.FinalizeInstall.ordinal()) {
            // already did this step
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        request.state = TRDeviceInstallRequest.State.FinalizeInstall;
        TRInstallProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        // sync activities
        syncActivities(callback);
    }

    public final void flashFirmware(TRDeviceFlashRequest request, String pin, TRFlashProgressDelegate progressDelegate, TRFlashCompletionDelegate callback) {
        if(!this.isInstallerModeEnabled()) {
            TRError error = TRError.invalidApiCall("flashFirmware", "Only DKT keys are allowed to use this Api.");
            TRFlashCompletionDelegate.safeInvokeOnMainThread(callback, request, error);
            return;
        }

        // The PIN is carried in request.errorMessage and passed to every broker call in the flash.
        request.errorMessage = pin;
        // running=false means not cancelled. cancelFlash sets it true, and each phase checks it.
        request.setRunning(false);

        // start install timer
        TimeRange time = new TimeRange();
        time.markStart();
        request.state = TRDeviceFlashRequest.State.NotStarted;

        if(!TRDatabase.getInstance().hasAuthorization()) {
            TRError error = new TRError(TRFrameworkError.TRFrameworkErrorApiNotInitialized);

            TRFlashCompletionDelegate.safeInvokeOnMainThread(callback, request, error);
            return;
        }
        else if(activeSyncRequest != null) {
            TRError error = new TRError(TRFrameworkError.TRFrameworkErrorSyncActive);

            TRFlashCompletionDelegate.safeInvokeOnMainThread(callback, request, error);
            return;
        }
        else if(activeFlashRequest != null) {
            TRError error = new TRError(TRFrameworkError.TRFrameworkErrorSyncActive);

            TRFlashCompletionDelegate.safeInvokeOnMainThread(callback, request, error);
            return;
        }

        stopDiscovery();

        // set active request
        activeFlashRequest = request;
        // The three phases are prepare, flash images and finish. Each one checks for an error and
        // then for cancellation before the next.
        prepareFlash(request, progressDelegate, error -> onFlashPrepared(callback, request, progressDelegate, error));
    }

    private void onFlashPrepared(TRFlashCompletionDelegate callback, TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRError error) {
        if(error != null) {
            // return error to delegate
            finishFlash(callback, request, error);
            return;
        }
        else if(request.getRunning()) {
            // user canceled the request
            TRError cancelError = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            finishFlash(callback, request, cancelError);
            return;
        }

        // do the next step
        flashImages(request, progressDelegate, error2 -> onFlashImagesDone(callback, request, progressDelegate, error2));
    }

    private void onFlashImagesDone(TRFlashCompletionDelegate callback, TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRError error2) {
        if(error2 != null) {
            // return error to delegate
            finishFlash(callback, request, error2);
            return;
        }
        else if(request.getRunning()) {
            // user canceled the request
            TRError cancelError = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            finishFlash(callback, request, cancelError);
            return;
        }

        // do the next step
        finishFlashing(request, progressDelegate, error3 -> completeFlash(callback, request, error3));

    }

    private void completeFlash(TRFlashCompletionDelegate callback, TRDeviceFlashRequest request, TRError error3) {
        if(error3 != null) {
            // return error to delegate
            finishFlash(callback, request, error3);
            return;
        }
        else if(request.getRunning()) {
            // user canceled the request
            TRError cancelError = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            finishFlash(callback, request, cancelError);
            return;
        }

        // complete - return no error
        finishFlash(callback, request, null);
    }

    private void finishFlash(TRFlashCompletionDelegate callback, TRDeviceFlashRequest request, TRError error) {
        // Cleared before notifying, so the callback can start another flash.
        activeFlashRequest = null;
        TRFlashCompletionDelegate.safeInvokeOnMainThread(callback, request, error);
    }

    public final void cancelFlash(TRDeviceFlashRequest request) {
        request.setRunning(true);
        cancelRequest(request.device, this::onFlashDeviceCancelled);
    }

    private void onFlashDeviceCancelled(TRDevice device) {
        // device operation cancelled during flash
        TrLogger.logDebug(getClass(), "cancelFlash", "Device operation cancelled during flash");
    }

    private void prepareFlash(TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRErrorDelegate callback) {
        request.state = TRDeviceFlashRequest.State.Prepare;
        TRFlashProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        final BrokerConfig settings = createBrokerSettings();
        BrokerSession.readAllVersionsFor(request.device, settings, request.errorMessage, (config, error) -> onFlashConfigRead(request, callback, config, error));
    }

    private void onFlashConfigRead(TRDeviceFlashRequest request, TRErrorDelegate callback, TRBrokerConfig config, TRError error) {
        if((error == null) && (config != null)) {
            // The image list and progress entries are built only on success. On failure the
            // previous imageProgress is kept.
            request.buildImageList(config);

            ArrayList<TRFirmwareImage> images = request.getPendingImages();
            TrLogger.logDebug(getClass(), "prepareToFlash", "There are " + images.size() + " sets of firmware to flash.");

            for(int i = 0; i < images.size(); ++i) {
                TRFirmwareImage image = images.get(i);
                TrLogger.logDebug(getClass(), "prepareToFlash", i + ": " + image.getVersionString());
            }

            request.imageProgress.clear();
            for(TRFirmwareImage image : images) {
                TRFlashImageProgress progress = new TRFlashImageProgress(image);
                request.imageProgress.add(progress);
            }
        }

        TRErrorDelegate.safeInvoke(callback, error);
    }

    private void flashImages(TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRErrorDelegate callback) {
        request.state = TRDeviceFlashRequest.State.FlashImages;
        TRFlashProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        request.imageIndex = 0;
        flashNextImage(request, progressDelegate, callback);

    }

    private void flashNextImage(TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRErrorDelegate callback) {
        // The index walks imageProgress. Reaching the end with no error means every image
        // completed.
        if(request.imageIndex >= request.imageProgress.size()) {
            // complete - return no error
            TRErrorDelegate.safeInvoke(callback, null);
            return;
        }

        final TRFlashImageProgress progress = request.imageProgress.get(request.imageIndex);
        progress.state = TRFlashImageProgress.State.Transmit;
        progress.transmitTimer.markStart();
        progress.totalTimer.markStart();
        TRFlashProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        final ArrayList<byte[]> encodedFirmware = TRDatabase.getInstance().getFirmwareImageData(progress.image);

        final BrokerConfig settings = createBrokerSettings();
        BrokerSession.flashFirmwareFor(request.device, settings, request.errorMessage, encodedFirmware, (current, total) -> updateTransmitProgress(progress, progressDelegate, request, current, total), error -> onTransmitDone(progress, callback, request, progressDelegate, error));
    }

    private static void updateTransmitProgress(TRFlashImageProgress progress, TRFlashProgressDelegate callback, TRDeviceFlashRequest request, long current, long total) {
        // The fraction ranges from 0 to 1. For example, 50 of 200 gives 0.25. A total of 0 gives a
        // float NaN or infinity, not an exception.
        progress.transmitProgress = (float) current / (float) total;
        TRFlashProgressDelegate.safeInvokeOnMainThread(callback, request);
    }

    private void onTransmitDone(TRFlashImageProgress progress, TRErrorDelegate callback, TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRError error) {
        progress.transmitTimer.markEnd();

        if(error != null) {
            TRErrorDelegate.safeInvoke(callback, error);
            return;
        }
        else if(request.getRunning()) {
            TRError cancelError = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            TRErrorDelegate.safeInvoke(callback, cancelError);
            return;
        }

        progress.state = TRFlashImageProgress.State.WaitForReboot;
        progress.rebootTimer.markStart();
        TRFlashProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        // wait for the device to reboot
        waitForDeviceAfterFlash(request.device, request.postFlashDiscoveryDelay, request.postFlashTimeout, error2 -> onRebootWaitDone(progress, callback, request, progressDelegate, error2));
    }

    private void onRebootWaitDone(TRFlashImageProgress progress, TRErrorDelegate callback, TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRError error) {
        progress.rebootTimer.markEnd();

        if(error != null) {
            TRErrorDelegate.safeInvoke(callback, error);
            return;
        }
        else if(request.getRunning()) {
            TRError cancelError = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            TRErrorDelegate.safeInvoke(callback, cancelError);
            return;
        }

        progress.state = TRFlashImageProgress.State.Verify;
        progress.verifyTimer.markStart();
        TRFlashProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        final BrokerConfig settings = createBrokerSettings();
        BrokerSession.readOneVersionFor(request.device, settings, request.errorMessage, progress.image.componentVersion.getComponent(), (version, error2) -> onVersionVerified(progress, callback, request, progressDelegate, version, error2));
    }

    private void onVersionVerified(TRFlashImageProgress progress, TRErrorDelegate callback, TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRComponentVersion version, TRError error2) {
        progress.verifyTimer.markEnd();
        progress.totalTimer.markEnd();

        if(error2 != null) {
            TRErrorDelegate.safeInvoke(callback, error2);
            return;
        }
        else if(request.getRunning()) {
            TRError cancelError = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            TRErrorDelegate.safeInvoke(callback, cancelError);
            return;
        }

        TrLogger.logDebug(getClass(), "flashOneImage", "Version Check: " + version.getShortName() + ", Expected: " + progress.image.getVersionString());

        // Is this the version we expected?
        if((version.getMajor() != progress.image.componentVersion.getMajor()) || (version.getMinor() != progress.image.componentVersion.getMinor())) {
            TRError verifyError = new TRError(TRFrameworkError.TRFrameworkErrorPostFlashDiscoveryFailed);
            TRErrorDelegate.safeInvoke(callback, verifyError);
            return;
        }

        // we did it!
        progress.state = TRFlashImageProgress.State.Complete;
        TRFlashProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        // do the next image
        ++request.imageIndex;
        flashNextImage(request, progressDelegate, callback);
    }

    private void finishFlashing(TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRErrorDelegate callback) {
        request.state = TRDeviceFlashRequest.State.Finish;
        TRFlashProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        final BrokerConfig settings = createBrokerSettings();
        // A null voltage threshold is passed to the finish call.
        BrokerSession.writeRtcFor(request.device, settings, request.errorMessage, (Long) null /* voltageThreshold */, error -> onFlashFinished(callback, request, progressDelegate, error));
    }

    private void onFlashFinished(TRErrorDelegate callback, TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRError error) {
        if(error != null) {
            TRErrorDelegate.safeInvoke(callback, error);
            return;
        }
        else if(request.getRunning()) {
            TRError cancelError = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            TRErrorDelegate.safeInvoke(callback, cancelError);
            return;
        }

        // read the config back after flashing
        final BrokerConfig settings = createBrokerSettings();
        // The config is read back so the database records the versions now on the device.
        BrokerSession.readAllVersionsFor(request.device, settings, request.errorMessage, (config, error2) -> saveFlashedConfig(callback, request, progressDelegate, config, error2));
    }

    private static void saveFlashedConfig(TRErrorDelegate callback, TRDeviceFlashRequest request, TRFlashProgressDelegate progressDelegate, TRBrokerConfig config, TRError error2) {
        if(error2 != null) {
            TRErrorDelegate.safeInvoke(callback, error2);
            return;
        }
        else if(request.getRunning()) {
            TRError cancelError = new TRError(TRFrameworkError.TRFrameworkErrorUserCancelled);
            TRErrorDelegate.safeInvoke(callback, cancelError);
            return;
        }

        // save the new config in the database
        if(config != null) {
            DeviceEntity deviceEntity = DeviceEntity.fromFirmwareConfig(config);
            TRDatabase.getInstance().saveRecord(DeviceEntity.class, deviceEntity);

            TRDatabase.getInstance().logTrackingStop(request.device.timing);
        }

        request.state = TRDeviceFlashRequest.State.Complete;
        TRFlashProgressDelegate.safeInvokeOnMainThread(progressDelegate, request);

        // notify delegate that we are done
        TRErrorDelegate.safeInvoke(callback, null);
    }

    /**
     * Cancels both named timers. This is called on every exit from the post-flash wait, so a stale
     * timer cannot fire a second callback.
     */
    private void cancelFlashTimers() {
        UUTimer.cancelActiveTimer("FlashFirmware_PostScanTimer");
        UUTimer.cancelActiveTimer("FlashFirmware_PostDiscoveryDelay");
    }

    private void waitForDeviceAfterFlash(final TRDevice device, final long delayMillis, long timeoutMillis, final TRErrorDelegate callback) {
        TRDiscoveryRequest request = TRDiscoveryRequest.discoveryRequest();
        // Null delegates are set for should-connect and should-authenticate during the wait.
        request.setDeviceShouldConnectDelegate(null /* delegate */);
        request.setDeviceShouldAuthenticateDelegate(null /* delegate */);
        request.setDelegate(new TRDiscoveryRequest.TRDiscoveryDelegate() {
            @Override
            public void discoveryError(boolean discoveryFailed, TRError error) {
                stopDiscovery();
                cancelFlashTimers();

                TRErrorDelegate.safeInvoke(callback, error);
            }

            @Override
            public void discoveryStarted() {
            }

            @Override
            public void nearbyDevicesChanged(ArrayList<TRDevice> devices) {
                // look through the devices for a serial number match
                boolean found = false;
                for(TRDevice discovered : devices) {
                    // Devices are matched by serial number only.
                    if(StringUtil.areEqual(discovered.getSerialNumber(), device.getSerialNumber())) {
                        found = true;
                        break;
                    }
                }

                if(found) {
                    stopDiscovery();
                    cancelFlashTimers();

                    TrLogger.logDebug(getClass(), "scanForDevice", "Sleeping for " + delayMillis + " millis after broker beacon'd after flashing");
                    // After the device reappears, the wait continues for delayMillis before
                    // verifying, giving it time to settle.
                    UUTimer.startTimer("FlashFirmware_PostDiscoveryDelay", delayMillis, null /* userInfo */, this::onDiscoveryDelayElapsed);
                }
            }

            private void onDiscoveryDelayElapsed(UUTimer timer, Object userInfo) {
                cancelFlashTimers();
                TRErrorDelegate.safeInvoke(callback, null);
            }

            @Override
            public void discoveryEnded() {
            }
        });

        // The overall timeout is armed before discovery starts. Whichever fires first cancels both
        // timers.
        UUTimer.startTimer("FlashFirmware_PostScanTimer", timeoutMillis, null /* userInfo */, (timer, userInfo) -> onFlashDiscoveryTimeout(callback, timer, userInfo));
        startDiscovery(request);
    }

    private void onFlashDiscoveryTimeout(TRErrorDelegate callback, UUTimer timer, Object userInfo) {
        stopDiscovery();
        cancelFlashTimers();

        TRError postFlashError = new TRError(TRFrameworkError.TRFrameworkErrorPostFlashDiscoveryFailed);
        TRErrorDelegate.safeInvoke(callback, postFlashError);
    }

    public void setPendingPin(String pin) {
        TRDatabase.getInstance().setPendingUserPin(pin);
    }

    private interface InstallStep {
        void executeAction(TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback);

        /**
         * Exceptions thrown by a step are logged and reported to the step's callback as an
         * undefined error, so the install still completes.
         */
        static void safeExecute(InstallStep step, TRDeviceInstallRequest request, TRInstallProgressDelegate progressDelegate, TRErrorDelegate callback) {
            try {
                step.executeAction(request, progressDelegate, callback);
            }
            catch(Exception e) {
                TrLogger.logInfoError(InstallStep.class, "safeInvoke", e);
                TRErrorDelegate.safeInvoke(callback, new TRError(TRFrameworkError.TRFrameworkErrorUndefined, e));
            }
        }
    }

    /**
     * Inner, non-static class, so notifyErrorDelegate can reach the outer framework. Subclasses
     * call framework.super().
     */
    abstract class ErrorTask extends AsyncTask {
        private TRErrorDelegate callback;

        @Override
        protected Object doInBackground(Object[] params) {
            return runInBackground((TRErrorDelegate[]) params);
        }

        @Override
        protected void onPostExecute(Object error) {
            onTaskResult((TRError) error);
        }

        protected TRError runInBackground(TRErrorDelegate... callbacks) {
            TRError error;

            // Only the first delegate passed to execute is used.
            this.callback = callbacks[0];

            try {
                error = performAction();
            }
            catch(Exception e) {
                TrLogger.logInfoError(getClass(), "doInBackground", e);
                // An exception from performAction becomes an undefined error carrying the
                // exception.
                error = new TRError(TRFrameworkError.TRFrameworkErrorUndefined, e);
            }

            return error;
        }

        protected void onTaskResult(TRError error) {
            // onPostExecute runs on the main thread, so this notifies inline.
            notifyErrorDelegate(error, callback);
        }

        protected abstract TRError performAction();
    }

    abstract class PairResultTask extends AsyncTask {
        private TRLongDelegate callback;

        @Override
        protected Object doInBackground(Object[] params) {
            return executeWith((TRLongDelegate[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            @SuppressWarnings("unchecked")
            Pair<Long, TRError> pair = (Pair<Long, TRError>) result;
            onResult(pair);
        }

        protected Pair<Long, TRError> executeWith(TRLongDelegate... callbacks) {
            @SuppressWarnings("UnnecessaryLocalVariable")
            Pair<Long, TRError> pair;

            this.callback = callbacks[0];

            try {
                pair = runInBackground();
            }
            catch(Exception e) {
                TrLogger.logInfoError(getClass(), "doInBackground", e);
                TRError error = new TRError(TRFrameworkError.TRFrameworkErrorUndefined, e);
                pair = new Pair<>(null, error);
            }

            return pair;
        }

        protected void onResult(Pair<Long, TRError> pair) {
            // A null pair reports a null count and a null error to the callback.
            if(pair != null) {
                notifyCountDelegate(pair.first, pair.second, callback);
            }
            else {
                // exception state
                notifyCountDelegate(null /* count */, null /* error */, callback);
            }
        }

        protected abstract Pair<Long, TRError> runInBackground();
    }

    /**
     * Static, unlike the others, because its result goes through the static notifyDeviceList.
     */
    abstract static class DeviceListTask extends AsyncTask {
        private TRDeviceListDelegate callback;

        @Override
        protected Object doInBackground(Object[] params) {
            return executeWith((TRDeviceListDelegate[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            @SuppressWarnings("unchecked")
            ArrayList<TRDevice> list = (ArrayList<TRDevice>) result;
            onResult(list);
        }

        protected ArrayList<TRDevice> executeWith(TRDeviceListDelegate... callbacks) {
            ArrayList<TRDevice> list;

            this.callback = callbacks[0];

            try {
                list = runInBackground();
            }
            catch(Exception e) {
                TrLogger.logInfoError(getClass(), "doInBackground", e);
                // On failure the callback gets a null list and a null error, not an error object.
                list = null;
            }

            return list;
        }

        protected void onResult(ArrayList<TRDevice> resultList) {
            notifyDeviceList(resultList, null /* error */, callback);
        }

        protected abstract ArrayList<TRDevice> runInBackground();
    }

	/**
	 * Base class for receiving callbacks from requests from the Services TR SDK. To handle the response from the SDK, subclass this class and assign an instance of that class to the "callback" parameter.
	 */
	public static interface TRErrorDelegate {

		/**
		 * Invoked on completion of the request. If the error is null, the operation was successful.
		 * @param error the operation error or null if no error
		 */
		public void onComplete(TRError error);

		/**
		 * Exceptions thrown by the callback are logged and not rethrown. Runs on the calling
		 * thread.
		 */
		static void safeInvoke(TRErrorDelegate callback, TRError error) {
			try {
				callback.onComplete(error);
			}
			catch(Exception e) {
				TrLogger.logInfoError(TRErrorDelegate.class, "safeInvoke", e);
			}
		}
	}
	
	/**
	 * Base class for receiving ping callbacks from the Services TR Framework. To handle the response from the pingServer request , subclass this class and assign an instance of that class to the "callback" parameter
	 */
	public interface TRPingDelegate {
		/**
		 * Invoked on completion of the ping request.
		 * @param error			null if request was successful; otherwise, contains the resulting error.
		 * @param responseData	return data from the server.
		 * @param responseTime	the response time in milliseconds.
		 */
        void onComplete(TRError error, JSONObject responseData, long responseTime);
	}

    /**
     * Handles the response from {@link #listAuthorizedDevices(long, long, TRFramework.TRDeviceListDelegate) listAuthorizedDevices method}. To handle the response from the SDK, subclass this and assign an instance of that subclass to the "callback" parameter.
     */
    public static interface TRDeviceListDelegate {

        /**
         * Invoked on completion of listAuthorizedDevices. If repsonse contains no error, the list contain a list of device that meet the conditions
         * @param list the list of devices meeting request conditions, if no error occurred
         * @param error the operation error, if an error occurred, or null if no error
         */
        void onComplete(ArrayList<TRDevice> list, TRError error);
    }

    /**
     * Handles the response from {@link #listDeviceNames(TROwner, TRFramework.TRDeviceNameListDelegate)} method. To handle the response from the SDK, subclass this and assign an instance of that subclass to the "callback" parameter.
     */
    public interface TRDeviceNameListDelegate {

        /**
         * Invoked on completion of listDeviceNames.
         * @param list the list of DeviceNames available for the owner.
         */
        void onComplete(ArrayList<TRDeviceName> list);
    }

    /**
     * Handles the response from {@link #listFirmwareSets(TRFirmwareSetDelegate)} method. To handle the response from the SDK, subclass this and assign an instance of that subclass to the "callback" parameter.
     */
    public interface TRFirmwareSetDelegate {
        /**
         * Invoked on completion of listFirmwareSets.
         * @param set the list of TRFirmwareSet types
         */
        void onComplete(ArrayList<TRFirmwareSet> set);
    }

    /**
     * Handles the response from {@link #listOwners(TROwnerListDelegate)} method. To handle the response from the SDK, subclass this and assign an instance of that subclass to the "callback" parameter.
     */
    public static interface TROwnerListDelegate {
        void onComplete(ArrayList<TROwner> owners, TRError error);
    }

    /**
     * Handles the response from {@link #countAuthorizedDevices(TRLongDelegate)} method. To handle the response from the SDK, subclass this and assign an instance of that subclass to the "callback" parameter.
     */
    public static interface TRLongDelegate {

        /**
         * Invoked on completion of countAuthorizedDevices. If no error was returned, the count represents the number of devices meeting the conditions.
         * @param count the number of devices
         * @param error the operation error or null if no error
         */
        public void onComplete(Long count, TRError error);
    }

    @SuppressWarnings("unused")
	public static interface TRReadBrokerConfigDelegate {
        public void onComplete(TRBrokerConfig config, TRError error);
    }

    @SuppressWarnings("unused")
	public static interface TRDeviceDelegate {
        public void onComplete(TRDevice device);
    }

    @SuppressWarnings("unused")
	public static interface TRDeviceActionDelegate {
        public void onComplete(TRDevice device, boolean opened, TRError error);
    }

    @SuppressWarnings("unused")
	public static interface TRInstallProgressDelegate {
        public void onInstallProgress(TRDeviceInstallRequest request);

        static void deliverInstallProgress(TRInstallProgressDelegate callback, TRDeviceInstallRequest request) {
            callback.onInstallProgress(request);
        }

        static void safeInvokeOnMainThread(TRInstallProgressDelegate callback, TRDeviceInstallRequest request) {
            MainThread.post(() -> deliverInstallProgress(callback, request));
        }
    }

    @SuppressWarnings("unused")
	public static interface TRInstallCompletionDelegate {
        public void onInstallComplete(TRDeviceInstallRequest request, TRError error);

        static void deliverInstallComplete(TRInstallCompletionDelegate callback, TRDeviceInstallRequest request, TRError error) {
            callback.onInstallComplete(request, error);
        }

        static void safeInvokeOnMainThread(TRInstallCompletionDelegate callback, TRDeviceInstallRequest request, TRError error) {
            MainThread.post(() -> deliverInstallComplete(callback, request, error));
        }

        /**
         * Runs on the calling thread, unlike safeInvokeOnMainThread above.
         */
        static void safeInvoke(TRInstallCompletionDelegate callback, TRDeviceInstallRequest request, TRError error) {
            try {
                callback.onInstallComplete(request, error);
            }
            catch(Exception e) {
                TrLogger.logInfoError(TRInstallProgressDelegate.class, "safeInvoke", e);
            }
        }
    }

    @SuppressWarnings("unused")
    public static interface TRFlashProgressDelegate {
        public void onFlashProgress(TRDeviceFlashRequest request);

        static void deliverFlashProgress(TRFlashProgressDelegate callback, TRDeviceFlashRequest request) {
            callback.onFlashProgress(request);
        }

        static void safeInvokeOnMainThread(TRFlashProgressDelegate callback, TRDeviceFlashRequest request) {
            MainThread.post(() -> deliverFlashProgress(callback, request));
        }
    }

    @SuppressWarnings("unused")
    public static interface TRFlashCompletionDelegate {
        public void onFlashComplete(TRDeviceFlashRequest request, TRError error);

        static void deliverFlashComplete(TRFlashCompletionDelegate callback, TRDeviceFlashRequest request, TRError error) {
            callback.onFlashComplete(request, error);
        }

        static void safeInvokeOnMainThread(TRFlashCompletionDelegate callback, TRDeviceFlashRequest request, TRError error) {
            MainThread.post(() -> deliverFlashComplete(callback, request, error));
        }
    }

	/**
	 * Base class for receiving callbacks for the state of the Bluetooth connection. To handle the response from the SDK, subclass this and assign an instance of that subclass to the "callback" parameter.
	 */
	public interface BluetoothStateWatcher {

		/**
		 * Invoked upon change in the bluetooth state.
		 * 
		 * @param state the new bluetooth state
		 */
		public void onBluetoothStateChanged(Integer state);
	}

    /**
     * An object to initialize the SDK with the following options.
     */
    public static class InitOptions {

        /**
         * Null means leave the stored autosync setting unchanged.
         */
        private Boolean autosyncEnabled;

        /**
         * Gets a value indicating whether the automation synchronization should be enabled when initializing the SDK.
         * @return true if the synchronization should be enabled; false if it should be disabled
         */
        public Boolean getAutosyncEnabled() {
            return autosyncEnabled;
        }

        /**
         * Sets a value indicating whether the automation synchronization should be enabled when initializing the SDK.
         * @param autosyncEnabled boolean value indicating whether the synchronization will be enabled.
         */
        public void setAutosyncEnabled(Boolean autosyncEnabled) {
            this.autosyncEnabled = autosyncEnabled;
        }
    }

	@SuppressWarnings("unused")
	@Deprecated
	public final TRDevice getActiveDevice() {
		// Always returns null. Use getActiveDevices instead.
		return null;
	}

	@SuppressWarnings("unused")
	@Deprecated
	public final TRHostSession getActiveHostSession() {
		// Always returns null. Use listActiveHostSessions instead.
		return null;
	}
}
