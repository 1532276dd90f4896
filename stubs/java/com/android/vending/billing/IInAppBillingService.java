/*
 * Stand-in for the binder interface of Google Play's in-app billing service (the Play Store app's
 * service bound with action com.android.vending.billing.InAppBillingService.BIND, package
 * com.android.vending), version 3 calls only. Written for this project: a plain Binder-based
 * interface with its own Stub and Proxy; the wire format is this file's own.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * In-app billing service calls: whether billing of a type is supported, a buy intent for a
 * product, the owned purchases, consuming a purchase. Answers carry "RESPONSE_CODE" (0 = OK).
 */
public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** Service side: a Binder that unpacks each call and answers it. */
    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int CALL_IS_BILLING_SUPPORTED = IBinder.FIRST_CALL_TRANSACTION;
        static final int CALL_GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int CALL_GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CALL_CONSUME_PURCHASE = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder: the object itself in this process, else a Proxy. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(binder);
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
            if (code < CALL_IS_BILLING_SUPPORTED || code > CALL_CONSUME_PURCHASE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int apiVersion = data.readInt();
            String packageName = data.readString();
            reply.writeNoException();
            switch (code) {
                case CALL_IS_BILLING_SUPPORTED:
                    reply.writeInt(isBillingSupported(apiVersion, packageName, data.readString()));
                    break;
                case CALL_GET_BUY_INTENT:
                    reply.writeBundle(getBuyIntent(apiVersion, packageName, data.readString(),
                            data.readString(), data.readString()));
                    break;
                case CALL_GET_PURCHASES:
                    reply.writeBundle(getPurchases(apiVersion, packageName, data.readString(), data.readString()));
                    break;
                default:
                    reply.writeInt(consumePurchase(apiVersion, packageName, data.readString()));
                    break;
            }
            return true;
        }
    }

    /** Client side for a service in another process: packs each call into a transaction. */
    class Proxy implements IInAppBillingService {
        private final IBinder mRemote;

        Proxy(IBinder remote) {
            mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        private Parcel call(int code, int apiVersion, String packageName, String... args) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(Stub.DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                for (String arg : args) {
                    data.writeString(arg);
                }
                mRemote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        private int callForInt(int code, int apiVersion, String packageName, String... args) throws RemoteException {
            Parcel reply = call(code, apiVersion, packageName, args);
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        private Bundle callForBundle(int code, int apiVersion, String packageName, String... args) throws RemoteException {
            Parcel reply = call(code, apiVersion, packageName, args);
            try {
                return reply.readBundle(Proxy.class.getClassLoader());
            } finally {
                reply.recycle();
            }
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            return callForInt(Stub.CALL_IS_BILLING_SUPPORTED, apiVersion, packageName, type);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) throws RemoteException {
            return callForBundle(Stub.CALL_GET_BUY_INTENT, apiVersion, packageName, sku, type, developerPayload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
                throws RemoteException {
            return callForBundle(Stub.CALL_GET_PURCHASES, apiVersion, packageName, type, continuationToken);
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            return callForInt(Stub.CALL_CONSUME_PURCHASE, apiVersion, packageName, purchaseToken);
        }
    }
}
