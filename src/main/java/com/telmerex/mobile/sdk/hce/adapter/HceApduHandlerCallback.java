/*
 * Carries one-way binder calls that deliver a status string or a command APDU byte array to a
 * callback object, possibly in another process. A caller gets an HceApduHandlerCallback from
 * asInterface, which returns the local Stub implementation when the binder lives in the same
 * process and otherwise a Proxy. The Proxy writes the interface token and the argument into a
 * Parcel and sends it. On the receiving side, onTransact checks the token, reads the argument back
 * and calls the matching abstract method of the Stub subclass.
 */
package com.telmerex.mobile.sdk.hce.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HceApduHandlerCallback extends IInterface {

    abstract class Stub extends Binder implements HceApduHandlerCallback {

        /**
         * Both sides write and check this token, so the string must be identical in every process
         * that speaks this interface; a peer using another string fails enforceInterface.
         */
        private static final String DESCRIPTOR = "com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceApduHandlerCallback";
        static final int TRANSACTION_onStatusMessage = 1;
        static final int TRANSACTION_onApduReceived = 2;

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this object, so in-process
            // callers reach it directly without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static HceApduHandlerCallback asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null && iInterface instanceof HceApduHandlerCallback)
                return (HceApduHandlerCallback) iInterface;

            return new HceApduHandlerCallback.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                // Answers the system's INTERFACE_TRANSACTION query, which asks which interface the
                // binder implements, with the descriptor.
                case 1598968902/*INTERFACE_TRANSACTION*/:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case 1/*TRANSACTION_onStatusMessage*/:
                    // enforceInterface reads the token the Proxy wrote first and throws a
                    // SecurityException if it names another interface, before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String statusmessage = data.readString();
                    onStatusMessage(statusmessage);
                    return true;

                case 2/*TRANSACTION_onApduReceived*/:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray gives back null when the sender wrote a null array, so
                    // onApduReceived can receive null.
                    byte[] cmdApdu = data.createByteArray();
                    onApduReceived(cmdApdu);
                    return true;
            }

            // Codes not listed in the switch go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements HceApduHandlerCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStatusMessage(String status) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeString(status);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so there
                    // is no reply parcel and an exception thrown by the receiver never reaches
                    // this caller.
                    mRemote.transact(Stub.TRANSACTION_onStatusMessage, data, null, android.os.IBinder.FLAG_ONEWAY);

                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws a RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void onApduReceived(byte[] cmdApdu) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeByteArray(cmdApdu);
                    mRemote.transact(Stub.TRANSACTION_onApduReceived, data, null, android.os.IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onStatusMessage(String status) throws RemoteException;
    void onApduReceived(byte[] cmdApdu) throws RemoteException;

}
