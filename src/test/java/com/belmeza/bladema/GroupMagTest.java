/*
 * Drives the group screen through its menu dialogs and checks the toasts and list rows that
 * result, logging in as the admin or as accounts made once through UnitMagTest.accounts. Every
 * group name starts with the run prefix P, so rows left on the server by earlier runs do not
 * match. Rows are found by rendering the adapter's views and comparing formatted labels, and each
 * helper that changes data waits for the list to show the change before returning. Tests reopen
 * the screen to make the list load again from the server.
 */
package com.belmeza.bladema;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.belmeza.bladema.activity.GroupMagActivity;

import org.junit.Test;

import static com.belmeza.bladema.UnitMagTest.accounts;
import static com.belmeza.bladema.UnitMagTest.as;
import static com.belmeza.bladema.UnitMagTest.delete;
import static com.belmeza.bladema.UnitMagTest.menu;
import static com.belmeza.bladema.UnitMagTest.pick;
import static com.belmeza.bladema.UnitMagTest.position;
import static com.belmeza.bladema.UnitMagTest.search;
import static com.belmeza.bladema.UnitMagTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GroupMagTest extends AppTestBase {

    /**
     * Run prefix: the current millis mod 1000000 in lowercase base 36, e.g. 123456 gives "2n9c",
     * so P is "gr2n9c".
     */
    private static final String P = "gr" + Long.toString(System.currentTimeMillis() % 1000000, 36);
    /** A type-3 owner and a type-2 account with nothing below it, made once through the Users screen. */
    private static final String owner = P + "own", lone = P + "two";
    /**
     * Static, so it survives the new instance made for each test and accounts(P) runs once per
     * class load.
     */
    private static boolean made;

    /**
     * Opens the screen as the given user and returns only after the loading dialog closes, so the
     * list is filled before rows are read.
     */
    private static GroupMagActivity groups(String user) throws Exception {
        if (!made) {
            accounts(P);
            made = true;
        }
        GroupMagActivity a = open(as(user), 2, GroupMagActivity.class);
        Dialog loading = dialog();
        waitFor("the group list", () -> !loading.isShowing());
        return a;
    }

    /** The row showing this group name, rendered by the list's adapter; null if none. */
    private static View row(GroupMagActivity a, String name) {
        ListView list = a.findViewById(R.id.list_group);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // The first row whose label matches wins.
            if (text(v, R.id.tv_group_name).equals(String.format(str(R.string.group_name_for), name))) return v;
        }
        return null;
    }

    /**
     * The row must exist: when row returns null, findViewById throws a NullPointerException.
     */
    private static CheckBox box(GroupMagActivity a, String name) {
        return row(a, name).findViewById(R.id.cx_group);
    }

    private static void add(GroupMagActivity a, String name, String remark) {
        add(a, name, remark, owner);
    }

    private static void add(GroupMagActivity a, String name, String remark, String who) {
        View d = menu(a, R.id.btn_group_add);
        type(d, R.id.ed_group_name, name);
        type(d, R.id.ed_group_remark, remark);
        // Picks the spinner entry at the position of who, so who must be listed there.
        pick(d, R.id.sp_group_the_user, position(d, R.id.sp_group_the_user, who));
        tap(d, R.id.btn_group_ok);
        // Returning only after the row appears lets callers read or tick it straight away.
        waitFor("group " + name, () -> row(a, name) != null);
    }

    /** The list, as the server sends it, shows each group with its owner's name and recording state, also to the owner. */
    @Test
    public void listShowsGroupsWithOwnerAndRecording() throws Exception {
        add(groups("admin"), P + "L", "r");
        // The owner's own view must show the same owner name and recording state as the admin's.
        for (String user : new String[]{"admin", owner}) {
            View row = row(groups(user), P + "L");
            assertEquals(String.format(str(R.string.group_the_user_for), owner), text(row, R.id.tv_group_the));
            assertEquals(String.format(str(R.string.group_tape), str(R.string.group_tape_off)), text(row, R.id.tv_group_tape));
            assertEquals(String.format(str(R.string.group_remark_for), "r"), text(row, R.id.tv_group_mark));
        }
    }

    /** Empty name and no type-3 account give their hints; a group is added for the owner picked. */
    @Test
    public void addGroup() throws Exception {
        GroupMagActivity a = groups("admin");
        View d = menu(a, R.id.btn_group_add);
        // Confirming with an empty name gives the name hint and leaves the dialog open, so cancel
        // closes it.
        tap(d, R.id.btn_group_ok);
        assertEquals(str(R.string.group_name_null), toast());
        tap(d, R.id.btn_group_ca);
        add(a, P + "A", "remark A");
        assertEquals(str(R.string.add_suc), toast());
        View row = row(a, P + "A");
        assertEquals(String.format(str(R.string.group_the_user_for), owner), text(row, R.id.tv_group_the));
        assertEquals(String.format(str(R.string.group_remark_for), "remark A"), text(row, R.id.tv_group_mark));

        // lone has no type-3 account under it, so opening the add dialog gives the hint and hides
        // the recording section.
        d = menu(groups(lone), R.id.btn_group_add);
        assertEquals(str(R.string.group_chose_three_null), toast());
        assertEquals(View.GONE, d.findViewById(R.id.liner_group_tape).getVisibility());
    }

    /** None or several ticked give hints; the ticked group's dialog shows it, and the change is saved. */
    @Test
    public void modifyGroup() throws Exception {
        GroupMagActivity a = groups("admin");
        add(a, P + "M1", "m");
        add(a, P + "M2", "m");
        menu(a, R.id.btn_group_modify);
        assertEquals(str(R.string.group_chose_modify), toast());
        box(a, P + "M1").performClick();
        box(a, P + "M2").performClick();
        menu(a, R.id.btn_group_modify);
        assertEquals(str(R.string.group_chose_modify_one), toast());
        // Clicking M2 again unticks it, leaving M1 as the only ticked group.
        box(a, P + "M2").performClick();
        View d = menu(a, R.id.btn_group_modify);
        assertEquals(P + "M1", text(d, R.id.ed_group_name));
        assertEquals(owner, ((Spinner) d.findViewById(R.id.sp_group_the_user)).getSelectedItem());
        type(d, R.id.ed_group_name, P + "M3");
        type(d, R.id.ed_group_remark, "new");
        tap(d, R.id.btn_group_ok);
        waitFor("the modified group", () -> row(a, P + "M3") != null);
        assertEquals(str(R.string.modify_suc), toast());
        // The rename replaces the M1 row instead of adding a second one.
        assertNull(row(a, P + "M1"));
        assertEquals(String.format(str(R.string.group_remark_for), "new"), text(row(a, P + "M3"), R.id.tv_group_mark));
    }

    /** A group whose owner account was deleted opens for modifying, with no owner name, and is saved. */
    @Test
    public void modifyGroupOfDeletedOwner() throws Exception {
        add(groups("admin"), P + "O", "", P + "del");
        delete(P + "del");
        GroupMagActivity a = groups("admin");
        box(a, P + "O").performClick();
        View d = menu(a, R.id.btn_group_modify);
        // With the owner gone, the spinner selects an empty entry, and the group is still saved.
        assertEquals("", ((Spinner) d.findViewById(R.id.sp_group_the_user)).getSelectedItem());
        tap(d, R.id.btn_group_ok);
        waitForToast(str(R.string.modify_suc));
    }

    /** None or several ticked give hints; the ticked group is deleted. */
    @Test
    public void deleteGroup() throws Exception {
        GroupMagActivity a = groups("admin");
        add(a, P + "D1", "");
        add(a, P + "D2", "");
        menu(a, R.id.btn_group_delete);
        assertEquals(str(R.string.group_chose_delete), toast());
        box(a, P + "D1").performClick();
        box(a, P + "D2").performClick();
        menu(a, R.id.btn_group_delete);
        assertEquals(str(R.string.group_chose_delete_one), toast());
        // Unticking D1 leaves D2 as the only ticked group, so D2 is the one deleted.
        box(a, P + "D1").performClick();
        menu(a, R.id.btn_group_delete);
        waitFor("the deletion", () -> row(a, P + "D2") == null);
        assertEquals(str(R.string.delete_suc), toast());
        assertTrue(row(a, P + "D1") != null);
    }

    /** Empty input and no field chosen give hints; by name ticks every match, by id the group with it. */
    @Test
    public void searchGroups() throws Exception {
        GroupMagActivity a = groups("admin");
        add(a, P + "Sa1", "");
        add(a, P + "Sa2", "");
        add(a, P + "Sb", "");
        View d = menu(a, R.id.btn_group_check);
        tap(d, R.id.btn_group_check_ok);
        assertEquals(str(R.string.group_check_input), toast());
        // Passing 0 as the radio id leaves no search field chosen, which gives the choose-a-field
        // hint.
        search(d, 0, R.id.ed_check_group, P + "Sa");
        tap(d, R.id.btn_group_check_ok);
        assertEquals(str(R.string.group_check_chose), toast());
        // A name search ticks each group containing the text, so Sa1 and Sa2 are ticked but Sb is
        // not.
        search(d, R.id.rb_name, R.id.ed_check_group, P + "Sa");
        tap(d, R.id.btn_group_check_ok);
        assertTrue(box(a, P + "Sa1").isChecked() && box(a, P + "Sa2").isChecked());
        assertFalse(box(a, P + "Sb").isChecked());

        // Removing every non-digit keeps only the number, so a label reading "ID: 42" gives "42".
        String id = text(row(a, P + "Sb"), R.id.tv_group_id).replaceAll("\\D", "");
        d = menu(a, R.id.btn_group_check);
        search(d, R.id.rb_id, R.id.ed_check_group, id);
        tap(d, R.id.btn_group_check_ok);
        assertTrue(box(a, P + "Sb").isChecked());
        // An id search also unticks the groups an earlier search had ticked.
        assertFalse(box(a, P + "Sa1").isChecked() || box(a, P + "Sa2").isChecked());
    }

    /** Logged in as type 1: none or several ticked give hints; recording is turned on, then off, for the ticked group. */
    @Test
    public void recordingOnAndOff() throws Exception {
        GroupMagActivity a = groups("admin");
        add(a, P + "T1", "");
        add(a, P + "T2", "");
        // The admin sees the recording section. Nothing is ticked yet, so the first press gives
        // the choose hint.
        View d = menu(a, R.id.tv_group_tape_on);
        assertEquals(View.VISIBLE, d.findViewById(R.id.liner_group_tape).getVisibility());
        assertEquals(str(R.string.group_chose_modify), toast());
        box(a, P + "T1").performClick();
        box(a, P + "T2").performClick();
        menu(a, R.id.tv_group_tape_off);
        assertEquals(str(R.string.group_chose_modify_one), toast());
        // Unticking T2 leaves T1 as the only ticked group.
        box(a, P + "T2").performClick();
        String on = String.format(str(R.string.group_tape), str(R.string.group_tape_on));
        String off = String.format(str(R.string.group_tape), str(R.string.group_tape_off));
        menu(a, R.id.tv_group_tape_on);
        waitFor("recording on", () -> text(row(a, P + "T1"), R.id.tv_group_tape).equals(on));
        assertEquals(str(R.string.set_suc), toast());
        // Only the ticked group changes; T2 keeps recording off.
        assertEquals(off, text(row(a, P + "T2"), R.id.tv_group_tape));
        box(a, P + "T1").performClick();
        menu(a, R.id.tv_group_tape_off);
        waitFor("recording off", () -> text(row(a, P + "T1"), R.id.tv_group_tape).equals(off));
    }
}
