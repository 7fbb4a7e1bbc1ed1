/*
 * Generic list adapter that inflates one row layout per recycled view and hands each row to a
 * subclass through setViewDetails. getView either inflates a new row and tags it with a new
 * ViewHolder, or takes back the holder tagged on a recycled row. It then stores the current
 * position in the holder and passes the item at that position to setViewDetails. The holder caches
 * views by id, so rebinding a recycled row does not search its views again.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Common adapter for the lists and spinners: subclasses fill a row in setViewDetails.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    private Context context;
    private int layoutId;
    private List<T> datas;

    public BaseAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty and the adapter shows no rows; getItem still reads the list
        // directly.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            // The holder rides on the row view's tag, so a recycled row brings its cached lookups
            // back with it.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, because a recycled holder still carries the position of the row it
        // showed before.
        holder.position = position;
        setViewDetails(holder, getItem(position));
        return convertView;
    }

    public abstract void setViewDetails(ViewHolder holder, T data);

    public static class ViewHolder {
        private final View convertView;
        private final SparseArray<View> views = new SparseArray<>();
        private int position;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        /**
         * Looks the id up in the row the first time and keeps the view in the SparseArray for
         * later binds of the same row.
         */
        public View getViewById(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        public void setTextForTv(int viewId, String text) {
            ((TextView) getViewById(viewId)).setText(text);
        }

        public void setViewVisibility(int viewId, int visibility) {
            getViewById(viewId).setVisibility(visibility);
        }

        public int getPosition() {
            return position;
        }
    }
}
