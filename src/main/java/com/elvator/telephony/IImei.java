package com.elvator.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IImei extends IInterface{
	
	public String getImei(int slotId) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IImei{
		
		private static final String DESCRIPTOR = "com.elvator.telephony.IImei";
		private static final int TRANSACTION_getImei = Stub.FIRST_CALL_TRANSACTION;
		
		private static class Proxy implements IImei{
			
			private IBinder remote;

			Proxy(IBinder remote){
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public String getImei(int slotId) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(slotId);
					remote.transact(Stub.TRANSACTION_getImei, data, reply, 0);
					reply.readException();
					return reply.readString();
				}
				finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
				
		public Stub(){
			this.attachInterface(this, DESCRIPTOR);
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code){
			case TRANSACTION_getImei:
				{
					data.enforceInterface(DESCRIPTOR);
					String result = this.getImei(data.readInt());
					reply.writeNoException();
					reply.writeString(result);
				}
				return true;
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		public static IImei asInterface(IBinder iBinder){
			if(iBinder == null)
				return null;
			IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
			if(iin != null && iin instanceof IImei){
				return (IImei)iin;
			}
			return new Proxy(iBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
