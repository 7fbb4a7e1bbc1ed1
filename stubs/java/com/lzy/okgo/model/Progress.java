// Stand-in for OkGo's download progress (com.lzy.okgo), used by MainActivity and MainActivityStyle.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
}
