// Stand-in for OkGo's callback base (com.lzy.okgo), used through StringCallback and FileCallback
// by MainActivity and MainActivityStyle. All methods but convertResponse run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;

import okhttp3.Call;

public abstract class Callback<T> {
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** Runs on OkHttp's thread and reads the successful response into T. */
    public abstract T convertResponse(okhttp3.Response response, Call call) throws IOException;
}
