/*
 * Defines a Binder interface for creating transcode tasks by id and registering a progress
 * listener across processes. Stub.onTransact unpacks each incoming call by its transaction code
 * and runs the matching method. Proxy, returned by asInterface for a remote Binder, packs
 * arguments after the interface token and reads the result back. The created task and the listener
 * cross as Binder objects and are turned back into interfaces by their own asInterface, so each
 * ends up as a local object or a proxy depending on the process.
 */
package com.duanqu.qupai.media.transcode;

public interface ITranscodeTaskManager extends android.os.IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements ITranscodeTaskManager
    {
        private static final java.lang.String DESCRIPTOR = "com.duanqu.qupai.media.transcode.ITranscodeTaskManager";
        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an ITranscodeTaskManager interface,
         * generating a proxy if needed.
         */
        public static ITranscodeTaskManager asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Returns the object itself when the Binder is in this process, skipping marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ITranscodeTaskManager))) {
                return ((ITranscodeTaskManager)iin);
            }
            return new ITranscodeTaskManager.Stub.Proxy(obj);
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
                case TRANSACTION_createTask:
                {
                    // Fails on a Parcel whose interface token is not this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    ITranscodeTask _result = this.createTask(_arg0);
                    reply.writeNoException();
                    // A null task is sent as a null Binder, which the proxy's asInterface turns
                    // back into null.
                    reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
                    return true;
                }
                case TRANSACTION_registerProgressListener:
                {
                    data.enforceInterface(DESCRIPTOR);
                    ITranscodeProgressListener _arg0;
                    // The listener arrives as a Binder; asInterface yields a proxy when it was
                    // created in another process, or null when none was sent.
                    _arg0 = ITranscodeProgressListener.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerProgressListener(_arg0);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements ITranscodeTaskManager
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
            @Override public ITranscodeTask createTask(java.lang.String id) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ITranscodeTask _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // Flags 0 make this a blocking two-way call; readException then rethrows any
                    // exception the remote side reported.
                    mRemote.transact(Stub.TRANSACTION_createTask, _data, _reply, 0);
                    _reply.readException();
                    _result = ITranscodeTask.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override public boolean registerProgressListener(ITranscodeProgressListener listener) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null Binder.
                    _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_registerProgressListener, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true.
                    _result = (0!=_reply.readInt());
                }
                finally {
                    // The pooled Parcels are recycled in finally whether or not the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; inserting a method
         * would shift them, so both sides must change together.
         */
        static final int TRANSACTION_createTask = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerProgressListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
    public ITranscodeTask createTask(java.lang.String id) throws android.os.RemoteException;
    public boolean registerProgressListener(ITranscodeProgressListener listener) throws android.os.RemoteException;
}
