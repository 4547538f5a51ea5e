package com.telmerex.mobile.sdk.events;

import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkBaseEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkPasswordEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkRegistrationEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexMobileSdkSynchronizeEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexNeonFileEventListener;
import com.telmerex.mobile.sdk.api.listener.TelmerexReaderEventListener;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkError;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkFileAddressingMode;
import com.telmerex.mobile.sdk.api.types.TelmerexMobileSdkStatus;
import com.telmerex.mobile.sdk.api.types.TelmerexNeonFile;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core.SdkCore;
import com.telmerex.mobile.sdk.model.AddressingMode;
import com.telmerex.mobile.sdk.model.ConnectionType;
import com.telmerex.mobile.sdk.model.HardwareStatus;
import com.telmerex.mobile.sdk.model.KeyFileFormat;
import com.telmerex.mobile.sdk.model.file.FileHandle;
import com.telmerex.mobile.sdk.file.NeonFileConverter;
import com.telmerex.mobile.sdk.file.StatusFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// This event dispatcher cares for the cached SDK event listeners and is responsible
// for dispatching any event for each registered event listener.
public class EventDispatcher {

  /**
   * Source of the session file list used to resolve file handles for the reader file events.
   */
  private SdkCore sdk;

  // event listeners
  private LinkedList<TelmerexNeonFileEventListener> neonFileListeners;
  private LinkedList<TelmerexReaderEventListener> readerListeners;
  private LinkedList<TelmerexMobileSdkRegistrationEventListener> registrationListeners;
  private LinkedList<TelmerexMobileSdkEventListener> sdkListeners;
  private LinkedList<TelmerexMobileSdkSynchronizeEventListener> synchronizeListeners;
  private LinkedList<TelmerexMobileSdkPasswordEventListener> passwordListeners;

  /**
   * Cached pool: each notification runs on its own pooled thread, so listener calls may run
   * concurrently and in no fixed order, except for the reader-connect events, which wait for each
   * call.
   */
  private ExecutorService executor;

  /**
   * @brief Constructor
   */
  public EventDispatcher ( SdkCore sdk ) {
    this.sdk							= sdk;
    neonFileListeners       = new LinkedList<TelmerexNeonFileEventListener>();
    readerListeners         = new LinkedList<TelmerexReaderEventListener>();
    registrationListeners   = new LinkedList<TelmerexMobileSdkRegistrationEventListener>();
    sdkListeners            = new LinkedList<TelmerexMobileSdkEventListener>();
    synchronizeListeners    = new LinkedList<TelmerexMobileSdkSynchronizeEventListener>();
    passwordListeners       = new LinkedList<TelmerexMobileSdkPasswordEventListener>();
    // The lists are plain LinkedLists with no locking; adding or removing listeners while a fire
    // method is iterating can throw ConcurrentModificationException, which the fire methods catch,
    // dropping the rest of that dispatch.
    executor                = Executors.newCachedThreadPool();
  }


  /**
   * Does nothing; the executor is not shut down here.
   */
  public void release() {
  }

  /**
   * Add a NeonFileEventListener to the internal cache. Duplicated listeners are prevented.
   * 
   * @param listener NeonFileEventListener
   */
  public void addNeonFileListener(TelmerexNeonFileEventListener listener) {

    // The duplicate check uses equals(), so a listener that overrides equals can be refused as a
    // duplicate of a different instance.
    if ( null == listener) return;

    // skip duplicated listener instances
    if ( neonFileListeners.contains(listener) ) return;
    
    // remove first listener to prevent unbounded growth inside of the listener list
    if ( neonFileListeners.size() > 50 ) {
      // The check is size() > 50, so a list already holding 51 listeners drops its oldest before
      // the new one is added, keeping at most 51.
      neonFileListeners.remove();
    }

    // store the listener instance
    neonFileListeners.add(listener);

  }

  /**
   * Remove a NeonFileEventListener from the internal cache.
   * 
   * @param listener NeonFileEventListener
   */
  public void removeNeonFileListener(TelmerexNeonFileEventListener listener) {

    if ( null == listener) return;

    // skip removal of unregistered listener
    if ( !neonFileListeners.contains(listener) ) return;
    
    // remove the listener
    neonFileListeners.remove(listener);


  }

  /**
   * Add a ReaderEventListener to the internal cache. Duplicated listeners are prevented.
   * 
   * @param listener ReaderEventListener
   */
  public void addReaderListener(TelmerexReaderEventListener listener) {

    if ( null == listener) return;
    
    // skip duplicated listener instances
    if ( readerListeners.contains(listener) ) return;
    
    // remove first listener to prevent unbounded growth inside of the listener list
    if ( readerListeners.size() > 50 ) {
      readerListeners.remove();
    }

    // store the listener instance
    readerListeners.add(listener);

  }

  /**
   * Remove a ReaderEventListener from the internal cache.
   * 
   * @param listener ReaderEventListener
   */
  public void removeReaderListener(TelmerexReaderEventListener listener) {

    if ( null == listener) return;

    // skip removal of unregistered listener
    if ( !readerListeners.contains(listener) ) return;
    
    // remove the listener
    readerListeners.remove(listener);


  }

  /**
   * Add a RegistrationEventListener to the internal cache. Duplicated listeners are prevented.
   * 
   * @param listener RegistrationEventListener
   */
  public void addRegistrationListener(TelmerexMobileSdkRegistrationEventListener listener) {

    if ( null == listener) return;
    
    // skip duplicated listener instances
    if ( registrationListeners.contains(listener) ) return;
    
    // remove first listener to prevent unbounded growth inside of the listener list
    if ( registrationListeners.size() > 50 ) {
      registrationListeners.remove();
    }

    // store the listener instance
    registrationListeners.add(listener);

  }

  /**
   * Remove a RegistrationEventListener from the internal cache.
   * 
   * @param listener RegistrationEventListener
   */
  public void removeRegistrationListener(TelmerexMobileSdkRegistrationEventListener listener) {

    if ( null == listener) return;

    // skip removal of unregistered listener
    if ( !registrationListeners.contains(listener) ) return;
    
    // remove the listener
    registrationListeners.remove(listener);

  }

  /**
   * Add a SdkEventListener to the internal cache. Duplicated listeners are prevented.
   * 
   * @param listener SdkEventListener
   */
  public void addSdkListener(TelmerexMobileSdkEventListener listener) {

    if ( null == listener) return;
    
    // skip duplicated listener instances
    if ( sdkListeners.contains(listener) ) return;
    
    // remove first listener to prevent unbounded growth inside of the listener list
    if ( sdkListeners.size() > 50 ) {
      sdkListeners.remove();
    }

    // store the listener instance
    sdkListeners.add(listener);

  }

  /**
   * Remove a SdkEventListener from the internal cache.
   * 
   * @param listener SdkEventListener
   */
  public void removeSdkListener(TelmerexMobileSdkEventListener listener) {

    if ( null == listener) return;

    // skip removal of unregistered listener
    if ( !sdkListeners.contains(listener) ) return;
    
    // remove the listener
    sdkListeners.remove(listener);

  }

  /**
   * Add a SynchronizeEventListener to the internal cache. Duplicated listeners are prevented.
   * 
   * @param listener SynchronizeEventListener
   */
  public void addSynchronizeListener(TelmerexMobileSdkSynchronizeEventListener listener) {

    if ( null == listener) return;
    
    // skip duplicated listener instances
    if ( synchronizeListeners.contains(listener) ) return;
    
    // remove first listener to prevent unbounded growth inside of the listener list
    if ( synchronizeListeners.size() > 50 ) {
      synchronizeListeners.remove();
    }

    // store the listener instance
    synchronizeListeners.add(listener);

  }

  /**
   * Remove a SynchronizeEventListener from the internal cache.
   * 
   * @param listener SynchronizeEventListener
   */
  public void removeSynchronizeListener(TelmerexMobileSdkSynchronizeEventListener listener) {

    if ( null == listener) return;

    // skip removal of unregistered listener
    if ( !synchronizeListeners.contains(listener) ) return;
    
    // remove the listener
    synchronizeListeners.remove(listener);

  }

  /**
   * Add a PasswordEventListener to the internal cache. Duplicated listeners are prevented.
   * 
   * @param listener PasswordEventListener
   */
  public void addPasswordListener(TelmerexMobileSdkPasswordEventListener listener) {

    if ( null == listener) return;
    
    // skip duplicated listener instances
    if ( passwordListeners.contains(listener) ) return;
    
    // remove first listener to prevent unbounded growth inside of the listener list
    if ( passwordListeners.size() > 50 ) {
      passwordListeners.remove();
    }

    // store the listener instance
    passwordListeners.add(listener);

  }

  /**
   * Remove a PasswordEventListener from the internal cache.
   * 
   * @param listener PasswordEventListener
   */
  public void removePasswordListener(TelmerexMobileSdkPasswordEventListener listener) {

    if ( null == listener) return;

    // skip removal of unregistered listener
    if ( !passwordListeners.contains(listener) ) return;
    
    // remove the listener
    passwordListeners.remove(listener);

  }

   /**
     * Fire NeonFileEventListener.backendFileChangedEvent
     * 
     * @param fileHandle
     *            FileHandle
     */
  public void fireBackendFileChanged(final FileHandle fileHandle) {
    
    // Returns early so no file conversion is done when no one listens.
    if (neonFileListeners.isEmpty()) {
      return;
    }
    
    // event as immutable reference
    try {
      // The file is converted once and the same object is handed to every listener.
      final TelmerexNeonFile neonFile = NeonFileConverter.toNeonFile(fileHandle);

      for (final TelmerexNeonFileEventListener listener : neonFileListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexNeonFileEventListener l = listener; // must be final !
            TelmerexNeonFile f = neonFile;
            l.backendFileChangedEvent(f);
            return null;
          }
        };

        // The Future is not kept, so exceptions thrown by the listener are lost inside it; the
        // catch below only covers conversion and submission failures.
        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
        // errors while notifying listeners are ignored
    }

  }
  

  /**
   * Fire NeonFileEventListener.backendRequestAddFileDoneEvent
   * 
   * @param sdkStatus
   *            SdkStatus
   */
  public void fireBackendRequestAddFileDone (final SdkStatus sdkStatus) {
    
    if (neonFileListeners.isEmpty()) {
      return;
    }
    
    // event as immutable reference
    final TelmerexMobileSdkStatus status = StatusFactory.fromCoreStatus(sdkStatus.isOk() ? TelmerexMobileSdkError.OK : TelmerexMobileSdkError.REQUEST_ADD_FILE_FAILED, sdkStatus);

    try {
      for (final TelmerexNeonFileEventListener listener : neonFileListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexNeonFileEventListener l = listener; // must be final !
            TelmerexMobileSdkStatus s = status;
            l.backendRequestAddFileDoneEvent(s);
            

            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
        // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire NeonFileEventListener.backendRequestRemoveFileDoneEvent
   * 
   * @param sdkStatus
   *            SdkStatus
   */
  public void fireBackendRequestRemoveFileDone (final SdkStatus sdkStatus) {

    if (neonFileListeners.isEmpty()) {
      return;
    }

    // event as immutable reference
    final TelmerexMobileSdkStatus status = StatusFactory.fromCoreStatus (sdkStatus.isOk() ? TelmerexMobileSdkError.OK : TelmerexMobileSdkError.REQUEST_REMOVE_FILE_FAILED, sdkStatus);

    try {
      for (final TelmerexNeonFileEventListener listener : neonFileListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexNeonFileEventListener l = listener; // must be final !
            TelmerexMobileSdkStatus s = status;
            l.backendRequestRemoveFileDoneEvent(s);

            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
        // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire NeonFileEventListener.readerReadFileEvent
   * 
   * @param fileHandle
   *            FileHandle
   * @param connectionType ConnectionType
   */
  public void fireReaderReadFile (final FileHandle fileHandle, final ConnectionType connectionType) {
    
    if (neonFileListeners.isEmpty()) {
      return;
    }

    // Fire event only if there is an interested party, i.e. a registered listener
    
    try {
      
      // look up the matching file in the SDK's file list
      List<FileHandle> files = sdk.listSessions();
      // Lookup relies on FileHandle equality; the listeners get the session list's own instance,
      // not the handle that was passed in.
      int index = files.indexOf(fileHandle);
      // A handle that is not in the session list produces no event.
      if (index == -1) return;
      // The file is converted once and the same object is passed to every listener.
      final TelmerexNeonFile neonFile = NeonFileConverter.toNeonFile(files.get(index));
      // Connection types other than BLE and HCE map to a null RfInterface, and that null is passed
      // to the listeners.
      final RfInterface rfInterface = toRfInterface(connectionType);
    
      for (final TelmerexNeonFileEventListener listener : neonFileListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexNeonFileEventListener l = listener; // must be final !
            TelmerexNeonFile f = neonFile;
            l.readerReadFileEvent(f, rfInterface);
            
    
            return null;
          }
        };
    
        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
  }

  }

  /**
   * Fire NeonFileEventListener.readerWriteFileEvent
   * 
   * @param fileHandle
   *            FileHandle
   * @param connectionType ConnectionType
   */
  public void fireReaderWriteFile(final FileHandle fileHandle, final ConnectionType connectionType) {
    
    if (neonFileListeners.isEmpty()) {
      return;
    }
    
    // Fire event only if there is an interested party, i.e. a registered listener
    
    try {
      
      // look up the matching file in the SDK's file list
      List<FileHandle> files = sdk.listSessions();
      // Same lookup as for the read event: unknown handles produce no event.
      int index = files.indexOf(fileHandle);
      if (index == -1) return;
      final TelmerexNeonFile neonFile = NeonFileConverter.toNeonFile(files.get(index));
      final RfInterface rfInterface = toRfInterface(connectionType);
    
      for (final TelmerexNeonFileEventListener listener : neonFileListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexNeonFileEventListener l = listener; // must be final !
            TelmerexNeonFile f = neonFile;
            l.readerWriteFileEvent(f, rfInterface);

            
    
            return null;
          }
        };
    
        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
  }

  }

  /**
   * Fire ReaderEventListener.readerLcMessageEvent
   * 
   * @param bytes
   *            byte[] the encypted or plain message to be send
   * @param keyFileFormat KeyFileFormat
   * @param connectionType ConnectionType
   */
  public void fireReaderLcMessage (final byte[] bytes, KeyFileFormat keyFileFormat, final ConnectionType connectionType) {
    
    if (readerListeners.isEmpty()) {
      return;
    }
    
    // event as immutable references
    final RfInterface rfInterface = toRfInterface(connectionType);
    // Key file formats other than the two mapped ones give a null mode for the listener.
    final LcMessageMode lcMessageMode = toLcMessageMode(keyFileFormat);
    
    try {
      for (final TelmerexReaderEventListener listener : readerListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexReaderEventListener l = listener;  // must be final !
            // no need to clone `bytes`
            LcMessageMode m = lcMessageMode;
            RfInterface i = rfInterface;
            // Every listener receives the same array instance, so a listener that changes its
            // contents changes what the other listeners see.
            l.readerLcMessageEvent(bytes, m, i);
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }
  
  /**
   * Fire ReaderEventListener.readerLcMessagePollingEvent
   * 
   * @param keyFileFormat KeyFileFormat
   * @param connectionType ConnectionType
   */
  public void fireReaderLcMessagePolling (KeyFileFormat keyFileFormat, final ConnectionType connectionType) {
    
    if (readerListeners.isEmpty()) {
      return;
    }
    
    
    // event as immutable references
    final RfInterface rfInterface = toRfInterface(connectionType);
    final LcMessageMode lcMessageMode = toLcMessageMode(keyFileFormat);
    
    try {
      for (final TelmerexReaderEventListener listener : readerListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexReaderEventListener l = listener;  // must be final !
            LcMessageMode m = lcMessageMode;
            RfInterface i = rfInterface;
            l.readerLcMessagePollingEvent(m, i);
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire TelmerexReaderEventListener.readerConnectEvent in mobile app id mode
   * and wait for each listener to finish
   * 
   * @param readerId long
   *            Mobile App ID
   * @param status int
   *            connection status
   * @param connectionType ConnectionType           
   */
  public void fireReaderConnectMobileApp (final long readerId, final int status, final ConnectionType connectionType) {
    
    if (readerListeners.isEmpty()) {
      return;
    }
    
    // event as immutable references
    final RfInterface ri = toRfInterface(connectionType);
    
    try {
      final RfInterface rfInterface = ri;
      for (final TelmerexReaderEventListener listener : readerListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexReaderEventListener l = listener;  // must be final !
            int s = status;
            RfInterface i = rfInterface;
            l.readerConnectEvent(readerId, TelmerexMobileSdkFileAddressingMode.LC_MOBILE_APP_ID, s, i);
            return null;
          }
        };

        // Waits for each listener in turn, so this method blocks until every listener has
        // returned. An exception from one listener comes out through get() and stops delivery to
        // the remaining listeners.
        executor.submit(notifyListener).get();
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire TelmerexReaderEventListener.readerConnectEvent in project id mode
   * and wait for each listener to finish
   * 
   * @param readerId long
   *            project id
   * @param status int
   *            connection status
   * @param connectionType ConnectionType
   * 
   */
  public void fireReaderConnectProject (final long readerId, final int status, final ConnectionType connectionType) {
    
    if (readerListeners.isEmpty()) {
      return;
    }
    
    // event as immutable references
    final RfInterface ri = toRfInterface(connectionType);
    
    try {
      final RfInterface rfInterface = ri;
      for (final TelmerexReaderEventListener listener : readerListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexReaderEventListener l = listener;  // must be final !
            int s = status;
            RfInterface i = rfInterface;
            l.readerConnectEvent(readerId, TelmerexMobileSdkFileAddressingMode.LC_PROJECT_ID, s, i);
            return null;
          }
        };

        // Same blocking, in-order delivery as the mobile-app variant, with the project id
        // addressing mode.
        executor.submit(notifyListener).get();
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }
  
  /**
   * Fire RegistrationEventListener.backendRegistrationStartDoneEvent
   * 
   * @param sdkStatus
   *            SdkStatus
   */
  public void fireRegistrationStartDone (final SdkStatus sdkStatus) {
    
    if (registrationListeners.isEmpty()) {
      return;
    }
    
    // event as immutable references
    final TelmerexMobileSdkStatus status = StatusFactory.fromCoreStatus(sdkStatus.isOk() ? TelmerexMobileSdkError.OK : TelmerexMobileSdkError.REGISTRATION_FAILED, sdkStatus);
    
    try {
      for (final TelmerexMobileSdkRegistrationEventListener listener : registrationListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkRegistrationEventListener l = listener;  // must be final !
            TelmerexMobileSdkStatus s = status;
            l.backendRegistrationStartDoneEvent(s);
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire RegistrationEventListener.backendRegistrationFinishedDoneEvent
   * 
   * @param sdkStatus
   *            SdkStatus
   */
  public void fireRegistrationFinishedDone (final SdkStatus sdkStatus) {
    
    if (registrationListeners.isEmpty()) {
      return;
    }

    // event as immutable references
    final TelmerexMobileSdkStatus status = StatusFactory.fromCoreStatus(sdkStatus.isOk() ? TelmerexMobileSdkError.OK : TelmerexMobileSdkError.REGISTRATION_FAILED, sdkStatus);

    try {
      for (final TelmerexMobileSdkRegistrationEventListener listener : registrationListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkRegistrationEventListener l = listener;  // must be final !
            TelmerexMobileSdkStatus s = status;
            l.backendRegistrationFinishedDoneEvent(s);
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire RegistrationEventListener.backendUnregisterDoneEvent
   * 
   * @param sdkStatus
   *            SdkStatus
   */
  public void fireUnregisterDone (final SdkStatus sdkStatus) {
    
    if (registrationListeners.isEmpty()) {
      return;
    }
    
    // event as immutable references
    final TelmerexMobileSdkStatus status = StatusFactory.fromCoreStatus(sdkStatus.isOk() ? TelmerexMobileSdkError.OK : TelmerexMobileSdkError.UNREGISTER_FAILED, sdkStatus);
    
    try {
      for (final TelmerexMobileSdkRegistrationEventListener listener : registrationListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkRegistrationEventListener l = listener;  // must be final !
            TelmerexMobileSdkStatus s = status;
            l.backendUnregisterDoneEvent(s);
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }

   /**
   * Fire TelmerexMobileSdkEventListener.sdkActivatedEvent
   * 
   * @param id
    *           project or mobile app id 
    * @param addressingMode
    *           AddressingMode
    * @param connectionType connection type
   */

  public void fireSdkActivated (final long id, AddressingMode addressingMode, final ConnectionType connectionType) {
    
    if (sdkListeners.isEmpty()) {
      return;
    }
    
    // addressing mode that should be passed out to the external listener
    final TelmerexMobileSdkFileAddressingMode mode = toAddressingMode(addressingMode);
    // connection type that should be passed out to the external listener
    final RfInterface ri = toRfInterface(connectionType);

    
    try {
      final RfInterface rfInterface = ri;
      for (final TelmerexMobileSdkEventListener listener : sdkListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkEventListener l = listener;  // must be final !
            TelmerexMobileSdkFileAddressingMode ab = mode;
            RfInterface ti = rfInterface;
            l.sdkActivatedEvent(id, ab, ti);
            return null;
          }
        };
        
        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
        // errors while notifying listeners are ignored

    }

  }



  /**
   * Fire SdkEventListener.sdkDeactivatedEvent
   * 
   * @param id
    *           project or mobile app id 
    * @param addressingMode
    *           AddressingMode
    * @param connectionType ConnectionType
   */ 
  public void fireSdkDeactivated (final long id, AddressingMode addressingMode, final ConnectionType connectionType) {
    
    if (sdkListeners.isEmpty()) {
      return;
    }
    
    // addressing mode that should be passed out to the external listener
    final TelmerexMobileSdkFileAddressingMode mode = toAddressingMode(addressingMode);
    // connection type that should be passed out to the external listener
    final RfInterface ri = toRfInterface(connectionType);
    
    try {
      final RfInterface rfInterface = ri;
      for (final TelmerexMobileSdkEventListener listener : sdkListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkEventListener l = listener;  // must be final !
            TelmerexMobileSdkFileAddressingMode ab = mode;
            RfInterface ti = rfInterface;
            l.sdkDeactivatedEvent(id, ab, ti);
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire SdkEventListener.sdkRfInterfaceChangeEvent
   * 
   * @param connectionType ConnectionType
   * @param hardwareStatus HardwareStatus
   */
  public void fireSdkRfInterfaceChange(final ConnectionType connectionType, HardwareStatus hardwareStatus) {

   if (sdkListeners.isEmpty()) {
      return;
    }
    
    // connection type that changed
    final RfInterface rfInterface = toRfInterface(connectionType);
    // the new connection state of the changed connection type
    final RfInterfaceState state = toRfInterfaceState(hardwareStatus);

    try {
      for (final TelmerexMobileSdkEventListener listener : sdkListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkEventListener l = listener;  // must be final !
            RfInterface ti = rfInterface;
            RfInterfaceState s = state;
            l.sdkRfInterfaceChangeEvent(ti, s);
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }


  /**
   * Fire SynchronizeEventListener.backendSynchronizeStartEvent
   */
  public void fireSynchronizeStart () {

    if (synchronizeListeners.isEmpty()) {
      return;
    }

    try {
      for (final TelmerexMobileSdkSynchronizeEventListener listener : synchronizeListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkSynchronizeEventListener l = listener;  // must be final !
            l.backendSynchronizeStartEvent();
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire SynchronizeEventListener.backendSynchronizeDoneEvent
   * 
   * @param sdkStatus
   *            SdkStatus
   */
  public void fireSynchronizeDone (final SdkStatus sdkStatus) {

    if (synchronizeListeners.isEmpty()) {
      return;
    }

    // event as immutable references
    final TelmerexMobileSdkStatus status = StatusFactory.fromCoreStatus(sdkStatus.isOk() ? TelmerexMobileSdkError.OK : TelmerexMobileSdkError.SYNCHRONIZE_FAILED, sdkStatus);

    try {
      for (final TelmerexMobileSdkSynchronizeEventListener listener : synchronizeListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkSynchronizeEventListener l = listener;  // must be final !
            TelmerexMobileSdkStatus s = status;
            l.backendSynchronizeDoneEvent(s);
            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

  }

  /**
   * Fire PasswordEventListener.readerPasswordRequestEvent
   * 
   * @param bytes
   *            byte[]
   *
   * @param connectionType ConnectionType
   * @return boolean true if at least one password listener is registered
   */
  public boolean firePasswordRequest (final byte[] bytes, final ConnectionType connectionType) {
    
    // Returning false tells the caller that nobody can answer the password request.
    if (passwordListeners.isEmpty()) {
      return false;
    }
        
    final RfInterface ri = toRfInterface(connectionType);
    
    try {
      final RfInterface rfInterface = ri;
      for (final TelmerexMobileSdkPasswordEventListener listener : passwordListeners) {
        Callable notifyListener = new Callable() {
          @Override
          public Object call() throws Exception {
            TelmerexMobileSdkPasswordEventListener l = listener;  // must be final !
            RfInterface i = rfInterface;            
            // Every listener receives the same array instance, so changes made by one listener are
            // visible to the others.
            l.readerPasswordRequestEvent(bytes,i);

            return null;
          }
        };

        executor.submit(notifyListener);
      }
    } catch (Exception ex) {
      // errors while notifying listeners are ignored
    }

    // True means the request was submitted to the listeners; it does not mean any listener handled
    // it.
    return true;

  }

  /**
   * Removes the listener from every list it appears in. Unlike the typed remove methods it has no
   * null guard; LinkedList accepts a null argument, so null is simply never found.
   */
  public void removeListener(TelmerexMobileSdkBaseEventListener listener) {

    if (neonFileListeners.contains(listener)) {
      neonFileListeners.remove(listener);
    }

    if (readerListeners.contains(listener)) {
      readerListeners.remove(listener);
    }

    if (registrationListeners.contains(listener)) {
      registrationListeners.remove(listener);
    }

    if (sdkListeners.contains(listener)) {
      sdkListeners.remove(listener);
    }

    if (synchronizeListeners.contains(listener)) {
      synchronizeListeners.remove(listener);
    }

    if (passwordListeners.contains(listener)) {
      passwordListeners.remove(listener);
    }
  }

  private LcMessageMode toLcMessageMode (KeyFileFormat keyFileFormat) {
    // A null keyFileFormat throws NullPointerException at the switch; callers of the fire methods
    // see this before the try block.
    switch (keyFileFormat) {
      case ENCRYPTED_MACED_FILE_KEYS:
        return LcMessageMode.ENCRYPTED_MACED_FILE_KEYS;
      case PLAIN:
        return LcMessageMode.PLAIN;
      default:
        return null;
    }
  }
  
  private TelmerexMobileSdkFileAddressingMode toAddressingMode (AddressingMode addressingMode) {
    // A null addressingMode throws NullPointerException here, outside the fire method's try block.
    switch (addressingMode) {
    case ProjectIdMode:     
      return TelmerexMobileSdkFileAddressingMode.LC_PROJECT_ID;
    case MobileAppIdMode:
      return TelmerexMobileSdkFileAddressingMode.LC_MOBILE_APP_ID;
    default:
      return TelmerexMobileSdkFileAddressingMode.LC_MOBILE_APP_ID;
    }
  }
  
  private RfInterface toRfInterface (ConnectionType connectionType) {
    // A null connectionType throws NullPointerException here. The file events call this inside
    // their try block and silently drop the event; the other fire methods call it before their try
    // block, so the exception reaches their caller.
    switch (connectionType) {
      case BLE:
        return RfInterface.BLE;
      case HCE:
        return RfInterface.NFC_HCE;
      default:
        return null;
    }
  }

  private RfInterfaceState toRfInterfaceState (HardwareStatus hardwareStatus) {
    // A null hardwareStatus throws NullPointerException here, before the try block in
    // fireSdkRfInterfaceChange.
    switch (hardwareStatus) {
    case ACTIVATED:
      return RfInterfaceState.ACTIVATED;
    case DEACTIVATED:
      return RfInterfaceState.DEACTIVATED;
    case HW_ENABLED:
      return RfInterfaceState.HARDWARE_ENABLED;
    case NOT_HW_ENABLED:
      return RfInterfaceState.NOT_HARDWARE_ENABLED;
    case NOT_SUPPORTED:
      return RfInterfaceState.NOT_SUPPORTED;
    default:
      return RfInterfaceState.UNKNOWN;
    }
  }
  
}
