/*
 * Bridges plugin callbacks into the SDK core. Each PluginHost callback converts the plugin-side
 * enums (interface source, addressing mode, file encryption, interface state) into the core's
 * model types through the private convert helpers, then calls one method on the wrapped SdkCore.
 * The only state is the core reference given at construction. Some callbacks filter before
 * forwarding: interface states that map to OTHER, and addressing modes other than the two named
 * ones in sendPacket, never reach the core, and file selection failures are swallowed.
 */
package com.telmerex.mobile.sdk.event.bridge;

import com.telmerex.mobile.sdk.core2.FileId;
import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.types.AddressingMode;
import com.telmerex.mobile.sdk.types.FileEncryption;
import com.telmerex.mobile.sdk.types.InterfaceState;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.model.ConnectionType;
import com.telmerex.mobile.sdk.model.HardwareStatus;
import com.telmerex.mobile.sdk.model.KeyFileFormat;
import com.telmerex.mobile.sdk.model.file.FileHandle;

import java.util.UUID;

public class EventForwarder implements PluginHost {

    /**
     * Set once in the constructor and never reassigned; there is no null check, so a null core
     * shows up as a NullPointerException at the first forwarded call.
     */
    private SdkCore fileService;
    public EventForwarder(SdkCore fileService) {
        this.fileService = fileService;
    }

    @Override
    public void sendAck(long timeStamp, AddressingMode addressingMode, PluginInterfaceSource pluginInterfaceSource) {
        com.telmerex.mobile.sdk.model.AddressingMode internalAddressingMode = convertAccessMode(addressingMode);
        ConnectionType connectionType = convertInterface(pluginInterfaceSource);
        // Acknowledgements go to notifyReaderStatus, while sendError below goes to
        // notifyReaderStatusChange with the same kind of arguments.
        fileService.notifyReaderStatus(timeStamp, internalAddressingMode, connectionType);
    }

    @Override
    public void sendError(long timeStamp, AddressingMode addressingMode, PluginInterfaceSource pluginInterfaceSource) {
        com.telmerex.mobile.sdk.model.AddressingMode internalAddressingMode = convertAccessMode(addressingMode);
        ConnectionType connectionType = convertInterface(pluginInterfaceSource);
        fileService.notifyReaderStatusChange(timeStamp, internalAddressingMode, connectionType);
    }

    @Override
    public void setInterfaceState(PluginInterfaceSource pluginInterfaceSource, InterfaceState state) {
        ConnectionType connectionType = convertInterface(pluginInterfaceSource);
        HardwareStatus status = convertState(state);
        // Connected, Disconnected and ErrorGeneral all map to OTHER and stop here. For example,
        // InterfaceStateConnected never reaches the core, but InterfaceStateDisabled becomes
        // DEACTIVATED and is sent. UNKNOWN from the default branch is still forwarded.
        if (status == HardwareStatus.OTHER) {
            return;
        }
        fileService.sendResponse(connectionType, status);
    }

    @Override
    public void sendPacket(long timeStamp, AddressingMode addressingMode, int rssi, PluginInterfaceSource pluginInterfaceSource) {
        ConnectionType connectionType = convertInterface(pluginInterfaceSource);
        // Only the two named addressing modes produce a core notification; any other mode falls to
        // default and is ignored, and a null mode throws NullPointerException at the enum switch.
        switch (addressingMode) {
            case ProjectIdMode:
                fileService.notifyReaderDisconnect(timeStamp, rssi, connectionType);
                break;
            case MobileAppIdMode:
                fileService.notifyReaderConnect(timeStamp, rssi, connectionType);
                break;
            default:
                break;
        }
    }

    @Override
    public void selectFile(FileId fileId, PluginInterfaceSource pluginInterfaceSource, UUID uuid) {
        // createSyncSession may throw SdkException or return null; either way no session is
        // attached and the plugin gets no signal.
        try {
            FileHandle handle = fileService.createSyncSession(fileId);
            ConnectionType connectionType = convertInterface(pluginInterfaceSource);
            if (handle != null) {
                fileService.attachSession(handle, connectionType);
            }
        } catch (SdkException ignore) {
            // failures are ignored
        }
    }

    @Override
    public void deselectFile(FileId fileId, PluginInterfaceSource pluginInterfaceSource, UUID uuid) {
        try {
            // Gets the handle the same way as selectFile; a null handle or an SdkException leaves
            // detachSession uncalled, with nothing reported back.
            FileHandle handle = fileService.createSyncSession(fileId);
            ConnectionType connectionType = convertInterface(pluginInterfaceSource);
            if (handle != null) {
                fileService.detachSession(handle, connectionType);
            }
        } catch (SdkException ignore) {
            // failures are ignored
        }
    }

    @Override
    public void processEncryptedResponse(byte[] bytes, FileEncryption fileEncryption, PluginInterfaceSource pluginInterfaceSource, UUID uuid) {
        // Encryption values other than PLAIN and ENCRYPTED_MACED_FILE_KEYS reach the core as
        // KeyFileFormat.UNKNOWN rather than being rejected.
        KeyFileFormat internalFileEncryption = convertEncryption(fileEncryption);
        ConnectionType connectionType = convertInterface(pluginInterfaceSource);
        fileService.sendBytesAsync(bytes, internalFileEncryption, connectionType);
    }

    @Override
    public void getFileKeys(FileEncryption fileEncryption, PluginInterfaceSource pluginInterfaceSource, UUID uuid) {
        KeyFileFormat internalFileEncryption = convertEncryption(fileEncryption);
        ConnectionType connectionType = convertInterface(pluginInterfaceSource);
        fileService.notifyDataReceived(internalFileEncryption, connectionType);
    }

    @Override
    public void processResponse(byte[] bytes, PluginInterfaceSource pluginInterfaceSource, UUID uuid) {
        ConnectionType connectionType = convertInterface(pluginInterfaceSource);
        // The byte array is passed to the core as received; only the interface source is
        // converted.
        fileService.sendRawBytes(bytes, connectionType);
    }

    /**
     * Maps the three named sources one to one; any other value also yields UNKNOWN, so the core
     * cannot tell it from an explicit UNKNOWN. Like every converter here, a null argument throws
     * NullPointerException at the switch.
     */
    private ConnectionType convertInterface(PluginInterfaceSource source) {
        switch (source) {
            case UNKNOWN:
                return ConnectionType.UNKNOWN;
            case BLE:
                return ConnectionType.BLE;
            case HCE:
                return ConnectionType.HCE;
            default:
                return ConnectionType.UNKNOWN;
        }
    }

    private KeyFileFormat convertEncryption(FileEncryption encryption) {
        switch (encryption) {
            case PLAIN:
                return KeyFileFormat.PLAIN;
            case ENCRYPTED_MACED_FILE_KEYS:
                return KeyFileFormat.ENCRYPTED_MACED_FILE_KEYS;
            default:
                return KeyFileFormat.UNKNOWN;
        }
    }

    /**
     * The core has its own AddressingMode type, hence the fully qualified name. Anything besides
     * the two listed modes is treated as MobileAppIdMode, so sendAck or sendError reports an
     * unlisted mode as mobile-app addressing.
     */
    private com.telmerex.mobile.sdk.model.AddressingMode convertAccessMode(AddressingMode mode) {
        switch (mode) {
            case ProjectIdMode:
                return com.telmerex.mobile.sdk.model.AddressingMode.ProjectIdMode;
            case MobileAppIdMode:
                return com.telmerex.mobile.sdk.model.AddressingMode.MobileAppIdMode;
            default:
                return com.telmerex.mobile.sdk.model.AddressingMode.MobileAppIdMode;
        }
    }

    /**
     * Three states collapse to OTHER, which setInterfaceState treats as a marker not to forward;
     * unlisted values become UNKNOWN, which is forwarded.
     */
    private HardwareStatus convertState(InterfaceState state) {
        switch (state) {
            case InterfaceStateInitDone:
                return HardwareStatus.HW_ENABLED;
            case InterfaceStateDisabled:
                return HardwareStatus.DEACTIVATED;
            case InterfaceStateEnabled:
                return HardwareStatus.ACTIVATED;
            case InterfaceStateConnected:
                return HardwareStatus.OTHER;
            case InterfaceStateDisconnected:
                return HardwareStatus.OTHER;
            case InterfaceStateErrorNotSupported:
                return HardwareStatus.NOT_SUPPORTED;
            case InterfaceStateErrorNotActivated:
                return HardwareStatus.NOT_HW_ENABLED;
            case InterfaceStateErrorGeneral:
                return HardwareStatus.OTHER;
            default:
                return HardwareStatus.UNKNOWN;
        }
    }
}
