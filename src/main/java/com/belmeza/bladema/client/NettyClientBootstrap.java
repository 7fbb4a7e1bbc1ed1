/*
 * Keeps one TCP connection to a host and port with Netty, writes request buffers from short-lived
 * threads, sends heartbeats when writing goes idle, and reassembles framed replies for
 * AnalyticData. start() connects synchronously; on failure it calls repeateTcp(), which sleeps
 * three seconds and calls start() again, so the caller's thread stays in that loop until a connect
 * succeeds. channelInactive enters the same loop on a new thread, and isConnect gates every send.
 * When the static isRestart is set, each successful connect resends a login built from the
 * credentials stored on App.
 */
package com.belmeza.bladema.client;

import android.os.Message;
import android.util.Log;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.MainActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.analytic.AnalyticData;
import com.belmeza.bladema.request.HeartBeatRequest;
import com.belmeza.bladema.request.LoginRequest;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.Tools;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class NettyClientBootstrap implements Constant {

    /**
     * Milliseconds; compared against differences of System.currentTimeMillis().
     */
    public static final int HEART_BEAT_INTERVAL = 30000;
    private static final String TAG = "NettyClientBootstrap";
    /**
     * Time of the last heartbeat. Because it starts at 0, the first writer-idle event always sends
     * one.
     */
    private long lastTime = 0;
    private boolean isSendHeart = false;
    private boolean isConnect = false;

    private String host;
    private int port;
    private String serverName;
    public static boolean isRestart = false;

    /**
     * Stays true during the three-second sleep, so a repeateTcp call arriving meanwhile returns at
     * once instead of starting a second retry.
     */
    public boolean isRepeate = false;
    private Bootstrap bootstrap;
    private NioEventLoopGroup eventLoopGroup;
    public SocketChannel socketChannel;
    private ChannelFuture future = null;

    /**
     * Only configures the bootstrap; no connection exists until start() is called. The receive
     * allocator starts with 32768-byte buffers and adapts between 1024 and 65536 bytes.
     */
    public NettyClientBootstrap(int port, String host) {
        this.port = port;
        this.host = host;
        eventLoopGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.option(ChannelOption.MAX_MESSAGES_PER_READ, Integer.MAX_VALUE);
        bootstrap.option(ChannelOption.TCP_NODELAY, true);
        bootstrap.option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(1024, 32768, 65536));
        bootstrap.group(eventLoopGroup);
        bootstrap.remoteAddress(host, port);
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {
                //读空闲20秒、写空闲10秒时触发事件
                socketChannel.pipeline().addLast(new IdleStateHandler(20, 10, 0));
                // initChannel runs for every new connection, so each reconnect gets a fresh
                // handler whose reassembly state starts empty.
                socketChannel.pipeline().addLast(new NettyClientHandler());
            }
        });
    }

    //在子线程中发送数据
    public void startNetty(final ByteBuf msg) {
        Thread subThread = new Thread() {
            @Override
            public void run() {
                super.run();
               // When not connected, nothing is written and the buffer is left as passed in.
               if (isConnect) {
                    socketChannel.writeAndFlush(msg);
                    Log.e(TAG, "writeAndFlush(msg):");
                }

            }
        };
        subThread.start();
    }

    //在子线程中发送数据，发送后回调
    public void startNetty(final ByteBuf msg, final WriteCallBack writeCallBack) {
        Thread subThread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (isConnect) {
                    socketChannel.writeAndFlush(msg);
                    Log.e(TAG, "writeAndFlush(msg):");
                    // Runs as soon as writeAndFlush returns, without waiting on the returned
                    // future, so it signals that the write was queued rather than delivered. It is
                    // not called when disconnected.
                    writeCallBack.writeSuccess();
                }
            }

        };
        subThread.start();
    }

    public void start() {
        try {
            // Re-applied so that host and port changed through the setters take effect on this
            // attempt.
            bootstrap.remoteAddress(host, port);
            // sync() blocks this thread until the connect finishes; a failed connect normally
            // throws and lands in the catch below.
            future = bootstrap.connect(new InetSocketAddress(host, port)).sync();
            if (future.isSuccess()) {
                socketChannel = (SocketChannel) future.channel();
                Log.e(TAG, "connect server Success---------" + host + port);
                isConnect = true;
                if (isRestart) {
                    LoginRequest loginRequest = new LoginRequest(App.name, App.pwd, App.loginType);
                    startNetty(loginRequest.getBuf());
                }
                // Returning here is the only way to skip the reconnect call at the end.
                return;
            } else {
                Log.e(TAG, "TcpUnConnect------future is unConnect");
            }
        } catch (Exception e) {
            Log.e(TAG, "TcpUnConnect------" + e.toString());
        }
        //重连
        repeateTcp();
    }

    //自动重连
    public void repeateTcp() {
        if (!isRepeate) {
            //标记连接已断开
            if (isConnect) {
                isConnect = false;
            }
            isRepeate = true;
            try {
                TimeUnit.SECONDS.sleep(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isRepeate = false;
            // start() is called from inside this method, so retries run one after another on the
            // calling thread until a connection succeeds.
            start();
        }
    }

    public void close() {
        // Closing an open channel fires channelInactive, which starts the reconnect loop.
        if (future != null && future.channel() != null && future.channel().isOpen()) {
            future.channel().close();
        }
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Looks up a display name by position: if host matches ips[i], serverNames[i] is used, so the
     * two resource arrays must be parallel. With no match, serverName keeps its old value; if the
     * host appears more than once, the last match wins.
     */
    public void setHost(String host) {
        this.host = host;
        String[] serverNames = App.getApplication().getResources().getStringArray(R.array.serverName);
        String[] ips = App.getApplication().getResources().getStringArray(R.array.ip);
        for (int i = 0; i < ips.length; i++) {
            if (host.equals(ips[i])) {
                String serverName = serverNames[i];
                setServerName(serverName);
            }
        }

    }

    public int getPort() {
        return this.port;
    }

    public String getHost() {
        return this.host;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public class NettyClientHandler extends SimpleChannelInboundHandler<Object> {

        /**
         * Hex form of the latest chunk, used only to test for the frame header.
         */
        String byteBufString;
        /**
         * Accumulates the bytes of the frame currently being received; it is cleared only when a
         * new frame header arrives.
         */
        ByteBuf buf = Unpooled.buffer();
        /**
         * Length read from the current frame's header.
         */
        int dataBodyLength = 0;
        /**
         * Bytes received so far for the current frame, counted after the header.
         */
        int singleL = 0;
        /**
         * True from the moment a header is seen until the frame is handed to AnalyticData. While
         * it is true, a chunk starting with the header bytes is treated as continuation data.
         */
        boolean beingParsed = false;

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent e = (IdleStateEvent) evt;
                switch (e.state()) {
                    case WRITER_IDLE:
                        //写空闲时，距上次心跳超过30秒则发送心跳
                        long currentTime = System.currentTimeMillis();
                        // lastTime changes only when a heartbeat is sent. With idle events at 10,
                        // 20, 30, 40 and 50 s, heartbeats go out at 10 s and 50 s, because 40 − 10
                        // = 30 s is not greater than 30000 ms.
                        if (currentTime - lastTime > HEART_BEAT_INTERVAL && !isSendHeart) {
                            isSendHeart = true;
                            lastTime = currentTime;
                            startNetty(new HeartBeatRequest().getBuf());
                            isSendHeart = false;
                            // The OFF_LINE message is sent to the running main screen each time a
                            // heartbeat goes out.
                            if (Tools.getRunningActivityName().equals(MainActivityClassName)) {
                                Message msg = Message.obtain();
                                msg.arg1 = MainActivity.OFF_LINE;
                                MainActivity.handler.sendMessage(msg);
                            }
                            if (Tools.getRunningActivityName().equals(MainActivityStyleClassName)) {
                                Message msg = Message.obtain();
                                msg.arg1 = MainActivityStyle.OFF_LINE;
                                MainActivityStyle.handler.sendMessage(msg);
                            }
                        }

                        break;
                }
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object baseMsg) throws Exception {
            if (baseMsg instanceof ByteBuf) {
                byteBufString = ByteBufUtil.hexDump((ByteBuf) baseMsg);
                //如果上次数据没有解析完毕，本块是其后续数据，不是新帧
                if (byteBufString.startsWith("fafb") && !beingParsed) {
                    // The two marker bytes and the four length bytes are consumed from this chunk,
                    // so singleL below counts only bytes after the length field.
                    beingParsed = true;
                    dataBodyLength = 0;
                    singleL = 0;
                    buf.clear();
                    //跳过帧头，读取数据体长度
                    ((ByteBuf) baseMsg).readByte();
                    ((ByteBuf) baseMsg).readByte();
                    byte[] lengthByte = new byte[]{((ByteBuf) baseMsg).readByte(), ((ByteBuf) baseMsg).readByte(), ((ByteBuf) baseMsg).readByte(), ((ByteBuf) baseMsg).readByte()};
                    dataBodyLength = Tools.bytesToInt(lengthByte, 0);
                    Log.i("dataBodyLength", "dataBodyLength:" + dataBodyLength);
                }
                // Example: dataBodyLength 100 and a first chunk with 60 bytes left after the
                // header gives singleL 60, which is buffered; a second chunk of 41 makes singleL
                // 101 > 100, so the frame is parsed.
                singleL = ((ByteBuf) baseMsg).readableBytes() + singleL;
                Log.i("dataBodyLength_singleL", "singleL:" + singleL);

                if (singleL > dataBodyLength) {//数据体与帧尾0x0D已收齐
                    buf.writeBytes((ByteBuf) baseMsg);
                    // The whole accumulated buffer is handed over together with the header length;
                    // the created object is not kept.
                    new AnalyticData(buf, dataBodyLength);
                    // Clearing the flag lets the next chunk that starts with the header begin a
                    // new frame.
                    beingParsed = false;
                } else {
                    buf.writeBytes((ByteBuf) baseMsg);
                }
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            Log.e(TAG, "TcpHandler--" + "RepeatConnect");
            //重连（在子线程中，不阻塞I/O线程）
            new Thread() {
                @Override
                public void run() {
                    repeateTcp();
                }
            }.start();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            super.exceptionCaught(ctx, cause);
            Log.e(TAG, "TcpHandler--ErrorConnect" + "--" + cause.toString());
            //关闭连接，由channelInactive重连
            ctx.close();
        }
    }

    /**
     * Passed to the two-argument startNetty; writeSuccess runs on that method's worker thread once
     * the write is queued.
     */
    public interface WriteCallBack {
        public void writeSuccess();
    }
}
