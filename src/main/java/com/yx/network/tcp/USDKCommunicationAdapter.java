/*
 * Implements USDKCommunication on the service side. Connection calls go to a USDKCoreService when
 * one is attached, and sending and heartbeat calls go to the TcpManager singleton. Incoming
 * messages are buffered in a queue that receiveMessage fills and getYxMessage drains under this
 * object's lock.
 */
package com.yx.network.tcp;

import android.content.Intent;
import android.os.RemoteException;

import com.yx.service.USDKCoreService;

import java.util.LinkedList;
import java.util.Queue;

public class USDKCommunicationAdapter extends USDKCommunication.CommunicationStub {

	private USDKCoreService mCoreService;
	/**
	 * Shared by receiveMessage and getYxMessage; every access holds this object's monitor, because
	 * binder calls arrive on pool threads.
	 */
	private Queue<USDKYxMessage> lists = new LinkedList<USDKYxMessage>();
	
	public USDKCommunicationAdapter(USDKCoreService mCoreService){
		this.mCoreService= mCoreService;
	}

    /**
     * 获取tcp连接状态
     */
	@Override
	public boolean isTCPConnection() throws RemoteException {
		return mCoreService == null ? false : mCoreService.isConnection();
	}

    @Override
    public boolean getTcpLogin() throws RemoteException {
        return false;
    }

    /**
	 * 断开连接情况下重新连接
	 */
	@Override
	public void reTcpConnection() throws RemoteException {
		if (mCoreService != null) {
			mCoreService.reConnection();
		}
	}
	
	/**
	 * 断开连接
	 */
	@Override
	public void disTCPconnect() throws RemoteException {
		if (mCoreService != null) {
			mCoreService.disConnect();
		}
	}
	/**
	 * 发包
	 */
	@Override
	public int sendPack(byte[] headByte, byte[] bodyByte,int headLength,int bodyLength) throws RemoteException {
		USDKYxMessage yxMessage = new USDKYxMessage(headByte, bodyByte, headLength, bodyLength);
		return TcpManager.getInstance().sendPacket(yxMessage);
	}
	@Override
	public void setAc(String SSID, String JID) throws RemoteException {
		if (mCoreService != null) {
			mCoreService.setAc(SSID, JID);
		}
	}
	@Override
	public synchronized USDKYxMessage getYxMessage(boolean ping) throws RemoteException {
		USDKYxMessage yxMessage = lists.poll();
		// Counts the messages behind the first one and bounds the loop, so each queued message is
		// examined at most once per call and re-added ones are not seen again. Example with ping
		// false and queue [A type 10 counter 0, B type 3]: A's counter becomes 1 and A moves to
		// the tail, then B is polled and returned, leaving [A]. An A whose counter reaches 15 is
		// dropped instead.
		int remaining = lists.size();
		// packet type 10 messages are only handed out when asked for; others are re-queued up to 15 times
		while (null != yxMessage && yxMessage.getPacketType() == 10 && !ping) {
			if (yxMessage.getReceive() < 15) {
				lists.add(yxMessage);
			}
			yxMessage = remaining-- > 0 ? lists.poll() : null;
		}
		return yxMessage;
	}

    @Override
    public void exit() throws RemoteException {
        // Terminates the whole process hosting this stub, including the service.
        System.exit(0);
    }

	public void receiveMessage(USDKYxMessage message) {
		synchronized (this) {
			lists.add(message);
		}
        Intent intent = new Intent("action.com.yx.callsdk.tcp.new.message");
        mCoreService.sendBroadcast(intent);
	}

	public void disService() {
		mCoreService = null;
	}

    @Override
    public String getCs() throws RemoteException {
        return null;
    }

    @Override
    public void sendPingPack() throws RemoteException {
        TcpManager.getInstance().sendHeartBeat();
    }

  @Override
  public long getPingTime() throws RemoteException {
    return TcpManager.getInstance().getPingDelay();
  }

}
