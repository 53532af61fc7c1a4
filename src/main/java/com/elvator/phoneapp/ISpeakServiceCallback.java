/*
 * Signals to another process that speaking has ended, with no arguments. The Proxy sends
 * transaction 1 one-way, carrying only the descriptor token, and the Stub checks that token and
 * calls speakEnded. asInterface returns the local object when the binder belongs to this process,
 * avoiding a parcel round trip, and wraps a remote binder in a Proxy otherwise.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeakServiceCallback extends IInterface
{
	void speakEnded() throws RemoteException;
	
	public abstract static class Stub extends Binder implements ISpeakServiceCallback
	{
		public Stub()
		{
			attachInterface(this, "com.elvator.phoneapp.ISpeakServiceCallback");
		}
		
		public static ISpeakServiceCallback asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface iIn = obj.queryLocalInterface("com.elvator.phoneapp.ISpeakServiceCallback");
			if (iIn != null && iIn instanceof ISpeakServiceCallback)
			{
				return (ISpeakServiceCallback) iIn;
			}
			return new ISpeakServiceCallback.Stub.Proxy(obj);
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
					reply.writeString("com.elvator.phoneapp.ISpeakServiceCallback");
					return true;
				
				case 1:
					// enforceInterface rejects a parcel whose token names a different interface,
					// so a mismatched caller cannot reach speakEnded.
					data.enforceInterface("com.elvator.phoneapp.ISpeakServiceCallback");
					this.speakEnded();
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ISpeakServiceCallback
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
				return "com.elvator.phoneapp.ISpeakServiceCallback";
			}
			
			public void speakEnded() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				
				try
				{
					data.writeInterfaceToken("com.elvator.phoneapp.ISpeakServiceCallback");
					// No reply parcel exists, so the caller learns nothing about whether
					// speakEnded ran or threw.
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
