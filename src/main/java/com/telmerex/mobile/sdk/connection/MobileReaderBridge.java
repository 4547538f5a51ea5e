/*
 * Adapts the BLE and HCE transport libraries to the SDK's interface-source types. It starts both
 * libraries, routes each block or service operation to the library a call names, and receives
 * their callbacks as the HceCallback. Incoming commands go to CommandProcessor.processCommand,
 * whose reply comes back through sendData. When a library accepts the reply, finishCommand waits
 * for onResponseSent; otherwise sendData finishes the command itself. Readiness flags set in
 * initialize gate the per-source calls, and most library exceptions become false or a fallback
 * string; initialize must run first, since the libraries, callback and processor are set there.
 */
package com.telmerex.mobile.sdk.connection;

import android.content.Context;

import com.telmerex.mobile.sdk.internal.reader.ble.adapter.BleEraseException;
import com.telmerex.mobile.sdk.ble.BleException;
import com.telmerex.mobile.sdk.ble.BleLib;
import com.telmerex.mobile.sdk.internal.reader.ble.adapter.BleLibrary;
import com.telmerex.mobile.sdk.internal.reader.ble.adapter.BleReadException;
import com.telmerex.mobile.sdk.internal.reader.ble.adapter.BleWriteException;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.HceCallback;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceLibState;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceSource;
import com.telmerex.mobile.sdk.hce.adapter.HceException;
import com.telmerex.mobile.sdk.hce.adapter.HceLibrary;
import com.telmerex.mobile.sdk.types.AddressingMode;
import com.telmerex.mobile.sdk.types.InterfaceState;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;

import java.util.UUID;

public class MobileReaderBridge implements HceCallback {

    private EventForwarder callback;
    private BleLibrary bleLibrary;
    private HceLibrary hceLibrary;
    private CommandProcessor commandProcessor;
    /**
     * Each flag stays false until initialize succeeds for that library; setMode does not change
     * bleReady.
     */
    private boolean bleReady = false;
    private boolean hceReady = false;
    private Context context;

    public MobileReaderBridge(Context context) {

        this.context = context;
    }

    public void initialize(EventForwarder callback, CommandProcessor commandProcessor) {

        this.callback = callback;
        this.commandProcessor = commandProcessor;
        try {
            bleLibrary = new BleLibrary(context);
            bleLibrary.setListener(this);
            // The library starts in slave mode, which getMode reports as "peripheral".
            bleLibrary.setMode(BleLib.BleLibMode.BleLibModeSlave);
            // This is set only after construction, listener and mode have all succeeded; a
            // BleException at any of those steps leaves BLE off for the gated methods.
            bleReady = true;
        } catch(BleException exception) {
            bleReady = false;
        }
        try {
            hceLibrary = new HceLibrary(context);
            hceLibrary.setCallback(this);
            hceLibrary.initialize();
            hceReady = true;
        } catch (HceException exception) {
            hceReady = false;
        }
        // HCE is deactivated right after setup, even after a successful initialize. It is skipped
        // only when the library object was never constructed.
        if(hceLibrary != null)
            hceLibrary.deactivate();
    }

    public void shutdown() {

        // Each library is shut down in its own try, so a failure in BLE still lets HCE be
        // deactivated.
        try {
            if(bleLibrary != null) {
                bleLibrary.shutdown();
            }
        } catch (Exception exception) { }
        try {
            if(hceLibrary != null)
                hceLibrary.deactivate();
        } catch (Exception exception) { }
    }

    public String getVersion(PluginInterfaceSource source) {

        switch(source) {
            case HCE:
                if(hceReady)
                    return hceLibrary.getVersion();
                break;
            case BLE:
                if(bleReady)
                    return bleLibrary.getVersion();
                break;
            case UNKNOWN:
                break;
        }
        // Returned for UNKNOWN and for a library that is not ready.
        return "0.0.0.0";
    }

    public boolean isAvailable(PluginInterfaceSource source) {

        switch(source) {
            case HCE:
                // The flag and the library's own readiness must both hold; && keeps the library
                // from being asked when the flag is false.
                return hceReady && hceLibrary.isReady();
            case BLE:
                return bleReady && bleLibrary.isAvailable();
            case UNKNOWN:
                break;
        }
        return false;
    }

    /**
     * The four block methods share one shape. The mode becomes a concrete AddressingMode, the call
     * goes to the library the source names, and not-ready, UNKNOWN or a library exception all give
     * false. Here HCE adds a service for the handle, while BLE writes a block.
     */
    public boolean writeBlock(long handle, AddressingMode mode, PluginInterfaceSource source) {

        AddressingMode aid = toAid(mode);

        switch(source) {
            case HCE:
                if(!hceReady)
                    return false;
                try {
                    return hceLibrary.addService(handle, aid);
                } catch (HceException exception) {
                    return false;
                }
            case BLE:
                if(!bleReady)
                    return false;
                try {
                    return bleLibrary.writeBlock(handle, aid);
                } catch (BleWriteException exception) {
                    return false;
                } catch (BleException exception) {
                    return false;
                }
            case UNKNOWN:
                break;
        }
        return false;
    }

    /**
     * HCE enables the service; BLE reads a block.
     */
    public boolean readBlock(long handle, AddressingMode mode, PluginInterfaceSource source) {

        AddressingMode aid = toAid(mode);

        switch(source) {
            case HCE:
                if(!hceReady)
                    return false;
                try {
                    return hceLibrary.enableService(handle, aid);
                } catch (HceException exception) {
                    return false;
                }
            case BLE:
                if(!bleReady)
                    return false;
                try {
                    return bleLibrary.readBlock(handle, aid);
                } catch (BleReadException exception) {
                    return false;
                } catch (BleException exception) {
                    return false;
                }
            case UNKNOWN:
                break;
        }
        return false;
    }

    /**
     * HCE disables the service; BLE erases a block.
     */
    public boolean eraseBlock(long handle, AddressingMode mode, PluginInterfaceSource source) {

        AddressingMode aid = toAid(mode);

        switch(source) {
            case HCE:
                if(!hceReady)
                    return false;
                try {
                    return hceLibrary.disableService(handle, aid);
                } catch (HceException exception) {
                    return false;
                }
            case BLE:
                if(!bleReady)
                    return false;
                try {
                    return bleLibrary.eraseBlock(handle, aid);
                } catch (BleEraseException exception) {
                    return false;
                } catch (BleException exception) {
                    return false;
                }
            case UNKNOWN:
                break;
        }
        return false;
    }

    /**
     * HCE removes the service; BLE locks a block. CommandProcessor.finishCommand calls this to
     * release a locked context.
     */
    public boolean lockBlock(long handle, AddressingMode mode, PluginInterfaceSource source) {

        AddressingMode aid = toAid(mode);

        switch(source) {
            case HCE:
                if(!hceReady)
                    return false;
                try {
                    return hceLibrary.removeService(handle, aid);
                } catch (HceException exception) {
                    return false;
                }
            case BLE:
                if(!bleReady)
                    return false;
                try {
                    return bleLibrary.lockBlock(handle, aid);
                } catch (BleReadException | BleEraseException exception) {
                    return false;
                } catch (BleException exception) {
                    return false;
                }
            case UNKNOWN:
                break;
        }
        return false;
    }

    /**
     * This call is not gated on bleReady; any exception, including one from a library that was
     * never created, becomes false.
     */
    public boolean setTimeout(int value) {

        try {
            bleLibrary.setTimeout(value);
            return true;
        } catch (Exception exception) { }
        return false;
    }

    public int getStatus() {

        return bleLibrary.getStatus();
    }

    public boolean setPowerLevel(String level) {

        boolean changed = false;
        // Matching is case-insensitive, so "Medium" selects the medium level. An unrecognised word
        // such as "max" leaves changed false and returns false without touching the library.
        if(level == null) return false;

        BleLib.BleLibPowerLevel powerLevel = BleLib.BleLibPowerLevel.BleLibPowerLevelHigh;
        if(level.equalsIgnoreCase("high")) {
            powerLevel = BleLib.BleLibPowerLevel.BleLibPowerLevelHigh;
            changed = true;
        } else if(level.equalsIgnoreCase("medium")) {
            powerLevel = BleLib.BleLibPowerLevel.BleLibPowerLevelMedium;
            changed = true;
        } else if(level.equalsIgnoreCase("low")) {
            powerLevel = BleLib.BleLibPowerLevel.BleLibPowerLevelLow;
            changed = true;
        } else if(level.equalsIgnoreCase("ultralow")) {
            powerLevel = BleLib.BleLibPowerLevel.BleLibPowerLevelUltraLow;
            changed = true;
        }
        // The library's own result is returned only when a level matched and BLE is ready.
        if(changed && bleReady)
            return bleLibrary.setPowerLevel(powerLevel);
        return false;
    }

    public String getPowerLevel() {

        // The result stays "unknown" if the library throws or reports a level not listed below.
        String power = "unknown";
        try {
            switch(bleLibrary.getPowerLevel()) {
                case BleLibPowerLevelHigh:
                    power = "high";
                    break;
                case BleLibPowerLevelMedium:
                    power = "medium";
                    break;
                case BleLibPowerLevelLow:
                    power = "low";
                    break;
                case BleLibPowerLevelUltraLow:
                    power = "ultralow";
                    break;
                default:
                    break;
            }
        } catch (Exception exception) { }
        return power;
    }

    public boolean setMode(String mode) {

        // Names are matched exactly and case-sensitively; anything else returns false and leaves
        // the current library in place.
        if(mode.equals("peripheral") || mode.equals("central")) {
            try {
                // The old library is released and a new one is built with this bridge as listener.
                // The readiness flag is not recomputed, so a BLE that failed in initialize stays
                // gated off.
                if(bleLibrary != null)
                    bleLibrary.release();
                bleLibrary = new BleLibrary(context);
                bleLibrary.setListener(this);
                if (mode.equals("peripheral")) {
                    bleLibrary.setMode(BleLib.BleLibMode.BleLibModeSlave);
                } else if (mode.equals("central")) {
                    bleLibrary.setMode(BleLib.BleLibMode.BleLibModeMaster);
                } else {
                    return false;
                }
                return true;
            } catch (BleException e) {
                return false;
            }
        } else
            return false;
    }

    public String getMode() {

        String mode = "Unknown";
        // "Unknown" also covers any library mode other than slave and master.
        if(bleLibrary == null)
            return mode;
        switch(bleLibrary.getMode()) {
            case BleLibModeSlave:
                mode = "peripheral";
                break;
            case BleLibModeMaster:
                mode = "central";
                break;
        }
        return mode;
    }

    public void sendData(PluginInterfaceSource source, long handle, AddressingMode mode, UUID sessionId, byte[] data) {

        // When set, the command is finished here instead of by the library callback
        boolean success = true;
        // The library gets the concrete aid, but finishCommand later gets the original mode.
        AddressingMode aid = toAid(mode);

        switch(source) {
            case HCE:
                // success is the inverse of readiness. When the library is ready, it receives the
                // reply and finishing is left to onResponseSent; when it is not, nothing is sent
                // and the command is finished here.
                success = !hceReady;
                if(hceReady)
                    hceLibrary.forwardData(handle, aid, data);
                break;
            case BLE:
                success = !bleReady;
                try {
                    if(bleReady)
                        bleLibrary.sendData(handle, aid, data, 0);
                } catch (BleException exception) {
                    // A failed BLE send still finishes the command, so the context's busy flag is
                    // cleared.
                    success = true;
                }
                break;
            case UNKNOWN:
                break;
        }
        // UNKNOWN sources keep the initial true and are finished here too.
        if(success) {
            commandProcessor.finishCommand(handle, mode, source, sessionId, data);
        }
    }

    /**
     * Each callback converts library types to plugin types before forwarding to the EventForwarder
     * or the CommandProcessor.
     */
    @Override
    public void onStateChanged(HceSource source, HceLibState state) {
        PluginInterfaceSource interfaceSource = toPluginSource(source);
        InterfaceState interfaceState = toInterfaceState(state);
        callback.notifyState(interfaceSource, interfaceState);
    }

    @Override
    public void onConnected(HceSource source, long handle, AddressingMode aid) {
        PluginInterfaceSource interfaceSource = toPluginSource(source);
        AddressingMode mode = toAddressingMode(aid);
        callback.notifyConnected(handle, mode, interfaceSource);
    }

    @Override
    public void onDisconnected(HceSource source, long handle, AddressingMode aid) {
        PluginInterfaceSource interfaceSource = toPluginSource(source);
        AddressingMode mode = toAddressingMode(aid);
        callback.notifyDisconnected(handle, mode, interfaceSource);
    }

    /**
     * The library asks whether a session may continue; the answer depends only on whether the
     * source's CardContext is active.
     */
    @Override
    public boolean checkSession(HceSource source, long handle, AddressingMode aid, UUID sessionId) {

        PluginInterfaceSource interfaceSource = toPluginSource(source);
        AddressingMode mode = toAddressingMode(aid);
        return commandProcessor.isSessionActive(handle, mode, interfaceSource, sessionId);
    }

    /**
     * The whole command runs before this returns: processCommand dispatches, then calls back into
     * sendData.
     */
    @Override
    public void onCommandReceived(HceSource source, long handle, AddressingMode aid, byte[] data, UUID sessionId) {

        PluginInterfaceSource interfaceSource = toPluginSource(source);
        AddressingMode mode = toAddressingMode(aid);
        commandProcessor.processCommand(handle, mode, interfaceSource, sessionId, data);
    }

    /**
     * This is the second half of the finish handshake, used when sendData handed the reply to a
     * ready library.
     */
    @Override
    public void onResponseSent(HceSource source, long handle, AddressingMode aid, byte[] data, UUID sessionId) {

        PluginInterfaceSource interfaceSource = toPluginSource(source);
        AddressingMode mode = toAddressingMode(aid);
        commandProcessor.finishCommand(handle, mode, interfaceSource, sessionId, data);
    }

    /**
     * A source other than the two library sources gives UNKNOWN, which the gated methods treat as
     * unsupported.
     */
    private PluginInterfaceSource toPluginSource(HceSource source) {
        switch(source) {
            case LibSourceBle:
                return PluginInterfaceSource.BLE;
            case LibSourceHce:
                return PluginInterfaceSource.HCE;
        }
        return PluginInterfaceSource.UNKNOWN;
    }

    /**
     * Each library state maps to one interface state; any value not listed falls back to Unknown.
     */
    private InterfaceState toInterfaceState(HceLibState state) {
        switch(state) {
            case LibStateUnknown:
                return InterfaceState.InterfaceStateUnknown;
            case LibStateInitDone:
                return InterfaceState.InterfaceStateInitDone;
            case LibStateDisabled:
                return InterfaceState.InterfaceStateDisabled;
            case LibStateEnabled:
                return InterfaceState.InterfaceStateEnabled;
            case LibStateConnected:
                return InterfaceState.InterfaceStateConnected;
            case LibStateDisconnected:
                return InterfaceState.InterfaceStateDisconnected;
            case LibStateErrorNotSupported:
                return InterfaceState.InterfaceStateErrorNotSupported;
            case LibStateErrorNotActivated:
                return InterfaceState.InterfaceStateErrorNotActivated;
            case LibStateErrorGeneral:
                return InterfaceState.InterfaceStateErrorGeneral;
        }
        return InterfaceState.InterfaceStateUnknown;
    }

    /**
     * Keeps the two concrete modes and turns any other value into Unknown.
     */
    private AddressingMode toAddressingMode(AddressingMode aid) {
        switch (aid) {
            case ProjectIdMode:
                return AddressingMode.ProjectIdMode;
            case MobileAppIdMode:
                return AddressingMode.MobileAppIdMode;
            default:
                break;
        }
        return AddressingMode.Unknown;
    }

    /**
     * An Unknown addressing mode falls back to MobileAppIdMode, so every call gets a concrete AddressingMode.
     */
    private AddressingMode toAid(AddressingMode mode) {

        switch (mode) {
            case ProjectIdMode:
                return AddressingMode.ProjectIdMode;
            case MobileAppIdMode:
                return AddressingMode.MobileAppIdMode;
            case Unknown:
                return AddressingMode.MobileAppIdMode;
        }
        return AddressingMode.MobileAppIdMode;
    }
}
