/*
 * Defines the binder calls a client uses to reach an exchange service: registering and
 * unregistering HceLibCallback and HceApduHandlerCallback objects, passing a command APDU with id,
 * type and action to processCommand, sending an APDU or a response, and setting an integer service
 * state. asInterface gives either the in-process Stub implementation or a Proxy. Each Proxy call
 * writes the interface token and arguments into a Parcel, blocks until the reply arrives, and
 * rethrows any exception the service reported. On the service side onTransact checks the token,
 * rebuilds callback objects from their binders, calls the abstract method, then writes a
 * no-exception marker and any result.
 */
package com.telmerex.mobile.sdk.hce.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HceLibExchangeServiceInterface extends IInterface {

    abstract class Stub extends Binder implements HceLibExchangeServiceInterface {

        /**
         * Peers must use this exact string; enforceInterface on the other side rejects any other
         * token.
         */
        private static final String DESCRIPTOR = "com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceLibExchangeServiceInterface";
        /**
         * Wire codes shared by the Proxy and onTransact; renumbering one side alone sends calls to
         * the wrong method.
         */
        static final int TRANSACTION_registerLibCallback = 1;
        static final int TRANSACTION_unregisterLibCallback = 2;
        static final int TRANSACTION_registerApduCallback = 3;
        static final int TRANSACTION_unregisterApduCallback = 4;
        static final int TRANSACTION_processCommand = 5;
        static final int TRANSACTION_sendApdu = 6;
        static final int TRANSACTION_sendResponse = 7;
        static final int TRANSACTION_setServiceState = 8;

        public Stub() {
            // Registering the descriptor makes queryLocalInterface find this object, so callers in
            // the same process call it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static HceLibExchangeServiceInterface asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);

            // A local object registered under this descriptor but of another type is not used; its
            // binder is wrapped in a Proxy instead.
            if (iInterface != null && iInterface instanceof HceLibExchangeServiceInterface)
                return (HceLibExchangeServiceInterface) iInterface;

            return new HceLibExchangeServiceInterface.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                // Answers the system's INTERFACE_TRANSACTION query with the descriptor.
                case 1598968902/*INTERFACE_TRANSACTION*/:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case 1/*TRANSACTION_registerLibCallback*/:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the callback's binder; asInterface turns it into a
                    // Proxy for a remote client, into the client's own object in-process, and into
                    // null when the client sent null.
                    HceLibCallback lib_callback = HceLibCallback.Stub.asInterface(data.readStrongBinder());
                    registerLibCallback(lib_callback);
                    // The marker must be the first thing in the reply, because the Proxy's
                    // readException reads it before anything else.
                    reply.writeNoException();
                    return true;

                case 2/*TRANSACTION_unregisterLibCallback*/:
                    data.enforceInterface(DESCRIPTOR);
                    lib_callback = HceLibCallback.Stub.asInterface(data.readStrongBinder());
                    // Each asInterface call wraps a remote binder in a fresh Proxy, so the object
                    // passed here is not the one passed at registration; matching the two needs
                    // asBinder() rather than object identity.
                    unregisterLibCallback(lib_callback);
                    reply.writeNoException();
                    return true;

                case 3/*TRANSACTION_registerApduCallback*/:
                    data.enforceInterface(DESCRIPTOR);
                    HceApduHandlerCallback apdu_callback = HceApduHandlerCallback.Stub.asInterface(data.readStrongBinder());
                    registerApduCallback(apdu_callback);
                    reply.writeNoException();
                    return true;

                case 4/*TRANSACTION_unregisterApduCallback*/:
                    data.enforceInterface(DESCRIPTOR);
                    apdu_callback = HceApduHandlerCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterApduCallback(apdu_callback);
                    reply.writeNoException();
                    return true;

                case 5/*TRANSACTION_processCommand*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Same field order as the Proxy writes: long id, byte type, string action,
                    // then the byte array.
                    long id = data.readLong();
                    byte type = data.readByte();
                    String action = data.readString();
                    byte[] cmdApdu = data.createByteArray();
                    boolean resultTrue = processCommand(id, type, action, cmdApdu);
                    reply.writeNoException();
                    // The boolean travels as an int after the no-exception marker, 1 for true and
                    // 0 for false.
                    reply.writeInt(resultTrue ? 1 : 0);
                    return true;

                case 6/*TRANSACTION_sendApdu*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Reuses the variable declared in the processCommand case, as all cases share
                    // one switch scope.
                    cmdApdu = data.createByteArray();
                    sendApdu(cmdApdu);
                    reply.writeNoException();
                    return true;

                case 7/*TRANSACTION_sendResponse*/:
                    data.enforceInterface(DESCRIPTOR);
                    id = data.readLong();
                    type = data.readByte();
                    // Here cmdApdu holds the response bytes the client sent as rspApdu.
                    cmdApdu = data.createByteArray();
                    sendResponse(id, type, cmdApdu);
                    reply.writeNoException();
                    return true;

                case 8/*TRANSACTION_setServiceState*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The state is a bare int; it is passed on without any range check here.
                    int state = data.readInt();
                    setServiceState(state);
                    reply.writeNoException();
                    return true;
            }

            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements HceLibExchangeServiceInterface {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerLibCallback(HceLibCallback callback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);

                    // A null callback is sent as a null binder, which the service side turns back
                    // into null.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // Flags 0 makes this a blocking call: the thread waits until the service has
                    // run registerLibCallback and filled the reply.
                    mRemote.transact(Stub.TRANSACTION_registerLibCallback, _data, _reply, 0);
                    // readException rethrows here an exception the service wrote into the reply;
                    // when there was none it just consumes the marker.
                    _reply.readException();

                } finally {
                    // Both parcels are recycled in finally, so a RemoteException from transact
                    // does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterLibCallback(HceLibCallback callback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterLibCallback, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerApduCallback(HceApduHandlerCallback callback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerApduCallback, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterApduCallback(HceApduHandlerCallback callback) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);

                    // The binder sent here must be the same one that was registered, since a fresh
                    // Proxy object on the service side can only be matched by its binder.
                    _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterApduCallback, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean processCommand(long id, byte type, String action, byte[] cmdApdu) throws RemoteException {

                boolean result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(id);
                    _data.writeByte(type);
                    _data.writeString(action);
                    _data.writeByteArray(cmdApdu);

                    // Blocks until the service's processCommand has returned and its result is in
                    // the reply.
                    mRemote.transact(Stub.TRANSACTION_processCommand, _data, _reply, 0);
                    _reply.readException();
                    // Reads the int written after the marker; any non-zero value counts as true,
                    // so 1 gives true and 0 gives false.
                    result = _reply.readInt() != 0;

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                // result is assigned only when transact and readException succeed; otherwise the
                // exception leaves the method before this return.
                return result;
            }

            @Override
            public void sendApdu(byte[] cmdApdu) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Only the bytes are sent; unlike sendResponse, no id or type goes with them.
                    _data.writeByteArray(cmdApdu);
                    mRemote.transact(Stub.TRANSACTION_sendApdu, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendResponse(long id, byte type, byte[] rspApdu) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Order must match the sendResponse case in onTransact: long id, byte type,
                    // then the byte array.
                    _data.writeLong(id);
                    _data.writeByte(type);
                    _data.writeByteArray(rspApdu);

                    mRemote.transact(Stub.TRANSACTION_sendResponse, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setServiceState(int state) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {

                    _data.writeInterfaceToken(DESCRIPTOR);

                    // The int is sent as given; any meaning attached to it is up to the service.
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_setServiceState, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }

    /**
     * A Stub subclass on the service side supplies the behavior of these methods, and clients
     * reach them through asInterface; each can throw RemoteException when the binder call fails.
     */
    void registerLibCallback(HceLibCallback callback) throws RemoteException;

    void unregisterLibCallback(HceLibCallback callback) throws RemoteException;

    void registerApduCallback(HceApduHandlerCallback callback) throws RemoteException;

    void unregisterApduCallback(HceApduHandlerCallback callback) throws RemoteException;

    boolean processCommand(long id, byte type, String action, byte[] cmdApdu) throws RemoteException;

    void sendApdu(byte[] cmdApdu) throws RemoteException;

    void sendResponse(long id, byte type, byte[] rspApdu) throws RemoteException;

    void setServiceState(int state) throws RemoteException;
}
