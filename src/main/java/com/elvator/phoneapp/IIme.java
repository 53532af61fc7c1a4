/*
 * Lets another process query and drive an input method: whether full-screen mode is on, a request
 * to turn it on, a notice that voice input has closed, and the answer to
 * shouldTouchExplorationPassthroughRegion. Each method maps to a transaction code in declaration
 * order, 1 to 4, and every call is synchronous with a reply parcel. The Stub dispatches codes to
 * the abstract methods and the Proxy writes the same descriptor and codes, so reordering either
 * side breaks the pairing.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIme extends IInterface{
	
	//是否为全屏模式
	boolean isFullScreenOn() throws RemoteException;
	
	//请求全屏
	void requestFullScreenOn() throws RemoteException;
	
	//语音结束后完成处理
	void onVoiceClosed() throws RemoteException;
	
	public boolean shouldTouchExplorationPassthroughRegion() throws RemoteException;

	public static abstract class Stub extends Binder implements IIme{
		public Stub(){
			attachInterface(this, "com.elvator.phoneapp.IIme");
		}

		public static IIme asInterface(IBinder obj){
			if(obj==null) return null;
			IInterface iIn=obj.queryLocalInterface("com.elvator.phoneapp.IIme");
			if((iIn!=null)&&(iIn instanceof IIme))
			{
				return (IIme)iIn;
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
					reply.writeString("com.elvator.phoneapp.IIme");
					return true;
				}
				
				case 1:
				{
					data.enforceInterface("com.elvator.phoneapp.IIme");
					boolean rc = isFullScreenOn();
					reply.writeNoException();
					// Booleans cross as ints, 1 for true and 0 for false, and the Proxy treats any
					// nonzero value as true.
					reply.writeInt(rc ? 1 : 0);
					return true;
				}
				case 2:
				{
					data.enforceInterface("com.elvator.phoneapp.IIme");
					// Void calls still write the no-exception marker, since the Proxy calls
					// readException before returning.
					requestFullScreenOn();
					reply.writeNoException();
					return true;
				}
				case 3:
				{
					data.enforceInterface("com.elvator.phoneapp.IIme");
					onVoiceClosed();
					reply.writeNoException();
					return true;
				}
				case 4:{
					data.enforceInterface("com.elvator.phoneapp.IIme");
					boolean rc = shouldTouchExplorationPassthroughRegion();
					reply.writeNoException();
					reply.writeInt(rc ? 1 : 0);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IIme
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
				return "com.elvator.phoneapp.IIme";
			}
			
			@Override
			public boolean isFullScreenOn() throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken("com.elvator.phoneapp.IIme");
					remote.transact(1, data, reply, 0);
					// readException must come before readInt, because the reply starts with the
					// exception header the stub wrote; reading the int first would return that
					// header instead of the result.
					reply.readException();
					return reply.readInt() != 0 ? true : false;
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void requestFullScreenOn() throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken("com.elvator.phoneapp.IIme");
					// Blocks until the implementing process returns, since flags is 0 rather than
					// FLAG_ONEWAY.
					remote.transact(2, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onVoiceClosed() throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken("com.elvator.phoneapp.IIme");
					remote.transact(3, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean shouldTouchExplorationPassthroughRegion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken("com.elvator.phoneapp.IIme");
					// Code 4 pairs with the Stub's fourth case, and the result is decoded the same
					// way as in isFullScreenOn.
					remote.transact(4, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0 ? true : false;	
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
