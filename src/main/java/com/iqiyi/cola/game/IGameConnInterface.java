/*
 * Defines the Binder interface that the main-process service exposes for game communication. Its
 * five operations are: start a game with a GameInitEvent, push a ReceiveFromMainEvent, register or
 * unregister an IGameConnCallback, and ask whether a game is running. A caller gets an
 * IGameConnInterface from asInterface; across processes each proxy method writes the descriptor
 * token and its arguments into a Parcel and calls transact with a fixed code. The stub's
 * onTransact switches on that code, reads the arguments in the same order, calls the
 * implementation and writes the reply. Proxy and stub must agree on codes, token and argument
 * layout.
 */
package com.iqiyi.cola.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.cola.game.event.GameInitEvent;
import com.iqiyi.cola.game.event.ReceiveFromMainEvent;

/**
 * 主进程服务用于与游戏通讯的接口
 */
public interface IGameConnInterface extends IInterface {

    /**
     * 初始化游戏
     *
     * @param initEvent 初始化游戏的参数载体
     * @throws RemoteException
     */
    void initGame(GameInitEvent initEvent) throws RemoteException;

    /**
     * 将事件推送到游戏
     *
     * @param event 事件
     * @throws RemoteException
     */
    void sendToGame(ReceiveFromMainEvent event) throws RemoteException;

    /**
     * 注册回调接口
     *
     * @param callback 回调接口实例
     * @throws RemoteException
     */
    void registerCallback(IGameConnCallback callback) throws RemoteException;

    /**
     * 是否正在运行游戏
     *
     * @return true：是<br/>
     *      false：否
     * @throws RemoteException
     */
    boolean isRunning() throws RemoteException;

    /**
     * 解注册回调接口
     *
     * @param callback 回调接口实例
     * @throws RemoteException
     */
    void unregisterCallback(IGameConnCallback callback) throws RemoteException;

    /**
     * Service side: subclasses implement the five methods, and the constructor registers this
     * object under DESCRIPTOR so same-process callers receive it unwrapped.
     */
    abstract class IGameConnInterfaceStub extends Binder implements IGameConnInterface {
        private static final String DESCRIPTOR = "com.iqiyi.cola.game.IGameConnInterface";
        /**
         * These codes are shared by proxy and stub and do not follow declaration order (isRunning
         * is last); both processes must use the same numbering, or calls are dispatched to the
         * wrong method.
         */
        static final int TRANSACTION_initGame = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_sendToGame = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerCallback = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unregisterCallback = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isRunning = FIRST_CALL_TRANSACTION + 4;

        public IGameConnInterfaceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGameConnInterface asInterface(IBinder binder) {
            if(binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                // Returns the local implementation when it lives in this process; otherwise wraps
                // the binder in a fresh proxy.
                return iInterface != null && iInterface instanceof IGameConnInterface ?
                        (IGameConnInterface)iInterface : new IGameConnInterfaceStub.IGameConnInterfaceProxy(binder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds only the initGame argument; the other cases use their own locals.
            GameInitEvent _arg0;
            boolean result;
            switch(code) {
                case TRANSACTION_initGame:
                    // Each case first checks the descriptor token written by the proxy; a mismatch
                    // throws before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Flag 0 means the proxy sent null, so the implementation receives null
                    // instead of a parsed event.
                    if(data.readInt() != 0) {
                        _arg0 = GameInitEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.initGame(_arg0);
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_sendToGame:
                    data.enforceInterface(DESCRIPTOR);
                    ReceiveFromMainEvent _arg01;
                    if(data.readInt() != 0) {
                        _arg01 = ReceiveFromMainEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg01 = null;
                    }

                    this.sendToGame(_arg01);
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a binder and is rewrapped. In-process this yields
                    // the original object, but across processes each call builds a new proxy, so
                    // register and unregister receive different wrapper objects for the same
                    // callback and identity should be compared via asBinder().
                    IGameConnCallback _arg03 = IGameConnCallback.IGameConnCallbackStub.asInterface(data.readStrongBinder());
                    // A null callback sent by the proxy arrives here as null, because asInterface
                    // returns null for a null binder.
                    this.registerCallback(_arg03);
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    IGameConnCallback _arg04 = IGameConnCallback.IGameConnCallbackStub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg04);
                    reply.writeNoException();
                    result = true;
                    break;
                case TRANSACTION_isRunning:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRunning();
                    reply.writeNoException();
                    // The order must match the proxy: the exception header comes first, then the
                    // int. For example, true is written as 1 and read back as 1 != 0, which gives
                    // true.
                    reply.writeInt(_result ? 1 : 0);
                    result = true;
                    break;
                // Replies with the descriptor for the standard interface query; unknown codes go
                // to Binder's default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
            }

            return result;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class IGameConnInterfaceProxy implements IGameConnInterface {
            private IBinder remote;

            IGameConnInterfaceProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void initGame(GameInitEvent initEvent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 presence flag lets a null initEvent cross the boundary; the stub
                    // reads the same flag before parsing.
                    if(initEvent != null) {
                        _data.writeInt(1);
                        initEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Blocks until the service's onTransact returns; readException then rethrows
                    // any exception written by the other side.
                    this.remote.transact(TRANSACTION_initGame, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendToGame(ReceiveFromMainEvent event) throws RemoteException {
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

                    this.remote.transact(TRANSACTION_sendToGame, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IGameConnCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is sent, so the service receives a proxy that
                    // calls back into this process; null is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder(): null);
                    this.remote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IGameConnCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder(): null);
                    // Uses the unregister code, which differs from the register code by one;
                    // swapping them would register instead of unregister.
                    this.remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRunning() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_isRunning, _data, _reply, 0);
                    _reply.readException();
                    // Reads the int only after readException has consumed the header; any nonzero
                    // value counts as running.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
