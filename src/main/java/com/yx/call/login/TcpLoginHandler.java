/*
 * Reacts to the call server's login result packet using static state shared across calls. A retry
 * counter limits reconnect attempts. A pending-dial flag, plus the dial parameters saved by
 * setDialInfo, lets a dial that was waiting for login resume. For that, a caller stores the dial
 * data and sets the pending flag before login. A successful result then broadcasts those values to
 * this app's own receivers.
 */
package com.yx.call.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.prefs.UserSession;
import com.yx.network.http.USDKCsAddressUtil;
import com.yx.network.tcp.Packet;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.event.EventReporter;
import com.yx.ytx.call.log.Logger;

public class TcpLoginHandler {
    /**
     * Counts consecutive retryable failures; reset to 0 on success and when the limit is hit.
     */
    private static int retryCount = 0;

    public static int getRetryCount() {
        return retryCount;
    }

    public static void setRetryCount(int retryCount) {
        TcpLoginHandler.retryCount = retryCount;
    }

    private static boolean pendingDial = false;

    public static void setPendingDial(boolean xpendingDial) {
        TcpLoginHandler.pendingDial = xpendingDial;
    }

    //登录 TCP 后需要继续拨号的参数
    private static int callType = -1;
    private static String callerNo = "";
    private static String callerUid = "";
    private static String calledNo = "";
    private static String calledUid = "";

    /**
     * The argument order puts each uid before its number, unlike the order of the fields.
     */
    public static void setDialInfo(int xcallType, String xcallerUid, String xcallerNo, String xcalledUid, String xcalledNo) {
        callType = xcallType;
        callerUid = xcallerUid;
        callerNo = xcallerNo;
        calledUid = xcalledUid;
        calledNo = xcalledNo;
    }

    /**
     * Restores the defaults; handleLoginResult never calls this, so saved dial data stays until a
     * caller clears it.
     */
    public static void clearDialInfo() {
        callType = -1;
        callerNo = "";
        callerUid = "";
        calledNo = "";
        calledUid = "";
    }

    /**
     * 处理登录
     */
    public static void handleLoginResult(Context context, Packet packet) {
        // Assumes packet.bodyModel is set; the code alone picks the branch below.
        int code = packet.bodyModel.getResult();
        String msg = packet.bodyModel.getMessage();

        switch (code) {
            case 0://登录成功
                EventReporter.getInstance().incrementEvent(context, "sdk_login_cs");
                EventReporter.getInstance().reportEvents(context);
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "Tcp 登陆成功");
                setRetryCount(0);
                // Success resets the retry counter, tells UGo the link is up and starts the
                // heartbeat check before the session is marked logged in.
                TcpManager.getInstance().notifyUGoConnected(context);
                TcpManager.getInstance().checkHeartBeat(context);
                UserSession.getInstance().onLoginSuccess("ac code=" + code);

                if (pendingDial) {
                    Logger.infoWithTag(USDKCallClient.TAG_USDK, "拨号发送继续拨打广播");
                    // The flag is cleared before broadcasting so a later success does not resend
                    // the same dial.
                    pendingDial = false;
                    Intent intent = new Intent("com.yx.dial.tcp.connected.to.dial");
                    Bundle bundle = new Bundle();
                    bundle.putInt("USDK_DIAL_RECEIVER_BUNDLE_CALLTYPE_KEY", callType);
                    bundle.putString("USDK_DIAL_RECEIVER_BUNDLE_CALLERUID_KEY", callerUid);
                    bundle.putString("USDK_DIAL_RECEIVER_BUNDLE_CALLERNO_KEY", callerNo);
                    bundle.putString("USDK_DIAL_RECEIVER_BUNDLE_CALLEDUID_KEY", calledUid);
                    bundle.putString("USDK_DIAL_RECEIVER_BUNDLE_CALLEDNO_KEY", calledNo);
                    intent.putExtra("USDK_DIAL_RECEIVER_BUNDLE_KEY", bundle);
                    // Restricting the intent to this package keeps the dial parameters from
                    // reaching other apps' receivers.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
                break;
            case 11:
            case 12:
                // Auth errors leave the retry counter unchanged and are handed to TcpManager.
                TcpManager.getInstance().handleAuthError(context, code);
                break;
            case 3:
            case 5:
            case 6:
            case 7:
                int retryCount = TcpLoginHandler.getRetryCount();
                Logger.infoWithTag(TcpManager.TAG, "重登录tcp code = " + code + " count=" + retryCount);
                // The connection is reset before either retrying or giving up.
                TcpManager.getInstance().resetConnection(context);
                // Starting from 0, counts 0 through 3 each trigger a new attempt, so the fifth
                // failure in a row sees 4, reports failure and resets to 0.
                if (retryCount > 3) {
                    Logger.error(TcpManager.TAG, "重登陆超过次数 code=" + code);
                    TcpLoginHandler.setRetryCount(0);
                    UserSession.getInstance().onLoginFailed("重登陆超过次数 code=" + code);
                } else {
                    TcpLoginHandler.setRetryCount(retryCount + 1);
                    // Both callbacks only log; the next login result comes back through this
                    // handler.
                    USDKCsAddressUtil.fetchCsAndConnect(context, new USDKCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            Logger.infoWithTag(USDKCallClient.TAG_USDK, "overload onSuccess");
                        }

                        @Override
                        public void onFailed(Object object) {
                            Logger.infoWithTag(USDKCallClient.TAG_USDK, "overload onFailed");
                        }
                    });
                }
                break;
            default:
                // Any other code fails the login immediately, without retrying or changing the
                // retry counter.
                Logger.error(TcpManager.TAG, "登录未知错误 code = " + code + " message=" + msg);
                UserSession.getInstance().onLoginFailed("code=" + code + " message=" + msg);
        }
    }
}
