/*
 * Defines a one-method Binder interface for reporting a transcode progress value for a task id
 * across processes. The implementing side extends Stub, whose onTransact unpacks incoming calls
 * and runs onTranscodeProgress. The calling side gets a Proxy from asInterface, which packs the
 * arguments into a Parcel and sends them. Both sides must agree on the descriptor string, the
 * transaction code and the order of the id string then the float.
 */
package com.duanqu.qupai.media.transcode;

public interface ITranscodeProgressListener extends android.os.IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements ITranscodeProgressListener
    {
        private static final java.lang.String DESCRIPTOR = "com.duanqu.qupai.media.transcode.ITranscodeProgressListener";
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an ITranscodeProgressListener interface,
         * generating a proxy if needed.
         */
        public static ITranscodeProgressListener asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // A non-null local interface means the Binder lives in this process, so calls go
            // straight to the object without marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ITranscodeProgressListener))) {
                return ((ITranscodeProgressListener)iin);
            }
            // Otherwise calls are sent through the remote Binder.
            return new ITranscodeProgressListener.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTranscodeProgress:
                {
                    // Rejects a Parcel whose interface token does not match this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    float _arg1;
                    _arg1 = data.readFloat();
                    this.onTranscodeProgress(_arg0, _arg1);
                    // Tells the caller's readException that the call completed without an
                    // exception.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements ITranscodeProgressListener
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void onTranscodeProgress(java.lang.String id, float progress) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeFloat(progress);
                    // Flags 0 makes a two-way call that blocks until the remote side replies.
                    mRemote.transact(Stub.TRANSACTION_onTranscodeProgress, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Parcels taken from the pool are returned in finally even when the call
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * Both Stub and Proxy use this code, so it must stay the same on both sides.
         */
        static final int TRANSACTION_onTranscodeProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void onTranscodeProgress(java.lang.String id, float progress) throws android.os.RemoteException;
}
