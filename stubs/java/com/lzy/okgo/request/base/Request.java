// Stand-in for OkGo's request base class (com.lzy.okgo), used by MainActivity and MainActivityStyle:
// runs the request on OkHttp's threads and posts every callback to the main thread.
package com.lzy.okgo.request.base;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;

    protected Request(String url) {
        this.url = url;
    }

    public void execute(final Callback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Call call = okGo.getOkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build());
        Runnable start = new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call c, IOException e) {
                        error();
                    }

                    @Override
                    public void onResponse(Call c, okhttp3.Response response) {
                        try {
                            if (!response.isSuccessful()) {
                                error();
                                return;
                            }
                            final T body = callback.convertResponse(response, call);
                            okGo.post(call, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(new Response<>(body));
                                }
                            });
                        } catch (IOException e) {
                            error();
                        } finally {
                            response.close();
                        }
                    }

                    private void error() {
                        okGo.post(call, new Runnable() {
                            @Override
                            public void run() {
                                // The error callback gets a null body and nothing else, whereas
                                // OkGo's error Response also carries the exception and the raw
                                // call and response.
                                callback.onError(new Response<T>(null));
                            }
                        });
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            okGo.post(call, start);
        }
    }
}
