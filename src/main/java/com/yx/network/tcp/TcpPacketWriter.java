/*
 * Sends outbound messages on a daemon thread that drains a FIFO queue. enqueue adds a message and
 * wakes the thread, and dequeue blocks on the queue's monitor until a message arrives or shutdown
 * is set. Each message is turned into bytes by its packType, then written and flushed in order. A
 * write error ends the loop and closes the stream and socket. shutdown instead wakes the thread so
 * it returns, and closes the stream itself.
 */
package com.yx.network.tcp;

import android.content.Context;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

public class TcpPacketWriter {
	private OutputStream output;
	private Socket socket;
	private Thread writerThread;
	/**
	 * Shared between callers of enqueue and the writer thread; enqueue and dequeue synchronize on
	 * the queue itself.
	 */
	private Queue<USDKYxMessage> queue;
	protected boolean stopped = false;
	public static  int sequence = 0;
	private Context context = null;

	public TcpPacketWriter(OutputStream out,Context ctx,Socket socket) {
		queue = new LinkedList<USDKYxMessage>();
		context = ctx;
		stopped = false;
		output = out;
		this.socket = socket;
		writerThread = new Thread() {
			public void run() {
				writeLoop(this);
			}
		};
		writerThread.setDaemon(true);
	}

	private void writeLoop(Thread thisThread) {
		// Keeps running only while this thread is still the one held in writerThread.
		while (!stopped && thisThread == writerThread) {
			USDKYxMessage packet = dequeue();
			Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"get writePacket packet=" + packet);
			// dequeue returns null only once stopped is set; returning here skips the close block
			// below, leaving the close to shutdown.
			if (null == packet){
				Logger.error(USDKCallClient.TAG_USDK, "packet is null");
				return;
			}
			if (null != packet) {
				try {
					int packType =packet.packType;
					byte[] packetbyte= null;
					Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"writePacket packType=" + packType);
					switch(packType){
						case 1:
							Logger.infoWithTag(USDKCallClient.TAG_USDK, "version packet");
							packetbyte = packet.getPacketByte();
							break;
						case 2:
							// Type 2 is a heartbeat: four zero bytes mean head and body lengths of
							// zero. The send time and missed-beat count let TcpManager track
							// replies, and the reader resets the count when a reply arrives.
							Logger.infoWithTag(USDKCallClient.TAG_USDK, "发送心跳包");
							TcpManager.lastPingSendTime = System.currentTimeMillis();
							packetbyte= new byte[]{0,0,0,0};
							TcpManager.getInstance().increaseMissedHeartBeats();
							break;
						default:
							// The layout matches what the reader expects: a 20-byte head and a
							// 300-byte body give the prefix 0x00 0x14 0x01 0x2C and a 324-byte
							// frame.
							int headLength =packet.getHeadLength();
							int bodyLength =packet.getBodyLength();
							byte[] headbyte = packet.getHeadbyte();
							byte[] bodybyte = packet.getBodybyte();
							packetbyte =new byte[headLength+bodyLength+4];
							byte[] Length = new byte[]{
									(byte) (headLength >> 8 & 0xFF),
									(byte) (headLength & 0xFF),
									(byte) (bodyLength >> 8 & 0xFF),
									(byte) (bodyLength & 0xFF)};
							System.arraycopy(Length, 0, packetbyte,0,Length.length);
							System.arraycopy(headbyte, 0, packetbyte,4,headLength);
							if (null != bodybyte){
								System.arraycopy(bodybyte, 0, packetbyte,4+headLength,bodyLength);
							}
							break;
					}
					output.write(packetbyte);
					output.flush();
				} catch (Exception e) {
					Logger.error(USDKCallClient.TAG_USDK, "写线程出现异常Exception=" + e.getMessage());
					// A failed write ends the loop; the queued messages are then dropped and the
					// stream and socket closed.
					break;
				}
			}
			if (!stopped)
				Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"写线程继续循环");
		}
		Logger.error(USDKCallClient.TAG_USDKTCPMANAGER,"写线程退出循环");
		try {
			Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"queue writer will close");
			queue.clear();
			output.close();
			if(null!=socket){
				socket.close();
			}

		} catch (Exception e) {
			Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"queue writer will close  exception="+e.getMessage());
		}
	}

	/**
	 * Messages offered after shutdown are logged and discarded.
	 */
	public void enqueue(USDKYxMessage packet) {
		if (!stopped){
			Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"add message to queue");
			synchronized (queue) {
				queue.add(packet);
				queue.notifyAll();
			}
		}
		else{
			Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"do not add message to queue");
		}
	}

	public USDKYxMessage dequeue() {
		USDKYxMessage packet = null;
		while(!stopped) {
			synchronized(queue) {
				packet = queue.poll();
				if (packet != null || stopped) {
					break;
				}
				try {
					Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"queue wait");
					// An interrupt is caught and logged, then the loop checks stopped and polls
					// again.
					queue.wait();
				} catch (Exception e) {
					Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"queue had Interrupted");
				}
			}
		}
		Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"queue return packet");
		return packet;
	}

	public void start() {
		writerThread.start();
	}

	public void shutdown() {
		Logger.error(USDKCallClient.TAG_USDKTCPMANAGER,"写线程shutdown");
		// stopped is set before the notify so the woken dequeue sees it and returns null.
		stopped = true;
		synchronized(queue) {
			queue.notifyAll();
		}
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
