/*
 * Defines a one-way Binder callback interface with a single method. Stub receives incoming
 * transactions and calls onTestResult on itself, while Proxy packs that call into a transaction on
 * a remote binder. asInterface chooses between the local object and a new Proxy.
 */
package com.selbetix.sdk.ext;

import android.os.IBinder;

public interface IGpdServiceExtCallback extends android.os.IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends android.os.Binder implements com.selbetix.sdk.ext.IGpdServiceExtCallback {
	
		private static final java.lang.String DESCRIPTOR = "com.selbetix.sdk.ext.IGpdServiceExtCallback";
	
		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
			// object directly within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
	
		/**
		 * Cast an IBinder object into an com.selbetix.sdk.ext.IGpdServiceExtCallback interface,
		 * generating a proxy if needed.
		 */
		public static com.selbetix.sdk.ext.IGpdServiceExtCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null match means caller and object share a process, so no proxy is needed.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.selbetix.sdk.ext.IGpdServiceExtCallback))) {
				return ((com.selbetix.sdk.ext.IGpdServiceExtCallback) iin);
			}
			return new com.selbetix.sdk.ext.IGpdServiceExtCallback.Stub.Proxy(obj);
		}
	
		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
	
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Replies with the descriptor so callers can check which interface this binder
					// implements.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onTestResult: {
					// Rejects a parcel whose interface token differs from DESCRIPTOR; nothing is
					// written to reply because the call is one-way.
					data.enforceInterface(DESCRIPTOR);
					this.onTestResult();
					return true;
				}
			}
			// Unrecognised codes fall through to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}
	
		private static class Proxy implements com.selbetix.sdk.ext.IGpdServiceExtCallback {
			private android.os.IBinder mRemote;
	
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}
	
			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}
	
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
	
			@Override
			public void onTestResult() throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY returns without waiting for the remote side, which is why no
					// reply parcel is passed.
					mRemote.transact(Stub.TRANSACTION_onTestResult, data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					// Returns the parcel to the pool even when transact throws.
					data.recycle();
				}
			}
		}
	
		/**
		 * Both sides must use the same code for onTransact to match the call.
		 */
		static final int TRANSACTION_onTestResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
	public void onTestResult() throws android.os.RemoteException;
}
