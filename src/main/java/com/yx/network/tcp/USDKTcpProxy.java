/*
 * Acts as the client side of the TCP service. It binds to the core service by action within the
 * app's own package, keeps the USDKCommunication returned by asInterface, and wraps each remote
 * call so that failures are logged instead of thrown. mBoundContext records that bindService was
 * issued, while mCommunication is set only once onServiceConnected runs. A pending bind therefore
 * counts as bound for unbinding but not for calls. receiverMessage drains the service's queue and
 * dispatches each message as a Packet.
 */
package com.yx.network.tcp;

import static com.yx.ytx.call.client.USDKCallClient.TAG_USDK;
import static com.yx.ytx.call.log.Logger.error;
import static com.yx.ytx.call.log.Logger.infoWithTag;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.prefs.CallLauncher;
import com.yx.common.prefs.UserSession;
import com.yx.service.USDKCoreService;
import com.yx.ytx.call.client.USDKCallClient;

/**
 * tcp服务
 */
public class USDKTcpProxy implements USDKTcpService {
  private Context context;
  private final static String TAG = USDKCallClient.TAG_USDK;
  public USDKCommunication mCommunication;
  private Context mBoundContext;

  private ServiceConnection mCorService = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      infoWithTag(TAG_USDK, "服务绑定连接");
      // Either a proxy or the stub itself, depending on where the service runs; credentials are
      // pushed from UserSession each time the binding is made.
      mCommunication = USDKCommunication.CommunicationStub.asInterface(service);
      try {
        String ssid = UserSession.getInstance().getSsid();
        String uid = UserSession.getInstance().getUid();
        mCommunication.setAc(ssid, uid);
      } catch (RemoteException e) {
        infoWithTag(TAG_USDK, "服务绑定连接异常 e=" + e.getMessage());
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      try {
        infoWithTag(TAG_USDK, "服务绑定连接断开");
        // Runs while mCommunication still holds the lost binder, so the disconnect call is
        // attempted and any failure is caught below; the field is cleared afterwards.
        closeTcpConnect();
        context = UserSession.getInstance().getContext();
        mCommunication = null;
        CallLauncher.launch(context);
      } catch (Exception e) {
        infoWithTag(TAG_USDK, "服务绑定连接断开异常 e=" + e.getMessage());
      }
    }
  };

  private void bindCorService(Context mContext) {
    try {
      infoWithTag(TAG_USDK, "开始绑定服务");
      this.context = mContext;
      Intent corService = new Intent();
      corService.setAction(USDKCoreService.START_ACTION);
      corService.setPackage(mContext.getPackageName());
      // Set before bindService so that unBindCorService can release a bind whose connection
      // callback has not arrived yet.
      mBoundContext = mContext;
      mContext.bindService(corService, mCorService, Context.BIND_AUTO_CREATE);
    } catch (Exception e) {
      error(TAG_USDK, "开始绑定服务异常 e=" + e.getMessage());
    }
  }

  /**
   * 解绑service
   */
  private void unBindCorService() {
    infoWithTag(TAG_USDK, "解除绑定断开连接");
    boolean isConnection = isConnecting();
    infoWithTag(TAG_USDK, "isConnection=" + isConnection);
    if (isConnection) {
      closeTcpConnect();
    }
    // Bound state is read from mBoundContext, which is set when bindService is called, so a bind
    // still pending or a disconnected service is unbound as well.
    boolean hasBind = mBoundContext != null;
    infoWithTag(TAG_USDK, "hasBind=" + hasBind);
    if (!hasBind) {
      infoWithTag(TAG_USDK, "return");
      return;
    }
    try {
      infoWithTag(TAG_USDK, "unbindService");
      Intent i = new Intent();
      i.setAction(USDKCoreService.START_ACTION);
      i.setPackage(mBoundContext.getPackageName());
      // The field is cleared before unbindService, so a throwing unbind still leaves this proxy
      // marked unbound.
      Context boundContext = mBoundContext;
      mBoundContext = null;
      boundContext.unbindService(mCorService);
      mCommunication = null;
    } catch (Exception e) {
      error(TAG_USDK, "unbindService异常 e=" + e.getMessage());
    }
  }

  /**
   * True only after onServiceConnected and until disconnect or unbind; mBoundContext, by contrast,
   * is set as soon as binding starts.
   */
  private boolean hasBind() {
    return mCommunication != null;
  }

  private void setAc(String ssid, String uid) {
    if (null != mCommunication) {
      try {
        mCommunication.setAc(ssid, uid);
      } catch (Exception e) {
        infoWithTag(TAG_USDK, "远程服务设置AC异常 e=" + e.getMessage());
      }
    }
  }

  @Override
  public void reconnectTcp() {
    if (null != mCommunication) {
      try {
        mCommunication.reTcpConnection();
      } catch (Exception e) {
        infoWithTag(TAG_USDK, "远程服务设置重连TCP异常 e=" + e.getMessage());
      }
    }
  }

  @Override
  public void closeTcpConnect() {
    if (null != mCommunication) {
      try {
        mCommunication.disTCPconnect();
      } catch (Exception e) {
        infoWithTag(TAG_USDK, "远程服务设置断开TCP异常 e=" + e.getMessage());
      }
    }
  }

  private boolean isConnection() {
    if (null != mCommunication) {
      try {
        return mCommunication.isTCPConnection();
      } catch (Exception e) {
        error(TAG, "e=" + e.getMessage());
      }
    }
    return false;
  }

  @Override
  public void receiverMessage(boolean ping) {
    // Drains the remote queue until getYxMessage returns null, the binder is gone, or a
    // RemoteException occurs; holding this monitor keeps two drains from interleaving on this
    // proxy.
    synchronized (this) {
      boolean isLooper = true;
      while (isLooper) {
        try {
          if (mCommunication != null) {
            USDKYxMessage yxMessage = mCommunication.getYxMessage(ping);
            if (yxMessage != null) {
              Packet mpackPacket = new Packet();
              // The head bytes are parsed before the body is attached, and dispatch is given a
              // null Context.
              mpackPacket.parseHead(yxMessage.getHeadbyte());
              mpackPacket.setRawBody(yxMessage.getBodybyte());
              mpackPacket.dispatch((Context) null);
            } else {
              isLooper = false;
            }
          } else {
            isLooper = false;
          }
        } catch (RemoteException e) {
          e.printStackTrace();
          isLooper = false;
        }
      }
    }
  }

  @Override
  public void autoConnectTcpService(Context context, String ac,
      String jid, final USDKCallBack callBack) {
    try {
      // 首先判断连接是否建立,再次判断是否已经绑定成功
      boolean IsBinded = isConnecting();
      boolean hasBind = hasBind();
      infoWithTag(TAG_USDK, "will rebind isConnected=" + IsBinded + "  hasBind=" + hasBind);
      // Both branches act the same way: with a connection to the service only the credentials are
      // refreshed, otherwise a bind is started, and the TCP state is only logged. The ac and jid
      // arguments are not passed to a new bind, because onServiceConnected reads the credentials
      // from UserSession.
      if (!IsBinded) {
        if (hasBind) {
          setAc(ac, jid);
        } else {
          bindCorService(context);
        }
      } else {
        if (hasBind) {
          setAc(ac, jid);
        } else {
          bindCorService(context);
        }
      }
    } catch (Exception e) {
      infoWithTag(TAG, "重新绑定coreService异常 e=" + e.getLocalizedMessage());
    }
  }

  @Override
  public void discardTcpService() {
    unBindCorService();
  }

  @Override
  public boolean isConnecting() {
    return isConnection();
  }
}
