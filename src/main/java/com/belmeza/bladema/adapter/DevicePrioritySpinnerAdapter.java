/*
 * Spinner adapter that lists units by name, writing each Unit's getUnitName into tv_spinner_name,
 * with the same binding as DeviceUnitSpinnerAdapter.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;

import com.belmeza.bladema.R;
import com.belmeza.bladema.response.UnitResponse;

import java.util.List;

public class DevicePrioritySpinnerAdapter extends BaseAdapter<UnitResponse.UnitQuery.Unit> {

    List<UnitResponse.UnitQuery.Unit> datas;

    public DevicePrioritySpinnerAdapter(Context context, int layoutId, List<UnitResponse.UnitQuery.Unit> datas) {
        super(context, layoutId, datas);
        this.datas=datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, UnitResponse.UnitQuery.Unit data) {
        // Only the name is shown; the unit id stays on the item.
        holder.setTextForTv(R.id.tv_spinner_name, data.getUnitName());
    }
}
