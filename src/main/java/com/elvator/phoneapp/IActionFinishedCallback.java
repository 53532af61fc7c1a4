/*
 * Lets one process tell another that an action finished, passing an integer type. The call is
 * one-way: the Proxy sends transaction 1 with FLAG_ONEWAY and no reply parcel, so the caller does
 * not wait. The Stub reads the type and invokes onFinished. asInterface returns the local object
 * for an in-process binder and a Proxy otherwise.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IActionFinishedCallback extends IInterface{

	void onFinished(int type) throws RemoteException;

	abstract class Stub extends Binder implements IActionFinishedCallback{
		public Stub(){
			attachInterface(this, "com.elvator.phoneapp.IActionFinishedCallback");
		}

		public static IActionFinishedCallback asInterface(IBinder obj){
			if(obj==null) return null;
			IInterface iIn=obj.queryLocalInterface("com.elvator.phoneapp.IActionFinishedCallback");
			if((iIn!=null)&&(iIn instanceof IActionFinishedCallback))
			{
				return (IActionFinishedCallback)iIn;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder(){
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
			switch(code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString("com.elvator.phoneapp.IActionFinishedCallback");
					return true;
				}
				
				case 1:
				{
					data.enforceInterface("com.elvator.phoneapp.IActionFinishedCallback");
					int type = data.readInt();
					onFinished(type);
					// No writeNoException here, because a one-way caller supplies no reply, so
					// exceptions thrown by onFinished are not reported back to it.
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IActionFinishedCallback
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
				return "com.elvator.phoneapp.IActionFinishedCallback";
			}

			@Override
			public void onFinished(int type) throws RemoteException{
				Parcel data = Parcel.obtain();
				
				try{
					data.writeInterfaceToken("com.elvator.phoneapp.IActionFinishedCallback");
					data.writeInt(type);
					// Passing null for reply works only because the transaction is one-way, and
					// code 1 must match the Stub's case.
					remote.transact(1, data, null, FLAG_ONEWAY);
				}finally{
					data.recycle();
				}
			}
		}
	}
}
