/*
 * Arranges menu items in a square. setMenuItemIconsAndTexts builds one clickable vertical item per
 * icon; onMeasure sizes the view as a square of its smaller side and each item as a quarter of
 * that side; onLayout spreads the items evenly on a circle starting at the top. A tap on an item
 * goes to the registered listener together with the item's index.
 */
package com.belmeza.bladema.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Round menu: one item (icon above text) per entry, placed on a circle clockwise from the top.
 */
public class CircleMenuLayout extends ViewGroup {

    private OnMenuItemClickListener mOnMenuItemClickListener;

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setMenuItemIconsAndTexts(int[] resIds, String[] texts) {
        // Earlier items are dropped, so the call can be repeated; texts needs at least as many
        // entries as resIds.
        removeAllViews();
        for (int i = 0; i < resIds.length; i++) {
            // A separate copy for each item, captured by its click listener, so each item reports
            // its own index.
            final int pos = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            // Pressed state of the clickable item reaches the icon, so the selector shows it.
            item.setClickable(true);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(resIds[i]);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // With height weight 1 the icon fills whatever height the single-line text leaves.
            item.addView(icon, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            TextView text = new TextView(getContext());
            text.setText(texts[i]);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            item.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemClick(v, pos);
                    }
                }
            });
            addView(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An unbounded or zero width falls back to the screen width; an unbounded or zero height
        // falls back to the width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
            height = width;
        }
        int d = Math.min(width, height);
        setMeasuredDimension(d, d);
        // Each child is measured at exactly d/4 by d/4: d = 800 gives 200-pixel items.
        int itemSpec = MeasureSpec.makeMeasureSpec(d / 4, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(itemSpec, itemSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int d = getMeasuredWidth();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int size = child.getMeasuredWidth();
            // Item centres lie on a circle of radius (d - size)/2, so items reach the edge without
            // crossing it. Example: d = 800, size = 200, count = 4 gives radius 300; item 0 at -90
            // degrees lands at left 300, top 0, and item 1 at 0 degrees at left 600, top 300.
            double radius = (d - size) / 2.0;
            // Because screen y grows downward, -90 degrees is the top and increasing angles run
            // clockwise; with no children the loop does not run, so count is never used as a
            // divisor.
            double angle = Math.toRadians(-90 + 360.0 * i / count);
            int left = (int) Math.round(d / 2.0 + radius * Math.cos(angle) - size / 2.0);
            int top = (int) Math.round(d / 2.0 + radius * Math.sin(angle) - size / 2.0);
            child.layout(left, top, left + size, top + size);
        }
    }
}
