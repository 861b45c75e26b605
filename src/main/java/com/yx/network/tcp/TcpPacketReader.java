/*
 * Runs a daemon thread that reads length-prefixed frames from the socket and builds a Packet for
 * each. A frame is either recorded as a server heartbeat reply or dispatched. Each frame is a
 * 2-byte head length, a 2-byte body length, then the head and the body. The loop ends on shutdown,
 * end of stream or any read error; the thread then closes the socket and reports the last
 * exception once to the listener. start must be called after construction, and a listener set
 * later than the failure misses it.
 */
package com.yx.network.tcp;

import android.content.Context;

import com.yx.network.interfaces.USDKOnReadPacketExcption;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class TcpPacketReader {
	protected static final String TAG = USDKCallClient.TAG_USDK;
	private Context context = null;
	private Thread readerThread;
	private DataInputStream input;
	private   Socket socket;
	/**
	 * The timeout given here replaces the five-minute default and is applied to the socket when
	 * the thread starts.
	 */
	public TcpPacketReader(DataInputStream in,Context ctx,Socket socket,int Timeout) {
		input = in;
		this.socket=socket;
		this.soTimeout = Timeout;
		readerThread = new Thread(readerRunnable);
		context = ctx;
		readerThread.setDaemon(true);
	}
	private USDKOnReadPacketExcption readListener;
	public void setOnReadPacketListener(USDKOnReadPacketExcption listener){
		readListener = listener;
	}
	public void clearListener(){
		readListener = null;
	}
	/**
	 * Maps the failure to an event code: 100 for a read timeout, matched by simple class name, and
	 * 199 for anything else. The listener is cleared after the call so a second failure cannot be
	 * reported.
	 */
	public void notifyException(Exception e){
		if(e==null){
			return;
		}

		if(readListener!=null){
			try{
				String exceptionName = (e.getClass()).getSimpleName();
				Logger.infoWithTag(TAG,"exceptionName = "+exceptionName);
				ReadPacketEvent rpe;
				//读超时异常
				if(SocketTimeoutException.class.getSimpleName().equals(exceptionName)){
					Logger.infoWithTag(TAG, "回调Socket读超时异常");
					rpe = new ReadPacketEvent(100);
				}
				//断开socket连接异常
				else{
					Logger.infoWithTag(TAG, "回调Socket断开异常");
					rpe = new ReadPacketEvent(199);
				}
				readListener.onReadPacketException(rpe);
				clearListener();
			}catch(Exception ex){
				Logger.error(TAG, "回调Socket读超时异常 "+ex.getLocalizedMessage());
			}
		}
	}

	protected static final int SO_TIMEOUT = 300000;//超时时间设置 五分钟
	protected boolean stopped = false;
	private int soTimeout = SO_TIMEOUT;
	public void start() {
		if(null!=readerThread)
		readerThread.start();

	}

	private Runnable readerRunnable = new Runnable() {
		// Holds the error that ended the loop; stays null when the loop ends because stopped was
		// set, so no callback is made then.
		Exception lastException = null;

		public void run() {
			try {
				// Keep-alive and the read timeout are set on the reader thread before the first
				// read; a failure here is only printed and reading still starts.
				socket.setKeepAlive(true);
				socket.setSoTimeout(soTimeout);

			} catch (SocketException e) {
				e.printStackTrace();
			}
			Packet messge = null;
			while (!stopped) {
				try {
					// 每个包以两个2字节长度开头：先是头长度，再是体长度
					byte[] head= new byte[2];
					input.readFully(head);
					int num = head.length;
					Logger.infoWithTag(TAG,"收到网络包 length="+num);
					messge = new Packet();
					// The two bytes combine big-endian: 0x01 then 0x2C gives 256 + 44 = 300.
					short headLength = (short) (head[0]<<8);
					headLength += (short) (head[1]&0xff);
					byte[] body= new byte[2];
					// An end of stream between the two length fields is taken as the server
					// closing the link and ends the loop.
					try {
						input.readFully(body);
					} catch (EOFException eof) {
						Logger.infoWithTag(USDKCallClient.TAG_USDK, "CS服务端关闭连接");
						lastException = eof;
						break;
					}
					short bodyLength = (short) (body[0]<<8);
					bodyLength +=(short) (body[1]&0xff);
					if(headLength > 0){
						int read_size = 0;
						byte[] data_buffer = new byte[headLength];
						int IOBUFFER_SIZE = (1024);
						byte[] buffer = new byte[IOBUFFER_SIZE];
						// Each read asks for no more than the bytes still owed, so the next
						// frame's bytes stay in the stream. With a 1500-byte head the first read
						// takes up to 1024 bytes and later reads take the remaining 476 or less. A
						// -1 means the peer closed mid-frame.
						while (read_size < headLength)
						{
							int temp = (headLength - read_size > IOBUFFER_SIZE) ?
									input.read(buffer) : input.read(buffer, 0, headLength - read_size);
							if (temp >= 0)
							{
								System.arraycopy(buffer, 0, data_buffer, read_size, temp);
								read_size += temp;
							}
							else
							{
								throw new EOFException("connection closed while reading head");
							}
						}
						try {
							messge.parseHead(data_buffer);
						} catch (Exception e) {
							Logger.error(TAG, "setHead e = "+e.getLocalizedMessage());
							if (bodyLength > 0) {
								input.readFully(new byte[bodyLength]);
							}
							continue;
						}
					}
					if(bodyLength > 0){
						int read_size = 0;
						byte[] data_buffer = new byte[bodyLength];
						int IOBUFFER_SIZE = (1024);
						byte[] buffer = new byte[IOBUFFER_SIZE];
						while (read_size < bodyLength)
						{
							int temp = (bodyLength - read_size > IOBUFFER_SIZE) ?
									input.read(buffer) : input.read(buffer, 0, bodyLength - read_size);
							if (temp >= 0)
							{
								System.arraycopy(buffer, 0, data_buffer, read_size, temp);
								read_size += temp;
							}
							else
							{
								throw new EOFException("connection closed while reading body");
							}
						}
						// Set only after parseHead, because body decoding reads header fields.
						messge.setRawBody(data_buffer);
					}

					// A shutdown that lands during the read drops this frame instead of
					// dispatching it.
					if (stopped)
					{
						Logger.infoWithTag(USDKCallClient.TAG_USDK, "receive tcp Packet done=" + stopped);
						break;
					}
					// A frame with both lengths zero is the server's heartbeat reply, matching the
					// four zero bytes the writer sends.
					if(headLength==0&&bodyLength==0){
						Logger.infoWithTag(TAG, "服务器响应心跳包");
						TcpManager.lastPongTime = System.currentTimeMillis();
						TcpManager.getInstance().resetMissedHeartBeats();
					}else{
						messge.dispatch(context);
					}
				}catch (Exception e) {
					lastException = e;// Store thread exceptions in member
					// variable
					Logger.error(USDKCallClient.TAG_USDK, "TCP读线程出现异常Exception=" + lastException.getMessage());
					Logger.error(USDKCallClient.TAG_USDK, lastException.toString());
					break;
				}
				if (!stopped)
					Logger.infoWithTag(USDKCallClient.TAG_USDK, "读线程继续循环");
			}

			// 关闭TcpSocket
			try {
				if (null != socket)
				{
					socket.close();
					socket = null;
				}
			}catch (Exception e){
				Logger.error(USDKCallClient.TAG_USDK, "读线程关闭套接字错误 e=" + e.getMessage());
			}
			Logger.error(USDKCallClient.TAG_USDK, "读线程退出循环");
			notifyException(lastException);
		}
	};
	/**
	 * A blocking stream read does not end on interrupt alone, so input is also closed to wake the
	 * reader. The reader thread then closes the socket itself on the way out.
	 */
	public void shutdown() {
		Logger.error(USDKCallClient.TAG_USDKTCPMANAGER,"读线程shutdown");
		stopped = true;
		try {
			if (null != readerThread) {
				Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"USDKPacketReader interrupt reader");
				try {
					readerThread.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
				readerThread = null;
			}
			if (null != input) {
				Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"USDKPacketReader close reader");
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				input = null;
			}
		} catch (Exception e) {
			Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER,"USDKPacketReader shutdown exception="+e.getMessage());
		}
	}

}
