package com.belmeza.bladema;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.activity.GroupMagActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.activity.UnitMagActivity;
import com.belmeza.bladema.activity.UserMagActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The devices screen (D1-D13), from the launcher, login and the round menu's item 3, against the
 * stand-in server. Two type-3 owners with their units and groups are made through the app first.
 */
public class DeviceMagTest extends AppTestBase {

    static final String A = "dmOwnerA", B = "dmOwnerB", PWD = "pwd6dm", HANDSET = "手持对讲机", CAR = "车载台";
    static boolean made;

    /** D1: device types, then devices; rows show owner, unit, group, type and call state; details per row and for all; tick one and all. */
    @Test
    public void listShowsDevicesWithDetailsAndTicks() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmList1", "DA1001", CAR, A, A + "U1", A + "G1");
        add(dm, "dmList2", "DA1002", HANDSET, B, B + "U1", B + "G1");
        ListView list = dm.findViewById(R.id.list_device);
        View row = row(list, "dmList1");
        assertEquals(View.GONE, row.findViewById(R.id.tv_device_unit).getVisibility());
        tap(row, R.id.device_details);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_device_unit).getVisibility());
        assertEquals(str(R.string.device_fewer), text(row, R.id.device_details));
        assertArrayEquals(new String[]{A, A + "U1", A + "G1", CAR, str(R.string.device_calls_off)}, values(row,
                R.id.tv_device_user, R.id.tv_device_unit, R.id.tv_device_gruop, R.id.tv_device_type, R.id.tv_device_calls));
        tap(row, R.id.device_details);
        assertEquals(View.GONE, row.findViewById(R.id.tv_device_unit).getVisibility());

        tap(dm, R.id.cx_device_details_all);
        row = row(list, "dmList2");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_device_gruop).getVisibility());
        assertArrayEquals(new String[]{B, B + "U1", B + "G1", HANDSET}, values(row,
                R.id.tv_device_user, R.id.tv_device_unit, R.id.tv_device_gruop, R.id.tv_device_type));

        tick(list, "dmList2");
        Dialog modify = menu(dm, R.id.btn_device_modify);
        assertEquals("dmList2", text(modify.getWindow().getDecorView(), R.id.ed_device_name));
        tap(modify.getWindow().getDecorView(), R.id.btn_device_ca);

        tap(dm, R.id.cx_device_check_all);
        for (String name : new String[]{"dmList1", "dmList2"}) {
            assertTrue(((CheckBox) row(list, name).findViewById(R.id.cx_device)).isChecked());
        }
        menu(dm, R.id.btn_device_modify);
        assertEquals(str(R.string.device_chose_modify_one), toast());
    }

    /** D2: owner filter, then the owner's units and groups; the service-expiry range from the service end date; back to all. */
    @Test
    public void filtersByOwnerUnitGroupAndServiceExpiry() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmFlt1", "DA2001", HANDSET, A, A + "U1", A + "G1");
        add(dm, "dmFlt2", "DA2002", HANDSET, A, A + "U2", A + "G2");
        add(dm, "dmFlt3", "DA2003", HANDSET, B, B + "U1", B + "G1");
        View root = dm.getWindow().getDecorView();
        ListView list = dm.findViewById(R.id.list_device);
        String all = str(R.string.please_chose);
        pick(root, R.id.spin_user, A);
        assertEquals(Arrays.asList(all, A + "U1", A + "U2"), items(dm.findViewById(R.id.spin_unit)));
        assertEquals(Arrays.asList(all, A + "G1", A + "G2"), items(dm.findViewById(R.id.spin_group)));
        assertEquals(Arrays.asList("dmFlt1", "dmFlt2"), names(list, "dmFlt"));
        pick(root, R.id.spin_unit, A + "U2");
        assertEquals(Arrays.asList("dmFlt2"), names(list, "dmFlt"));
        pick(root, R.id.spin_unit, all);
        pick(root, R.id.spin_group, A + "G1");
        assertEquals(Arrays.asList("dmFlt1"), names(list, "dmFlt"));
        pick(root, R.id.spin_user, B);
        assertEquals(Arrays.asList(all, B + "U1"), items(dm.findViewById(R.id.spin_unit)));
        assertEquals(Arrays.asList("dmFlt3"), names(list, "dmFlt"));
        pick(root, R.id.spin_user, all);
        assertEquals(Arrays.asList("dmFlt1", "dmFlt2", "dmFlt3"), names(list, "dmFlt"));

        // New devices' service ends a year on: more than 3 months, none of the nearer ranges.
        String[] ranges = dm.getResources().getStringArray(R.array.device_server);
        for (int i = 1; i < ranges.length; i++) {
            pick(root, R.id.spin_server, ranges[i]);
            assertEquals(ranges[i], i == 4 ? 3 : 0, names(list, "dmFlt").size());
        }
        pick(root, R.id.spin_server, ranges[0]);
        assertEquals(3, names(list, "dmFlt").size());
    }

    /** D3: each input rule's hint keeps the dialog open; then the device is added with every field. */
    @Test
    public void addShowsEachRuleHintThenAdds() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        Dialog dialog = menu(dm, R.id.btn_device_add);
        View add = dialog.getWindow().getDecorView();
        type(add, R.id.ed_device_sn, "DA3001");
        for (String name : new String[]{"abc", "abcdefghijklmnopqrstu"}) {
            type(add, R.id.ed_device_name, name);
            tap(add, R.id.btn_device_ok);
            assertEquals(name, str(R.string.device_name_null), toast());
        }
        type(add, R.id.ed_device_name, "dmAdd设备一二三");
        for (String sn : new String[]{"da3001", "DA300", "DA3001000A", "DA300G"}) {
            type(add, R.id.ed_device_sn, sn);
            tap(add, R.id.btn_device_ok);
            assertEquals(sn, str(R.string.device_sn_null), toast());
        }
        type(add, R.id.ed_device_sn, "DA3001");
        String all = str(R.string.please_chose);
        String[][] owned = {{all, all, all}, {B, all, B + "G1"}, {B, B + "U1", all}};
        for (String[] o : owned) {
            pick(add, R.id.sp_device_user, o[0]);
            pick(add, R.id.sp_device_unit, o[1]);
            pick(add, R.id.sp_device_group, o[2]);
            tap(add, R.id.btn_device_ok);
            assertEquals(str(R.string.device_the_null), toast());
        }
        assertTrue(dialog.isShowing());
        type(add, R.id.ed_device_sim, "13800000000");
        type(add, R.id.ed_device_number_in, "8001");
        type(add, R.id.ed_device_remark, "dmRemark");
        pick(add, R.id.sp_device_type, "调度台");
        pick(add, R.id.sp_device_group, B + "G1");
        tap(add, R.id.btn_device_ok);
        waitForToast(str(R.string.add_suc));
        ListView list = dm.findViewById(R.id.list_device);
        waitFor("the new device", () -> rowWith(list, R.id.tv_device_name, ":dmAdd设备一二三") >= 0);
        View row = row(list, "dmAdd设备一二三");
        assertArrayEquals(new String[]{"DA3001", "13800000000", "8001", "dmRemark", "调度台", B, B + "U1", B + "G1"},
                values(row, R.id.tv_device_sn, R.id.tv_device_sim, R.id.tv_device_number, R.id.tv_device_remark,
                        R.id.tv_device_type, R.id.tv_device_user, R.id.tv_device_unit, R.id.tv_device_gruop));
    }

    /** D4: the ticked device's dialog is filled from it (its owner only); the changes show after the reload. */
    @Test
    public void modifiesTickedDevice() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmMod1", "DA4001", HANDSET, A, A + "U1", A + "G1");
        ListView list = dm.findViewById(R.id.list_device);
        tick(list, "dmMod1");
        View mod = menu(dm, R.id.btn_device_modify).getWindow().getDecorView();
        assertEquals("DA4001", text(mod, R.id.ed_device_sn));
        assertEquals(Arrays.asList(A), items(mod.findViewById(R.id.sp_device_user)));
        assertEquals(A + "U1", items(mod.findViewById(R.id.sp_device_unit)).get(((Spinner) mod.findViewById(R.id.sp_device_unit)).getSelectedItemPosition()));
        assertEquals(A + "G1", items(mod.findViewById(R.id.sp_device_group)).get(((Spinner) mod.findViewById(R.id.sp_device_group)).getSelectedItemPosition()));
        type(mod, R.id.ed_device_name, "dmMod1x");
        type(mod, R.id.ed_device_sn, "DA4002");
        pick(mod, R.id.sp_device_type, CAR);
        pick(mod, R.id.sp_device_unit, A + "U2");
        pick(mod, R.id.sp_device_group, A + "G2");
        tap(mod, R.id.btn_device_ok);
        waitForToast(str(R.string.modify_suc));
        waitFor("the change", () -> rowWith(list, R.id.tv_device_name, ":dmMod1x") >= 0);
        assertEquals(-1, rowWith(list, R.id.tv_device_name, ":dmMod1"));
        assertArrayEquals(new String[]{"DA4002", CAR, A, A + "U2", A + "G2"}, values(row(list, "dmMod1x"),
                R.id.tv_device_sn, R.id.tv_device_type, R.id.tv_device_user, R.id.tv_device_unit, R.id.tv_device_gruop));
    }

    /** D5: the confirm dialog names the ticked device; cancel keeps it, OK deletes it. */
    @Test
    public void deletesTickedDeviceAfterConfirm() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmDel1", "DA5001", HANDSET, A, A + "U1", A + "G1");
        ListView list = dm.findViewById(R.id.list_device);
        tick(list, "dmDel1");
        View confirm = menu(dm, R.id.btn_device_delete).getWindow().getDecorView();
        assertEquals(String.format(str(R.string.delete_info), "dmDel1"), text(confirm, R.id.tv_delete_info));
        tap(confirm, R.id.btn_delete_ca);
        idle(500);
        assertTrue(rowWith(list, R.id.tv_device_name, ":dmDel1") >= 0);
        tap(menu(dm, R.id.btn_device_delete).getWindow().getDecorView(), R.id.btn_delete_ok);
        waitForToast(str(R.string.delete_suc));
        waitFor("the deletion", () -> rowWith(list, R.id.tv_device_name, ":dmDel1") < 0);
    }

    /** D6: search by name and by SN (with the hints for no text and no field), then "show all". */
    @Test
    public void searchesByNameAndBySn() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmFind1", "DA6001", HANDSET, A, A + "U1", A + "G1");
        add(dm, "dmFind2", "DA6002", HANDSET, B, B + "U1", B + "G1");
        ListView list = dm.findViewById(R.id.list_device);
        View find = menu(dm, R.id.btn_device_check).getWindow().getDecorView();
        assertEquals(str(R.string.user_check_SN), text(find, R.id.rb_id));
        tap(find, R.id.btn_device_check_ok);
        assertEquals(str(R.string.device_check_input), toast());
        type(find, R.id.ed_check_device, "Find1");
        tap(find, R.id.btn_device_check_ok);
        assertEquals(str(R.string.device_check_chose), toast());
        tap(find, R.id.rb_name);
        tap(find, R.id.btn_device_check_ok);
        assertEquals(Arrays.asList("dmFind1"), names(list, ""));
        find = menu(dm, R.id.btn_device_check).getWindow().getDecorView();
        tap(find, R.id.rb_id);
        type(find, R.id.ed_check_device, "A6002");
        tap(find, R.id.btn_device_check_ok);
        assertEquals(Arrays.asList("dmFind2"), names(list, ""));
        tap(dm, R.id.device_display_all);
        assertEquals(Arrays.asList("dmFind1", "dmFind2"), names(list, "dmFind"));
    }

    /** D7: months (capped to -6..36, not 0) times the monthly amount, times the devices; each ticked device's service end moves. */
    @Test
    public void renewsTickedDevices() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmRen1", "DA7001", HANDSET, A, A + "U1", A + "G1");
        add(dm, "dmRen2", "DA7002", HANDSET, B, B + "U1", B + "G1");
        ListView list = dm.findViewById(R.id.list_device);
        String end = values(row(list, "dmRen1"), R.id.tv_device_server)[0];
        tick(list, "dmRen1");
        tick(list, "dmRen2");
        Dialog dialog = menu(dm, R.id.btn_device_renew);
        View renew = dialog.getWindow().getDecorView();
        assertEquals("2", text(renew, R.id.text_renew_devices));
        String[][] cases = {{"40", "36", str(R.string.device_renew_mon_max)}, {"-7", "-6", str(R.string.device_renew_mon_mim)}};
        for (String[] c : cases) {
            type(renew, R.id.ed_renew_mos, c[0]);
            assertEquals(c[1], text(renew, R.id.ed_renew_mos));
            assertEquals(c[2], toast());
        }
        type(renew, R.id.ed_renew_mos, "0");
        tap(renew, R.id.btn_renew_ok);
        assertEquals(str(R.string.device_renew_mon_null), toast());
        type(renew, R.id.ed_renew_mon_money, "50");
        type(renew, R.id.ed_renew_mos, "5");
        assertEquals("250", text(renew, R.id.tv_renew_device_money));
        assertEquals("500", text(renew, R.id.tv_renew_total));
        tap(renew, R.id.btn_renew_ok);
        assertFalse(dialog.isShowing());
        String moved = LocalDate.parse(end).plusMonths(5).toString();
        for (String name : new String[]{"dmRen1", "dmRen2"}) {
            waitFor(name + " renewed", () -> values(shown(list, name), R.id.tv_device_server)[0].equals(moved));
            assertTrue(values(shown(list, name), R.id.tv_device_renew)[0].contains("250"));
        }
        assertEquals(str(R.string.device_renew_suc), toast());
    }

    /** D8: the storage permission asked for and allowed on the system dialog; the rows on screen go to an .xls file the user is told of. */
    @Test
    public void exportsListedDevicesAfterStoragePermission() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmExp1", "DA8001", CAR, B, B + "U1", B + "G1");
        ListView list = dm.findViewById(R.id.list_device);
        pick(dm.getWindow().getDecorView(), R.id.spin_user, B);
        menu(dm, R.id.btn_device_export);
        ShadowActivity.PermissionsRequest asked = shadowOf(dm).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        dm.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        String told = toast();
        assertTrue(told, told.startsWith("已导出：") && told.endsWith(".xls"));
        Sheet sheet = Workbook.getWorkbook(new File(told.substring(4))).getSheet(0);
        assertEquals(list.getCount() + 1, sheet.getRows());
        int[] columns = {R.id.tv_device_id, R.id.tv_device_name, R.id.tv_device_sn, R.id.tv_device_number, R.id.tv_device_sim,
                R.id.tv_device_renew, R.id.tv_device_server, R.id.tv_device_register, R.id.tv_device_remark, R.id.tv_device_user,
                R.id.tv_device_unit, R.id.tv_device_gruop, R.id.tv_device_calls, R.id.tv_device_type};
        assertEquals(str(R.string.device_name), sheet.getCell(1, 0).getContents());
        for (int r = 0; r < list.getCount(); r++) {
            String[] cells = new String[columns.length];
            for (int c = 0; c < cells.length; c++) {
                cells[c] = sheet.getCell(c, r + 1).getContents();
            }
            assertArrayEquals(values(list.getAdapter().getView(r, null, list), columns), cells);
        }
        assertTrue(names(list, "").contains("dmExp1"));
    }

    /** D9: the priority dialog names the ticked device and offers the five levels; the reply gives the "set" toast. */
    @Test
    public void setsPriorityOfTickedDevice() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmPri1", "DA9001", HANDSET, A, A + "U1", A + "G1");
        tick(dm.findViewById(R.id.list_device), "dmPri1");
        View pri = menu(dm, R.id.btn_device_priority).getWindow().getDecorView();
        assertEquals(String.format(str(R.string.device_pr), "dmPri1"), text(pri, R.id.device_priority_name));
        assertEquals(Arrays.asList("普通", "VIP1", "VIP2", "VIP3", "最高优先级"), items(pri.findViewById(R.id.sp_device_priority)));
        pick(pri, R.id.sp_device_priority, "最高优先级");
        tap(pri, R.id.btn_priority_ok);
        waitForToast(str(R.string.set_suc));
    }

    /** D10: one-key call on for two ticked devices, then off for one; the list shows each device's call state. */
    @Test
    public void switchesOneKeyCallOnAndOff() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmCall1", "DAA001", HANDSET, A, A + "U1", A + "G1");
        add(dm, "dmCall2", "DAA002", HANDSET, B, B + "U1", B + "G1");
        ListView list = dm.findViewById(R.id.list_device);
        String on = str(R.string.device_calls_on), off = str(R.string.device_calls_off);
        tick(list, "dmCall1");
        tick(list, "dmCall2");
        menu(dm, R.id.tv_device_calls_on);
        waitFor("calls on", () -> on.equals(calls(list, "dmCall1")) && on.equals(calls(list, "dmCall2")));
        assertEquals(str(R.string.set_suc), toast());
        tick(list, "dmCall2");
        ShadowToast.reset();
        menu(dm, R.id.tv_device_calls_off);
        waitFor("call off", () -> off.equals(calls(list, "dmCall2")));
        assertEquals(on, calls(list, "dmCall1"));
        assertEquals(str(R.string.set_suc), toast());
    }

    /** D11: mute and unmute the ticked device; the reply's text is shown. */
    @Test
    public void mutesAndUnmutesTickedDevice() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmMute1", "DAB001", HANDSET, A, A + "U1", A + "G1");
        tick(dm.findViewById(R.id.list_device), "dmMute1");
        menu(dm, R.id.btn_device_speak_close);
        waitForToast("设备已禁言");
        menu(dm, R.id.btn_device_speak_open);
        assertEquals("解除禁言已发送", toast());
        waitForToast("设备已解除禁言");
    }

    /** Ticking none, or several where one is needed, gives the matching hint. */
    @Test
    public void actionsHintWhenNoneOrSeveralTicked() throws Exception {
        DeviceMagActivity dm = devices("admin", "123456");
        add(dm, "dmHint1", "DAE001", HANDSET, A, A + "U1", A + "G1");
        add(dm, "dmHint2", "DAE002", HANDSET, A, A + "U1", A + "G1");
        int[] buttons = {R.id.btn_device_delete, R.id.btn_device_modify, R.id.btn_device_priority, R.id.btn_device_speak_close,
                R.id.btn_device_speak_open, R.id.btn_device_renew, R.id.tv_device_calls_on, R.id.tv_device_calls_off};
        for (int i = 0; i < buttons.length; i++) {
            ShadowToast.reset();
            menu(dm, buttons[i]).dismiss();
            assertEquals(str(i == 0 ? R.string.device_chose_delete : R.string.device_chose_modify), toast());
        }
        ListView list = dm.findViewById(R.id.list_device);
        tick(list, "dmHint1");
        tick(list, "dmHint2");
        for (int i = 0; i < 5; i++) {
            ShadowToast.reset();
            menu(dm, buttons[i]).dismiss();
            assertEquals(str(i == 0 ? R.string.device_chose_delete_one : R.string.device_chose_modify_one), toast());
        }
    }

    /** D12 (type 3): renewing is refused; one device's groups set through the two lists, then one set for several devices; the next query shows them. */
    @Test
    public void switchesGroupsOfOneAndOfSeveralDevices() throws Exception {
        DeviceMagActivity dm = devices(A, PWD);
        add(dm, "dmGrp1", "DAC001", HANDSET, A, A + "U1", A + "G1");
        add(dm, "dmGrp2", "DAC002", HANDSET, A, A + "U1", A + "G1");
        ListView list = dm.findViewById(R.id.list_device);
        tick(list, "dmGrp1");
        menu(dm, R.id.btn_device_renew).dismiss();
        assertEquals(str(R.string.device_renew_no), toast());
        View sw = menu(dm, R.id.btn_device_switch_group).getWindow().getDecorView();
        assertEquals(Arrays.asList(A + "G1", A + "G2"), listed(sw, R.id.list_parent));
        assertEquals(Arrays.asList(), listed(sw, R.id.list_child));
        move(sw, R.id.list_parent, A + "G2");
        assertEquals(Arrays.asList(A + "G1"), listed(sw, R.id.list_parent));
        save(sw);
        sw = menu(dm, R.id.btn_device_switch_group).getWindow().getDecorView();
        assertEquals(Arrays.asList(A + "G2"), listed(sw, R.id.list_child));
        assertEquals(Arrays.asList(A + "G1"), listed(sw, R.id.list_parent));
        tap(sw, R.id.btn_switch_ca);

        tick(list, "dmGrp2");
        menu(dm, R.id.btn_device_switch_group).dismiss();
        assertEquals(str(R.string.device_chose_modify_one), toast());
        sw = menu(dm, R.id.btn_device_switch_group_more).getWindow().getDecorView();
        assertEquals(Arrays.asList(A + "G1", A + "G2"), listed(sw, R.id.list_parent));
        tap(sw, R.id.btn_add_all);
        assertEquals(Arrays.asList(), listed(sw, R.id.list_parent));
        save(sw);
        for (String name : new String[]{"dmGrp1", "dmGrp2"}) {
            tick(list, name);
            sw = menu(dm, R.id.btn_device_switch_group).getWindow().getDecorView();
            assertEquals(name, Arrays.asList(A + "G1", A + "G2"), listed(sw, R.id.list_child));
            tap(sw, R.id.btn_switch_ca);
            tick(list, name);
        }
    }

    /** D13 (type 3): friends of one device through the two lists: move one, then all and back; saved and shown by the next query. */
    @Test
    public void setsFriendsOfOneDevice() throws Exception {
        DeviceMagActivity dm = devices(A, PWD);
        add(dm, "dmFrd1", "DAD001", HANDSET, A, A + "U1", A + "G1");
        add(dm, "dmFrd2", "DAD002", HANDSET, A, A + "U2", A + "G2");
        tick(dm.findViewById(R.id.list_device), "dmFrd1");
        tap(dm, R.id.titlebar_right_menu);
        View menu = dialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.liner_switch).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_device_switch_friend).getVisibility());
        tap(menu, R.id.btn_device_switch_friend);
        View sw = dialog().getWindow().getDecorView();
        assertEquals(str(R.string.device_switch_friend), text(sw, R.id.tv_child));
        assertTrue(listed(sw, R.id.list_parent).contains("dmFrd2"));
        assertFalse(listed(sw, R.id.list_parent).contains("dmFrd1"));
        assertEquals(Arrays.asList(), listed(sw, R.id.list_child));
        move(sw, R.id.list_parent, "dmFrd2");
        save(sw);
        sw = menu(dm, R.id.btn_device_switch_friend).getWindow().getDecorView();
        assertEquals(Arrays.asList("dmFrd2"), listed(sw, R.id.list_child));
        assertFalse(listed(sw, R.id.list_parent).contains("dmFrd2"));
        tap(sw, R.id.btn_add_all);
        assertEquals(Arrays.asList(), listed(sw, R.id.list_parent));
        tap(sw, R.id.btn_remove_all);
        assertEquals(Arrays.asList(), listed(sw, R.id.list_child));
        move(sw, R.id.list_parent, "dmFrd2");
        move(sw, R.id.list_child, "dmFrd2");
        save(sw);
        sw = menu(dm, R.id.btn_device_switch_friend).getWindow().getDecorView();
        assertEquals(Arrays.asList(), listed(sw, R.id.list_child));
        assertTrue(listed(sw, R.id.list_parent).contains("dmFrd2"));
    }

    // ---- helpers ----

    /** Logs in (making the owners first, once), opens the devices screen from the round menu and waits for its list. */
    private static DeviceMagActivity devices(String name, String pwd) throws Exception {
        if (!made) {
            makeOwners(login("admin", "123456"));
        }
        MainActivityStyle main = login(name, pwd);
        // A login on a client that logged in before is sent twice (once on connecting): drop the second start.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        DeviceMagActivity dm = open(main, 3, DeviceMagActivity.class);
        loaded();
        return dm;
    }

    /** Logged in as admin: two type-3 accounts (Users), their units (Units) and groups (Groups). */
    private static void makeOwners(MainActivityStyle main) {
        UserMagActivity users = open(main, 0, UserMagActivity.class);
        loaded();
        for (String name : new String[]{A, B}) {
            View add = menu(users, R.id.btn_user_add).getWindow().getDecorView();
            type(add, R.id.de_user_name, name);
            type(add, R.id.de_user_pwd, PWD);
            type(add, R.id.de_user_pwd_, PWD);
            pick(add, R.id.sp_user_add_type, str(R.string.three_user));
            tap(add, R.id.btn_user_add_ok);
            ListView list = users.findViewById(R.id.list_account);
            waitFor("account " + name, () -> rowWith(list, R.id.tv_user_name, name) >= 0);
        }
        UnitMagActivity units = open(main, 1, UnitMagActivity.class);
        loaded();
        for (String name : new String[]{A + "U1", A + "U2", B + "U1"}) {
            addOwned(units, R.id.btn_unit_add, R.id.ed_unit_name, R.id.sp_unit_the_user, R.id.btn_unit_ok, name);
            ListView list = units.findViewById(R.id.list_unit);
            waitFor("unit " + name, () -> rowWith(list, R.id.tv_unit_name, name) >= 0);
        }
        GroupMagActivity groups = open(main, 2, GroupMagActivity.class);
        loaded();
        for (String name : new String[]{A + "G1", A + "G2", B + "G1"}) {
            addOwned(groups, R.id.btn_group_add, R.id.ed_group_name, R.id.sp_group_the_user, R.id.btn_group_ok, name);
            ListView list = groups.findViewById(R.id.list_group);
            waitFor("group " + name, () -> rowWith(list, R.id.tv_group_name, name) >= 0);
        }
        made = true;
    }

    /** A unit or group named after its owner (the name's first part), added through the screen's add dialog. */
    private static void addOwned(Activity screen, int addButton, int nameId, int ownerId, int okId, String name) {
        View add = menu(screen, addButton).getWindow().getDecorView();
        type(add, nameId, name);
        pick(add, ownerId, name.substring(0, A.length()));
        tap(add, okId);
    }

    /** Waits until the loading dialog shown on opening the screen is closed. */
    private static void loaded() {
        Dialog loading = dialog();
        waitFor("the list", () -> !loading.isShowing());
    }

    /** Opens the screen's operations menu and taps one of its buttons; returns the dialog that opens (or the menu). */
    private static Dialog menu(Activity a, int button) {
        tap(a, R.id.titlebar_right_menu);
        tap(dialog().getWindow().getDecorView(), button);
        return dialog();
    }

    /** Picks the spinner item whose shown text is this. */
    private static void pick(View root, int id, String text) {
        Spinner sp = root.findViewById(id);
        int i = items(sp).indexOf(text);
        assertTrue(text + " in " + items(sp), i >= 0);
        sp.setSelection(i);
        idle(200);
    }

    /** The texts a spinner shows for its items. */
    private static List<String> items(Spinner sp) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < sp.getCount(); i++) {
            View v = sp.getAdapter().getView(i, null, sp);
            shown.add(((TextView) (v instanceof TextView ? v : v.findViewById(R.id.tv_spinner_name))).getText().toString());
        }
        return shown;
    }

    /** The position of the first list row whose text view id ends with the text, or -1. */
    private static int rowWith(ListView list, int id, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), id).endsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The row the list shows for the device with this name. */
    private static View shown(ListView list, String name) {
        return list.getAdapter().getView(rowWith(list, R.id.tv_device_name, ":" + name), null, list);
    }

    /** Scrolls the device row with this name into view and returns it. */
    private static View row(ListView list, String name) {
        int pos = rowWith(list, R.id.tv_device_name, ":" + name);
        assertTrue(name + " listed", pos >= 0);
        list.setSelection(pos);
        idle(100);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Names of the devices listed, in order, that start with the prefix. */
    private static List<String> names(ListView list, String prefix) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            String name = values(list.getAdapter().getView(i, null, list), R.id.tv_device_name)[0];
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }

    private static String calls(ListView list, String name) {
        return values(shown(list, name), R.id.tv_device_calls)[0];
    }

    /** The names a list of the switch dialog shows. */
    private static List<String> listed(View dialog, int listId) {
        ListView list = dialog.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name));
        }
        return names;
    }

    /** Taps the add / remove button of this name's row in a list of the switch dialog. */
    private static void move(View dialog, int listId, String name) {
        ListView list = dialog.findViewById(listId);
        int pos = listed(dialog, listId).indexOf(name);
        assertTrue(name + " listed", pos >= 0);
        list.setSelection(pos);
        idle(100);
        tap(list.getChildAt(pos - list.getFirstVisiblePosition()), R.id.btn_switch);
    }

    /** Saves the switch dialog and waits for the "set" toast and the query that follows it. */
    private static void save(View dialog) {
        ShadowToast.reset();
        tap(dialog, R.id.btn_switch_ok);
        waitForToast(str(R.string.set_suc));
        idle(1500);
    }

    private static void tick(ListView list, String name) {
        row(list, name).findViewById(R.id.cx_device).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The values of "label:value" text views. */
    private static String[] values(View row, int... ids) {
        String[] v = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            String t = text(row, ids[i]);
            v[i] = t.substring(t.indexOf(':') + 1);
        }
        return v;
    }

    /** Adds a device through the add dialog and waits for it in the list. */
    private static void add(DeviceMagActivity dm, String name, String sn, String type, String owner, String unit, String group) {
        View add = menu(dm, R.id.btn_device_add).getWindow().getDecorView();
        type(add, R.id.ed_device_name, name);
        type(add, R.id.ed_device_sn, sn);
        pick(add, R.id.sp_device_type, type);
        pick(add, R.id.sp_device_user, owner);
        pick(add, R.id.sp_device_unit, unit);
        pick(add, R.id.sp_device_group, group);
        tap(add, R.id.btn_device_ok);
        ListView list = dm.findViewById(R.id.list_device);
        waitFor("device " + name, () -> rowWith(list, R.id.tv_device_name, ":" + name) >= 0);
    }
}
