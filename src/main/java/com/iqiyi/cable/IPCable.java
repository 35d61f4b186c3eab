/*
 * Defines a three-method Binder interface that carries an IPCInvocation to another process and,
 * for two of the methods, brings back an IPCInvokeResult. Callers get an implementation from
 * Stub.asInterface. When the binder is local they get the service object itself; otherwise they
 * get a Proxy2, which flattens each call into a Parcel and sends it with transact. On the
 * receiving side, Stub.onTransact reads the same layout back, calls the matching abstract method
 * and writes the reply. The layout is an interface token, then a 0/1 presence flag, then the
 * parcelable, so the writes in Proxy2 and the reads in onTransact must stay in the same order.
 */
package com.iqiyi.cable;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IPCable extends IInterface {
    IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException;

    IPCInvokeResult invokeForResult(IPCInvocation invocation) throws RemoteException;

    void dispatch(IPCInvocation invocation) throws RemoteException;

    abstract class Stub extends Binder implements IPCable {

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it. The call then skips the Parcel round trip when caller and
            // service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPCable asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface gives non-null only for a binder living in this process. A
            // binder from another process yields null, so calls go through Proxy2.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPCable) {
                return (IPCable) iin;
            } else {
                return new Proxy2(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_invoke:
                    // enforceInterface consumes the token Proxy2 wrote with writeInterfaceToken
                    // and throws if it differs from DESCRIPTOR, so the flag read next starts at
                    // the right offset.
                    data.enforceInterface(DESCRIPTOR);
                    IPCInvocation invocation = null;
                    // A 0 flag means the caller passed null, and invoke then runs with a null
                    // invocation.
                    if (data.readInt() != 0) {
                        invocation = IPCInvocation.CREATOR.createFromParcel(data);
                    }
                    IPCInvokeResult result = invoke(invocation);
                    // The no-exception header must come before the result, because Proxy2 calls
                    // readException before reading the 1/0 result flag.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_invokeForResult:
                    data.enforceInterface(DESCRIPTOR);
                    IPCInvocation invocation2 = null;
                    if (0 != data.readInt()) {
                        invocation2 = IPCInvocation.CREATOR.createFromParcel(data);
                    }
                    IPCInvokeResult result2 = invokeForResult(invocation2);
                    reply.writeNoException();
                    if (result2 != null) {
                        reply.writeInt(1);
                        result2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                // dispatch arrives as a one-way call, so nothing is written to reply.
                case TRANSACTION_dispatch:
                    data.enforceInterface(DESCRIPTOR);
                    IPCInvocation invocation3 = null;
                    if (0 != data.readInt()) {
                        invocation3 = IPCInvocation.CREATOR.createFromParcel(data);
                    }
                    dispatch(invocation3);
                    return true;
            }
            // Codes other than the three above and INTERFACE_TRANSACTION fall through to Binder's
            // own handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client half for a binder in another process. Each call blocks in transact except
         * dispatch, and the Parcels are recycled in finally even when transact or readException
         * throws.
         */
        private static class Proxy2 implements IPCable {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IPCInvokeResult invoke(IPCInvocation invocation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IPCInvokeResult result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (invocation != null) {
                        _data.writeInt(1);
                        invocation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_invoke, _data, _reply, 0);
                    // readException rethrows an exception the service side recorded in the reply;
                    // otherwise it consumes the header written by writeNoException.
                    _reply.readException();
                    // A 0 flag means the service returned null, so null is returned here.
                    if (0 != _reply.readInt()) {
                        result = IPCInvokeResult.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public IPCInvokeResult invokeForResult(IPCInvocation invocation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IPCInvokeResult result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (invocation != null) {
                        _data.writeInt(1);
                        invocation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_invokeForResult, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        result = IPCInvokeResult.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void dispatch(IPCInvocation invocation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (invocation != null) {
                        _data.writeInt(1);
                        invocation.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the service, so no
                    // reply Parcel is needed and no result or remote exception comes back.
                    remote.transact(TRANSACTION_dispatch, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    final static String DESCRIPTOR = "com.iqiyi.cable.IPCable";

    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION, so invoke, invokeForResult and dispatch
     * are the first, second and third call codes, and both ends compare against these constants.
     */
    final static int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION + 0;

    final static int TRANSACTION_invokeForResult = TRANSACTION_invoke + 1;

    final static int TRANSACTION_dispatch = TRANSACTION_invokeForResult + 1;
}
