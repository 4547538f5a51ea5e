/*
 * attach must run first, and setContext before any call that touches stored keys, because both
 * fields stay null until then. Backend results arrive through the status callbacks, update the
 * registration keys and file list in SharedPreferences, and then fire dispatcher events. Requests
 * to the plugin go out through sdkCommand as JSON operations whose sdkStatus reply is checked,
 * while reader events from the plugin are only forwarded to the dispatcher. Failures are rethrown
 * as SdkException, keeping the cause's status where one exists.
 */
package com.telmerex.mobile.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkBaseEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkPasswordEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkRegistrationEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkSynchronizeEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexNeonFileEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexReaderEventListener;
import com.telmerex.mobile.sdk.api.model.FileDefinitionIdentifier;
import com.telmerex.mobile.sdk.api.model.FileDetails;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.api.model.NameValuePair;
import com.telmerex.mobile.sdk.api.model.NotificationChannel;
import com.telmerex.mobile.sdk.api.model.PushProvider;
import com.telmerex.mobile.sdk.api.types.BleRole;
import com.telmerex.mobile.sdk.backend.Backend;
import com.telmerex.mobile.sdk.backend.BackendException;
import com.telmerex.mobile.sdk.cache.InfoPool;
import com.telmerex.mobile.sdk.channel.ChannelManager;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusReason;
import com.telmerex.mobile.sdk.events.EventDispatcher;
import com.telmerex.mobile.sdk.files.FileException;
import com.telmerex.mobile.sdk.files.FileManager;
import com.telmerex.mobile.sdk.model.AddressingMode;
import com.telmerex.mobile.sdk.model.ConfigScope;
import com.telmerex.mobile.sdk.model.ConnectionType;
import com.telmerex.mobile.sdk.model.DeviceInfo;
import com.telmerex.mobile.sdk.model.HardwareStatus;
import com.telmerex.mobile.sdk.model.KeyFileFormat;
import com.telmerex.mobile.sdk.model.file.FileHandle;
import com.telmerex.mobile.sdk.model.file.PerformanceLevel;
import com.telmerex.mobile.sdk.plugin.PluginBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's core: it keeps the registration with the backend and the key files, feeds the
 * backend's answers to the event dispatcher, hands backend commands and RF interface requests to
 * the plugin, and turns the plugin's reader events into SDK events.
 */
public class SdkCoreImpl implements SdkCore {
    /**
     * Name of the private SharedPreferences file that holds the keys instanceId, deviceId,
     * registered, files and the property.* entries.
     */
    private static final String PREFS = "telmerex_sdk_core";
    /**
     * Returned by getSdkVersion and getAppId. configurePlugin sends its US-ASCII bytes to the
     * plugin through SdkUtils.toHexString.
     */
    private static final String SDK_VERSION = "2.0.10";

    private Context context;
    private SharedPreferences prefs;
    private EventDispatcher events;
    private FileManager files;
    private ChannelManager channels;
    private InfoPool infoPool;
    private Backend backend;
    private PluginBridge plugin;

    /**
     * Set by start and cleared by shutdown; isActive, isReady and getState read it.
     */
    private boolean active;
    /**
     * Empty until setIdentifier runs. activateInterface parses it as a decimal long and uses 0
     * while it is empty.
     */
    private String identifier = "";
    /**
     * Set together with pushType by setPushRegistration or setKeyForDevice; getFirmwareVersion
     * returns it.
     */
    private String pushToken;
    /**
     * getKeyStore returns this provider, which stays NONE until a push registration is set.
     */
    private PushProvider pushType = PushProvider.NONE;
    /**
     * Both interfaces are false until start asks the plugin. getFileSettings and
     * getDefaultFileSettings return this same object.
     */
    private RfInterfaces supported = new RfInterfaces(false, false);
    private int timeout;
    /**
     * Cached by setOutputPower once the plugin has accepted the level. It is high until then and
     * is never read back from the plugin.
     */
    private PerformanceLevel outputPower = PerformanceLevel.high;
    /**
     * Set when processPacket fails with a FileException; getConfigStore hands it out once and
     * clears it.
     */
    private FileException pendingFileError;
    /**
     * Status of the latest markFileItem call; null before any.
     */
    private SdkStatus lastDeviceInfoStatus;

    /** Joins the parts the core drives; the manager builds them around this core. */
    public void attach(EventDispatcher events, FileManager files, ChannelManager channels, InfoPool infoPool,
                       Backend backend, PluginBridge plugin) {
        // Every later call dereferences these fields, so attach must come before anything else,
        // initialize included.
        this.events = events;
        this.files = files;
        this.channels = channels;
        this.infoPool = infoPool;
        this.backend = backend;
        this.plugin = plugin;
    }

    // ---- listeners ----

    @Override
    public void addBaseListener(TelmerexMobileSdkBaseEventListener baseListener) {
        // Each check runs on its own, so an object that implements several listener interfaces
        // joins every matching list. An object that matches none is ignored.
        if (baseListener instanceof TelmerexMobileSdkEventListener)
            events.addSdkListener((TelmerexMobileSdkEventListener) baseListener);
        if (baseListener instanceof TelmerexMobileSdkPasswordEventListener)
            events.addPasswordListener((TelmerexMobileSdkPasswordEventListener) baseListener);
        if (baseListener instanceof TelmerexMobileSdkRegistrationEventListener)
            events.addRegistrationListener((TelmerexMobileSdkRegistrationEventListener) baseListener);
        if (baseListener instanceof TelmerexMobileSdkSynchronizeEventListener)
            events.addSynchronizeListener((TelmerexMobileSdkSynchronizeEventListener) baseListener);
        if (baseListener instanceof TelmerexNeonFileEventListener)
            events.addNeonFileListener((TelmerexNeonFileEventListener) baseListener);
        if (baseListener instanceof TelmerexReaderEventListener)
            events.addReaderListener((TelmerexReaderEventListener) baseListener);
    }

    /**
     * The typed add and remove methods go straight to one dispatcher list, without the instanceof
     * sorting of addBaseListener.
     */
    @Override
    public void addEventListener(TelmerexMobileSdkEventListener l) {
        events.addSdkListener(l);
    }

    @Override
    public void addPasswordListener(TelmerexMobileSdkPasswordEventListener l) {
        events.addPasswordListener(l);
    }

    @Override
    public void addRegistrationListener(TelmerexMobileSdkRegistrationEventListener l) {
        events.addRegistrationListener(l);
    }

    @Override
    public void addSynchronizeListener(TelmerexMobileSdkSynchronizeEventListener l) {
        events.addSynchronizeListener(l);
    }

    @Override
    public void addNeonFileListener(TelmerexNeonFileEventListener l) {
        events.addNeonFileListener(l);
    }

    @Override
    public void addReaderListener(TelmerexReaderEventListener l) {
        events.addReaderListener(l);
    }

    @Override
    public void removeEventListener(TelmerexMobileSdkEventListener l) {
        events.removeSdkListener(l);
    }

    @Override
    public void removePasswordListener(TelmerexMobileSdkPasswordEventListener l) {
        events.removePasswordListener(l);
    }

    @Override
    public void removeRegistrationListener(TelmerexMobileSdkRegistrationEventListener l) {
        events.removeRegistrationListener(l);
    }

    @Override
    public void removeSynchronizeListener(TelmerexMobileSdkSynchronizeEventListener l) {
        events.removeSynchronizeListener(l);
    }

    @Override
    public void removeNeonFileListener(TelmerexNeonFileEventListener l) {
        events.removeNeonFileListener(l);
    }

    @Override
    public void removeReaderListener(TelmerexReaderEventListener l) {
        events.removeReaderListener(l);
    }

    // ---- life cycle and identity ----

    @Override
    public void setContext(Context context) {
        this.context = context;
        // All reads and writes of the stored keys go through this MODE_PRIVATE file, so setContext
        // must precede them.
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void initialize() throws SdkException {
        // Runs in this order: the plugin, then the backend bound to this core and initialized,
        // then the stored files loaded. The first exception stops the rest and is rewrapped
        // through statusOf.
        try {
            plugin.initialize();
            backend.bindCore(this);
            backend.initialize();
            files.load();
        } catch (Exception e) {
            throw new SdkException(statusOf(e), "initialize failed", e);
        }
    }

    @Override
    public void start() throws SdkException {
        active = true;
        // The plugin's answer replaces supported and is then given to ChannelManager, so both
        // agree on the radios.
        supported = interfacesOfPlugin();
        channels.applyCapabilities(supported);
        // Only files with isActive set are resent to the plugin; pushFileState skips those without
        // a name or not usable.
        for (FileHandle file : listSessions())
            if (file.isActive())
                pushFileState(file);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isReady() {
        // Needs start to have run and the stored registered flag to be true, which only
        // removeFileItemWithName writes.
        return active && !isUnregistered();
    }

    @Override
    public void shutdown() {
        active = false;
        events.release();
    }

    @Override
    public void reset() {
        // Clears every stored key, the registration and file list included, then calls
        // files.clear.
        prefs.edit().clear().apply();
        files.clear();
    }

    @Override
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /** The mobile app instance id the backend gave at registration start. */
    @Override
    public String getPushToken() {
        // Null before registration start. addFileItemWithName stores it, and a successful
        // cancelFileItem removes it.
        return prefs.getString("instanceId", null);
    }

    @Override
    public String getRegistrationId() {
        // The same stored instanceId that getPushToken returns.
        return getPushToken();
    }

    @Override
    public boolean isUnregistered() {
        // A missing flag counts as unregistered. addFileItemWithName writes false and
        // removeFileItemWithName writes true.
        return !prefs.getBoolean("registered", false);
    }

    public String getDeviceId() {
        // Null until removeFileItemWithName stores it.
        return prefs.getString("deviceId", null);
    }

    public void setPushRegistration(PushProvider type, String token) {
        pushType = type;
        pushToken = token;
    }

    @Override
    public PushProvider getKeyStore() {
        return pushType;
    }

    /** The push token of the app (device info). */
    @Override
    public String getFirmwareVersion() {
        // Null until setPushRegistration or setKeyForDevice supplies a token.
        return pushToken;
    }

    @Override
    public RfInterfaces getFileSettings() {
        return supported;
    }

    @Override
    public RfInterfaces getDefaultFileSettings() {
        return supported;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getAppId() {
        return SDK_VERSION;
    }

    @Override
    public String getLibraryName() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getSerialNumber() {
        return Build.MODEL;
    }

    @Override
    public String getModel() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getProperty(String key) {
        // Looks the key up with a "property." prefix, so "region" is read from "property.region";
        // null when absent.
        return prefs.getString("property." + key, null);
    }

    @Override
    public DeviceInfo getDeviceInfo() throws SdkException {
        try {
            // Any failure, checked or not, is rewrapped through statusOf, so callers see one
            // exception type.
            return infoPool.createDeviceInfo();
        } catch (Exception e) {
            throw new SdkException(statusOf(e), "device info", e);
        }
    }

    /** A changed device info goes to the backend. */
    @Override
    public void setDeviceInfo(DeviceInfo info) throws SdkException {
        try {
            // The BackendException's own status passes unchanged into the SdkException; setEnabled
            // does the same.
            backend.applyConfig(info);
        } catch (BackendException e) {
            throw new SdkException(e.getStatus(), "device info update failed", e);
        }
    }

    public SdkStatus getLastDeviceInfoStatus() {
        return lastDeviceInfoStatus;
    }

    @Override
    public void createNewFile(String appId, String serialNumber, PushProvider auth, RfInterfaces rfInterface, NotificationChannel notification) {
    }

    @Override
    public void setEnabled(boolean enabled) throws SdkException {
        try {
            backend.setEnabled(enabled);
        } catch (BackendException e) {
            throw new SdkException(e.getStatus(), "synchronize failed", e);
        }
    }

    @Override
    public void setKeyForDevice(String key, PushProvider type) {
        // Same as setPushRegistration with the arguments swapped: key becomes the token and type
        // the provider.
        setPushRegistration(type, key);
    }

    @Override
    public void setTimeout(int ms) {
        timeout = ms;
    }

    @Override
    public int getState() {
        // 1 while active, 0 otherwise.
        return active ? 1 : 0;
    }

    @Override
    public void flush() {
        persistFiles();
    }

    @Override
    public void clearCache() {
    }

    // ---- status bookkeeping without a caller of its own ----

    @Override
    public void recordStatus(SdkStatus status) {
    }

    @Override
    public void resetStatus(SdkStatus status) {
    }

    @Override
    public void reportStatus(SdkStatus status) {
    }

    @Override
    public void reportStatusMessage(SdkStatus status, String message) {
    }

    @Override
    public void notifyStatus(SdkStatus status) {
    }

    @Override
    public void clearStatus(SdkStatus status) {
    }

    @Override
    public void updateStatus(SdkStatus status) {
    }

    @Override
    public void publishStatus(SdkStatus status) {
    }

    @Override
    public void clearStatusMessage(SdkStatus status, String message) {
    }

    // ---- backend results ----

    @Override
    public void addFileItemWithName(SdkStatus status, String mobileAppInstanceId) {
        // Registration start keeps the backend's instance id and resets registered to false, so
        // isReady stays false until registration finishes.
        prefs.edit().putString("instanceId", mobileAppInstanceId).putBoolean("registered", false).apply();
        events.fireRegistrationStartDone(status);
    }

    @Override
    public void deleteFileItem(SdkStatus status) {
        // Fires the same registration-start event as addFileItemWithName but stores nothing.
        events.fireRegistrationStartDone(status);
    }

    /** Registration confirmed: the plugin gets the device id and SDK version it needs. */
    @Override
    public void removeFileItemWithName(SdkStatus status, String deviceId) throws SdkException {
        // The keys are written before configurePlugin so it can read the new deviceId. If the
        // plugin rejects the config, the SdkException leaves the stored registration in place and
        // the finished event does not fire.
        prefs.edit().putString("deviceId", deviceId).putBoolean("registered", true).apply();
        configurePlugin();
        events.fireRegistrationFinishedDone(status);
    }

    @Override
    public void addFileItem(SdkStatus status) {
        // Fires the registration-finished event without storing anything.
        events.fireRegistrationFinishedDone(status);
    }

    @Override
    public void cancelFileItem(SdkStatus status) {
        // Only a successful result drops the stored ids, flag and file list and clears the files.
        // Listeners get the status either way.
        if (status.isOk()) {
            prefs.edit().remove("instanceId").remove("deviceId").remove("registered").remove("files").apply();
            files.clear();
        }
        events.fireUnregisterDone(status);
    }

    @Override
    public void markFileItem(SdkStatus status) {
        // Only stored; no event fires.
        lastDeviceInfoStatus = status;
    }

    @Override
    public void unmarkFileItem(SdkStatus status) {
        // The file list is saved before listeners hear that synchronization ended, so a listener
        // that reads the stored keys already sees the new list.
        persistFiles();
        events.fireSynchronizeDone(status);
    }

    @Override
    public void removeCommand(SdkStatus status) {
        // Reports the end of a backend remove-file request.
        events.fireBackendRequestRemoveFileDone(status);
    }

    @Override
    public void isCommandPending(SdkStatus status) {
        // This overload reports the end of a backend add-file request; the ConnectionType overload
        // further down is separate.
        events.fireBackendRequestAddFileDone(status);
    }

    @Override
    public FileException getConfigStore() {
        // Read-and-clear: after one error, a second call returns null.
        FileException error = pendingFileError;
        pendingFileError = null;
        return error;
    }

    @Override
    public void processPacket(FileDetails fileDetails) throws SdkException {
        try {
            // The file manager installs the file first. Then every managed file equal to the
            // handle built from the same details gets a changed event, so each duplicate fires.
            files.installFile(fileDetails);
            FileHandle handle = FileHandle.fromDetails(fileDetails);
            for (FileHandle file : files.getFiles())
                if (file.equals(handle))
                    events.fireBackendFileChanged(file);
        } catch (FileException e) {
            // Kept for getConfigStore before the rethrow, so the caller can also fetch the
            // original FileException later.
            pendingFileError = e;
            throw new SdkException(e.getStatus(), "file not installed", e);
        } catch (Exception e) {
            // Other exceptions are not kept as pendingFileError; only their status mapping goes
            // out.
            throw new SdkException(statusOf(e), "file not installed", e);
        }
    }

    @Override
    public String getValueByKey(String command) throws SdkException {
        try {
            // The command string reaches the plugin unchanged and the text reply comes back as is.
            // Any plugin exception becomes an SdkException.
            return plugin.invoke(command);
        } catch (Exception e) {
            throw new SdkException(statusOf(e), "plugin command failed", e);
        }
    }

    @Override
    public List<FileInfo> getFileList() throws SdkException {
        try {
            return files.getPluginInfos();
        } catch (FileException e) {
            throw new SdkException(e.getStatus(), "file list", e);
        }
    }

    // ---- file records ----

    @Override
    public ArrayList<FileHandle> getSessions() throws SdkException {
        ArrayList<FileHandle> result = new ArrayList<>();
        try {
            // Reads the snapshot that persistFiles wrote, not the file manager. A missing key
            // parses as "[]" and gives an empty list.
            JSONArray stored = new JSONArray(prefs.getString("files", "[]"));
            for (int i = 0; i < stored.length(); i++)
                result.add(FileHandle.fromJson(stored.getJSONObject(i)));
        } catch (JSONException | com.telmerex.mobile.sdk.model.file.FileFormatException e) {
            // Broken JSON, or a record that FileHandle.fromJson rejects, fails the whole read with
            // INVALID_STORAGE_DATA.
            throw new SdkException(SdkUtils.buildCoreErrorWithCause(CoreErrorCode.INVALID_STORAGE_DATA, "stored files", e), "stored files", e);
        }
        return result;
    }

    @Override
    public List<FileHandle> listSessions() throws SdkException {
        try {
            // The live list from the file manager, which can differ from getSessions until
            // persistFiles runs again.
            return files.getFiles();
        } catch (FileException e) {
            throw new SdkException(e.getStatus(), "files", e);
        }
    }

    @Override
    public void setDeviceInfo(FileHandle file) {
        // Like the other single-call session callbacks, this saves the whole file list from the
        // file manager, not just the given handle.
        persistFiles();
    }

    @Override
    public void registerSession(FileHandle session) {
        persistFiles();
    }

    @Override
    public void unregisterSession(FileHandle session) {
        persistFiles();
    }

    /** Saves a changed file and hands its state to the plugin, where readers look it up. */
    @Override
    public void abortSession(FileHandle sessionHandle) throws SdkException {
        // The plugin is told first. If it refuses, the exception leaves the file dirty and
        // unsaved, so it still counts as changed.
        pushFileState(sessionHandle);
        sessionHandle.setDirty(false);
        persistFiles();
    }

    private void pushFileState(FileHandle file) throws SdkException {
        // A file without a name, or one that is not usable, is never sent, and the call returns
        // without error.
        if (file.getFileName() == null || !file.isUsable())
            return;
        try {
            // The name is sent as a FileId JSON object built from the project id and file id.
            JSONObject name = FileId.toJson(new FileId(file.getFileName().getProjectId(), file.getFileName().getFileId()));
            sdkCommand("SDK_SET_FILE_STATE", new JSONObject().put("fileName", name).put("fileIsActive", file.isActive())
                    .put("fileIsDefault", file.isGlobalDefault()).put("fileIsProjectDefault", file.isProjectDefault()));
        } catch (JSONException | com.telmerex.mobile.sdk.core2.FileIdException e) {
            throw new SdkException(statusOf(e), "file state", e);
        }
    }

    @Override
    public void closeSession(FileHandle sessionHandle) {
        persistFiles();
    }

    @Override
    public void releaseSession(FileHandle sessionHandle) {
        // Release, reserve and resume all just register the file with ChannelManager again.
        channels.registerFile(sessionHandle);
    }

    @Override
    public void reserveSession(FileHandle sessionHandle) {
        channels.registerFile(sessionHandle);
    }

    @Override
    public void resumeSession(FileHandle sessionHandle) {
        channels.registerFile(sessionHandle);
    }

    @Override
    public void setSessionFlag(FileHandle sessionHandle, boolean value) {
        // Only the in-memory flag changes; nothing is saved or sent to the plugin.
        sessionHandle.setUpdateRequested(value);
    }

    @Override
    public void pauseSession(FileHandle sessionHandle) {
        // Pausing and activating are saved but not sent to the plugin; abortSession is the call
        // that pushes the state.
        sessionHandle.setActive(false);
        persistFiles();
    }

    @Override
    public void activateSession(FileHandle sessionHandle) {
        sessionHandle.setActive(true);
        persistFiles();
    }

    @Override
    public void configureSession(FileHandle sessionHandle, ConfigScope scope, boolean isDefault) {
        // Any scope other than GLOBAL_DEFAULT sets the project default.
        if (scope == ConfigScope.GLOBAL_DEFAULT)
            sessionHandle.setGlobalDefault(isDefault);
        else
            sessionHandle.setProjectDefault(isDefault);
        persistFiles();
    }

    @Override
    public boolean checkSession(FileHandle sessionHandle, ConfigScope scope) {
        // Uses the same scope split as configureSession.
        return scope == ConfigScope.GLOBAL_DEFAULT ? sessionHandle.isGlobalDefault() : sessionHandle.isProjectDefault();
    }

    @Override
    public void updateSessionItems(FileHandle sessionHandle, List<NameValuePair> attributes) {
    }

    /** While files are mapped to the radios, a change of a file updates its mapping. */
    @Override
    public boolean isFirmwareUpdating() {
        return channels.getEnabled();
    }

    @Override
    public FileHandle createSyncSession(FileId fileId) throws SdkException {
        try {
            // Looks up by locator; createFileSession below looks up by definition id.
            return files.findFileByLocator(fileId);
        } catch (FileException e) {
            throw new SdkException(e.getStatus(), "file", e);
        }
    }

    @Override
    public FileHandle createFileSession(FileDefinitionIdentifier fileDefinitionId) throws SdkException {
        try {
            return files.findFileById(fileDefinitionId);
        } catch (FileException e) {
            throw new SdkException(e.getStatus(), "file", e);
        }
    }

    @Override
    public FileHandle createDefinitionSession(FileDefinitionIdentifier fileDefinition) throws SdkException {
        return createFileSession(fileDefinition);
    }

    @Override
    public void registerFileDetails(FileDetails fileDetails) throws SdkException {
        // Follows the same path as processPacket, including the pendingFileError bookkeeping.
        processPacket(fileDetails);
    }

    private void persistFiles() {
        // The full array is built before anything is written, so a failure while listing or
        // converting any file writes nothing and the previously stored list stays.
        JSONArray stored = new JSONArray();
        try {
            for (FileHandle file : files.getFiles())
                stored.put(FileHandle.toJson(file));
        } catch (Exception e) {
            return;
        }
        // apply writes to disk asynchronously, but the in-memory preferences see the new list at
        // once.
        prefs.edit().putString("files", stored.toString()).apply();
    }

    // ---- plugin and radios ----

    private JSONObject sdkCommand(String operation, JSONObject params) throws SdkException {
        try {
            // Adds operation, caller and apiVersion to the caller's own params object, so those
            // keys are overwritten if the object is reused.
            params.put("operation", operation).put("caller", "SDK").put("apiVersion", 2);
            JSONObject result = plugin.invokeJson(params);
            JSONObject status = result.getJSONObject("sdkStatus");
            // A reply whose sdkStatus code is not OK becomes PLUGIN_ERROR with the plugin's
            // reason. A reason without code or description gets 1 and the operation name, so an
            // empty reason for SDK_SET_CONFIG_PARAM gives code 1 and text "SDK_SET_CONFIG_PARAM".
            // A reply missing sdkStatus or reason throws JSONException, which the last catch maps
            // to a general error.
            if (status.getInt("code") != SdkStatus.Code.OK.getValue()) {
                JSONObject reason = status.getJSONObject("reason");
                throw new SdkException(new SdkStatus(SdkStatus.Code.PLUGIN_ERROR,
                        new StatusReason(reason.optInt("code", 1), reason.optString("description", operation))), operation);
            }
            return result;
        } catch (SdkException e) {
            // Rethrown untouched so the generic catch below does not rewrap the plugin's own
            // status.
            throw e;
        } catch (Exception e) {
            throw new SdkException(statusOf(e), operation, e);
        }
    }

    /** The plugin needs the device id and SDK version before a radio can be activated. */
    private void configurePlugin() throws SdkException {
        String deviceId = getDeviceId();
        JSONObject params = new JSONObject();
        try {
            // The version's ASCII bytes and the device id's UTF-8 bytes both go through
            // SdkUtils.toHexString. The device id is left out while none is stored, that is,
            // before registration finished.
            params.put("sdkVersion", SdkUtils.toHexString(SDK_VERSION.getBytes("US-ASCII")));
            if (deviceId != null)
                params.put("deviceId", SdkUtils.toHexString(deviceId.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new SdkException(statusOf(e), "config", e);
        }
        sdkCommand("SDK_SET_CONFIG_PARAM", params);
    }

    private RfInterfaces interfacesOfPlugin() throws SdkException {
        try {
            // Reads the rfInterfaces object of the reply; a reply without it fails with a
            // JSONException that statusOf maps.
            return RfInterfaces.fromJson(sdkCommand("SDK_INTERFACE_SUPPORTED", new JSONObject()).getJSONObject("rfInterfaces"));
        } catch (JSONException e) {
            throw new SdkException(statusOf(e), "interfaces", e);
        }
    }

    private static String interfaceName(ConnectionType connection) {
        // Only HCE maps to "hce"; every other connection type, null included, goes out as "ble".
        return connection == ConnectionType.HCE ? "hce" : "ble";
    }

    /** Offers the id on the radio (ChannelManager registers its ids here). */
    @Override
    public void notifyReaderError(long readerId, AddressingMode addressingMode, ConnectionType connection) throws SdkException {
        // A registered core resends the config first, so the plugin has the device id and version
        // before activation. An unregistered core activates without it.
        if (!isUnregistered())
            configurePlugin();
        // MobileAppIdMode is sent as 1 and every other mode as 0. For example, MobileAppIdMode
        // with reader 7 over HCE sends identifier 7, addressingMode 1 and rfInterface "hce".
        sdkCommand("SDK_ACTIVATE_INTERFACE", new JSONObjectBuilder().put("identifier", readerId)
                .put("addressingMode", addressingMode == AddressingMode.MobileAppIdMode ? 1 : 0)
                .put("rfInterface", interfaceName(connection)).json);
    }

    /** Withdraws the id from the radio. */
    @Override
    public void notifyReaderFault(long readerId, AddressingMode addressingMode, ConnectionType connection) throws SdkException {
        // Uses the same encoding as notifyReaderError, but without resending the config.
        sdkCommand("SDK_DEACTIVATE_INTERFACE", new JSONObjectBuilder().put("identifier", readerId)
                .put("addressingMode", addressingMode == AddressingMode.MobileAppIdMode ? 1 : 0)
                .put("rfInterface", interfaceName(connection)).json);
    }

    @Override
    public void activateInterface(ConnectionType connection) throws SdkException {
        // The identifier must be a decimal number. An empty one becomes 0 and "42" becomes 42,
        // while text such as "abc" throws NumberFormatException out of this method.
        notifyReaderError(Long.parseLong(identifier.isEmpty() ? "0" : identifier), AddressingMode.MobileAppIdMode, connection);
    }

    /** A radio of the plugin changed its state. */
    @Override
    public void sendResponse(ConnectionType connection, HardwareStatus hardwareStatus) {
        // ChannelManager gets the new state before listeners hear of it.
        channels.onStateChanged(connection, hardwareStatus);
        events.fireSdkRfInterfaceChange(connection, hardwareStatus);
    }

    @Override
    public void notifyReaderStatus(long readerId, AddressingMode addressingMode, ConnectionType connection) {
        // These reader callbacks from the plugin only forward to the dispatcher; nothing is
        // stored.
        events.fireSdkActivated(readerId, addressingMode, connection);
    }

    @Override
    public void notifyReaderStatusChange(long readerId, AddressingMode addressingMode, ConnectionType connection) {
        events.fireSdkDeactivated(readerId, addressingMode, connection);
    }

    @Override
    public void notifyReaderConnect(long readerId, int maxMessageSizeInBytes, ConnectionType connection) {
        events.fireReaderConnectMobileApp(readerId, maxMessageSizeInBytes, connection);
    }

    @Override
    public void notifyReaderDisconnect(long readerId, int maxMessageSizeInBytes, ConnectionType connection) {
        events.fireReaderConnectProject(readerId, maxMessageSizeInBytes, connection);
    }

    /** A reader selected the file to read it. */
    @Override
    public void attachSession(FileHandle sessionHandle, ConnectionType connection) {
        events.fireReaderReadFile(sessionHandle, connection);
    }

    /** A reader wrote the file. */
    @Override
    public void detachSession(FileHandle sessionHandle, ConnectionType connection) {
        events.fireReaderWriteFile(sessionHandle, connection);
    }

    @Override
    public void sendBytesAsync(byte[] data, KeyFileFormat keyFileFormat, ConnectionType connection) {
        events.fireReaderLcMessage(data, keyFileFormat, connection);
    }

    @Override
    public void notifyDataReceived(KeyFileFormat keyFileFormat, ConnectionType connection) {
        events.fireReaderLcMessagePolling(keyFileFormat, connection);
    }

    /** The reader sent data that asks the app for a password. */
    @Override
    public void sendRawBytes(byte[] data, ConnectionType connection) {
        events.firePasswordRequest(data, connection);
    }

    /** Queues an LC message of the app for the reader of the radio. */
    @Override
    public void sendBytesWithHeader(byte[] data, KeyFileFormat keyFileFormat, ConnectionType connection) throws SdkException {
        // mode is 1 for ENCRYPTED_MACED_FILE_KEYS and 0 for every other format. The bytes travel
        // as the text that SdkUtils.toHexString produces.
        sdkCommand("SDK_LC_MESSAGE", new JSONObjectBuilder().put("data", SdkUtils.toHexString(data))
                .put("mode", keyFileFormat == KeyFileFormat.ENCRYPTED_MACED_FILE_KEYS ? 1 : 0)
                .put("rfInterface", interfaceName(connection)).json);
    }

    /** Queues the service-tag password of the app for the reader of the radio. */
    @Override
    public void sendBytes(byte[] data, ConnectionType connection) throws SdkException {
        // Same as an LC message, but with no mode field.
        sdkCommand("SDK_LC_SERVICE_TAG_PW", new JSONObjectBuilder().put("data", SdkUtils.toHexString(data))
                .put("rfInterface", interfaceName(connection)).json);
    }

    @Override
    public boolean isCommandPending(ConnectionType connection) {
        return false;
    }

    @Override
    public boolean deleteFileItem(ConnectionType connection) {
        return false;
    }

    @Override
    public void removeCommand(ConnectionType connection) {
    }

    @Override
    public void register(long id, String first, String second, String third) {
    }

    @Override
    public BleRole getRole() throws SdkException {
        try {
            // A reply without a value fails with JSONException. Any value other than "central",
            // such as "peripheral", gives PERIPHERAL.
            String role = sdkCommand("SDK_GET_CONFIG_PARAM", new JSONObject().put("key", "bleRole")).getString("value");
            return "central".equals(role) ? BleRole.CENTRAL : BleRole.PERIPHERAL;
        } catch (JSONException e) {
            throw new SdkException(statusOf(e), "role", e);
        }
    }

    @Override
    public void setOutputPower(PerformanceLevel powerLevel) throws SdkException {
        sdkCommand("SDK_SET_CONFIG_PARAM", new JSONObjectBuilder().put("powerlevel", powerLevel.getLabel()).json);
        // Cached only after the plugin accepted it, so a refused change keeps the old level.
        outputPower = powerLevel;
    }

    @Override
    public PerformanceLevel getOutputPower() {
        // The cached value, which is high before any successful setOutputPower.
        return outputPower;
    }

    private static SdkStatus statusOf(Exception e) {
        // A core2 SdkException that carries a status keeps it. Anything else, including one
        // without a status, becomes GENERAL_ERROR with the message, which reads "null" when the
        // exception has none.
        if (e instanceof com.telmerex.mobile.sdk.core2.SdkException && ((com.telmerex.mobile.sdk.core2.SdkException) e).getStatus() != null)
            return ((com.telmerex.mobile.sdk.core2.SdkException) e).getStatus();
        return SdkUtils.buildCoreErrorWithCause(CoreErrorCode.GENERAL_ERROR, String.valueOf(e.getMessage()), e);
    }

    private static final class JSONObjectBuilder {
        final JSONObject json = new JSONObject();

        JSONObjectBuilder put(String key, Object value) {
            try {
                // A JSONException from put is swallowed, so that key is left out of the command
                // and the chain continues.
                json.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }
    }
}
