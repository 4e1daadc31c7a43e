/*
 * Binder interface that carries a single onServiceConnected call, with a component name and a
 * service binder, across processes; PluginServiceBinder.startServiceWithCallback sends it as a
 * binder. A Stub subclass implements the call locally. On the other side, asInterface wraps the
 * received binder in Proxy2, whose call writes the name and binder into a Parcel and transacts it
 * back to the stub's onTransact, which reads them in the same order.
 */
package com.sohu.android.plugin.internal;

public interface PluginServiceBinderCallback extends android.os.IInterface {
    public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements PluginServiceBinderCallback {
        /**
         * Proxy and stub must use this same token; enforceInterface rejects a parcel that carries
         * a different one.
         */
        private static final java.lang.String DESCRIPTOR = "com.sohu.android.plugin.internal.PluginServiceBinderCallback";

        /**
         * The single call uses the first transaction code.
         */
        static final int TRANSACTION_onServiceConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.sohu.android.plugin.internal.PluginServiceBinderCallback interface,
         * generating a proxy if needed.
         */
        public static PluginServiceBinderCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
            // A callback in the same process is returned directly, so the call runs as a plain
            // method call without parceling.
            if (((iin != null) && (iin instanceof PluginServiceBinderCallback))) {
                return ((PluginServiceBinderCallback) iin);
            }
            return new Stub.Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onServiceConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    android.content.ComponentName _arg0;
                    // A nonzero int means a ComponentName follows; 0 stands for a null name.
                    if ((0 != data.readInt())) {
                        _arg0 = android.content.ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    android.os.IBinder _arg1;
                    // The service binder is passed on as it is, without wrapping, so the
                    // implementation receives the raw IBinder, which may be null.
                    _arg1 = data.readStrongBinder();
                    this.onServiceConnected(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Any code other than the interface query and the single call goes to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements PluginServiceBinderCallback {
            private android.os.IBinder mRemote;

            Proxy2(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((name != null)) {
                        _data.writeInt(1);
                        // Flag 1 and then the name are written, matching the stub's read order:
                        // flag, component name, then binder.
                        name.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(service);
                    mRemote.transact(TRANSACTION_onServiceConnected, _data, _reply, 0);
                    // Rethrows locally any exception the stub side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels are returned even if transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
