/*
 * Defines a one-method Binder interface that carries a ReceiveFromGameEvent across processes to
 * whichever side implements the stub. The caller gets an object from asInterface: in the same
 * process this is the local implementation itself, and across processes it is a proxy that
 * flattens the event into a Parcel and transacts it. The remote stub's onTransact rebuilds the
 * event and calls the subclass's onReceiveFromGame. A leading int flag lets a null event cross the
 * boundary.
 */
package com.iqiyi.cola.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.cola.game.event.ReceiveFromGameEvent;

/**
 * 游戏与主进程服务间回调接口
 *
 */
public interface IGameConnCallback extends IInterface {

    /**
     * 接收来自游戏的事件
     *
     * @param event 事件
     * @throws RemoteException
     */
    void onReceiveFromGame(ReceiveFromGameEvent event)
            throws RemoteException;

    /**
     * Receiving side: subclasses implement onReceiveFromGame, and the constructor registers the
     * object under DESCRIPTOR so queryLocalInterface can find it within the same process.
     */
    abstract class IGameConnCallbackStub extends Binder implements IGameConnCallback {
        private static final String DESCRIPTOR = "com.iqiyi.cola.game.IGameConnCallback";
        static final int TRANSACTION_onReceiveFromGame = FIRST_CALL_TRANSACTION;

        public IGameConnCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGameConnCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local hit is returned directly, so same-process calls skip parceling entirely;
                // any other binder is wrapped in a new proxy on every call.
                return iin != null && iin instanceof IGameConnCallback?(IGameConnCallback)iin:new IGameConnCallbackStub.IGameConnCallbackProxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch(code) {
                case TRANSACTION_onReceiveFromGame:
                    // Checks the token written by writeInterfaceToken on the proxy side and throws
                    // if the caller used a different descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    ReceiveFromGameEvent _arg0;
                    // Flag 1 means an event follows and 0 means null, mirroring the proxy's
                    // writeInt before writeToParcel.
                    if(data.readInt() != 0) {
                        _arg0 = ReceiveFromGameEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.onReceiveFromGame(_arg0);
                    // Writes the success header that the proxy's readException consumes.
                    reply.writeNoException();
                    result = true;
                    break;
                // Answers the standard descriptor query that Binder uses to identify this
                // interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        private static class IGameConnCallbackProxy implements IGameConnCallback {
            private IBinder remote;

            IGameConnCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onReceiveFromGame(ReceiveFromGameEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if(event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 makes this a blocking two-way call; readException rethrows any
                    // exception the remote side wrote into the reply.
                    this.remote.transact(TRANSACTION_onReceiveFromGame, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Runs even when transact throws, so both pooled parcels are always returned.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
