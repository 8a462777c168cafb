/*
 * Defines a Binder callback contract whose methods carry scan results, RFID tag data and errors,
 * authentication prompts, global key presses, SD card state and a free-form custom event from one
 * process to another. Stub is the receiving side: onTransact matches the transaction code, checks
 * the interface token, reads the arguments in the order the Proxy wrote them, and calls the
 * matching abstract method. Proxy is the sending side: each method packs a token and its arguments
 * into a Parcel and sends it one-way, with no reply parcel, so callers never wait for or get a
 * result. asInterface decides which side a caller talks to. The transaction numbers and the
 * per-method write and read order form a wire format that both processes must share exactly.
 */
package com.selbetix.sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method returns void, because the Proxy sends each call one-way and nothing can come back.
 */
public interface IGpdServiceCallback extends IInterface {

    /**
     * On the wire this is a string, an int, then a string, matching the writes in
     * Proxy.onScanResult and the reads in its onTransact case.
     */
    void onScanResult(String strData, int barcodeType, String barcodeTypeString) throws RemoteException;

    void onScanAutoStopped() throws RemoteException;

    void onScanReadConfig(String key, String value) throws RemoteException;

    void onScanError(int ErrCode, String ErrStr) throws RemoteException;

    void onRfidResult(String strEpc, int epcLength, String type, int rssi) throws RemoteException;

    void onRfidReadData(String epc, int bankId, String data) throws RemoteException;

    void onRfidFinishWriteData(String epc, int bankId) throws RemoteException;

    void onRfidAutoStopped() throws RemoteException;

    void onRfidLockInfo(String epc, int bankId, int lockstate, String data) throws RemoteException;

    void onRfidPowerLevel(int dbm) throws RemoteException;

    void onRfidReadConfig(String key, String value) throws RemoteException;

    void onRfidError(int opTypeId, int ErrCode, String ErrStr) throws RemoteException;

    /**
     * Booleans in this and the next three methods travel as ints, written as 1 or 0 and read back
     * as nonzero or zero.
     */
    void onRequestUserAuth(String username, boolean changeable) throws RemoteException;

    void onNotifyAuthResult(boolean result, String username) throws RemoteException;

    void onGlobalKey(int keyCode, boolean longPressed) throws RemoteException;

    void onSdcardStatusChange(boolean isMounted) throws RemoteException;

    void onCustomizedCallback(String data, String action, String param) throws RemoteException;

    /**
     * Subclass this to receive the callbacks, and hand its binder to the sending process, which
     * wraps it with asInterface.
     */
    public static abstract class Stub extends Binder implements IGpdServiceCallback {
        /**
         * Both sides write or check this token, so a parcel built for another interface fails
         * enforceInterface rather than being decoded as these arguments.
         */
        private static final String DESCRIPTOR = "com.selbetix.sdk.service.IGpdServiceCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it, so
            // same-process callers skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.selbetix.sdk.service.IGpdServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IGpdServiceCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // The local object is returned only when the binder lives in this process and was
            // attached under the same descriptor; otherwise queryLocalInterface gives null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IGpdServiceCallback))) {
                return ((IGpdServiceCallback) iin);
            }
            // A remote binder is wrapped in a new Proxy on each call, so two calls give two
            // different wrappers over the same binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, unlike Proxy, which returns the remote binder it
            // wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // This descriptor query checks no token, so any caller can learn which
                    // interface the binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onScanResult: {
                    // Throws SecurityException when the parcel's leading token is not DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Reads must follow the Proxy's write order exactly; swapping two reads of
                    // different types would misparse every following value.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    // Any exception from the implementation is not reported to the sender, which
                    // has already returned.
                    this.onScanResult(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onScanAutoStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    // A call with no arguments still carries the interface token, so
                    // enforceInterface is the only read.
                    this.onScanAutoStopped();
                    return true;
                }
                case TRANSACTION_onScanReadConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onScanReadConfig(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onScanError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The error code comes before the text here, the reverse of the string-first
                    // order in onScanResult.
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onScanError(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onRfidResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Four values arrive here: EPC string, length int, type string and rssi int,
                    // in that order.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.onRfidResult(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_onRfidReadData: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    this.onRfidReadData(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onRfidFinishWriteData: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onRfidFinishWriteData(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onRfidAutoStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRfidAutoStopped();
                    return true;
                }
                case TRANSACTION_onRfidLockInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    // bankId and lockstate are two consecutive ints, so their order alone tells
                    // them apart.
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    String _arg3;
                    _arg3 = data.readString();
                    this.onRfidLockInfo(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_onRfidPowerLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onRfidPowerLevel(_arg0);
                    return true;
                }
                case TRANSACTION_onRfidReadConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onRfidReadConfig(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onRfidError: {
                    // Three fields are read: opTypeId, then ErrCode, then the message text.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    String _arg2;
                    _arg2 = data.readString();
                    this.onRfidError(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onRequestUserAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    // Any nonzero int becomes true; the Proxy only ever writes 1 for true or 0 for
                    // false.
                    _arg1 = (data.readInt() != 0);
                    this.onRequestUserAuth(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onNotifyAuthResult: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Here the boolean comes first and the username second, the reverse of
                    // onRequestUserAuth.
                    _arg0 = (data.readInt() != 0);
                    String _arg1;
                    _arg1 = data.readString();
                    this.onNotifyAuthResult(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onGlobalKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _arg1;
                    // The key code is read before the long-press flag, mirroring
                    // Proxy.onGlobalKey.
                    _arg1 = (data.readInt() != 0);
                    this.onGlobalKey(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onSdcardStatusChange: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (data.readInt() != 0);
                    this.onSdcardStatusChange(_arg0);
                    return true;
                }
                case TRANSACTION_onCustomizedCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // All three arguments are strings, so a mismatch in their order would not
                    // cause a parse error, only swapped values.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    this.onCustomizedCallback(_arg0, _arg1, _arg2);
                    return true;
                }
            }
            // Codes outside the switch go to Binder.onTransact, which handles system-defined codes
            // and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        /* package */
        static final int TRANSACTION_onScanResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; since that constant is
         * 1, onScanResult is 1 and onScanError is 1 + 3 = 4. Both processes must agree on every
         * number, or a call lands in the wrong case and is read with the wrong argument layout.
         */
        static final int TRANSACTION_onScanAutoStopped = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onScanReadConfig = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onScanError = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onRfidResult = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onRfidReadData = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onRfidFinishWriteData = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_onRfidAutoStopped = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onRfidLockInfo = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_onRfidPowerLevel = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_onRfidReadConfig = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_onRfidError = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_onRequestUserAuth = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_onNotifyAuthResult = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_onGlobalKey = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_onSdcardStatusChange = (IBinder.FIRST_CALL_TRANSACTION + 15);
        /**
         * The last code is FIRST_CALL_TRANSACTION + 16, so 17 codes are in use in all.
         */
        static final int TRANSACTION_onCustomizedCallback = (IBinder.FIRST_CALL_TRANSACTION + 16);


        /**
         * Sending side: turns each interface call into a one-way transaction on the wrapped
         * binder.
         */
        private static class Proxy implements IGpdServiceCallback {
            /**
             * Set once in the constructor and never reassigned; all transactions go to it.
             */
            private IBinder mRemote;

            /* package */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so handing this object back to asInterface
                // yields another Proxy over the same binder.
                return mRemote;
            }

            /**
             * Not part of IGpdServiceCallback; it only exposes the same token the methods write.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onScanResult(java.lang.String strData, int barcodeType, java.lang.String barcodeTypeString)
                    throws RemoteException {
                // Parcels come from a shared pool, and the finally block recycles this one even
                // when transact throws, so it must not be touched after the method returns.
                Parcel _data = Parcel.obtain();
                try {
                    // The token goes first because the Stub calls enforceInterface before reading
                    // any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(strData);
                    _data.writeInt(barcodeType);
                    _data.writeString(barcodeTypeString);
                    // FLAG_ONEWAY with a null reply makes transact return once the call is queued;
                    // one-way calls on the same binder are delivered in the order sent, and
                    // transport failures such as a dead remote process can still surface as
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_onScanResult, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onScanAutoStopped() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, which is enough for the Stub to dispatch by code
                    // alone.
                    mRemote.transact(Stub.TRANSACTION_onScanAutoStopped, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onScanReadConfig(java.lang.String key, java.lang.String value)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Key then value, as the Stub reads them back.
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onScanReadConfig, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onScanError(int ErrCode, String ErrStr)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes first and the string second, matching the onScanError case in
                    // onTransact.
                    _data.writeInt(ErrCode);
                    _data.writeString(ErrStr);
                    mRemote.transact(Stub.TRANSACTION_onScanError, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRfidResult(String strEpc, int epcLength, String type, int rssi)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes EPC, length, type and rssi in the same order the Stub reads them.
                    _data.writeString(strEpc);
                    _data.writeInt(epcLength);
                    _data.writeString(type);
                    _data.writeInt(rssi);
                    mRemote.transact(Stub.TRANSACTION_onRfidResult, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRfidReadData(String epc, int bankId, String data)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The epc string and bankId int precede the data string, mirroring the reads
                    // in onRfidReadData's case.
                    _data.writeString(epc);
                    _data.writeInt(bankId);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_onRfidReadData, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRfidFinishWriteData(String epc, int bankId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only epc and bankId are sent; there is no data payload for a finished write.
                    _data.writeString(epc);
                    _data.writeInt(bankId);
                    mRemote.transact(Stub.TRANSACTION_onRfidFinishWriteData, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRfidAutoStopped()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No payload beyond the token, the same as for onScanAutoStopped.
                    mRemote.transact(Stub.TRANSACTION_onRfidAutoStopped, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRfidLockInfo(String epc, int bankId, int lockstate, String data)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // String, int, int, string, so bankId and lockstate keep their positions only
                    // if this order is kept.
                    _data.writeString(epc);
                    _data.writeInt(bankId);
                    _data.writeInt(lockstate);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_onRfidLockInfo, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRfidPowerLevel(int dbm)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A single int is the whole payload.
                    _data.writeInt(dbm);
                    mRemote.transact(Stub.TRANSACTION_onRfidPowerLevel, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRfidReadConfig(java.lang.String key, java.lang.String value)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as onScanReadConfig, but the distinct transaction code routes it
                    // to onRfidReadConfig.
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_onRfidReadConfig, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRfidError(int opTypeId, int ErrCode, String ErrStr)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // opTypeId is written before ErrCode, and the Stub relies on that order to
                    // tell the two ints apart.
                    _data.writeInt(opTypeId);
                    _data.writeInt(ErrCode);
                    _data.writeString(ErrStr);
                    mRemote.transact(Stub.TRANSACTION_onRfidError, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onRequestUserAuth(String username, boolean changeable)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(username);
                    // Parcel has no plain boolean write here, so true becomes 1 and false becomes
                    // 0.
                    _data.writeInt((changeable ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_onRequestUserAuth, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onNotifyAuthResult(boolean result, String username)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag precedes the username, matching the Stub's read order for
                    // onNotifyAuthResult.
                    _data.writeInt((result ? 1 : 0));
                    _data.writeString(username);
                    mRemote.transact(Stub.TRANSACTION_onNotifyAuthResult, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onGlobalKey(int keyCode, boolean longPressed)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // keyCode first, then the long-press flag as 1 or 0.
                    _data.writeInt(keyCode);
                    _data.writeInt((longPressed ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_onGlobalKey, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSdcardStatusChange(boolean isMounted)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The mount state is the only value, encoded as 1 or 0.
                    _data.writeInt((isMounted ? 1 : 0));
                    mRemote.transact(Stub.TRANSACTION_onSdcardStatusChange, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCustomizedCallback(java.lang.String data, java.lang.String action, java.lang.String param)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Three strings in data, action, param order; the Stub reads them back
                    // positionally into the same three arguments.
                    _data.writeString(data);
                    _data.writeString(action);
                    _data.writeString(param);
                    // Like every other Proxy method, this returns without waiting for the remote
                    // implementation to run.
                    mRemote.transact(Stub.TRANSACTION_onCustomizedCallback, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
