/*
 * Defines a binder contract that delivers a user-info change, as an old and a new UserInfo, to a
 * callback that may live in another process. The proxy writes each UserInfo behind an int presence
 * flag, 1 when present and 0 when null. The stub reads the two flags in the same order and
 * rebuilds each object through UserInfo.CREATOR before calling the abstract onUserUpdated.
 * IUserTracker carries these callbacks across as strong binders.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.passportsdk.model.UserInfo;

public interface IUserTrackerCb extends IInterface {
    void onUserUpdated(UserInfo oldInfo, UserInfo newInfo) throws RemoteException;


    abstract class UserTrackerCbStub extends Binder implements IUserTrackerCb {
        public UserTrackerCbStub() {
            attachInterface(this, IUserTrackerCb.DESCRIPTOR);
        }

        /**
         * A null binder yields null. A local object attached under DESCRIPTOR is returned
         * directly. Any other binder is wrapped in a proxy.
         */
        public static IUserTrackerCb asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IUserTrackerCb)) {
                return (IUserTrackerCb)iin;
            }
            return new UserTrackerCbProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onUserUpdated: {
                    // Checks the interface token before any payload is read.
                    data.enforceInterface(DESCRIPTOR);
                    UserInfo oldInfo = null;
                    UserInfo newInfo = null;

                    // A zero flag means null was sent, and a nonzero flag means UserInfo fields
                    // follow. The old value must be read before the new one to mirror the proxy.
                    if (0 != data.readInt()) {
                        oldInfo = UserInfo.CREATOR.createFromParcel(data);
                    }

                    if (0 != data.readInt()) {
                        newInfo = UserInfo.CREATOR.createFromParcel(data);
                    }
                    onUserUpdated(oldInfo, newInfo);
                    // Lets the proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                }

                default:
                    break;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class UserTrackerCbProxy implements IUserTrackerCb {
            private IBinder mRemote;

            UserTrackerCbProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onUserUpdated(UserInfo oldInfo, UserInfo newInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // For example, a null oldInfo and a present newInfo produce this parcel:
                    // token, 0, 1, then newInfo's fields.
                    if (null != oldInfo) {
                        _data.writeInt(1);
                        oldInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (null != newInfo) {
                        _data.writeInt(1);
                        newInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Synchronous call: flags 0 blocks until the stub replies.
                    mRemote.transact(TRANSACTION_onUserUpdated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    String DESCRIPTOR = "com.iqiyi.passportsdk.internal.ipc.IUserTrackerCb";

    /**
     * Codes start at FIRST_CALL_TRANSACTION, and the stub dispatches on this value.
     */
    int TRANSACTION_onUserUpdated = (IBinder.FIRST_CALL_TRANSACTION);
}
