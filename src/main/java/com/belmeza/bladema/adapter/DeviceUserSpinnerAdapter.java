/*
 * Spinner adapter that lists accounts by name, writing each Account's getAccountName into the
 * row's tv_spinner_name view.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;

import com.belmeza.bladema.R;
import com.belmeza.bladema.response.AccountResponse;

import java.util.List;

public class DeviceUserSpinnerAdapter extends BaseAdapter<AccountResponse.AccountManagementQuery.Account> {

    List<AccountResponse.AccountManagementQuery.Account> datas;

    public DeviceUserSpinnerAdapter(Context context, int layoutId, List<AccountResponse.AccountManagementQuery.Account> datas) {
        super(context, layoutId, datas);
        this.datas=datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, AccountResponse.AccountManagementQuery.Account data) {
        // Only the account name is shown; the id and other account fields stay on the item.
        holder.setTextForTv(R.id.tv_spinner_name, data.getAccountName());
    }
}
