package com.elvator.phoneapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Binder interface of the screen reader's speak service (action
 * com.elvator.phoneapp.SpeakServiceForApp): speech, effects, settings and accessibility actions;
 * transaction codes follow the order of the methods below.
 */
public interface ISpeakService extends IInterface{
	
	void SpeakEffect(int effect, boolean output) throws RemoteException;
	
	void SpeakEffectWithMoreParameters(int effect, float a, float b, boolean output) throws RemoteException;
	
	void vibrateEffect(int mode, boolean isSerialAction) throws RemoteException;
	
	boolean GBool(String key, boolean defValue) throws RemoteException;
	
	void PBool(String key, boolean value) throws RemoteException;
	
	String GString(String key, String defValue) throws RemoteException;
	
	void PString(String key, String value) throws RemoteException;
	
	int GInt(String key, int defValue) throws RemoteException;
	
	void PInt(String key, int value) throws RemoteException;
	
	// The Mem settings live only in the service's memory and are not stored.
	boolean GMemBool(String key, boolean defValue) throws RemoteException;
	
	void PMemBool(String key, boolean value) throws RemoteException;
	
	void PMemString(String key, String value) throws RemoteException;
	
	void registerCallback(ISpeakServiceCallback callback) throws RemoteException;
	
	// Speaks text as request requestId; queued adds it after what is being spoken, otherwise it
	// interrupts. The callback gets the request id and the final TTS state (0 when finished).
	void speakItem(int requestId, int actionType, boolean queued, String scene, String voiceParam, String engine, String text, ISpeakCallback callback) throws RemoteException;
	
	void setTimingParams(int a, int b) throws RemoteException;
	
	void clearRemainSpeakItems() throws RemoteException;
	
	int requestAction(int actionType, IActionFinishedCallback callback) throws RemoteException;
	
	int requestJsonAction(String json, IActionFinishedCallback callback) throws RemoteException;
	
	String requestJsonQuery(String json, IActionFinishedCallback callback) throws RemoteException;
	
	int handleSTFuntion(String functionName, String param, IActionFinishedCallback callback) throws RemoteException;
	
	String getDeviceInfo(int type) throws RemoteException;
	
	boolean findNodeAndPerformAction(String id, String text, String desc, String cls, int action) throws RemoteException;
	
	boolean findNodeByParentAndPerformAction(String parentId, int parentIndex, String id, int index, String text, String desc, int level, int action) throws RemoteException;
	
	AccessibilityNodeInfo[] queryAccessibilityNodeInfos(String[] nodeJsons) throws RemoteException;
	
	// True while the screen reader runs as an evaluation copy.
	boolean IsEvalVersion() throws RemoteException;
	
	int initExt() throws RemoteException;
	
	void setKey(int key) throws RemoteException;

	public static abstract class Stub extends Binder implements ISpeakService{
		private static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakService";

		public Stub(){
			attachInterface(this, DESCRIPTOR);
		}

		public static ISpeakService asInterface(IBinder obj){
			if(obj==null) return null;
			IInterface iIn=obj.queryLocalInterface(DESCRIPTOR);
			// A local binder is returned as is, so calls in the same process skip parceling.
			if((iIn!=null)&&(iIn instanceof ISpeakService))
			{
				return (ISpeakService)iIn;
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
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case 1:
				{
					data.enforceInterface(DESCRIPTOR);
					int effect = data.readInt();
					boolean output = data.readInt() != 0;
					SpeakEffect(effect, output);
					reply.writeNoException();
					return true;
				}
				case 2:
				{
					data.enforceInterface(DESCRIPTOR);
					int effect = data.readInt();
					float a = data.readFloat();
					float b = data.readFloat();
					boolean output = data.readInt() != 0;
					SpeakEffectWithMoreParameters(effect, a, b, output);
					reply.writeNoException();
					return true;
				}
				case 3:
				{
					data.enforceInterface(DESCRIPTOR);
					int mode = data.readInt();
					boolean isSerialAction = data.readInt() != 0;
					vibrateEffect(mode, isSerialAction);
					reply.writeNoException();
					return true;
				}
				case 4:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					boolean defValue = data.readInt() != 0;
					boolean rc = GBool(key, defValue);
					reply.writeNoException();
					reply.writeInt(rc ? 1 : 0);
					return true;
				}
				case 5:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					boolean value = data.readInt() != 0;
					PBool(key, value);
					reply.writeNoException();
					return true;
				}
				case 6:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					String defValue = data.readString();
					String rc = GString(key, defValue);
					reply.writeNoException();
					reply.writeString(rc);
					return true;
				}
				case 7:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					String value = data.readString();
					PString(key, value);
					reply.writeNoException();
					return true;
				}
				case 8:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					int defValue = data.readInt();
					int rc = GInt(key, defValue);
					reply.writeNoException();
					reply.writeInt(rc);
					return true;
				}
				case 9:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					int value = data.readInt();
					PInt(key, value);
					reply.writeNoException();
					return true;
				}
				case 10:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					boolean defValue = data.readInt() != 0;
					boolean rc = GMemBool(key, defValue);
					reply.writeNoException();
					reply.writeInt(rc ? 1 : 0);
					return true;
				}
				case 11:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					boolean value = data.readInt() != 0;
					PMemBool(key, value);
					reply.writeNoException();
					return true;
				}
				case 12:
				{
					data.enforceInterface(DESCRIPTOR);
					String key = data.readString();
					String value = data.readString();
					PMemString(key, value);
					reply.writeNoException();
					return true;
				}
				case 13:
				{
					data.enforceInterface(DESCRIPTOR);
					ISpeakServiceCallback callback = ISpeakServiceCallback.Stub.asInterface(data.readStrongBinder());
					registerCallback(callback);
					reply.writeNoException();
					return true;
				}
				case 14:
				{
					data.enforceInterface(DESCRIPTOR);
					int requestId = data.readInt();
					int actionType = data.readInt();
					boolean queued = data.readInt() != 0;
					String scene = data.readString();
					String voiceParam = data.readString();
					String engine = data.readString();
					String text = data.readString();
					ISpeakCallback callback = ISpeakCallback.Stub.asInterface(data.readStrongBinder());
					speakItem(requestId, actionType, queued, scene, voiceParam, engine, text, callback);
					reply.writeNoException();
					return true;
				}
				case 15:
				{
					data.enforceInterface(DESCRIPTOR);
					int a = data.readInt();
					int b = data.readInt();
					setTimingParams(a, b);
					reply.writeNoException();
					return true;
				}
				case 16:
				{
					data.enforceInterface(DESCRIPTOR);
					clearRemainSpeakItems();
					reply.writeNoException();
					return true;
				}
				case 17:
				{
					data.enforceInterface(DESCRIPTOR);
					int actionType = data.readInt();
					IActionFinishedCallback callback = IActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
					int rc = requestAction(actionType, callback);
					reply.writeNoException();
					reply.writeInt(rc);
					return true;
				}
				case 18:
				{
					data.enforceInterface(DESCRIPTOR);
					String json = data.readString();
					IActionFinishedCallback callback = IActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
					int rc = requestJsonAction(json, callback);
					reply.writeNoException();
					reply.writeInt(rc);
					return true;
				}
				case 19:
				{
					data.enforceInterface(DESCRIPTOR);
					String json = data.readString();
					IActionFinishedCallback callback = IActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
					String rc = requestJsonQuery(json, callback);
					reply.writeNoException();
					reply.writeString(rc);
					return true;
				}
				case 20:
				{
					data.enforceInterface(DESCRIPTOR);
					String functionName = data.readString();
					String param = data.readString();
					IActionFinishedCallback callback = IActionFinishedCallback.Stub.asInterface(data.readStrongBinder());
					int rc = handleSTFuntion(functionName, param, callback);
					reply.writeNoException();
					reply.writeInt(rc);
					return true;
				}
				case 21:
				{
					data.enforceInterface(DESCRIPTOR);
					int type = data.readInt();
					String rc = getDeviceInfo(type);
					reply.writeNoException();
					reply.writeString(rc);
					return true;
				}
				case 22:
				{
					data.enforceInterface(DESCRIPTOR);
					String id = data.readString();
					String text = data.readString();
					String desc = data.readString();
					String cls = data.readString();
					int action = data.readInt();
					boolean rc = findNodeAndPerformAction(id, text, desc, cls, action);
					reply.writeNoException();
					reply.writeInt(rc ? 1 : 0);
					return true;
				}
				case 23:
				{
					data.enforceInterface(DESCRIPTOR);
					String parentId = data.readString();
					int parentIndex = data.readInt();
					String id = data.readString();
					int index = data.readInt();
					String text = data.readString();
					String desc = data.readString();
					int level = data.readInt();
					int action = data.readInt();
					boolean rc = findNodeByParentAndPerformAction(parentId, parentIndex, id, index, text, desc, level, action);
					reply.writeNoException();
					reply.writeInt(rc ? 1 : 0);
					return true;
				}
				case 24:
				{
					data.enforceInterface(DESCRIPTOR);
					String[] nodeJsons = data.createStringArray();
					AccessibilityNodeInfo[] rc = queryAccessibilityNodeInfos(nodeJsons);
					reply.writeNoException();
					reply.writeTypedArray(rc, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					return true;
				}
				case 25:
				{
					data.enforceInterface(DESCRIPTOR);
					boolean rc = IsEvalVersion();
					reply.writeNoException();
					reply.writeInt(rc ? 1 : 0);
					return true;
				}
				case 26:
				{
					data.enforceInterface(DESCRIPTOR);
					int rc = initExt();
					reply.writeNoException();
					reply.writeInt(rc);
					return true;
				}
				case 27:
				{
					data.enforceInterface(DESCRIPTOR);
					int key = data.readInt();
					setKey(key);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISpeakService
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
				return DESCRIPTOR;
			}
			
			@Override
			public void SpeakEffect(int effect, boolean output) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(effect);
					data.writeInt(output ? 1 : 0);
					remote.transact(1, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void SpeakEffectWithMoreParameters(int effect, float a, float b, boolean output) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(effect);
					data.writeFloat(a);
					data.writeFloat(b);
					data.writeInt(output ? 1 : 0);
					remote.transact(2, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void vibrateEffect(int mode, boolean isSerialAction) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(mode);
					data.writeInt(isSerialAction ? 1 : 0);
					remote.transact(3, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean GBool(String key, boolean defValue) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeInt(defValue ? 1 : 0);
					remote.transact(4, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void PBool(String key, boolean value) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeInt(value ? 1 : 0);
					remote.transact(5, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public String GString(String key, String defValue) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeString(defValue);
					remote.transact(6, data, reply, 0);
					reply.readException();
					return reply.readString();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void PString(String key, String value) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeString(value);
					remote.transact(7, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public int GInt(String key, int defValue) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeInt(defValue);
					remote.transact(8, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void PInt(String key, int value) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeInt(value);
					remote.transact(9, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean GMemBool(String key, boolean defValue) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeInt(defValue ? 1 : 0);
					remote.transact(10, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void PMemBool(String key, boolean value) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeInt(value ? 1 : 0);
					remote.transact(11, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void PMemString(String key, String value) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					data.writeString(value);
					remote.transact(12, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void registerCallback(ISpeakServiceCallback callback) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(13, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void speakItem(int requestId, int actionType, boolean queued, String scene, String voiceParam, String engine, String text, ISpeakCallback callback) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(requestId);
					data.writeInt(actionType);
					data.writeInt(queued ? 1 : 0);
					data.writeString(scene);
					data.writeString(voiceParam);
					data.writeString(engine);
					data.writeString(text);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(14, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setTimingParams(int a, int b) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(a);
					data.writeInt(b);
					remote.transact(15, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void clearRemainSpeakItems() throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(16, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public int requestAction(int actionType, IActionFinishedCallback callback) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(actionType);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(17, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public int requestJsonAction(String json, IActionFinishedCallback callback) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(json);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(18, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public String requestJsonQuery(String json, IActionFinishedCallback callback) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(json);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(19, data, reply, 0);
					reply.readException();
					return reply.readString();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public int handleSTFuntion(String functionName, String param, IActionFinishedCallback callback) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(functionName);
					data.writeString(param);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					remote.transact(20, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public String getDeviceInfo(int type) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(type);
					remote.transact(21, data, reply, 0);
					reply.readException();
					return reply.readString();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean findNodeAndPerformAction(String id, String text, String desc, String cls, int action) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeString(text);
					data.writeString(desc);
					data.writeString(cls);
					data.writeInt(action);
					remote.transact(22, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean findNodeByParentAndPerformAction(String parentId, int parentIndex, String id, int index, String text, String desc, int level, int action) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(parentId);
					data.writeInt(parentIndex);
					data.writeString(id);
					data.writeInt(index);
					data.writeString(text);
					data.writeString(desc);
					data.writeInt(level);
					data.writeInt(action);
					remote.transact(23, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public AccessibilityNodeInfo[] queryAccessibilityNodeInfos(String[] nodeJsons) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStringArray(nodeJsons);
					remote.transact(24, data, reply, 0);
					reply.readException();
					return reply.createTypedArray(AccessibilityNodeInfo.CREATOR);
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean IsEvalVersion() throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(25, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public int initExt() throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(26, data, reply, 0);
					reply.readException();
					return reply.readInt();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setKey(int key) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(key);
					remote.transact(27, data, reply, 0);
					reply.readException();
				}finally{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
