/*
 * Binds one device row. Basic fields are shown as a localized label, a colon and the value, and
 * the user, unit, group and type ids are turned into names by linear scans of the static lists in
 * AccountResponse, UnitResponse, GroupResponse and DeviceResponse. Two per-position lists in
 * DeviceMagActivity carry state across binds: checkList for the selection checkbox and isDetails
 * for whether the row's extra fields are expanded. The click handler flips isDetails together with
 * the visibility, and every bind re-applies both from those lists.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.DeviceResponse;
import com.belmeza.bladema.response.GroupResponse;
import com.belmeza.bladema.response.UnitResponse;
import com.belmeza.bladema.utils.Tools;

import java.util.List;

public class DeviceAdapter extends BaseAdapter<DeviceResponse.DeviceQuery.Device> {

    /**
     * Holds the same list reference that is passed to the superclass.
     */
    List<DeviceResponse.DeviceQuery.Device> datas;

    public DeviceAdapter(Context context, int layoutId, List<DeviceResponse.DeviceQuery.Device> datas) {
        super(context, layoutId, datas);
        this.datas = datas;
    }

    @Override
    public void setViewDetails(final ViewHolder holder, DeviceResponse.DeviceQuery.Device data) {
        // Values are appended by string concatenation, so a null field prints as "null".
        holder.setTextForTv(R.id.tv_device_id, Tools.getString(R.string.device_id) + ":" + data.getDeviceId());
        holder.setTextForTv(R.id.tv_device_name, Tools.getString(R.string.device_name) + ":" + data.getDeviceName());
        holder.setTextForTv(R.id.tv_device_sn, Tools.getString(R.string.device_sn) + ":" + data.getDeviceSN());
        holder.setTextForTv(R.id.tv_device_number, Tools.getString(R.string.device_number_in) + ":" + data.getDeviceNumberIn());
        holder.setTextForTv(R.id.tv_device_sim, Tools.getString(R.string.device_sim) + ":" + data.getDeviceSIM());
        holder.setTextForTv(R.id.tv_device_renew, Tools.getString(R.string.device_renew_date) + ":" + data.getDeviceRenew());
        holder.setTextForTv(R.id.tv_device_server, Tools.getString(R.string.device_server_date) + ":" + data.getDeviceServer());
        holder.setTextForTv(R.id.tv_device_register, Tools.getString(R.string.device_register_date) + ":" + data.getDeviceRegister());
        holder.setTextForTv(R.id.tv_device_remark, Tools.getString(R.string.device_remark) + ":" + data.getDeviceRemark());
        int theUserId = data.getDeviceUserId();
        // The label is cleared first, so a device whose user id is not in threeAccounts shows an
        // empty label; if several accounts share the id, the last one in the list wins.
        holder.setTextForTv(R.id.tv_device_user, "");
        for (int i = 0; i < AccountResponse.AccountManagementQuery.threeAccounts.size(); i++) {
            if (theUserId == AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountId()) {
                holder.setTextForTv(R.id.tv_device_user, Tools.getString(R.string.device_user) + ":" +
                        AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountName());
            }
        }
        // The unit name is resolved the same way: the label is empty when no unit matches, and the
        // last match wins.
        holder.setTextForTv(R.id.tv_device_unit, "");
        for (int i = 0; i < UnitResponse.UnitQuery.units.size(); i++) {
            if (data.getDeviceUnitId() == UnitResponse.UnitQuery.units.get(i).getUnitId()) {
                holder.setTextForTv(R.id.tv_device_unit, Tools.getString(R.string.device_unit) + ":" +
                        UnitResponse.UnitQuery.units.get(i).getUnitName());
            }
        }
        holder.setTextForTv(R.id.tv_device_gruop, "");
        for (int i = 0; i < GroupResponse.GroupQuery.groups.size(); i++) {
            if (data.getDeviceGroupId() == GroupResponse.GroupQuery.groups.get(i).getGroupId()) {
                holder.setTextForTv(R.id.tv_device_gruop, Tools.getString(R.string.device_group) + ":" +
                        GroupResponse.GroupQuery.groups.get(i).getGroupName());
            }
        }
        // A calls value of 0 shows the off text and 1 shows the on text; any other value leaves
        // the label empty.
        holder.setTextForTv(R.id.tv_device_calls, "");
        if(data.getDeviceCallsPer()==0){
            holder.setTextForTv(R.id.tv_device_calls, Tools.getString(R.string.device_calls) + ":" +
                    Tools.getString(R.string.device_calls_off));
        }else if(data.getDeviceCallsPer()==1){
            holder.setTextForTv(R.id.tv_device_calls, Tools.getString(R.string.device_calls) + ":" +
                    Tools.getString(R.string.device_calls_on));
        }

        // The type id is matched against the static device type list, and an unmatched id gives an
        // empty label.
        int deviceTypeId = data.getDeviceType();
        holder.setTextForTv(R.id.tv_device_type, "");
        for (int i = 0; i < DeviceResponse.DeviceTypeQuery.deviceTypes.size(); i++) {
            if (deviceTypeId == DeviceResponse.DeviceTypeQuery.deviceTypes.get(i).getDeviceTypeId()) {
                holder.setTextForTv(R.id.tv_device_type, Tools.getString(R.string.device_type) + ":" +
                        DeviceResponse.DeviceTypeQuery.deviceTypes.get(i).getDeviceTypeName());
            }
        }
        // The position indexes both checkList and isDetails, so each list needs an entry for every
        // row. The listener is set before setChecked so the write-back lands in this row's slot.
        final int poi = holder.getPosition();
        final CheckBox checkBox = (CheckBox) holder.getViewById(R.id.cx_device);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeviceMagActivity.checkList.set(poi, isChecked);

            }
        });
        checkBox.setChecked(DeviceMagActivity.checkList.get(poi));
        // The handler reads isDetails when clicked, not when bound. If the flag is true, the extra
        // fields are hidden and the text becomes device_details; otherwise they are shown and the
        // text becomes device_fewer. The flag is then flipped, so the next bind restores the same
        // state.
        final TextView device_details = (TextView) holder.getViewById(R.id.device_details);
        device_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceMagActivity.isDetails.get(poi)) {
                    setViewVisibility(holder,View.GONE);
                    device_details.setText(Tools.getString(R.string.device_details));
                    DeviceMagActivity.isDetails.set(poi,false);
                } else {
                    setViewVisibility(holder,View.VISIBLE);
                    device_details.setText(Tools.getString(R.string.device_fewer));
                    DeviceMagActivity.isDetails.set(poi,true);
                }
            }
        });
        // The stored state is re-applied on every bind. For example, a row at position 3 with
        // isDetails true shows all detail fields and the device_fewer text even after it is
        // rebound.
        setViewVisibility(holder,DeviceMagActivity.isDetails.get(poi)?View.VISIBLE:View.GONE);
        device_details.setText(DeviceMagActivity.isDetails.get(poi)?Tools.getString(R.string.device_fewer):Tools.getString(R.string.device_details));
    }

    /**
     * Switches all detail text views together. The name, serial number and user labels are not in
     * this set, so they stay visible when the row is collapsed.
     */
    private void setViewVisibility(ViewHolder holder,int Visibility){
        holder.setViewVisibility(R.id.tv_device_number, Visibility);
        holder.setViewVisibility(R.id.tv_device_sim, Visibility);
        holder.setViewVisibility(R.id.tv_device_renew, Visibility);
        holder.setViewVisibility(R.id.tv_device_server, Visibility);
        holder.setViewVisibility(R.id.tv_device_register, Visibility);
        holder.setViewVisibility(R.id.tv_device_remark, Visibility);
        holder.setViewVisibility(R.id.tv_device_id, Visibility);
        holder.setViewVisibility(R.id.tv_device_unit, Visibility);
        holder.setViewVisibility(R.id.tv_device_gruop, Visibility);
        holder.setViewVisibility(R.id.tv_device_calls, Visibility);
        holder.setViewVisibility(R.id.tv_device_type, Visibility);
    }
}
