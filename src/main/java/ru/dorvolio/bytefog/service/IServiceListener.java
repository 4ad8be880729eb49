/*
 * Binder plumbing for callbacks sent to a client. The client subclasses Stub and hands it over as
 * an IBinder. The other side wraps that binder with asInterface and gets a Proxy, which writes
 * each call into a Parcel. Stub.onTransact reads the Parcel back in the same order and invokes the
 * subclass. Both sides must agree on the descriptor, the transaction codes and the field order, or
 * calls are rejected or misread.
 */
package ru.dorvolio.bytefog.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callbacks from BytefogService to its client (written out as aidl would generate it; one-way).
 */
public interface IServiceListener extends IInterface {
    void onUpdateResult(UpdateInfo updateInfo) throws RemoteException;

    void hlsErrorCallback(int hlsErrorCode) throws RemoteException;

    abstract class Stub extends Binder implements IServiceListener {
        private static final String DESCRIPTOR = "ru.dorvolio.bytefog.service.IServiceListener";
        /**
         * Proxy and onTransact share these constants; a peer built with other numbers would invoke
         * the wrong method.
         */
        static final int TRANSACTION_onUpdateResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_hlsErrorCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor makes queryLocalInterface return this object, so a caller
            // in the same process gets it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself comes back and calls are plain method calls;
            // across processes a Proxy marshals them.
            return local instanceof IServiceListener ? (IServiceListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onUpdateResult) {
                data.enforceInterface(DESCRIPTOR);
                // The leading int mirrors the Proxy: 0 means null was sent, anything else means an
                // UpdateInfo follows.
                onUpdateResult(data.readInt() != 0 ? UpdateInfo.CREATOR.createFromParcel(data) : null);
                return true;
            }
            if (code == TRANSACTION_hlsErrorCallback) {
                data.enforceInterface(DESCRIPTOR);
                hlsErrorCallback(data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IServiceListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onUpdateResult(UpdateInfo updateInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(updateInfo != null ? 1 : 0);
                    if (updateInfo != null) {
                        updateInfo.writeToParcel(data, 0);
                    }
                    // FLAG_ONEWAY with a null reply means transact returns without waiting and
                    // nothing comes back.
                    remote.transact(TRANSACTION_onUpdateResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling happens in finally, so the pooled Parcel is returned even when
                    // transact throws.
                    data.recycle();
                }
            }

            @Override
            public void hlsErrorCallback(int hlsErrorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(hlsErrorCode);
                    remote.transact(TRANSACTION_hlsErrorCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
