/*
 * Holds one inbound TCP frame, decodes it and acts on it. A reader fills it by calling parseHead
 * with the header bytes, which UGoManager turns into a JSON object kept in header. It then calls
 * setRawBody, whose decodeBody reads the header's cpstp, enc, op and type fields, so the header
 * must be set first. dispatch routes on type and op to login, re-login, logout, reconnect or
 * heartbeat handling. For types 0 and 10 it then rebuilds the frame and hands it to UGoManager.
 */
package com.yx.network.tcp;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.call.datapack.DataPack;
import com.yx.call.datapack.PackParams;
import com.yx.call.login.LoginDataPack;
import com.yx.call.login.TcpLoginHandler;
import com.yx.common.codec.Base64Util;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.prefs.UserSession;
import com.yx.network.http.USDKCsAddressUtil;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.DeviceInfoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class Packet {
	
	private static final String LOG_TAG = USDKCallClient.TAG_USDK;
	private static int defaultPriority = 25;
	/**
	 * Undecoded body bytes as read from the socket; stays null when the frame has no body, which
	 * makes getBodyLength return 0.
	 */
	private byte[] rawBody = null;

	public PackParams header = null;
	public USDKJsonBodyModel bodyModel = null;
	/**
	 * Decoded body; decodeBody resets it to empty first, so a frame without a body dispatches with
	 * an empty string.
	 */
	public String bodyText = "";

	public Packet() {
		header = new PackParams();
		bodyModel = new USDKJsonBodyModel();

	}

	/**
	 * bodyText is parsed into bodyModel before routing so the op 5 branch can read its randcode.
	 * Unknown types return early and are never forwarded to UGo; type 10 skips all handling and is
	 * only forwarded; unknown ops under type 0 are logged and still forwarded.
	 */
	public void dispatch(Context ctx) {
		bodyModel.ResponseBody(bodyText);
			int op = header.getInt("op");
			int type = header.getInt("type");
			int sn = header.getInt("sn");
			Logger.infoWithTag(LOG_TAG, "消息头 head  op = " + op + " type = "
					+ type + " sn = " + sn);
			Logger.infoWithTag(LOG_TAG, "消息体 body=" + bodyText);

		switch (type) {
		case 0:
			switch (op) {
			case 1:
				Logger.infoWithTag(USDKCallClient.TAG_USDK, "Tcp 登录结果回应");
				TcpLoginHandler.handleLoginResult(ctx, this);
				break;
			case 5:
				Logger.infoWithTag(USDKCallClient.TAG_USDK, "主动登录");
				// Op 5 is the server asking for a fresh login: a login pack is created, stamped
				// with the randcode the server sent, and queued on the TCP connection in both
				// plain and encrypted forms.
				LoginDataPack loginPack = (LoginDataPack) DataPack.create(
						ctx, 0, 1,
						"");
				loginPack.randCode = bodyModel.getRandcode();
				com.yx.network.tcp.USDKYxMessage USDKYxMessage = new USDKYxMessage(
						loginPack.getBytes(),loginPack.getEncryptedBytes(),loginPack.getBytesLength(),loginPack.getEncryptedLength());
				
				TcpManager.getInstance().sendPacket(USDKYxMessage);
				break;
			case 6:
				Logger.infoWithTag(USDKCallClient.TAG_USDK, "被踢下线");
				// Op 6 drops the connection and then logs the user session out.
				TcpManager.getInstance().resetConnection(ctx);
				UserSession.getInstance().logout(ctx);
				break;
			case 7:
				Logger.infoWithTag(USDKCallClient.TAG_USDK, "服务器停机消息");
				// Op 7 drops the connection, then fetches a server address and reconnects; both
				// callbacks only log.
				TcpManager.getInstance().resetConnection(ctx);
				USDKCsAddressUtil.fetchCsAndConnect(ctx, new USDKCallBack() {
					@Override
					public void onSuccess(Object result) {
						Logger.infoWithTag(USDKCallClient.TAG_RESPONSEDATA,"getCsAndConnectTcp onSuccess");
					}
					
					@Override
					public void onFailed(Object result) {
							Logger.infoWithTag(USDKCallClient.TAG_RESPONSEDATA,"getCsAndConnectTcp onFailed");
					}
				});
				break;
			case 8:
				Logger.infoWithTag(USDKCallClient.TAG_USDK, "服务器下发心跳超时");
				// Op 8 reports a heartbeat timeout from the server, so a heartbeat is sent
				// immediately.
				TcpManager.getInstance().sendHeartBeat();
				break;

			default:
				Logger.error(USDKCallClient.TAG_USDK, "客户端与服务端内部消息类型 发生错误 未知OP="+op);
				break;
			}
			break;
		case 10:
			break;
		default:
			Logger.error(LOG_TAG, "未处理消息类型 type="+type+" op = "+op);
			return;

		}
		
		// After a login response, UGo is told whether the phone's own call state is idle (0) or
		// not (1).
		if (header.getInt("op") == 1) {
			if (DeviceInfoUtils.getCallState2(ctx) == TelephonyManager.CALL_STATE_IDLE) {
				UGoManager.getInstance().pub_UGoUpdateSystemState(0);

			} else {
				UGoManager.getInstance().pub_UGoUpdateSystemState(1);
			}
		}
		
		// 重新拼成 头长度(2字节) + 体长度(2字节) + 头 + 体 交给 UGo 处理
		byte[] headLength= new byte[]{(byte) (this.getHeadLength() >> 8 & 0xFF),
		(byte) (this.getHeadLength() & 0xFF)};
		// Lengths are written big-endian in two bytes each: a 300-byte head gives 0x01, 0x2C.
		byte[] bodyLength = new byte[]{(byte) (this.getBodyLength() >> 8 & 0xFF),
		(byte) (this.getBodyLength() & 0xFF)};
		// The head is re-encoded from header via toBytes rather than taken from the wire bytes.
		// The body copy is skipped when there is none, so the array is exactly the 4-byte prefix
		// plus the head.
		byte[] rawDatas = new byte[headLength.length+bodyLength.length+this.getHeadLength()+this.getBodyLength()];
		
		System.arraycopy(headLength, 0, rawDatas, 0, headLength.length);
		System.arraycopy(bodyLength, 0, rawDatas, headLength.length, bodyLength.length);
		System.arraycopy(this.getHeadBytes(), 0, rawDatas,
				headLength.length + bodyLength.length, this.getHeadLength());
		if (null != this.getRawBody()) {
			System.arraycopy(this.getRawBody(), 0, rawDatas,
					headLength.length + bodyLength.length
							+ this.getHeadLength(), this.getBodyLength());
		}
		UGoManager.getInstance().pub_UGoTcpRecvMsg(rawDatas.length, rawDatas);

	}
	
	/**
	 * Stores the body and decodes it at once, so parseHead must already have run on this packet.
	 */
	public void setRawBody(byte[] bytes) {

		rawBody = bytes;
		decodeBody();
	}

	/**
	 * Any failure, including a decoder result that is not valid JSON, is logged here and leaves
	 * header as it was.
	 */
	public void parseHead(byte[] pbBuf) {
		try {
			UGoAPIParam.ImPbPara pbParam = new UGoAPIParam.ImPbPara();
			pbParam.pb_buf = pbBuf;
			pbParam.pb_length = pbBuf.length;

			String ret = UGoManager.getInstance().pub_UgoImHeaderDecode(
					pbParam);
			JSONObject head = new JSONObject(ret);
			this.header.json = head;
		} catch (Exception e) {
			Logger.error(LOG_TAG, "设置Head e=" + e.getLocalizedMessage());
		}
	}

	public byte[] getHeadBytes() {
		return header.toBytes();
	}

	public byte[] getRawBody() {
		return rawBody;
	}

	/**
	 * Decode order: gunzip when cpstp is 1, leaving bodyText empty if that fails; then Base64 when
	 * enc is 1. After that, login responses (op 1, type 0) go through the UGo body decoder and
	 * everything else becomes a String in the platform default charset.
	 */
	public void decodeBody() {
		bodyText = "";

		if (rawBody != null) {

			byte[] srcBytes = rawBody;
			if (header.getInt("cpstp") == 1) {
				srcBytes = gunzip(rawBody);
				if (srcBytes == null)
					return;
			}	
			int op = header.getInt("op");
			int type = header.getInt("type");

			if (op == 1
					&& type == 0) {
				if(header.getInt("enc")==1)
				srcBytes = Base64Util.decodeToBytes(srcBytes);
				UGoAPIParam.ImPbPara pbParam = new UGoAPIParam.ImPbPara();
				pbParam.pb_buf = srcBytes;
				pbParam.pb_length = srcBytes.length;
				bodyText = UGoManager.getInstance().pub_UgoImBodyDecode(
						pbParam, 3);
			} else {
				if(header.getInt("enc")==1)
				bodyText = Base64Util.decodeToString(srcBytes);
				else
				bodyText = new String(srcBytes);
			}
		}
	}

	public String getBodyText() {
		return this.bodyText == null ? "" : this.bodyText;
	}

	/**
	 * Re-encodes the header on every call, so dispatch runs toBytes several times for one frame.
	 */
	public int getHeadLength() {
		return this.getHeadBytes().length;
	}

	public int getBodyLength() {
		return null == this.rawBody ? 0 : this.rawBody.length;
	}
	/**
	 * Inflates the whole gzip stream in 1 KB reads. Returns null if the data is not valid gzip or
	 * reading fails, which decodeBody treats as no body.
	 */
	public byte[] gunzip(byte[] data) {
		byte[] b = null;
        try {  
        	 ByteArrayInputStream bis = new ByteArrayInputStream(data);  
             GZIPInputStream gzip = new GZIPInputStream(bis);    
             byte[] buf = new byte[1024];  
             int num=-1;  
             ByteArrayOutputStream baos = new ByteArrayOutputStream();  
             while ((num = gzip.read(buf, 0, buf.length)) != -1) {  
                       baos.write(buf, 0, num);       
             }        
             b = baos.toByteArray();  
             baos.flush();  
             baos.close();        
             gzip.close();  
             bis.close();
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }
        return b;
	} 
}
