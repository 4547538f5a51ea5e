/*
 * Tracks the device NFC adapter and a list of host card emulation services, registering each
 * enabled service's AID with Android's CardEmulation under the handler component and reporting
 * every change to a HceEventListener. The constructor checks for an adapter and card emulation,
 * listens for adapter broadcasts, and probes HCE support by briefly registering a test AID.
 * connectService must then be called: it starts and binds the exchange service and runs the first
 * state check. The bound service calls back through HceLibCallback: incoming APDUs are matched to
 * a ServiceEntry and forwarded, a sent response marks a reader as connected, and a status change
 * marks it as disconnected. Each of these events ends in recheckStates, a state machine over
 * HceState that retries services left not-ready or busy; the shared AID list itself lives in
 * CardEmulation and is read, edited and re-registered whole on each change.
 */
package com.telmerex.mobile.sdk.hce.adapter;

import com.telmerex.mobile.sdk.types.AddressingMode;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.telmerex.mobile.sdk.hce.adapter.HceStates.HceState;
import com.telmerex.mobile.sdk.hce.adapter.HceStates.NfcAdapterState;
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceExchange;
import com.telmerex.mobile.sdk.services.nfc.hce.NfcHceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Hce Library class to manage the nfc hw
 */
public final class NfcConnectivity implements HceLibCallback
{
    /**
     * Gates the log calls in this class; being static, the flag is shared by all instances.
     */
    private static boolean loggingEnabled;

    /**
     * Proxy to the bound exchange service, plus whether it is connected; both are static and are
     * set or cleared only by serviceConnection's two callbacks.
     */
    private static HceLibExchangeServiceInterface hceService;
    private static boolean serviceBound;

    /**
     * Two-byte reply sent through sendResponse when an incoming APDU names no known service or a
     * service that is not enabled.
     */
    private static final byte[] errorResponse = { 0x6f, 0x00 };
    /**
     * Lets the anonymous ServiceConnection below pass this object to registerLibCallback, where a
     * bare this would mean the connection itself.
     */
    private final NfcConnectivity self = this;
    /**
     * Parsed from the string that comes with each accepted APDU and echoed by sendResponse in
     * onSessionUpdate; a reply sent before any APDU has been accepted carries null.
     */
    private UUID transactionId;

    private Context context;
    private PackageManager packageManager;
    private NfcAdapter nfcAdapter;
    private CardEmulation cardEmulation;
    /**
     * Handler component whose dynamic AIDs are registered and removed; the exchange component is
     * the one that connectService binds and registerDefaultAid checks.
     */
    private ComponentName hceHandlerComponent;
    private ComponentName hceExchangeComponent;
    /**
     * Built in connectService; it is the same intent used for both startService and bindService.
     */
    private Intent serviceIntent;

    /**
     * Created as a synchronized list; addService reuses an entry with an existing (id, mode) pair,
     * so a pair appears at most once.
     */
    private List<ServiceEntry> services;

    private HceEventListener callback;
    private boolean hceSupported;
    /**
     * Starts at 0xff in the constructor and is replaced by each value reported through
     * onStatusChanged.
     */
    private int maxResponseLength;

    /**
     * Written by the broadcast receiver and overwritten by updateNfcState, which reads the adapter
     * directly.
     */
    private NfcAdapterState nfcAdapterState;
    /**
     * Current state of the recheckStates machine; it starts at HceStateInit in the constructor.
     */
    private HceState hceState;
    /**
     * True after onApduSent, false after onStatusChanged or any adapter on/off change;
     * enableService and disableService defer to busy states while it is true.
     */
    private boolean hceConnected;
    private boolean nfcEnabled;
    /**
     * Set by initialize or by an adapter turning on; recheckStates clears it when NFC is found
     * off, so the Init branch waits for the next adapter change.
     */
    private boolean nfcInitialized;

    private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            int state;
            boolean change;

            // The receiver is registered only for this action, but the action is still checked
            // before the extra is read.
            if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
            {
// ignore intermediate states
                change = true;
                // An intent without the extra reads as 0x01 and goes through the same switch as a
                // real value.
                state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, 0x01);
                switch (state)
                {
                    case NfcAdapter.STATE_ON:
                        nfcAdapterState = NfcAdapterState.NfcAdapterStateOn;
                        break;
                    case NfcAdapter.STATE_OFF:
                        nfcAdapterState = NfcAdapterState.NfcAdapterStateOff;
                        break;
                    default:
                        change = false;
                        break;
                }
                // onAdapterStateChanged calls updateNfcState, which resets nfcAdapterState from
                // the adapter itself, so the value set above is only provisional.
                if (change)
                    onAdapterStateChanged();
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            if (loggingEnabled)
                logInfo("on Service Connected");
            // Turns the raw binder into the AIDL proxy that sendResponse and registerLibCallback
            // use.
            hceService = HceLibExchangeServiceInterface.Stub.asInterface(service);
            serviceBound = true;
            try
            {
                // Registers this object so that the service can deliver onApduExchanged,
                // onApduSent, onStatusChanged and onSessionEnded; a RemoteException is only
                // logged.
                hceService.registerLibCallback(self);
            }
            catch (RemoteException e)
            {
                if (loggingEnabled)
                    logInfo("Remote Exception");
            }
        }

        public void onServiceDisconnected(ComponentName name)
        {
            if (loggingEnabled)
                logInfo("on Service Disconnected");
            hceService = null;
            serviceBound = false;
        }
    };

    /**
     * Must run after construction, since the constructor only probes support. Binding is
     * asynchronous, so hceService stays unset until onServiceConnected runs, while initialize runs
     * at once and moves the state machine out of Init.
     */
    public void connectService()
    {
        serviceIntent = new Intent(context, NfcHceExchange.class);
        // Starting as well as binding keeps the service running after unbindService, until it is
        // stopped.
        context.startService(serviceIntent);
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        initialize();
    }

    /**
     * Passes the response to the exchange service only when it is bound, and otherwise only logs.
     * In every case, including a RemoteException, the listener then receives onSessionUpdate with
     * the same bytes and the last transactionId.
     */
    public void sendResponse(long serviceId, AddressingMode identifierMode, byte[] responseAPDU)
    {
        try
        {
            if (serviceBound)
            {
                hceService.sendApdu(responseAPDU);
            }
            else
            {
                if (loggingEnabled)
                    logInfo("Service not found...");
            }
        }
        catch (RemoteException e)
        {
            if (loggingEnabled)
                logError(e);
        }
        if (callback != null)
        {
            callback.onSessionUpdate(serviceId, identifierMode, responseAPDU, transactionId);
        }
    }

    /**
     * Constructor. Needs a application context to handle and get the nfc hardware.
     * The connectService method must to call to do the real initialisation process in the corresponding lifecycle event.
     *
     * @param context
     *            Is a application context.
     * @param callback
     *            Is a events callback listener which is the ui and must to implement a interface to get events.
     */
    public NfcConnectivity(Context context, HceEventListener callback) throws HceLibException
    {
        if (loggingEnabled)
            logInfo("Create NfcConnectivity");

        if (context == null)
            throw new HceLibException( "Context not valid");

        if (callback == null)
            throw new HceLibException( "Callback Object is not valid");

        this.context = context;
        this.callback = callback;
        // The catch below rewraps whatever Exception escapes these lookups as a HceLibException,
        // so callers see one exception type.
        try
        {
            packageManager = this.context.getPackageManager();
            nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
            if (nfcAdapter == null)
            {
                throw new HceLibException("No NFC support found");
            }

            this.cardEmulation = CardEmulation.getInstance(this.nfcAdapter);
            if (this.cardEmulation == null)
            {
                throw new HceLibException("No Card emulation support found");
            }

            this.hceHandlerComponent = new ComponentName(this.context, NfcHceHandler.class);
            this.hceExchangeComponent = new ComponentName(this.context, NfcHceExchange.class);
        }
        catch (Exception e)
        {
            throw new HceLibException(e);
        }

        IntentFilter adapterFilter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        // The receiver stays registered until unbindServices, which is reached from
        // onSessionEnded.
        this.context.registerReceiver(adapterStateReceiver, adapterFilter);

        this.hceState = HceState.HceStateInit;
        // isHceAvailable calls registerDefaultAid, which needs cardEmulation and both component
        // names set above.
        this.hceSupported = isHceAvailable();
        this.services = Collections.synchronizedList(new ArrayList<ServiceEntry>());
        // Both flags stay false until connectService calls initialize or an adapter broadcast
        // arrives.
        this.nfcEnabled = false;
        this.nfcInitialized = false;
        this.maxResponseLength = 0xff;
    }

    @Override
    public void onApduExchanged(long serviceId, byte identifierMode, String transactionId, byte[] data) throws RemoteException
    {
        if (loggingEnabled)
            logInfo("--> Data in HCE Lib received:\n" + HceUtils.toHexString(data));

        // Byte 1 selects MobileAppIdMode and any other value selects ProjectIdMode; for example, 0
        // and 2 both map to ProjectIdMode.
        AddressingMode mode = AddressingMode.ProjectIdMode;
        if (identifierMode == 1)
        	mode = AddressingMode.MobileAppIdMode;
        	
        ServiceEntry entry = findService(serviceId, mode);
        if (entry == null)
        {
            if (loggingEnabled)
                logInfo("Service not found");

            // The error reply goes through sendResponse, so the listener also gets an
            // onSessionUpdate for it, carrying the previous transactionId.
            sendResponse(serviceId, mode, errorResponse);
            return;
        }

        // Check if AID is enabled
        if (entry.getState() != HceServiceState.ServiceStateEnabled)
        {
            if (loggingEnabled)
                logInfo("Service has wrong state -> State:" + entry.getState());

            sendResponse(serviceId, mode, errorResponse);
            return;
        }

        // UUID.fromString throws IllegalArgumentException on a malformed string, before any
        // listener call. The id is stored first so that a sendResponse made from inside the
        // listener carries it.
        this.transactionId = UUID.fromString(transactionId);
        if (this.callback != null)
        {
            // Send data to client plugin
            this.callback.onSessionData(serviceId, mode, data, this.transactionId);
            // a "started" event is fired after the data
            this.callback.onSessionStarted(serviceId, mode, this.transactionId);
        }
    }

    /**
     * A response sent to the reader is taken to mean that a reader is present; recheckStates then
     * moves Active to Connected.
     */
    @Override
    public void onApduSent(long serviceId, byte identifierMode, byte[] responseCode) throws RemoteException
    {
        if (loggingEnabled)
            logInfo("--> Connected to reader");
        setConnected(true);
        recheckStates();
        return;
    }

    /**
     * Marks the reader as gone. From Connected, recheckStates emits Disconnected, returns to
     * Active and registers any services that were deferred while busy.
     */
    @Override
    public void onStatusChanged(int maxResponseLength) throws RemoteException
    {
        this.maxResponseLength = maxResponseLength;
        setConnected(false);
        recheckStates();
    }

    /**
     * Removes every service silently, so no onSessionClosed is sent, and then unbinds the exchange
     * service and stops listening for adapter broadcasts.
     */
    @Override
    public void onSessionEnded() throws RemoteException
    {
        this.removeAllServices(true);
        this.unbindServices();
    }

    /**
     * Each teardown step has its own try, so a failed unbindService, which throws
     * IllegalArgumentException when not bound, still lets the receiver be unregistered.
     */
    private void unbindServices()
    {
        if (this.context != null)
        {
            if (this.serviceConnection != null)
            {
                try
                {
                    this.context.unbindService(serviceConnection);
                }
                catch (Exception e)
                {
                    if (loggingEnabled)
                        logInfo("Error while unbind service :" + e);
                }
            }
            if (this.adapterStateReceiver != null)
            {
                try
                {
                    this.context.unregisterReceiver(adapterStateReceiver);
                }
                catch (Exception e)
                {
                    if (loggingEnabled)
                        logInfo("Error while unregister receiver :" + e);
                }
            }
        }
    }

    /**
     * Tells the client plugin if the Hce is available and ready.
     *
     * @return true if hce can used.
     */
    private boolean isHceAvailable()
    {
        try
        {
            // On an emulator, support is reported without checking the feature flag or the AID
            // registration.
            if (HceUtils.isEmulator())
                return true;

            if (this.nfcAdapter == null)
            {
                return false;
            }
            if (!this.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION))
            {
                return false;
            }
            // Besides testing dynamic registration, this also checks that the manifest declares
            // both services.
            if (!registerDefaultAid())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            if (loggingEnabled)
                logInfo(e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns true only if the handler service is declared with BIND_NFC_SERVICE and
     * host_apdu_service meta-data, an "apduservice" xml resource exists, the exchange service is
     * declared, and a test AID can be registered dynamically. The handler's original AID list is
     * restored after the test.
     */
    private boolean registerDefaultAid()
    {
        if (this.packageManager == null)
        {
            return false;
        }
        try
        {
            // getServiceInfo throws NameNotFoundException for an undeclared component, which the
            // catch below turns into false.
            ServiceInfo service = this.packageManager.getServiceInfo(this.hceHandlerComponent, PackageManager.GET_META_DATA);
            boolean serviceRegistered = false;
            Bundle metaData = service.metaData;

            if (service.permission != null && service.permission.equals("android.permission.BIND_NFC_SERVICE"))
            {
                // Check if meta-data config is available
                Set<String> metaDataKeys = metaData.keySet();
                for (String metaDataKey : metaDataKeys)
                {
                    if (metaDataKey.equals("android.nfc.cardemulation.host_apdu_service"))
                    {
                        // getIdentifier returns 0 when no such resource exists, so a non-zero id
                        // means the xml is packaged.
                        int resId = this.context.getResources().getIdentifier("apduservice", "xml",
                                this.context.getPackageName());
                        if (resId != 0)
                        {
                            serviceRegistered = true;
                            break;
                        }
                    }
                }
            }
            // throws if the exchange service is not declared
            this.packageManager.getServiceInfo(this.hceExchangeComponent, 0);

            if (!serviceRegistered)
            {
                return false;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        List<String> aids;
        // A null list is treated as empty, so the test AID is added to whatever is already
        // registered rather than replacing it.
        aids = this.cardEmulation.getAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER);
        if (aids == null)
        {
            aids = new ArrayList<>();
        }
        // Service id 0 in ProjectIdMode supplies the test AID; buildAid gives this entry a mode
        // byte of 0.
        ServiceEntry serviceEntry = new ServiceEntry(0, AddressingMode.ProjectIdMode);
        String serviceAid = null;
        try
        {
            serviceAid = serviceEntry.buildAid();
        }
        catch (HceException e)
        {
            if (loggingEnabled)
                logInfo(e.getLocalizedMessage());
        }
        aids.add(serviceAid);
        boolean registered = this.cardEmulation.registerAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER, aids);

        // On success the test AID is taken out again. An original list that was empty is removed
        // outright, and any other list is registered back as it was.
        if (registered)
        {
            // remove again
            aids.remove(serviceAid);
            if (aids.size() == 0)
            {
                this.cardEmulation.removeAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER);
            }
            else
            {
                this.cardEmulation.registerAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER, aids);
            }
        }
        return registered;
    }

    /**
     * Adds a new service to the dynamic list inside the client plugin.
     *
     * @param serviceIdentifier
     *            A service id that identify the service.
     * @param identifierMode
     *            A mode identfy the service an is part of aid.
     */
    public void addService(long serviceIdentifier, AddressingMode identifierMode) throws HceLibException
    {
        if (loggingEnabled)
            logInfo("add AID ");

        // Adding an existing (id, mode) pair resets its state to Added instead of creating a
        // duplicate. No AID is registered here; enableService does that.
        ServiceEntry service = findService(serviceIdentifier, identifierMode);
        if (service != null)
        {
            service.setState(HceServiceState.ServiceStateAdded);
        }
        else
        {
            service = new ServiceEntry(serviceIdentifier, identifierMode);
            service.setState(HceServiceState.ServiceStateAdded);
            this.services.add(service);
        }

        if (this.callback != null)
        {
            // onSessionPaused fires for new and re-added entries alike.
            callback.onSessionPaused(service.getServiceId(), service.getAidMode());
        }
    }

    /**
     * Linear scan over the list; it returns the first entry matching both id and mode, or null.
     */
    private ServiceEntry findService(long serviceIdentifier, AddressingMode identifierMode)
    {
        for (ServiceEntry service : services)
        {
           if (service.getServiceId() == serviceIdentifier && service.getAidMode() == identifierMode)
               return service;
        }
        return null;
    }

    /**
     * Enables a service and start the hce interface.
     *
     * @param serviceIdentifier
     *            The service id
     * @param identifierMode
     *            The mode of the service.
     * @throws HceLibException
     */
    public void enableService(long serviceIdentifier, AddressingMode identifierMode) throws HceLibException
    {
        if (loggingEnabled)
            logInfo("enable AID called");

        ServiceEntry service = findService(serviceIdentifier, identifierMode);
        if (service == null)
        {
            throw new HceLibException("Service not found");
        }
        boolean registered = false;
        // While a reader is connected, the service is only marked enabled-busy; enableBusyServices
        // registers it on a later recheckStates after the reader disconnects.
        if (!isConnected())
        {
            // When NFC is off or HCE is unsupported, the service is marked not-ready, and
            // enableReadyServices registers it once the state machine sees NFC on. A registration
            // failure throws before the state changes.
            if (isNfcEnabled() && isHceSupported())
            {
                // try to add and recheck states
                registered = registerAid(service);
                if (!registered)
                {
                    throw new HceLibException("Unable to enable service with identifier " + service.getServiceId()
                            + " and mode " + service.getAidMode());
                }
            }
            else
            {
                service.setState(HceServiceState.ServiceStateEnabled_HCE_not_ready);
            }
        }
        else
        {
            service.setState(HceServiceState.ServiceStateEnabled_HCE_busy);
        }

        if (registered)
        {
            service.setState(HceServiceState.ServiceStateEnabled);
        }
        // recheck states
        recheckStates();
        // onSessionResumed is sent here only for an immediate registration; deferred services get
        // it from enableReadyServices or enableBusyServices when they are registered.
        if (registered && this.callback != null)
        {
            callback.onSessionResumed(service.getServiceId(), service.getAidMode());
        }
    }

    /**
     * Disables a service. This will remove the service from the hce interface.
     *
     * @param serviceIdentifier
     *            The service id.
     * @param identifierMode
     *            The mode of the service.
     * @param partial
     *            Not used.
     * @throws HceLibException
     */
    public void disableService(long serviceIdentifier, AddressingMode identifierMode, boolean partial) throws HceLibException
    {
        if (loggingEnabled)
            logInfo("disable AID called");

        ServiceEntry service = findService(serviceIdentifier, identifierMode);
        if (service == null)
        {
            throw new HceLibException("Service not found");
        }
        boolean removed = false;
        // Captured before any state change: a service that was busy in either direction or
        // not-ready gets no onSessionStopped.
        boolean state = service.isDisabledBusy() || service.isEnabledBusy() || service.isNotReady();
        if (!isConnected())
        {
            // This runs for any non-connected state, even Added, and rewrites the handler's AID
            // list without this entry's AID; a failure throws with the state left as it was.
            removed = unregisterAid(service);
            if (!removed)
            {
                throw new HceLibException("Unable to disable service with identifier " + service.getServiceId()
                        + " and mode " + service.getAidMode());
            }
        }
        else
        {
            // While a reader is connected, removal is deferred; disableBusyServices unregisters
            // the AID once recheckStates runs with no reader.
            service.setState(HceServiceState.ServiceStateDisabled_HCE_busy);
        }
        if (removed)
        {
            service.setState(HceServiceState.ServiceStateDisabled);
        }
        if (!state)
        {
            if (this.callback != null)
                callback.onSessionStopped(service.getServiceId(), service.getAidMode());
        }
        recheckStates();
    }

    /**
     * Removes a service from the interface(hce service) and from the dynamic
     * list.
     *
     * @param serviceIdentifier
     *            The service id.
     * @param identifierMode
     *            The mode of the service.
     * @param silent
     *            If true the events to remove the service from the dynamic
     *            list will be disabled otherwise the event will be triggered.
     * @throws HceLibException
     */
    public void removeService(long serviceIdentifier, AddressingMode identifierMode, boolean silent) throws HceLibException
    {
        if (loggingEnabled)
            logInfo("Remove AID, silent:" + silent);

        ServiceEntry service = findService(serviceIdentifier, identifierMode);
        if (service == null)
        {
            throw new HceLibException("Service not found");
        }
        // Busy entries are neither removed nor reported; the call returns without an exception,
        // and the entry stays in the list.
        if (service.isBusy())
        {
            if (loggingEnabled)
                logInfo("service is in busy state..");
            return;
        }

        // check service
        if (service.isEnabled())
        {
            // disable and change state if silently
            this.disableService(service.getServiceId(), service.getAidMode(), silent);
            // A busy-disabled entry leaves the list below, so disableBusyServices would never
            // reach it; its AID is unregistered here instead.
            if (service.isDisabledBusy() && this.unregisterAid(service))
            {
                service.setState(HceServiceState.ServiceStateDisabled);
            }
            // In silent mode the entry is forced to Disabled, whatever disableService left, and no
            // recheck runs here; the onSessionStopped from disableService is still sent.
            if (silent)
            {
                service.setState(HceServiceState.ServiceStateDisabled);
            }
            else
            {
                // recheck states
                recheckStates();
            }
        }
        // remove service
        this.services.remove(service);
        // Silent mode only skips onSessionClosed; the list removal has already happened.
        if (silent)
            return;

        // send event
        if (this.callback != null)
            callback.onSessionClosed(service.getServiceId(), service.getAidMode());
    }

    /**
     * Removes all services from the dynamic list.
     *
     * @param silent
     *            If true the events to remove from the dynamic list will be disabled otherwise the event will be triggered
     *
     */
    public void removeAllServices(boolean silent)
    {
        if (loggingEnabled)
            logInfo("Remove all AIDs -> silent:" + silent);

        if (this.cardEmulation == null)
        {
            return;
        }
        if (this.hceHandlerComponent == null)
        {
            return;
        }

        // The (id, mode) pairs are copied first, because removeService changes the list and
        // iterating it directly while removing would throw ConcurrentModificationException.
        Map<Long, AddressingMode> entries = new ArrayMap<>(this.services.size());
        for (ServiceEntry service : this.services)
        {
            entries.put(service.getServiceId(), service.getAidMode());

        }
        for (Map.Entry<Long, AddressingMode> entry : entries.entrySet())
        {
            try
            {
                this.removeService(entry.getKey(), entry.getValue(), silent);
            }
            catch (HceLibException e)
            {
                // unable to remove
            }
        }
    }

    /**
     * Rereads the adapter. When NFC is off, enabled services become not-ready with
     * onSessionStopped, but their AIDs stay registered. When it is on, nfcInitialized is set so
     * that the Init branch of recheckStates can proceed.
     */
    private synchronized void onAdapterStateChanged()
    {
        if (loggingEnabled)
        {
            logInfo("Interface change detected..");
        }
        this.nfcEnabled = updateNfcState();
        if (!nfcEnabled)
        {
            // mark all services not ready
            markServicesNotReady();
        }
        else
        {
            this.nfcInitialized = true;
        }
        if (this.nfcAdapterState != null)
        {
            // Both on and off clear the connected flag, so an adapter change ends any reader
            // session as far as this class is concerned.
            switch (this.nfcAdapterState)
            {
                case NfcAdapterStateOff:
                    setConnected(false);
                    break;
                case NfcAdapterStateOn:
                    setConnected(false);
                    break;
            }
        }

        recheckStates();

        // addErrorListener receives the adapter state on every on/off change, not only on errors.
        if (this.callback != null)
            this.callback.addErrorListener(this.nfcAdapterState);
    }

    /**
     * nfcInitialized is set even when NFC is off; recheckStates then reports not-supported, or
     * clears the flag and reports the adapter state, or moves to InitDone.
     */
    private synchronized void initialize()
    {
        this.nfcEnabled = updateNfcState();
        this.nfcInitialized = true;
        recheckStates();
    }

    private synchronized boolean updateNfcState()
    {
        // Defaults to Off, so a missing adapter reads as Off as well as returning false.
        this.nfcAdapterState = NfcAdapterState.NfcAdapterStateOff;
        if (this.nfcAdapter == null)
        {
            if (loggingEnabled)
            {
                logInfo("No NFC Adapter found");
            }
            return false;
        }
        boolean isNfcEnabled = this.nfcAdapter.isEnabled();
        if (isNfcEnabled)
        {
            this.nfcAdapterState = NfcAdapterState.NfcAdapterStateOn;
        }
        return isNfcEnabled;
    }

    /**
     * Runs in two phases. The first switch only handles Init, and the second acts on the resulting
     * state, so a move to InitDone is followed through in the same call. Example with HCE
     * supported, NFC on and one not-ready service: Init becomes InitDone with an event,
     * enableReadyServices registers the service and emits Active, and the check at 821 then finds
     * Active already set and sends no duplicate event.
     */
    private synchronized void recheckStates()
    {
        switch (this.hceState)
        {
            case HceStateInit:
                if (this.nfcInitialized)
                {
                    // Check HCE
                    if (!this.hceSupported)
                    {
                        this.hceState = HceState.HceStateErrorNotSupported;
                        if (this.callback != null)
                        {
                            this.callback.addStateListener(this.hceState);
                        }
                        break;
                    }
                    if (!this.nfcEnabled)
                    {
                        this.nfcInitialized = false;
                        this.hceState = HceState.HceStateInit;
                        if (this.callback != null)
                        {
                            this.callback.addErrorListener(this.nfcAdapterState);
                        }
                        break;
                    }
                    this.hceState = HceState.HceStateInitDone;
                    if (this.callback != null)
                    {
                        this.callback.addStateListener(this.hceState);
                    }
                }
                break;
            default:
                break;
        }

        if (loggingEnabled)
        {
            logInfo("recheckStatesAndServices: state: " + this.hceState);
        }
        switch (this.hceState)
        {
            case HceStateInitDone:
                if (loggingEnabled)
                {
                    logInfo("------------------------");
                    logInfo("HCE Lib Init");
                    logInfo(" -> HCE HW enabled:" + this.nfcEnabled);
                    logInfo(" -> HCE supported:" + this.hceSupported);
                    logInfo(" -> HCE connected:" + this.hceConnected);
                    logInfo("------------------------");
                }
                if (!this.hceSupported)
                {
                    this.hceState = HceState.HceStateErrorNotSupported;
                    if (this.callback != null)
                    {
                        this.callback.addStateListener(this.hceState);
                    }
                    break;
                }
                if (!this.nfcEnabled)
                {
                    this.nfcInitialized = false;
                    this.hceState = HceState.HceStateInit;
                    if (this.callback != null)
                    {
                        this.callback.addErrorListener(this.nfcAdapterState);
                    }
                    break;
                }
                // The order is: register services waiting for NFC, then services deferred while
                // busy, then drop AIDs whose disable was deferred.
                this.enableReadyServices();
                this.enableBusyServices();
                this.disableBusyServices();

                if (this.hasActiveService())
                {
                    if (hceState != HceState.HceStateActive)
                    {
                        this.hceState = HceState.HceStateActive;
                        if (callback != null)
                            this.callback.addStateListener(this.hceState);
                    }
                }
                break;

            case HceStateIdle:

                // With NFC off, Idle stays Idle; the next adapter-on change rechecks from here.
                if (this.nfcEnabled)
                {
                    this.enableReadyServices();
                    this.enableBusyServices();
                    this.disableBusyServices();

                    if (this.hasActiveService())
                    {
                        this.hceState = HceState.HceStateActive;
                        if (this.callback != null)
                            this.callback.addStateListener(this.hceState);
                    }
                }
                break;
            case HceStateNotActive:
                // NotActive left by an earlier call becomes Idle, or Init when NFC is off, without
                // an event.
                this.hceState = HceState.HceStateIdle;
                if (!isNfcEnabled())
                {
                    this.hceState = HceState.HceStateInit;
                }
                break;
            case HceStateActive:
                // Both checks run, so a connected reader with no enabled service emits Connected
                // and then NotActive in the same call.
                if (this.hceConnected)
                {
                    this.hceState = HceState.HceStateConnected;
                    if (this.callback != null)
                        this.callback.addStateListener(this.hceState);
                }
                if (!this.hasActiveService())
                {
                    this.hceState = HceState.HceStateNotActive;
                    if (this.callback != null)
                        this.callback.addStateListener(this.hceState);
                }
                break;
            case HceStateConnected:
                if (!this.hceConnected)
                {
                    // Disconnected is only emitted as an event; the stored state goes straight
                    // back to Active, and deferred services are processed if NFC is on.
                    this.hceState = HceState.HceStateDisconnected;
                    if (this.callback != null)
                        this.callback.addStateListener(this.hceState);

                    this.hceState = HceState.HceStateActive;
                    if (this.nfcEnabled)
                    {
                        this.enableReadyServices();
                        this.enableBusyServices();
                        this.disableBusyServices();
                    }
                }
                if (!this.hasActiveService())
                {
                    this.hceState = HceState.HceStateNotActive;
                    if (this.callback != null)
                        this.callback.addStateListener(this.hceState);
                }
                break;
            case HceStateDisconnected:
                this.hceState = HceState.HceStateDisconnected;
                if (this.callback != null)
                    this.callback.addStateListener(this.hceState);

                // After emitting Disconnected, the state becomes Active, or Idle with an event
                // when no service is enabled.
                this.hceState = HceState.HceStateActive;
                if (!this.hasActiveService())
                {
                    this.hceState = HceState.HceStateIdle;
                    if (this.callback != null)
                        this.callback.addStateListener(this.hceState);
                }
                break;
        }
        // NotActive never outlasts a call: it becomes Idle, or Init when NFC is off, and no
        // listener event is sent for this step.
        if (this.hceState == HceState.HceStateNotActive)
        {
            this.hceState = HceState.HceStateIdle;
            if (!this.isNfcEnabled())
            {
                this.hceState = HceState.HceStateInit;
            }
        }
    }

    private synchronized boolean isConnected()
    {
        return this.hceConnected;
    }

    private synchronized void setConnected(boolean connected)
    {
        this.hceConnected = connected;
    }

    private synchronized boolean isNfcEnabled()
    {
        return this.nfcEnabled;
    }

    /**
     * Returns true if nfc and hce are supported otherwise false.
     *
     * @return Returns true or false
     */
    public synchronized boolean isHceSupported()
    {
        return this.hceSupported;
    }

    /**
     * Counts only the Enabled state; busy and not-ready entries do not make the machine Active.
     */
    private synchronized boolean hasActiveService()
    {
        for (ServiceEntry service : services)
        {
            if (service.isEnabled())
                return true;
        }
        return false;
    }

    /**
     * Each pass finds the last not-ready entry not yet tried, so at most n passes are made. Once
     * no entry is left, the loop stops.
     */
    private void enableReadyServices()
    {
        AddressingMode identifierMode;
        long serviceIdentifier;
        boolean found;
        // Holds entries whose registration failed, so later passes skip them instead of retrying
        // the same last match.
        List<ServiceEntry> failed = new ArrayList<>();
        for (int i = 0, n = this.services.size(); i < n; i++)
        {
            // find a service thats ready to enable
            identifierMode = AddressingMode.MobileAppIdMode;
            serviceIdentifier = 0;
            found = false;
            for (ServiceEntry service : services)
            {
                if (service.isNotReady() && !failed.contains(service))
                {
                    serviceIdentifier = service.getServiceId();
                    identifierMode = service.getAidMode();
                    found = true;
                }
            }
            if (!found)
            {
                break;
            }
            // entry found..
            ServiceEntry entry = null;
            // The lookup by pair returns the first entry with that id and mode, which is the
            // matched entry, since pairs are unique.
            if ((entry = this.findService(serviceIdentifier, identifierMode)) == null)
            {
                continue;
            }
            // register aid
            if (this.registerAid(entry))
            {
                // The first successful registration moves the machine to Active with an event,
                // even when this is called from the middle of recheckStates.
                if (this.hceState != HceState.HceStateActive)
                {
                    this.hceState = HceState.HceStateActive;
                    if (this.callback != null)
                        this.callback.addStateListener(this.hceState);
                }
                entry.setState(HceServiceState.ServiceStateEnabled);
                if (this.callback != null)
                {
                    this.callback.onSessionResumed(serviceIdentifier, identifierMode);
                }
            }
            else
            {
                failed.add(entry);
            }
        }
    }

    /**
     * Works like enableReadyServices but for enabled-busy entries; an empty pass continues instead
     * of breaking, so all n scans run.
     */
    private void enableBusyServices()
    {
        AddressingMode identifierMode;
        long serviceIdentifier;
        boolean found;
        List<ServiceEntry> failed = new ArrayList<>();
        for (int i = 0, n = this.services.size(); i < n; i++)
        {
            // find a service thats ready to enable
            identifierMode = AddressingMode.MobileAppIdMode;
            serviceIdentifier = 0;
            found = false;
            for (ServiceEntry service : services)
            {
                if (service.isEnabledBusy() && !failed.contains(service))
                {
                    serviceIdentifier = service.getServiceId();
                    identifierMode = service.getAidMode();
                    found = true;
                }
            }
            if (!found)
            {
                continue;
            }
            // entry found..
            ServiceEntry entry = null;
            if ((entry = this.findService(serviceIdentifier, identifierMode)) == null)
            {
                continue;
            }
            // register aid
            if (this.registerAid(entry))
            {
                if (this.hceState != HceState.HceStateActive)
                {
                    this.hceState = HceState.HceStateActive;
                    if (this.callback != null)
                        this.callback.addStateListener(this.hceState);
                }
                entry.setState(HceServiceState.ServiceStateEnabled);
                if (this.callback != null)
                {
                    this.callback.onSessionResumed(serviceIdentifier, identifierMode);
                }
            }
            else
            {
                failed.add(entry);
            }
        }
    }

    /**
     * Each pass unregisters the last disabled-busy entry. There is no failed list, so if
     * unregisterAid keeps failing on the same entry, it is retried on each remaining pass, up to n
     * times.
     */
    private void disableBusyServices()
    {
        AddressingMode identifierMode;
        long serviceIdentifier;
        boolean found;
        for (int i = 0, n = this.services.size(); i < n; i++)
        {
            // find a service thats ready to disable
            identifierMode = AddressingMode.MobileAppIdMode;
            serviceIdentifier = 0;
            found = false;
            for (ServiceEntry service : services)
            {
                if (service.isDisabledBusy())
                {
                    serviceIdentifier = service.getServiceId();
                    identifierMode = service.getAidMode();
                    found = true;
                }
            }
            if (!found)
            {
                continue;
            }
            // entry found..
            ServiceEntry entry = null;
            if ((entry = this.findService(serviceIdentifier, identifierMode)) == null)
            {
                continue;
            }
            // unregister aid
            if (this.unregisterAid(entry))
            {
                entry.setState(HceServiceState.ServiceStateDisabled);
            }
        }
    }

    /**
     * Each pass takes the last still-Enabled entry and marks it not-ready, which drops it from
     * later matches, and emits onSessionStopped. AIDs stay registered, and enableReadyServices
     * registers them again later without duplicating them.
     */
    private void markServicesNotReady()
    {
        AddressingMode identifierMode;
        long serviceIdentifier;
        boolean found;

        // stop all services
        for (int i = 0, n = this.services.size(); i < n; i++)
        {
            // find an enabled service
            identifierMode = AddressingMode.MobileAppIdMode;
            serviceIdentifier = 0;
            found = false;
            for (ServiceEntry service : services)
            {
                if (service.isEnabled())
                {
                    serviceIdentifier = service.getServiceId();
                    identifierMode = service.getAidMode();
                    found = true;
                }
            }
            if (!found)
            {
                continue;
            }
            // entry found..
            ServiceEntry entry = null;
            if ((entry = this.findService(serviceIdentifier, identifierMode)) == null)
            {
                continue;
            }

            // make entry not ready
            entry.setState(HceServiceState.ServiceStateEnabled_HCE_not_ready);

            if (this.callback != null)
            {
                this.callback.onSessionStopped(serviceIdentifier, identifierMode);
            }
        }
    }

    /**
     * Read-modify-write of the handler's whole AID list: the entry's AID is added if absent and
     * the full list is registered again. For example, a list [X] with entry AID Y becomes [X, Y],
     * and enabling Y again leaves [X, Y].
     */
    private boolean registerAid(ServiceEntry entry)
    {
        List<String> aids = this.cardEmulation.getAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER);
        if (aids == null)
        {
            aids = new ArrayList<>();
        }
        String aid;
        try
        {
            aid = entry.buildAid();
        }
        catch (AidException e)
        {
            // When buildAid fails, CardEmulation is not touched and the caller treats the service
            // as not registered.
            return false;
        }
        if (!aids.contains(aid))
            aids.add(aid);

        return this.cardEmulation.registerAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER, aids);
    }

    /**
     * Removes the entry's AID from the handler's current list. An emptied list is removed
     * outright; otherwise the rest is registered again, so a missing AID still yields the result
     * of re-registering the unchanged list.
     */
    private boolean unregisterAid(ServiceEntry entry)
    {
        List<String> aids = this.cardEmulation.getAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER);
        if (aids == null)
        {
            aids = new ArrayList<>();
        }
        String aid;
        try
        {
            aid = entry.buildAid();
        }
        catch (AidException e)
        {
            return false;
        }
        if (aids.contains(aid))
            aids.remove(aid);

        if (loggingEnabled)
        {
            logInfo("disable AID on NFC");
        }

        if (aids.isEmpty())
            return this.cardEmulation.removeAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER);
        else
            return this.cardEmulation.registerAidsForService(this.hceHandlerComponent, CardEmulation.CATEGORY_OTHER, aids);
    }

    /**
     * Both helpers log under the "NfcConnectivity" tag through HceUtils.
     */
    private void logInfo(String message)
    {
        HceUtils.logDebug("NfcConnectivity", message);
    }

    private void logError(Throwable e)
    {
        HceUtils.logException("NfcConnectivity", e);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
