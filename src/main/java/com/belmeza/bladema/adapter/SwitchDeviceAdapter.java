/*
 * Binds a mixed list of groups and devices, with a button that moves an entry between
 * DeviceMagActivity's static parentList and childList. Each row shows a group name or a device
 * name, chosen by the entry's exact runtime class. pCType 0 labels the button add and moves the
 * entry from parentList to the end of childList. pCType 1 labels it remove and moves the entry
 * back. After a move both static adapters are told to redraw.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.response.DeviceResponse;
import com.belmeza.bladema.response.GroupResponse;
import com.belmeza.bladema.utils.Tools;

import java.util.List;

public class SwitchDeviceAdapter extends BaseAdapter<Object> {

    List<Object> datas;
    int pCType;

    public SwitchDeviceAdapter(Context context, int layoutId, List<Object> datas, int pCType) {
        super(context, layoutId, datas);
        this.datas = datas;
        this.pCType = pCType;
    }

    @Override
    public void setViewDetails(ViewHolder holder, Object data) {

        // The class test is exact equality, not instanceof. A subclass of Group or Device, or any
        // other type, matches neither branch, and tv_name is then not set here.
        if (data.getClass().equals(GroupResponse.GroupQuery.Group.class)) {
            holder.setTextForTv(R.id.tv_name, ((GroupResponse.GroupQuery.Group) data).getGroupName());
        } else if (data.getClass().equals(DeviceResponse.DeviceQuery.Device.class)) {
            holder.setTextForTv(R.id.tv_name, ((DeviceResponse.DeviceQuery.Device) data).getDeviceName());
        }

        // poi is captured at bind time and is removed from the source list on click. Correct moves
        // therefore depend on both lists being redrawn after each move, as the listener does. Any
        // pCType other than 0 or 1 leaves the label unset, and a click then only redraws.
        final int poi = holder.getPosition();
        TextView btn_switch = (TextView) holder.getViewById(R.id.btn_switch);

        if (pCType == 0) {
            btn_switch.setText(Tools.getString(R.string.add));
        } else if (pCType == 1) {
            btn_switch.setText(Tools.getString(R.string.remove));
        }

        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pCType == 0) {
                    DeviceMagActivity.childList.add(DeviceMagActivity.parentList.remove(poi));
                } else if (pCType == 1) {
                    DeviceMagActivity.parentList.add(DeviceMagActivity.childList.remove(poi));
                }
                DeviceMagActivity.parentSwitchAdapter.notifyDataSetChanged();
                DeviceMagActivity.childSwitchAdapter.notifyDataSetChanged();
            }
        });

    }

}
