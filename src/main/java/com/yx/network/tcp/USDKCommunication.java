/*
 * Defines a Binder IPC contract for a TCP connection service, along with the code that carries
 * each call across processes. CommunicationStub is the service-side base class. Its constructor
 * registers the object under DESCRIPTOR. Its onTransact reads a transaction code, checks the
 * interface token, unpacks the arguments, calls the matching abstract method and writes the result
 * into the reply. asInterface gives a client either the stub itself, when it lives in the caller's
 * process, or a CommunicationProxy that writes the same arguments in the same order and blocks on
 * transact. Stub and proxy must agree on every code and on the order of every value written and
 * read.
 */
package com.yx.network.tcp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * All methods declare RemoteException because a proxied call can fail in the Binder transport; the
 * nested stub and proxy carry every one of them across processes.
 */
public interface USDKCommunication extends IInterface {
	/**
	 * Local-side IPC implementation stub class.
	 */
	 abstract class CommunicationStub extends Binder implements USDKCommunication {
	    /**
	     * Interface token that each proxy call writes first and onTransact checks with
	     * enforceInterface; attachInterface also registers the stub under it, so it must be
	     * identical on both sides.
	     */
	    private static final String DESCRIPTOR = "com.yx.network.tcp.USDKCommunication";
	    /**
	     * Codes start at IBinder.FIRST_CALL_TRANSACTION and rise by one per method; stub and proxy
	     * both switch on these constants, so each code must keep mapping to the same method on
	     * both sides.
	     */
	    static final int TRANSACTION_isTCPConnection = (IBinder.FIRST_CALL_TRANSACTION + 0);
	    static final int TRANSACTION_reTcpConnection = (IBinder.FIRST_CALL_TRANSACTION + 1);
	    static final int TRANSACTION_disTCPconnect = (IBinder.FIRST_CALL_TRANSACTION + 2);
	    static final int TRANSACTION_sendPack = (IBinder.FIRST_CALL_TRANSACTION + 3);
	    static final int TRANSACTION_setAc = (IBinder.FIRST_CALL_TRANSACTION + 4);
	    static final int TRANSACTION_getYxMessage = (IBinder.FIRST_CALL_TRANSACTION + 5);
	    static final int TRANSACTION_getTcpLogin = (IBinder.FIRST_CALL_TRANSACTION + 6);
	    static final int TRANSACTION_exit = (IBinder.FIRST_CALL_TRANSACTION + 7);
	    static final int TRANSACTION_getCs = (IBinder.FIRST_CALL_TRANSACTION + 8);
	    static final int TRANSACTION_sendPingPack = (IBinder.FIRST_CALL_TRANSACTION + 9);
	    static final int TRANSACTION_getPingTime = (IBinder.FIRST_CALL_TRANSACTION + 10);

	    /**
	     * Construct the stub at attach it to the interface.
	     */
	    public CommunicationStub() {
	    	// Registering this object with its descriptor lets queryLocalInterface return it,
	    	// which is how asInterface recognises an in-process caller and skips parceling.
	    	this.attachInterface(this, DESCRIPTOR);
	    }

	    /**
	     * Cast an IBinder object into an com.yx.network.tcp.USDKCommunication interface,
	     * generating a proxy if needed.
	     */
	    public static USDKCommunication asInterface(IBinder obj) {
	        // A null binder, as when nothing is bound, yields null rather than a proxy.
	        if ((obj == null)) {
	            return null;
	        }
	        // Non-null only when the binder is a local object registered under DESCRIPTOR; calls
	        // then go straight to the implementation with no Parcel copying.
	        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
	        if (((iin != null) && (iin instanceof USDKCommunication))) {
	            return ((USDKCommunication) iin);
	        }
	        // For a remote binder, each method call becomes a transact round trip through the
	        // proxy.
	        return new CommunicationProxy(obj);
	    }

	    public IBinder asBinder() {
	        return this;
	    }

	    /**
	     * Runs on a Binder thread of the service process for each incoming call, and returning
	     * true marks the code as handled. Reads must mirror the proxy's writes exactly: the
	     * interface token first, then the arguments in declaration order.
	     */
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
	        switch (code) {
	            // Framework query for the descriptor, answered without a token check.
	            case INTERFACE_TRANSACTION: {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }
	            case TRANSACTION_isTCPConnection: {
	                // enforceInterface throws if the caller's token is not DESCRIPTOR, so a parcel
	                // built for another interface never reaches the implementation.
	                data.enforceInterface(DESCRIPTOR);
	                boolean _result = this.isTCPConnection();
	                // writeNoException goes before any result because the proxy's readException
	                // consumes that header first; booleans travel as an int, 1 for true and 0 for
	                // false.
	                reply.writeNoException();
	                reply.writeInt(((_result) ? (1) : (0)));
	                return true;
	            }
	            case TRANSACTION_reTcpConnection: {
	                data.enforceInterface(DESCRIPTOR);
	                this.reTcpConnection();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_disTCPconnect: {
	                data.enforceInterface(DESCRIPTOR);
	                this.disTCPconnect();
	                reply.writeNoException();
	                return true;
	            }
                case TRANSACTION_sendPack: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    // Arguments are read in the proxy's write order: head array, body array, head
                    // length, body length. Swapping two reads would silently hand the body over as
                    // the head.
                    _arg0 = data.createByteArray();
                    byte[] _arg1;
                    _arg1 = data.createByteArray();
                    int _arg2;
                    _arg2 = data.readInt();
                    //实体体长度
                    int _arg3;
                    _arg3 = data.readInt();
                    int _result = this.sendPack(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
	            case TRANSACTION_setAc: {
	                data.enforceInterface(DESCRIPTOR);
	                String _arg0;
	                _arg0 = data.readString();
	                String _arg1;
	                _arg1 = data.readString();
	                this.setAc(_arg0, _arg1);
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_getYxMessage: {
	                data.enforceInterface(DESCRIPTOR);
	                boolean _arg;
	                // Any nonzero int is taken as true.
	                _arg = data.readInt() != 0;
	                USDKYxMessage _result = this.getYxMessage(_arg);
	                reply.writeNoException();
	                // A leading 1 or 0 tells the proxy whether a parcelled message follows, so a
	                // null result costs only one int.
	                if ((_result != null)) {
	                    reply.writeInt(1);
	                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	                } else {
	                    reply.writeInt(0);
	                }
	                return true;
	            }
	            case TRANSACTION_getTcpLogin: {
	                data.enforceInterface(DESCRIPTOR);
	                boolean _result = this.getTcpLogin();
	                reply.writeNoException();
	                reply.writeInt(((_result) ? (1) : (0)));
	                return true;
	            }
	            case TRANSACTION_exit: {
	                data.enforceInterface(DESCRIPTOR);
	                this.exit();
	                reply.writeNoException();
	                return true;
	            }
	            case TRANSACTION_getCs: {
	                data.enforceInterface(DESCRIPTOR);
	                String _result = this.getCs();
	                reply.writeNoException();
	                // writeString accepts null, so a null from the implementation reaches the
	                // caller as null.
	                reply.writeString(_result);
	                return true;
	            }
	            case TRANSACTION_sendPingPack: {
	                data.enforceInterface(DESCRIPTOR);
	                this.sendPingPack();
	                reply.writeNoException();
	                return true;
	            }
              case TRANSACTION_getPingTime: {
                data.enforceInterface(DESCRIPTOR);
                long _result = this.getPingTime();
                reply.writeNoException();
                // Written as a long, so the proxy must read it with readLong or the reply would be
                // misread.
                reply.writeLong(_result);
                return true;
              }
	        }
	      // Unknown codes fall through to Binder's default handling.
	      return super.onTransact(code, data, reply, flags);
	    }

	    /**
	     * Proxy class for remote-side IPC use.
	     */
	    private static class CommunicationProxy implements USDKCommunication {
	        /**
	         * Binder handle of the remote stub; every call transacts on it, and asBinder returns
	         * it.
	         */
	        private IBinder remote;

	        CommunicationProxy(IBinder remote) {
	            this.remote = remote;
	        }

	        public IBinder asBinder() {
	            return remote;
	        }

	        public String getInterfaceDescriptor() {
	            return DESCRIPTOR;
	        }

	      public boolean isTCPConnection() throws android.os.RemoteException {
	          // Each call takes two pooled Parcels and recycles both in finally, so they are
	          // returned even when transact or readException throws.
	          Parcel _data = Parcel.obtain();
	          Parcel _reply = Parcel.obtain();
	          boolean _result;
	          try {
	          _data.writeInterfaceToken(DESCRIPTOR);
	          // Flags 0 makes the call synchronous: the calling thread blocks until the service
	          // has filled the reply.
	          remote.transact(TRANSACTION_isTCPConnection, _data, _reply, 0);
	          // readException rethrows any exception the stub recorded in place of
	          // writeNoException, before the result is read.
	          _reply.readException();
	          _result = (0 != _reply.readInt());
	          } finally {
	          _reply.recycle();
	          _data.recycle();
	          }
	          return _result;
	          }

	      public void reTcpConnection() throws android.os.RemoteException {
                  Parcel data = Parcel.obtain();
                  Parcel reply = Parcel.obtain();
                  try {
                      data.writeInterfaceToken(DESCRIPTOR);
                      remote.transact(TRANSACTION_reTcpConnection, data, reply, 0);
                      reply.readException();
                  } finally {
                      reply.recycle();
                      data.recycle();
                  }
          }

	      public void disTCPconnect() throws android.os.RemoteException {
                  Parcel data = Parcel.obtain();
                  Parcel reply = Parcel.obtain();
                  try {
                      data.writeInterfaceToken(DESCRIPTOR);
                      remote.transact(TRANSACTION_disTCPconnect, data, reply, 0);
                      reply.readException();
                  } finally {
                      reply.recycle();
                      data.recycle();
                  }
          }

            public int sendPack(byte[] headByte, byte[] bodyByte, int headLength, int bodyLength) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match onTransact's reads: both arrays first, then the
                    // two lengths.
                    data.writeByteArray(headByte);
                    data.writeByteArray(bodyByte);
                    data.writeInt(headLength);
                    data.writeInt(bodyLength);
                    remote.transact(TRANSACTION_sendPack, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

	      public void setAc(String SSID, String JID) throws android.os.RemoteException {
                  Parcel data = Parcel.obtain();
                  Parcel reply = Parcel.obtain();
                  try {
                      data.writeInterfaceToken(DESCRIPTOR);
                      data.writeString(SSID);
                      data.writeString(JID);
                      remote.transact(TRANSACTION_setAc, data, reply, 0);
                      reply.readException();
                  } finally {
                      reply.recycle();
                      data.recycle();
                  }
          }

            public USDKYxMessage getYxMessage(boolean ping) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                USDKYxMessage _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(ping ? 1 : 0);
                    remote.transact(TRANSACTION_getYxMessage, data, reply, 0);
                    reply.readException();
                    // The leading flag decides whether a USDKYxMessage is rebuilt through its
                    // CREATOR or null is returned.
                    if (0 != reply.readInt()) {
                        _result = USDKYxMessage.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

	      public boolean getTcpLogin() throws android.os.RemoteException {
	          Parcel _data = Parcel.obtain();
	          Parcel _reply = Parcel.obtain();
	          boolean _result;
	          try {
	          _data.writeInterfaceToken(DESCRIPTOR);
	          remote.transact(TRANSACTION_getTcpLogin, _data, _reply, 0);
	          _reply.readException();
	          _result = (0 != _reply.readInt());
	          } finally {
	          _reply.recycle();
	          _data.recycle();
	          }
	          return _result;
	          }

	      public void exit() throws android.os.RemoteException {
                  Parcel data = Parcel.obtain();
                  Parcel reply = Parcel.obtain();
                  try {
                      data.writeInterfaceToken(DESCRIPTOR);
                      remote.transact(TRANSACTION_exit, data, reply, 0);
                      reply.readException();
                  } finally {
                      reply.recycle();
                      data.recycle();
                  }
          }

	      public String getCs() throws android.os.RemoteException {
	          Parcel _data = Parcel.obtain();
	          Parcel _reply = Parcel.obtain();
	          String _result;
	          try {
	          _data.writeInterfaceToken(DESCRIPTOR);
	          remote.transact(TRANSACTION_getCs, _data, _reply, 0);
	          _reply.readException();
	          _result = _reply.readString();
	          } finally {
	          _reply.recycle();
	          _data.recycle();
	          }
	          return _result;
	          }

	      public void sendPingPack() throws android.os.RemoteException {
                  Parcel data = Parcel.obtain();
                  Parcel reply = Parcel.obtain();
                  try {
                      data.writeInterfaceToken(DESCRIPTOR);
                      remote.transact(TRANSACTION_sendPingPack, data, reply, 0);
                      reply.readException();
                  } finally {
                      reply.recycle();
                      data.recycle();
                  }
          }

      public long getPingTime() throws android.os.RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(TRANSACTION_getPingTime, _data, _reply, 0);
          _reply.readException();
          // The service writes this result with writeLong, so it is read back as a long.
          _result = _reply.readLong();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
	  }
	}

	 /**
	   * 获取tcp连接状态
	   */
    boolean isTCPConnection() throws RemoteException;

    /**
     * 连接断开情况下重新连接tcp服务器
     */
    void reTcpConnection() throws RemoteException;

    /**
     * 断开tcp连接
     */
    void disTCPconnect() throws RemoteException;

    /**
     * 发包接口
     */
    int sendPack(byte[] head, byte[] body,int headLength,int bodyLength) throws RemoteException;

    /**
     * 设置ac和jid
     */
    void setAc(String SSID, String JID) throws RemoteException;

    /**
     * 获取收到的message对象
     */
    USDKYxMessage getYxMessage(boolean ping) throws RemoteException;

    /**
     * USDKCommunicationAdapter answers this with false in every case.
     */
    boolean getTcpLogin() throws RemoteException;

    /**
     * exit() 退出app
     */
    void exit() throws RemoteException;

    /**
     * getCs() 获取cs
     */
    String getCs() throws RemoteException;

    /**
     * sendPingPack() 发送pingpack
     */
    void sendPingPack() throws RemoteException;

    /**
     * 获取心跳高延迟时间
     */
    long getPingTime() throws RemoteException;
    
}
