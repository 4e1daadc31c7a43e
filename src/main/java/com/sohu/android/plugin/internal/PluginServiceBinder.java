/*
 * Binder interface for asking another process to start a plugin service, built on the usual Binder
 * stub and proxy pattern. Stub.onTransact unpacks each call from a Parcel and forwards it to the
 * local implementation, while Proxy2 packs the same arguments for a remote binder. asInterface
 * returns the local object when the binder lives in the same process, and otherwise wraps it in
 * Proxy2. Both sides must agree on the descriptor and the transaction codes, and must write and
 * read fields in the same order.
 */
package com.sohu.android.plugin.internal;

import android.content.Intent;
import android.os.IInterface;

/**
 * IPC提供的绑定服务，主要用于启动服务
 */
public interface PluginServiceBinder extends IInterface {

    /**
     * 启动服务
     *
     * @param intent 插件的Intent对象数据
     * @throws android.os.RemoteException
     */
    public void startService(Intent intent) throws android.os.RemoteException;

    /**
     * 启动服务
     *
     * @param intent Intent对象
     * @throws android.os.RemoteException
     */
    public void startServiceWithCallback(Intent intent, PluginServiceBinderCallback callback) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements PluginServiceBinder {

        /**
         * The proxy writes this as the interface token, and the stub checks it with
         * enforceInterface, so a parcel carrying another token is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.sohu.android.plugin.internal.PluginServiceBinder";

        /**
         * The codes run against declaration order: startServiceWithCallback uses
         * FIRST_CALL_TRANSACTION and startService uses the next code. Both ends must share these
         * values.
         */
        static final int TRANSACTION_startService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startServiceWithCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PluginServiceBinder asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // Callers in the same process get the implementation itself, so their calls skip
            // parceling.
            if (((iin != null) && (iin instanceof PluginServiceBinder))) {
                return ((PluginServiceBinder) iin);
            }
            return new Stub.Proxy2(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the system's interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startServiceWithCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    android.content.Intent _arg0;
                    // A leading int tells whether an Intent follows: 0 means null, and any other
                    // value means the Intent is read next.
                    if ((0 != data.readInt())) {
                        _arg0 = android.content.Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    PluginServiceBinderCallback _arg1;
                    // The callback arrives as a raw binder and is wrapped by the callback stub's
                    // asInterface, which gives null when none was sent.
                    _arg1 = PluginServiceBinderCallback.Stub.asInterface(data.readStrongBinder());
                    this.startServiceWithCallback(_arg0, _arg1);
                    // Marks the reply as successful; the proxy's readException reads this marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startService: {
                    data.enforceInterface(DESCRIPTOR);
                    android.content.Intent _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.content.Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.startService(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements PluginServiceBinder {
            private android.os.IBinder mRemote;

            Proxy2(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startService(android.content.Intent intent) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((intent != null)) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_startService, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startServiceWithCallback(android.content.Intent intent, PluginServiceBinderCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((intent != null)) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the receiving stub turns
                    // back into null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_startServiceWithCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
