/*
 * Shows a list of units fetched over a network connection and lets the user add, modify, delete
 * and search them through pop-up dialogs. init shows a loading indicator, binds the adapter to the
 * static unitList and sends a query. The static handler then rebuilds checkList, copies
 * UnitQuery.units into unitList and refreshes the list. Add, modify and delete successes each
 * trigger a fresh query. Row selection lives in checkList, indexed in step with unitList;
 * getCheckPoi turns it into pS, which the later modify and delete confirm buttons read. Every
 * button, in the activity and in each dialog, is routed through the single onClick.
 */
package com.belmeza.bladema.activity;

import static com.belmeza.bladema.response.AccountResponse.AccountManagementQuery.threeAccounts;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.App;
import com.belmeza.bladema.R;
import com.belmeza.bladema.adapter.UnitAdapter;
import com.belmeza.bladema.request.UnitRequest;
import com.belmeza.bladema.response.AccountResponse.AccountManagementQuery.Account;
import com.belmeza.bladema.response.UnitResponse.UnitQuery;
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

public class UnitMagActivity extends BaseActivity implements OnClickListener, Constant {
	/**
	 * Set in init; the static handler and the dialogs use it as the Context for toasts, layouts
	 * and click listeners.
	 */
	public static UnitMagActivity INSTANCES;
	@ViewInject(R.id.list_unit)
	JazzyListView list_unit;

	/**
	 * Static and shared with unitAdapter; the handler refills it in place so the adapter built in
	 * initData keeps showing the same list object.
	 */
	public static ArrayList<UnitQuery.Unit> unitList = new ArrayList<>();
	ArrayList<String> threeAccountsName = new ArrayList<>();
	String unitRemark = "";
	EditText ed_unit_name, ed_unit_remark;
	Button btn_unit_ok, btn_unit_ca;
	Spinner sp_unit_the_user;
	String unitName;
	TextView tv_delete_info;

	/**
	 * One flag per position in unitList. It stays null until the first query result arrives, and
	 * is rebuilt all false after every query.
	 */
	public static List<Boolean> checkList;
	RadioGroup radioGroupID;
	Button btn_unit_check_ok, btn_unit_check_ca;
	EditText ed_check_unit;
	Dialog add_modifyUnitDialog, checkUnitDialog, unitDialog, deleteDialog;
	/**
	 * 0 means no search field chosen, 1 means search by name and 2 means search by id; the radio
	 * group in the search dialog sets it.
	 */
	int checkType = 0;
	Button btn_unit_add, btn_unit_modify, btn_unit_delete, btn_unit_check;
	Button btn_delete_ok, btn_delete_ca;
	static UnitAdapter unitAdapter;
	ArrayAdapter<String> adapter;
	/**
	 * getCheckPoi returns this same list object, so pS and poiS are one list, and each getCheckPoi
	 * call clears what pS held.
	 */
	ArrayList<Integer> poiS = new ArrayList<>();
	public static ArrayList<Integer> pS;
	/**
	 * 0 for add and 1 for modify; showAdd_ModifyUnitDialog sets it and btn_unit_ok reads it.
	 */
	int okType;
	/**
	 * Account id chosen in the spinner; it is sent only with an add request.
	 */
	int theUserId;

	/**
	 * Messages are dispatched by what. The three success cases after the first do not touch the
	 * list directly; they re-query, and the list changes when UNIT_QUERY_S_HANDLER follows.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// unit query result
			case UNIT_QUERY_S_HANDLER:
				// Sized to the new unit count so indexes match unitList; any earlier selection or
				// search mark is dropped. Example: 3 units gives [false, false, false].
				checkList = new ArrayList<>();
				for (int i = 0; i < UnitQuery.units.size(); i++) {
					checkList.add(false);
				}
				// Cleared and refilled rather than reassigned, because the adapter holds a
				// reference to this exact list.
				unitList.clear();
				unitList.addAll(UnitQuery.units);
				unitAdapter.notifyDataSetChanged();
				// Closes the loading indicator opened in init.
				LoadingUtils.closeLoading();

				break;
			// unit added
			case UNIT_ADD_S_HANDLER:
				getUnitData();
				T.showShort(INSTANCES, Tools.getString(R.string.add_suc));
				break;
			// unit modified
			case UNIT_MODIFY_S_HANDLER:
				getUnitData();
				T.showShort(INSTANCES, Tools.getString(R.string.modify_suc));

				break;
			// unit deleted
			case UNIT_DELETE_S_HANDLER:
				getUnitData();
				T.showShort(INSTANCES, Tools.getString(R.string.delete_suc));

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void init() {
		// Must be assigned first, since view injection, the loading indicator and the listeners
		// below all use INSTANCES.
		INSTANCES = this;
		InitViewInject.creat(INSTANCES);
		setTitle(getResources().getString(R.string.unit_management));
		setTitleLeftBackVisible(0, true);
		LoadingUtils.showLoading(INSTANCES, Tools.getString(R.string.loading));
		initListener();
		initData();
		// Runs after initData so that unitAdapter exists when the handler calls
		// notifyDataSetChanged on the reply.
		getUnitData();
	}

	private void initData() {
		list_unit.setTransitionEffect(0);
		unitAdapter = new UnitAdapter(INSTANCES, R.layout.listview_item_unit, unitList);
		list_unit.setAdapter(unitAdapter);
		// Built in the same order as threeAccounts, so a spinner position in add mode maps to the
		// account at that index in the selection listener.
		threeAccountsName.clear();
		for (int i = 0; i < threeAccounts.size(); i++) {
			threeAccountsName.add(threeAccounts.get(i).getAccountName());
		}
	}

	private void initListener() {
		setTitleRightMenuOnclick(INSTANCES);
	}

	public static void getUnitData() {
		// Only sends the request; the visible list updates later, when the handler receives
		// UNIT_QUERY_S_HANDLER.
		App.getNettyInstance().startNetty(new UnitRequest().getQueryBuf());

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_unit_mag;
	}

	@Override
	public void onClick(View v) {
		// The title bar menu, the menu dialog and the buttons of all sub-dialogs share this
		// listener and are told apart by view id.
		int id = v.getId();
		switch (id) {
		case R.id.titlebar_right_menu:
			showUnitDialog();

			break;
		case R.id.btn_unit_add:
			// Adding needs at least one account, because the spinner and theUserId are filled from
			// threeAccounts.
			if (threeAccounts.size() <= 0) {
				T.showShort(INSTANCES, Tools.getString(R.string.unit_chose_three_null));
			} else {
				showAdd_ModifyUnitDialog(0);
				if (unitDialog.isShowing()) {
					unitDialog.dismiss();
				}

			}

			break;
		case R.id.btn_unit_modify:

			// Exactly one checked row is required. Example: checkList [false, true, false] gives
			// pS = [1], which the modify dialog and btn_unit_ok then use.
			pS = getCheckPoi();
			if (pS.size() == 0) {
				T.showShort(INSTANCES, Tools.getString(R.string.unit_chose_modify));
			} else if (pS.size() > 1) {
				T.showShort(INSTANCES, Tools.getString(R.string.unit_chose_modify_one));
			} else if (threeAccounts.size() <= 0) {
				T.showShort(INSTANCES, Tools.getString(R.string.unit_chose_three_null));
			}

			else {

				showAdd_ModifyUnitDialog(1);
				if (unitDialog.isShowing()) {
					unitDialog.dismiss();
				}
			}

			break;
		case R.id.btn_unit_delete:
			pS = getCheckPoi();

			if (pS.size() == 0) {
				T.showShort(INSTANCES, Tools.getString(R.string.unit_chose_delete));
			} else if (pS.size() > 1) {
				T.showShort(INSTANCES, Tools.getString(R.string.unit_chose_delete_one));
			} else {
				// The chosen unit's name is passed so the confirm dialog can show it.
				showDeleteDialog(unitList.get(pS.get(0)).getUnitName());
				if (unitDialog.isShowing()) {
					unitDialog.dismiss();
				}
			}

			break;
		case R.id.btn_unit_check:
			showCheckUnitDialog();
			if (unitDialog.isShowing()) {
				unitDialog.dismiss();
			}

			break;
		case R.id.btn_unit_ok:
			// Input is trimmed, so a name made only of spaces counts as empty and is rejected.
			unitName = ed_unit_name.getText().toString().trim();
			unitRemark = ed_unit_remark.getText().toString().trim();
			if (TextUtils.isEmpty(unitName)) {
				T.showShort(INSTANCES, Tools.getString(R.string.unit_name_null));
			} else {
				// An add request sends the spinner's theUserId. A modify request sends the id of
				// the unit at pS[0] and does not send theUserId.
				if (okType == 0) {
					App.getNettyInstance().startNetty(new UnitRequest().getAddBuf(theUserId, unitName, unitRemark));

				} else if (okType == 1) {
					App.getNettyInstance().startNetty(new UnitRequest().getModifyBuf(
							unitList.get(pS.get(0)).getUnitId(), unitName, unitRemark));

				}
				// The dialog closes as soon as the request is sent; the list refreshes only after
				// the handler receives the reply.
				if (add_modifyUnitDialog.isShowing()) {
					add_modifyUnitDialog.dismiss();
				}

			}

			break;
		case R.id.btn_unit_ca:
			if (add_modifyUnitDialog.isShowing()) {
				add_modifyUnitDialog.dismiss();
			}

			break;
		case R.id.btn_unit_check_ok:

			String checkInfo = ed_check_unit.getText().toString().trim();
			if (TextUtils.isEmpty(checkInfo)) {
				T.showShort(INSTANCES, Tools.getString(R.string.unit_check_input));
			} else {
				// With no radio choice the dialog stays open and only a toast is shown.
				if (checkType == 0) {
					T.showShort(INSTANCES, Tools.getString(R.string.unit_check_chose));
				} else {
					// Previous marks are cleared so only the current matches end up flagged.
					for (int i = 0; i < checkList.size(); i++) {
						checkList.set(i, false);
					}
					if (checkType == 1) {

						// Every unit whose name contains the input is flagged, and the list
						// scrolls to each match in turn, ending at the last one.
						for (int i = 0; i < unitList.size(); i++) {
							if (unitList.get(i).getUnitName().contains(checkInfo)) {
								checkList.set(i, true);
								// smoothScrollToPosition exists only from API level 8; older
								// devices jump with setSelection.
								if (Build.VERSION.SDK_INT >= 8) {
									list_unit.smoothScrollToPosition(i);
								} else {
									list_unit.setSelection(i);
								}

							}
						}
						unitAdapter.notifyDataSetChanged();
						list_unit.invalidateViews();

					} else if (checkType == 2) {

						for (int i = 0; i < unitList.size(); i++) {
							// The id is compared as a decimal substring. Example: input "2"
							// matches ids 2, 12 and 20.
							if (String.valueOf(unitList.get(i).getUnitId()).contains(checkInfo)) {
								checkList.set(i, true);
								if (Build.VERSION.SDK_INT >= 8) {
									list_unit.smoothScrollToPosition(i);
								} else {
									list_unit.setSelection(i);
								}

							}
						}
						unitAdapter.notifyDataSetChanged();
						list_unit.invalidateViews();

					}
					if (checkUnitDialog.isShowing()) {
						checkUnitDialog.dismiss();
					}
					// Reset so the next search needs a fresh radio choice.
					checkType = 0;

				}

			}

			break;
		case R.id.btn_unit_check_ca:
			if (checkUnitDialog.isShowing()) {
				checkUnitDialog.dismiss();
			}

			break;
		case R.id.btn_delete_ok:
			// Deletes the unit at pS[0], the position chosen when the delete dialog was opened.
			App.getNettyInstance().startNetty(new UnitRequest().getDeleteBuf(unitList.get(pS.get(0)).getUnitId()));
			if (deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}

			break;
		case R.id.btn_delete_ca:
			if (deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
			break;
		}

	}

	@SuppressLint("InflateParams")
	private void showUnitDialog() {
		// Each call builds a new dialog and looks its buttons up again, so the button fields
		// always refer to the latest one.
		unitDialog = new Dialog(this, R.style.Theme_CustomDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_unit, null);
		unitDialog.setContentView(view);
		btn_unit_add = (Button) view.findViewById(R.id.btn_unit_add);
		btn_unit_modify = (Button) view.findViewById(R.id.btn_unit_modify);
		btn_unit_delete = (Button) view.findViewById(R.id.btn_unit_delete);
		btn_unit_check = (Button) view.findViewById(R.id.btn_unit_check);
		btn_unit_add.setOnClickListener(INSTANCES);
		btn_unit_modify.setOnClickListener(INSTANCES);
		btn_unit_delete.setOnClickListener(INSTANCES);
		btn_unit_check.setOnClickListener(INSTANCES);
		Window window = unitDialog.getWindow();
		window.setGravity(Gravity.TOP);
		window.setWindowAnimations(R.style.dialog_anim);
		unitDialog.show();
	}

	@SuppressLint("InflateParams")
	private void showAdd_ModifyUnitDialog(int type) {
		// Stored first because btn_unit_ok reads okType later to pick add or modify.
		okType = type;
		add_modifyUnitDialog = new Dialog(this, R.style.Theme_CustomDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_unit, null);
		add_modifyUnitDialog.setContentView(view);
		Window window = add_modifyUnitDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_anim);
		window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LayoutParams.WRAP_CONTENT);
		add_modifyUnitDialog.show();
		ed_unit_name = (EditText) view.findViewById(R.id.ed_unit_name);
		ed_unit_remark = (EditText) view.findViewById(R.id.ed_unit_remark);
		sp_unit_the_user = (Spinner) view.findViewById(R.id.sp_unit_the_user);
		btn_unit_ok = (Button) view.findViewById(R.id.btn_unit_ok);
		btn_unit_ca = (Button) view.findViewById(R.id.btn_unit_ca);
		btn_unit_ok.setOnClickListener(INSTANCES);
		btn_unit_ca.setOnClickListener(INSTANCES);
		// Modify mode pre-fills the fields from the selected unit at pS[0].
		if (okType == 1) {
			ed_unit_name.setText(unitList.get(pS.get(0)).getUnitName());
			ed_unit_remark.setText(unitList.get(pS.get(0)).getUnitRemark());
			// This local variable hides the theUserId field, so the field is not changed here.
			int theUserId = unitList.get(pS.get(0)).getaUnitId();
			String theUserName = "";
			for (Account account : threeAccounts) {
				if (account.getAccountId() == theUserId) {
					theUserName = account.getAccountName();
				}
			}

			// In modify mode the spinner holds a single entry: the name of the account whose id
			// equals the unit's getaUnitId, empty if none does. If several accounts match, the last
			// one wins.
			adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[] { theUserName });
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_unit_the_user.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			sp_unit_the_user.setSelection(0);
		} else if (okType == 0) {
			adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, threeAccountsName);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_unit_the_user.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			sp_unit_the_user.setSelection(0);
		}
		// Maps the spinner position straight to an index in threeAccounts.
		sp_unit_the_user.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				theUserId = threeAccounts.get(position).getAccountId();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@SuppressLint("InflateParams")
	private void showCheckUnitDialog() {
		// Cleared each time the dialog opens so a choice from an earlier search does not carry
		// over.
		checkType = 0;
		checkUnitDialog = new Dialog(this, R.style.Theme_CustomDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_check_unit, null);
		checkUnitDialog.setContentView(view);
		Window window = checkUnitDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_anim);
		window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LayoutParams.WRAP_CONTENT);
		checkUnitDialog.show();
		radioGroupID = (RadioGroup) view.findViewById(R.id.radioGroupID);

		radioGroupID.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

				// rb_name selects name search (1) and rb_id selects id search (2); any other id
				// leaves checkType as it was.
				if (checkedId == R.id.rb_name) {
					checkType = 1;

				} else if (checkedId == R.id.rb_id) {
					checkType = 2;

				}

			}

		});

		ed_check_unit = (EditText) view.findViewById(R.id.ed_check_unit);

		btn_unit_check_ok = (Button) view.findViewById(R.id.btn_unit_check_ok);
		btn_unit_check_ca = (Button) view.findViewById(R.id.btn_unit_check_ca);
		btn_unit_check_ok.setOnClickListener(INSTANCES);
		btn_unit_check_ca.setOnClickListener(INSTANCES);

	}

	private void showDeleteDialog(String msg) {
		deleteDialog = new Dialog(this, R.style.Theme_CustomDialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
		deleteDialog.setContentView(view);
		Window window = deleteDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_anim);
		window.setLayout(ScreenUtils.getScreenWidth(INSTANCES), LayoutParams.WRAP_CONTENT);
		deleteDialog.show();
		btn_delete_ok = (Button) view.findViewById(R.id.btn_delete_ok);
		btn_delete_ca = (Button) view.findViewById(R.id.btn_delete_ca);
		btn_delete_ok.setOnClickListener(INSTANCES);
		btn_delete_ca.setOnClickListener(INSTANCES);
		tv_delete_info = (TextView) view.findViewById(R.id.tv_delete_info);
		// The delete_info string is formatted with the unit name passed in.
		tv_delete_info.setText(String.format(Tools.getString(R.string.delete_info), msg));

	}

	/**
	 * get the positions of the checked items
	 */
	ArrayList<Integer> getCheckPoi() {
		// Clears and refills the shared list with the indexes of flagged rows, in ascending order.
		poiS.clear();
		for (int i = 0; i < checkList.size(); i++) {
			if (checkList.get(i)) {
				poiS.add(i);
			}
		}
		return poiS;

	}

}
