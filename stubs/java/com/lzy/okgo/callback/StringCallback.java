// Stand-in for OkGo's StringCallback (com.lzy.okgo), used by MainActivity and MainActivityStyle
// for the version files.
package com.lzy.okgo.callback;

import java.io.IOException;

import okhttp3.Call;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response, Call call) throws IOException {
        return response.body().string();
    }
}
