/*
 * Carries a single key press with an integer flag between processes over Binder. Stub is the
 * receiving side: onTransact checks the descriptor token, reads the key and then the flag in the
 * order the Proxy wrote them, and calls sendKey. asInterface hands back the local object when the
 * binder lives in the same process, which skips marshalling, and wraps a remote binder in a Proxy
 * otherwise.
 */
package com.elvator.inputmethod;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInputService extends IInterface{

	void sendKey(char key, int flag) throws RemoteException;

	public static abstract class Stub extends Binder implements IInputService{
		public Stub()
		{
			attachInterface(this, "com.elvator.inputmethod.IInputService");
		}

		public static IInputService asInterface(IBinder obj)
		{
			if(obj==null)return null;
			IInterface iIn=obj.queryLocalInterface("com.elvator.inputmethod.IInputService");
			if((iIn!=null)&&(iIn instanceof IInputService))
			{
				return (IInputService)iIn;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch(code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString("com.elvator.inputmethod.IInputService");
					return true;
				}
				case 1:
				{
					data.enforceInterface("com.elvator.inputmethod.IInputService");
					// The key travels as an int because Parcel has no char writer; the 16-bit char
					// widens to an int without loss, so this cast restores it exactly.
					char _key = (char) data.readInt();
					sendKey(_key, data.readInt());
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IInputService
		{
			private IBinder remote;
			
			Proxy(IBinder iBinder)
			{
				remote=iBinder;
			}

			@Override
			public IBinder asBinder()
			{
				return remote;
			}

			public String getInterfaceDescriptor()
			{
				return "com.elvator.inputmethod.IInputService";
			}

			@Override
			public void sendKey(char key, int c) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken("com.elvator.inputmethod.IInputService");
					data.writeInt(key);
					data.writeInt(c);
					// Flags 0 makes the call synchronous, and readException then rethrows any
					// exception the stub reported.
					remote.transact(1, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
