/*
 * Fills one row per unit with its id, name and remark, and with the name of the owning account
 * when that account is in AccountResponse.AccountManagementQuery.threeAccounts. Each label comes
 * from a format string in resources. The row's checkbox is kept in step with UnitMagActivity's
 * static checkList, which holds one Boolean per row position. The checkbox writes its state into
 * checkList at the row's position and is then set from that same entry, so check marks survive
 * rebinding.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.UnitMagActivity;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.UnitResponse;
import com.belmeza.bladema.utils.Tools;

import java.util.List;

public class UnitAdapter extends BaseAdapter<UnitResponse.UnitQuery.Unit> {

    List<UnitResponse.UnitQuery.Unit> datas;

    public UnitAdapter(Context context, int layoutId, List<UnitResponse.UnitQuery.Unit> datas) {
        super(context, layoutId, datas);
        this.datas = datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, UnitResponse.UnitQuery.Unit data) {

        // Appending "" turns each value into a String for the format, so a null name or remark is
        // shown as the text null.
        holder.setTextForTv(R.id.tv_unit_id, String.format(Tools.getString(R.string.unit_id_for), data.getUnitId() + ""));

        holder.setTextForTv(R.id.tv_unit_name, String.format(Tools.getString(R.string.unit_name_for), data.getUnitName() + ""));

        holder.setTextForTv(R.id.tv_unit_mark, String.format(Tools.getString(R.string.unit_remark_for), data.getUnitRemark() + ""));

        // getaUnitId is matched against account ids in threeAccounts. If none match, tv_unit_the
        // stays empty. If several match, the last one wins.
        int theUserId = data.getaUnitId();
        // Cleared before the search so the label depends only on this unit and not on what the
        // view showed before.
        holder.setTextForTv(R.id.tv_unit_the, "");
        for (int i = 0; i < AccountResponse.AccountManagementQuery.threeAccounts.size(); i++) {
            if (theUserId == AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountId()) {

                holder.setTextForTv(R.id.tv_unit_the, String.format(Tools.getString(R.string.unit_the_user_for), AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountName()));
            }
        }

        final int poi = holder.getPosition();
        CheckBox checkBox = (CheckBox) holder.getViewById(R.id.cx_unit);

        // The listener is attached before the state is set below. If setChecked changes the state,
        // this listener fires and stores the same value back at poi.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UnitMagActivity.checkList.set(poi, isChecked);
            }
        });

        // checkList must hold an entry for every row position. An index past its end throws, and a
        // null entry fails when it is unboxed.
        if (UnitMagActivity.checkList.get(poi)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

}
