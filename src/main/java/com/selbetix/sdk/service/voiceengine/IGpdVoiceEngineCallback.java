/*
 * Defines the Binder callback contract through which voice-engine events reach a client:
 * text-to-speech completion, recognition messages, errors and results. Stub runs on the receiving
 * side and is attached to itself, so asInterface hands back the object directly when it lives in
 * the same process. Otherwise asInterface wraps the binder in Proxy, which packs each call's
 * arguments into a Parcel and sends it one-way. Stub.onTransact checks the token, unpacks the
 * arguments in the same order Proxy wrote them, and calls the implementer's method. Both sides
 * rely on the shared DESCRIPTOR and TRANSACTION codes matching.
 */
package com.selbetix.sdk.service.voiceengine;

public interface IGpdVoiceEngineCallback extends android.os.IInterface {
	/** TTS Finished */
	public void onTtsFinished() throws android.os.RemoteException;

	/** Voice recognition message callback */
	public void onVoiceCmdMessage(int msg) throws android.os.RemoteException;

	/** Voice recognition error callback */
	public void onVoiceCmdError(int errorCode) throws android.os.RemoteException;

	/** Voice recognition result callback */
	public void onVoiceCmdResult(String result, int type) throws android.os.RemoteException;

	/** Local-side IPC implementation stub class. */
	public abstract static class Stub extends android.os.Binder implements IGpdVoiceEngineCallback {

		/**
		 * Token written first into every outgoing Parcel and checked on arrival; it is also the
		 * key queryLocalInterface looks up.
		 */
		private static final java.lang.String DESCRIPTOR = "com.selbetix.sdk.service.voiceengine.IGpdVoiceEngineCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
			// return it, so in-process callers skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.selbetix.sdk.service.voiceengine.IGpdVoiceEngineCallback
		 * interface, generating a proxy if needed.
		 */
		public static IGpdVoiceEngineCallback asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder belongs to this process. For a remote binder it
			// is null, and a Proxy is built instead.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IGpdVoiceEngineCallback))) {
				return ((IGpdVoiceEngineCallback) iin);
			}
			return new IGpdVoiceEngineCallback.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {

			// Standard descriptor query; it is the only case that writes to reply.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_onTtsFinished: {
				// Rejects a Parcel whose leading token differs from DESCRIPTOR before any argument
				// is read.
				data.enforceInterface(DESCRIPTOR);
				this.onTtsFinished();
				return true;
			}

			case TRANSACTION_onVoiceCmdMessage: {
				data.enforceInterface(DESCRIPTOR);
				int msg;
				msg = data.readInt();
				this.onVoiceCmdMessage(msg);
				return true;
			}

			case TRANSACTION_onVoiceCmdError: {
				data.enforceInterface(DESCRIPTOR);
				int errorCode;
				errorCode = data.readInt();
				this.onVoiceCmdError(errorCode);
				return true;
			}

			case TRANSACTION_onVoiceCmdResult: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String result;
				// Reads must follow the Proxy's write order, a String then an int; swapping them
				// would misread the Parcel.
				result = data.readString();
				int type;
				type = data.readInt();
				this.onVoiceCmdResult(result, type);
				// Nothing is written to reply because every Proxy call is one-way and passes no
				// reply Parcel.
				return true;
			}
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGpdVoiceEngineCallback {
			/**
			 * Binder of the remote implementation; every call is sent through it.
			 */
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
			public void onTtsFinished() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY makes transact return without waiting, so the reply is null and
					// no result or remote exception comes back.
					mRemote.transact(Stub.TRANSACTION_onTtsFinished, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the Parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}

			@Override
			public void onVoiceCmdMessage(int msg) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(msg);
					mRemote.transact(Stub.TRANSACTION_onVoiceCmdMessage, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onVoiceCmdError(int errorCode) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(errorCode);
					mRemote.transact(Stub.TRANSACTION_onVoiceCmdError, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onVoiceCmdResult(java.lang.String result, int type) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(result);
					_data.writeInt(type);
					mRemote.transact(Stub.TRANSACTION_onVoiceCmdResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, for example onVoiceCmdError =
		 * FIRST_CALL_TRANSACTION + 2. Sender and receiver must use the same numbering.
		 */
		static final int TRANSACTION_onTtsFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onVoiceCmdMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onVoiceCmdError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onVoiceCmdResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	}
}
