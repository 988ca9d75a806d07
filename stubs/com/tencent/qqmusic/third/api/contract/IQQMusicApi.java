/*
 * Stand-in for the music app's API binder interface (another app's API, not part of this
 * project), written as an AIDL interface would be.
 */
package com.tencent.qqmusic.third.api.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each Bundle is written with writeBundle and read back with readBundle, both in Proxy and in
 * onTransact. AIDL-generated code instead writes an int marker (1 when present, 0 for null) ahead
 * of the Bundle's contents. So the parcels of this stub don't line up with a peer that uses
 * AIDL-generated code.
 */
public interface IQQMusicApi extends IInterface {
	Bundle execute(String action, Bundle params) throws RemoteException;

	void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IQQMusicApi {
		static final String DESCRIPTOR = "com.tencent.qqmusic.third.api.contract.IQQMusicApi";
		static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_executeAsync = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IQQMusicApi asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IQQMusicApi) {
				return (IQQMusicApi) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_execute && code != TRANSACTION_executeAsync) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			String action = data.readString();
			Bundle params = data.readBundle(getClass().getClassLoader());
			if (code == TRANSACTION_execute) {
				Bundle result = execute(action, params);
				reply.writeNoException();
				reply.writeBundle(result);
			} else {
				executeAsync(action, params, IQQMusicApiCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
			}
			return true;
		}

		private static class Proxy implements IQQMusicApi {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private Parcel call(int code, String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(action);
					data.writeBundle(params);
					if (code == TRANSACTION_executeAsync) {
						data.writeStrongBinder(callback == null ? null : callback.asBinder());
					}
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}

			@Override
			public Bundle execute(String action, Bundle params) throws RemoteException {
				Parcel reply = call(TRANSACTION_execute, action, params, null);
				Bundle result = reply.readBundle(getClass().getClassLoader());
				reply.recycle();
				return result;
			}

			@Override
			public void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException {
				call(TRANSACTION_executeAsync, action, params, callback).recycle();
			}
		}
	}
}
