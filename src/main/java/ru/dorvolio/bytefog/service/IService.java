/*
 * Binder contract for BytefogService. Stub decodes incoming transactions into the three calls on
 * the service side, and Proxy encodes them on the client side. Both ends agree on a descriptor
 * string and on transaction codes counted from FIRST_CALL_TRANSACTION. Each request writes the
 * interface token first and then its single argument, if any, and each reply starts with the
 * exception marker.
 */
package ru.dorvolio.bytefog.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The BytefogService binder interface (written out as aidl would generate it).
 */
public interface IService extends IInterface {
    void setListener(IServiceListener listener) throws RemoteException;

    String convertBytefogMagnetToHlsPlaylistUri(String magnetUri) throws RemoteException;

    void cancelAllRequests() throws RemoteException;

    abstract class Stub extends Binder implements IService {
        private static final String DESCRIPTOR = "ru.dorvolio.bytefog.service.IService";
        static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * The codes must stay consecutive and in this order on both ends, because onTransact
         * checks one contiguous range from setListener to cancelAllRequests.
         */
        static final int TRANSACTION_convert = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelAllRequests = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the service's own process queryLocalInterface returns the Stub itself, so calls skip
         * parceling; in any other process a Proxy wraps the remote binder.
         */
        public static IService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IService ? (IService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and carries no interface token, so it
            // is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder's default handling.
            if (code < TRANSACTION_setListener || code > TRANSACTION_cancelAllRequests) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose leading token names another interface by throwing
            // SecurityException.
            data.enforceInterface(DESCRIPTOR);
            if (code == TRANSACTION_setListener) {
                // The listener arrives as a raw binder, possibly null, and is wrapped back into
                // the listener interface.
                setListener(IServiceListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
            } else if (code == TRANSACTION_convert) {
                String result = convertBytefogMagnetToHlsPlaylistUri(data.readString());
                reply.writeNoException();
                reply.writeString(result);
            } else {
                cancelAllRequests();
                reply.writeNoException();
            }
            return true;
        }

        private static final class Proxy implements IService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writes the descriptor, then the binder for setListener or the string for convert;
             * cancel carries no argument. On success the caller owns the reply parcel and must
             * recycle it. On failure the reply is recycled here and the error rethrown, and the
             * request parcel is recycled in every case.
             */
            private Parcel call(int code, IBinder binderArg, String stringArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_setListener) {
                        data.writeStrongBinder(binderArg);
                    } else if (code == TRANSACTION_convert) {
                        data.writeString(stringArg);
                    }
                    remote.transact(code, data, reply, 0);
                    // readException rethrows any exception the service wrote into the reply, so a
                    // remote failure surfaces in the caller.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void setListener(IServiceListener listener) throws RemoteException {
                // A null listener is sent as a null binder.
                call(TRANSACTION_setListener, listener != null ? listener.asBinder() : null, null).recycle();
            }

            @Override
            public String convertBytefogMagnetToHlsPlaylistUri(String magnetUri) throws RemoteException {
                Parcel reply = call(TRANSACTION_convert, null, magnetUri);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void cancelAllRequests() throws RemoteException {
                call(TRANSACTION_cancelAllRequests, null, null).recycle();
            }
        }
    }
}
