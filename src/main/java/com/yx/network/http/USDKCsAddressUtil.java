/*
 * Gets CS addresses over HTTP, applies the RTPP and STUN settings from the same response to
 * UGoManager, then fills TcpManager.imServerAddresses and asks TcpManager to connect.
 * pingAndSelectCs instead probes a given address list over UDP in parallel, sorts the results by
 * average reply time and rewrites the same shared imServerAddresses list. The last connected
 * address and its timestamp are kept in SharedPrefHelper under the two key constants, and they
 * decide whether that address is probed and put first.
 */
package com.yx.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.bean.result.ResultGetCSAddrBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.prefs.BackgroundTaskRunner;
import com.yx.common.storage.SharedPrefHelper;
import com.yx.network.tcp.TcpManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.AddressValidator;
import com.belromex.call.utils.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class USDKCsAddressUtil {

    /**
     * These are the preference keys for the last connected CS address and for the millisecond
     * value passed to saveCsLastConnectedTime.
     */
    public final static String csLastConnectedKey = "cs_last_connected";
    public final static String csLastConnectedTimeKey = "cs_last_connected_time";

    public static void saveCsLastConnected(Context context, String csAddress) {
        SharedPrefHelper.putValue(context, csLastConnectedKey, csAddress);
    }

    public static String getCsLastConnected(Context context) {
        return (String) SharedPrefHelper.getValue(context, csLastConnectedKey, "");
    }

    public static void saveCsLastConnectedTime(Context context, long timeMillis) {
        SharedPrefHelper.putValue(context, csLastConnectedTimeKey, timeMillis);
    }

    /**
     * Subtracts the stored time from now and divides by 1000 and then by 360, so 720,000 ms
     * elapsed gives 2; with no stored time the base is 0 and the result is very large.
     */
    public static long getMinutesSinceLastConnected(Context context) {
        long lastConnectedTime = (long) SharedPrefHelper.getValue(context, csLastConnectedTimeKey, 0L);
        return (System.currentTimeMillis()-lastConnectedTime)/1000/360;
    }

    /**
     * Returns at once, because the HTTP request is started from a BackgroundTaskRunner task and
     * the callback is called from the request's result handlers.
     */
    public static void fetchCsAndConnect(final Context context, final USDKCallBack callBack) {
        Logger.infoWithTag(USDKCallClient.TAG_USDK, "getCsAndConnectTcp");
        BackgroundTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                UsdkHttpApi.getInstance().requestAddr(context, new IUSDKHttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ResultGetCSAddrBean bean = ResultGetCSAddrBean.getBeanResultGetCSAddrFromJson((String)result);
                        if (bean != null) {
                            // RTPP and STUN settings are applied whenever the response parses,
                            // even if it reports failure or carries no CS addresses.
                            applyRtppAndStunConfig(context, bean);
                            // If parsing returned null or this check fails, neither callback
                            // method is called.
                            if (bean.isSuccess() && bean.cs_result != null && bean.cs_result.data != null && bean.cs_result.data.csaddr.size() > 0) {

                                // The shared list is cleared first, so it holds only the addresses
                                // just received when connectTcp runs.
                                TcpManager.imServerAddresses.clear();
                                TcpManager.imServerAddresses.addAll(bean.cs_result.data.csaddr);

                                //连接cs
                                boolean isConnected = TcpManager.getInstance().connectTcp(context);
                                Logger.infoWithTag(USDKCallClient.TAG_USDK, "getCsAndConnectTcp isConnected=" + isConnected);
                                //根据连接结果回调
                                if(isConnected){
                                    if (callBack != null) {
                                        callBack.onSuccess(null);
                                    }
                                }else{
                                    if(callBack != null){
                                        callBack.onFailed(null);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object result) {
                        // An HTTP failure is forwarded with the raw failure object.
                        Logger.infoWithTag(USDKCallClient.TAG_USDK, "getCsAndConnectTcp  onFailed  result=" + result);
                        if (callBack != null) {
                            callBack.onFailed(result);
                        }
                    }
                });
            }
        });

    }

    /**
     * Blocks the calling thread until every address has been probed. Nothing happens for a null
     * list, and timeout limits how long each probe keeps starting new pings.
     */
    public static void pingAndSelectCs(final Context context, final ArrayList<String> list,final long timeout){
        if (list != null) {
            final ArrayList<PingResult> iplist = new ArrayList<PingResult>();
            // The pool has 15 core and 30 maximum threads and a 30-slot queue; once all are busy,
            // CallerRunsPolicy runs the probe on the calling thread, so the submit loop itself may
            // stall.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(15, 30, 60, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(30), new ThreadPoolExecutor.CallerRunsPolicy());
            //到期的时候，不需要等待12分钟
            if(!TextUtils.isEmpty(USDKCsAddressUtil.getCsLastConnected(context)) && USDKCsAddressUtil.getMinutesSinceLastConnected(context) <=12){
                // The address is appended to the caller's own list, which grows by one and gets
                // the address probed too; this happens only when an address is stored and
                // getMinutesSinceLastConnected returns at most 12.
                list.add(USDKCsAddressUtil.getCsLastConnected(context));
            }
            for (int i = 0; i < list.size(); i++) {
                String ipPort=list.get(i);
                Log.i(TcpManager.TAG, "ipAndPort==" + ipPort);
                String ip;
                int port = 0;
                int index = ipPort.lastIndexOf(":");
                if (index > 6) {
                    try {
                        int finalIndex = index + 1;
                        port = Integer.valueOf((ipPort.substring(finalIndex)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ip = ipPort.substring(0, index);
                } else {
                    ip = ipPort;
                }
                if (port == 0) {
                    port = 518;
                }
                final String final_ip = ip;
                final int final_port = port;
                final String final_ipPort = ipPort;
                threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int lossRate = 0;
                        double current_time = 1999.99;
                        long totalTime = 0;
                        //通过PING_COUNT和timeout控制次数和时间
                        int PING_COUNT = 0;
                        long startTime = System.currentTimeMillis();
                        int LOST_COUNT = 0;
                        try {
                            // At most 5 pings are sent, and none starts once timeout ms have
                            // passed; a ping already in progress can still add up to the 1000 ms
                            // receive timeout.
                            while (PING_COUNT < 5 && System.currentTimeMillis() - startTime < timeout) {
                                PING_COUNT++;
                                long beforetime = System.currentTimeMillis();
                                try {
                                    // Each ping uses a new socket that is closed in finally; a
                                    // receive timeout throws an IOException and counts as a lost
                                    // ping.
                                    String sendStr = "pong " + PING_COUNT;
                                    byte[] sendBytes = sendStr.getBytes();
                                    InetAddress destAddress = InetAddress.getByName(final_ip);
                                    DatagramPacket sendPacket = new DatagramPacket(sendBytes, sendBytes.length, destAddress, final_port);
                                    DatagramSocket dSocket = new DatagramSocket();
                                    String str_recv;
                                    try {
                                        dSocket.setSoTimeout(1000);
                                        dSocket.send(sendPacket);
                                        byte[] recvBuf = new byte[1024];
                                        DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
                                        dSocket.receive(recvPacket);
                                        str_recv = new String(recvPacket.getData(), 0, recvPacket.getLength());
                                    } finally {
                                        dSocket.close();
                                    }
                                    Log.i(TcpManager.TAG, "recvStr = " + str_recv);
                                    if (str_recv == null || str_recv.length() <= 0) {
                                        LOST_COUNT++;
                                    } else {
                                        // Only answered pings add their round-trip time to the
                                        // total.
                                        totalTime = totalTime + (System.currentTimeMillis() - beforetime);

                                    }
                                } catch (UnknownHostException e) {
                                    LOST_COUNT++;
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    LOST_COUNT++;
                                    e.printStackTrace();
                                }
                            }
                            // If every ping was lost, loss is 100 and delay is 9999999, so the
                            // address sorts last; a timeout of 0 or less sends nothing, and 0
                            // equals 0 here too. Otherwise both values divide by PING_COUNT, so 2
                            // lost of 5 gives loss 40, and 150 ms over 3 replies gives delay 150/5
                            // = 30.
                            if (PING_COUNT == LOST_COUNT) {
                                lossRate = 100;
                                current_time = 9999999;
                            } else {
                                lossRate = Integer.parseInt("" + new DecimalFormat("0").format((double) LOST_COUNT / PING_COUNT * 100));
                                current_time = (double) totalTime / PING_COUNT;
                            }
                        } catch (Exception e) {
                            // Any other exception gives loss 0 and a delay of 1999 after the int
                            // cast below.
                            lossRate = 0;
                            current_time = 1999.99;
                            e.printStackTrace();
                        } finally {
                            // Each task adds exactly one result in finally, under a lock on iplist
                            // because tasks run on pool threads and possibly on the caller.
                            PingResult pingResult = new PingResult();
                            pingResult.lossRate = lossRate;
                            pingResult.delay = (int) current_time;
                            pingResult.ip = final_ipPort;
                            Log.i(TcpManager.TAG, "ipPort=" + final_ipPort + " : CURRENT_TIME:" + current_time);
                            Log.i(TcpManager.TAG, "ipPort=" + final_ipPort + " : PING_COUNT:" + PING_COUNT);
                            Log.i(TcpManager.TAG, "ipPort=" + final_ipPort + " : LOST_COUNT:" + LOST_COUNT);
                            synchronized (iplist) {
                                iplist.add(pingResult);
                            }
                        }
                    }
                });
            }

            // Polls every 100 ms until every submitted probe task has finished.
            threadPoolExecutor.shutdown();
            while (true) {
                int threadCount = threadPoolExecutor.getActiveCount();
                if (threadPoolExecutor.isTerminated()) {
                    break;
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            threadPoolExecutor.shutdown();
            // Ordering uses PingResult.compareTo, so only delay counts and loss rate has no effect
            // on the order.
            Collections.sort(iplist);
            if (iplist.size()>0){
                // The shared list is rebuilt only when at least one result exists, so an empty
                // input leaves the previous addresses in place.
                if (TcpManager.imServerAddresses.size()>0){
                    TcpManager.imServerAddresses.clear();
                }
                //如果上次连接地址不为空，临时把上次连接地址放在第一个
                if(!TextUtils.isEmpty(USDKCsAddressUtil.getCsLastConnected(context))){
                    // The stored address moves to the front only if its delay is within 50 of the
                    // fastest: with the best at 40, an entry at 85 qualifies and one at 95 does
                    // not. Only the first match is moved, and the rest follow in delay order.
                    int delay=iplist.get(0).delay;
                    for (int i=0;i<iplist.size();i++){
                        Log.i(TcpManager.TAG, "iplist.get(i).ip==" + iplist.get(i).ip + ", iplist.get(i).delay==" + iplist.get(i).delay + ", delay" + delay);
                        Log.i(TcpManager.TAG, "CsAddressUtil.getCurrtentCs()=" + USDKCsAddressUtil.getCsLastConnected(context));
                        if(USDKCsAddressUtil.getCsLastConnected(context).equals(iplist.get(i).ip)
                                &&(iplist.get(i).delay+50 >= delay && iplist.get(i).delay-50 <=delay)){
                            TcpManager.imServerAddresses.add(iplist.get(i).ip);
                            iplist.remove(i);
                            break;
                        }
                    }

                }

                for(int i=0;i<iplist.size();i++){
                    TcpManager.imServerAddresses.add(iplist.get(i).ip);
                }
            }
        }
    }

    public interface CSRequestCallBack {
        void requestSuccess();

        void requstFaild();
    }

    // 连接cs服务器之前配置rtpp地址和stun服务器
    public static void applyRtppAndStunConfig(Context context, ResultGetCSAddrBean bean) {
        if (bean != null) {
            if (bean.rtpp_result != null && bean.rtpp_result.data != null && bean.rtpp_result.data.addrs != null) {
                try {
                    List<String> rtpp_list = bean.rtpp_result.data.addrs;
                    //校验ip和端口地址
                    JSONArray rtpparr = new JSONArray();
                    // Only the first 10 entries are examined; each must be "ip:port" or a bare ip,
                    // and a bare ip is sent with port 0.
                    for (int i = 0; i < Math.min(10, rtpp_list.size()); i++) {
                        JSONObject temp = new JSONObject();
                        String[] aAddr = rtpp_list.get(i).split(":");
                        if ((aAddr.length == 2 && AddressValidator.isValidIp(aAddr[0]) && AddressValidator.isValidPort(aAddr[1]))
                                || (aAddr.length == 1 && AddressValidator.isValidIp(aAddr[0]))) {
                            int nPort = 0;
                            if (aAddr.length == 2) {
                                try {
                                    nPort = Integer.valueOf(aAddr[1]);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            temp.put("ip", aAddr[0]);
                            temp.put("port", nPort);
                            rtpparr.put(temp);
                        }
                    }
                    // The engine is configured only if at least one entry passed validation;
                    // rtp_list_length is the character length of the JSON text.
                    if (rtpparr.length() > 0) {
                        UGoAPIParam.RtppSrvConfig rtppSrvConfig=new UGoAPIParam.RtppSrvConfig();
                        rtppSrvConfig.rtppcfg=rtpparr.toString();
                        rtppSrvConfig.rtp_list_length=rtppSrvConfig.rtppcfg.length();
                        //设置rtpp srv地址
                        UGoManager.getInstance().pub_UGoSetConfig(3,rtppSrvConfig, 0);
                    }
                } catch (Exception e) {
                    // An exception here skips the remaining RTPP entries, but STUN setup below
                    // still runs.
                    e.printStackTrace();
                }

            }

            int net_type = NetworkUtils.getNetworkType2(context);
            if (bean.stun_result != null && bean.stun_result.data != null && bean.stun_result.data.addrs != null) {
                try {
                    List<String> stun_list = bean.stun_result.data.addrs;
                    // Only the first valid IP among the first 10 entries is set as the ICE STUN
                    // server, and the loop stops there.
                    for (int i = 0; i < Math.min(10, stun_list.size()); i++) {
                        String addr = stun_list.get(i);
                        if (AddressValidator.isValidIp(addr)) {
                            UGoAPIParam.IceConfig iceConfig = new UGoAPIParam.IceConfig();
                            iceConfig.ice_enabled = true;
                            iceConfig.stun_server = addr;
                            UGoManager.getInstance().pub_UGoSetConfig(2, iceConfig, 0);
                            break;
                        }
                    }

                    // NAT type detection runs with the current network type whether or not a valid
                    // STUN address was found or the list was present.
                    UGoManager.getInstance().pub_UGoDetectNatType(net_type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                UGoManager.getInstance().pub_UGoDetectNatType(net_type);
            }
        }
    }


}
