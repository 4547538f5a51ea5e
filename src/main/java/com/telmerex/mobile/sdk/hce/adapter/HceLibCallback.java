/*
 * Delivers four kinds of one-way notifications across a binder to a callback object: a command
 * APDU with its id, type and action, a sent response APDU with id and type, an integer status, and
 * the end of a session. asInterface turns a binder into an HceLibCallback, either the local
 * implementation or a Proxy. The Proxy writes the interface token and the arguments into a Parcel
 * and sends it with FLAG_ONEWAY. onTransact on the receiving Stub checks the token, reads the
 * fields back in the same order and calls the abstract method, so both sides must keep each
 * method's field order identical or values land in the wrong arguments.
 */
package com.telmerex.mobile.sdk.hce.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HceLibCallback extends IInterface {

    abstract class Stub extends Binder implements HceLibCallback {

        /**
         * Changing this string breaks every peer that still writes or checks the old token.
         */
        private static final String DESCRIPTOR = "com.telmerex.mobile.sdk.plugin.telmerex_reader.hce.hce_lib.IHceLibCallback";
        /**
         * These numbers are the wire codes; the Proxy and onTransact must use the same code for
         * the same method.
         */
        static final int TRANSACTION_onApduExchanged = 1;
        static final int TRANSACTION_onApduSent = 2;
        static final int TRANSACTION_onStatusChanged = 3;
        static final int TRANSACTION_onSessionEnded = 4;

        public Stub()  {
        }

        public static HceLibCallback asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null && iInterface instanceof HceLibCallback)
                return (HceLibCallback) iInterface;

            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                // Answers the system's INTERFACE_TRANSACTION query with the descriptor.
                case 1598968902 /*INTERFACE_TRANSACTION*/:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case 1/*TRANSACTION_onApduExchanged*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Fields come out in the exact order the Proxy wrote them: long id, byte type,
                    // string action, then the byte array.
                    long id = data.readLong();
                    byte type = data.readByte();
                    String action = data.readString();
                    byte[] cmdApdu = data.createByteArray();
                    onApduExchanged(id, type, action, cmdApdu);
                    return true;

                case 2/*TRANSACTION_onApduSent*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The variables declared in the first case are reused here, since all cases
                    // share one switch scope; in this case the array holds the response APDU the
                    // sender passed as rspApdu.
                    id = data.readLong();
                    type = data.readByte();
                    cmdApdu = data.createByteArray();
                    onApduSent(id, type, cmdApdu);
                    return true;

                case 3/*TRANSACTION_onStatusChanged*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The state travels as a plain int, so any mapping to named states happens in
                    // the implementation.
                    int state = data.readInt();
                    onStatusChanged(state);
                    return true;

                case 4/*TRANSACTION_onSessionEnded*/:
                    data.enforceInterface(DESCRIPTOR);
                    // This call carries no arguments; only the interface token is checked.
                    onSessionEnded();
                    return true;
            }

            // Codes the switch does not know go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements HceLibCallback {

            /**
             * The remote binder; asBinder returns it unchanged so the callback can be passed on or
             * compared by binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onApduExchanged(long id, byte type, String action, byte[] cmdApdu) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeLong(id);
                    data.writeByte(type);
                    data.writeString(action);
                    // writeByteArray writes the length before the bytes, so a null array arrives
                    // as null and an empty one as a zero-length array.
                    data.writeByteArray(cmdApdu);

                    // With FLAG_ONEWAY no reply is read, the call does not wait for the receiver,
                    // and exceptions thrown by the receiver are not reported back here.
                    mRemote.transact(Stub.TRANSACTION_onApduExchanged, data, null, android.os.IBinder.FLAG_ONEWAY);

                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onApduSent(long id, byte type, byte[] rspApdu) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeLong(id);
                    data.writeByte(type);
                    data.writeByteArray(rspApdu);

                    mRemote.transact(Stub.TRANSACTION_onApduSent, data, null, android.os.IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStatusChanged(int state) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onStatusChanged, data, null, android.os.IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSessionEnded() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {

                    data.writeInterfaceToken(DESCRIPTOR);
                    // The parcel carries only the interface token, which onTransact still checks.
                    mRemote.transact(Stub.TRANSACTION_onSessionEnded, data, null, android.os.IBinder.FLAG_ONEWAY);

                } finally {
                    data.recycle();
                }
            }
        }
    }

    void onApduExchanged(long id, byte type, String action, byte[] cmdApdu) throws RemoteException;
    void onApduSent(long id, byte type, byte[] rspApdu) throws RemoteException;
    void onStatusChanged(int state) throws RemoteException;
    void onSessionEnded() throws RemoteException;

}
