package com.belmeza.bladema;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.activity.UnitMagActivity;
import com.belmeza.bladema.activity.UserMagActivity;
import com.belmeza.bladema.response.AccountResponse.AccountManagementQuery.Account;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UnitMagTest extends AppTestBase {

    private static final String PWD = "pw2468";
    private static final String P = "un" + Long.toString(System.currentTimeMillis() % 1000000, 36);
    /** A type-3 owner and a type-2 account with nothing below it, made once through the Users screen. */
    private static final String owner = P + "own", lone = P + "two";
    private static boolean made;

    /**
     * Makes, through the Users screen as admin, three type-3 accounts (the owner prefix+"own" listed second,
     * prefix+"del" for a test to delete) and a type-2 one prefix+"two" with nothing below it.
     */
    static void accounts(String prefix) throws Exception {
        UserMagActivity users = open(as("admin"), 0, UserMagActivity.class);
        for (String name : new String[]{prefix + "1st", prefix + "own", prefix + "two", prefix + "del"}) {
            View d = menu(users, R.id.btn_user_add);
            type(d, R.id.de_user_name, name);
            type(d, R.id.de_user_pwd, PWD);
            type(d, R.id.de_user_pwd_, PWD);
            pick(d, R.id.sp_user_add_type, position(d, R.id.sp_user_add_type, str(name.endsWith("two") ? R.string.two_user : R.string.three_user)));
            tap(d, R.id.btn_user_add_ok);
            ListView list = users.findViewById(R.id.list_account);
            waitFor("account " + name, () -> index(list, name) >= 0);
        }
    }

    /** The account's position in the Users list, -1 if it is not there. */
    static int index(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Account) list.getAdapter().getItem(i)).getAccountName().equals(name)) return i;
        }
        return -1;
    }

    /** Deletes the account through the Users screen as admin. */
    static void delete(String name) throws Exception {
        UserMagActivity users = open(as("admin"), 0, UserMagActivity.class);
        ListView list = users.findViewById(R.id.list_account);
        waitFor("account " + name, () -> index(list, name) >= 0);
        list.getAdapter().getView(index(list, name), null, list).findViewById(R.id.cx_user).performClick();
        tap(menu(users, R.id.btn_user_delete), R.id.btn_delete_ok);
        waitFor("deletion of " + name, () -> index(list, name) < 0);
    }

    static MainActivityStyle as(String user) throws Exception {
        return login(user, user.equals("admin") ? "123456" : PWD);
    }

    /** Opens the title bar menu and taps one of its buttons; returns the window then on top. */
    static View menu(android.app.Activity a, int button) {
        tap(a, R.id.titlebar_right_menu);
        tap(dialog().getWindow().getDecorView(), button);
        return dialog().getWindow().getDecorView();
    }

    static void pick(View root, int spinner, int pos) {
        ((Spinner) root.findViewById(spinner)).setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int position(View root, int spinner, String item) {
        Spinner s = root.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(s.getItemAtPosition(i))) return i;
        }
        throw new AssertionError(item + " not offered");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void search(View d, int radio, int input, String what) {
        if (radio != 0) ((RadioButton) d.findViewById(radio)).performClick();
        type(d, input, what);
    }

    private static UnitMagActivity units(String user) throws Exception {
        if (!made) {
            accounts(P);
            made = true;
        }
        UnitMagActivity a = open(as(user), 1, UnitMagActivity.class);
        Dialog loading = dialog();
        waitFor("the unit list", () -> !loading.isShowing());
        return a;
    }

    /** The row showing this unit name, rendered by the list's adapter; null if none. */
    private static View row(UnitMagActivity a, String name) {
        ListView list = a.findViewById(R.id.list_unit);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text(v, R.id.tv_unit_name).equals(String.format(str(R.string.unit_name_for), name))) return v;
        }
        return null;
    }

    private static void tick(UnitMagActivity a, String name) {
        ((CheckBox) row(a, name).findViewById(R.id.cx_unit)).performClick();
    }

    private static void add(UnitMagActivity a, String name, String remark) {
        add(a, name, remark, owner);
    }

    private static void add(UnitMagActivity a, String name, String remark, String who) {
        View d = menu(a, R.id.btn_unit_add);
        type(d, R.id.ed_unit_name, name);
        type(d, R.id.ed_unit_remark, remark);
        pick(d, R.id.sp_unit_the_user, position(d, R.id.sp_unit_the_user, who));
        tap(d, R.id.btn_unit_ok);
        waitFor("unit " + name, () -> row(a, name) != null);
    }

    /** The list, as the server sends it, shows each unit with its owner's name, also to the owner itself. */
    @Test
    public void listShowsUnitsWithOwnerNames() throws Exception {
        add(units("admin"), P + "L", "r");
        for (String user : new String[]{"admin", owner}) {
            View row = row(units(user), P + "L");
            assertEquals(String.format(str(R.string.unit_the_user_for), owner), text(row, R.id.tv_unit_the));
            assertEquals(String.format(str(R.string.unit_remark_for), "r"), text(row, R.id.tv_unit_mark));
        }
    }

    /** Empty name and no type-3 account give their hints; a unit is added for the owner picked. */
    @Test
    public void addUnit() throws Exception {
        UnitMagActivity a = units("admin");
        View d = menu(a, R.id.btn_unit_add);
        type(d, R.id.ed_unit_name, "  ");
        tap(d, R.id.btn_unit_ok);
        assertEquals(str(R.string.unit_name_null), toast());
        tap(d, R.id.btn_unit_ca);
        add(a, P + "A", "remark A");
        assertEquals(str(R.string.add_suc), toast());
        View row = row(a, P + "A");
        assertEquals(String.format(str(R.string.unit_the_user_for), owner), text(row, R.id.tv_unit_the));
        assertEquals(String.format(str(R.string.unit_remark_for), "remark A"), text(row, R.id.tv_unit_mark));

        menu(units(lone), R.id.btn_unit_add);
        assertEquals(str(R.string.unit_chose_three_null), toast());
    }

    /** None or several ticked give hints; the ticked unit's dialog shows it, and the change is saved. */
    @Test
    public void modifyUnit() throws Exception {
        UnitMagActivity a = units("admin");
        add(a, P + "M1", "m");
        add(a, P + "M2", "m");
        menu(a, R.id.btn_unit_modify);
        assertEquals(str(R.string.unit_chose_modify), toast());
        tick(a, P + "M1");
        tick(a, P + "M2");
        menu(a, R.id.btn_unit_modify);
        assertEquals(str(R.string.unit_chose_modify_one), toast());
        tick(a, P + "M2");
        View d = menu(a, R.id.btn_unit_modify);
        assertEquals(P + "M1", text(d, R.id.ed_unit_name));
        assertEquals(owner, ((Spinner) d.findViewById(R.id.sp_unit_the_user)).getSelectedItem());
        type(d, R.id.ed_unit_name, P + "M3");
        type(d, R.id.ed_unit_remark, "new");
        tap(d, R.id.btn_unit_ok);
        waitFor("the modified unit", () -> row(a, P + "M3") != null);
        assertEquals(str(R.string.modify_suc), toast());
        assertNull(row(a, P + "M1"));
        assertEquals(String.format(str(R.string.unit_remark_for), "new"), text(row(a, P + "M3"), R.id.tv_unit_mark));
    }

    /** A unit whose owner account was deleted opens for modifying, with no owner name, and is saved. */
    @Test
    public void modifyUnitOfDeletedOwner() throws Exception {
        add(units("admin"), P + "O", "", P + "del");
        delete(P + "del");
        UnitMagActivity a = units("admin");
        tick(a, P + "O");
        View d = menu(a, R.id.btn_unit_modify);
        assertEquals("", ((Spinner) d.findViewById(R.id.sp_unit_the_user)).getSelectedItem());
        tap(d, R.id.btn_unit_ok);
        waitForToast(str(R.string.modify_suc));
    }

    /** None or several ticked give hints; the confirm dialog names the unit; cancel keeps it, OK deletes it. */
    @Test
    public void deleteUnit() throws Exception {
        UnitMagActivity a = units("admin");
        add(a, P + "D1", "");
        add(a, P + "D2", "");
        menu(a, R.id.btn_unit_delete);
        assertEquals(str(R.string.unit_chose_delete), toast());
        tick(a, P + "D1");
        tick(a, P + "D2");
        menu(a, R.id.btn_unit_delete);
        assertEquals(str(R.string.unit_chose_delete_one), toast());
        tick(a, P + "D1");
        View d = menu(a, R.id.btn_unit_delete);
        assertEquals(String.format(str(R.string.delete_info), P + "D2"), text(d, R.id.tv_delete_info));
        tap(d, R.id.btn_delete_ca);
        d = menu(a, R.id.btn_unit_delete);
        tap(d, R.id.btn_delete_ok);
        waitFor("the deletion", () -> row(a, P + "D2") == null);
        assertEquals(str(R.string.delete_suc), toast());
        assertTrue(row(a, P + "D1") != null);
    }

    /** Empty input and no field chosen give hints; by name ticks every match, by id the unit with it. */
    @Test
    public void searchUnits() throws Exception {
        UnitMagActivity a = units("admin");
        add(a, P + "Sa1", "");
        add(a, P + "Sa2", "");
        add(a, P + "Sb", "");
        View d = menu(a, R.id.btn_unit_check);
        tap(d, R.id.btn_unit_check_ok);
        assertEquals(str(R.string.unit_check_input), toast());
        search(d, 0, R.id.ed_check_unit, P + "Sa");
        tap(d, R.id.btn_unit_check_ok);
        assertEquals(str(R.string.unit_check_chose), toast());
        search(d, R.id.rb_name, R.id.ed_check_unit, P + "Sa");
        tap(d, R.id.btn_unit_check_ok);
        assertTrue(ticked(a, P + "Sa1") && ticked(a, P + "Sa2"));
        assertFalse(ticked(a, P + "Sb"));

        String id = text(row(a, P + "Sb"), R.id.tv_unit_id).replaceAll("\\D", "");
        d = menu(a, R.id.btn_unit_check);
        search(d, R.id.rb_id, R.id.ed_check_unit, id);
        tap(d, R.id.btn_unit_check_ok);
        assertTrue(ticked(a, P + "Sb"));
        assertFalse(ticked(a, P + "Sa1") || ticked(a, P + "Sa2"));
    }

    private static boolean ticked(UnitMagActivity a, String name) {
        return ((CheckBox) row(a, name).findViewById(R.id.cx_unit)).isChecked();
    }
}
