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

    /** Scrolls the device row with this name into view and returns it. */
    private static View row(ListView list, String name) {
        int pos = rowWith(list, R.id.tv_device_name, ":" + name);
        assertTrue(name + " listed", pos >= 0);
        list.setSelection(pos);
        idle(100);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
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
