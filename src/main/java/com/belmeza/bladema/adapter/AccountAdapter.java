/*
 * Fills one account row: the account's fields are formatted into labelled text views, the name of
 * the account above it is worked out, and a checkbox is bound to a per-position flag in
 * UserMagActivity.checkList. The parent label is written in stages, and each later match
 * overwrites the earlier one, so the order of the checks decides which name shows.
 */
package com.belmeza.bladema.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.activity.UserMagActivity;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.LoginResponse;

import java.util.List;

public class AccountAdapter extends BaseAdapter<AccountResponse.AccountManagementQuery.Account> {

    /**
     * Holds the same list reference that is passed to the superclass; it is scanned on each bind
     * to turn a parent account id into a name.
     */
    List<AccountResponse.AccountManagementQuery.Account> datas;

    public AccountAdapter(Context context, int layoutId, List<AccountResponse.AccountManagementQuery.Account> datas) {
        super(context, layoutId, datas);
        this.datas=datas;
    }

    @Override
    public void setViewDetails(ViewHolder holder, AccountResponse.AccountManagementQuery.Account data) {
        // The ""+ concatenation turns each value into text before formatting, so a null field
        // shows as "null".
        holder.setTextForTv(R.id.tv_user_id, String.format(App.getApplication().getResources().getString(R.string.user_id),""+data.getAccountId()));
        holder.setTextForTv(R.id.tv_user_name, String.format(App.getApplication().getResources().getString(R.string.user_name),""+data.getAccountName()));
        holder.setTextForTv(R.id.tv_user_pwd, String.format(App.getApplication().getResources().getString(R.string.user_pwd),""+data.getAccountPwd()));
        holder.setTextForTv(R.id.tv_user_creat, String.format(App.getApplication().getResources().getString(R.string.user_creat),""+data.getCreationDate()));
        holder.setTextForTv(R.id.tv_user_mark, String.format(App.getApplication().getResources().getString(R.string.user_mark),""+data.getRemarks()));
        holder.setTextForTv(R.id.tv_user_type, String.format(App.getApplication().getResources().getString(R.string.user_type),data.getAccountTypeName()));
        // The label starts with an empty name, so when none of the checks below match, the row
        // shows no name rather than leftover text.
        holder.setTextForTv(R.id.tv_top_account, String.format(App.getApplication().getResources().getString(R.string.user_top_account),""));

        int fid=data.getfAccountId();
        int sid=data.getsAccountId();
        int tid=data.gettAccountId();
        // If any of the three ids equals the logged-in user's id, the label shows App.name; the
        // list scan below can still replace it.
        if(fid==LoginResponse.LoginSuccessful.userId){
            holder.setTextForTv(R.id.tv_top_account, String.format(App.getApplication().getResources().getString(R.string.user_top_account),App.name));
        }
        if(sid==LoginResponse.LoginSuccessful.userId){
            holder.setTextForTv(R.id.tv_top_account, String.format(App.getApplication().getResources().getString(R.string.user_top_account),App.name));
        }
        if(tid==LoginResponse.LoginSuccessful.userId){
            holder.setTextForTv(R.id.tv_top_account, String.format(App.getApplication().getResources().getString(R.string.user_top_account),App.name));
        }
        // Later matches win. For example, with sid 5, tid 0 and an account with id 5 named "North"
        // in datas, the label reads North. When tid is non-zero only tid is looked up, and if no
        // account has that id the label stays as set above.
        for(int i=0;i<datas.size();i++){
            if(sid!=0&&tid==0){
                if(sid==datas.get(i).getAccountId()){
                    holder.setTextForTv(R.id.tv_top_account, String.format(App.getApplication().getResources().getString(R.string.user_top_account),datas.get(i).getAccountName()));
                }
            }
            if(tid!=0){
                if(tid==datas.get(i).getAccountId()){
                    holder.setTextForTv(R.id.tv_top_account, String.format(App.getApplication().getResources().getString(R.string.user_top_account),datas.get(i).getAccountName()));
                }
            }
        }
        // The holder's position indexes checkList, which must hold an entry for every row or get
        // throws. The listener is replaced before setChecked, so the change that call fires writes
        // back into this row's own slot and not the slot of a position a previous listener
        // captured.
        final int poi=holder.getPosition();
        final CheckBox checkBox=(CheckBox) holder.getViewById(R.id.cx_user);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserMagActivity.checkList.set(poi,isChecked);

            }
        });
        checkBox.setChecked(UserMagActivity.checkList.get(poi));

    }
}
