package com.telmerex.mobile.sdk.channel;

import com.telmerex.mobile.sdk.core2.RfInterfaces;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.core.SdkException;
import com.telmerex.mobile.sdk.model.AddressingMode;
import com.telmerex.mobile.sdk.model.ConnectionType;
import com.telmerex.mobile.sdk.model.HardwareStatus;
import com.telmerex.mobile.sdk.model.file.FileHandle;
import com.telmerex.mobile.sdk.model.file.FileState;

import java.util.HashMap;

/**
 * Keeps each radio's capability state and maps the project ids of deployed files to gateway
 * registrations for BLE and HCE.
 */
public class ChannelManager {

    private boolean bleActivated;
    private boolean hceActivated;
    private boolean bleSupported;
    private boolean hceSupported;
    private boolean bleHwEnabled;
    private boolean hceHwEnabled;
    private boolean bleIdModeActive;
    private boolean hceIdModeActive;
    private boolean enabled;

    // For keeping track of the assignment between file and projectId, needed for gateway registration
    private HashMap<String, Long> hceIds;
    private HashMap<String, Long> bleIds;

    private SdkCore gateway;

    /**
     * Not referenced by any method shown here.
     */
    private Object lock = new Object();

    public ChannelManager(SdkCore gateway) {
        this.gateway = gateway;

        bleActivated = false;
        hceActivated = false;
        bleSupported = false;
        hceSupported = false;
        bleHwEnabled = false;
        hceHwEnabled = false;
        bleIdModeActive = false;
        hceIdModeActive = false;
        enabled = false;

        hceIds = new HashMap<>(10);
        bleIds = new HashMap<>(10);
    }

    public void applyCapabilities(RfInterfaces interfaces) {
        bleSupported = interfaces.isBle();
        hceSupported = interfaces.isHce();
    }

    /**
     * Enables or disables the ID mapping.
     * <p>
     * When enabled, the project identifiers of all deployed files are registered for the connection types.
     * When disabled, all mappings are removed again.
     * </p>
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        // Repeated calls with the same value do not resync or unmap.
        if (enabled == this.enabled)
            // Don't do anything if state doesn't change.
            return;

        this.enabled = enabled;

        if (enabled) {
            // Must run after the field is set, because syncAllFiles() returns at once while
            // enabled is false.
            syncAllFiles();
        } else {
            unmapAll();
        }
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void registerFile(FileHandle handle) {
        // Unlike syncAllFiles(), this ignores both the enabled flag and the file state.
        updateIdMapping(handle, ConnectionType.BLE, bleIdModeActive);
        updateIdMapping(handle, ConnectionType.HCE, hceIdModeActive);
    }

    /**
     * Updates the id mapping of all deployed files, as long as the ID mapping is enabled.
     * It is called after relevant changes, e.g. from
     * <ul>
     *     <li>{@link #onStateChanged(ConnectionType, HardwareStatus)}</li>
     *     <li>{@link #enableId(long, AddressingMode, ConnectionType)}</li>
     *     <li>{@link #disableId(long, AddressingMode, ConnectionType)}</li>
     * </ul>
     */
    public void syncAllFiles() {

        if (!this.enabled) {
            return;
        }

        try {
            for (FileHandle file : gateway.listSessions()) {
                // Files that are not deployed keep their current mappings; they are not removed
                // here.
                if (file.getState() != FileState.deployed) {
                    continue;
                }
                updateIdMapping(file, ConnectionType.BLE, bleIdModeActive);
                updateIdMapping(file, ConnectionType.HCE, hceIdModeActive);
            }
        } catch (SdkException e) {
            // Don't crash if request listSession fails, might be a temporary problem.
            // Values stay the same.
        }

    }

    /**
     * Removes the id mapping of all files.
     * <p>
     * This method only takes effect if {@link #enabled} is false.
     * </p>
     */
    public void unmapAll() {
        // clearAllMappings() checks the same guard again, so calling either directly while enabled
        // does nothing.
        if (enabled) {
            // Don't do anything if the file manager mode is on.
            return;
        }
        clearAllMappings();
    }


    /**
     * Enable the ID mode for the specified connection type and register the id
     * for the specified addressing mode.
     *
     * @param id
     * @param addressingMode
     * @param connectionType
     */
    public void enableId(long id, AddressingMode addressingMode, ConnectionType connectionType) throws ChannelException {
        // The gateway is called first; if it fails, the mode flags and the mappings stay
        // unchanged.
        registerWithGateway(id, addressingMode, connectionType);
        // Only the app id mode changes the per-radio flag used by the file mappings; other
        // addressing modes only register the id.
        if (addressingMode == AddressingMode.MobileAppIdMode) {
            // Store the state (BLE or HCE),
            // so that id mapping can be refreshed after an deactivation/activation of the file is done.
            if (connectionType == ConnectionType.BLE) {
                bleIdModeActive = true;
            } else if (connectionType == ConnectionType.HCE) {
                hceIdModeActive = true;
            }
        }

        if (enabled) {
            syncAllFiles();
        } else {
            unmapAll();
        }
    }

    /**
     * Disable the ID mode for the specified connection type and unregister the id
     * for the specified addressing mode.
     *
     * @param id
     * @param addressingMode
     * @param connectionType
     */
    public void disableId(long id, AddressingMode addressingMode, ConnectionType connectionType)
            throws ChannelException {

        // If unregistering throws, the mode flag stays set and no resync happens.
        unregisterFromGateway(id, addressingMode, connectionType);
        if (addressingMode == AddressingMode.MobileAppIdMode) {
            // Store the state (BLE or HCE),
            // so that id mapping can be refreshed after an deactivation/activation of the file is done.
            if (connectionType == ConnectionType.BLE) {
                bleIdModeActive = false;
            } else if (connectionType == ConnectionType.HCE) {
                hceIdModeActive = false;
            }
        }

        if (enabled) {
            syncAllFiles();
        } else {
            unmapAll();
        }
    }

    /**
     * For internal use.
     */
    public void onStateChanged(ConnectionType connectionType, HardwareStatus state) {
        if (connectionType == ConnectionType.BLE) {
            // Each hardware state sets the related flags together; for example ACTIVATED also
            // implies supported and hardware enabled.
            switch (state) {
                case UNKNOWN:
                    bleActivated = false;
                    bleSupported = false;
                    bleHwEnabled = false;
                    break;
                case NOT_HW_ENABLED:
                    bleActivated = false;
                    bleHwEnabled = false;
                    break;
                case HW_ENABLED:
                    bleHwEnabled = true;
                    break;
                case NOT_SUPPORTED:
                    bleSupported = false;
                    bleActivated = false;
                    bleHwEnabled = false;
                    break;
                case ACTIVATED:
                    bleActivated = true;
                    bleSupported = true;
                    bleHwEnabled = true;
                    break;
                case DEACTIVATED:
                    bleActivated = false;
                    bleHwEnabled = true;
                    break;
            }
        } else if (connectionType == ConnectionType.HCE) {

            switch (state) {
                case UNKNOWN:
                    hceActivated = false;
                    hceSupported = false;
                    hceHwEnabled = false;
                    break;
                case NOT_HW_ENABLED:
                    hceActivated = false;
                    hceHwEnabled = false;
                    break;
                case HW_ENABLED:
                    hceHwEnabled = true;
                    break;
                case NOT_SUPPORTED:
                    hceSupported = false;
                    hceActivated = false;
                    hceHwEnabled = false;
                    break;
                case ACTIVATED:
                    hceActivated = true;
                    hceSupported = true;
                    hceHwEnabled = true;
                    break;
                case DEACTIVATED:
                    hceActivated = false;
                    hceHwEnabled = true;
                    break;
            }
        }

        // Capability changes resync mappings only while enabled; when disabled, nothing is mapped
        // anyway.
        if (enabled) {
            syncAllFiles();
        }
    }

    public boolean isActivated(ConnectionType connectionType) throws ChannelException {
        switch (connectionType) {
            case BLE:
                return bleActivated;
            case HCE:
                return hceActivated;
            default:
                // Connection types other than BLE and HCE always report false and never throw.
                return false;
        }
    }

    public boolean isSupported(ConnectionType connectionType) throws ChannelException {
        switch (connectionType) {
            case BLE:
                return bleSupported;
            case HCE:
                return hceSupported;
            default:
                return false;
        }
    }

    public boolean isHwEnabled(ConnectionType connectionType) throws ChannelException {
        switch (connectionType) {
            case BLE:
                return bleHwEnabled;
            case HCE:
                return hceHwEnabled;
            default:
                return false;
        }
    }

    private void registerWithGateway(long projectId, AddressingMode addressingMode, ConnectionType connectionType)
            throws ChannelException {

        try {
            // Registration goes through notifyReaderError; the gateway status is passed on inside
            // a ChannelException.
            gateway.notifyReaderError(projectId, addressingMode, connectionType);
        } catch (SdkException e) {
            throw new ChannelException(e.getStatus());
        }
    }

    private void unregisterFromGateway(long projectId, AddressingMode addressingMode, ConnectionType connectionType)
            throws ChannelException {
        try {
            gateway.notifyReaderFault(projectId, addressingMode, connectionType);
        } catch (SdkException e) {
            throw new ChannelException(e.getStatus());
        }
    }

    /**
     * Clear all mappings of file IDs for all connection types.
     */
    private void clearAllMappings() {
        if (enabled) {
            // Don't do anything if the file manager mode is on.
            return;
        }
        try {
            for (FileHandle file : gateway.listSessions()) {
                // Passing false as the active flag removes each file's mapping, which unregisters
                // a project id when its last file leaves.
                updateIdMapping(file, ConnectionType.BLE, false);
                updateIdMapping(file, ConnectionType.HCE, false);
            }
        } catch (SdkException e) {
            // Don't crash if request listSession fails, might be a temporary problem.
            // Values stay the same.
        }
    }

    /**
     * Adds or removes the project id mapping of a file for a connection type
     * and registers or unregisters the project id at the gateway as needed.
     *
     * @param handle         The file handle.
     * @param connectionType The connection type.
     * @param isActive       Whether the ID mode is active for the connection type.
     */
    private void updateIdMapping(FileHandle handle, ConnectionType connectionType, boolean isActive) {

        // A mapping is kept only when the file has ID mapping enabled and the ID mode of this
        // radio is active.
        boolean keep = handle.isIdEnabled() && isActive;
        HashMap<String, Long> idMap;
        if (connectionType == ConnectionType.BLE) {
            idMap = bleIds;
        } else if (connectionType == ConnectionType.HCE) {
            idMap = hceIds;
        } else {
            return;
        }
        if (keep) {
            // Another file already registered this project id, so only the key is recorded and the
            // gateway is not called again.
            if (idMap.containsValue(handle.getProjectId())) {
                idMap.put(handle.getKey(), handle.getProjectId());
            } else if (idMap.get(handle.getKey()) == null) {
                try {
                    // keep them active, backup (key, id) for deactivation to remove specific files from my maps
                    idMap.put(handle.getKey(), handle.getProjectId());
                    registerWithGateway(handle.getProjectId(), AddressingMode.ProjectIdMode, connectionType);
                } catch (ChannelException e) {
                    // On error, remove from map to retry
                    idMap.remove(handle.getKey());
                }
            }
        } else {
            if (idMap.get(handle.getKey()) == null) {
                // No active file in map, nothing to do
                return;
            }
            long id = idMap.get(handle.getKey());
            idMap.remove(handle.getKey());
            // The id is unregistered only when no other file still maps to it; for example two
            // files of project 7 unregister once.
            if (!idMap.containsValue(id)) {
                try {
                    // Uses the handle's current project id rather than the stored one; the two
                    // differ only if the handle's project changed.
                    unregisterFromGateway(handle.getProjectId(), AddressingMode.ProjectIdMode, connectionType);
                } catch (ChannelException e) {
                    // ignore, but at least the file is removed from my list
                }
            } else {
                // Do not unregister, or the other file might not be usable anymore
            }
        }
    }

}
