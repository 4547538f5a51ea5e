/*
 * A process-wide singleton whose methods are meant to run in order. init stores the application
 * and partner UUID, and authenticate picks the base URL and saves the auth code. initialize saves
 * the first key id and the downloaded key, and startScanning builds its lock list from that saved
 * key. State passes between them through the private preferences file rather than fields, so it
 * outlives the process. A Scan object owns each Bluetooth search and open, and at most one is
 * live.
 */
package com.miviza.sdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miviza.okdrksdk.blessed.BluetoothPeripheral;
import com.miviza.okdrksdk.data.Api.WebService;
import com.miviza.okdrksdk.data.model.fetchKey.FetchKeyResponse;
import com.miviza.okdrksdk.data.model.fetchKey.FetchModule;
import com.miviza.okdrksdk.data.model.fetchKey.FetchRoom;
import com.miviza.okdrksdk.data.model.personalize.DeviceRegistrationResponse;
import com.miviza.okdrksdk.data.model.personalize.DevicesResponse;
import com.miviza.okdrksdk.data.model.personalize.PersonalizeRequest;
import com.miviza.okdrksdk.data.model.sync.Room;
import com.miviza.okdrksdk.data.model.sync.SyncData;
import com.miviza.okdrksdk.data.model.sync.SyncResponse;
import com.miviza.okdrksdk.helper.BleListener;
import com.miviza.okdrksdk.utility.Constants;
import com.miviza.sdk.Utilities.OpenkeyLog;
import com.miviza.sdk.api.response.session.SessionResponse;
import com.miviza.sdk.interfaces.OpenKeyCallBack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The guest-key SDK: authenticate a guest's auth code (the device is registered with the backend
 * once), download the guest's keys, then scan for a room's lock modules and open one with its key
 * payload. Backend calls run off the main thread; every callback comes on the main thread.
 *
 * The backend is reached at the base URL stored in the SDK's preferences under
 * {@link Constants#BASE_URL}, else at the live or sandbox URL chosen by {@link #authenticate}. The
 * app's UUID given to {@link #init} is the partner access key; the auth code is the bearer token.
 */
public final class OpenKeyManager {

    /**
     * Name of the private preferences file holding the auth code, key id, stored key response and
     * room titles.
     */
    public static final String PREFS = "openkey_sdk";
    public static final String LIVE_BASE_URL = "https://api.miviza.example/";
    public static final String SANDBOX_BASE_URL = "https://sandbox.miviza.example/";
    /**
     * Counted from the start of a scan, and also covering the connect and open that follow. When
     * it passes, the scan reports "Lock not found".
     */
    public static final long SCAN_TIMEOUT_MS = 15_000L;
    private static final String MOBILE_KEY_ID = "mobile_key_id";

    private static OpenKeyManager instance;

    /**
     * One thread, so backend calls run one at a time in the order they were queued.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The same Gson maps responses in Retrofit and writes the key response and room list to
     * preferences, so stored JSON reads back with the same mapping.
     */
    private final Gson gson = new Gson();
    private Application application;
    private String uuid;
    /**
     * Null until authenticate runs; until then, web falls back to the stored or live URL.
     */
    private String baseUrl;
    private Scan scan;

    private OpenKeyManager() {
    }

    public static synchronized OpenKeyManager getInstance() {
        if (instance == null) {
            instance = new OpenKeyManager();
        }
        return instance;
    }

    /**
     * Must run before every other method, since they reach preferences through this application;
     * startScanning and getKey do so without a null check.
     */
    public void init(Application application, String uuid) {
        this.application = application;
        this.uuid = uuid;
        prefs().edit().putString(Constants.UUID_DRK_KEY, uuid).apply();
    }

    public void authenticate(final String authCode, final OpenKeyCallBack callBack, final Boolean live) {
        if (application == null) {
            main.post(() -> callBack.sessionFailure("SDK not initialized", "0"));
            return;
        }
        // A URL saved under Constants.BASE_URL wins. Otherwise only an explicit false picks the
        // sandbox, so null means live.
        baseUrl = prefs().getString(Constants.BASE_URL, Boolean.FALSE.equals(live) ? SANDBOX_BASE_URL : LIVE_BASE_URL);
        io.execute(() -> {
            try {
                final WebService web = web();
                // One date serves as both the request header and the signed text, so the backend
                // can check the signature against the header it received.
                final String date = httpDate();
                final Response<DevicesResponse> check = web.checkDevicePersonalize(uuid, bearer(authCode), date).execute();
                // 401 and 403 mean the auth code was refused, so registration is not tried.
                if (check.code() == 401 || check.code() == 403) {
                    main.post(() -> callBack.sessionFailure("Auth code refused", String.valueOf(check.code())));
                    return;
                }
                final DevicesResponse devices = check.body();
                // A missing, unsuccessful or empty answer means the device is not yet registered.
                // It then registers with a fresh random nonce and the HMAC of date and nonce.
                if (devices == null || !Boolean.TRUE.equals(devices.getSuccess()) || devices.getData() == null) {
                    final String nonce = UUID.randomUUID().toString();
                    final Response<DeviceRegistrationResponse> registration =
                            web.devicePersonalize(uuid, sign(authCode, date, nonce), date, new PersonalizeRequest(nonce)).execute();
                    final DeviceRegistrationResponse registered = registration.body();
                    if (registered == null || !registered.getSuccess()) {
                        main.post(() -> callBack.sessionFailure("Device registration failed", String.valueOf(registration.code())));
                        return;
                    }
                }
                // The auth code is saved only once the device is known or registered; initialize
                // and getKey report failure without it.
                prefs().edit().putString(Constants.MOBILE_KEY, authCode).putBoolean(Constants.DEVICE_REGISTRED, true).apply();
                main.post(() -> callBack.sessionResponse(new SessionResponse(true, "Session started")));
            } catch (IOException | RuntimeException e) {
                OpenkeyLog.e("authenticate: " + e);
                main.post(() -> callBack.sessionFailure(String.valueOf(e.getMessage()), "0"));
            }
        });
    }

    /** Lists the guest's keys and downloads the first; reports its rooms. */
    public void initialize(final OpenKeyCallBack callBack) {
        final String authCode = authCode();
        if (authCode == null) {
            main.post(() -> callBack.initializationFailure("Not authenticated"));
            return;
        }
        io.execute(() -> {
            try {
                final Response<SyncResponse> sync = web().getSync(uuid, bearer(authCode), httpDate()).execute();
                final SyncResponse body = sync.body();
                if (body == null || !Boolean.TRUE.equals(body.getSuccess()) || body.getData() == null) {
                    main.post(() -> callBack.initializationFailure("Key list failed: " + sync.code()));
                    return;
                }
                // The first entry with an id wins, and the rest of the list is ignored.
                Integer keyId = null;
                for (SyncData data : body.getData()) {
                    if (data != null && data.getId() != null) {
                        keyId = data.getId();
                        break;
                    }
                }
                if (keyId == null) {
                    main.post(() -> callBack.initializationFailure("No mobile keys"));
                    return;
                }
                prefs().edit().putInt(MOBILE_KEY_ID, keyId).apply();
                final ArrayList<String> rooms = download(authCode, keyId);
                // Unlike getKey, a key with no rooms counts as a failure here.
                if (rooms == null || rooms.isEmpty()) {
                    main.post(() -> callBack.initializationFailure("No rooms in the mobile key"));
                    return;
                }
                // Both callbacks run in one main-thread task, so the room titles arrive before
                // initializationSuccess.
                main.post(() -> {
                    callBack.getOKCandOkModuleMobileKeysResponse(rooms, true);
                    callBack.initializationSuccess();
                });
            } catch (IOException | RuntimeException e) {
                OpenkeyLog.e("initialize: " + e);
                main.post(() -> callBack.initializationFailure(String.valueOf(e.getMessage())));
            }
        });
    }

    /** Downloads the guest's key again. */
    public void getKey(final OpenKeyCallBack callBack) {
        final String authCode = authCode();
        // -1 marks that no id is saved, which holds until initialize has stored one.
        final int keyId = prefs().getInt(MOBILE_KEY_ID, -1);
        if (authCode == null || keyId < 0) {
            main.post(() -> callBack.isKeyAvailable(false, "Not initialized"));
            return;
        }
        io.execute(() -> {
            try {
                final ArrayList<String> rooms = download(authCode, keyId);
                // Null means the backend refused. An empty room list still reports the key as
                // available.
                if (rooms == null) {
                    main.post(() -> callBack.isKeyAvailable(false, "Key download failed"));
                    return;
                }
                main.post(() -> {
                    callBack.isKeyAvailable(true, null);
                    callBack.getOKCandOkModuleMobileKeysResponse(rooms, true);
                });
            } catch (IOException | RuntimeException e) {
                main.post(() -> callBack.isKeyAvailable(false, String.valueOf(e.getMessage())));
            }
        });
    }

    /** Scans for the lock modules of the room (any room of the key when null) and opens the first found. */
    public void startScanning(final OpenKeyCallBack callBack, final String room) {
        // Works only from the key saved by an earlier initialize or getKey; nothing is fetched
        // here.
        final List<FetchModule> modules = modules(room);
        if (modules.isEmpty()) {
            main.post(() -> callBack.stopScan(false, "No key for room " + room));
            return;
        }
        final BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        // A missing manager, a missing adapter or a disabled adapter all lead to "Bluetooth is
        // off".
        final BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            main.post(() -> callBack.stopScan(false, "Bluetooth is off"));
            return;
        }
        // The earlier scan is stopped and its connection closed without calling its callback, so
        // only the new caller gets stopScan.
        if (scan != null) {
            scan.end();
        }
        scan = new Scan(callBack, modules, scanner);
        scan.start();
    }

    /** Fetches and stores the key; the titles of its rooms, or null if the backend refused. */
    private ArrayList<String> download(String authCode, int keyId) throws IOException {
        final Response<FetchKeyResponse> fetched = web().fetchKeys(uuid, bearer(authCode), httpDate(), keyId).execute();
        final FetchKeyResponse key = fetched.body();
        // Returns null only for a refusal; network errors propagate as IOException to the caller's
        // catch.
        if (key == null || !Boolean.TRUE.equals(key.getSuccess()) || key.getData() == null) {
            return null;
        }
        // The whole response is stored so modules can later rebuild the lock list without a
        // network call.
        prefs().edit().putString(Constants.FETCH_KEYS_RESPONSE, gson.toJson(key)).apply();
        final ArrayList<String> rooms = new ArrayList<>();
        // A key without a rooms list yields an empty list, not null.
        if (key.getData().getRooms() != null) {
            for (FetchRoom fetchRoom : key.getData().getRooms()) {
                rooms.add(fetchRoom.getTitle());
            }
        }
        prefs().edit().putString(Constants.ARRAY_LIST, gson.toJson(rooms)).apply();
        return rooms;
    }

    private List<FetchModule> modules(String room) {
        final List<FetchModule> modules = new ArrayList<>();
        final String stored = prefs().getString(Constants.FETCH_KEYS_RESPONSE, null);
        final FetchKeyResponse key = stored == null ? null : gson.fromJson(stored, FetchKeyResponse.class);
        if (key == null || key.getData() == null || key.getData().getRooms() == null) {
            return modules;
        }
        for (FetchRoom fetchRoom : key.getData().getRooms()) {
            // A null room takes modules from every room. Otherwise a room matches when its title
            // or id equals the given string.
            if ((room == null || room.equals(fetchRoom.getTitle()) || room.equals(fetchRoom.getId())) && fetchRoom.getModules() != null) {
                for (FetchModule module : fetchRoom.getModules()) {
                    // checkBluetoothAddress accepts only upper-case hex, so the MAC is upper-cased
                    // first. Modules with no MAC, a malformed one or no payload are dropped, which
                    // lets Scan use both fields without checks.
                    if (module.getMac() != null && BluetoothAdapter.checkBluetoothAddress(module.getMac().toUpperCase(Locale.US)) && module.getPayload() != null) {
                        modules.add(module);
                    }
                }
            }
        }
        return modules;
    }

    private SharedPreferences prefs() {
        return application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String authCode() {
        // Null both before init and before a successful authenticate.
        return application == null ? null : prefs().getString(Constants.MOBILE_KEY, null);
    }

    private WebService web() {
        // A new Retrofit client per call, built on the current base URL, which Retrofit requires
        // to end with a slash.
        return new Retrofit.Builder().baseUrl(baseUrl == null ? prefs().getString(Constants.BASE_URL, LIVE_BASE_URL) : baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson)).build().create(WebService.class);
    }

    private static String bearer(String authCode) {
        return "Bearer " + authCode;
    }

    private static String httpDate() {
        // The US locale keeps day and month names in English on any device. A new formatter per
        // call keeps one SimpleDateFormat from being shared between threads.
        final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /** Device registration signature: Base64 of HMAC-SHA256 over "date\nnonce", keyed with the auth code. */
    static String sign(String authCode, String date, String nonce) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(authCode.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal((date + "\n" + nonce).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One scan for a room's modules and the opening of the first one found. */
    private final class Scan extends ScanCallback implements BleListener {
        private final OpenKeyCallBack callBack;
        private final List<FetchModule> modules;
        private final BluetoothLeScanner scanner;
        /**
         * The timeout reuses onScanStopped, so an expired scan ends like any other "Lock not
         * found".
         */
        private final Runnable timeout = this::onScanStopped;
        /**
         * Set by the first scan result and never replaced, so at most one module is opened per
         * scan.
         */
        private BluetoothPeripheral peripheral;
        private boolean scanning;
        private boolean done;

        Scan(OpenKeyCallBack callBack, List<FetchModule> modules, BluetoothLeScanner scanner) {
            this.callBack = callBack;
            this.modules = modules;
            this.scanner = scanner;
        }

        void start() {
            final List<ScanFilter> filters = new ArrayList<>();
            for (FetchModule module : modules) {
                // One filter per module MAC, so only the room's modules are reported. ScanFilter
                // needs valid upper-case addresses, which modules already ensured.
                filters.add(new ScanFilter.Builder().setDeviceAddress(module.getMac().toUpperCase(Locale.US)).build());
            }
            // The timeout is posted before the scan starts, so even a scan that never reports
            // anything still ends.
            main.postDelayed(timeout, SCAN_TIMEOUT_MS);
            scanning = true;
            scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), this);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results can still arrive after stopScan was asked for. The peripheral and done
            // checks keep a second device from being opened.
            if (!done && peripheral == null) {
                onDeviceList(result, new BluetoothPeripheral(result.getDevice()));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            finish(false, "Scan failed: " + errorCode);
        }

        @Override
        public void onDeviceList(ScanResult scanresult, BluetoothPeripheral found) {
            stopScanning();
            peripheral = found;
            for (FetchModule module : modules) {
                // Stored MACs may differ in case from the reported address, so the match ignores
                // case. If none matches, nothing opens and the pending timeout ends the scan.
                if (module.getMac().equalsIgnoreCase(found.getAddress())) {
                    // The payload is stored as Base64 and sent to the module as raw bytes. This
                    // Scan receives the module's answer.
                    found.open(application, Base64.decode(module.getPayload(), Base64.DEFAULT), this);
                    return;
                }
            }
        }

        @Override
        public void onFeedback(String type, boolean isSuccessful) {
            // The error text is null on success.
            finish(isSuccessful, isSuccessful ? null : "Lock refused the key");
        }

        @Override
        public void onBatteryUpdate(double batteryLevel) {
            // The battery level is only logged, never passed to the app's callback.
            OpenkeyLog.d("Lock battery " + batteryLevel + " %");
        }

        @Override
        public void onNonce() {
            // The modules take the key payload as it is; no nonce exchange.
        }

        @Override
        public void onScanStopped() {
            finish(false, "Lock not found");
        }

        private void finish(boolean opened, String error) {
            // Every path to the app's stopScan goes through here, so the callback fires at most
            // once per scan.
            if (done) {
                return;
            }
            end();
            main.post(() -> callBack.stopScan(opened, error));
        }

        /**
         * Also called by startScanning to drop a scan silently. It marks the scan done, cancels
         * the timeout, stops scanning and closes any connection, whose own finished flag then
         * blocks further feedback.
         */
        void end() {
            done = true;
            main.removeCallbacks(timeout);
            stopScanning();
            if (peripheral != null) {
                peripheral.disconnect();
            }
            // Cleared only if no newer Scan has replaced this one, so ending an old scan cannot
            // drop the current one.
            if (scan == this) {
                scan = null;
            }
        }

        private void stopScanning() {
            // Ensures stopScan is called at most once for each start.
            if (scanning) {
                scanning = false;
                scanner.stopScan(this);
            }
        }
    }
}
