/*
 * Stand-in for the music app's API callback binder interface (another app's API, not part of
 * this project), written as a one-way AIDL interface would be.
 */
package com.tencent.qqmusic.third.api.contract;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQQMusicApiCallback extends IInterface {
	void onReturn(Bundle result) throws RemoteException;

	abstract class Stub extends Binder implements IQQMusicApiCallback {
		static final String DESCRIPTOR = "com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback";
		static final int TRANSACTION_onReturn = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IQQMusicApiCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IQQMusicApiCallback) {
				return (IQQMusicApiCallback) local;
			}
			return new IQQMusicApiCallback() {
				@Override
				public IBinder asBinder() {
					return binder;
				}

				@Override
				public void onReturn(Bundle result) throws RemoteException {
					Parcel data = Parcel.obtain();
					try {
						data.writeInterfaceToken(DESCRIPTOR);
						// As in IQQMusicApi in this stub, the Bundle goes in with writeBundle,
						// without the int marker that AIDL-generated code puts before it.
						data.writeBundle(result);
						binder.transact(TRANSACTION_onReturn, data, null, IBinder.FLAG_ONEWAY);
					} finally {
						data.recycle();
					}
				}
			};
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_onReturn) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			onReturn(data.readBundle(getClass().getClassLoader()));
			return true;
		}
	}
}
