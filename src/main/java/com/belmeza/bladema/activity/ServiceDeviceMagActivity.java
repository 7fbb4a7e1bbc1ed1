/*
 * Lists service devices and lets the user add, modify, delete and search them through a chain of
 * dialogs opened from the title bar menu. init binds views, fills the list adapter and sends the
 * first query; the static handler then reacts to result codes by refilling the shared device list
 * or re-querying after an add, modify or delete. Every dialog button routes to onClick, which
 * reads shared fields set earlier: pS holds the checked row chosen before the modify or delete
 * dialog opened, and okType, checkType, theUserId and serviceDeviceTypeId are set while a dialog
 * is open and read when its OK button is pressed. The static fields INSTANCES, serviceDeviceList,
 * checkList and pS let the static handler and other code reach this state.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.adapter.ServiceDeviceAdapter;
import com.belmeza.bladema.adapter.ServiceDeviceTypeSpinnerAdapter;
import com.belmeza.bladema.adapter.ServiceDeviceUserSpinnerAdapter;
import com.belmeza.bladema.request.ServiceDeviceRequest;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.LoginResponse;
import com.belmeza.bladema.response.ServiceDeviceResponse;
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
 * 服务设备管理
 */
public class ServiceDeviceMagActivity extends BaseActivity implements View.OnClickListener, Constant {
    /**
     * Set in init and used as the Context, as the click listener for every dialog button, and by
     * the static handler to show toasts.
     */
    public static ServiceDeviceMagActivity INSTANCES;

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_device_mag;
    }

    @Override
    public void init() {
        // Must be assigned before view injection and before any dialog or toast, since all of them
        // take INSTANCES as their context or listener.
        INSTANCES = this;
        InitViewInject.creat(INSTANCES);
        setTitle(getResources().getString(R.string.service_device_management));
        setTitleLeftBackVisible(0, true);
        // The loading indicator shown here is closed only in the handler's query case, after the
        // first device list has been applied.
        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
        initListener();
        initData();
        getServiceDeviceData();
    }

    private void initData() {
        list_serviceDevice.setTransitionEffect(9);
        // The adapter wraps the same serviceDeviceList object that the handler later clears and
        // refills, so notifyDataSetChanged is enough to refresh the rows without a new adapter.
        serviceDeviceAdapter = new ServiceDeviceAdapter(INSTANCES, R.layout.listview_item_service_device, serviceDeviceList);
        list_serviceDevice.setAdapter(serviceDeviceAdapter);
        // Cleared first so that running init again does not append the same account names a second
        // time.
        threeAccountsName.clear();
        for (int i = 0; i < AccountResponse.AccountManagementQuery.threeAccounts.size(); i++) {
            threeAccountsName.add(AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountName());
        }
    }

    private void initListener() {
        setTitleRightMenuOnclick(INSTANCES);
    }

    /**
     * Static so the static handler can re-query after an add, modify or delete; the list itself is
     * refilled only in the handler's query case.
     */
    public static void getServiceDeviceData() {
        App.getNettyInstance().startNetty(new ServiceDeviceRequest().getQueryBuf());
    }

    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Rebuilds checkList with one false flag per returned device, so that index i of
                // checkList stays paired with index i of serviceDeviceList and every earlier
                // selection is dropped.
                case SERVICE_DEVICE_QUERY_S_HANDLER:
                    //查询
                    checkList = new ArrayList<Boolean>();
                    for (int i = 0; i < ServiceDeviceResponse.ServiceDeviceQuery.serviceDevices.size(); i++) {//默认为false
                        checkList.add(false);
                    }
                    serviceDeviceList.clear();
                    serviceDeviceList.addAll(ServiceDeviceResponse.ServiceDeviceQuery.serviceDevices);
                    serviceDeviceAdapter.notifyDataSetChanged();
                    LoadingUtils.closeLoading();
                    break;
                // Add, modify and delete results do not touch the list directly; each one sends a
                // fresh query and shows a toast, and the rows change when that query's result
                // reaches the query case.
                case SERVICE_DEVICE_ADD_S_HANDLER:
                    //添加
                    // 刷新数据
                    getServiceDeviceData();
                    T.showShort(INSTANCES, Tools.getString(R.string.add_suc));
                    break;
                case SERVICE_DEVICE_MODIFY_S_HANDLER:
                    //修改
                    // 刷新数据
                    getServiceDeviceData();
                    T.showShort(INSTANCES, Tools.getString(R.string.modify_suc));
                    break;
                case SERVICE_DEVICE_DELETE_S_HANDLER:
                    //删除
                    // 刷新数据
                    getServiceDeviceData();
                    T.showShort(INSTANCES, Tools.getString(R.string.delete_suc));
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // All dialog buttons share this listener, so each case is told apart only by the clicked
        // view's id.
        switch (v.getId()) {
            case R.id.titlebar_right_menu:
                showServiceDeviceDialog();
                break;
            case R.id.btn_service_device_add:
                // Opens the form in add mode (0) first and then closes the action menu that
                // launched it; modify, delete and search follow the same order.
                showAdd_ModifyServiceDeviceDialog(0);
                if (serviceDeviceDialog.isShowing()) {
                    serviceDeviceDialog.dismiss();
                }
                break;
            case R.id.btn_service_device_modify:
                // Modify and delete both need exactly one checked row: none or several checked
                // rows stop here with a toast, so pS.get(0) is the only position used later.
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.service_device_chose_modify));
                    return;
                }
                if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.service_device_chose_modify_one));
                    return;
                }
                showAdd_ModifyServiceDeviceDialog(1);
                if (serviceDeviceDialog.isShowing()) {
                    serviceDeviceDialog.dismiss();
                }
                break;
            case R.id.btn_service_device_delete:
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.service_device_chose_delete));
                    return;
                }
                if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.service_device_chose_delete_one));
                    return;
                }
                // The confirmation text shows the name of the single checked device, and pS keeps
                // that row's position for the confirm button.
                showDeleteDialog(serviceDeviceList.get(pS.get(0)).getServiceDeviceName());
                if (serviceDeviceDialog.isShowing()) {
                    serviceDeviceDialog.dismiss();
                }
                break;
            case R.id.btn_service_device_check:
                showCheckServiceDeviceDialog();
                if (serviceDeviceDialog.isShowing()) {
                    serviceDeviceDialog.dismiss();
                }
                break;
            case R.id.btn_delete_ca:
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                break;
            case R.id.btn_delete_ok:
                // Uses the row position stored in pS when the delete dialog was opened, so the id
                // sent is that row's id as it stood then.
                App.getNettyInstance().startNetty(new ServiceDeviceRequest().getDeleteBuf(serviceDeviceList.get(pS.get(0)).getServiceDeviceId()));
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                break;
            case R.id.btn_service_device_check_ca:
                if (checkServiceDeviceDialog.isShowing()) {
                    checkServiceDeviceDialog.dismiss();
                }
                break;
            case R.id.btn_service_device_check_ok:
                // The search needs both a non-empty text and a chosen radio button; checkType
                // stays 0 until one of the two radio buttons is picked.
                String checkInfo = ed_check_serviceDevice.getText().toString().trim();
                if (TextUtils.isEmpty(checkInfo)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.service_device_check_input));
                    return;
                }
                if (checkType == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.service_device_check_chose));
                    return;
                }
                // Clears every flag first so that only rows matching this search end up checked.
                for (int i = 0; i < checkList.size(); i++) {
                    checkList.set(i, false);
                }
                // Name search: every device whose name contains the text is checked, and the list
                // scrolls to each match in turn, so it finally rests on the last match.
                if (checkType == 1) {
                    for (int i = 0; i < serviceDeviceList.size(); i++) {
                        if (serviceDeviceList.get(i).getServiceDeviceName().contains(checkInfo)) {
                            checkList.set(i, true);
                            // smoothScrollToPosition needs API level 8 (FROYO); older devices jump
                            // straight to the row with setSelection.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                list_serviceDevice.smoothScrollToPosition(i);
                            }else{
                                list_serviceDevice.setSelection(i);
                            }
                        }
                    }
                    serviceDeviceAdapter.notifyDataSetChanged();
                    list_serviceDevice.invalidateViews();
                } else if (checkType == 2) {
                    for (int i = 0; i < serviceDeviceList.size(); i++) {
                        if (String.valueOf(serviceDeviceList.get(i).getServiceDeviceId()).contains(checkInfo)) {
                            checkList.set(i, true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                                list_serviceDevice.smoothScrollToPosition(i);
                            }else{
                                list_serviceDevice.setSelection(i);
                            }
                        }
                    }
                    serviceDeviceAdapter.notifyDataSetChanged();
                    list_serviceDevice.invalidateViews();
                }
                if (checkServiceDeviceDialog.isShowing()) {
                    checkServiceDeviceDialog.dismiss();
                }
                // Reset so that the next search, even in a reopened dialog, needs a radio button
                // to be picked again.
                checkType = 0;
                break;
            case R.id.btn_service_device_ca:
                if (add_modifyServiceDeviceDialog.isShowing()) {
                    add_modifyServiceDeviceDialog.dismiss();
                }
                break;
            case R.id.btn_service_device_ok:
                // The four fields are read fresh on each OK press; only the name must be
                // non-empty, while SN, SIM and remark may be sent as empty strings.
                serviceDeviceName = ed_serviceDevice_name.getText().toString().trim();
                serviceDeviceRemark = ed_serviceDevice_remark.getText().toString().trim();
                serviceDeviceSIM = ed_service_device_sim.getText().toString().trim();
                serviceDeviceSN = ed_service_device_sn.getText().toString().trim();
                if (TextUtils.isEmpty(serviceDeviceName)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.service_device_name_null));
                    return;
                }
                // okType was stored when the form was opened: 0 sends an add with the user id and
                // type id last reported by the two spinners, 1 sends a modify of the row stored in
                // pS; the modify request takes no user id.
                if (okType == 0) {
                    //增加
                    App.getNettyInstance().startNetty(new ServiceDeviceRequest().getAddBuf(theUserId, serviceDeviceName, serviceDeviceSN, serviceDeviceTypeId, serviceDeviceSIM, serviceDeviceRemark));
                } else if (okType == 1) {
                    //修改
                    App.getNettyInstance().startNetty(new ServiceDeviceRequest().getModifyBuf(serviceDeviceList.get(pS.get(0)).getServiceDeviceId(), serviceDeviceName, serviceDeviceSN, serviceDeviceTypeId, serviceDeviceSIM, serviceDeviceRemark));
                }
                if (add_modifyServiceDeviceDialog.isShowing()) {
                    add_modifyServiceDeviceDialog.dismiss();
                }
                break;
        }
    }

    /**
     * One list reused by every call, so the list returned by getCheckPoi (and stored in pS) is
     * cleared and refilled whenever getCheckPoi runs again.
     */
    ArrayList<Integer> poiS = new ArrayList<>();

    /**
     * Collects the positions of all checked rows in ascending order, for example flags false,
     * true, false, true give positions 1 and 3.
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

    @ViewInject(R.id.list_service_device)
    JazzyListView list_serviceDevice;
    /**
     * Static so the static handler can notify it after a query.
     */
    static ServiceDeviceAdapter serviceDeviceAdapter;
    /**
     * Device rows from the latest query; row positions in this list are the indexes used by
     * checkList and pS.
     */
    public static ArrayList<ServiceDeviceResponse.ServiceDeviceQuery.ServiceDevice> serviceDeviceList = new ArrayList<>();
    /**
     * One selection flag per row of serviceDeviceList, set to true by a search and read by
     * getCheckPoi.
     */
    public static List<Boolean> checkList;

    // dialog
    Dialog serviceDeviceDialog;
    /**
     * The button fields below are reassigned each time their dialog is built, so they always refer
     * to the most recently created dialog.
     */
    Button btn_serviceDevice_add;
    Button btn_serviceDevice_modify;
    Button btn_serviceDevice_delete;
    Button btn_serviceDevice_check;

    Dialog add_modifyServiceDeviceDialog;
    Button btn_serviceDevice_ok;
    Button btn_serviceDevice_ca;
    EditText ed_serviceDevice_name;
    EditText ed_serviceDevice_remark;
    EditText ed_service_device_sim;
    EditText ed_service_device_sn;
    Spinner sp_serviceDevice_the_user;
    Spinner sp_serviceDevice_type;

    EditText ed_check_serviceDevice;
    RadioGroup radioGroupID;
    Dialog checkServiceDeviceDialog;
    Button btn_serviceDevice_check_ok;
    Button btn_serviceDevice_check_ca;

    Dialog deleteDialog;
    TextView tv_delete_info;
    Button btn_delete_ok;
    Button btn_delete_ca;

    /**
     * Builds a new action menu on every tap of the title bar menu button, anchored at the top of
     * the screen, with its four buttons routed to onClick.
     */
    private void showServiceDeviceDialog() {
        serviceDeviceDialog = new Dialog(this, R.style.Theme_CustomDialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_service_device, null);
        serviceDeviceDialog.setContentView(view);
        btn_serviceDevice_add = (Button) view.findViewById(R.id.btn_service_device_add);
        btn_serviceDevice_modify = (Button) view.findViewById(R.id.btn_service_device_modify);
        btn_serviceDevice_delete = (Button) view.findViewById(R.id.btn_service_device_delete);
        btn_serviceDevice_check = (Button) view.findViewById(R.id.btn_service_device_check);

        btn_serviceDevice_add.setOnClickListener(INSTANCES);
        btn_serviceDevice_modify.setOnClickListener(INSTANCES);
        btn_serviceDevice_delete.setOnClickListener(INSTANCES);
        btn_serviceDevice_check.setOnClickListener(INSTANCES);

        Window dialogWindow = serviceDeviceDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        serviceDeviceDialog.show();

    }

    //0表示添加，1表示修改
    int okType;
    //serviceDeviceList里的位置
    public static ArrayList<Integer> pS;

    //添加，修改设备
    @SuppressLint("InflateParams")
    private void showAdd_ModifyServiceDeviceDialog(int type) {
        // Stored so the OK button knows whether to send an add or a modify request.
        okType = type;
        // okType ==1 修改
        add_modifyServiceDeviceDialog = new Dialog(this, R.style.Theme_CustomDialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_service_device, null);
        add_modifyServiceDeviceDialog.setContentView(view);

        Window dialogWindow = add_modifyServiceDeviceDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        // The form is as wide as the screen and only as tall as its content; the search and delete
        // dialogs use the same layout.
        dialogWindow.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        add_modifyServiceDeviceDialog.show();

        ed_serviceDevice_name = (EditText) view.findViewById(R.id.ed_service_device_name);
        ed_service_device_sn = (EditText) view.findViewById(R.id.ed_service_device_sn);
        ed_service_device_sim = (EditText) view.findViewById(R.id.ed_service_device_sim);
        ed_serviceDevice_remark = (EditText) view.findViewById(R.id.ed_service_device_remark);
        sp_serviceDevice_the_user = (Spinner) view.findViewById(R.id.sp_service_device_the_user);
        sp_serviceDevice_type = (Spinner) view.findViewById(R.id.sp_service_device_type);
        btn_serviceDevice_ok = (Button) view.findViewById(R.id.btn_service_device_ok);
        btn_serviceDevice_ca = (Button) view.findViewById(R.id.btn_service_device_ca);
        btn_serviceDevice_ok.setOnClickListener(INSTANCES);
        btn_serviceDevice_ca.setOnClickListener(INSTANCES);

        // Both spinner lists are emptied each time the form opens, so entries from an earlier
        // opening are not carried over.
        addServiceUser.clear();
        addServiceType.clear();

        if (okType == 1) {
            //修改
            ed_serviceDevice_name.setText(serviceDeviceList.get(pS.get(0)).getServiceDeviceName());
            ed_serviceDevice_remark.setText(serviceDeviceList.get(pS.get(0)).getServiceDeviceRemark());
            ed_service_device_sim.setText(serviceDeviceList.get(pS.get(0)).getServiceDeviceSIM());
            ed_service_device_sn.setText(serviceDeviceList.get(pS.get(0)).getServiceDeviceSN());
            addServiceUser.add(new AccountResponse.AccountManagementQuery.Account(serviceDeviceList.get(pS.get(0)).getTheUserName(), serviceDeviceList.get(pS.get(0)).getTheUserId()));

        } else if (okType == 0) {
            //添加
            addServiceUser.addAll(AccountResponse.AccountManagementQuery.accounts);
            addServiceUser.add(new AccountResponse.AccountManagementQuery.Account(App.name, LoginResponse.LoginSuccessful.userId));
        }
        // Type entries are added in id order 1 then 2, which the modify branch below relies on to
        // turn a type id into a spinner position.
        addServiceType.add(new ServiceDeviceTypeSpinnerAdapter.ServiceDeviceType(1, Tools.getString(R.string.service_device_type_one)));
        addServiceType.add(new ServiceDeviceTypeSpinnerAdapter.ServiceDeviceType(2, Tools.getString(R.string.service_device_type_all)));

        serviceDeviceUserSpinnerAdapter = new ServiceDeviceUserSpinnerAdapter(INSTANCES, R.layout.spinner_item, addServiceUser);
        sp_serviceDevice_the_user.setAdapter(serviceDeviceUserSpinnerAdapter);
        serviceDeviceUserSpinnerAdapter.notifyDataSetChanged();
        // The user spinner starts on the first entry; in modify mode that is the only entry, the
        // device's current user.
        sp_serviceDevice_the_user.setSelection(0);

        serviceDeviceTypeSpinnerAdapter = new ServiceDeviceTypeSpinnerAdapter(INSTANCES, R.layout.spinner_item, addServiceType);
        sp_serviceDevice_type.setAdapter(serviceDeviceTypeSpinnerAdapter);
        serviceDeviceTypeSpinnerAdapter.notifyDataSetChanged();
        if (okType == 1) {
            //修改
            sp_serviceDevice_type.setSelection(serviceDeviceList.get(pS.get(0)).getServiceDeviceTypeId() - 1);
        } else {
            //添加
            sp_serviceDevice_type.setSelection(0);
        }

        // Keeps theUserId in step with the user spinner; the add request reads it when OK is
        // pressed.
        sp_serviceDevice_the_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                theUserId = addServiceUser.get(position).getAccountId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Keeps serviceDeviceTypeId in step with the type spinner; both add and modify requests
        // read it when OK is pressed.
        sp_serviceDevice_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                serviceDeviceTypeId = addServiceType.get(position).getServiceTypeId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    int serviceDeviceId;
    String serviceDeviceName;
    String serviceDeviceSN;
    int serviceDeviceTypeId;
    String serviceDeviceSIM;
    /**
     * Overwritten with the trimmed remark text every time OK is pressed in the form.
     */
    String serviceDeviceRemark = "";
    int theUserId;
    /**
     * Backing list for the user spinner, refilled on every opening of the add or modify form; the
     * user spinner listener indexes into it by position.
     */
    ArrayList<AccountResponse.AccountManagementQuery.Account> addServiceUser = new ArrayList<>();
    /**
     * Backing list for the type spinner, always filled in the order type 1 then type 2.
     */
    ArrayList<ServiceDeviceTypeSpinnerAdapter.ServiceDeviceType> addServiceType = new ArrayList<>();
    ArrayList<String> threeAccountsName = new ArrayList<>();
    ServiceDeviceUserSpinnerAdapter serviceDeviceUserSpinnerAdapter;
    ServiceDeviceTypeSpinnerAdapter serviceDeviceTypeSpinnerAdapter;

    //check
    int checkType = 0;

    @SuppressLint("InflateParams")
    private void showCheckServiceDeviceDialog() {
        // Reset before the dialog opens so a choice made in an earlier search dialog does not
        // carry over.
        checkType = 0;

        checkServiceDeviceDialog = new Dialog(this, R.style.Theme_CustomDialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_check_service_device, null);
        checkServiceDeviceDialog.setContentView(view);

        Window dialogWindow = checkServiceDeviceDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        dialogWindow.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);
        checkServiceDeviceDialog.show();

        radioGroupID = (RadioGroup) view.findViewById(R.id.radioGroupID);
        // Maps the two radio buttons to search modes, name to 1 and id to 2; any other checked id
        // leaves checkType unchanged.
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

        ed_check_serviceDevice = (EditText) view.findViewById(R.id.ed_check_service_device);

        btn_serviceDevice_check_ok = (Button) view.findViewById(R.id.btn_service_device_check_ok);
        btn_serviceDevice_check_ca = (Button) view.findViewById(R.id.btn_service_device_check_ca);

        btn_serviceDevice_check_ok.setOnClickListener(INSTANCES);
        btn_serviceDevice_check_ca.setOnClickListener(INSTANCES);
    }

    /**
     * Builds the delete confirmation dialog whose OK button sends the delete for the row stored in
     * pS; msg is placed into the delete_info format string.
     */
    private void showDeleteDialog(String msg) {
        deleteDialog = new Dialog(this, R.style.Theme_CustomDialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
        deleteDialog.setContentView(view);

        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_anim);
        dialogWindow.setLayout(ScreenUtils.getScreenWidth(INSTANCES), WindowManager.LayoutParams.WRAP_CONTENT);

        deleteDialog.show();

        btn_delete_ok = (Button) view.findViewById(R.id.btn_delete_ok);
        btn_delete_ca = (Button) view.findViewById(R.id.btn_delete_ca);

        btn_delete_ok.setOnClickListener(INSTANCES);
        btn_delete_ca.setOnClickListener(INSTANCES);

        tv_delete_info = (TextView) view.findViewById(R.id.tv_delete_info);
        tv_delete_info.setText(String.format(Tools.getString(R.string.delete_info), msg));

    }
}
