// Stand-in for the ZLoading library's animation types (com.zyao89.view.zloading), used by LoadingUtils.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    SNAKE_CIRCLE
}
