/*
 * Spinner adapter for a locally defined pairing of a service type id and a name. Rows show only
 * the name, and the id stays on the item.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;

import com.belmeza.bladema.R;

import java.util.List;

public class ServiceDeviceTypeSpinnerAdapter extends BaseAdapter<ServiceDeviceTypeSpinnerAdapter.ServiceDeviceType> {

    List<ServiceDeviceType> datas;

    public ServiceDeviceTypeSpinnerAdapter(Context context, int layoutId, List<ServiceDeviceType> datas) {
        super(context, layoutId, datas);
        this.datas = datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, ServiceDeviceTypeSpinnerAdapter.ServiceDeviceType data) {
        // Only the name is rendered; the type id is not shown.
        holder.setTextForTv(R.id.tv_spinner_name, data.getServiceTypeName());
    }

    /**
     * Pairs a numeric service type id with its display name. Both are set by the constructor and
     * can be changed through setters.
     */
    public static class ServiceDeviceType {
        int serviceTypeId;
        String serviceTypeName;

        public int getServiceTypeId() {
            return serviceTypeId;
        }

        public void setServiceTypeId(int serviceTypeId) {
            this.serviceTypeId = serviceTypeId;
        }

        public String getServiceTypeName() {
            return serviceTypeName;
        }

        public void setServiceTypeName(String serviceTypeName) {
            this.serviceTypeName = serviceTypeName;
        }

        public ServiceDeviceType(int serviceTypeId, String serviceTypeName) {
            this.serviceTypeId = serviceTypeId;
            this.serviceTypeName = serviceTypeName;
        }
    }
}
