/*
 * Spinner adapter whose rows show only each ExpireBean's name; each bean also carries integer
 * expire and minExpire values on the item.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;

import com.belmeza.bladema.R;

import java.util.List;

public class DeviceExpireSpinnerAdapter extends BaseAdapter<DeviceExpireSpinnerAdapter.ExpireBean> {

    List<ExpireBean> datas;

    public DeviceExpireSpinnerAdapter(Context context, int layoutId, List<ExpireBean> datas) {
        super(context, layoutId, datas);
        this.datas = datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, ExpireBean data) {
        // Only the name is rendered; expire and minExpire are not shown.
        holder.setTextForTv(R.id.tv_spinner_name, data.getExpireName());
    }

    /**
     * Holds a display name and two integers, all of which can be changed through setters.
     */
    public static class ExpireBean {

        int minExpire;

        public int getMinExpire() {
            return minExpire;
        }

        public void setMinExpire(int minExpire) {
            this.minExpire = minExpire;
        }

        String expireName;
        int expire;

        public String getExpireName() {
            return expireName;
        }

        public void setExpireName(String expireName) {
            this.expireName = expireName;
        }

        public int getExpire() {
            return expire;
        }

        public void setExpire(int expire) {
            this.expire = expire;
        }

        /**
         * This constructor leaves minExpire at its int default of 0.
         */
        public ExpireBean(String expireName, int expire) {
            this.expireName = expireName;
            this.expire = expire;
        }

        public ExpireBean(String expireName, int expire, int minExpire) {
            this.expireName = expireName;
            this.expire = expire;
            this.minExpire = minExpire;
        }
    }
}
