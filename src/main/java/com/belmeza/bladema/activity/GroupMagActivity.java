/*
 * Shows the list of groups and lets the user add, modify, delete, search and set the tape flag of
 * groups through three dialogs. init binds views, attaches the list adapter to the static
 * groupList and sends a group query. The static handler receives the results, rebuilds groupList
 * and the parallel checkList of selection flags, and refreshes the adapter. The title-bar menu
 * opens an action dialog. Its buttons open the add/modify or search dialog, or send a delete or
 * tape request for the single checked group. Every change result handled by handler triggers a
 * fresh query, so the list itself is only updated from query results.
 */
package com.belmeza.bladema.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.adapter.GroupAdapter;
import com.belmeza.bladema.request.GroupRequest;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.GroupResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.InitViewInject;
import com.belmeza.bladema.utils.LoadingUtils;
import com.belmeza.bladema.utils.ScreenUtils;
import com.belmeza.bladema.utils.T;
import com.belmeza.bladema.utils.Tools;
import com.belmeza.bladema.utils.ViewInject;
import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Constant so the message codes in handler can be used unqualified, and is the click
 * listener for the title menu and for every dialog button it wires.
 */
public class GroupMagActivity extends BaseActivity implements View.OnClickListener, Constant {

    /**
     * Set in init to the running activity; the static handler uses it as the context for its
     * toasts.
     */
    public static GroupMagActivity INSTANCES;

    @ViewInject(R.id.list_group)
    JazzyListView list_group;

    Button btn_group_add, btn_group_modify, btn_group_delete, btn_group_check, btn_group_ok, btn_group_ca, btn_group_check_ok, btn_group_check_ca;
    TextView tv_group_tape_on, tv_group_tape_off;
    LinearLayout liner_group_tape;
    EditText ed_group_name, ed_group_remark, ed_check_group;
    Spinner sp_group_the_user;
    ArrayAdapter<String> adapter;

    /**
     * The adapter is built on this list object, so query results clear and refill it rather than
     * replacing it.
     */
    public static ArrayList<GroupResponse.GroupQuery.Group> groupList = new ArrayList<>();
    /**
     * One flag per group, index-aligned with groupList, where true marks a checked row; it is
     * created only when a query result arrives, sized to that result with every flag false.
     */
    public static List<Boolean> checkList;
    /**
     * Positions of checked groups from the last getCheckPoi call; modify, delete and tape read
     * only pS.get(0), and only after checking that exactly one group is checked.
     */
    public static ArrayList<Integer> pS;

    /**
     * Account names in the same order as threeAccounts, so a spinner position in add mode is also
     * an index into threeAccounts.
     */
    ArrayList<String> threeAccountsName = new ArrayList<>();
    String groupRemark = "";
    // 0: nothing chosen, 1: search by name, 2: search by id
    int checkType = 0;
    RadioGroup radioGroupID;

    @Override
    public void init() {
        INSTANCES = this;
        InitViewInject.creat(INSTANCES);

        setTitle(getResources().getString(R.string.group_management));
        setTitleLeftBackVisible(0, true);
        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));

        initListener();
        initData();
        getGroupData();
    }

    static GroupAdapter groupAdapter;
    /**
     * Reused by every getCheckPoi call, so a list handed out earlier, such as pS, changes with
     * each new call.
     */
    ArrayList<Integer> checkedPois = new ArrayList<>();

    /**
     * Must run before the first query result is handled, because the handler calls
     * notifyDataSetChanged on the adapter created here; init keeps that order.
     */
    private void initData() {
        list_group.setTransitionEffect(0);
        groupAdapter = new GroupAdapter(INSTANCES, R.layout.listview_item_group, groupList);
        list_group.setAdapter(groupAdapter);
        threeAccountsName.clear();
        for (int i = 0; i < AccountResponse.AccountManagementQuery.threeAccounts.size(); i++) {
            threeAccountsName.add(AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountName());
        }
    }

    private void initListener() {
        setTitleRightMenuOnclick(INSTANCES);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_mag;
    }

    String groupName;

    @Override
    public void onClick(View v) {
        // Each case acting on an existing group first recomputes pS and needs exactly one checked
        // row; zero or several checked rows only produce a toast.
        switch (v.getId()) {
            case R.id.titlebar_right_menu:
                showGroupDialog();
                break;
            case R.id.btn_group_check:
                showCheckGroupDialog();
                if (groupDialog.isShowing()) {
                    groupDialog.dismiss();
                }
                break;
            case R.id.btn_group_add:
                // A new group needs an account to belong to, so an empty threeAccounts list stops
                // here with a toast instead of opening the dialog.
                if (AccountResponse.AccountManagementQuery.threeAccounts.size() > 0) {
                    showAdd_ModifyGroupDialog(0);
                    if (groupDialog.isShowing()) {
                        groupDialog.dismiss();
                    }
                } else {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_three_null));
                }
                break;
            case R.id.btn_group_modify:
                // Modify uses the same one-checked-row rule as delete and tape, and also needs at
                // least one account for the spinner.
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_modify));
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_modify_one));
                } else if (AccountResponse.AccountManagementQuery.threeAccounts.size() > 0) {
                    showAdd_ModifyGroupDialog(1);
                    if (groupDialog.isShowing()) {
                        groupDialog.dismiss();
                    }
                } else {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_three_null));
                }
                break;
            case R.id.btn_group_delete:
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_delete));
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_delete_one));
                } else {
                    // Only sends the request; groupList is untouched here and is refreshed when
                    // the delete result reaches handler and triggers a new query.
                    App.getNettyInstance().startNetty(new GroupRequest().
                            getDeleteBuf(groupList.get(pS.get(0)).getGroupId()));
                    if (groupDialog.isShowing()) {
                        groupDialog.dismiss();
                    }
                }
                break;
            case R.id.btn_group_ok:
                // Only the name is required; an empty remark is sent as an empty string.
                groupName = ed_group_name.getText().toString().trim();
                groupRemark = ed_group_remark.getText().toString().trim();
                if (TextUtils.isEmpty(groupName)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_name_null));
                } else {
                    // okType was stored when the dialog opened: 0 adds under the theUserId chosen
                    // in the spinner, 1 modifies the checked group and sends only its id, name and
                    // remark.
                    if (okType == 0) {
                        App.getNettyInstance().startNetty(new GroupRequest().
                                getAddBuf(theUserId, groupName, groupRemark));
                    } else if (okType == 1) {
                        App.getNettyInstance().startNetty(new GroupRequest().
                                getModifyBuf(groupList.get(pS.get(0)).getGroupId(),
                                        groupName, groupRemark));
                    }
                    if (add_modifyGroupDialog.isShowing()) {
                        add_modifyGroupDialog.dismiss();
                    }
                }
                break;
            case R.id.btn_group_ca:
                if (add_modifyGroupDialog.isShowing()) {
                    add_modifyGroupDialog.dismiss();
                }
                break;
            case R.id.tv_group_tape_on:
                // Tape on sends 1 and tape off sends 0 for the single checked group.
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_modify));
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_modify_one));
                } else {

                    App.getNettyInstance().startNetty(new GroupRequest().
                            getSetTapeBuf(groupList.get(pS.get(0)).getGroupId(), 1));

                    if (groupDialog.isShowing()) {
                        groupDialog.dismiss();
                    }
                }
                break;
            case R.id.tv_group_tape_off:
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_modify));
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_chose_modify_one));
                } else {

                    App.getNettyInstance().startNetty(new GroupRequest().
                            getSetTapeBuf(groupList.get(pS.get(0)).getGroupId(), 0));

                    if (groupDialog.isShowing()) {
                        groupDialog.dismiss();
                    }
                }
                break;
            case R.id.btn_group_check_ok:
                // Search needs both non-empty text and a chosen mode; either one missing keeps the
                // dialog open with a toast.
                String checkInfo = ed_check_group.getText().toString().trim();
                if (TextUtils.isEmpty(checkInfo)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_check_input));
                } else if (checkType == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.group_check_chose));
                } else {
                    // All flags are cleared first, so the matches become the only checked rows,
                    // and later modify, delete or tape actions work on them.
                    for (int i = 0; i < checkList.size(); i++) {
                        checkList.set(i, false);
                    }
                    if (checkType == 1) {
                        for (int i = 0; i < groupList.size(); i++) {
                            // Substring match with String.contains, so it is case-sensitive: input
                            // "ab" checks "Lab 2" but not "AB". Each match issues a scroll, so the
                            // last match is the final scroll target.
                            if (groupList.get(i).getGroupName().contains(checkInfo)) {
                                checkList.set(i, true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    list_group.smoothScrollToPosition(i);
                                } else {
                                    list_group.setSelection(i);
                                }
                            }
                        }
                        groupAdapter.notifyDataSetChanged();
                        list_group.invalidateViews();
                    } else if (checkType == 2) {
                        for (int i = 0; i < groupList.size(); i++) {
                            // Ids are compared as decimal text, so input "20" checks both group 20
                            // and group 1203.
                            if (String.valueOf(groupList.get(i).getGroupId()).contains(checkInfo)) {
                                checkList.set(i, true);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                    list_group.smoothScrollToPosition(i);
                                } else {
                                    list_group.setSelection(i);
                                }
                            }
                        }
                        groupAdapter.notifyDataSetChanged();
                        list_group.invalidateViews();
                    }
                    if (checkGroupDialog.isShowing()) {
                        checkGroupDialog.dismiss();
                    }
                    // Reset only after a search has run, so the radio choice survives a rejected
                    // empty input while the dialog stays open.
                    checkType = 0;
                }
                break;
            case R.id.btn_group_check_ca:
                if (checkGroupDialog.isShowing()) {
                    checkGroupDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Scans checkList and collects the indexes whose flag is true, in ascending order; for flags
     * [false, true, true] it returns [1, 2], and for no checks an empty list.
     */
    ArrayList<Integer> getCheckPoi() {
        checkedPois.clear();
        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i)) {
                checkedPois.add(i);
            }
        }
        return checkedPois;
    }

    Dialog groupDialog;

    @SuppressLint("InflateParams")
    private void showGroupDialog() {

        // Each menu tap builds a new dialog and view and rebinds the button fields to them.
        groupDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_group, null);
        groupDialog.setContentView(view);

        btn_group_add = (Button) view.findViewById(R.id.btn_group_add);
        btn_group_modify = (Button) view.findViewById(R.id.btn_group_modify);
        btn_group_delete = (Button) view.findViewById(R.id.btn_group_delete);
        btn_group_check = (Button) view.findViewById(R.id.btn_group_check);
        liner_group_tape = (LinearLayout) view.findViewById(R.id.liner_group_tape);
        tv_group_tape_on = (TextView) view.findViewById(R.id.tv_group_tape_on);
        tv_group_tape_off = (TextView) view.findViewById(R.id.tv_group_tape_off);

        // Only userType 1 has the tape row made visible here.
        if (App.userType == 1) {
            liner_group_tape.setVisibility(View.VISIBLE);
        }

        btn_group_add.setOnClickListener(INSTANCES);
        btn_group_modify.setOnClickListener(INSTANCES);
        btn_group_delete.setOnClickListener(INSTANCES);
        btn_group_check.setOnClickListener(INSTANCES);
        tv_group_tape_on.setOnClickListener(INSTANCES);
        tv_group_tape_off.setOnClickListener(INSTANCES);

        Window window = groupDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialog_anim);
        groupDialog.show();
    }


    Dialog add_modifyGroupDialog;
    // okType: 0 add, 1 modify
    int okType, theUserId;

    @SuppressLint("InflateParams")
    private void showAdd_ModifyGroupDialog(int type) {

        // Stored before any button can be clicked, since the OK handler branches on it.
        okType = type;
        add_modifyGroupDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_group, null);
        add_modifyGroupDialog.setContentView(view);

        Window window = add_modifyGroupDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        // Full screen width, height fitted to the content.
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        add_modifyGroupDialog.show();

        ed_group_name = (EditText) view.findViewById(R.id.ed_group_name);
        ed_group_remark = (EditText) view.findViewById(R.id.ed_group_remark);
        sp_group_the_user = (Spinner) view.findViewById(R.id.sp_group_the_user);
        btn_group_ok = (Button) view.findViewById(R.id.btn_group_ok);
        btn_group_ca = (Button) view.findViewById(R.id.btn_group_ca);

        btn_group_ok.setOnClickListener(INSTANCES);
        btn_group_ca.setOnClickListener(INSTANCES);

        // Modify mode prefills name and remark from the single checked group and offers only its
        // owner in the spinner, so the owner cannot be changed here.
        if (okType == 1) {
            ed_group_name.setText(groupList.get(pS.get(0)).getGroupName());
            ed_group_remark.setText(groupList.get(pS.get(0)).getGroupRemark());
            // This local theUserId shadows the field and is only used to find the owner's name; if
            // no account matches, the name stays empty, and if several match, the last one wins.
            int theUserId = groupList.get(pS.get(0)).getaGroupId();
            String theUserName = "";
            for (int i = 0; i < AccountResponse.AccountManagementQuery.threeAccounts.size(); i++) {
                if (AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountId() == theUserId) {
                    theUserName = AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountName();
                }
            }
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{theUserName});
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_group_the_user.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            sp_group_the_user.setSelection(0);
        } else if (okType == 0) {
            // Add mode offers every account name, with the first one preselected.
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, threeAccountsName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_group_the_user.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            sp_group_the_user.setSelection(0);
        }
        sp_group_the_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position straight into threeAccounts, relying on
                // threeAccountsName sharing its order; only the add request reads theUserId.
                theUserId = AccountResponse.AccountManagementQuery.threeAccounts.get(position).getAccountId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    Dialog checkGroupDialog;

    @SuppressLint("InflateParams")
    private void showCheckGroupDialog() {
        // Cleared so a mode picked in an earlier dialog does not carry over; the user must pick
        // name or id again.
        checkType = 0;

        checkGroupDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_check_group, null);
        checkGroupDialog.setContentView(view);

        Window window = checkGroupDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        checkGroupDialog.show();

        radioGroupID = (RadioGroup) view.findViewById(R.id.radioGroupID);
        // Name maps to 1 and id to 2; any other checked id leaves checkType unchanged.
        radioGroupID.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rb_name) {
                    checkType = 1;
                } else if (checkedId == R.id.rb_id) {
                    checkType = 2;
                }
            }
        });

        ed_check_group = (EditText) view.findViewById(R.id.ed_check_group);
        btn_group_check_ok = (Button) view.findViewById(R.id.btn_group_check_ok);
        btn_group_check_ca = (Button) view.findViewById(R.id.btn_group_check_ca);

        btn_group_check_ok.setOnClickListener(INSTANCES);
        btn_group_check_ca.setOnClickListener(INSTANCES);
    }

    /**
     * Static so the static handler can re-query after a change.
     */
    public static void getGroupData() {
        App.getNettyInstance().startNetty(new GroupRequest().getQueryBuf());
    }


    // Results of the group query, add, modify, delete and tape requests
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GROUP_QUERY_S_HANDLER:
                    // Rebuilt with one false per group, which drops all earlier checks and keeps
                    // its size equal to groupList.
                    checkList = new ArrayList<>();
                    for (int i = 0; i < GroupResponse.GroupQuery.groups.size(); i++) {
                        checkList.add(false);
                    }
                    // Cleared and refilled rather than reassigned, because the adapter was built
                    // on this same list object.
                    groupList.clear();
                    groupList.addAll(GroupResponse.GroupQuery.groups);
                    groupAdapter.notifyDataSetChanged();
                    // Closes the loading indicator opened in init; the other cases leave it alone.
                    LoadingUtils.closeLoading();
                    break;
                case GROUP_ADD_S_HANDLER:

                    // Each change result re-queries instead of editing groupList locally, then
                    // shows a success toast with INSTANCES as context.
                    getGroupData();
                    T.showShort(INSTANCES, Tools.getString(R.string.add_suc));
                    break;
                case GROUP_MODIFY_S_HANDLER:

                    getGroupData();
                    T.showShort(INSTANCES, Tools.getString(R.string.modify_suc));
                    break;
                case GROUP_DELETE_S_HANDLER:

                    getGroupData();
                    T.showShort(INSTANCES, Tools.getString(R.string.delete_suc));
                    break;
                case GROUP_TAPE_S_HANDLER:

                    getGroupData();
                    T.showShort(INSTANCES, Tools.getString(R.string.set_suc));
                    break;
            }
        }
    };
}
