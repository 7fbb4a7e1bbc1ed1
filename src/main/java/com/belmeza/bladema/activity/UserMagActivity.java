/*
 * Account management screen that lists accounts with a check flag per row and, from a menu dialog,
 * lets the user add, modify, delete and search accounts, give a type-3 account a type-2 superior,
 * or move unit groups on and off a type-4 account. Clicks in the activity and its dialogs all go
 * through the single onClick, which builds request buffers and sends them with startNetty. Result
 * messages reach the static handler, which reloads the list with getUserData or opens the unit
 * dialog. Static fields (INSTANCES, accountList, checkList, pS, the unit lists) carry state
 * between the handler, dialogs and adapters, so init must have run before any message is handled.
 */
package com.belmeza.bladema.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.adapter.AccountAdapter;
import com.belmeza.bladema.adapter.SwitchAccountUnitAdapter;
import com.belmeza.bladema.request.AccountRequest;
import com.belmeza.bladema.request.SwitchUserUnitRequest;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.SwitchAccountUnitResponse;
import com.belmeza.bladema.response.UnitResponse;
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
 * 账号管理
 */
public class UserMagActivity extends BaseActivity implements Constant, View.OnClickListener {
    /**
     * Adapter over accountList; it is static so the static handler can notify it after a query
     * result.
     */
    static AccountAdapter accountAdapter;
    @ViewInject(R.id.list_account) JazzyListView list_account;
    /**
     * Accounts shown in the list; the handler refills this same list in place, so the adapter
     * built in initData keeps pointing at it.
     */
    public static ArrayList<AccountResponse.AccountManagementQuery.Account> accountList = new ArrayList<>();
    /**
     * One flag per accountList index marking rows picked or matched by a search; getCheckPoi reads
     * it to find the selection.
     */
    public static List<Boolean> checkList = new ArrayList<>();
    /**
     * Indices of checked rows captured when a menu action starts; confirm buttons later use
     * pS.get(0) as the target account, and after getCheckPoi it is the same object as poiS.
     */
    public static ArrayList<Integer> pS = new ArrayList<>();
    /**
     * Current activity, used by the static handler for toasts and dialogs and passed as the click
     * listener for every dialog button.
     */
    public static UserMagActivity INSTANCES;
    EditText de_user_pwd_,de_user_name,de_user_pwd,edt_user_add_remark;
    TextView tv_delete_info,tv_parent,tv_child;
    Spinner sp_user_add_type,sp_user_set_type;
    Button btn_user_add,btn_user_modify,btn_user_delete,btn_user_check,btn_user_set_asc,btn_user_set_ok,btn_user_set_ca,
            btn_user_add_ok,btn_user_add_ca,btn_user_check_ok,btn_user_set_asc_,
            btn_user_check_ca,btn_switch_ok,btn_switch_ca,btn_delete_ok,btn_delete_ca,btn_add_all,btn_remove_all;
    ArrayAdapter<String> adapter,setAdapter;
    Dialog userDialog, addUserDialog, checkUserDialog, setUserDialog, deleteDialog, switchDialog;
    String userName, userPwd, userPwd_, userRemark = "";
    /**
     * okType is 0 for add and 1 for modify, set by showAdd_ModifyUserDialog; userType is 1 to 4,
     * taken from the spinner label and sent only when adding.
     */
    int userType, okType;
    String[] userTypeStr;
    /**
     * Account that the modify, set-superior or unit-switch flow acts on; btn_switch_ok reads its
     * id, so it must be set before the switch dialog opens.
     */
    AccountResponse.AccountManagementQuery.Account accountTemp = null;
    /**
     * Account id chosen in the superior spinner, read from setArrayId at the selected position.
     */
    int setTopUserId;
    ListView list_parent, list_child;
    /**
     * Units not linked to accountTemp (left list) and linked to it (right list); both are
     * recreated each time showSwitchDialog runs, and childList is what btn_switch_ok submits.
     */
    public static ArrayList<UnitResponse.UnitQuery.Unit> parentList;
    public static ArrayList<UnitResponse.UnitQuery.Unit> childList;
    public static SwitchAccountUnitAdapter parentSwitchAdapter, childSwitchAdapter;
    /**
     * 0 while querying an account's units in order to open the switch dialog, 1 after saving them;
     * the handler branches on it when the unit-query result arrives.
     */
    int switchType;
    /**
     * Search mode from the radio group: 0 none chosen, 1 by name, 2 by id.
     */
    int checkType = 0;
    RadioGroup radioGroupID;
    EditText ed_check_user;
    /**
     * Names and ids of type-2 accounts, kept index-aligned so a spinner position picks the
     * matching id.
     */
    ArrayList<String> setArrayName = new ArrayList<>();
    ArrayList<Integer> setArrayId = new ArrayList<>();
    /**
     * Result list reused by every getCheckPoi call.
     */
    ArrayList<Integer> poiS = new ArrayList<>();

    /**
     * Handles result messages by their what code; every branch works through static fields or
     * INSTANCES, so it relies on init having set INSTANCES and accountAdapter. Each add, delete,
     * modify and set-top success reloads the list through getUserData and shows a toast.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACCOUNT_QUERY_S_HANDLER://账号列表
                    // Rebuilt with one false per received account so its indices match
                    // accountList, dropping any earlier selection or search marks; five accounts
                    // give five false flags.
                    checkList = new ArrayList<>();
                    for (int i = 0; i < AccountResponse.AccountManagementQuery.accounts.size(); i++) {
                        checkList.add(false);
                    }
                    // Copies into the existing list instead of replacing it, so the adapter bound
                    // to accountList sees the new rows.
                    accountList.clear();
                    accountList.addAll(AccountResponse.AccountManagementQuery.accounts);
                    accountAdapter.notifyDataSetChanged();
                    // Closes the loading shown by init once the list has arrived.
                    LoadingUtils.closeLoading();
                    break;
                case ACCOUNT_ADD_S_HANDLER://添加账号成功
                    getUserData();
                    T.showShort(INSTANCES, Tools.getString(R.string.add_suc));
                    break;
                case ACCOUNT_DELETE_S_HANDLER://删除账号成功
                    getUserData();
                    T.showShort(INSTANCES, Tools.getString(R.string.delete_suc));
                    break;
                case ACCOUNT_MODIFY_S_HANDLER://修改账号成功
                    getUserData();
                    T.showShort(INSTANCES, Tools.getString(R.string.modify_suc));
                    break;
                case ACCOUNT_SET_TOP_S_HANDLER://设置上级账号列表
                    getUserData();
                    T.showShort(INSTANCES, Tools.getString(R.string.set_suc));
                    break;
                case SWITCH_USER_UNIT_QUERY_S_HANDLER://账号已关联分组
                    LoadingUtils.closeLoading();
                    // switchType 0 means the query was made to open the dialog; 1 means the save
                    // sent from btn_switch_ok has come back.
                    if (INSTANCES.switchType == 0) {
                        INSTANCES.showSwitchDialog();
                    } else if (INSTANCES.switchType == 1) {
                        T.showShort(INSTANCES, Tools.getString(R.string.set_suc));
                    }
                    break;
            }
        }

    };

    @Override
    public void init() {
        // INSTANCES is set first because view injection, the title listener and the adapter all
        // take it.
        INSTANCES = this;
        InitViewInject.creat(INSTANCES);
        setTitle(getResources().getString(R.string.user_management));
        setTitleLeftBackVisible(0, true);
        // The loading stays up until the handler receives the account-list result.
        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
        initListener();
        initData();
        getUserData();
    }

    private void initListener() {
        // Title menu clicks go to onClick, which opens the action dialog.
        setTitleRightMenuOnclick(INSTANCES);
    }

    private void initData() {
        list_account.setTransitionEffect(0);
        // Labels for account types 1 to 4 by index; the add spinner offers a subset, and
        // onItemSelected maps a label back to its index plus one.
        userTypeStr = new String[]{getResources().getString(R.string.one_user),
                getResources().getString(R.string.two_user), getResources().getString(R.string.three_user), getResources().getString(R.string.four_user)};

        accountAdapter = new AccountAdapter(INSTANCES, R.layout.listview_item_account, accountList);
        list_account.setAdapter(accountAdapter);
    }

    /**
     * Sends the account query; the list changes only when the handler receives
     * ACCOUNT_QUERY_S_HANDLER. It is static so the handler can call it after each change.
     */
    public static void getUserData() {
        App.getNettyInstance().startNetty(new AccountRequest().getQueryBuf());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_mag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_right_menu:
                showUserDialog();
                break;
            case R.id.btn_user_add:
                showAdd_ModifyUserDialog(0);
                // The action dialog is dismissed only after the next dialog has been built and
                // shown.
                if (userDialog.isShowing()) {
                    userDialog.dismiss();
                }
                break;
            case R.id.btn_user_modify:
                // Exactly one checked row is required; zero or several rows only show a toast and
                // leave the action dialog open.
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_chose_modify));
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_chose_modify_one));
                } else {
                    showAdd_ModifyUserDialog(1);
                    if (userDialog.isShowing()) {
                        userDialog.dismiss();
                    }
                }
                break;
            case R.id.btn_user_delete:
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_chose_delete));
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_chose_delete_one));
                } else {
                    showDeleteDialog(accountList.get(pS.get(0)).getAccountName());
                    if (userDialog.isShowing()) {
                        userDialog.dismiss();
                    }
                }
                break;
            case R.id.btn_user_check:
                showCheckUserDialog();
                if (userDialog.isShowing()) {
                    userDialog.dismiss();
                }
                break;
            case R.id.btn_user_set_asc:
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_chose_set));
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_chose_set_one));
                } else {
                    accountTemp = accountList.get(pS.get(0));
                    // Only a type-3 account can get a superior, and the candidates are all type-2
                    // accounts in the current list. With types 2, 3, 2 and row 1 checked, rows 0
                    // and 2 become the two candidates.
                    if (accountTemp.getAccountType() != 3) {
                        T.showShort(INSTANCES, Tools.getString(R.string.user_chose_set_only_three));
                    } else {
                        setArrayName.clear();
                        setArrayId.clear();
                        for (int i = 0; i < accountList.size(); i++) {
                            if (accountList.get(i).getAccountType() == 2) {
                                setArrayName.add(accountList.get(i).getAccountName());
                                setArrayId.add(accountList.get(i).getAccountId());
                            }
                        }
                        // With no type-2 account the picker is not opened.
                        if (setArrayName.size() <= 0) {
                            T.showShort(INSTANCES, Tools.getString(R.string.user_chose_two_null));
                        } else {
                            showSetUserDialog();
                            if (userDialog.isShowing()) {
                                userDialog.dismiss();
                            }
                        }
                    }
                }
                break;
            case R.id.btn_user_set_ok:
                if (setUserDialog.isShowing()) {
                    setUserDialog.dismiss();
                }
                // Sends the checked account's id together with the spinner's choice; the handler
                // reloads the list on ACCOUNT_SET_TOP_S_HANDLER.
                App.getNettyInstance().startNetty(new AccountRequest().getSetTopBuf(accountList.get(pS.get(0)).getAccountId(),
                        setTopUserId));
                break;
            case R.id.btn_user_set_ca:
                if (setUserDialog.isShowing()) {
                    setUserDialog.dismiss();
                }
                break;
            case R.id.btn_user_set_asc_:
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_chose_set));
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_chose_set_one));
                } else {
                    accountTemp = accountList.get(pS.get(0));
                    // Unit linking applies only to type-4 accounts.
                    if (accountTemp.getAccountType() != 4) {
                        T.showShort(INSTANCES, Tools.getString(R.string.user_chose_set_only_four));
                    } else {
                        if (userDialog.isShowing()) {
                            userDialog.dismiss();
                        }
                        // switchType is set before sending so that the handler opens
                        // showSwitchDialog when the reply arrives.
                        switchType = 0;
                        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                        App.getNettyInstance().startNetty(new SwitchUserUnitRequest().getQueryBuf(accountTemp.getAccountId()));
                    }
                }
                break;
            case R.id.btn_user_add_ok:
                // Fields are trimmed before the checks, so leading or trailing spaces do not count
                // toward the six-character minimum.
                userName = de_user_name.getText().toString().trim();
                userPwd = de_user_pwd.getText().toString().trim();
                userPwd_ = de_user_pwd_.getText().toString().trim();
                userRemark = edt_user_add_remark.getText().toString().trim();
                // Checks run in order and stop at the first failure with a toast, keeping the
                // dialog open: empty name, password shorter than 6, mismatched copies, then
                // Tools.isOrderNumeric reporting true for either copy.
                if (TextUtils.isEmpty(userName)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_name_null));
                } else if (userPwd.length() < 6) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_pwd_null));
                } else if (!userPwd.equals(userPwd_)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_pwd_same));
                } else if (Tools.isOrderNumeric(userPwd) || Tools.isOrderNumeric(userPwd_)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_pwd_error));
                } else {
                    // Adding sends the spinner's userType; modifying sends the id of the single
                    // checked row and no type.
                    if (okType == 0) {
                        App.getNettyInstance().startNetty(new AccountRequest().getAddBuf(userName, userPwd, userRemark, userType));
                    } else if (okType == 1) {
                        App.getNettyInstance().startNetty(new AccountRequest().getModifyBuf(accountList.get(pS.get(0)).getAccountId(),
                                userName, userPwd, userRemark));
                    }
                    if (addUserDialog.isShowing()) {
                        addUserDialog.dismiss();
                    }
                }
                break;
            case R.id.btn_user_add_ca:
                if (addUserDialog.isShowing()) {
                    addUserDialog.dismiss();
                }
                break;
            case R.id.btn_user_check_ok:
                // Empty text or no radio choice shows a toast and keeps the dialog open with
                // checkType unchanged.
                String checkInfo = ed_check_user.getText().toString().trim();
                if (TextUtils.isEmpty(checkInfo)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_check_input));
                    break;
                } else if (checkType == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.user_check_chose));
                    break;
                } else {
                    // Clears earlier marks so only this search's matches end up checked.
                    for (int i = 0; i < checkList.size(); i++) {
                        checkList.set(i, false);
                    }
                    if (checkType == 1) {//按账号名称查询
                        // Substring match on the name; every matching row is checked and scrolled
                        // to, so with several matches the last one ends in view. Names ab, cab, x
                        // with query ab check rows 0 and 1.
                        for (int i = 0; i < accountList.size(); i++) {
                            if (accountList.get(i).getAccountName().contains(checkInfo)) {
                                checkList.set(i, true);
                                // smoothScrollToPosition exists from API level 8; older devices
                                // jump to the row with setSelection.
                                if (Build.VERSION.SDK_INT >= 8) {
                                    //大于等于2.2版本
                                    list_account.smoothScrollToPosition(i);
                                } else {
                                    list_account.setSelection(i);
                                }
                            }
                        }
                        accountAdapter.notifyDataSetChanged();
                        list_account.invalidateViews();
                    } else if (checkType == 2) {//按账号ID查询
                        for (int i = 0; i < accountList.size(); i++) {
                            // The numeric id is matched as text, so query 12 also checks ids such
                            // as 112 or 120.
                            if (String.valueOf(accountList.get(i).getAccountId()).contains(checkInfo)) {
                                checkList.set(i, true);
                                if (Build.VERSION.SDK_INT >= 8) {
                                    //大于等于2.2版本
                                    list_account.smoothScrollToPosition(i);
                                } else {
                                    list_account.setSelection(i);
                                }
                            }
                        }
                        accountAdapter.notifyDataSetChanged();
                        list_account.invalidateViews();
                    }
                    if (checkUserDialog.isShowing()) {
                        checkUserDialog.dismiss();
                    }
                    // Reset so the next search needs a fresh radio choice.
                    checkType = 0;
                }
                break;
            case R.id.btn_user_check_ca:
                if (checkUserDialog.isShowing()) {
                    checkUserDialog.dismiss();
                }
                break;
            case R.id.btn_delete_ok:
                // Deletes the account that was checked when the delete dialog opened, found
                // through pS.
                App.getNettyInstance().startNetty(new AccountRequest().getDeleteBuf(accountList.get(pS.get(0)).getAccountId()));
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                break;
            case R.id.btn_delete_ca:
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                break;
            case R.id.btn_switch_ok:
                if (switchDialog.isShowing()) {
                    switchDialog.dismiss();
                }
                // Marks the request as a save so the handler shows success instead of reopening
                // the dialog.
                switchType = 1;
                LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                // Submits the whole right-hand list as the account's units.
                App.getNettyInstance().startNetty(new SwitchUserUnitRequest().getSetBuf(accountTemp.getAccountId(), childList));
                break;
            case R.id.btn_switch_ca:
                if (switchDialog.isShowing()) {
                    switchDialog.dismiss();
                }
                break;
            case R.id.btn_add_all:
                // The size is read first because each pass removes the head of parentList; 3 units
                // give 3 passes and move them, in order, to the end of childList.
                int parentListSize = parentList.size();
                for (int i = 0; i < parentListSize; i++) {
                    childList.add(parentList.remove(0));
                }
                parentSwitchAdapter.notifyDataSetChanged();
                childSwitchAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_remove_all:
                // Same as add-all, moving every unit from the right list back to the left.
                int childListSize = childList.size();
                for (int i = 0; i < childListSize; i++) {
                    parentList.add(childList.remove(0));
                }
                parentSwitchAdapter.notifyDataSetChanged();
                childSwitchAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the top-anchored action menu fresh on each opening, replacing userDialog. Button
     * visibility follows App.userType: 1 shows set-superior only, 3 shows unit linking only, 2
     * shows neither, and 4 only hides add.
     */
    @SuppressLint("InflateParams")
    private void showUserDialog() {
        userDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user, null);
        userDialog.setContentView(view);
        btn_user_add = (Button) view.findViewById(R.id.btn_user_add);
        btn_user_modify = (Button) view.findViewById(R.id.btn_user_modify);
        btn_user_delete = (Button) view.findViewById(R.id.btn_user_delete);
        btn_user_check = (Button) view.findViewById(R.id.btn_user_check);
        btn_user_set_asc = (Button) view.findViewById(R.id.btn_user_set_asc);
        btn_user_set_asc_ = (Button) view.findViewById(R.id.btn_user_set_asc_);
        btn_user_add.setOnClickListener(INSTANCES);
        btn_user_modify.setOnClickListener(INSTANCES);
        btn_user_delete.setOnClickListener(INSTANCES);
        btn_user_check.setOnClickListener(INSTANCES);
        btn_user_set_asc.setOnClickListener(INSTANCES);
        btn_user_set_asc_.setOnClickListener(INSTANCES);

        if (App.userType == 1) {
            btn_user_set_asc.setVisibility(View.VISIBLE);
            btn_user_set_asc_.setVisibility(View.GONE);
        } else if (App.userType == 2) {
            btn_user_set_asc.setVisibility(View.GONE);
            btn_user_set_asc_.setVisibility(View.GONE);
        } else if (App.userType == 3) {
            btn_user_set_asc.setVisibility(View.GONE);
            btn_user_set_asc_.setVisibility(View.VISIBLE);
        } else if (App.userType == 4) {
            btn_user_add.setVisibility(View.GONE);
        }

        Window window = userDialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialog_anim);
        userDialog.show();
    }

    /**
     * Opens the add form (type 0) or the modify form (type 1). Modify pre-fills the single checked
     * row and shows only its current type name. Add offers the types below App.userType: 1 gets
     * types 2 and 3, 2 gets type 3, and 3 gets type 4.
     */
    @SuppressLint("InflateParams")
    private void showAdd_ModifyUserDialog(int type) {
        okType = type;
        addUserDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_user, null);
        addUserDialog.setContentView(view);
        Window window = addUserDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        addUserDialog.show();

        de_user_name = (EditText) view.findViewById(R.id.de_user_name);
        de_user_pwd = (EditText) view.findViewById(R.id.de_user_pwd);
        de_user_pwd_ = (EditText) view.findViewById(R.id.de_user_pwd_);
        edt_user_add_remark = (EditText) view.findViewById(R.id.edt_user_add_remark);
        sp_user_add_type = (Spinner) view.findViewById(R.id.sp_user_add_type);
        btn_user_add_ok = (Button) view.findViewById(R.id.btn_user_add_ok);
        btn_user_add_ca = (Button) view.findViewById(R.id.btn_user_add_ca);
        btn_user_add_ok.setOnClickListener(INSTANCES);
        btn_user_add_ca.setOnClickListener(INSTANCES);

        if (okType == 1) {
            accountTemp = accountList.get(pS.get(0));
            de_user_name.setText(accountTemp.getAccountName());
            de_user_pwd.setText(accountTemp.getAccountPwd());
            de_user_pwd_.setText(accountTemp.getAccountPwd());
            edt_user_add_remark.setText(accountTemp.getRemarks());

            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{accountTemp.getAccountTypeName()});
            //第三步：为适配器设置下拉列表下拉时的菜单样式。
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //第四步：将适配器添加到下拉列表上
            sp_user_add_type.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            sp_user_add_type.setSelection(0);
        } else if (okType == 0) {
            //第二步：为下拉列表定义一个适配器
            if (App.userType == 1) {
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{userTypeStr[1], userTypeStr[2]});
            } else if (App.userType == 2) {
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{userTypeStr[2]});
            } else if (App.userType == 3) {
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{userTypeStr[3]});
            }

            //第三步：为适配器设置下拉列表下拉时的菜单样式。
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //第四步：将适配器添加到下拉列表上
            sp_user_add_type.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            sp_user_add_type.setSelection(0);
        }
        //第五步：为下拉列表设置各种事件的响应，这个事响应菜单被选中
        sp_user_add_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String typeStr = sp_user_add_type.getSelectedItem().toString().trim();
                if (typeStr.equals(userTypeStr[0])) {
                    userType = 1;
                } else if (typeStr.equals(userTypeStr[1])) {
                    userType = 2;
                } else if (typeStr.equals(userTypeStr[2])) {
                    userType = 3;
                } else if (typeStr.equals(userTypeStr[3])) {
                    userType = 4;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Search dialog; checkType is reset so a radio choice from an earlier search is not reused.
     */
    @SuppressLint("InflateParams")
    private void showCheckUserDialog() {
        checkType = 0;
        checkUserDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_check_user, null);
        checkUserDialog.setContentView(view);
        Window window = checkUserDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        checkUserDialog.show();

        radioGroupID = (RadioGroup) view.findViewById(R.id.radioGroupID);
        radioGroupID.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rb_name) {//按账号名称查询
                    checkType = 1;
                } else if (checkedId == R.id.rb_id) {//按账号ID查询
                    checkType = 2;
                }
            }

        });
        ed_check_user = (EditText) view.findViewById(R.id.ed_check_user);
        btn_user_check_ok = (Button) view.findViewById(R.id.btn_user_check_ok);
        btn_user_check_ca = (Button) view.findViewById(R.id.btn_user_check_ca);
        btn_user_check_ok.setOnClickListener(INSTANCES);
        btn_user_check_ca.setOnClickListener(INSTANCES);
    }

    /**
     * Superior picker over setArrayName, which onClick filled just before opening it; setArrayId
     * supplies the id for the chosen position.
     */
    private void showSetUserDialog() {
        setUserDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_user_ac, null);
        setUserDialog.setContentView(view);
        Window window = setUserDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        setUserDialog.show();

        btn_user_set_ok = (Button) view.findViewById(R.id.btn_user_set_ok);
        btn_user_set_ca = (Button) view.findViewById(R.id.btn_user_set_ca);
        btn_user_set_ok.setOnClickListener(INSTANCES);
        btn_user_set_ca.setOnClickListener(INSTANCES);
        sp_user_set_type = (Spinner) view.findViewById(R.id.sp_user_set_type);

        setAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, setArrayName);

        //第三步：为适配器设置下拉列表下拉时的菜单样式。
        setAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //第四步：将适配器添加到下拉列表上
        sp_user_set_type.setAdapter(setAdapter);
        setAdapter.notifyDataSetChanged();
        sp_user_set_type.setSelection(0);

        //第五步：为下拉列表设置各种事件的响应，这个事响应菜单被选中
        sp_user_set_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setTopUserId = setArrayId.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Delete confirmation that shows the account name formatted into the delete_info string.
     */
    private void showDeleteDialog(String msg) {
        deleteDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
        deleteDialog.setContentView(view);
        Window window = deleteDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();

        btn_delete_ok = (Button) view.findViewById(R.id.btn_delete_ok);
        btn_delete_ca = (Button) view.findViewById(R.id.btn_delete_ca);
        btn_delete_ok.setOnClickListener(INSTANCES);
        btn_delete_ca.setOnClickListener(INSTANCES);
        tv_delete_info = (TextView) view.findViewById(R.id.tv_delete_info);
        tv_delete_info.setText(String.format(Tools.getString(R.string.delete_info), msg));
    }

    /**
     * Unit-linking dialog opened by the handler after the query for accountTemp. The right list
     * holds the account's current units from SwitchAccountUnitResponse, and the left list holds
     * each unit from UnitResponse that is not among them.
     */
    private void showSwitchDialog() {
        switchDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_switch, null);
        switchDialog.setContentView(view);
        Window window = switchDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        switchDialog.show();

        btn_add_all = (Button) view.findViewById(R.id.btn_add_all);
        btn_remove_all = (Button) view.findViewById(R.id.btn_remove_all);
        btn_switch_ok = (Button) view.findViewById(R.id.btn_switch_ok);
        btn_switch_ca = (Button) view.findViewById(R.id.btn_switch_ca);
        btn_switch_ok.setOnClickListener(INSTANCES);
        btn_switch_ca.setOnClickListener(INSTANCES);
        btn_add_all.setOnClickListener(INSTANCES);
        btn_remove_all.setOnClickListener(INSTANCES);

        tv_parent = (TextView) view.findViewById(R.id.tv_parent);
        tv_child = (TextView) view.findViewById(R.id.tv_child);
        list_parent = (ListView) view.findViewById(R.id.list_parent);
        list_child = (ListView) view.findViewById(R.id.list_child);
        // Fresh lists and adapters on each opening; add-all and remove-all then move items between
        // these two lists.
        parentList = new ArrayList<>();
        childList = new ArrayList<>();
        parentList.clear();
        childList.clear();
        parentSwitchAdapter = new SwitchAccountUnitAdapter(INSTANCES, R.layout.listview_item, parentList, 0);
        childSwitchAdapter = new SwitchAccountUnitAdapter(INSTANCES, R.layout.listview_item, childList, 1);
        list_parent.setAdapter(parentSwitchAdapter);
        list_child.setAdapter(childSwitchAdapter);
        // linked stays false when childList is empty, so in that case every unit goes to the left
        // list.
        boolean linked = false;
        tv_parent.setText(Tools.getString(R.string.device_switch_group_list));
        tv_child.setText(Tools.getString(R.string.device_switch_group_list_device));
        childList.addAll(SwitchAccountUnitResponse.AccountUnitQuery.accountUnit.getAccountUnits());
        childSwitchAdapter.notifyDataSetChanged();
        // 未关联到该账号的分组放入左侧列表
        for (int i = 0; i < UnitResponse.UnitQuery.units.size(); i++) {
            // Matched by unit id; units 1, 2, 3 with linked unit 2 put 1 and 3 on the left.
            for (int j = 0; j < childList.size(); j++) {
                linked = false;
                if (UnitResponse.UnitQuery.units.get(i).getUnitId() == childList.get(j).getUnitId()) {
                    linked = true;
                    break;
                }
            }
            if (!linked) {
                parentList.add(UnitResponse.UnitQuery.units.get(i));
            }
        }
        parentSwitchAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the indices whose checkList flag is true, in ascending order, into the shared poiS
     * list; the list is cleared on each call, so earlier results held through pS change too.
     */
    ArrayList<Integer> getCheckPoi() {
        poiS.clear();
        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i)) {
                poiS.add(i);
            }
        }
        return poiS;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only logs; the static lists and INSTANCES keep their values.
        Log.e("UserMagActivity", "onDestroy");
    }

}
