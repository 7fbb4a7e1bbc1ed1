// Stand-in for the OkGo HTTP library (com.lzy.okgo), used by App, MainActivity and MainActivityStyle
// for the update check and the update download. Hands requests on to OkHttp.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        return this;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Runs r on the main thread unless call has been cancelled by then. */
    public void post(final Call call, final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    r.run();
                }
            }
        });
    }

    public void cancelAll() {
        client.dispatcher().cancelAll();
    }
}
