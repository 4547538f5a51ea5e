package com.telmerex.mobile.sdk.api;

import android.content.Context;

import com.telmerex.mobile.sdk.api.exception.TelmerexMobileSdkException;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkPasswordEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkRegistrationEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkSynchronizeEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexNeonFileEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexReaderEventListener;
import com.telmerex.mobile.sdk.api.model.NotificationChannel;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkError;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFileState;
import com.telmerex.mobile.sdk.backend.impl.BackendImpl;
import com.telmerex.mobile.sdk.cache.InfoPool;
import com.telmerex.mobile.sdk.channel.ChannelManager;
import com.telmerex.mobile.sdk.core.CoreErrorCode;
import com.telmerex.mobile.sdk.core.SdkCoreImpl;
import com.telmerex.mobile.sdk.core.SdkUtils;
import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.event.bridge.EventForwarder;
import com.telmerex.mobile.sdk.events.EventDispatcher;
import com.telmerex.mobile.sdk.file.NeonFileConverter;
import com.telmerex.mobile.sdk.file.StatusFactory;
import com.telmerex.mobile.sdk.files.FileManager;
import com.telmerex.mobile.sdk.model.AddressingMode;
import com.telmerex.mobile.sdk.model.ConnectionType;
import com.telmerex.mobile.sdk.model.file.FileHandle;
import com.telmerex.mobile.sdk.model.file.SdkFileName;
import com.telmerex.mobile.sdk.plugin2.SecurePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry point: start it against the wallet's backend, register the phone, keep its
 * key files in step with the backend, and offer them to lock readers over BLE or NFC.
 */
public class TelmerexMobileSdkManager {
    private final Context context;
    private SdkCoreImpl core;
    private EventDispatcher events;
    private FileManager files;
    private ChannelManager channels;
    private InfoPool infoPool;
    private BackendImpl backend;
    private boolean started;
    private long walletId;
    private boolean lcProjectAddressing;

    public TelmerexMobileSdkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRegisteredToBackend() throws TelmerexMobileSdkException {
        requireStarted();
        return !core.isUnregistered();
    }

    /**
     * Builds the SDK and connects it to the backend at serverUrl with the wallet's credentials.
     * A registered phone reports its current device info to the backend.
     */
    public void start(long walletId, String walletUserName, String walletPassword, String serverUrl)
            throws TelmerexMobileSdkException {
        try {
            this.walletId = walletId;
            core = new SdkCoreImpl();
            events = new EventDispatcher(core);
            files = new FileManager(core);
            channels = new ChannelManager(core);
            infoPool = new InfoPool(core);
            backend = new BackendImpl();
            SecurePlugin plugin = new SecurePlugin(context, new EventForwarder(core));
            core.attach(events, files, channels, infoPool, backend, plugin);
            core.setContext(context);
            core.setIdentifier(String.valueOf(walletId));
            core.initialize();
            backend.setUserId(serverUrl);
            backend.setPassword(walletUserName);
            backend.setToken(walletPassword);
            core.start();
            started = true;
            if (!core.isUnregistered()) {
                infoPool.recycle(infoPool.createDeviceInfo());
                infoPool.updateFrom(null);
            }
        } catch (Exception e) {
            throw new TelmerexMobileSdkException(StatusFactory.fromThrowable(TelmerexMobileSdkError.GENERAL_ERROR, e), e);
        }
    }

    /** Asks the backend to register this phone; the answer comes as a registration start event. */
    public void initiateRegistration(String publicRegistrationId, List<RfInterface> rfInterfaces,
                                     LcConfirmationMethod confirmationMethod) throws TelmerexMobileSdkException {
        requireStarted();
        try {
            RfInterfaces interfaces = new RfInterfaces(rfInterfaces.contains(RfInterface.BLE), rfInterfaces.contains(RfInterface.NFC_HCE));
            backend.register(walletId, core.getFirmwareVersion(), core.getKeyStore(), publicRegistrationId, interfaces,
                    NotificationChannel.valueOf(confirmationMethod.name()));
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.REGISTRATION_FAILED, e);
        }
    }

    /** Confirms the registration with the token the backend sent; answered by a finished event. */
    public void register(String token) throws TelmerexMobileSdkException {
        requireStarted();
        try {
            backend.removeKey(token);
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.REGISTRATION_FAILED, e);
        }
    }

    public void unregister() throws TelmerexMobileSdkException {
        requireStarted();
        try {
            backend.stop();
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.UNREGISTER_FAILED, e);
        }
    }

    /** Starts a synchronization of the key files; its end comes as a synchronize done event. */
    public void synchronizeWithBackend() throws TelmerexMobileSdkException {
        requireStarted();
        events.fireSynchronizeStart();
        try {
            core.setEnabled(true);
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.SYNCHRONIZE_FAILED, e);
        }
    }

    public List<TelmerexNeonFile> getAllFiles() throws TelmerexMobileSdkException {
        return getFiles(null);
    }

    public List<TelmerexNeonFile> getAllFilesWithState(TelmerexNeonFileState state) throws TelmerexMobileSdkException {
        return getFiles(state);
    }

    private List<TelmerexNeonFile> getFiles(TelmerexNeonFileState state) throws TelmerexMobileSdkException {
        requireStarted();
        List<TelmerexNeonFile> result = new ArrayList<>();
        try {
            for (FileHandle handle : files.getFiles()) {
                TelmerexNeonFile file = NeonFileConverter.toNeonFile(handle);
                if (state == null || file.getFileState() == state)
                    result.add(file);
            }
        } catch (TelmerexMobileSdkException e) {
            throw e;
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.GENERAL_ERROR, e);
        }
        return result;
    }

    /** Lets readers open the key file; a reader reaches only active files. */
    public void activateFile(TelmerexNeonFile file) throws TelmerexMobileSdkException {
        requireStarted();
        try {
            files.activateFile(handleOf(file));
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.ACTIVATE_FILE_FAILED, e);
        }
    }

    public void deactivateFile(TelmerexNeonFile file) throws TelmerexMobileSdkException {
        requireStarted();
        try {
            files.setFileActive(handleOf(file), false);
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.DEACTIVATE_FILE_FAILED, e);
        }
    }

    private FileHandle handleOf(TelmerexNeonFile file) throws Exception {
        return files.findFileByName(new SdkFileName(file.getLcProjectId(), file.getFileId()));
    }

    public boolean isRfInterfaceSupported(RfInterface rfInterface) throws TelmerexMobileSdkException {
        requireStarted();
        try {
            return channels.isSupported(toConnection(rfInterface));
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.GENERAL_ERROR, e);
        }
    }

    public boolean isRfInterfaceActive(RfInterface rfInterface) throws TelmerexMobileSdkException {
        requireStarted();
        try {
            return channels.isActivated(toConnection(rfInterface));
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.GENERAL_ERROR, e);
        }
    }

    /** Offers this phone to readers on the interface; the state change comes as an SDK event. */
    public void activateRfInterface(RfInterface rfInterface) throws TelmerexMobileSdkException {
        requireStarted();
        try {
            channels.setEnabled(lcProjectAddressing);
            channels.enableId(walletId, AddressingMode.MobileAppIdMode, toConnection(rfInterface));
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.GENERAL_ERROR, e);
        }
    }

    public void deactivateRfInterface(RfInterface rfInterface) throws TelmerexMobileSdkException {
        requireStarted();
        try {
            channels.disableId(walletId, AddressingMode.MobileAppIdMode, toConnection(rfInterface));
        } catch (Exception e) {
            throw failure(TelmerexMobileSdkError.GENERAL_ERROR, e);
        }
    }

    /** With project addressing on, readers may also reach the files by their project id. */
    public void setLcProjectAddressingMode(boolean enabled) {
        lcProjectAddressing = enabled;
        if (channels != null)
            channels.setEnabled(enabled);
    }

    public void registerForRegistrationEvents(TelmerexMobileSdkRegistrationEventListener listener)
            throws TelmerexMobileSdkException {
        requireStarted();
        events.addRegistrationListener(listener);
    }

    public void unregisterForRegistrationEvents(TelmerexMobileSdkRegistrationEventListener listener)
            throws TelmerexMobileSdkException {
        requireStarted();
        events.removeRegistrationListener(listener);
    }

    public void registerForSynchronizeEvents(TelmerexMobileSdkSynchronizeEventListener listener)
            throws TelmerexMobileSdkException {
        requireStarted();
        events.addSynchronizeListener(listener);
    }

    public void unregisterFromSynchronizeEvents(TelmerexMobileSdkSynchronizeEventListener listener)
            throws TelmerexMobileSdkException {
        requireStarted();
        events.removeSynchronizeListener(listener);
    }

    public void registerForSdkEvents(TelmerexMobileSdkEventListener listener) throws TelmerexMobileSdkException {
        requireStarted();
        events.addSdkListener(listener);
    }

    public void unregisterFromSdkEvents(TelmerexMobileSdkEventListener listener) throws TelmerexMobileSdkException {
        requireStarted();
        events.removeSdkListener(listener);
    }

    public void registerForNeonFileEvents(TelmerexNeonFileEventListener listener) throws TelmerexMobileSdkException {
        requireStarted();
        events.addNeonFileListener(listener);
    }

    public void unregisterFromNeonFileEvents(TelmerexNeonFileEventListener listener) throws TelmerexMobileSdkException {
        requireStarted();
        events.removeNeonFileListener(listener);
    }

    public void registerForReaderEvents(TelmerexReaderEventListener listener) throws TelmerexMobileSdkException {
        requireStarted();
        events.addReaderListener(listener);
    }

    public void unregisterFromReaderEvents(TelmerexReaderEventListener listener) throws TelmerexMobileSdkException {
        requireStarted();
        events.removeReaderListener(listener);
    }

    public void registerForPasswordEvents(TelmerexMobileSdkPasswordEventListener listener)
            throws TelmerexMobileSdkException {
        requireStarted();
        events.addPasswordListener(listener);
    }

    public void unregisterFromPasswordEvents(TelmerexMobileSdkPasswordEventListener listener)
            throws TelmerexMobileSdkException {
        requireStarted();
        events.removePasswordListener(listener);
    }

    private static ConnectionType toConnection(RfInterface rfInterface) {
        return rfInterface == RfInterface.NFC_HCE ? ConnectionType.HCE : ConnectionType.BLE;
    }

    private void requireStarted() throws TelmerexMobileSdkException {
        if (!started)
            throw new TelmerexMobileSdkException(StatusFactory.fromCoreStatus(TelmerexMobileSdkError.GENERAL_ERROR,
                    SdkUtils.buildCoreErrorWithMessage(CoreErrorCode.NOT_STARTED, "SDK not started")));
    }

    private static TelmerexMobileSdkException failure(TelmerexMobileSdkError error, Exception e) {
        return new TelmerexMobileSdkException(StatusFactory.fromThrowable(error, e), e);
    }
}
