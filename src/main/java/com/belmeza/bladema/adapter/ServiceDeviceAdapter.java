/*
 * Binds one service device row: seven fields are placed directly into per-field format strings
 * without lookups, because the item already carries the owner and type names. A checkbox mirrors
 * ServiceDeviceMagActivity.checkList at the row's position.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.ServiceDeviceMagActivity;
import com.belmeza.bladema.response.ServiceDeviceResponse;
import com.belmeza.bladema.utils.Tools;

import java.util.List;

public class ServiceDeviceAdapter extends BaseAdapter<ServiceDeviceResponse.ServiceDeviceQuery.ServiceDevice> {

    List<ServiceDeviceResponse.ServiceDeviceQuery.ServiceDevice> datas;

    public ServiceDeviceAdapter(Context context, int layoutId, List<ServiceDeviceResponse.ServiceDeviceQuery.ServiceDevice> datas) {
        super(context, layoutId, datas);
        this.datas = datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, ServiceDeviceResponse.ServiceDeviceQuery.ServiceDevice data) {
        // The ""+ concatenation turns the id, name and remark into text, so a null value becomes
        // "null"; the other four values are passed to format as they are.
        holder.setTextForTv(R.id.tv_service_device_id, String.format(Tools.getString(R.string.service_device_id_for), "" + data.getServiceDeviceId()));
        holder.setTextForTv(R.id.tv_service_device_name, String.format(Tools.getString(R.string.service_device_name_for), "" + data.getServiceDeviceName()));
        holder.setTextForTv(R.id.tv_service_device_mark, String.format(Tools.getString(R.string.service_device_remark_for), "" + data.getServiceDeviceRemark()));
        holder.setTextForTv(R.id.tv_service_device_the, String.format(Tools.getString(R.string.service_device_user_for), data.getTheUserName()));
        holder.setTextForTv(R.id.tv_service_device_sn, String.format(Tools.getString(R.string.service_device_sn_for), data.getServiceDeviceSN()));
        holder.setTextForTv(R.id.tv_service_device_sim, String.format(Tools.getString(R.string.service_device_sim_for), data.getServiceDeviceSIM()));
        holder.setTextForTv(R.id.tv_service_device_type, String.format(Tools.getString(R.string.service_device_type_for), data.getServiceDeviceTypeName()));
        // The position indexes checkList, which needs an entry for every row. The listener is set
        // before the checked state so the write-back goes to this row's slot.
        final int poi = holder.getPosition();
        final CheckBox checkBox = (CheckBox) holder.getViewById(R.id.cx_service_device);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ServiceDeviceMagActivity.checkList.set(poi, isChecked);
            }
        });
        // Both branches set the box to the stored flag, and the listener then writes that same
        // value back.
        if (ServiceDeviceMagActivity.checkList.get(poi)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

    }
}
