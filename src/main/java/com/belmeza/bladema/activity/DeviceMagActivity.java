/*
 * Shows the device list received over the Netty connection and filters it by account, unit, group,
 * expiry range and a name or serial-number search; from a menu dialog it adds, modifies, deletes,
 * renews, exports and sets priority, one-key calls, speaking state and group or friend lists for
 * the checked devices. Requests go out through App.getNettyInstance().startNetty, and replies come
 * back as messages on the static handler, which copies DeviceResponse.DeviceQuery.devices into
 * deviceList and calls checkDevice to rebuild the filtered deviceListTemp. Row selection lives in
 * the static checkList, which runs parallel to deviceListTemp; getCheckPoi turns it into indices
 * stored in pS, and the dialogs and background send loops read those indices later. The static
 * handler reaches the activity through INSTANCES, which init sets. A refresh first sends the type
 * query, and the DEVICE_TYPE_QUERY_HANDLER case then sends the device query.
 */
package com.belmeza.bladema.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.adapter.DeviceAdapter;
import com.belmeza.bladema.adapter.DeviceExpireSpinnerAdapter;
import com.belmeza.bladema.adapter.DeviceGroupSpinnerAdapter;
import com.belmeza.bladema.adapter.DeviceTypeSpinnerAdapter;
import com.belmeza.bladema.adapter.DeviceUnitSpinnerAdapter;
import com.belmeza.bladema.adapter.DeviceUserSpinnerAdapter;
import com.belmeza.bladema.adapter.SwitchDeviceAdapter;
import com.belmeza.bladema.client.NettyClientBootstrap;
import com.belmeza.bladema.request.DeviceRequest;
import com.belmeza.bladema.request.SwitchDeviceFriendRequest;
import com.belmeza.bladema.request.SwitchDeviceGroupRequest;
import com.belmeza.bladema.response.AccountResponse;
import com.belmeza.bladema.response.DeviceResponse;
import com.belmeza.bladema.response.GroupResponse;
import com.belmeza.bladema.response.SwitchDeviceFriendResponse;
import com.belmeza.bladema.response.SwitchDeviceGroupResponse;
import com.belmeza.bladema.response.UnitResponse;
import com.belmeza.bladema.utils.Constant;
import com.belmeza.bladema.utils.ExcelUtils;
import com.belmeza.bladema.utils.InitViewInject;
import com.belmeza.bladema.utils.LoadingUtils;
import com.belmeza.bladema.utils.PermissionUtils;
import com.belmeza.bladema.utils.ScreenUtils;
import com.belmeza.bladema.utils.T;
import com.belmeza.bladema.utils.Tools;
import com.belmeza.bladema.utils.ViewInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备管理
 */
public class DeviceMagActivity extends BaseActivity implements View.OnClickListener, Constant,
        AdapterView.OnItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Static pointer to the live activity, set first in init. The static handler and the static
     * getDeviceData path use it for toasts, filtering and follow-up queries, so handler messages
     * that dereference it must not arrive before init has run.
     */
    public static DeviceMagActivity INSTANCES;
    @ViewInject(R.id.spin_user)
    Spinner spin_user;
    @ViewInject(R.id.spin_unit)
    Spinner spin_unit;
    @ViewInject(R.id.spin_group)
    Spinner spin_group;
    @ViewInject(R.id.spin_server)
    Spinner spin_server;
    /**
     * Shows deviceListTemp, the filtered list, once checkDevice has run; initData first attaches
     * it to the unfiltered deviceList.
     */
    @ViewInject(R.id.list_device)
    ListView list_device;

    /**
     * Toggling this box rebuilds every checkList flag to the new state; checkDevice sets it back
     * to unchecked after each refilter.
     */
    @ViewInject(R.id.cx_device_check_all)
    CheckBox cx_device_check_all;
    @ViewInject(R.id.cx_device_details_all)
    CheckBox cx_device_details_all;
    /**
     * Tapping this text clears the name or serial-number search but keeps the spinner filters,
     * then refilters.
     */
    @ViewInject(R.id.device_display_all)
    TextView device_display_all;

    /**
     * Action menu rebuilt by showDeviceDialog each time the title menu is tapped. The action cases
     * in onClick dismiss it, and the isShowing guard covers the case where it was already closed.
     */
    Dialog deviceDialog;
    Button btn_device_add;
    Button btn_device_modify;
    Button btn_device_delete;
    Button btn_device_check;
    Button btn_device_export;
    Button btn_device_renew;
    Button btn_device_priority;

    Button tv_device_calls_on;
    Button tv_device_calls_off;

    Button btn_device_speak_close;
    Button btn_device_speak_open;

    /**
     * Built anew for each priority change; its buttons use anonymous listeners instead of the
     * activity's onClick.
     */
    private Dialog priorityDialog;

    /**
     * Delete confirmation; its OK button deletes the single device at pS.get(0).
     */
    Dialog deleteDialog;
    Button btn_delete_ok;
    Button btn_delete_ca;
    TextView tv_delete_info;


        /**
         * One dialog serves both add and modify; okType tells onClick and onItemSelected which
         * mode the form is in.
         */
        Dialog add_modifyDeviceDialog;
    Button btn_device_ok;
    Button btn_device_ca;
    EditText ed_device_name;
    EditText ed_device_remark;
    EditText ed_device_sn;
    EditText ed_device_sim;
    EditText ed_device_number_in;
    Spinner sp_device_type;
    Spinner sp_device_user;
    Spinner sp_device_unit;
    Spinner sp_device_group;

    /**
     * Search dialog; the radio choice goes to checkType and the text is read from ed_check_device.
     */
    Dialog checkDeviceDialog;
    Button btn_device_check_ok;
    Button btn_device_check_ca;
    /**
     * Example: "1A2B3C" and "ABCDEF012" match; "1a2b3c" fails because lowercase is excluded,
     * "12345" is too short and "1234567890" is too long. Pattern.matches needs the whole string to
     * fit.
     */
    public static final String DeviceSNRule = "^[A-F0-9]{6,9}$";//6-9位A-F,0-9

    /**
     * Renewal dialog; its text watchers keep the per-device and total amounts in the two
     * TextViews, and the OK handler parses those values back.
     */
    Dialog reNewDialog;
    Button btn_renew_ok;
    Button btn_renew_ca;
    TextView text_renew_devices;
    TextView tv_renew_device_money;
    TextView tv_renew_total;
    EditText ed_renew_mos;
    EditText ed_renew_mon_money;


    /**
     * Transfer dialog with two lists: list_parent holds candidates and list_child holds what will
     * be sent. The add-all and remove-all buttons move every item between them.
     */
    Dialog switchDialog;
    Button btn_switch_ok, btn_switch_ca;
    Button btn_device_switch_group;
    Button btn_device_switch_group_more;
    Button btn_device_switch_friend;
    LinearLayout liner_switch;
    Button btn_add_all;
    Button btn_remove_all;
    TextView tv_parent;
    TextView tv_child;
    ListView list_parent;
    ListView list_child;


    RadioGroup radioGroupID;
    RadioButton rb_id;

    /**
     * Set by showAdd_ModifyDeviceDialog before the dialog's spinners are bound, because
     * onItemSelected reads it to choose how to resolve the selected account.
     */
    int okType;//0:add,1:modify
    /**
     * Keyed by account name; each value is a one-entry map whose key is that account's units and
     * whose value is its groups, built once in initData. Two accounts with the same name would
     * share one entry, the later one winning.
     */
    Map<String, Map<ArrayList<UnitResponse.UnitQuery.Unit>, ArrayList<GroupResponse.GroupQuery.Group>>> unitGroupMaps = new HashMap<>();

    /**
     * Back the filter spinners spin_unit and spin_group. They start empty and are refilled, with a
     * placeholder of id 0 at index 0, whenever spin_user reports a selection.
     */
    ArrayList<UnitResponse.UnitQuery.Unit> units = new ArrayList<>();
    ArrayList<GroupResponse.GroupQuery.Group> groups = new ArrayList<>();
    /**
     * One entry per item of the device_server resource array, each carrying a maximum and a
     * minimum expiry value for the filter.
     */
    ArrayList<DeviceExpireSpinnerAdapter.ExpireBean> expireBeans = new ArrayList<>();
    /**
     * Index 0 is a "please choose" placeholder with id 0, followed by every account in
     * threeAccounts; the user filter spinner and the add dialog's user spinner both use this list.
     */
    ArrayList<AccountResponse.AccountManagementQuery.Account> accounts = new ArrayList<>();
    /**
     * Units and groups for the add/modify dialog, refilled from unitGroupMaps when the dialog's
     * user spinner changes.
     */
    ArrayList<UnitResponse.UnitQuery.Unit> addUnits = new ArrayList<>();
    ArrayList<GroupResponse.GroupQuery.Group> addGroups = new ArrayList<>();
    DeviceUserSpinnerAdapter deviceUserSpinnerAdapter;
    DeviceUnitSpinnerAdapter deviceUnitSpinnerAdapter;
    DeviceGroupSpinnerAdapter deviceGroupSpinnerAdapter;
    DeviceExpireSpinnerAdapter deviceExpireSpinnerAdapter;

    DeviceTypeSpinnerAdapter dialogTypeAdapter;
    DeviceUserSpinnerAdapter dialogUserAdapter;
    DeviceUnitSpinnerAdapter addDeviceUnitSpinnerAdapter;
    DeviceGroupSpinnerAdapter addDeviceGroupSpinnerAdapter;

    /**
     * Form values read from the add/modify dialog's fields when OK is pressed, then copied into
     * the Device sent to the server.
     */
    String deviceRemark = "";
    String deviceName;
    String deviceSN;
    String deviceSIM;
    String deviceNumberIn;
    /**
     * Ids picked in the add/modify dialog's spinners. Only onItemSelected writes them, so they
     * keep their values from one opening of the dialog to the next until a spinner reports again.
     */
    int theTypeId;
    int theUserId;
    int theUnitId;
    int theGroupId;

    /**
     * Filter state for checkDevice: a zero userId, unitId or groupId means no filter on that
     * field, and a device passes the expiry test when minExpireValue <= expire <= expireValue.
     */
    int groupId;
    int userId;
    int unitId;
    int expireValue;
    int minExpireValue;
    /**
     * The text watcher keeps this between -6 and 36; zero makes the renewal OK button refuse.
     */
    int reNewMos;//续费月数
    int reNewMonMoney;//续费月金额
    /**
     * Priority sent by the priority dialog: the spinner position, except that position 4 maps to
     * DEVICE_PRIORITY_topvip.
     */
    int priIndex = 0;

    /**
     * Active search: checkInfoType 0 means no search, 1 matches names, 2 matches serial numbers;
     * checkInfo is the text that must occur in the field.
     */
    String checkInfo = "";
    int checkInfoType = 0;

    /**
     * Radio choice in the open search dialog: 0 none, 1 name, 2 serial number. It is reset when
     * the dialog opens and after a search is applied.
     */
    int checkType = 0;
    /**
     * getCheckPoi reuses this list and returns it. Every "pS = getCheckPoi()" makes pS the same
     * object, so the next getCheckPoi call clears and refills what the background loops iterate
     * over.
     */
    ArrayList<Integer> checkedPos = new ArrayList<>();
    /**
     * Indices into deviceListTemp, the filtered list, not into deviceList; send loops and dialogs
     * resolve devices through deviceListTemp.get(pS.get(i)).
     */
    public static ArrayList<Integer> pS = new ArrayList<>();
    /**
     * Unfiltered copy of the latest device-query reply; only the DEVICE_QUERY_S_HANDLER case
     * replaces its contents.
     */
    public static ArrayList<DeviceResponse.DeviceQuery.Device> deviceList = new ArrayList<>();
    public static ArrayList<DeviceResponse.DeviceQuery.Device> deviceListTemp = new ArrayList<>();

    /**
     * Replaced by each checkDevice call, so the handler's notifyDataSetChanged reaches whichever
     * adapter is currently attached.
     */
    static DeviceAdapter deviceAdapter;

    /**
     * Per-row flags parallel to deviceListTemp by index, checked and detail-expanded; checkDevice
     * resizes both to deviceListTemp.size() and sets every entry to false.
     */
    public static List<Boolean> checkList = new ArrayList<>();
    public static List<Boolean> isDetails = new ArrayList<>();

    /**
     * Progress counters for batch sends. reNewCount counts write-success callbacks, while
     * callsCount and deviceGroupCount count handler replies; each batch finishes when its counter
     * equals pS.size().
     */
    static int reNewCount = 0;
    static int callsCount = 0;
    static int deviceGroupCount = 0;

    //switch
    public static SwitchDeviceAdapter parentSwitchAdapter;
    /**
     * parentList and childList are created anew by showSwitchDialog. btn_add_all and
     * btn_remove_all move items between them, and btn_switch_ok sends the whole of childList.
     */
    public static SwitchDeviceAdapter childSwitchAdapter;
    public static ArrayList<Object> parentList;
    public static ArrayList<Object> childList;

    /**
     * Set by showSwitchDialog; on OK, btn_switch_ok sends per-device group requests for 0 and 1
     * and a single friend request for 2.
     */
    int switchType;//0:group 1:groups 2:friend


    /**
     * Set to true by the group and friend query replies; queryFriend decides whether the
     * friend-switch button appears in the action menu.
     */
    Boolean queryGroup = false;
    Boolean queryFriend = false;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initializes this class. It dispatches on msg.what constants inherited from Constant.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Waits 100 ms on the handler's thread before the device query is sent, which
                // spaces it from the type query that triggered this message.
                case DEVICE_TYPE_QUERY_HANDLER:
                    //设备查询请求
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    App.getNettyInstance().startNetty(new DeviceRequest().getQueryBuf());

                    break;

                // Both flag lists are sized to the raw reply, but checkDevice, called a few lines
                // later, resizes them to the filtered list.
                case DEVICE_QUERY_S_HANDLER:
                    checkList.clear();
                    isDetails.clear();
                    for (int i = 0; i < DeviceResponse.DeviceQuery.devices.size(); i++) {
                        checkList.add(false);
                        isDetails.add(false);
                    }
                    deviceList.clear();
                    deviceList.addAll(DeviceResponse.DeviceQuery.devices);
                    deviceAdapter.notifyDataSetChanged();
                    // Refilters with the current spinner and search state, replacing the adapter
                    // and resetting every check flag.
                    INSTANCES.checkDevice();
                    // For userType 3 the group and friend queries follow, each sleeping on this
                    // thread first (200 and 400 ms). Their replies set queryGroup and queryFriend
                    // and close the loading indicator again.
                    if (App.userType == 3) {
                        INSTANCES.getDeviceGroup();
                        INSTANCES.getDeviceFriend();
                    } else {
                        LoadingUtils.closeLoading();
                    }
                    LoadingUtils.closeLoading();
                    break;
                // Add, modify and delete replies all restart the refresh chain, type query then
                // device query, and the device-query reply rebuilds the list.
                case DEVICE_ADD_S_HANDLER:
                    getDeviceData();
                    T.showShort(INSTANCES, Tools.getString(R.string.add_suc));
                    break;
                case DEVICE_MODIFY_S_HANDLER:
                    getDeviceData();
                    T.showShort(INSTANCES, Tools.getString(R.string.modify_suc));
                    break;
                case DEVICE_DELETE_S_HANDLER:
                    getDeviceData();
                    T.showShort(INSTANCES, Tools.getString(R.string.delete_suc));
                    break;

                // Reply to the priority request; it only closes the loading indicator shown when
                // the request was sent.
                case DEVICE_DETIAL_INFO_PRIORITY:
                    LoadingUtils.closeLoading();
                    T.showShort(INSTANCES, Tools.getString(R.string.set_suc));
                    break;

                // Shows the "CMD" string from the message's Bundle as the toast text, and closes
                // the loading indicator shown by the speak-close action.
                case DEVICE_NO_SPEAKING:
                    LoadingUtils.closeLoading();
                    Bundle bundle = msg.getData();
                    T.showShort(INSTANCES, bundle.getString("CMD"));
                    break;

                // One reply arrives per device sent. Example: with three devices checked, the
                // third reply makes callsCount equal 3, which triggers the refresh and the toast.
                // The loading indicator is closed by the later device-query reply.
                case MODIFY_DEVICE_CALLS_SET_S_HANDLER://一键通话设置
                    callsCount++;
                    if (callsCount == pS.size()) {
                        getDeviceData();
                        T.showShort(INSTANCES, Tools.getString(R.string.set_suc));
                    }
                    break;

                case SWITCH_DEVICE_GROUP_QUERY_S_HANDLER:
                    INSTANCES.queryGroup = true;
                    LoadingUtils.closeLoading();
                    break;
                // Counted like the calls replies; after the last device's reply the cached group
                // lists are cleared and queried again.
                case SWITCH_DEVICE_GROUP_SET_S_HANDLER:
                    deviceGroupCount++;
                    if (deviceGroupCount == pS.size()) {
                        INSTANCES.getDeviceGroup();
                        T.showShort(INSTANCES, Tools.getString(R.string.set_suc));
                        LoadingUtils.closeLoading();
                    }
                    break;
                case SWITCH_DEVICE_FRIEND_QUERY_S_HANDLER:
                    INSTANCES.queryFriend = true;
                    LoadingUtils.closeLoading();
                    break;
                // Friends are set for a single device in one request, so the first reply
                // re-queries the friend lists; that reply then closes the loading indicator.
                case SWITCH_DEVICE_FRIEND_SET_S_HANDLER:
                    INSTANCES.getDeviceFriend();
                    T.showShort(INSTANCES, Tools.getString(R.string.set_suc));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void init() {
        // Assigned before anything else, because view injection, listeners, adapters and the
        // handler all use INSTANCES.
        INSTANCES = this;
        InitViewInject.creat(INSTANCES);
        setTitle(getResources().getString(R.string.device_management));
        setTitleLeftBackVisible(0, true);
        // Closed by the DEVICE_QUERY_S_HANDLER case once the first device list arrives.
        LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
        initListener();
        // initData must come before getDeviceData so that deviceAdapter exists before the handler
        // calls notifyDataSetChanged on it.
        initData();
        getDeviceData();
    }


    /**
     * Only for userType 3. Sleeps 200 ms on the calling thread, which is the handler's thread when
     * called from it, then clears the cached device-group list before sending so that
     * showSwitchDialog never mixes old entries with the new reply.
     */
    public void getDeviceGroup() {
        if (App.userType == 3) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SwitchDeviceGroupResponse.DeviceGroupQuery.deviceGroups.clear();
            Log.e("deviceGroups", "deviceGroups");
            App.getNettyInstance().startNetty(new SwitchDeviceGroupRequest().getQueryBuf());
        }
    }

    /**
     * Same userType 3 condition with a 400 ms pause; unlike getDeviceGroup it does not clear its
     * cached list before sending.
     */
    public void getDeviceFriend() {
        if (App.userType == 3) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            App.getNettyInstance().startNetty(new SwitchDeviceFriendRequest().getQueryBuf());
        }
    }

    /**
     * Builds the account list and, for each account, its units and groups from the static
     * AccountResponse, UnitResponse and GroupResponse lists, so those lists must already be filled
     * when the activity opens. A unit or group belongs to an account when its getaUnitId or
     * getaGroupId equals the account id; for example, account id 5 collects every unit whose
     * getaUnitId is 5.
     */
    private void initData() {
        accounts.clear();
        unitGroupMaps.clear();
        // The placeholder's id 0 means "no user" both for the filter and for the add dialog's
        // required-field check.
        accounts.add(new AccountResponse.AccountManagementQuery.Account(Tools.getString(R.string.please_chose), 0));

        for (int i = 0; i < AccountResponse.AccountManagementQuery.threeAccounts.size(); i++) {
            accounts.add(AccountResponse.AccountManagementQuery.threeAccounts.get(i));
            Map<ArrayList<UnitResponse.UnitQuery.Unit>, ArrayList<GroupResponse.GroupQuery.Group>> maps = new HashMap<>();
            ArrayList<UnitResponse.UnitQuery.Unit> unitArray = new ArrayList<>();
            ArrayList<GroupResponse.GroupQuery.Group> groupArray = new ArrayList<>();
            maps.clear();
            unitArray.clear();
            groupArray.clear();
            for (int j = 0; j < UnitResponse.UnitQuery.units.size(); j++) {
                if (AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountId() == UnitResponse.UnitQuery.units.get(j).getaUnitId()) {
                    unitArray.add(UnitResponse.UnitQuery.units.get(j));
                }
            }
            for (int j = 0; j < GroupResponse.GroupQuery.groups.size(); j++) {
                if (AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountId() == GroupResponse.GroupQuery.groups.get(j).getaGroupId()) {
                    groupArray.add(GroupResponse.GroupQuery.groups.get(j));
                }
            }
            // Exactly one entry, so the iteration in onItemSelected reads one unit list and one
            // group list.
            maps.put(unitArray, groupArray);
            unitGroupMaps.put(AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountName(), maps);
        }

        // Initial adapter over the unfiltered list; the first checkDevice call replaces it with
        // one over deviceListTemp.
        deviceAdapter = new DeviceAdapter(INSTANCES, R.layout.listview_item_device, deviceList);
        list_device.setAdapter(deviceAdapter);

        deviceUserSpinnerAdapter = new DeviceUserSpinnerAdapter(INSTANCES, R.layout.spinner_item, accounts);
        spin_user.setAdapter(deviceUserSpinnerAdapter);

        // Unit and group lists start empty and are filled only when spin_user reports its first
        // selection.
        units.clear();
        groups.clear();
        expireBeans.clear();

        deviceUnitSpinnerAdapter = new DeviceUnitSpinnerAdapter(INSTANCES, R.layout.spinner_item, units);
        spin_unit.setAdapter(deviceUnitSpinnerAdapter);


        deviceGroupSpinnerAdapter = new DeviceGroupSpinnerAdapter(INSTANCES, R.layout.spinner_item, groups);
        spin_group.setAdapter(deviceGroupSpinnerAdapter);
        deviceUserSpinnerAdapter.notifyDataSetChanged();


        deviceExpireSpinnerAdapter = new DeviceExpireSpinnerAdapter(INSTANCES, R.layout.spinner_item, expireBeans);
        spin_server.setAdapter(deviceExpireSpinnerAdapter);

        // The three resource arrays are read in parallel by index, so device_server_date and
        // device_server_date_min must be at least as long as device_server, or the loop throws.
        String[] expireNames = getResources().getStringArray(R.array.device_server);
        int[] expireValues = getResources().getIntArray(R.array.device_server_date);
        int[] minExpireValues = getResources().getIntArray(R.array.device_server_date_min);
        for (int i = 0; i < expireNames.length; i++) {
            expireBeans.add(new DeviceExpireSpinnerAdapter.ExpireBean(expireNames[i], expireValues[i], minExpireValues[i]));
        }
        deviceExpireSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * The activity serves as listener for all four filter spinners; onItemSelected tells them
     * apart by view id.
     */
    private void initListener() {
        setTitleRightMenuOnclick(INSTANCES);
        spin_user.setOnItemSelectedListener(INSTANCES);
        spin_unit.setOnItemSelectedListener(INSTANCES);
        spin_group.setOnItemSelectedListener(INSTANCES);
        spin_server.setOnItemSelectedListener(INSTANCES);

        // Sized from deviceListTemp, the list the adapter shows. When the box was checked, the
        // setChecked(false) in checkDevice fires this listener again and clears the flags.
        cx_device_check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                checkList.clear();
                for (int i = 0; i < deviceListTemp.size(); i++) {
                    checkList.add(b);
                }

                deviceAdapter.notifyDataSetChanged();
            }

        });

        // Same pattern as check-all, but for the per-row detail flags in isDetails.
        cx_device_details_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isDetails.clear();
                for (int i = 0; i < deviceListTemp.size(); i++) {
                    isDetails.add(b);
                }
                deviceAdapter.notifyDataSetChanged();

            }
        });

        // Menu clicks go through setTitleRightMenuOnclick and this text's clicks through onClick,
        // so both share the activity's onClick switch.
        device_display_all.setOnClickListener(INSTANCES);
    }

    /**
     * Entry point of every refresh. It sends only the device-type query, on a new thread so the
     * caller's thread does not perform the write; the DEVICE_TYPE_QUERY_HANDLER case then sends
     * the device query.
     */
    public static void getDeviceData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                App.getNettyInstance().startNetty(new DeviceRequest().getTypeQueryBuf());
            }
        }.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_mag;
    }

    /**
     * Handles the activity's own views and every dialog button whose listener was set to
     * INSTANCES, telling them apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Drops the search but keeps the spinner filters, because checkDevice applies the text
            // search only when checkInfoType is 1 or 2.
            case R.id.device_display_all:
                checkInfo = "";
                checkInfoType = 0;
                checkDevice();
                break;

            // Exceptions from building the menu are printed and no menu is shown.
            case R.id.titlebar_right_menu:
                try {
                    showDeviceDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_device_ok:
                // Fields are trimmed before validation, so surrounding spaces count neither toward
                // the name length nor against the serial-number pattern.
                deviceName = ed_device_name.getText().toString().trim();
                deviceSN = ed_device_sn.getText().toString().trim();
                deviceSIM = ed_device_sim.getText().toString().trim();
                deviceNumberIn = ed_device_number_in.getText().toString().trim();
                deviceRemark = ed_device_remark.getText().toString().trim();


                // Length is measured in bytes of the default charset, UTF-8 on Android. Example:
                // "abc" is 3 bytes and rejected, "abcd" is 4 and accepted, and two CJK characters
                // take 6 bytes and pass.
                if (deviceName.getBytes().length < 4 || deviceName.getBytes().length > 20) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_name_null));
                    return;
                }
                Pattern pattern = Pattern.compile(DeviceSNRule);
                Matcher match = pattern.matcher(deviceSN);
                if (!match.matches()) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_sn_null));
                    return;
                }

                // The placeholders carry id 0, so leaving the user, unit or group spinner on
                // "please choose" blocks the request; the type id is not checked.
                if (theUserId == 0 || theUnitId == 0 || theGroupId == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_the_null));
                    return;
                }
                DeviceResponse.DeviceQuery.Device device = new DeviceResponse.DeviceQuery.Device();
                device.setDeviceName(deviceName);
                device.setDeviceSN(deviceSN);
                device.setDeviceSIM(deviceSIM);
                device.setDeviceNumberIn(deviceNumberIn);
                device.setDeviceRemark(deviceRemark);
                device.setDeviceType(theTypeId);
                device.setDeviceUserId(theUserId);
                device.setDeviceUnitId(theUnitId);
                device.setDeviceGroupId(theGroupId);

                // In modify mode the device id comes from the row in deviceListTemp picked when
                // Modify was tapped. The outcome arrives later as the ADD or MODIFY success
                // message.
                if (okType == 0) {
                    App.getNettyInstance().startNetty(new DeviceRequest().getAddBuf(device));
                } else if (okType == 1) {
                    device.setDeviceId(deviceListTemp.get(pS.get(0)).getDeviceId());
                    App.getNettyInstance().startNetty(new DeviceRequest().getModifyBuf(device));
                }

                if (add_modifyDeviceDialog.isShowing()) {
                    add_modifyDeviceDialog.dismiss();
                }

                break;
            case R.id.btn_device_ca:
                if (add_modifyDeviceDialog.isShowing()) {
                    add_modifyDeviceDialog.dismiss();
                }
                break;

            case R.id.btn_device_check_ok:
                // Needs both non-empty text and a radio choice; the check flags are cleared
                // because checkDevice is about to rebuild the visible list.
                checkInfo = ed_check_device.getText().toString().trim();
                if (TextUtils.isEmpty(checkInfo)) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_check_input));
                    return;
                }
                if (checkType == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_check_chose));
                    return;
                }
                for (int i = 0; i < checkList.size(); i++) {
                    checkList.set(i, false);
                }
                if (checkType == 1) {
                    checkInfoType = 1;
                } else if (checkType == 2) {
                    checkInfoType = 2;
                }
                if (checkDeviceDialog.isShowing()) {
                    checkDeviceDialog.dismiss();
                }
                // Reset so that reopening the search dialog starts with no mode selected.
                checkType = 0;
                checkDevice();
                break;
            case R.id.btn_device_check_ca:
                if (checkDeviceDialog.isShowing()) {
                    checkDeviceDialog.dismiss();
                }
                break;
            case R.id.btn_delete_ok:
                // Deletes the single device chosen when Delete was tapped; the reply starts a full
                // refresh through the handler.
                App.getNettyInstance().startNetty(new DeviceRequest().getDeleteBuf(deviceListTemp.get(pS.get(0)).getDeviceId()));
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                break;
            case R.id.btn_delete_ca:
                if (deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                break;

            case R.id.btn_device_add:
                // Add and modify need at least one account to assign the device to.
                if (AccountResponse.AccountManagementQuery.threeAccounts.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_three_null));
                    return;
                }
                showAdd_ModifyDeviceDialog(0);

                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                break;

            case R.id.btn_device_modify:
                // Modify works on exactly one checked row, whose index stays in pS for the dialog
                // and the OK handler.
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify_one));
                    return;
                }
                if (AccountResponse.AccountManagementQuery.threeAccounts.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_three_null));
                    return;
                }
                showAdd_ModifyDeviceDialog(1);
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                break;
            case R.id.btn_device_delete:
                // Delete also needs exactly one row, since only pS.get(0) is deleted.
                pS = getCheckPoi();
                if (pS.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_delete));
                    return;
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_delete_one));
                    return;
                }
                showDeleteDialog(deviceListTemp.get(pS.get(0)).getDeviceName());
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                break;
            case R.id.btn_device_check:
                // The search dialog needs no selection; it filters what is currently shown.
                showCheckDeviceDialog();
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                break;
            case R.id.btn_device_renew:
                // pS is taken before the user-type check; userType 3 and 4 cannot renew. Otherwise
                // any number of checked devices may be renewed, and their count is passed to the
                // dialog for the total.
                pS = getCheckPoi();
                if (App.userType == 3 || App.userType == 4) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_renew_no));
                    return;
                } else {
                    if (pS.size() == 0) {
                        T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                        return;
                    }
                    if (deviceDialog.isShowing()) {
                        deviceDialog.dismiss();
                    }
                    showReNewDialog(pS.size());
                }

                break;
            case R.id.btn_device_export:
                // From API 23 the export goes through PermissionUtils with request code 7, and
                // onRequestPermissionsResult also handles that code; older versions export
                // directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionUtils.requestPermission(INSTANCES, 7,
                            new PermissionUtils.PermissionGrant() {
                                @Override
                                public void onPermissionGranted(int requestCode) {
                                    ExcelUtils.createData(INSTANCES);
                                }
                            });
                } else {
                    ExcelUtils.createData(INSTANCES);
                }
                break;
            case R.id.btn_device_priority://优先级
                // Priority is set for exactly one checked device and needs at least one account to
                // exist.
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify_one));
                    return;
                }
                if (AccountResponse.AccountManagementQuery.threeAccounts.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_three_null));
                    return;
                }
                showDevice_Priority_ModifyDialog();
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                break;

            case R.id.tv_device_calls_on://一键通话开启
                // Works on any number of checked devices. callsCount is reset before the thread
                // starts so the handler counts only this batch's replies.
                pS = getCheckPoi();
                if (pS.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                }
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));

                callsCount = 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Sends one calls-set request per checked device, 50 ms apart; value 1
                        // switches on and the off case below sends 0.
                        for (int i = 0; i < pS.size(); i++) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            App.getNettyInstance().startNetty(new DeviceRequest()
                                    .getCallsSetBuf(deviceListTemp.get(pS.get(i)).getDeviceSN(), 1));
                        }

                    }
                }).start();
                break;
            case R.id.tv_device_calls_off://一键通话关闭
                pS = getCheckPoi();
                if (pS.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                }
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                callsCount = 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pS.size(); i++) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            App.getNettyInstance().startNetty(new DeviceRequest()
                                    .getCallsSetBuf(deviceListTemp.get(pS.get(i)).getDeviceSN(), 0));
                        }
                    }
                }).start();
                break;

            //设备禁言
            case R.id.btn_device_speak_close:
                Log.i("xxx", "设备禁言btn_device_speak_close");
                // Needs exactly one checked device; the loading indicator shown here is closed by
                // the DEVICE_NO_SPEAKING reply.
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify_one));
                    return;
                }
                if (AccountResponse.AccountManagementQuery.threeAccounts.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_three_null));
                    return;
                }
                LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pS.size(); i++) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            App.getNettyInstance().startNetty(new DeviceRequest()
                                    .getDeviceSpeakBuf(deviceListTemp.get(pS.get(0)).getDeviceSN(), DEVICE_NO_SPEAKING_CLOSE));
                        }
                    }
                }).start();
                break;
            case R.id.btn_device_speak_open:
                // Same checks as speak-close, but a toast replaces the loading indicator, so
                // nothing waits for a reply.
                pS = getCheckPoi();
                if (pS.size() == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify_one));
                    return;
                }
                if (AccountResponse.AccountManagementQuery.threeAccounts.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_three_null));
                    return;
                }
                T.showShort(INSTANCES, "解除禁言已发送");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pS.size(); i++) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            App.getNettyInstance().startNetty(new DeviceRequest()
                                    .getDeviceSpeakBuf(deviceListTemp.get(pS.get(0)).getDeviceSN(), DEVICE_NO_SPEAKING_OPEN));
                        }
                    }
                }).start();
                break;

            case R.id.btn_device_switch_group:
                // Single-device group switch: the dialog preloads that device's current groups
                // from the cached group query.
                pS = getCheckPoi();
                if (pS.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify_one));
                    return;
                }
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                try {
                    showSwitchDialog(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_device_switch_group_more:
                // Multi-device group switch: one or more devices, and the dialog starts with no
                // groups assigned.
                pS = getCheckPoi();
                if (pS.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                }
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                try {
                    showSwitchDialog(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_device_switch_friend:
                // Friend switch needs exactly one device, because its current friends and its own
                // serial number shape the candidate list.
                pS = getCheckPoi();
                if (pS.size() <= 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify));
                    return;
                } else if (pS.size() > 1) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_chose_modify_one));
                    return;
                }
                if (deviceDialog.isShowing()) {
                    deviceDialog.dismiss();
                }
                try {
                    showSwitchDialog(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btn_renew_ok:
                // Zero months is refused, while negative counts down to -6 pass this check.
                if (reNewMos == 0) {
                    T.showShort(INSTANCES, Tools.getString(R.string.device_renew_mon_null));
                    return;
                }
                LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                if (reNewDialog.isShowing()) {
                    reNewDialog.dismiss();
                }
                // Reset before the thread starts so that writeSuccess counts only this batch.
                reNewCount = 0;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pS.size(); i++) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The per-device amount and the total are parsed from the TextViews
                            // the watchers keep up to date. Example: 12 months at 50 per month
                            // gives 600 per device, and with 3 devices a total of 1800.
                            App.getNettyInstance().startNetty(new DeviceRequest()
                                    .getReNewBuf(deviceListTemp.get(pS.get(i)).getDeviceId(), reNewMos, Integer.parseInt(tv_renew_device_money.getText().toString().trim()), Integer.parseInt(tv_renew_total.getText().toString().trim())), new NettyClientBootstrap.WriteCallBack() {
                                @Override
                                public void writeSuccess() {
                                    reNewCount++;
                                    // Runs on the callback's thread. After the last write it waits
                                    // 1 s, restarts the refresh chain, then prepares a Looper on
                                    // this thread so the toast can be shown from it before
                                    // looping.
                                    if (reNewCount == pS.size()) {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        getDeviceData();
                                        Looper.prepare();
                                        T.showShort(INSTANCES, Tools.getString(R.string.device_renew_suc));
                                        Looper.loop();
                                    }
                                }
                            });
                        }
                    }
                }).start();

                break;
            case R.id.btn_renew_ca:
                if (reNewDialog.isShowing()) {
                    reNewDialog.dismiss();
                }
                break;

            case R.id.btn_add_all:
                // The size is captured before the loop because remove(0) shrinks parentList;
                // taking from the front keeps the order. Example: parent [A, B, C] moves to the
                // end of child as A, B, C.
                for (int i = 0, j = parentList.size(); i < j; i++) {
                    childList.add(parentList.remove(0));
                }
                parentSwitchAdapter.notifyDataSetChanged();
                childSwitchAdapter.notifyDataSetChanged();
                break;

            case R.id.btn_remove_all:
                // Mirror of add-all, moving every child item back to the parent list.
                for (int i = 0, j = childList.size(); i < j; i++) {
                    parentList.add(childList.remove(0));
                }
                parentSwitchAdapter.notifyDataSetChanged();
                childSwitchAdapter.notifyDataSetChanged();
                break;

            case R.id.btn_switch_ok:
                if (switchDialog.isShowing()) {
                    switchDialog.dismiss();
                }
                LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                // Group modes send the full childList, the final set rather than the changes, to
                // each checked device, 200 ms apart, with the reply counter reset first.
                if (switchType == 0 || switchType == 1) {
                    deviceGroupCount = 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pS.size(); i++) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                App.getNettyInstance().startNetty(new SwitchDeviceGroupRequest()
                                        .getSetBuf(deviceListTemp.get(pS.get(i)).getDeviceSN(), childList));
                            }
                        }
                    }).start();

                } else if (switchType == 2) {
                    // Friend mode sends once, for the one checked device, on the current thread.
                    App.getNettyInstance().startNetty(new SwitchDeviceFriendRequest()
                            .getSetBuf(deviceListTemp.get(pS.get(0)).getDeviceSN(), childList));
                }

                break;
            case R.id.btn_switch_ca:
                if (switchDialog.isShowing()) {
                    switchDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the priority dialog for the device at pS.get(0). Choosing OK sends the chosen
     * priority in the background, and the DEVICE_DETIAL_INFO_PRIORITY reply closes the loading
     * indicator.
     */
    private void showDevice_Priority_ModifyDialog() {
        priorityDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_priority, null);
        priorityDialog.setContentView(view);

        Window window = priorityDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LinearLayout.LayoutParams.WRAP_CONTENT);


        Spinner spinner = (Spinner) view.findViewById(R.id.sp_device_priority);
        Button btn_priority_ok = (Button) view.findViewById(R.id.btn_priority_ok);
        Button btn_priority_ca = (Button) view.findViewById(R.id.btn_priority_ca);
        TextView device_priority_name = (TextView) view.findViewById(R.id.device_priority_name);
        String name = String.format(getString(R.string.device_pr), deviceListTemp.get(pS.get(0)).getDeviceName());
        device_priority_name.setText(name);
        // Spinner entries come from App.priority, and the position picked becomes priIndex.
        ArrayAdapter spAdapter = new ArrayAdapter<String>(INSTANCES, android.R.layout.simple_list_item_1, Arrays.asList(App.priority));
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: position 2 gives priIndex 2, while position 4 is replaced by the
                // DEVICE_PRIORITY_topvip constant instead of 4.
                if (i == 4) {
                    priIndex = DEVICE_PRIORITY_topvip;
                } else {
                    priIndex = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                priIndex = DEVICE_PRIORITY_normal;
            }
        });
        btn_priority_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (priorityDialog.isShowing()) {
                    priorityDialog.dismiss();
                }
                LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // pS holds exactly one index here because the button requires a single
                        // selection, so the loop sends one request.
                        for (int i = 0; i < pS.size(); i++) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            App.getNettyInstance().startNetty(new DeviceRequest()
                                    .getPriorityBuf(deviceListTemp.get(pS.get(0)).getDeviceSN(), priIndex));
                        }
                    }
                }).start();
            }
        });

        btn_priority_ca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (priorityDialog.isShowing()) {
                    priorityDialog.dismiss();
                }
            }
        });
        priorityDialog.show();
    }

    /**
     * Rebuilds the action menu on every call and binds each button to the activity's onClick.
     */
    @SuppressLint("InflateParams")
    private void showDeviceDialog() throws Exception {
        deviceDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
        deviceDialog.setContentView(view);

        btn_device_add = (Button) view.findViewById(R.id.btn_device_add);
        btn_device_modify = (Button) view.findViewById(R.id.btn_device_modify);
        btn_device_delete = (Button) view.findViewById(R.id.btn_device_delete);
        btn_device_check = (Button) view.findViewById(R.id.btn_device_check);
        btn_device_export = (Button) view.findViewById(R.id.btn_device_export);
        btn_device_renew = (Button) view.findViewById(R.id.btn_device_renew);

        liner_switch = (LinearLayout) view.findViewById(R.id.liner_switch);

        tv_device_calls_on = (Button) view.findViewById(R.id.tv_device_calls_on);
        tv_device_calls_off = (Button) view.findViewById(R.id.tv_device_calls_off);

        btn_device_priority = (Button) view.findViewById(R.id.btn_device_priority);

        btn_device_speak_close = (Button) view.findViewById(R.id.btn_device_speak_close);
        btn_device_speak_open = (Button) view.findViewById(R.id.btn_device_speak_open);

        // The switch row and its buttons are bound only for userType 3; for other types the row
        // keeps whatever visibility the layout gives it.
        if (App.userType == 3) {
            liner_switch.setVisibility(View.VISIBLE);
            btn_device_switch_group = (Button) view.findViewById(R.id.btn_device_switch_group);
            btn_device_switch_group_more = (Button) view.findViewById(R.id.btn_device_switch_group_more);
            btn_device_switch_friend = (Button) view.findViewById(R.id.btn_device_switch_friend);
            btn_device_switch_group.setOnClickListener(INSTANCES);
            btn_device_switch_group_more.setOnClickListener(INSTANCES);
            btn_device_switch_friend.setOnClickListener(INSTANCES);
            // The friend button appears only after a friend query reply has set queryFriend.
            btn_device_switch_friend.setVisibility(queryFriend ? View.VISIBLE : View.GONE);
        }
        btn_device_priority.setOnClickListener(INSTANCES);

        btn_device_add.setOnClickListener(INSTANCES);
        btn_device_modify.setOnClickListener(INSTANCES);
        btn_device_delete.setOnClickListener(INSTANCES);
        btn_device_check.setOnClickListener(INSTANCES);
        btn_device_export.setOnClickListener(INSTANCES);
        tv_device_calls_on.setOnClickListener(INSTANCES);
        tv_device_calls_off.setOnClickListener(INSTANCES);
        btn_device_renew.setOnClickListener(INSTANCES);


        btn_device_speak_close.setOnClickListener(INSTANCES);
        btn_device_speak_open.setOnClickListener(INSTANCES);

        Window window = deviceDialog.getWindow();
        // Shown at the top, unlike the other dialogs, which are centred and screen-wide.
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.dialog_anim);

        deviceDialog.show();
    }

    /**
     * Shows the dialog first and then binds its views. okType is set before the spinners get
     * adapters because onItemSelected reads it. Unit and group lists start empty and are filled
     * when the user spinner reports.
     */
    @SuppressLint("InflateParams")
    private void showAdd_ModifyDeviceDialog(int type) {
        okType = type;
        add_modifyDeviceDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_device, null);
        add_modifyDeviceDialog.setContentView(view);
        Window window = add_modifyDeviceDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LinearLayout.LayoutParams.WRAP_CONTENT);


        add_modifyDeviceDialog.show();

        ed_device_name = (EditText) view.findViewById(R.id.ed_device_name);
        ed_device_sn = (EditText) view.findViewById(R.id.ed_device_sn);
        ed_device_sim = (EditText) view.findViewById(R.id.ed_device_sim);
        ed_device_number_in = (EditText) view.findViewById(R.id.ed_device_number_in);
        ed_device_remark = (EditText) view.findViewById(R.id.ed_device_remark);

        sp_device_type = (Spinner) view.findViewById(R.id.sp_device_type);
        sp_device_user = (Spinner) view.findViewById(R.id.sp_device_user);
        sp_device_unit = (Spinner) view.findViewById(R.id.sp_device_unit);
        sp_device_group = (Spinner) view.findViewById(R.id.sp_device_group);

        btn_device_ok = (Button) view.findViewById(R.id.btn_device_ok);
        btn_device_ca = (Button) view.findViewById(R.id.btn_device_ca);

        sp_device_type.setOnItemSelectedListener(INSTANCES);
        sp_device_user.setOnItemSelectedListener(INSTANCES);
        sp_device_unit.setOnItemSelectedListener(INSTANCES);
        sp_device_group.setOnItemSelectedListener(INSTANCES);

        btn_device_ok.setOnClickListener(INSTANCES);
        btn_device_ca.setOnClickListener(INSTANCES);


        // The type spinner lists the static DeviceTypeQuery.deviceTypes, filled by the type query
        // that starts each refresh.
        dialogTypeAdapter = new DeviceTypeSpinnerAdapter(INSTANCES, R.layout.spinner_item, DeviceResponse.DeviceTypeQuery.deviceTypes);
        sp_device_type.setAdapter(dialogTypeAdapter);

        addUnits.clear();
        addGroups.clear();
        addDeviceUnitSpinnerAdapter = new DeviceUnitSpinnerAdapter(INSTANCES, R.layout.spinner_item, addUnits);
        sp_device_unit.setAdapter(addDeviceUnitSpinnerAdapter);
        addDeviceGroupSpinnerAdapter = new DeviceGroupSpinnerAdapter(INSTANCES, R.layout.spinner_item, addGroups);
        sp_device_group.setAdapter(addDeviceGroupSpinnerAdapter);

        // Prefills the form from the selected row. The local theUserId and theTypeId shadow the
        // fields; the type field is set later through onItemSelected once setSelection takes
        // effect.
        if (okType == 1) {//修改
            ed_device_name.setText(deviceListTemp.get(pS.get(0)).getDeviceName());
            ed_device_sn.setText(deviceListTemp.get(pS.get(0)).getDeviceSN());
            ed_device_sim.setText(deviceListTemp.get(pS.get(0)).getDeviceSIM());
            ed_device_number_in.setText(deviceListTemp.get(pS.get(0)).getDeviceNumberIn());
            ed_device_remark.setText(deviceListTemp.get(pS.get(0)).getDeviceRemark());
            int theUserId = deviceListTemp.get(pS.get(0)).getDeviceUserId();
            int theTypeId = deviceListTemp.get(pS.get(0)).getDeviceType();

            // Holds at most one account, the device's current owner, so the owner cannot be
            // changed in modify mode; if no account matches, the user spinner is empty.
            ArrayList<AccountResponse.AccountManagementQuery.Account> modifyAccounts = new ArrayList<>();
            modifyAccounts.clear();
            for (int i = 0; i < AccountResponse.AccountManagementQuery.threeAccounts.size(); i++) {
                if (AccountResponse.AccountManagementQuery.threeAccounts.get(i).getAccountId() == theUserId) {
                    modifyAccounts.add(AccountResponse.AccountManagementQuery.threeAccounts.get(i));
                    break;
                }
            }
            for (int i = 0; i < DeviceResponse.DeviceTypeQuery.deviceTypes.size(); i++) {
                if (theTypeId == DeviceResponse.DeviceTypeQuery.deviceTypes.get(i).getDeviceTypeId()) {
                    sp_device_type.setSelection(i);
                    break;
                }
            }

            // The user spinner's selection event loads that account's units and groups and
            // preselects the device's current unit and group.
            dialogUserAdapter = new DeviceUserSpinnerAdapter(INSTANCES, R.layout.spinner_item, modifyAccounts);
            sp_device_user.setAdapter(dialogUserAdapter);
            dialogUserAdapter.notifyDataSetChanged();
            sp_device_user.setSelection(0);

        } else if (okType == 0) {//添加
            // Add mode offers every account, starting on the placeholder, so a user must be chosen
            // before OK passes.
            dialogUserAdapter = new DeviceUserSpinnerAdapter(INSTANCES, R.layout.spinner_item, accounts);
            sp_device_user.setAdapter(dialogUserAdapter);
            dialogUserAdapter.notifyDataSetChanged();
            sp_device_user.setSelection(0);

        }
    }

    /**
     * Resets checkType so that OK without a radio choice is refused, and relabels rb_id with the
     * serial-number text.
     */
    @SuppressLint("InflateParams")
    private void showCheckDeviceDialog() {
        checkType = 0;
        checkDeviceDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_check_device, null);
        checkDeviceDialog.setContentView(view);
        Window window = checkDeviceDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LinearLayout.LayoutParams.WRAP_CONTENT);


        checkDeviceDialog.show();


        rb_id = (RadioButton) view.findViewById(R.id.rb_id);
        rb_id.setText(Tools.getString(R.string.user_check_SN));
        radioGroupID = (RadioGroup) view.findViewById(R.id.radioGroupID);
        radioGroupID.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // rb_name selects name search (1) and rb_id selects serial-number search (2).
                if (i == R.id.rb_name) {
                    checkType = 1;
                } else if (i == R.id.rb_id) {
                    checkType = 2;
                }
            }
        });

        ed_check_device = (EditText) view.findViewById(R.id.ed_check_device);


        btn_device_check_ok = (Button) view.findViewById(R.id.btn_device_check_ok);
        btn_device_check_ca = (Button) view.findViewById(R.id.btn_device_check_ca);

        btn_device_check_ok.setOnClickListener(INSTANCES);
        btn_device_check_ca.setOnClickListener(INSTANCES);

    }

    EditText ed_check_device;

    /**
     * Returns the indices whose check flag is true. Example: flags [false, true, true] give [1,
     * 2]. The returned list is the shared checkedPos, cleared on every call.
     */
    ArrayList<Integer> getCheckPoi() {
        checkedPos.clear();
        for (int i = 0; i < checkList.size(); i++) {
            if (checkList.get(i)) {
                checkedPos.add(i);
            }
        }
        return checkedPos;
    }

    /**
     * The spin_* ids change the list filters and refilter at once; the sp_device_* ids only record
     * form values for the add/modify dialog.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.spin_user://用户选择
                // Rebuilds the filter unit and group lists with a placeholder first; the
                // placeholder account's name has no map entry, so choosing it leaves only the
                // placeholders.
                units.clear();
                groups.clear();
                units.add(new UnitResponse.UnitQuery.Unit(0, Tools.getString(R.string.please_chose)));
                groups.add(new GroupResponse.GroupQuery.Group(0, Tools.getString(R.string.please_chose)));
                Map<ArrayList<UnitResponse.UnitQuery.Unit>, ArrayList<GroupResponse.GroupQuery.Group>> map = unitGroupMaps.get(accounts.get(i).getAccountName());
                if (map != null) {
                    Iterator<?> iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<ArrayList<UnitResponse.UnitQuery.Unit>, ArrayList<GroupResponse.GroupQuery.Group>> entry = (Map.Entry) iter.next();
                        units.addAll(entry.getKey());//获取单位
                        groups.addAll(entry.getValue());//获取组
                    }
                }
                deviceUnitSpinnerAdapter.notifyDataSetChanged();
                deviceGroupSpinnerAdapter.notifyDataSetChanged();
                // Both filter spinners go back to position 0, the placeholder with id 0, before
                // userId is updated and the list refiltered.
                spin_unit.setSelection(0);
                spin_group.setSelection(0);
                userId = accounts.get(i).getAccountId();
                checkDevice();
                break;
            case R.id.spin_unit://单位选择

                // Position 0 gives id 0, which removes the unit filter.
                unitId = units.get(i).getUnitId();
                checkDevice();
                break;
            case R.id.spin_group://组选择
                groupId = groups.get(i).getGroupId();
                checkDevice();
                break;
            case R.id.spin_server:
                // Example: an entry with expire 30 and min 0 keeps devices whose expire lies in
                // 0..30 inclusive.
                expireValue = expireBeans.get(i).getExpire();
                minExpireValue = expireBeans.get(i).getMinExpire();
                checkDevice();
                break;
            case R.id.sp_device_type:
                // Records the type for the add/modify request; no filtering happens here.
                theTypeId = DeviceResponse.DeviceTypeQuery.deviceTypes.get(i).getDeviceTypeId();
                break;
            case R.id.sp_device_user:
                addUnits.clear();
                addGroups.clear();
                addUnits.add(new UnitResponse.UnitQuery.Unit(0, Tools.getString(R.string.please_chose)));
                addGroups.add(new GroupResponse.GroupQuery.Group(0, Tools.getString(R.string.please_chose)));
                // In add mode the adapter holds accounts, so position i indexes accounts; in
                // modify mode it holds the one-entry modifyAccounts, so the selected item is used
                // instead.
                Map<ArrayList<UnitResponse.UnitQuery.Unit>, ArrayList<GroupResponse.GroupQuery.Group>> addMap = null;
                if (okType == 0) {
                    addMap = unitGroupMaps.get(accounts.get(i).getAccountName());
                } else if (okType == 1) {
                    addMap = unitGroupMaps.get(((AccountResponse.AccountManagementQuery.Account) adapterView.getSelectedItem()).getAccountName());
                }
                if (addMap != null) {
                    Iterator<?> iter = addMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<ArrayList<UnitResponse.UnitQuery.Unit>, ArrayList<GroupResponse.GroupQuery.Group>> entry = (Map.Entry) iter.next();
                        addUnits.addAll(entry.getKey());
                        addGroups.addAll(entry.getValue());
                    }
                }
                addDeviceUnitSpinnerAdapter.notifyDataSetChanged();
                addDeviceGroupSpinnerAdapter.notifyDataSetChanged();
                // Add mode returns unit and group to the placeholder and records the chosen user
                // id, which is 0 for the placeholder.
                if (okType == 0) {
                    sp_device_unit.setSelection(0);
                    sp_device_group.setSelection(0);
                    theUserId = accounts.get(i).getAccountId();
                } else if (okType == 1) {
                    // Modify mode preselects the device's current unit and group by id; if none
                    // matches, the spinners stay where they are.
                    int theUnitId = deviceListTemp.get(pS.get(0)).getDeviceUnitId();
                    int theGroup = deviceListTemp.get(pS.get(0)).getDeviceGroupId();
                    for (int j = 0; j < addUnits.size(); j++) {
                        if (theUnitId == addUnits.get(j).getUnitId()) {
                            sp_device_unit.setSelection(j);
                            break;
                        }
                    }
                    for (int j = 0; j < addGroups.size(); j++) {
                        if (theGroup == addGroups.get(j).getGroupId()) {
                            sp_device_group.setSelection(j);
                            break;
                        }
                    }
                    theUserId = ((AccountResponse.AccountManagementQuery.Account) adapterView.getSelectedItem()).getAccountId();
                }
                break;
            case R.id.sp_device_unit:
                // Placeholder position 0 gives id 0, which the OK handler rejects.
                theUnitId = addUnits.get(i).getUnitId();
                break;
            case R.id.sp_device_group:
                theGroupId = addGroups.get(i).getGroupId();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds deviceListTemp from deviceList in two passes: spinner filters first, then the
     * optional text search. It then attaches a new adapter and clears every row flag and both
     * check-all boxes. Example: min 0, max 30, userId 5, unitId 0, groupId 7 keeps user 5's
     * devices in group 7 whose expire is between 0 and 30.
     */
    private void checkDevice() {
        deviceListTemp.clear();

        // With no user chosen, unit and group are not applied even when set; only the expiry range
        // filters.
        if (userId == 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getExpire() >= minExpireValue && deviceList.get(i).getExpire() <= expireValue) {
                    deviceListTemp.add(deviceList.get(i));
                }
            }
        } else {
            for (int i = 0; i < deviceList.size(); i++) {
                if (userId == deviceList.get(i).getDeviceUserId()) {
                    // Each of the four branches handles one zero/non-zero combination of unit and
                    // group; a zero id means that field is not filtered.
                    if (unitId == 0 && groupId == 0) {
                        if (deviceList.get(i).getExpire() >= minExpireValue && deviceList.get(i).getExpire() <= expireValue) {
                            deviceListTemp.add(deviceList.get(i));
                        }
                    } else if (unitId != 0 && groupId == 0) {
                        if (deviceList.get(i).getExpire() >= minExpireValue && deviceList.get(i).getExpire() <= expireValue) {
                            if (unitId == deviceList.get(i).getDeviceUnitId()) {
                                deviceListTemp.add(deviceList.get(i));
                            }
                        }
                    } else if (unitId == 0 && groupId != 0) {
                        if (deviceList.get(i).getExpire() >= minExpireValue && deviceList.get(i).getExpire() <= expireValue) {
                            if (groupId == deviceList.get(i).getDeviceGroupId()) {
                                deviceListTemp.add(deviceList.get(i));
                            }
                        }
                    } else if (unitId != 0 && groupId != 0) {
                        if (deviceList.get(i).getExpire() >= minExpireValue && deviceList.get(i).getExpire() <= expireValue) {
                            if (unitId == deviceList.get(i).getDeviceUnitId() && groupId == deviceList.get(i).getDeviceGroupId()) {
                                deviceListTemp.add(deviceList.get(i));
                            }
                        }
                    }
                }
            }
        }

        // The search narrows the list that already passed the spinner filters, using a
        // case-sensitive substring test. Example: "12" matches serial "A1234B".
        if (checkInfoType == 1 || checkInfoType == 2) {
            if (!TextUtils.isEmpty(checkInfo) && checkInfo != "") {
                ArrayList<DeviceResponse.DeviceQuery.Device> tempList = new ArrayList<>();
                tempList.clear();
                if (checkInfoType == 1) {//按名称查询
                    for (int i = 0; i < deviceListTemp.size(); i++) {
                        if (deviceListTemp.get(i).getDeviceName().contains(checkInfo)) {
                            tempList.add(deviceListTemp.get(i));
                        }
                    }
                } else if (checkInfoType == 2) {//按编号查询
                    for (int i = 0; i < deviceListTemp.size(); i++) {
                        if (String.valueOf(deviceListTemp.get(i).getDeviceSN()).contains(checkInfo)) {
                            tempList.add(deviceListTemp.get(i));
                        }
                    }
                }

                deviceListTemp.clear();
                deviceListTemp.addAll(tempList);
            }
        }

        // A new adapter on each call; the static field is replaced so later handler notifications
        // reach this one.
        deviceAdapter = new DeviceAdapter(INSTANCES, R.layout.listview_item_device, deviceListTemp);
        checkList.clear();
        isDetails.clear();
        for (int i = 0; i < deviceListTemp.size(); i++) {
            checkList.add(false);
            isDetails.add(false);
        }
        // Unchecking the boxes can fire their listeners, which refill the flags to false once
        // more.
        cx_device_check_all.setChecked(false);
        cx_device_details_all.setChecked(false);
        list_device.setAdapter(deviceAdapter);

        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 7 is the code the export button passes to PermissionUtils. Each granted entry in
        // grantResults starts one export, so two granted entries export twice.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7) {
            if (grantResults != null) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        ExcelUtils.createData(INSTANCES);
                    }
                }
            }
        }
    }

    /**
     * Builds the confirmation dialog, showing the device name through the delete_info format
     * string.
     */
    private void showDeleteDialog(String deviceName) {
        deleteDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
        deleteDialog.setContentView(view);
        Window window = deleteDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LinearLayout.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
        btn_delete_ok = (Button) view.findViewById(R.id.btn_delete_ok);
        btn_delete_ca = (Button) view.findViewById(R.id.btn_delete_ca);
        btn_delete_ok.setOnClickListener(INSTANCES);
        btn_delete_ca.setOnClickListener(INSTANCES);
        tv_delete_info = (TextView) view.findViewById(R.id.tv_delete_info);
        tv_delete_info.setText(String.format(Tools.getString(R.string.delete_info), deviceName));
    }

    /**
     * Resets months and monthly money to 0 and shows the device count. Both watchers recompute the
     * per-device amount, months times monthly money, and the total, that amount times deviceCount.
     */
    private void showReNewDialog(final int deviceCount) {
        reNewMos = 0;
        reNewMonMoney = 0;
        reNewDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_renew, null);
        reNewDialog.setContentView(view);
        Window window = reNewDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LinearLayout.LayoutParams.WRAP_CONTENT);
        reNewDialog.show();
        btn_renew_ok = (Button) view.findViewById(R.id.btn_renew_ok);
        btn_renew_ca = (Button) view.findViewById(R.id.btn_renew_ca);
        btn_renew_ok.setOnClickListener(INSTANCES);
        btn_renew_ca.setOnClickListener(INSTANCES);

        text_renew_devices = (TextView) view.findViewById(R.id.text_renew_devices);
        tv_renew_device_money = (TextView) view.findViewById(R.id.tv_renew_device_money);
        tv_renew_total = (TextView) view.findViewById(R.id.tv_renew_total);
        text_renew_devices.setText("" + deviceCount);
        tv_renew_device_money.setText("0");
        tv_renew_total.setText("0");

        ed_renew_mos = (EditText) view.findViewById(R.id.ed_renew_mos);
        ed_renew_mon_money = (EditText) view.findViewById(R.id.ed_renew_mon_money);
        ed_renew_mos.setText("0");
        ed_renew_mon_money.setText("0");
        ed_renew_mos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                // An empty field or a lone minus sign counts as 0 months. Values above 36 or below
                // -6 are rewritten into the field, which runs this watcher again with the clamped
                // value; typing 40, for example, ends with reNewMos 36.
                if (!String.valueOf(charSequence).equals("") && String.valueOf(charSequence) != null
                        && !String.valueOf(charSequence).equals("-")) {
                    reNewMos = Integer.valueOf(String.valueOf(charSequence));

                    if (reNewMos > 36) {
                        ed_renew_mos.setText("36");
                        T.showShort(INSTANCES, Tools.getString(R.string.device_renew_mon_max));
                    }
                    if (reNewMos < -6) {
                        ed_renew_mos.setText("-6");
                        T.showShort(INSTANCES, Tools.getString(R.string.device_renew_mon_mim));
                    }

                } else {
                    reNewMos = 0;
                }
                // Example: 6 months at 100 per month shows 600 per device and, for 4 devices, 2400
                // in total.
                tv_renew_device_money.setText("" + reNewMos * reNewMonMoney);
                tv_renew_total.setText("" + reNewMos * reNewMonMoney * deviceCount);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ed_renew_mon_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text counts as 0; amounts over 9999 are rewritten to 9999, which re-enters
                // this watcher with the clamped value.
                if (!String.valueOf(charSequence).equals("") && String.valueOf(charSequence) != null) {
                    reNewMonMoney = Integer.valueOf(String.valueOf(charSequence));
                    if (reNewMonMoney > 9999) {
                        ed_renew_mon_money.setText("9999");
                        T.showShort(INSTANCES, Tools.getString(R.string.device_renew_mon_money_max));
                    }
                } else {
                    reNewMonMoney = 0;
                }
                tv_renew_device_money.setText("" + reNewMos * reNewMonMoney);
                tv_renew_total.setText("" + reNewMos * reNewMonMoney * deviceCount);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Creates new lists and adapters on every call, so nothing moved in an earlier dialog carries
     * over. The child list starts with the device's current groups (type 0), empty (type 1) or the
     * device's current friends (type 2), and the parent list holds the candidates not already in
     * it.
     */
    @SuppressLint("InflateParams")
    private void showSwitchDialog(int type) throws Exception {
        switchType = type;
        switchDialog = new Dialog(this, R.style.Theme_CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_switch, null);
        switchDialog.setContentView(view);
        Window window = switchDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LinearLayout.LayoutParams.WRAP_CONTENT);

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
        parentList = new ArrayList<>();
        childList = new ArrayList<>();
        parentList.clear();
        childList.clear();
        parentSwitchAdapter = new SwitchDeviceAdapter(INSTANCES, R.layout.listview_item, parentList, 0);
        childSwitchAdapter = new SwitchDeviceAdapter(INSTANCES, R.layout.listview_item, childList, 1);
        list_parent.setAdapter(parentSwitchAdapter);
        list_child.setAdapter(childSwitchAdapter);
        boolean isChecked;
        if (switchType == 0) {//组切换
            tv_parent.setText(Tools.getString(R.string.device_switch_group_list));
            tv_child.setText(Tools.getString(R.string.device_switch_group_list_device));
            // Looks up the selected device's entry in the group cache by serial number; that cache
            // is cleared before each group query, so it reflects the last reply.
            for (int i = 0; i < SwitchDeviceGroupResponse.DeviceGroupQuery.deviceGroups.size(); i++) {
                if (SwitchDeviceGroupResponse.DeviceGroupQuery.deviceGroups.get(i).getDeviceSN().equals(deviceListTemp.get(pS.get(0)).getDeviceSN())) {
                    childList.addAll(SwitchDeviceGroupResponse.DeviceGroupQuery.deviceGroups.get(i).getDeviceGroups());
                    childSwitchAdapter.notifyDataSetChanged();
                    break;
                }
            }

            // Groups are compared by id. Example: all groups [1, 2, 3] with child [2] leave parent
            // [1, 3].
            for (int i = 0; i < GroupResponse.GroupQuery.groups.size(); i++) {
                isChecked = false;
                for (int j = 0; j < childList.size(); j++) {
                    isChecked = false;
                    if (GroupResponse.GroupQuery.groups.get(i).getGroupId() == ((GroupResponse.GroupQuery.Group) childList.get(j)).getGroupId()) {
                        isChecked = true;
                        break;
                    }
                }
                if (!isChecked) {
                    parentList.add(GroupResponse.GroupQuery.groups.get(i));
                }
            }
            parentSwitchAdapter.notifyDataSetChanged();
        } else if (switchType == 1) {
            tv_parent.setText(Tools.getString(R.string.device_switch_group_list));
            tv_child.setText(Tools.getString(R.string.device_switch_group_list_device));
            // Type 1 offers every group, and nothing is assigned until the user moves items to the
            // child list.
            parentList.addAll(GroupResponse.GroupQuery.groups);
            parentSwitchAdapter.notifyDataSetChanged();
        } else if (switchType == 2) {
            tv_parent.setText(Tools.getString(R.string.device_switch_device_list));
            tv_child.setText(Tools.getString(R.string.device_switch_friend));
            for (int i = 0; i < SwitchDeviceFriendResponse.DeviceFriendQuery.deviceFriends.size(); i++) {
                if (SwitchDeviceFriendResponse.DeviceFriendQuery.deviceFriends.get(i).getDeviceSN().equals(deviceListTemp.get(pS.get(0)).getDeviceSN())) {
                    childList.addAll(SwitchDeviceFriendResponse.DeviceFriendQuery.deviceFriends.get(i).getDeviceFriendList());
                    childSwitchAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // Candidates are taken from the raw reply DeviceResponse.DeviceQuery.devices, so
            // devices hidden by the current filters can still be chosen as friends.
            for (int i = 0; i < DeviceResponse.DeviceQuery.devices.size(); i++) {
                // the selected device itself is never offered as a friend
                isChecked = DeviceResponse.DeviceQuery.devices.get(i).getDeviceSN().equals(deviceListTemp.get(pS.get(0)).getDeviceSN());
                for (int j = 0; j < childList.size(); j++) {
                    isChecked = false;
                    // Membership is tested by serial number; a device already in childList, or the
                    // selected device itself, stays out of the parent list.
                    if (DeviceResponse.DeviceQuery.devices.get(i).getDeviceSN().equals(deviceListTemp.get(pS.get(0)).getDeviceSN()) || DeviceResponse.DeviceQuery.devices.get(i).getDeviceSN().equals(((DeviceResponse.DeviceQuery.Device) childList.get(j)).getDeviceSN())) {
                        isChecked = true;
                        break;
                    }
                }
                if (!isChecked) {
                    parentList.add(DeviceResponse.DeviceQuery.devices.get(i));
                }
            }
            parentSwitchAdapter.notifyDataSetChanged();
        }
    }
}
