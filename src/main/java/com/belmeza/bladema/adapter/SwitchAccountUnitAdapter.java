/*
 * Binds one unit row per list entry, with a button that moves the unit between UserMagActivity's
 * static parentList and childList. The pCType given at construction picks the side. With 0 the
 * button reads add and moves the row from parentList to the end of childList; with 1 it reads
 * remove and moves the row back. After each move both static adapters are told to redraw, so the
 * two lists stay in step.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.UserMagActivity;
import com.belmeza.bladema.response.UnitResponse;
import com.belmeza.bladema.utils.Tools;

import java.util.List;

public class SwitchAccountUnitAdapter extends BaseAdapter<UnitResponse.UnitQuery.Unit> {

    List<UnitResponse.UnitQuery.Unit> datas;
    int pCType;

    public SwitchAccountUnitAdapter(Context context, int layoutId, List<UnitResponse.UnitQuery.Unit> datas, int pCType) {
        super(context, layoutId, datas);
        this.datas = datas;
        this.pCType = pCType;
    }

    @Override
    public void setViewDetails(ViewHolder holder, UnitResponse.UnitQuery.Unit data) {

        holder.setTextForTv(R.id.tv_name, data.getUnitName());

        // poi is fixed when the row is bound and indexes the source list at click time, so it
        // relies on the redraw after every move to rebind rows with their new positions. For any
        // pCType other than 0 or 1 the label is never set, and a click only redraws both lists.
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
                    UserMagActivity.childList.add(UserMagActivity.parentList.remove(poi));
                } else if (pCType == 1) {
                    UserMagActivity.parentList.add(UserMagActivity.childList.remove(poi));
                }
                UserMagActivity.parentSwitchAdapter.notifyDataSetChanged();
                UserMagActivity.childSwitchAdapter.notifyDataSetChanged();
            }
        });

    }
}
