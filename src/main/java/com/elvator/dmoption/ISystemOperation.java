/*
 * Defines a Binder contract through which one process asks another to chmod, copy, delete, rename
 * or create files and folders, to write a file in steps, and to pick the outgoing phone account by
 * slot. Clients call asInterface: it returns the Stub itself inside the same process and wraps the
 * binder in a Proxy otherwise. Each Proxy call writes the interface token and then its arguments
 * into a Parcel, transacts by a numeric code, and reads an exception header and one int result.
 * onTransact reads the request in the same order. Remote file writes follow the sequence
 * openRemoteFile, then writeRemoteFile with the returned handle, then closeRemoteFile.
 */
package com.elvator.dmoption;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemOperation extends IInterface{
   boolean chmod(String filePath,String mode) throws RemoteException;
   boolean copy(String srcFileFullPath,String targetPath) throws RemoteException;
   boolean delete(String filePath) throws RemoteException;
   boolean newFolder(String filePath) throws RemoteException;
   boolean rename(String oldFilePath,String newFilePath) throws RemoteException;
   boolean setUserSelectedOutgoingPhoneAccount(int slot) throws RemoteException;
   /**
    * Returns an int handle that later writeRemoteFile and closeRemoteFile calls must pass back.
    */
   int openRemoteFile(String filePath,boolean append) throws RemoteException;
   /**
    * The whole array crosses the process boundary, and off and len travel as separate ints, so the
    * receiving side selects the slice to write.
    */
   int writeRemoteFile(int fd,byte[] bytes,int off,int len) throws RemoteException;
   int closeRemoteFile(int fd) throws RemoteException;
   /**
    * The implementation subclasses Stub and supplies the interface methods; Stub turns incoming
    * transactions into calls on them.
    */
   public static abstract class Stub extends Binder implements ISystemOperation{
	   public Stub() {
		   // Registering the object under DESCRIPTOR lets queryLocalInterface in asInterface find
		   // it, so callers in the same process skip parceling.
		   attachInterface(this,DESCRIPTOR);
	   }
	   /**
	    * A null binder gives null; a local Stub is returned as is; any other binder is wrapped in
	    * a new Proxy.
	    */
	   public static ISystemOperation asInterface(IBinder obj) {
		   if(obj == null) {
			   return null;
		   }
		   IInterface iii = obj.queryLocalInterface(DESCRIPTOR);
		   if((iii != null) && (iii instanceof ISystemOperation)) {
			   return (ISystemOperation)iii;
		   }
		   return new Proxy(obj);
	   }
	   @Override
	   public IBinder asBinder() {
		   return this;
	   }
	   @Override
	   public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	   		throws RemoteException {
		   // The raw case numbers match the TRANSACTION constants because FIRST_CALL_TRANSACTION
		   // is 1. For example, case 6 is FIRST_CALL_TRANSACTION+5, which is
		   // TRANSACTION_openRemoteFile.
		   switch(code) {
		   	  case INTERFACE_TRANSACTION: 
		   		  // Answers the standard descriptor query with the same token the Proxy writes.
		   		  reply.writeString(DESCRIPTOR); 
		   		  return true; 
			  case 1: {
				  // Rejects the call with a SecurityException unless the request starts with the
				  // token written by writeInterfaceToken.
				  data.enforceInterface(DESCRIPTOR);
				  // Arguments must be read in the order the Proxy wrote them: the old path first,
				  // then the new one.
				  String oldFilePath = data.readString();
				  String newFilePath = data.readString();
				  boolean result = rename(oldFilePath,newFilePath);
				  // The no-exception header has to come before the result, because the Proxy calls
				  // readException before readInt.
				  reply.writeNoException();
				  // Booleans travel as 1 or 0, and the Proxy treats any nonzero int as true.
				  reply.writeInt(result?1:0);
				  return true;
			  }
			  case 2: {
				  data.enforceInterface(DESCRIPTOR);
				  String filePath = data.readString();
				  String mode = data.readString();
				  boolean result = chmod(filePath,mode);
				  reply.writeNoException();
				  reply.writeInt(result?1:0);
				  return true;
			  }
			  case 3: {
				  data.enforceInterface(DESCRIPTOR);
				  String src = data.readString();
				  String target = data.readString();
				  boolean result = copy(src,target);
				  reply.writeNoException();
				  reply.writeInt(result?1:0);
				  return true;
			  }
			  case 4: {
				  data.enforceInterface(DESCRIPTOR);
				  String filePath = data.readString();
				  boolean result = delete(filePath);
				  reply.writeNoException();
				  reply.writeInt(result?1:0);
				  return true;
			  }
			  case 5: {
				  data.enforceInterface(DESCRIPTOR);
				  String filePath = data.readString();
				  boolean result = newFolder(filePath);
				  reply.writeNoException();
				  reply.writeInt(result?1:0);
				  return true;
			  }
			  case 6: {
				  data.enforceInterface(DESCRIPTOR);
				  String filePath = data.readString();
				  // The Proxy sends append as 1 or 0, so any nonzero value means append.
				  boolean append = data.readInt()!=0;
				  int fd = openRemoteFile(filePath,append);
				  reply.writeNoException();
				  reply.writeInt(fd);
				  return true;
			  }
			  case 7: {
				  data.enforceInterface(DESCRIPTOR);
				  int fd = data.readInt(); 
				  // Reads the length-prefixed array that writeByteArray produced; a null array
				  // sent by the caller arrives as null.
				  byte[] bytes = data.createByteArray();
				  // off and len come after the array, mirroring the write order in
				  // Proxy.writeRemoteFile.
				  int off = data.readInt();
				  int len = data.readInt();
				  int result = writeRemoteFile(fd,bytes,off,len);
				  reply.writeNoException();
				  reply.writeInt(result);
				  return true;
			  }
			  case 8: {
				  data.enforceInterface(DESCRIPTOR);
				  int fd = data.readInt();
				  int result = closeRemoteFile(fd);
				  reply.writeNoException();
				  reply.writeInt(result);
				  return true;
			  }
			  case 9: {
				  data.enforceInterface(DESCRIPTOR);
				  int slot = data.readInt();
				  boolean result = setUserSelectedOutgoingPhoneAccount(slot);
				  reply.writeNoException();
				  reply.writeInt(result?1:0);
				  return true;
			  }
		   }
		   // Codes not handled above, including system ones, go to Binder's default handling.
		   return super.onTransact(code, data, reply, flags);
	   }
	   /**
	    * Client side of the contract. Each call takes two pooled Parcels and makes a synchronous
	    * transact (flags 0), so it blocks until the other process replies. It then rethrows any
	    * exception the service reported before reading the int result.
	    */
	   private static class Proxy implements ISystemOperation{
		   /**
		    * Binder of the serving process; asBinder hands it back so the proxy can be passed on.
		    */
		   private IBinder remote;
		   Proxy(IBinder r) {
			   remote = r;
		   }
		   @Override
		   public IBinder asBinder() {
			   return remote;
		   }
		   @Override
		   public int closeRemoteFile(int fd) throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   // This initial value is never returned: if transact or readException throws, the
			   // exception leaves the method after the finally block runs.
			   int result = 0;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeInt(fd);
				   remote.transact(Stub.TRANSACTION_closeRemoteFile,data,reply,0);
				   // Must come before readInt, since the stub writes the exception header ahead of
				   // the result.
				   reply.readException();
				   result = reply.readInt();
			   }finally {
				  // Recycling in finally returns both Parcels to the pool even when the
				  // transaction throws.
				  reply.recycle();
				  data.recycle();  
			   }
			   return result;
		   }
		   @Override
		   public boolean chmod(String filePath,String mode) throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   boolean result = false;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeString(filePath);
				   data.writeString(mode);
				   remote.transact(Stub.TRANSACTION_chmod,data,reply,0);
				   reply.readException();
				   result = (0!=reply.readInt());
			   }finally {
				  reply.recycle();
				  data.recycle();
			   }
			   return result;
		   }
		   @Override
		   public boolean copy(String srcFileFullPath, String targetPath)
				   throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   boolean result = false;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeString(srcFileFullPath);
				   data.writeString(targetPath);
				   remote.transact(Stub.TRANSACTION_copy,data,reply,0);
				   reply.readException();
				   result = (0!=reply.readInt());
			   }finally {
				  reply.recycle();
				  data.recycle();
			   }
			   return result;
		   }
		   @Override
		   public boolean delete(String filePath) throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   boolean result = false;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeString(filePath);
				   remote.transact(Stub.TRANSACTION_delete,data,reply,0);
				   reply.readException();
				   result = (0!=reply.readInt());
			   }finally {
				  reply.recycle();
				  data.recycle();
			   }
			   return result;
		   }
		   /**
		    * The same token that every request writes first.
		    */
		   public String getInterfaceDescriptor() {
			   return DESCRIPTOR;
		   }
		   @Override
		   public boolean newFolder(String filePath) throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   boolean result = false;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeString(filePath);
				   remote.transact(Stub.TRANSACTION_newFolder,data,reply,0);
				   reply.readException();
				   result = (0!=reply.readInt());
			   }finally {
				  reply.recycle();
				  data.recycle();
			   }
			   return result; 
		   }
		   @Override
		   public int openRemoteFile(String filePath,boolean append)	throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   int fd = 0;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeString(filePath);
				   // append is encoded as 1 or 0 to match data.readInt()!=0 on the receiving side.
				   data.writeInt(append?1:0);
				   remote.transact(Stub.TRANSACTION_openRemoteFile,data,reply,0);
				   reply.readException();
				   fd = reply.readInt();
			   }finally {
				  reply.recycle();
				  data.recycle();
			   }
			   return fd;
		   }
		   @Override
		   public boolean rename(String oldFilePath, String newFilePath)	throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   boolean result = false;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeString(oldFilePath);
				   data.writeString(newFilePath);
				   remote.transact(Stub.TRANSACTION_rename,data,reply,0);
				   reply.readException();
				   result = (0!=reply.readInt());
			   }finally {
				  reply.recycle();
				  data.recycle();
			   }
			   return result;
		   }
		   @Override
		   public boolean setUserSelectedOutgoingPhoneAccount(int slot) throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   boolean result = false;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeInt(slot);
				   remote.transact(Stub.TRANSACTION_setUserSelectedOutgoingPhoneAccount,data,reply,0);
				   reply.readException();
				   result = (0!=reply.readInt());
			   }finally {
				  reply.recycle();
				  data.recycle();
			   }
			   return result;
		   }
		   @Override
		   public int writeRemoteFile(int fd, byte[] bytes, int off, int len) throws RemoteException {
			   Parcel data = Parcel.obtain();
			   Parcel reply = Parcel.obtain();
			   int result = 0;
			   try {
				   data.writeInterfaceToken(DESCRIPTOR);
				   data.writeInt(fd);
				   // The full array is written whatever off and len are. For example, a 4096-byte
				   // buffer with len 10 still sends all 4096 bytes.
				   data.writeByteArray(bytes);
				   data.writeInt(off);
				   data.writeInt(len);
				   remote.transact(Stub.TRANSACTION_writeRemoteFile,data,reply,0);
				   reply.readException();
				   result = reply.readInt();
			   }finally {
				  reply.recycle();
				  data.recycle();  
			   }
			   return result;
		   }
	   }
	   /**
	    * The codes are offsets from FIRST_CALL_TRANSACTION (1), running from rename = 1 up to
	    * setUserSelectedOutgoingPhoneAccount = 9. They are declared out of numeric order, and each
	    * must equal its case in onTransact.
	    */
	   final static int TRANSACTION_closeRemoteFile = FIRST_CALL_TRANSACTION+7;
	   final static int TRANSACTION_chmod = FIRST_CALL_TRANSACTION+1;
	   final static int TRANSACTION_copy = FIRST_CALL_TRANSACTION+2;
	   final static int TRANSACTION_delete = FIRST_CALL_TRANSACTION+3;
	   final static int TRANSACTION_newFolder = FIRST_CALL_TRANSACTION+4;
	   final static int TRANSACTION_openRemoteFile = FIRST_CALL_TRANSACTION+5;
	   final static int TRANSACTION_rename = FIRST_CALL_TRANSACTION+0;
	   final static int TRANSACTION_setUserSelectedOutgoingPhoneAccount = FIRST_CALL_TRANSACTION+8;
	   /**
	    * Both processes must use this exact string: it is the token checked by enforceInterface
	    * and the key used by attachInterface and queryLocalInterface.
	    */
	   final static String DESCRIPTOR = "com.elvator.dmoption.ISystemOperation";
	   final static int TRANSACTION_writeRemoteFile = FIRST_CALL_TRANSACTION+6;
   }
}
