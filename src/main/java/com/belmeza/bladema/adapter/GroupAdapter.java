/*
 * Binds one group row. The id, name and remark go through format strings, the owner's name is
 * looked up in the static threeAccounts list by the group's aGroupId, and the tape flag becomes on
 * or off text. A checkbox mirrors GroupMagActivity.checkList at the row's position.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.GroupMagActivity;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.GroupResponse;
import com.belmeza.bladema.utils.Tools;

import java.util.List;

public class GroupAdapter extends BaseAdapter<GroupResponse.GroupQuery.Group> {

    List<GroupResponse.GroupQuery.Group> datas;

    public GroupAdapter(Context context, int layoutId, List<GroupResponse.GroupQuery.Group> datas) {
        super(context, layoutId, datas);
        this.datas=datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, GroupResponse.GroupQuery.Group data) {
        // The ""+ concatenation turns each value into text, so a null name or remark shows as
        // "null".
        holder.setTextForTv(R.id.tv_group_id, String.format(Tools.getString(R.string.group_id_for),""+data.getGroupId()));
        holder.setTextForTv(R.id.tv_group_name, String.format(Tools.getString(R.string.group_name_for),""+data.getGroupName()));
        holder.setTextForTv(R.id.tv_group_mark, String.format(Tools.getString(R.string.group_remark_for),""+data.getGroupRemark()));
        int theUserId=data.getaGroupId();
        // The owner label is cleared first, so an unmatched owner id leaves it empty; if several
        // accounts share the id, the last one in the list wins.
        holder.setTextForTv(R.id.tv_group_the, "");
        for(int i=0;i<AccountResponse.AccountManagementQuery.threeAccounts.size();i++){
            if(theUserId==AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountId()){
                holder.setTextForTv(R.id.tv_group_the, String.format(Tools.getString(R.string.group_the_user_for),
                        AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountName()));
            }
        }
        // A tape value of 0 shows the off text and 1 shows the on text; any other value leaves the
        // label empty. The inner text is passed through String.format before it fills the
        // group_tape format.
        holder.setTextForTv(R.id.tv_group_tape, "");
        if(data.getGroupTape()==0){
            holder.setTextForTv(R.id.tv_group_tape, String.format(Tools.getString(R.string.group_tape),String.format(Tools.getString(R.string.group_tape_off))));
        }else if(data.getGroupTape()==1){
            holder.setTextForTv(R.id.tv_group_tape, String.format(Tools.getString(R.string.group_tape),String.format(Tools.getString(R.string.group_tape_on))));
        }
        // The position indexes checkList, which needs an entry for every row. The listener is
        // replaced before the state is set, so the change that fires writes back into this row's
        // slot.
        final int poi=holder.getPosition();
        final CheckBox checkBox=(CheckBox) holder.getViewById(R.id.cx_group);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GroupMagActivity.checkList.set(poi,isChecked);
            }
        });
        // Both branches set the box to the stored flag, and either call fires the new listener,
        // which stores that same value back.
        if(GroupMagActivity.checkList.get(poi)){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }

    }
}
