/*
 * Streams audio from one process to another in chunks, each an audio byte array with its sample
 * rate and audio format, followed by a final done call. Both methods are one-way transactions, 1
 * for audioAvailable and 2 for done, so the sender does not wait for the receiver to handle each
 * chunk. One-way calls to the same binder object are delivered one at a time in sending order, so
 * the receiver sees the chunks in order and done last, provided the sender calls done after its
 * final chunk.
 */
package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeakItemDataCallback extends IInterface{

	public void audioAvailable(byte[] audio, int sampleRateInHz, int audioFormat) throws RemoteException;

	public void done() throws RemoteException;

	public abstract static class Stub extends Binder implements ISpeakItemDataCallback{

		public Stub(){
			this.attachInterface(this, "com.elvator.phoneapp.ISpeakItemDataCallback");
		}

		public static com.elvator.phoneapp.ISpeakItemDataCallback asInterface(IBinder binder){
			if(binder == null) return null;
			
			IInterface localInterface = binder.queryLocalInterface("com.elvator.phoneapp.ISpeakItemDataCallback");
			
			if(localInterface != null && localInterface instanceof ISpeakItemDataCallback) {
				return (ISpeakItemDataCallback) localInterface;
			}
			
			return new ISpeakItemDataCallback.Stub.Proxy(binder);
		}

		public IBinder asBinder(){
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException{
			switch(code){
			
				// Unknown codes break out of the switch and fall through to Binder's default
				// handling below.
				default:break;
				
				case INTERFACE_TRANSACTION:{
					reply.writeString("com.elvator.phoneapp.ISpeakItemDataCallback");
					return true;
				}
				
				case 1:{
					data.enforceInterface("com.elvator.phoneapp.ISpeakItemDataCallback");

					// createByteArray reads the length prefix that writeByteArray wrote, so a null
					// array sent by the Proxy arrives here as null.
					byte[] tmp0 = data.createByteArray();
					int tmp1 = data.readInt();
					int tmp2 = data.readInt();
					this.audioAvailable(tmp0, tmp1, tmp2);
					return true;
				}
			
				case 2:{
					data.enforceInterface("com.elvator.phoneapp.ISpeakItemDataCallback");
					this.done();
					return true;
				}
			}
			
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements ISpeakItemDataCallback{

			private IBinder iBinder;

			Proxy(IBinder addr){
				this.iBinder = addr;
			}

			public IBinder asBinder(){
				return this.iBinder;
			}
			
			public void audioAvailable(byte[] audio, int sampleRateInHz, int audioFormat) throws RemoteException{
				Parcel data = Parcel.obtain();
				
				try{
					data.writeInterfaceToken("com.elvator.phoneapp.ISpeakItemDataCallback");
					// The array goes first, then the rate and the format, matching the Stub's read
					// order.
					data.writeByteArray(audio);
					data.writeInt(sampleRateInHz);
					data.writeInt(audioFormat);
					this.iBinder.transact(1, data, null, FLAG_ONEWAY);
				}finally{
					data.recycle();
				}
			}

			public void done() throws RemoteException{
				Parcel data = Parcel.obtain();
				
				try{
					data.writeInterfaceToken("com.elvator.phoneapp.ISpeakItemDataCallback");
					this.iBinder.transact(2, data, null, FLAG_ONEWAY);
				}finally{
					data.recycle();
				}
			}

			public String getInterfaceDescriptor(){
				return "com.elvator.phoneapp.ISpeakItemDataCallback";
			}

		}
	}
}
