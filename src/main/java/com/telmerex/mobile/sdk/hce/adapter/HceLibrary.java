/*
 * Adapts an NfcConnectivity manager to the HceCallback used by the reader library. Callers
 * construct it with a Context, set a callback, then call initialize, which creates the manager and
 * connects its service. The add, enable, disable and remove calls and forwardData pass an AID
 * token and addressing mode straight to the manager, and wrap its HceLibException in HceException.
 * As the manager's HceEventListener, it turns HceStates events into HceLibState notifications and
 * relays session events to the callback, each tagged with the HCE source. When the unsupported
 * flag is set, no manager is ever built and the boolean service methods return true without doing
 * anything.
 */
package com.telmerex.mobile.sdk.hce.adapter;

import com.telmerex.mobile.sdk.types.AddressingMode;
import android.content.Context;
import android.os.Build;

import com.telmerex.mobile.sdk.internal.reader.lib.callback.HceCallback;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceLibState;
import com.telmerex.mobile.sdk.internal.reader.lib.callback.types.HceSource;

import java.util.UUID;

public class HceLibrary implements HceEventListener{


    /**
     * Receives state and session notifications. While it is null, events are dropped rather than
     * queued, so set it before initialize to see the unsupported-device notification.
     */
    private HceCallback callback;

    private Context context ;

    /**
     * Becomes true once a manager is built or the device is flagged unsupported. initialize checks
     * it together with hceManager to decide whether to connect.
     */
    private boolean initialized = false;

    /**
     * Static, so it switches debug logging for every instance at once; every log call in this
     * class is guarded by it.
     */
    private static boolean debugEnabled = false;
    private static final HceSource hceSource = HceSource.LibSourceHce;

    private NfcConnectivity hceManager;
    /**
     * Last HceState reported by the manager; initialize resets it to HceStateUnknown.
     */
    private HceStates.HceState hceState;
    /**
     * Last adapter state acted on, used by addErrorListener to suppress repeated reports. It
     * starts null, so the first Off event always gets through.
     */
    private HceStates.NfcAdapterState nfcAdapterState;
    /**
     * Computed once at class load from HceUtils.isEmulator. When true, the manager is never
     * created and the public methods act as successful no-ops.
     */
    private static final boolean unsupported = HceUtils.isEmulator();

    public HceLibrary(Context context)
    {
        if(debugEnabled)
        {
            log("INIT HCE Lib");
        }
        this.context = context;
        this.initialized = false;
    }

    public void initialize() throws HceException
    {
        if (!unsupported) {
            // Below API 21 no manager is created, so initialized stays false, no service is
            // connected, and isReady and the service calls later return false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                initialized = false;
            } else {
                try {
                    hceManager = new NfcConnectivity(this.context, this);
                    initialized = true;
                } catch (HceLibException e) {
                    // Construction failures from the manager surface as HceException. hceState
                    // then keeps its old value, because the reset below is skipped.
                    throw new HceException(e);
                }
            }
        } else {
            initialized = true;
            // This notification only reaches a callback if setCallback ran before initialize.
            notifyState(HceLibState.LibStateErrorNotActivated);
        }
        hceState = HceStates.HceState.HceStateUnknown;

        // Both checks are needed: in the unsupported branch initialized is true but no manager
        // exists.
        if (hceManager != null && initialized) {
            hceManager.connectService();
        }
    }

    public void deactivate() {
        if (hceManager != null) {
            // Removes every registered service in one call; before a manager exists this does
            // nothing.
            hceManager.removeAllServices(false);
        }
    }

    public String getVersion()
    {
        return "2.0.4.0";
    }

    /**
     * Set the callback which gets the result
     * @param newCallback callback that receives the library events
     * @return true if callback is set otherwise false
     */
    public boolean setCallback(HceCallback newCallback)
    {
        // A null argument is rejected and the previous callback stays in place.
        if(newCallback == null)
        {
            return false;
        }
        callback = newCallback;
        return true;
    }

    public boolean isReady()
    {
        // Reports ready on unsupported devices so that callers proceed; the service methods then
        // do nothing.
        if (unsupported) {
            return true;
        }

        if(hceManager == null)
        {
            return false;
        }
        return hceManager.isHceSupported();
    }

    public boolean addService(long aidToken, AddressingMode aid) throws HceException {
        if(debugEnabled)
        {
            log("Add Service " + aidToken);
        }

        if (unsupported) {
            return true;
        }

        // Before initialize, or below API 21, there is no manager and the call returns false
        // instead of throwing.
        if (hceManager == null) {
            return false;
        }

        try {
            hceManager.addService(aidToken, aid);
            return true;
        } catch (HceLibException e) {
            throw new HceException("Error during enable HCE service", e);
        }
    }

    public boolean enableService(long aidToken, AddressingMode aid) throws HceException
    {
        if (debugEnabled) {
            log("Enable Service " + aidToken);
        }

        if (unsupported) {
            return true;
        }

        if(hceManager == null){
            return false;
        }

        // Unlike the other service calls, enabling also requires the manager to report HCE
        // support, and returns false otherwise.
        if (!hceManager.isHceSupported()) {
            return false;
        }

        try {
            hceManager.enableService(aidToken, aid);
            if(debugEnabled)
            {
                // Logs the token as the hex form of the bytes HceUtils.longToBytes produces from
                // it.
                log("Id: " + HceUtils.toHexString(HceUtils.longToBytes(aidToken)));
            }
            return true;
        } catch (HceLibException e) {
            throw new HceException("Error during enable HCE service", e);
        }
    }

    public boolean disableService(long aidToken, AddressingMode aid) throws HceException
    {
        if (debugEnabled) {
            log("Disable Service " + HceUtils.toHexString(HceUtils.longToBytes(aidToken)));
        }

        if (unsupported) {
            return true;
        }

        if (hceManager == null) {
            return false;
        }

        try {
            hceManager.disableService(aidToken, aid, false);
            return true;
        } catch (HceLibException e) {
            throw new HceException("Error during disable HCE service", e);
        }
    }

    public boolean removeService(long aidToken, AddressingMode aid) throws HceException
    {
        if (debugEnabled) {
            log("Remove Service " + aidToken);
        }

        if (unsupported) {
            return true;
        }

        if (hceManager == null) {
            return false;
        }

        try {
            hceManager.removeService(aidToken, aid, false);
            return true;
        } catch (HceLibException e) {
            throw new HceException("Error during enable HCE service", e);
        }
    }

    public void forwardData(long aidToken, AddressingMode aid, byte[] responseApdu) {
        if(unsupported){
            return;
        }

        // Without a manager the response is dropped silently, and the caller gets no signal that
        // nothing was sent.
        if(hceManager == null){
            return;
        }

        hceManager.sendResponse(aidToken, aid, responseApdu);
    }

    private void notifyState(HceLibState state)
    {
        if(callback != null)
        {
            callback.onStateChanged(hceSource, state);
        }
    }

    private void log(String message)
    {
        HceUtils.logDebug("HceLib", message);
    }

    @Override
    public void addErrorListener(HceStates.NfcAdapterState adapterState) {
        if(debugEnabled){
            log("New HCE adapter state: " + adapterState.toString());
        }

        // Repeated reports of the stored state are ignored. Only Off is stored and reported here,
        // while On is stored by addStateListener on HceStateInitDone. So the sequence Off, Off,
        // InitDone, Off yields two not-activated notifications.
        if(adapterState == nfcAdapterState)
        {
            return;
        }

        switch (adapterState) {
            case NfcAdapterStateOff:
                nfcAdapterState = HceStates.NfcAdapterState.NfcAdapterStateOff;
                notifyState(HceLibState.LibStateErrorNotActivated);
                break;
            // An On report through this path changes nothing, not even the stored state.
            default:
                break;
        }
    }

    @Override
    public void addStateListener(HceStates.HceState state) {
        hceState = state;

        if(debugEnabled)
        {
            log("New HCE state: " + hceState.toString());
        }

        // Each manager state maps to one HceLibState, and any state without its own case is
        // reported as LibStateErrorGeneral.
        switch (hceState) {
            case HceStateUnknown:
                notifyState(HceLibState.LibStateUnknown);
                break;
            case HceStateInitDone:
                // Marks the adapter as on, so that a later Off from addErrorListener is reported
                // again.
                nfcAdapterState = HceStates.NfcAdapterState.NfcAdapterStateOn;
                notifyState(HceLibState.LibStateInitDone);
                break;
            case HceStateNotActive:
                notifyState(HceLibState.LibStateDisabled);
                break;
            case HceStateActive:
                notifyState(HceLibState.LibStateEnabled);
                break;
            case HceStateConnected:
                notifyState(HceLibState.LibStateConnected);
                break;
            case HceStateDisconnected:
                notifyState(HceLibState.LibStateDisconnected);
                break;
            case HceStateErrorNotSupported:
                notifyState(HceLibState.LibStateErrorNotSupported);
                break;
            case HceStateErrorGeneral:
                notifyState(HceLibState.LibStateErrorGeneral);
                break;
            default:
            notifyState(HceLibState.LibStateErrorGeneral);
            break;
        }
    }

    /**
     * Only logged; the callback is not told about a paused session.
     */
    @Override
    public void onSessionPaused(long aidToken, AddressingMode aid) {
        if(debugEnabled)
        {
            log("Callback: nfcConnectivityDidAddAid");
        }
    }

    @Override
    public void onSessionResumed(long aidToken, AddressingMode aid) {

        if(debugEnabled)
        {
            log("Callback: nfcConnectivityDidEnableAid");
        }

        // Resuming a session is reported as a connection, and stopping one as a disconnection.
        if(callback != null)
        {
            callback.onConnected(hceSource,aidToken,aid);
        }
    }

    @Override
    public void onSessionStopped(long aidToken, AddressingMode aid) {
        if(debugEnabled)
        {
            log("Callback: nfcConnectivityDidDisableAid");
        }

        if(callback != null)
        {
            callback.onDisconnected(hceSource,aidToken,aid);
        }
    }

    /**
     * Only logged; the callback is not told about a closed session.
     */
    @Override
    public void onSessionClosed(long aidToken, AddressingMode aid) {
        if(debugEnabled)
        {
            log("Callback: nfcConnectivityDidRemoveAid");
        }
    }

    /**
     * Incoming command APDUs go to the callback with their session identifier. A response goes out
     * separately through forwardData, which hands it to the manager's sendResponse.
     */
    @Override
    public void onSessionData(long aidToken, AddressingMode aid, byte[] commandApdu, UUID sessionIdentifier) {
        if(callback != null)
        {
            callback.onCommandReceived(HceSource.LibSourceHce, aidToken,aid,commandApdu,sessionIdentifier);
        }
    }

    /**
     * Lets the callback check a newly started session by its identifier.
     */
    @Override
    public void onSessionStarted(long aidToken, AddressingMode aid, UUID sessionIdentifier) {
        if(callback != null)
        {
            callback.checkSession(HceSource.LibSourceHce,aidToken,aid,sessionIdentifier);
        }
    }

    /**
     * Passes to the callback a response APDU reported by the manager, together with its session
     * identifier.
     */
    @Override
    public void onSessionUpdate(long aidToken, AddressingMode aid, byte[] responseApdu, UUID sessionIdentifier) {
        if(callback != null)
        {
            callback.onResponseSent(HceSource.LibSourceHce,aidToken,aid,responseApdu,sessionIdentifier);
        }
    }
}
