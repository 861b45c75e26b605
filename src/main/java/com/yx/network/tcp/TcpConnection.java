/*
 * Opens one TCP socket to a given host and port and runs a packet reader and a packet writer over
 * its streams until close is called. connect builds the socket, the streams, the TcpPacketWriter
 * and the TcpPacketReader, then starts both; sendMessage only queues a message on the writer.
 * Errors raised by the reader, and every call to close, reach the registered
 * USDKOnTcpConnectionException listener as a TcpErrorEvent. That listener is called at most once
 * and then dropped, so a new one must be set for each later event.
 */
package com.yx.network.tcp;

import android.content.Context;

import com.yx.network.interfaces.USDKOnReadPacketExcption;
import com.yx.network.interfaces.USDKOnTcpConnectionException;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * tcp连接，负责连接管理，socket的建立与销毁
 */
public class TcpConnection {
    private static final String TAG = USDKCallClient.TAG_USDK;

    /**
     * Both streams are taken from the socket in connect, handed to the writer and reader, and
     * closed and nulled by close.
     */
    protected OutputStream outputStream;

    protected DataInputStream inputStream;

    protected TcpPacketWriter packetWriter;

    protected TcpPacketReader packetReader;

    private Socket socket;

    private USDKOnTcpConnectionException connectionListener;


    /**
     * Turns each reader failure into a TcpErrorEvent that carries the reader's own code, so the
     * manager sees read errors and socket closes through one listener.
     */
    private USDKOnReadPacketExcption readPacketListener = new USDKOnReadPacketExcption() {

        @Override
        public void onReadPacketException(ReadPacketEvent readPacketEvent) {
            notifyConnectionException(new TcpErrorEvent(readPacketEvent.getCode()));
        }
    };


    /**
     * The listener is one-shot: notifyConnectionException clears it after its first event, so it
     * has to be set again after every notification.
     */
    public void setConnectionListener(USDKOnTcpConnectionException connectionListener) {
        this.connectionListener = connectionListener;
    }


    public void clearConnectionListener() {
        this.connectionListener = null;
    }


    /**
     * Returns true only when the socket came up and both workers were started; on any exception,
     * or a socket that is not connected, it closes whatever was built and returns false.
     * readSocketTimeout is passed to the reader as it is.
     */
    public boolean connect(Context context, String ip, int port, int readSocketTimeout) {
        boolean flag = false;

        try {
            Logger.infoWithTag(TAG, "创建Soket连接CS" + " ip:" + ip + "  port:" + port
                    + "  readSocketTimeout:" + readSocketTimeout);
            // This constructor resolves the host and connects before it returns, or throws, which
            // the catch below turns into a false result.
            socket = new Socket(ip, port);
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = socket.getOutputStream();
            packetWriter = new TcpPacketWriter(outputStream, context, socket);
            packetReader = new TcpPacketReader(inputStream, context, socket, readSocketTimeout);
            if (isSocketConnected()) {
                // Turns off Nagle's algorithm so small packets such as heartbeats go out at once
                // instead of waiting to be merged.
                socket.setTcpNoDelay(true);
                startReaderAndWriter();
                flag = true;
                return flag;
            }
        } catch (Exception e) {
            Logger.error(TAG, "create socket  Exception=" + e.getMessage());
            Logger.error(TAG, "create socket  Exception=" + e.toString());
            flag = false;
        }

        // Reached on both failure paths: the caught exception, and a socket built without error
        // that isSocketConnected still rejects.
        Logger.error(TAG, "create socket to connect is failed ");
        // Releases any half-built reader, writer, streams and socket; close also sends code 200 to
        // whatever listener is set at that moment.
        close();
        flag = false;
        return flag;
    }


    /**
     * Checks, in order, null, closed, not connected, input shut down and output shut down; the
     * first that holds makes the result false and logs that cause. An exception from any check
     * also gives false.
     */
    public boolean isSocketConnected() {
        boolean flag = true;
        boolean isClosed = false;
        boolean isConnected = true;
        boolean isInputShutdown = false;
        boolean isOutputShutdown = false;

        try {
            if (socket == null) {
                flag = false;
                Logger.infoWithTag(TAG, "套接字连接状态 是否关闭  socket=" + socket);
            } else {
                isClosed = socket.isClosed();
                if (isClosed) {
                    flag = false;
                    Logger.infoWithTag(TAG, "套接字连接状态 是否关闭  isClosed=" + isClosed);
                } else {
                    isConnected = socket.isConnected();
                    if (!isConnected) {
                        flag = false;
                        Logger.infoWithTag(TAG, "套接字连接状态 是否连接 isConnected=" + isConnected);
                    } else {
                        isInputShutdown = socket.isInputShutdown();
                        if (isInputShutdown) {
                            flag = false;
                            Logger.infoWithTag(TAG, "套接字连接状态 是否关闭输入流  isInputShutdown=" + isInputShutdown);
                        } else {
                            isOutputShutdown = socket.isOutputShutdown();
                            if (isOutputShutdown) {
                                flag = false;
                                Logger.infoWithTag(TAG, "套接字连接状态 是否关闭输出流 isOutputShutdown=" + isOutputShutdown);
                            } else {
                                flag = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            flag = false;
            Logger.infoWithTag(TAG, "异常 isConnection e = " + e.getLocalizedMessage());
        }

        return flag;
    }


    /**
     * Gives -1 when the socket is not connected or when reading the port throws, otherwise the
     * local port the socket is bound to.
     */
    public int getLocalPort() {
        int localport = -1;
        try {
            if (isSocketConnected()) {
                localport = socket.getLocalPort();
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLocalPort E=" + e.getMessage());
            localport = -1;
        }
        return localport;
    }


    /**
     * Does nothing before connect or after close, as the writer is null then; otherwise the
     * message is only queued, and the writer sends it later.
     */
    public void sendMessage(USDKYxMessage msg) {
        if (packetWriter != null) {
            Logger.infoWithTag(USDKCallClient.TAG_USDKTCPMANAGER, "send pack");
            packetWriter.enqueue(msg);
        }
    }


    private void startReaderAndWriter() {
        if (packetReader != null) {
            // The listener is attached before the reader starts, so a failure on the reader's
            // first read is not lost.
            packetReader.setOnReadPacketListener(this.readPacketListener);
            packetReader.start();
        }
        if (packetWriter != null) {
            packetWriter.start();
        }
    }


    /**
     * Can be called more than once: each part is shut down only if present and then nulled even if
     * its shutdown throws, so a later call finds nothing left to close.
     */
    public void close() {
        Logger.infoWithTag(USDKCallClient.TAG_USDK, "开始关闭TCP");
        if (packetReader != null) {
            try {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "packetReader.shutdown()");
                // The reader's listener is removed before shutdown, so stopping the reader does
                // not also report a read error on top of the 200 event below.
                packetReader.clearListener();
                packetReader.shutdown();
            } catch (Exception e) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "packetReader.shutdown() 异常e=" + e.getMessage());
            }
            packetReader = null;
        }

        if (packetWriter != null) {
            try {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "packetWriter.shutdown()");
                packetWriter.shutdown();
            } catch (Exception e) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "packetWriter.shutdown() 异常e=" + e.getMessage());
            }
            packetWriter = null;
        }

        if (inputStream != null) {
            try {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "reader.close()");
                inputStream.close();
            } catch (Exception e) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "reader.close() 异常e=" + e.getMessage());
            }
            inputStream = null;
        }

        if (outputStream != null) {
            try {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "writer.close()");
                outputStream.close();
            } catch (Exception e) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "writer.close() 异常e=" + e.getMessage());
            }
            outputStream = null;
        }

        if (socket != null) {
            try {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "socket.close()");
                socket.close();
            } catch (Exception e) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "socket.close() 异常e=" + e.getMessage());
            }
            socket = null;
        }
        // Code 200 marks a close made by this side; TcpManager's listener takes it as a deliberate
        // disconnect and does not reconnect.
        notifyConnectionException(new TcpErrorEvent(200));
    }


    /**
     * A null event or a missing listener is ignored. An exception thrown by the listener is
     * logged, and the listener is cleared either way.
     */
    private void notifyConnectionException(TcpErrorEvent event) {
        if (this.connectionListener != null && event != null) {
            try {
                this.connectionListener.onTcpConnectionException(event);
            } catch (Exception e) {
                Logger.infoWithTag(USDKCallClient.TAG_USDK, "notifyOnTcpConnectionException 异常e=" + e.getMessage());
            }
            clearConnectionListener();
        }
    }


    public Socket getSocket() {
        return socket;
    }
}
