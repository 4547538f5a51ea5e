/*
 * Wraps one BrokerSession to run a host session on a TRDevice. startSession gets the broker
 * session for the device's peripheral and installs delegates that authenticate with the device's
 * auth cookie and then start the host session. It then drives the connection onward from whatever
 * state it is already in. Commands, open requests and endSession all go through that broker
 * session, so startSession must run first. Each started session is kept in a static map keyed by
 * peripheral identifier and removed when the session ends. Every callback to the caller's
 * delegates runs on the main thread.
 */
package com.brivono.fs.trframework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manages a host session with a TRDevice.
 * hostSession property should be considered private to this class.
 */
public class TRHostSession {
    private TRDevice device;
    /**
     * Set only by startSession. endSession, sendCommand and sendOpen dereference it, so calling
     * them before startSession throws a NullPointerException.
     */
    private BrokerSession hostSession;
    private SessionDelegate sessionDelegate;
    /**
     * Becomes true when the start notification runs and false when the end notification runs. In
     * both cases it changes on the calling thread, before any repost to the main thread.
     */
    private boolean active;
    /**
     * Shared by all instances and guarded by synchronizing on the map itself. A second session for
     * the same peripheral identifier replaces the earlier entry.
     */
    private static final HashMap<String, TRHostSession> sessions = new HashMap<>();

    /**
     * Gets the Device associated with this session.
     */
    public TRDevice getDevice() {
        return device;
    }

    /**
     * Creates an new TRHostSession for the specified TRDevice.
     */
    public TRHostSession(TRDevice device) {
        this.device = device;
        this.active = false;
    }

    /**
     * Determines if a TRHostSession is currently active.
     */
    public boolean isActive() {
        return active;
    }

    public void setSessionDelegate(SessionDelegate delegate) {
        this.sessionDelegate = delegate;
    }

    /**
     * Starts a host session for the device.
     * The SessionDelegate's onSessionStarted() method will be called when the session is authenticated.
     * The SessionDelegate's onSessionEnded() method will be called when the session ends.
     */
    public void startSession(final String uniqueDeviceKey) {
        // This local shadows the device field and holds the peripheral.
        BrokerPeripheral device = this.device.getPeripheral();
        if (device == null) {
            TrLogger.logDebug(getClass(), "startSession", "This should never happen, but if it does, return null to prevent a crash");
            return;
        }

        // The returned broker session may already be connected or authenticated, and the state
        // checks below handle those cases.
        BrokerSession session = BrokerSession.getOrCreateSession(device);
        hostSession = session;
        // Registration needs hostSession to be assigned first, because addSession reads the
        // identifier from its peripheral.
        addSession(this);

        // These delegates are assigned on the broker session and replace any that were set
        // earlier, so the latest startSession receives its callbacks.
        session.sessionStartedDelegate = new BrokerSession.SessionStartedDelegate() {
            @Override
            public void onStarted(BrokerSession session) {
                // getAuthCookie() is dereferenced directly, so the device must already hold an
                // auth cookie when the broker session starts.
                session.authenticate(uniqueDeviceKey, TRHostSession.this.device.getAuthCookie().getData());
            }
        };

        session.authenticatedDelegate = new BrokerSession.SessionAuthenticatedDelegate() {
            @Override
            public void onAuthenticated(BrokerSession session) {
                // The host session is started before the caller's delegate hears that the session
                // has started.
                session.startHostSession();
                notifySessionStarted();
            }
        };

        session.sessionEndedDelegate = new BrokerSession.SessionEndedDelegate() {
            @Override
            public void onSessionEnded(BrokerSession session, SessionState sessionState) {
                TRError error = TRError.fromErrorInfo(sessionState);
                notifySessionEnded(error);
            }
        };

        //service the session
        session.syncSessionState();
        // There are three cases. If the session is already authenticated, the start is reported at
        // once. If it is connected but not yet authenticated, the started delegate is run directly
        // so that authentication begins. In any other state, a new broker session is started with
        // the HostSession step, and it fires the delegates later.
        if (session.state == ConnectionState.Authenticated) {
            notifySessionStarted();
        } else if (session.state != ConnectionState.Connected) {
            BrokerConfig config = TRFramework.sharedInstance().createBrokerSettings();
            config.step = SessionStep.HostSession;
            session.startSession(config);
        } else {
            session.sessionStartedDelegate.onStarted(session);
        }
    }

    /**
     * Ends a active host session
     */
    public void endSession() {
        hostSession.endSession();
    }

    /**
     * Sends a command to the host session.
     * The CommandDelegate's onComplete() method will be called with the result.
     */
    public void sendCommand(final byte[] data, final CommandDelegate delegate) {
        // The response goes to the caller's delegate on the main thread. A null delegate drops it.
        hostSession.hostCommand(data, new BrokerSession.BrokerResponseDelegate() {
            @Override
            public void onResponse(TRError error, byte[] responseData) {
                notifyCommandResponse(delegate, error, responseData);
            }
        });
    }

    /**
     * Sends an open command to the host session.
     * The ErrorDelegate's onComplete() method will be called with the result.
     */
    public void sendOpen(final ErrorDelegate delegate) {
        hostSession.requestOpen(new BrokerSession.ErrorDelegate() {
            @Override
            public void onComplete(TRError error) {
                notifyOpenResponse(delegate, error);

                // This flag is set after the caller's delegate has been called or its call posted,
                // whether or not an error occurred.
                hostSession.connectionStarted = true;
            }
        });
    }

    private void notifySessionStarted() {
        active = true;
        try {
            if (sessionDelegate != null) {
                // When called off the main thread, the whole method is reposted to the main
                // looper, so active is set here and again on the main thread. An exception thrown
                // by the delegate is logged and not passed on.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    sessionDelegate.onSessionStarted(this);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifySessionStarted();
                        }
                    });
                }
            }
        } catch (Exception e) {
            TrLogger.logWarningThrowable(getClass(), "notifySessionStarted", e);
        }
    }

    private void notifySessionEnded(final TRError error) {
        active = false;

        // The flag and the registry entry are cleared before the delegate is called. When the call
        // is reposted, the main-thread pass clears them again.
        removeSession(this);
        try {
            if (sessionDelegate != null) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    sessionDelegate.onSessionEnded(this, error);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifySessionEnded(error);
                        }
                    });
                }
            }
        } catch (Exception e) {
            TrLogger.logWarningThrowable(getClass(), "notifySessionEnded", e);
        }
    }

    public interface SessionDelegate {
        void onSessionStarted(TRHostSession session);

        void onSessionEnded(TRHostSession session, TRError error);
    }

    private void notifyCommandResponse(final CommandDelegate delegate, final TRError error, final byte[] responseData) {
        // A null delegate is skipped. If the callback throws, the exception is logged instead of
        // propagating to the broker session.
        if (delegate != null) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    delegate.onComplete(error, responseData);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCommandResponse(delegate, error, responseData);
                        }
                    });
                }
            } catch (Exception e) {
                TrLogger.logWarningThrowable(getClass(), "notifyHostCommandResponse", e);
            }
        }
    }

    private void notifyOpenResponse(final ErrorDelegate delegate, final TRError error) {
        if (delegate != null) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    delegate.onComplete(error);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            notifyOpenResponse(delegate, error);
                        }
                    });
                }
            } catch (Exception e) {
                TrLogger.logWarningThrowable(getClass(), "notifyOpenLockResponse", e);
            }
        }
    }

    public interface CommandDelegate {
        void onComplete(TRError error, byte[] responseData);
    }

    public interface ErrorDelegate {
        void onComplete(TRError error);
    }

    static ArrayList<TRHostSession> getAllSessions() {
        synchronized (sessions) {
            // Returns a copy made under the lock, so callers can iterate over it without holding
            // the lock.
            return new ArrayList<>(sessions.values());
        }
    }

    private static void addSession(TRHostSession session) {
        try {
            synchronized (sessions) {
                // If any step throws, such as a null peripheral, the exception is logged and the
                // session is not registered.
                sessions.put(session.hostSession.peripheral.getIdentifier(), session);
            }
        } catch (Exception ex) {
            TrLogger.logInfoError(BrokerSession.class, "addSession", ex);
        }
    }

    private static void removeSession(TRHostSession session) {
        try {
            synchronized (sessions) {
                // Removal is by identifier, so it removes whatever session is registered for that
                // peripheral, even a different instance.
                sessions.remove(session.hostSession.peripheral.getIdentifier());
            }
        } catch (Exception ex) {
            TrLogger.logInfoError(BrokerSession.class, "removeSession", ex);
        }
    }
}
