/*
 * Keeps one long-lived TCP connection to an address taken from a shared list, plus the heartbeat
 * and reconnect logic around it, as a process-wide singleton. connectTcp tries each "ip:port"
 * entry in turn; every attempt drops the previous TcpConnection, opens a new one, registers
 * connectionExceptionListener and queues a login packet. startHeartBeatAlarm schedules a wakeup
 * broadcast, and checkHeartBeat then sends a heartbeat, or calls CallLauncher when the link is
 * down. Read timeouts (code 100) shorten pingInterval and trigger checkReconnect. The connecting
 * and reconnecting flags keep a second attempt from starting while one is already running.
 */
package com.yx.network.tcp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gl.softphone.UGoManager;
import com.yx.common.biz.TokenRefresher;
import com.yx.common.interfaces.USDKAppCallback;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.common.prefs.CallLauncher;
import com.yx.common.prefs.UserSession;
import com.yx.login.LoginManager;
import com.yx.network.http.USDKCsAddressUtil;
import com.yx.network.interfaces.USDKOnTcpConnectionException;
import com.yx.network.tcp.packet.USDKYxMessageLogin;
import com.yx.receiver.USDKHeartBeatReceiver;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.NetworkUtils;
import com.belromex.call.utils.TimeFormatUtils;

import java.util.ArrayList;

/**
 * tcp长连接connector
 */
public class TcpManager {


    public static final String TAG = USDKCallClient.TAG_USDK;

    /**
     * Counts the calls to startHeartBeatAlarm; it is only logged.
     */
    public static long pingCount = 0;

    public static long lastConnectTime = 0;

    public static long lastPingSendTime = 0;

    public static long lastPongTime = 0;

    /**
     * Entries are "ip:port" strings and are tried in list order. The list itself is final, but its
     * contents are shared with code that fills it, such as the address fetch.
     */
    public final static ArrayList<String> imServerAddresses = new ArrayList<>();

    /**
     * Time on the SystemClock.elapsedRealtime clock, not wall time, because the alarm is set on
     * ELAPSED_REALTIME_WAKEUP.
     */
    public static long nextHeartBeatTime;

    //是否第一次连上
    private static boolean firstConnect = true;

    private TcpConnection tcpConnection = null;

    /**
     * 4 * 45 * 1000 = 180000 ms, three minutes. It sets both the heartbeat alarm delay and, times
     * 1.5, the read timeout of each new connection.
     */
    private long pingInterval = 4 * 45 * 1000L;

    /**
     * How much one read timeout takes off pingInterval, through canRetry.
     */
    private long retryInterval = 30 * 1000L;

    /**
     * The floor for pingInterval: once it is at or below 120000 ms, canRetry no longer shortens
     * it.
     */
    private long timeoutThreshold = 2 * 60 * 1000L;

    /**
     * Set for the whole of connectTcp so that parallel callers return false instead of racing to
     * replace tcpConnection.
     */
    private boolean connecting = false;

    private boolean reconnecting = false;

    private int missedHeartBeats = 0;

    private TcpManager() {
    }


    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily and safely across threads by the JVM's class initialisation.
     */
    private static class InstanceHolder {
        private final static TcpManager INSTANCE = new TcpManager();
    }


    public static TcpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Shortens pingInterval by retryInterval until it reaches the floor. From 180000: first call
     * gives 150000 and true, second gives 120000 and true, third finds 120000 <= 120000 and
     * returns false with no change.
     */
    private boolean canRetry() {
        return consumeRetryBudget(retryInterval);
    }

    // 心跳间隔未到下限时，按给定值缩短
    private boolean consumeRetryBudget(long amount) {
        // The check comes before the subtraction, so one step can land on the floor but never go
        // further below it.
        if (pingInterval <= timeoutThreshold) {
            return false;
        }
        pingInterval -= amount;
        return true;
    }


    public boolean connectTcp(Context context) {
        boolean ret;
        // Test-and-set under the lock, so only one caller gets past here until connecting is
        // cleared again at the end of this method.
        synchronized (this) {
            ret = isConnecting();
            if (!ret) {
                setConnecting(true);
            }
        }
        Logger.infoWithTag(TAG, "isConnecting=" + ret);
        if (ret) {
            return false;
        }

        boolean flag = false;
        try {
            Logger.infoWithTag(TAG, "start to connect tcp");
            int netWork = NetworkUtils.getNetworkType2(context);
            if (netWork == -1) {
                Logger.infoWithTag(TAG, "can't not connect tcp  NO_NETWORK netType=" + netWork);
                // Each early return clears the flag itself, because it skips the reset at the end
                // of the method.
                setConnecting(false);
                return false;
            }
            if (imServerAddresses == null) {
                Logger.infoWithTag(TAG, "can't not connect tcp  imServerAddress=" + imServerAddresses);
                setConnecting(false);
                return false;
            }
            if (imServerAddresses.size() < 1) {
                Logger.infoWithTag(TAG, "can't not connect tcp  imServerAddress.size()=" + imServerAddresses.size());
                setConnecting(false);
                return false;
            }
            // Stops at the first address that connects. With ["a:1", "b:2"], "b:2" is tried only
            // if "a:1" fails. Any exception thrown inside ends the whole loop and is logged by the
            // catch below.
            for (int i = 0, len = imServerAddresses.size(); i < len && !flag; i++) {
                String iPAndPort = imServerAddresses.get(i);
                flag = connectToAddress(context, iPAndPort);
                Logger.infoWithTag(TAG, "isConnected=" + flag);
            }
        } catch (Exception e) {
            Logger.infoWithTag(TAG, "can't not connect tcp  Exception=" + e.getMessage());
        }

        setConnecting(false);
        return flag;
    }

    /***
     * @return boolean true 成功，false 失败
     */
    private boolean connectToAddress(Context context, String ipAndPort) {
        // Splits "host:port" at the colon. A port that is not a number returns false before
        // anything is torn down, so the current connection stays as it is.
        boolean flag = false;
        String ip = "";
        int port = 0;
        try {
            String[] strs = ipAndPort.split(":");
            //按：切割
            ip = strs[0];
            port = Integer.parseInt(strs[1]);
        } catch (NumberFormatException e) {
            Logger.error(TAG, "tcpConnection 异常  e = " + e.getLocalizedMessage());
            flag = false;
            return flag;
        }
        // Drops the previous connection first, so at most one TcpConnection is open; this closing
        // it sends its listener the 200 event.
        resetConnection(context);
        tcpConnection = new TcpConnection();
        flag = connectSocket(context, tcpConnection, ip, port);
        return flag;
    }

    private boolean connectSocket(Context context, TcpConnection tcpConn, String ccrcCs, int ccrcCsPort) {
        boolean flag = false;
        // 1.5 times the heartbeat interval, so a live link always gets a heartbeat before the
        // reader times out: 180000 ms gives 270000 ms. The value is fixed when the connection is
        // made, so later interval changes do not reach an open socket.
        int readSocketTimeout = (int) (pingInterval * 1.5);

        try {
            flag = tcpConn.connect(context, ccrcCs, ccrcCsPort, readSocketTimeout);
            if (flag) {
                // The listener is set only after success; a failed connect closes its socket while
                // no listener is set, so that failure triggers no reconnect.
                tcpConn.setConnectionListener(connectionExceptionListener);
                resetMissedHeartBeats();
                Logger.infoWithTag(TAG, "tcp connect is Successful");
                // The login packet is queued before this method returns, so it is the first
                // message written on the new socket.
                sendLoginPacket();
            } else {
                Logger.infoWithTag(TAG, "tcp connect is failed");
                flag = false;
            }
        } catch (Exception e) {
            Logger.infoWithTag(TAG, "tcp connect is Exception =" + e.getMessage());
            flag = false;
        }

        return flag;
    }


    /**
     * Reports state 1 on the first call in this process and state 2 on every later call, using the
     * static firstConnect flag.
     */
    public void notifyUGoConnected(Context context) {
        try {
            if (firstConnect) {
                Logger.infoWithTag(TAG, "告诉组件第一次连上");
                UGoManager.getInstance().pub_UGoTcpUpdateState(1);
                firstConnect = false;
            } else {
                Logger.infoWithTag(TAG, "已经重新连接上了");
                UGoManager.getInstance().pub_UGoTcpUpdateState(2);
            }
        } catch (Exception e) {
            Logger.error(TAG, "e=" + e.getMessage());
        }
    }


    /**
     * Sends a broadcast with state 0 under an action string that other parts of the app have to
     * listen for; with a null context nothing is sent.
     */
    public void broadcastDisconnected(Context context) {
        Logger.infoWithTag(TAG, "处理TCP断开逻辑 context=" + context);
        if (context != null) {
            try {
                Intent intent = new Intent("updataUgoConnectState");
                intent.putExtra("updataUgoConnectStateKey", 0);
                context.sendBroadcast(intent);
            } catch (Exception e1) {
                Logger.error(TAG, "e=" + e1.getMessage());
            }
        }
    }

    private USDKOnTcpConnectionException connectionExceptionListener = new USDKOnTcpConnectionException() {

        @Override
        public void onTcpConnectionException(TcpErrorEvent tcpConnectionException) {
            Logger.infoWithTag(TAG, "收到长连接事件 tcpConnectionException=" + tcpConnectionException);
            // Each event restarts the missed-heartbeat count, whatever its code.
            resetMissedHeartBeats();
            try {
                if (tcpConnection != null) {
                    tcpConnection.clearConnectionListener();
                }

                int errCode = tcpConnectionException.getErrorCode();
                // Code 100 comes from the reader; code 200 comes from TcpConnection.close.
                if (errCode == 100) {//长连接超时
                    Logger.infoWithTag(TAG, "收到读SOCKET超时事件 ");
                    // The result is ignored: the interval is shortened when it can be, and the
                    // reconnect check runs either way.
                    canRetry();
                    Context context = USDKCallClient.getInstance().getContext();
                    checkReconnect(context);
                } else if (errCode == 200) {
                    //主动断开，不做处理
                    Logger.infoWithTag(TAG, "收到主动断开长连接事件 ");
                } else {
                    // Any other code is only logged with the readiness and network state; no
                    // reconnect is started here.
                    Context context = USDKCallClient.getInstance().getContext();
                    boolean isCan = isReadyToConnect(context);
                    boolean isAvailble = NetworkUtils.isNetworkAvailable(context);
                    Logger.infoWithTag(TAG, "收到长连接非主动断开事件  isCan=" + isCan + "   isAvailble=" + isAvailble);
                }
            } catch (Exception e) {
                Logger.infoWithTag(TAG, "收到长连接事件 出现异常 e=" + e.getLocalizedMessage());
            }
        }
    };


    /**
     * True only when the session has both an ssid and stored credentials, the same two checks that
     * checkHeartBeat relies on.
     */
    public boolean isReadyToConnect(Context context) {
        boolean hasSsid = UserSession.getInstance().hasSsid(context);
        boolean hasInit = UserSession.getInstance().hasCredentials(context);
        return hasSsid && hasInit;
    }


    /**
     * Runs the whole reconnect on a background task, because connectTcp opens a blocking socket.
     */
    public void reconnectInBackground(final Context context) {
        BackgroundTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean _isReconnecting = isReconnecting();
                Logger.infoWithTag(TAG, "重连TCP isReconnecting=" + _isReconnecting);
                Logger.infoWithTag(TAG, "重连TCP Thread.currentThread().getName() =" + Thread.currentThread().getName());
                // The flag is read and then set as two separate calls, each taking the lock on its
                // own.
                if (!_isReconnecting) {
                    setReconnecting(true);
                    resetConnection(context);

                    if (hasCsAddress()) {
                        connectTcp(context);
                        // connectTcp has returned here, so the flag is cleared only once the
                        // attempt is over. In the other branch the fetch callbacks clear it
                        // instead.
                        setReconnecting(false);
                    } else {
                        USDKCsAddressUtil.fetchCsAndConnect(context, new USDKCallBack() {
                            @Override
                            public void onSuccess(Object value) {
                                Logger.infoWithTag(TAG, "TcpReconnection onSuccess");
                                setReconnecting(false);
                            }

                            @Override
                            public void onFailed(Object value) {
                                Logger.infoWithTag(TAG, "TcpReconnection onFailed");
                                setReconnecting(false);
                            }
                        });
                    }
                }
            }
        });
    }


    public void resetConnection(Context context) {
        disconnect();
    }


    /**
     * Zeroes the ping timestamps so getPingDelay starts fresh, closes and drops the connection,
     * and restarts the missed-heartbeat count. It is a no-op apart from those resets when there is
     * no connection.
     */
    public void disconnect() {
        lastPingSendTime = 0;
        lastPongTime = 0;
        if (tcpConnection != null) {
            try {
                // close sends the 200 event to connectionExceptionListener, which only logs it;
                // the listener is cleared afterwards anyway.
                tcpConnection.close();
                tcpConnection.clearConnectionListener();
            } catch (Exception e) {
                Logger.error(USDKCallClient.TAG_USDK, "disconnectedTCP Exception e=" + e.getLocalizedMessage());
            }
        }
        tcpConnection = null;

        resetMissedHeartBeats();
    }


    /**
     * True only when a connection exists, its socket passes every check in isSocketConnected, and
     * no heartbeat counts as missed. A missed heartbeat also tears the connection down, so one
     * call here can close the link.
     */
    public boolean isConnected() {
        boolean isConnection = false;
        if (tcpConnection != null) {
            try {
                isConnection = tcpConnection.isSocketConnected();
            } catch (Exception e) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "长连接是否连接 e=" + e.getLocalizedMessage());
                isConnection = false;
            }
            if (!isConnection) {
                return false;
            }
            //断掉的判断条件为flag && hearbeat 同时满足
            boolean isNoHeartRespon = hasMissedHeartBeat();
            Logger.infoWithTag(USDKCallClient.TAG_USDK, "长连接是否连接 isConnection=" + isConnection + " isNoHeartRespon = " + isNoHeartRespon);
            if (isNoHeartRespon) {
                disconnect();
                return false;
            }
        }
        return isConnection;
    }


    /**
     * Returns 1 once the packet is handed to the connection, and -1 with no connection; 1 does not
     * mean the packet was written.
     */
    public int sendLoginPacket() {
        int result = -1;
        USDKYxMessageLogin verPack = new USDKYxMessageLogin();
        if (tcpConnection != null) {
            Logger.infoWithTag(TAG, "sendVerPack");
            tcpConnection.sendMessage(verPack);
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }


    public int sendHeartBeat() {
        Logger.infoWithTag(USDKCallClient.TAG_USDK, "send--heart--beat----");
        USDKYxMessage heartBeat = new USDKYxMessage();
        // Type 2 marks this packet as a heartbeat; it carries no other fields.
        heartBeat.packType = 2;
        int result = -1;
        if (tcpConnection != null) {
            tcpConnection.sendMessage(heartBeat);
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }


    /**
     * Same return rule as sendLoginPacket; an exception while queuing, including a null packet,
     * also gives -1.
     */
    public int sendPacket(USDKYxMessage messagePacket) {
        int result = -1;
        try {
            if (tcpConnection != null) {
                tcpConnection.sendMessage(messagePacket);
                Logger.infoWithTag(TAG, "sendPacket packType=" + messagePacket.packType);
                result = 1;
            } else {
                Logger.infoWithTag(TAG, "sendPacket tcpConnection=" + tcpConnection);
                result = -1;
            }
        } catch (Exception e) {
            result = -1;
            Logger.error(TAG, "sendPacket e=" + e.getMessage());
        }
        return result;
    }

    // 启动心跳闹铃
    public void startHeartBeatAlarm(Context context) {
        // Schedules one alarm, pingInterval from now; another heartbeat needs another call.
        try {
            pingCount++;
            Logger.infoWithTag(TAG, "startHeartBeatAlarm "
                    + " PING_COUNT=" + pingCount + "  pingTimer=" + pingInterval + "  elapsedRealtime = " + TimeFormatUtils.format(SystemClock.elapsedRealtime()));
            Intent intent = new Intent(context, USDKHeartBeatReceiver.class);
            // The same request code and FLAG_UPDATE_CURRENT give back the same PendingIntent, so
            // setting the alarm again replaces the pending one instead of adding a second.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, USDKCallClient.HEARTBEAT_ID, intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // With pingInterval at 180000 and elapsedRealtime at 1000000, the alarm fires at
            // 1180000, waking the device if it sleeps.
            nextHeartBeatTime = SystemClock.elapsedRealtime() + pingInterval;
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextHeartBeatTime, pendingIntent);
        } catch (Exception e) {
            Logger.error(TAG, "开启心跳出现异常 e=" + e.getLocalizedMessage());
        }
    }


    /**
     * Both timestamps are 0 after disconnect, giving 0 until they are set again.
     */
    public long getPingDelay() {
        return lastPongTime - lastPingSendTime;
    }

    /**
     * 功 能：检查心跳
     */
    public void checkHeartBeat(Context context) {
        // Does nothing without credentials and an ssid, or when NetworkUtils reports no network
        // (-1).
        boolean isNeedSendPing = isHeartBeatNeeded(context);
        Logger.infoWithTag(TAG, "send heart beat isNeed2SendPing=" + isNeedSendPing);
        if (isNeedSendPing) {
            int netWork = NetworkUtils.getNetworkType2(context);
            Logger.infoWithTag(TAG, "send heart beat netWork=" + netWork);
            if (netWork != -1) {
                boolean isConnection = getInstance().isConnected();
                Logger.infoWithTag(TAG, "send heart beat isConnection=" + isConnection);
                if (isConnection) {
                    sendHeartBeat();
                } else {
                    // Reached when the socket is down or isConnected just dropped it for a missed
                    // heartbeat.
                    CallLauncher.launch(context);
                }
            }
        }
    }

    private boolean isHeartBeatNeeded(Context context) {
        return UserSession.getInstance().hasCredentials(context) && UserSession.getInstance().hasSsid(context);
    }

    private synchronized boolean isConnecting() {
        return connecting;
    }

    private synchronized void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    private synchronized boolean isReconnecting() {
        return reconnecting;
    }

    private synchronized void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }


    /**
     * Stops early when credentials or the ssid are missing, or when isConnected holds. It then
     * connects to the known addresses, or fetches new addresses first when the list is empty.
     */
    public void checkReconnect(Context context) {
        Logger.infoWithTag(TAG, "检查-是否需要重连");
        try {
            boolean hasInit = UserSession.getInstance().hasCredentials(context);
            if (!hasInit) {
                Logger.infoWithTag(TAG, "hasInit=" + hasInit);
                return;
            }
            boolean hasToken = UserSession.getInstance().hasSsid(context);
            if (!hasToken) {
                Logger.infoWithTag(TAG, "hasToken=" + hasToken);
                return;
            }

            boolean isConnected = isConnected();
            Logger.infoWithTag(TAG, "isConnected=" + isConnected);
            if (isConnected) {
                return;
            }
            boolean hasCSAddr = hasCsAddress();
            Logger.infoWithTag(TAG, "hasCSAddr=" + hasCSAddr);
            if (hasCSAddr) {
                boolean success = connectTcp(context);
                Logger.infoWithTag(TAG, "检查重连tcpConnection=" + success);
            } else {
                USDKCsAddressUtil.fetchCsAndConnect(context, new USDKCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        Logger.infoWithTag(USDKCallClient.TAG_USDK, "检查重连成功");
                    }

                    @Override
                    public void onFailed(Object o) {
                        Logger.infoWithTag(USDKCallClient.TAG_USDK, "检查重连失败");
                    }
                });
            }
        } catch (Exception e) {
            Logger.infoWithTag(TAG, "重连check2Reconnect 异常" + e.getLocalizedMessage());
        }
    }


    /**
     * The null check can never fail, because the list is final and initialised; the size check is
     * the one that matters.
     */
    private boolean hasCsAddress() {
        return imServerAddresses != null && imServerAddresses.size() > 0;
    }

    private void updateToken(Context context) {
        Logger.info("updataToken");
        TokenRefresher.refreshTokenAndUpdate(context);

    }


    /**
     * Drops the connection and records the login failure before any new token is requested, so
     * nothing keeps using the old session.
     */
    public void handleAuthError(Context context, int errorCode) {
        Logger.infoWithTag(USDKCallClient.TAG_USDK, "ac验证过期，需要重新获取ssid");
        getInstance().resetConnection(context);
        UserSession.getInstance().onLoginFailed("ac code=" + errorCode);
        // In direct mode the app's callback is asked for a new token, and the SDK refreshes it
        // itself only when no callback is registered.
        if (UserSession.getInstance().getMode() == UserSession.MODE_DIRECT) {
            try {
                USDKAppCallback callback = UserSession.getInstance().getAppCallback();
                if (callback != null) {
                    Logger.infoWithTag(USDKCallClient.TAG_USDK, "回调tokenOverdue， 重新更新ssid");
                    callback.tokenOverdue(context);
                } else {
                    updateToken(context);
                }

            } catch (Exception e) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "回调tokenOverdue， e=" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            // Otherwise the stored login fields are checked, and only a valid login starts the
            // connect service with the re-request action.
            String ssid = UserSession.getInstance().getSsid(context);
            String account = UserSession.getInstance().getCallerPhone(context);
            String appKey = UserSession.getInstance().getAppKey(context);
            String appToken = UserSession.getInstance().getAppId(context);
            if (LoginManager.getInstance().validateLogin(context, appKey, account, appToken, ssid)) {
                Intent intent = new Intent();
                intent.setAction("action.com.yx.callsdk.connectservice");
                intent.putExtra("RECONNECT_ACTION_KEY", "action.com.yx.connection.rerequest");
                // Setting the package keeps this implicit service intent within the app itself.
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            }
        }
    }

    public void resetMissedHeartBeats() {
        this.missedHeartBeats = 0;
    }

    public void increaseMissedHeartBeats() {
        this.missedHeartBeats++;
    }

    /**
     * One missed heartbeat is enough: a ping still unanswered PONG_WAIT after it went out (one
     * just sent is not missed yet). The count is reset on every successful connect, every
     * connection event and every disconnect.
     */
    public boolean hasMissedHeartBeat() {
        // Needs a count of at least one and more than PONG_WAIT since lastPingSendTime. When that
        // time is still 0, as disconnect leaves it, the time test always passes.
        return missedHeartBeats >= 1 && System.currentTimeMillis() - lastPingSendTime > PONG_WAIT;
    }

    private static final long PONG_WAIT = 10 * 1000L;

    public long getPingInterval() {
        return pingInterval;
    }

    /**
     * Takes effect on the next alarm and the next connection's read timeout, and also moves the
     * point at which canRetry stops shortening.
     */
    public void setPingInterval(long pingInterval) {
        this.pingInterval = pingInterval;
    }

    /**
     * Gives an empty string when there is no connection, or when reading the socket throws, as it
     * does after close has nulled the socket.
     */
    public String getSocketDescription() {
        String socketString = "";
        if (tcpConnection != null) {
            try {
                socketString = tcpConnection.getSocket().toString();
            } catch (Exception e) {
                e.printStackTrace();
                socketString = "";
            }
        }
        return socketString;
    }
}
