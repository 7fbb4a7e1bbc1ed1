/*
 * Spinner adapter that lists device types by name, writing each DeviceType's getDeviceTypeName
 * into the row's tv_spinner_name view.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;

import com.belmeza.bladema.R;
import com.belmeza.bladema.response.DeviceResponse;

import java.util.List;

public class DeviceTypeSpinnerAdapter extends BaseAdapter<DeviceResponse.DeviceTypeQuery.DeviceType> {

    List<DeviceResponse.DeviceTypeQuery.DeviceType> datas;

    public DeviceTypeSpinnerAdapter(Context context, int layoutId, List<DeviceResponse.DeviceTypeQuery.DeviceType> datas) {
        super(context, layoutId, datas);
        this.datas=datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, DeviceResponse.DeviceTypeQuery.DeviceType data) {
        // Only the type name is shown; the type id stays on the item.
        holder.setTextForTv(R.id.tv_spinner_name, data.getDeviceTypeName());
    }
}
