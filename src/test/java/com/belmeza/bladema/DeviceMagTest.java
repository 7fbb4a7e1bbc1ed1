package com.belmeza.bladema;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The devices screen: launcher, login, round-menu item 3, against the stand-in server.
 * Two type-3 owners with their units and groups are made through the app first, once.
 */
public class DeviceMagTest extends AppTestBase {

    static final String A = "dmOwnerA", B = "dmOwnerB", PWD = "pwd6dm", HANDSET = "手持对讲机", CAR = "车载台";
    static boolean made;
    DeviceMagActivity dm;
    ListView list;

    /** Rows show owner, unit, group, type and call state; details per row and for all; tick one, tick all. */
    @Test
    public void listShowsDevicesWithDetailsAndTicks() throws Exception {
        devices("admin", "123456");
        add("dmList1", "DA1001", CAR, A, "U1", "G1");
        add("dmList2", "DA1002", HANDSET, B, "U1", "G1");
        View row = row("dmList1");
        assertEquals(View.GONE, row.findViewById(R.id.tv_device_unit).getVisibility());
        tap(row, R.id.device_details);
        assertEquals(str(R.string.device_fewer), text(row, R.id.device_details));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_device_unit).getVisibility());
        assertArrayEquals(new String[]{A, A + "U1", A + "G1", CAR, str(R.string.device_calls_off)}, values(row,
                R.id.tv_device_user, R.id.tv_device_unit, R.id.tv_device_gruop, R.id.tv_device_type, R.id.tv_device_calls));
        tap(row, R.id.device_details);
        assertEquals(View.GONE, row.findViewById(R.id.tv_device_unit).getVisibility());
        tap(dm, R.id.cx_device_details_all);
        row = row("dmList2");
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_device_gruop).getVisibility());
        assertArrayEquals(new String[]{B, B + "U1", B + "G1", HANDSET}, values(row,
                R.id.tv_device_user, R.id.tv_device_unit, R.id.tv_device_gruop, R.id.tv_device_type));

        tick("dmList2");
        View modify = menu(R.id.btn_device_modify);
        assertEquals("dmList2", text(modify, R.id.ed_device_name));
        tap(modify, R.id.btn_device_ca);
        tap(dm, R.id.cx_device_check_all);
        assertTrue(((CheckBox) row("dmList1").findViewById(R.id.cx_device)).isChecked());
        assertTrue(((CheckBox) row("dmList2").findViewById(R.id.cx_device)).isChecked());
        menu(R.id.btn_device_modify);
        assertEquals(str(R.string.device_chose_modify_one), toast());
    }

    /** Owner, then the owner's units and groups; the service-expiry ranges (from the service end date); all again. */
    @Test
    public void filtersByOwnerUnitGroupAndServiceExpiry() throws Exception {
        devices("admin", "123456");
        add("dmFlt1", "DA2001", HANDSET, A, "U1", "G1");
        add("dmFlt2", "DA2002", HANDSET, A, "U2", "G2");
        add("dmFlt3", "DA2003", HANDSET, B, "U1", "G1");
        View root = dm.getWindow().getDecorView();
        String all = str(R.string.please_chose);
        pick(root, R.id.spin_user, A);
        assertEquals(Arrays.asList(all, A + "U1", A + "U2"), items(dm.findViewById(R.id.spin_unit)));
        assertEquals(Arrays.asList(all, A + "G1", A + "G2"), items(dm.findViewById(R.id.spin_group)));
        assertEquals(Arrays.asList("dmFlt1", "dmFlt2"), names("dmFlt"));
        pick(root, R.id.spin_unit, A + "U2");
        assertEquals(Arrays.asList("dmFlt2"), names("dmFlt"));
        pick(root, R.id.spin_unit, all);
        pick(root, R.id.spin_group, A + "G1");
        assertEquals(Arrays.asList("dmFlt1"), names("dmFlt"));
        pick(root, R.id.spin_user, B);
        assertEquals(Arrays.asList(all, B + "U1"), items(dm.findViewById(R.id.spin_unit)));
        assertEquals(Arrays.asList("dmFlt3"), names("dmFlt"));
        pick(root, R.id.spin_user, all);
        assertEquals(Arrays.asList("dmFlt1", "dmFlt2", "dmFlt3"), names("dmFlt"));
        // A new device's service ends in a year: in "over 3 months" only.
        String[] ranges = dm.getResources().getStringArray(R.array.device_server);
        for (int i = 1; i <= ranges.length; i++) {
            pick(root, R.id.spin_server, ranges[i % ranges.length]);
            assertEquals(ranges[i % ranges.length], i < 4 ? 0 : 3, names("dmFlt").size());
        }
    }

    /** Each input rule's hint, the dialog staying open; then the device is added with every field. */
    @Test
    public void addShowsEachRuleHintThenAdds() throws Exception {
        devices("admin", "123456");
        View add = menu(R.id.btn_device_add);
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
        for (String[] o : new String[][]{{all, all, all}, {B, all, B + "G1"}, {B, B + "U1", all}}) {
            pick(add, R.id.sp_device_user, o[0]);
            pick(add, R.id.sp_device_unit, o[1]);
            pick(add, R.id.sp_device_group, o[2]);
            tap(add, R.id.btn_device_ok);
            assertEquals(str(R.string.device_the_null), toast());
        }
        assertTrue(dialog().isShowing());
        type(add, R.id.ed_device_sim, "13800000000");
        type(add, R.id.ed_device_number_in, "8001");
        type(add, R.id.ed_device_remark, "dmRemark");
        pick(add, R.id.sp_device_type, "调度台");
        pick(add, R.id.sp_device_group, B + "G1");
        tap(add, R.id.btn_device_ok);
        waitForToast(str(R.string.add_suc));
        waitFor("the new device", () -> names("dmAdd").size() == 1);
        assertArrayEquals(new String[]{"DA3001", "13800000000", "8001", "dmRemark", "调度台", B, B + "U1", B + "G1"},
                values(shown("dmAdd设备一二三"), R.id.tv_device_sn, R.id.tv_device_sim, R.id.tv_device_number,
                        R.id.tv_device_remark, R.id.tv_device_type, R.id.tv_device_user, R.id.tv_device_unit, R.id.tv_device_gruop));
    }

    /** The dialog is filled from the ticked device (its owner only, its unit and group chosen); the changes show after the reload. */
    @Test
    public void modifiesTickedDevice() throws Exception {
        devices("admin", "123456");
        add("dmMod1", "DA4001", HANDSET, A, "U1", "G1");
        tick("dmMod1");
        View mod = menu(R.id.btn_device_modify);
        assertEquals("DA4001", text(mod, R.id.ed_device_sn));
        assertEquals(Arrays.asList(A), items(mod.findViewById(R.id.sp_device_user)));
        assertEquals(A + "U1", chosen(mod, R.id.sp_device_unit));
        assertEquals(A + "G1", chosen(mod, R.id.sp_device_group));
        type(mod, R.id.ed_device_name, "dmMod1x");
        type(mod, R.id.ed_device_sn, "DA4002");
        pick(mod, R.id.sp_device_type, CAR);
        pick(mod, R.id.sp_device_unit, A + "U2");
        pick(mod, R.id.sp_device_group, A + "G2");
        tap(mod, R.id.btn_device_ok);
        waitForToast(str(R.string.modify_suc));
        waitFor("the change", () -> names("dmMod1").equals(Arrays.asList("dmMod1x")));
        assertArrayEquals(new String[]{"DA4002", CAR, A, A + "U2", A + "G2"}, values(shown("dmMod1x"),
                R.id.tv_device_sn, R.id.tv_device_type, R.id.tv_device_user, R.id.tv_device_unit, R.id.tv_device_gruop));
    }

    /** The confirm dialog names the ticked device; cancel keeps it, OK deletes it. */
    @Test
    public void deletesTickedDeviceAfterConfirm() throws Exception {
        devices("admin", "123456");
        add("dmDel1", "DA5001", HANDSET, A, "U1", "G1");
        tick("dmDel1");
        View confirm = menu(R.id.btn_device_delete);
        assertEquals(String.format(str(R.string.delete_info), "dmDel1"), text(confirm, R.id.tv_delete_info));
        tap(confirm, R.id.btn_delete_ca);
        idle(500);
        assertEquals(1, names("dmDel1").size());
        tap(menu(R.id.btn_device_delete), R.id.btn_delete_ok);
        waitForToast(str(R.string.delete_suc));
        waitFor("the deletion", () -> names("dmDel1").isEmpty());
    }

    /** The hints for no text and no field; search by name, by SN; "show all". */
    @Test
    public void searchesByNameAndBySn() throws Exception {
        devices("admin", "123456");
        add("dmFind1", "DA6001", HANDSET, A, "U1", "G1");
        add("dmFind2", "DA6002", HANDSET, B, "U1", "G1");
        View find = menu(R.id.btn_device_check);
        assertEquals(str(R.string.user_check_SN), text(find, R.id.rb_id));
        tap(find, R.id.btn_device_check_ok);
        assertEquals(str(R.string.device_check_input), toast());
        type(find, R.id.ed_check_device, "Find1");
        tap(find, R.id.btn_device_check_ok);
        assertEquals(str(R.string.device_check_chose), toast());
        tap(find, R.id.rb_name);
        tap(find, R.id.btn_device_check_ok);
        assertEquals(Arrays.asList("dmFind1"), names(""));
        find = menu(R.id.btn_device_check);
        tap(find, R.id.rb_id);
        type(find, R.id.ed_check_device, "A6002");
        tap(find, R.id.btn_device_check_ok);
        assertEquals(Arrays.asList("dmFind2"), names(""));
        tap(dm, R.id.device_display_all);
        assertEquals(Arrays.asList("dmFind1", "dmFind2"), names("dmFind"));
    }

    /** Months kept in -6..36 and not 0; months x monthly amount per device, x devices in all; each ticked device's service end moves. */
    @Test
    public void renewsTickedDevices() throws Exception {
        devices("admin", "123456");
        add("dmRen1", "DA7001", HANDSET, A, "U1", "G1");
        add("dmRen2", "DA7002", HANDSET, B, "U1", "G1");
        String moved = LocalDate.parse(values(shown("dmRen1"), R.id.tv_device_server)[0]).plusMonths(5).toString();
        tick("dmRen1", "dmRen2");
        View renew = menu(R.id.btn_device_renew);
        Dialog dialog = dialog();
        assertEquals("2", text(renew, R.id.text_renew_devices));
        for (String[] c : new String[][]{{"40", "36", str(R.string.device_renew_mon_max)}, {"-7", "-6", str(R.string.device_renew_mon_mim)}}) {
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
        for (String name : new String[]{"dmRen1", "dmRen2"}) {
            waitFor(name + " renewed", () -> values(shown(name), R.id.tv_device_server)[0].equals(moved));
            assertTrue(values(shown(name), R.id.tv_device_renew)[0].contains("250"));
        }
        assertEquals(str(R.string.device_renew_suc), toast());
    }

    /** The storage permission asked for and allowed on the system dialog; the rows on screen go to the .xls file the user is told of. */
    @Test
    public void exportsListedDevicesAfterStoragePermission() throws Exception {
        devices("admin", "123456");
        add("dmExp1", "DA8001", CAR, B, "U1", "G1");
        pick(dm.getWindow().getDecorView(), R.id.spin_user, B);
        menu(R.id.btn_device_export);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(dm).getLastRequestedPermission().requestedPermissions);
        grant(dm);
        String told = toast();
        assertTrue(told, told.startsWith("已导出：") && told.endsWith(".xls"));
        Sheet sheet = Workbook.getWorkbook(new File(told.substring(4))).getSheet(0);
        assertEquals(str(R.string.device_name), sheet.getCell(1, 0).getContents());
        assertEquals(list.getCount() + 1, sheet.getRows());
        assertTrue(names("").contains("dmExp1"));
        int[] columns = {R.id.tv_device_id, R.id.tv_device_name, R.id.tv_device_sn, R.id.tv_device_number, R.id.tv_device_sim,
                R.id.tv_device_renew, R.id.tv_device_server, R.id.tv_device_register, R.id.tv_device_remark, R.id.tv_device_user,
                R.id.tv_device_unit, R.id.tv_device_gruop, R.id.tv_device_calls, R.id.tv_device_type};
        for (int r = 0; r < list.getCount(); r++) {
            String[] cells = new String[columns.length];
            for (int c = 0; c < cells.length; c++) {
                cells[c] = sheet.getCell(c, r + 1).getContents();
            }
            assertArrayEquals(values(list.getAdapter().getView(r, null, list), columns), cells);
        }
    }

    /** The dialog names the ticked device and offers the five levels; the reply gives the "set" toast. */
    @Test
    public void setsPriorityOfTickedDevice() throws Exception {
        devices("admin", "123456");
        add("dmPri1", "DA9001", HANDSET, A, "U1", "G1");
        tick("dmPri1");
        View pri = menu(R.id.btn_device_priority);
        assertEquals(String.format(str(R.string.device_pr), "dmPri1"), text(pri, R.id.device_priority_name));
        assertEquals(Arrays.asList(App.priority), items(pri.findViewById(R.id.sp_device_priority)));
        pick(pri, R.id.sp_device_priority, App.priority[4]);
        tap(pri, R.id.btn_priority_ok);
        waitForToast(str(R.string.set_suc));
    }

    /** One-key call on for two ticked devices, then off for one; "set" toast; the list shows each call state. */
    @Test
    public void switchesOneKeyCallOnAndOff() throws Exception {
        devices("admin", "123456");
        add("dmCall1", "DAA001", HANDSET, A, "U1", "G1");
        add("dmCall2", "DAA002", HANDSET, B, "U1", "G1");
        String on = str(R.string.device_calls_on), off = str(R.string.device_calls_off);
        tick("dmCall1", "dmCall2");
        menu(R.id.tv_device_calls_on);
        waitFor("calls on", () -> on.equals(calls("dmCall1")) && on.equals(calls("dmCall2")));
        assertEquals(str(R.string.set_suc), toast());
        tick("dmCall2");
        ShadowToast.reset();
        menu(R.id.tv_device_calls_off);
        waitFor("call off", () -> off.equals(calls("dmCall2")));
        assertEquals(on, calls("dmCall1"));
        assertEquals(str(R.string.set_suc), toast());
    }

    /** Mute and unmute the ticked device; the reply's text is shown. */
    @Test
    public void mutesAndUnmutesTickedDevice() throws Exception {
        devices("admin", "123456");
        add("dmMute1", "DAB001", HANDSET, A, "U1", "G1");
        tick("dmMute1");
        menu(R.id.btn_device_speak_close);
        waitForToast("设备已禁言");
        menu(R.id.btn_device_speak_open);
        assertEquals("解除禁言已发送", toast());
        waitForToast("设备已解除禁言");
    }

    /** Ticking none, or several where one is needed, gives the matching hint. */
    @Test
    public void actionsHintWhenNoneOrSeveralTicked() throws Exception {
        devices("admin", "123456");
        add("dmHint1", "DAE001", HANDSET, A, "U1", "G1");
        add("dmHint2", "DAE002", HANDSET, A, "U1", "G1");
        int[] buttons = {R.id.btn_device_delete, R.id.btn_device_modify, R.id.btn_device_priority, R.id.btn_device_speak_close,
                R.id.btn_device_speak_open, R.id.btn_device_renew, R.id.tv_device_calls_on, R.id.tv_device_calls_off};
        for (int i = 0; i < buttons.length; i++) {
            hint(buttons[i], i == 0 ? R.string.device_chose_delete : R.string.device_chose_modify);
        }
        tick("dmHint1", "dmHint2");
        for (int i = 0; i < 5; i++) {
            hint(buttons[i], i == 0 ? R.string.device_chose_delete_one : R.string.device_chose_modify_one);
        }
    }

    /** Logged in as type 3: no renewing; one device's groups set through the two lists, then one set for several; the next query shows them. */
    @Test
    public void switchesGroupsOfOneAndOfSeveralDevices() throws Exception {
        devices(A, PWD);
        add("dmGrp1", "DAC001", HANDSET, A, "U1", "G1");
        add("dmGrp2", "DAC002", HANDSET, A, "U1", "G1");
        hint(R.id.btn_device_switch_group_more, R.string.device_chose_modify);
        tick("dmGrp1");
        hint(R.id.btn_device_renew, R.string.device_renew_no);
        View sw = menu(R.id.btn_device_switch_group);
        assertEquals(Arrays.asList(A + "G1", A + "G2"), listed(sw, R.id.list_parent));
        assertEquals(Collections.emptyList(), listed(sw, R.id.list_child));
        move(sw, R.id.list_parent, A + "G2");
        assertEquals(Arrays.asList(A + "G1"), listed(sw, R.id.list_parent));
        save(sw);
        sw = menu(R.id.btn_device_switch_group);
        assertEquals(Arrays.asList(A + "G2"), listed(sw, R.id.list_child));
        assertEquals(Arrays.asList(A + "G1"), listed(sw, R.id.list_parent));
        tap(sw, R.id.btn_switch_ca);

        tick("dmGrp2");
        hint(R.id.btn_device_switch_group, R.string.device_chose_modify_one);
        sw = menu(R.id.btn_device_switch_group_more);
        assertEquals(Arrays.asList(A + "G1", A + "G2"), listed(sw, R.id.list_parent));
        tap(sw, R.id.btn_add_all);
        assertEquals(Collections.emptyList(), listed(sw, R.id.list_parent));
        save(sw);
        for (String name : new String[]{"dmGrp1", "dmGrp2"}) {
            tick(name);
            sw = menu(R.id.btn_device_switch_group);
            assertEquals(name, Arrays.asList(A + "G1", A + "G2"), listed(sw, R.id.list_child));
            tap(sw, R.id.btn_switch_ca);
            tick(name);
        }
    }

    /** Logged in as type 3: friends of one device through the two lists: move one, all and back; saved, and shown by the next query. */
    @Test
    public void setsFriendsOfOneDevice() throws Exception {
        devices(A, PWD);
        add("dmFrd1", "DAD001", HANDSET, A, "U1", "G1");
        add("dmFrd2", "DAD002", HANDSET, A, "U2", "G2");
        hint(R.id.btn_device_switch_friend, R.string.device_chose_modify);
        tick("dmFrd1");
        tap(dm, R.id.titlebar_right_menu);
        View menu = dialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.liner_switch).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_device_switch_friend).getVisibility());
        tap(menu, R.id.btn_device_switch_friend);
        View sw = dialog().getWindow().getDecorView();
        assertEquals(str(R.string.device_switch_friend), text(sw, R.id.tv_child));
        assertTrue(listed(sw, R.id.list_parent).contains("dmFrd2"));
        assertFalse(listed(sw, R.id.list_parent).contains("dmFrd1"));
        assertEquals(Collections.emptyList(), listed(sw, R.id.list_child));
        move(sw, R.id.list_parent, "dmFrd2");
        save(sw);
        sw = menu(R.id.btn_device_switch_friend);
        assertEquals(Arrays.asList("dmFrd2"), listed(sw, R.id.list_child));
        assertFalse(listed(sw, R.id.list_parent).contains("dmFrd2"));
        tap(sw, R.id.btn_add_all);
        assertEquals(Collections.emptyList(), listed(sw, R.id.list_parent));
        tap(sw, R.id.btn_remove_all);
        assertEquals(Collections.emptyList(), listed(sw, R.id.list_child));
        save(sw);
        sw = menu(R.id.btn_device_switch_friend);
        assertEquals(Collections.emptyList(), listed(sw, R.id.list_child));
        assertTrue(listed(sw, R.id.list_parent).contains("dmFrd2"));
    }

    // ---- helpers ----

    /** Logs in (making the owners first, once), opens the devices screen from the round menu and waits for its list. */
    private void devices(String name, String pwd) throws Exception {
        if (!made) {
            makeOwners(login("admin", "123456"));
        }
        dm = open(login(name, pwd), 3, DeviceMagActivity.class);
        list = dm.findViewById(R.id.list_device);
        loaded();
    }

    /** Logged in as admin: two type-3 accounts (Users), their units (Units) and groups (Groups). */
    private static void makeOwners(MainActivityStyle main) {
        UserMagActivity users = open(main, 0, UserMagActivity.class);
        loaded();
        for (String name : new String[]{A, B}) {
            View add = menu(users, R.id.btn_user_add);
            type(add, R.id.de_user_name, name);
            type(add, R.id.de_user_pwd, PWD);
            type(add, R.id.de_user_pwd_, PWD);
            pick(add, R.id.sp_user_add_type, str(R.string.three_user));
            tap(add, R.id.btn_user_add_ok);
            waitFor("account " + name, () -> rowWith(users.findViewById(R.id.list_account), R.id.tv_user_name, name) >= 0);
        }
        UnitMagActivity units = open(main, 1, UnitMagActivity.class);
        loaded();
        for (String name : new String[]{A + "U1", A + "U2", B + "U1"}) {
            addOwned(units, R.id.btn_unit_add, R.id.ed_unit_name, R.id.sp_unit_the_user, R.id.btn_unit_ok, name);
            waitFor("unit " + name, () -> rowWith(units.findViewById(R.id.list_unit), R.id.tv_unit_name, name) >= 0);
        }
        GroupMagActivity groups = open(main, 2, GroupMagActivity.class);
        loaded();
        for (String name : new String[]{A + "G1", A + "G2", B + "G1"}) {
            addOwned(groups, R.id.btn_group_add, R.id.ed_group_name, R.id.sp_group_the_user, R.id.btn_group_ok, name);
            waitFor("group " + name, () -> rowWith(groups.findViewById(R.id.list_group), R.id.tv_group_name, name) >= 0);
        }
        made = true;
    }

    /** A unit or group of the owner its name starts with, added through the screen's add dialog. */
    private static void addOwned(Activity screen, int addButton, int nameId, int ownerId, int okId, String name) {
        View add = menu(screen, addButton);
        type(add, nameId, name);
        pick(add, ownerId, name.substring(0, A.length()));
        tap(add, okId);
    }

    /** Waits until the loading dialog shown on opening the screen is closed. */
    private static void loaded() {
        Dialog loading = dialog();
        waitFor("the list", () -> !loading.isShowing());
    }

    /** Taps a button of the screen's operations menu; returns the window of the latest dialog (the one it opens, or the menu). */
    private static View menu(Activity screen, int button) {
        tap(screen, R.id.titlebar_right_menu);
        tap(dialog().getWindow().getDecorView(), button);
        return dialog().getWindow().getDecorView();
    }

    private View menu(int button) {
        return menu(dm, button);
    }

    /** The menu button gives this hint (and closes nothing but the menu, closed here). */
    private void hint(int button, int text) {
        ShadowToast.reset();
        menu(button);
        dialog().dismiss();
        assertEquals(str(text), toast());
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

    private static String chosen(View root, int spinnerId) {
        Spinner sp = root.findViewById(spinnerId);
        return items(sp).get(sp.getSelectedItemPosition());
    }

    /** The position of the first row of the list whose text view id ends with the text, or -1. */
    private static int rowWith(ListView list, int id, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), id).endsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The names of the devices listed that start with the prefix, in list order. */
    private List<String> names(String prefix) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            String name = values(list.getAdapter().getView(i, null, list), R.id.tv_device_name)[0];
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }

    /** The row the list shows for the device with this name. */
    private View shown(String name) {
        return list.getAdapter().getView(rowWith(list, R.id.tv_device_name, ":" + name), null, list);
    }

    /** Scrolls the device's row into view and returns it. */
    private View row(String name) {
        int pos = rowWith(list, R.id.tv_device_name, ":" + name);
        assertTrue(name + " listed", pos >= 0);
        list.setSelection(pos);
        idle(100);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** Taps the check box of each device's row. */
    private void tick(String... names) {
        for (String name : names) {
            row(name).findViewById(R.id.cx_device).performClick();
        }
    }

    private String calls(String name) {
        return values(shown(name), R.id.tv_device_calls)[0];
    }

    /** Adds a device of the owner, its unit and group (name suffixes) through the add dialog; waits for it in the list. */
    private void add(String name, String sn, String type, String owner, String unit, String group) {
        View add = menu(R.id.btn_device_add);
        type(add, R.id.ed_device_name, name);
        type(add, R.id.ed_device_sn, sn);
        pick(add, R.id.sp_device_type, type);
        pick(add, R.id.sp_device_user, owner);
        pick(add, R.id.sp_device_unit, owner + unit);
        pick(add, R.id.sp_device_group, owner + group);
        tap(add, R.id.btn_device_ok);
        waitFor("device " + name, () -> names(name).contains(name));
    }

    /** The names a list of the switch dialog shows. */
    private static List<String> listed(View dialog, int listId) {
        ListView l = dialog.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) {
            names.add(text(l.getAdapter().getView(i, null, l), R.id.tv_name));
        }
        return names;
    }

    /** Taps the add / remove button in this name's row of a list of the switch dialog. */
    private static void move(View dialog, int listId, String name) {
        ListView l = dialog.findViewById(listId);
        int pos = listed(dialog, listId).indexOf(name);
        assertTrue(name + " listed", pos >= 0);
        l.setSelection(pos);
        idle(100);
        tap(l.getChildAt(pos - l.getFirstVisiblePosition()), R.id.btn_switch);
    }

    /** Saves the switch dialog; waits for the "set" toast and the query that follows. */
    private static void save(View dialog) {
        ShadowToast.reset();
        tap(dialog, R.id.btn_switch_ok);
        waitForToast(str(R.string.set_suc));
        idle(1500);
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
}
