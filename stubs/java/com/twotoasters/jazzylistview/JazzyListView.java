// Stand-in for JazzyListView (com.twotoasters.jazzylistview), used by the account, unit, group and
// service-device lists: a plain ListView that keeps the transition effect but does not animate.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {
    private int transitionEffect;

    public JazzyListView(Context context) {
        super(context);
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(int effect) {
        transitionEffect = effect;
    }
}
