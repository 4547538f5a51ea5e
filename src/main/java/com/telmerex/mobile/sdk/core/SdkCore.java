/*
 * Declares the core SDK contract that the layers above call. It covers adding and removing six
 * typed listener kinds plus a base listener, lifecycle calls such as initialize, start and
 * shutdown, status reporting with SdkStatus, sending bytes over a ConnectionType, reader
 * notifications, and file sessions addressed by the FileHandle that a create method returns.
 * Backend adapters feed their results back through the SdkStatus-taking methods near the end.
 * Several names are overloaded with different parameter types and return types, so the argument's
 * static type decides which contract a call reaches.
 */
package com.telmerex.mobile.sdk.core;

import android.content.Context;

import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkBaseEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkPasswordEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkRegistrationEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkSynchronizeEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexNeonFileEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexReaderEventListener;
import com.telmerex.mobile.sdk.model.file.PerformanceLevel;
import com.telmerex.mobile.sdk.api.types.BleRole;
import com.telmerex.mobile.sdk.api.model.FileDetails;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.api.model.NotificationChannel;
import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.files.FileException;
import com.telmerex.mobile.sdk.model.AddressingMode;
import com.telmerex.mobile.sdk.api.model.NameValuePair;
import com.telmerex.mobile.sdk.model.ConfigScope;
import com.telmerex.mobile.sdk.model.ConnectionType;
import com.telmerex.mobile.sdk.model.DeviceInfo;
import com.telmerex.mobile.sdk.model.HardwareStatus;
import com.telmerex.mobile.sdk.model.KeyFileFormat;
import com.telmerex.mobile.sdk.api.model.PushProvider;
import com.telmerex.mobile.sdk.api.model.FileDefinitionIdentifier;
import com.telmerex.mobile.sdk.model.file.FileHandle;

import java.util.ArrayList;
import java.util.List;

public interface SdkCore {

    /**
     * Has no matching remove method, while each of the six typed add methods below is paired with
     * a remove method further down.
     */
    void addBaseListener(TelmerexMobileSdkBaseEventListener baseListener);

    void addEventListener(TelmerexMobileSdkEventListener mobileSdkEventListener);

    void addPasswordListener(TelmerexMobileSdkPasswordEventListener passwordEventListener);

    void addRegistrationListener(TelmerexMobileSdkRegistrationEventListener registrationEventListener);

    void addSynchronizeListener(TelmerexMobileSdkSynchronizeEventListener synchronizeEventListener);

    void addNeonFileListener(TelmerexNeonFileEventListener neonFileEventListener);

    void addReaderListener(TelmerexReaderEventListener readerEventListener);

    /**
     * Takes an Android Context and declares no exception, unlike most of the getters that follow,
     * which throw the core SdkException.
     */
    void setContext(Context context);

    String getAppId() throws SdkException;

    String getPushToken() throws SdkException;

    boolean isUnregistered() throws SdkException;

    PushProvider getKeyStore() throws SdkException;

    RfInterfaces getFileSettings() throws SdkException;

    RfInterfaces getDefaultFileSettings() throws SdkException;

    /**
     * reset, clearCache, flush and getSdkVersion declare no exception, so an implementation can't
     * report a failure through them as a checked SdkException.
     */
    void reset();

    boolean isFirmwareUpdating() throws SdkException;

    void setIdentifier(String identifier);

    String getLibraryName() throws SdkException;

    List<FileInfo> getFileList() throws SdkException;

    void clearCache();

    String getSdkVersion();

    /**
     * start, shutdown and initialize all declare SdkException; isActive reports state without
     * throwing.
     */
    void start() throws SdkException;

    boolean isActive();

    void shutdown() throws SdkException;

    void initialize() throws SdkException;

    DeviceInfo getDeviceInfo() throws SdkException;

    /**
     * Overloaded with setDeviceInfo(FileHandle) near the end, so passing a bare null fails to
     * compile as ambiguous and needs a cast to DeviceInfo or FileHandle. The same holds for
     * deleteFileItem, removeCommand and isCommandPending, each of which also has an SdkStatus
     * form.
     */
    void setDeviceInfo(DeviceInfo info) throws SdkException;

    String getSerialNumber() throws SdkException;

    String getRegistrationId() throws SdkException;

    String getModel() throws SdkException;

    String getFirmwareVersion() throws SdkException;

    String getProperty(String key) throws SdkException;

    /**
     * Declares no exception, so a failure can't surface from this call as a checked SdkException.
     */
    void createNewFile(String appId, String serialNumber, PushProvider auth, RfInterfaces rfInterface, NotificationChannel notification);

    void setEnabled(boolean enabled) throws SdkException;

    /**
     * The eight methods from recordStatus through publishStatus take an SdkStatus and declare no
     * exception; clearStatusMessage is the only one of the group that does.
     */
    void recordStatus(SdkStatus status);

    void resetStatus(SdkStatus status);

    void reportStatus(SdkStatus status);

    void reportStatusMessage(SdkStatus status, String message);

    void notifyStatus(SdkStatus status);

    void clearStatus(SdkStatus status);

    void updateStatus(SdkStatus status);

    void publishStatus(SdkStatus status);

    void clearStatusMessage(SdkStatus status, String message) throws SdkException;

    /**
     * The parameter is named in milliseconds.
     */
    void setTimeout(int ms) throws SdkException;

    int getState() throws SdkException;

    /**
     * Returns an ArrayList, while listSessions returns a plain List; registerSession and
     * unregisterSession take a FileHandle and, unlike this getter, declare no exception.
     */
    ArrayList<FileHandle> getSessions() throws SdkException;

    void registerSession(FileHandle session);

    void unregisterSession(FileHandle session);

    FileException getConfigStore();

    boolean isReady();

    /**
     * Of the four send methods, only sendBytesWithHeader and sendBytes declare SdkException, so
     * the async and raw forms can't report a failure as a checked exception. Only the async and
     * header forms take a KeyFileFormat.
     */
    void sendBytesAsync(byte[] data, KeyFileFormat keyFileFormat, ConnectionType connection);

    void sendBytesWithHeader(byte[] data, KeyFileFormat keyFileFormat, ConnectionType connection) throws SdkException;

    void sendRawBytes(byte[] data, ConnectionType connection);

    void sendBytes(byte[] data, ConnectionType connection) throws SdkException;

    /**
     * Reader notifications carry the reader id and the ConnectionType, and only the fault and
     * error forms declare SdkException. Connect passes a maximum message size and disconnect a
     * connection time, in bytes and milliseconds as the parameter names state.
     */
    void notifyReaderStatusChange(long readerId, AddressingMode addressingMode, ConnectionType connection);

    void notifyReaderStatus(long readerId, AddressingMode addressingMode, ConnectionType connection);

    void notifyReaderFault(long readerId, AddressingMode addressingMode, ConnectionType connection) throws SdkException;

    void notifyReaderConnect(long readerId, int maxMessageSizeInBytes, ConnectionType connection);

    void notifyReaderDisconnect(long readerId, int connectionTimeInMs, ConnectionType connection);

    void notifyReaderError(long readerId, AddressingMode addressingMode, ConnectionType connection) throws SdkException;

    /**
     * The three String parameters are positional and share one type, so swapping two of them still
     * compiles.
     */
    void register(long id, String first, String second, String third) throws SdkException;

    void flush();

    void notifyDataReceived(KeyFileFormat keyFileFormat, ConnectionType connection);

    BleRole getRole() throws SdkException;

    void setKeyForDevice(String key, PushProvider type) throws SdkException;

    void activateInterface(ConnectionType connection) throws SdkException;

    void registerFileDetails(FileDetails fileDetails) throws SdkException;

    void sendResponse(ConnectionType connection, HardwareStatus hardwareStatus);

    /**
     * Returns a boolean here, while the isCommandPending(SdkStatus) overload near the end returns
     * void.
     */
    boolean isCommandPending(ConnectionType connection) throws SdkException;

    boolean deleteFileItem(ConnectionType connection) throws SdkException;

    void removeCommand(ConnectionType connection) throws SdkException;

    void removeEventListener(TelmerexMobileSdkEventListener mobileSdkEventListener);

    void removePasswordListener(TelmerexMobileSdkPasswordEventListener passwordEventListener);

    void removeRegistrationListener(TelmerexMobileSdkRegistrationEventListener registrationEventListener);

    void removeSynchronizeListener(TelmerexMobileSdkSynchronizeEventListener synchronizeEventListener);

    void removeNeonFileListener(TelmerexNeonFileEventListener neonFileEventListener);

    void removeReaderListener(TelmerexReaderEventListener readerEventListener);

    /**
     * setOutputPower and getOutputPower exchange a PerformanceLevel, and both declare
     * SdkException.
     */
    void setOutputPower(PerformanceLevel powerLevel) throws SdkException;

    PerformanceLevel getOutputPower() throws SdkException;

    /**
     * A session is created from a FileId or a FileDefinitionIdentifier. Each returns a
     * FileHandle that the later session methods take.
     */
    FileHandle createSyncSession(FileId fileId) throws SdkException;

    /**
     * createFileSession and createDefinitionSession take the same FileDefinitionIdentifier type,
     * so only the method name picks between them.
     */
    FileHandle createFileSession(FileDefinitionIdentifier fileDefinitionId) throws SdkException;

    FileHandle createDefinitionSession(FileDefinitionIdentifier fileDefinition) throws SdkException;

    void releaseSession(FileHandle sessionHandle) throws SdkException;

    void closeSession(FileHandle sessionHandle) throws SdkException;

    void reserveSession(FileHandle sessionHandle) throws SdkException;

    void resumeSession(FileHandle sessionHandle) throws SdkException;

    void setSessionFlag(FileHandle sessionHandle, boolean value) throws SdkException;

    void attachSession(FileHandle sessionHandle, ConnectionType connection) throws SdkException;

    void detachSession(FileHandle sessionHandle, ConnectionType connection) throws SdkException;

    /**
     * checkSession below takes a ConfigScope as well and returns a boolean.
     */
    void configureSession(FileHandle sessionHandle, ConfigScope scope, boolean isDefault) throws SdkException;

    void activateSession(FileHandle sessionHandle) throws SdkException;

    void pauseSession(FileHandle sessionHandle) throws SdkException;

    void abortSession(FileHandle sessionHandle) throws SdkException;

    boolean checkSession(FileHandle sessionHandle, ConfigScope scope) throws SdkException;

    List<FileHandle> listSessions() throws SdkException;

    /**
     * Unlike the other session methods here, it declares no exception.
     */
    void updateSessionItems(FileHandle sessionHandle, List<NameValuePair> attributes);


    /**
     * Results of the backend requests, handed in by the backend adapters: registration started
     * (with the instance id) or failed, registration finished (with the device id) or failed,
     * unregistered, device info updated, synchronization done, a file removal requested.
     */
    void addFileItemWithName(SdkStatus status, String mobileAppInstanceId);
    void deleteFileItem(SdkStatus status);
    /**
     * The only method of this backend-result group that declares SdkException.
     */
    void removeFileItemWithName(SdkStatus status, String deviceId) throws SdkException;
    void addFileItem(SdkStatus status);
    void cancelFileItem(SdkStatus status);
    void markFileItem(SdkStatus status);
    void unmarkFileItem(SdkStatus status);
    /**
     * Same name as removeCommand(ConnectionType), but it takes an SdkStatus and the two differ
     * only in parameter type.
     */
    void removeCommand(SdkStatus status);
    void isCommandPending(SdkStatus status);

    /** A file the backend sent during a synchronization. */
    void processPacket(FileDetails fileDetails) throws SdkException;

    /** Hands a command of the backend to the plugin and returns its answer. */
    String getValueByKey(String command) throws SdkException;

    /** Saves the file records after a change of this file. */
    void setDeviceInfo(FileHandle file) throws SdkException;
}
