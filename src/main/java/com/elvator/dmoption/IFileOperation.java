/*
 * Binder interface for opening a file by name, writing bytes to the int it returns, and closing
 * it, each call returning an int. Stub is the service side: onTransact reads the Parcel arguments
 * for each transaction code and calls the implementation. asInterface returns the local object in
 * the same process, and otherwise wraps the binder in Proxy, which writes the arguments and calls
 * transact. Both sides must agree on codes 1 open, 2 write and 3 close, and on argument order.
 */
package com.elvator.dmoption;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 提供跨进程文件操作。
 */
public interface IFileOperation extends IInterface {
	public static abstract class Stub extends Binder implements IFileOperation {
		private static class Proxy implements IFileOperation {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public int closeRemoteFile(int fd) throws RemoteException {
				// Writes the token and arguments, transacts synchronously (flags 0), lets
				// readException rethrow a remote exception, then reads the int result; finally
				// recycles both parcels even when an exception is thrown.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
					data.writeInt(fd);
					remote.transact(3, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public String getInterfaceDescriptor() {
				return "com.elvator.dmoption.IFileOperation";
			}

			public int openRemoteFile(String fileName, boolean bRemoteNioOp) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
					data.writeString(fileName);
					// The boolean travels as 1 or 0 and is read back on the other side as nonzero.
					data.writeInt(bRemoteNioOp ? 1 : 0);
					remote.transact(1, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public int writeRemoteFile(int fd, byte[] ba, int off, int sz) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
					data.writeInt(fd);
					// The whole array is sent; off and sz travel separately, after it.
					data.writeByteArray(ba);
					data.writeInt(off);
					data.writeInt(sz);
					remote.transact(2, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object within the same
			// process.
			this.attachInterface(this, "com.elvator.dmoption.IFileOperation");
		}

		public static IFileOperation asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface("com.elvator.dmoption.IFileOperation");
			// Same-process callers get the object itself, so their calls skip parceling.
			if (iin != null && iin instanceof IFileOperation) {
				return (IFileOperation) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
				throws RemoteException {
			int result;
			switch (code) {
			// Answers a descriptor query by writing the descriptor, with no token check.
			case 1598968902:
				reply.writeString("com.elvator.dmoption.IFileOperation");
				return true;
			case 1:
				// enforceInterface rejects a parcel whose token does not match; arguments are then
				// read in the order the proxy wrote them.
				data.enforceInterface("com.elvator.dmoption.IFileOperation");
				result = openRemoteFile(data.readString(), data.readInt() != 0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case 2:
				data.enforceInterface("com.elvator.dmoption.IFileOperation");
				// Java evaluates arguments left to right, so fd, the bytes, off and sz are read in
				// the order they were written.
				result = writeRemoteFile(data.readInt(), data.createByteArray(), data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			case 3:
				data.enforceInterface("com.elvator.dmoption.IFileOperation");
				result = closeRemoteFile(data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}

	public int closeRemoteFile(int fd) throws RemoteException;

	public int openRemoteFile(String fileName, boolean bRemoteNioOp) throws RemoteException;

	public int writeRemoteFile(int fd, byte[] ba, int off, int sz) throws RemoteException;
}
