/*
 * Sits between MobileReaderBridge and the PluginHost. Interface state, connect and disconnect
 * events go up to the host, and every other call is passed straight down to the bridge with its
 * result returned unchanged. The check methods map to bridge block operations: checkSession calls
 * writeBlock, checkAccess calls readBlock, checkLock calls eraseBlock and checkWrite calls
 * lockBlock.
 */
package com.telmerex.mobile.sdk.connection;

import com.telmerex.mobile.sdk.plugin.PluginHost;
import com.telmerex.mobile.sdk.types.AddressingMode;
import com.telmerex.mobile.sdk.types.InterfaceState;
import com.telmerex.mobile.sdk.types.PluginInterfaceSource;

public class EventForwarder {

    private PluginHost listener;
    private MobileReaderBridge bridge;

    public EventForwarder(PluginHost listener, MobileReaderBridge bridge) {

        this.listener = listener;
        this.bridge = bridge;
    }

    public void notifyState(PluginInterfaceSource source, InterfaceState state) {

        // With no host set, events are dropped silently. The bridge is never null-checked, so the
        // forwarding calls below need it set.
        if(listener != null)
            listener.setInterfaceState(source, state);
    }

    public void notifyConnected(long handle, AddressingMode mode, PluginInterfaceSource source) {

        if(listener != null)
            listener.sendAck(handle, mode, source);
    }

    /**
     * A disconnect is reported to the host through sendError.
     */
    public void notifyDisconnected(long handle, AddressingMode mode, PluginInterfaceSource source) {

        if(listener != null)
            listener.sendError(handle, mode, source);
    }

    public boolean checkSession(long handle, AddressingMode mode, PluginInterfaceSource source) {

        return bridge.writeBlock(handle, mode, source);
    }

    public boolean checkAccess(long handle, AddressingMode mode, PluginInterfaceSource source) {

        return bridge.readBlock(handle, mode, source);
    }

    public boolean checkLock(long handle, AddressingMode mode, PluginInterfaceSource source) {

        return bridge.eraseBlock(handle, mode, source);
    }

    public boolean checkWrite(long handle, AddressingMode mode, PluginInterfaceSource source) {

        return bridge.lockBlock(handle, mode, source);
    }

    public void stop() {

        bridge.shutdown();
    }

    public boolean setTimeout(int timeout) {

        return bridge.setTimeout(timeout);
    }

    public int getStatus() {

        return bridge.getStatus();
    }

    public boolean setPowerLevel(String power) {

        return bridge.setPowerLevel(power);
    }

    public String getPowerLevel() {

        return bridge.getPowerLevel();
    }

    public boolean setMode(String mode) {

        return bridge.setMode(mode);
    }

    public String getMode() {

        return bridge.getMode();
    }

    public String getVersion(PluginInterfaceSource source) {

        return bridge.getVersion(source);
    }

    public boolean isAvailable(PluginInterfaceSource source) {

        return bridge.isAvailable(source);
    }
}
