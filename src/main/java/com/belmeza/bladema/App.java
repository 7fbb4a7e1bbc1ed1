/*
 * Holds process-wide static state that any class can read or set: the TCP server endpoint, the
 * login name, password and type, priority labels and an active flag. onCreate stores the instance,
 * registers the activity tracker from Tools and starts crash reporting and the OkGo HTTP client.
 * getNettyInstance builds one NettyClientBootstrap from TCP_PORT and TCP_IP on its first call, so
 * both must be set before then.
 */
package com.belmeza.bladema;

import android.app.Application;

import com.belmeza.bladema.client.NettyClientBootstrap;
import com.belmeza.bladema.utils.Tools;
import com.lzy.okgo.OkGo;
import com.tencent.bugly.crashreport.CrashReport;

import io.netty.channel.nio.NioEventLoopGroup;

public class App extends Application {

    private static App application; //可以在任何地方得到
    public static String TCP_IP = "203.0.113.19";
    public static int TCP_PORT = 51041;
    public static String name;  //用户名称
    private static NettyClientBootstrap nettyClientBootstrap;
    public static int userType;
    public static String pwd;

    /**
     * Labels indexed by priority level, from 0 for ordinary to 4 for highest.
     */
    public static String[] priority={"普通","VIP1","VIP2","VIP3","最高优先级"};
    public static String loginType = "manager";//登陆类型
    public static boolean isActive = false;

    // 单例双重校验锁
    public static NettyClientBootstrap getNettyInstance() {
        // The outer check skips the lock once the client exists; the inner check stops two threads
        // that both saw null from each building one.
        if (nettyClientBootstrap == null) {
            synchronized (NioEventLoopGroup.class) {
                if (nettyClientBootstrap == null) {
                    nettyClientBootstrap = new NettyClientBootstrap(TCP_PORT, TCP_IP);
                }
            }
        }
        return nettyClientBootstrap;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        registerActivityLifecycleCallbacks(Tools.ACTIVITY_TRACKER);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        OkGo.getInstance().init(application);


    }

    public static App getApplication(){
        return application;
    }
}
