/*
 * Spinner adapter that shows each group's name in the single tv_spinner_name view of its row
 * layout.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;

import com.belmeza.bladema.R;
import com.belmeza.bladema.response.GroupResponse;

import java.util.List;

public class DeviceGroupSpinnerAdapter extends BaseAdapter<GroupResponse.GroupQuery.Group> {

    /**
     * Holds the same list reference that is passed to the superclass.
     */
    List<GroupResponse.GroupQuery.Group> datas;

    public DeviceGroupSpinnerAdapter(Context context, int layoutId, List<GroupResponse.GroupQuery.Group> datas) {
        super(context, layoutId, datas);
        this.datas = datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, GroupResponse.GroupQuery.Group data) {
        holder.setTextForTv(R.id.tv_spinner_name, data.getGroupName());
    }
}
