// Stand-in for OkGo's FileCallback (com.lzy.okgo), used by MainActivity and MainActivityStyle to
// download the update into <external storage>/download/, named after the URL's last path segment.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;

public abstract class FileCallback extends Callback<File> {
    @Override
    public File convertResponse(okhttp3.Response response, Call call) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        dir.mkdirs();
        List<String> segments = call.request().url().pathSegments();
        // Names the file only from the URL's last path segment, whereas OkGo's FileCallback first
        // takes the name from a Content-Disposition header when the response has one.
        File file = new File(dir, segments.get(segments.size() - 1));
        long total = response.body().contentLength();
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                final Progress progress = new Progress();
                progress.currentSize = current;
                progress.totalSize = total;
                OkGo.getInstance().post(call, new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(progress);
                    }
                });
            }
        }
        return file;
    }
}
