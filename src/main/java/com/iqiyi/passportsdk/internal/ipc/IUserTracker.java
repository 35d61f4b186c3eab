/*
 * Defines a binder contract through which a caller registers and unregisters IUserTrackerCb
 * callbacks, possibly from another process. The stub attaches itself under DESCRIPTOR and sends
 * each incoming transaction code to the abstract register or unregister method. The proxy writes
 * the interface token and the callback's binder, then sends it under the matching code.
 * asInterface chooses between the local object and a proxy. Both sides must agree on DESCRIPTOR
 * and on both transaction codes.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Tracker to get user information
 */
public interface IUserTracker extends IInterface {
    void registerCallback(IUserTrackerCb callback) throws RemoteException;
    void unregisterCallback(IUserTrackerCb callback) throws RemoteException;

    abstract class UserTrackerStub extends Binder implements IUserTracker {
        public UserTrackerStub() {
            // Attaching under DESCRIPTOR makes queryLocalInterface return this object, so callers
            // in the same process get it directly instead of a proxy.
            attachInterface(this, IUserTracker.DESCRIPTOR);
        }

        public static IUserTracker asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null binder yields null. A binder local to this process and attached under
            // DESCRIPTOR is returned as is. Any other binder is wrapped in a proxy that sends
            // transactions.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IUserTracker)) {
                return (IUserTracker)iin;
            }
            return new UserTrackerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // Checks the token written by the proxy's writeInterfaceToken. Reads must
                    // follow the proxy's write order: the token first, then the strong binder.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null callback, and that null is still passed on to
                    // registerCallback.
                    IUserTrackerCb cb = IUserTrackerCb.UserTrackerCbStub.asInterface(data.readStrongBinder());
                    registerCallback(cb);
                    // Marks a normal return, so the proxy's readException returns without
                    // throwing.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IUserTrackerCb cb = IUserTrackerCb.UserTrackerCbStub.asInterface(data.readStrongBinder());
                    unregisterCallback(cb);
                    reply.writeNoException();
                    return true;
                }
                default:
                    break;
            }
            // Any code not handled above goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class UserTrackerProxy implements IUserTracker {
            private IBinder mRemote;

            UserTrackerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallback(IUserTrackerCb callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback travels as a null binder.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    // Flags 0 makes this a synchronous call that blocks until the reply is filled.
                    mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IUserTrackerCb callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    String DESCRIPTOR = "com.iqiyi.passportsdk.internal.ipc.IUserTracker";
    /**
     * Codes start at FIRST_CALL_TRANSACTION, and the order here fixes which code maps to which
     * method on both sides.
     */
    int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION);
    int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
