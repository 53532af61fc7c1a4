/*
 * Reports to a listener in another process that a speech request finished, carrying the request id
 * and a ttsState value. The Proxy packs both ints after the descriptor token and sends transaction
 * 1 one-way, so the caller never blocks. The Stub unpacks them in the same order and calls
 * onFinished. asInterface gives back the local object when in-process and a Proxy otherwise.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeakCallback extends IInterface
{
	void onFinished(int requestId, int ttsState) throws RemoteException;
	
	public abstract static class Stub extends Binder implements ISpeakCallback
	{
		public Stub()
		{
			attachInterface(this, "com.elvator.phoneapp.ISpeakCallback");
		}
		
		public static ISpeakCallback asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface iIn = obj.queryLocalInterface("com.elvator.phoneapp.ISpeakCallback");
			if (iIn != null && iIn instanceof ISpeakCallback)
			{
				return (ISpeakCallback) iIn;
			}
			return new ISpeakCallback.Stub.Proxy(obj);
		}
		
		public IBinder asBinder()
		{
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
					reply.writeString("com.elvator.phoneapp.ISpeakCallback");
					return true;
				
				case 1:
					data.enforceInterface("com.elvator.phoneapp.ISpeakCallback");
					int requestId = data.readInt(); 
					// Reads must follow the write order, requestId then ttsState; swapping them
					// would silently swap the two values.
					int ttsState = data.readInt();
					this.onFinished(requestId, ttsState);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ISpeakCallback
		{
			private IBinder remote;
			
			Proxy(IBinder iBinder)
			{
				this.remote = iBinder;
			}
			
			public IBinder asBinder()
			{
				return this.remote;
			}
			
			public String getInterfaceDescriptor()
			{
				return "com.elvator.phoneapp.ISpeakCallback";
			}
			
			public void onFinished(int requestId, int ttsState) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				
				try
				{
					data.writeInterfaceToken("com.elvator.phoneapp.ISpeakCallback");
					data.writeInt(requestId); 
					data.writeInt(ttsState); 
					// A null reply is required with FLAG_ONEWAY, as no result comes back.
					this.remote.transact(1, data, null, FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}
			
		}
	}
}
