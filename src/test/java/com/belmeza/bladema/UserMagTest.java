/*
 * Robolectric tests that drive the account screen the way a user does. Each test logs in, opens
 * the first main-menu item, taps title-bar menu buttons, fills dialog fields, then waits for the
 * toasts and list reloads that follow each server answer. The helpers at the end find accounts by
 * name in the list's adapter and render fresh row views with getView to read or click them. act
 * counts toasts before an action so that only a toast the action raised is returned. Each test
 * uses its own um-prefixed names, and some steps log in as accounts created earlier in the same
 * test.
 */
package com.belmeza.bladema;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.activity.UnitMagActivity;
import com.belmeza.bladema.activity.UserMagActivity;
import com.belmeza.bladema.response.AccountResponse.AccountManagementQuery.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** UserMagActivity, from the main menu's first item, against the stand-in server. */
public class UserMagTest extends AppTestBase {

    /** Each input rule's hint, the types admin may create, then an account added and listed. */
    @Test
    public void addShowsEachRuleHintThenAdds() throws Exception {
        // users returns only after the loading dialog has closed, so the list is filled before any
        // row is looked up.
        UserMagActivity a = users("admin", "123456");
        View d = addDialog(a);
        // Admin is offered the type-2 and type-3 names, and the comparison also checks that order.
        assertEquals(Arrays.asList(str(R.string.two_user), str(R.string.three_user)), items(d.findViewById(R.id.sp_user_add_type)));
        // Each row breaks one rule while keeping the other fields valid. In turn these are an
        // empty name, a four-character password, a confirmation that differs, and password 654321.
        // The rows pair by index with the hints below.
        String[][] bad = {{"", "abc123", "abc123"}, {"um2a", "ab12", "ab12"}, {"um2a", "abc123", "abc124"}, {"um2a", "654321", "654321"}};
        int[] hints = {R.string.user_name_null, R.string.user_pwd_null, R.string.user_pwd_same, R.string.user_pwd_error};
        for (int i = 0; i < bad.length; i++) {
            fill(d, bad[i][0], bad[i][1], bad[i][2], "");
            tap(d, R.id.btn_user_add_ok);
            assertEquals(str(hints[i]), toast());
            // A rejected input leaves the dialog open, so the same view d is refilled in the next
            // round.
            assertTrue(dialog().isShowing());
        }
        fill(d, "um2a", "abc123", "abc123", "r2");
        pick(d.findViewById(R.id.sp_user_add_type), str(R.string.three_user));
        // The success toast appears only after the server answers, which is why act waits for it.
        assertEquals(str(R.string.add_suc), act(() -> tap(d, R.id.btn_user_add_ok)));
        waitFor("um2a listed", () -> row(a, "um2a") >= 0);
        // Row texts are resource format strings filled with the type name or remark, so the
        // expected text is built the same way.
        assertEquals(String.format(str(R.string.user_type), str(R.string.three_user)), text(a, "um2a", R.id.tv_user_type));
        assertEquals(String.format(str(R.string.user_mark), "r2"), text(a, "um2a", R.id.tv_user_mark));
        // A second um2a: the server's refusal (type 99) is shown, and no thread is left behind to show it.
        View d2 = addDialog(a);
        fill(d2, "um2a", "abc123", "abc123", "");
        // The toast shows the server's own text, so the expected value is that raw string.
        assertEquals("5:账号已存在", act(() -> tap(d2, R.id.btn_user_add_ok)));
        // Every live thread's stack is scanned for a frame of AnalyticData$1, so a request thread
        // still running after the toast fails the test.
        for (Thread t : Thread.getAllStackTraces().keySet()) assertFalse(Arrays.toString(t.getStackTrace()).contains("AnalyticData$1"));
    }

    /** A type-2 account sees only what is below it; type names and superior names on each row. */
    @Test
    public void listShowsAccountsBelowWithTypeAndSuperior() throws Exception {
        UserMagActivity a = users("admin", "123456");
        // Only um1three is added from the um1two login, so it is the one account that must show
        // below um1two.
        add(a, "um1two", R.string.two_user);
        add(a, "um1other", R.string.three_user);
        a = users("um1two", "abc123");
        add(a, "um1three", R.string.three_user);
        // A type-2 login shows only the add button of the three that shownMenuButtons checks.
        assertEquals("[true, false, false]", shownMenuButtons(a));
        // A count of 1 shows that um1other and um1two itself are hidden from the type-2 login.
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals(String.format(str(R.string.user_type), str(R.string.three_user)), text(a, "um1three", R.id.tv_user_type));
        assertEquals(String.format(str(R.string.user_top_account), "um1two"), text(a, "um1three", R.id.tv_top_account));
        // Back as admin, the superior column names the creator of each account: um1two for
        // um1three and admin for um1other.
        a = users("admin", "123456");
        assertEquals(String.format(str(R.string.user_top_account), "um1two"), text(a, "um1three", R.id.tv_top_account));
        assertEquals(String.format(str(R.string.user_top_account), "admin"), text(a, "um1other", R.id.tv_top_account));
        assertEquals(String.format(str(R.string.user_type), str(R.string.two_user)), text(a, "um1two", R.id.tv_user_type));
    }

    /** Modify needs exactly one ticked row; the dialog shows it; the new name and remark are listed. */
    @Test
    public void modifyTheTickedAccount() throws Exception {
        UserMagActivity a = users("admin", "123456");
        add(a, "um3a", R.string.two_user);
        add(a, "um3b", R.string.two_user);
        // With nothing ticked, the modify button only raises a hint toast.
        assertEquals(str(R.string.user_chose_modify), hint(a, R.id.btn_user_modify));
        tick(a, "um3a");
        tick(a, "um3b");
        assertEquals(str(R.string.user_chose_modify_one), hint(a, R.id.btn_user_modify));
        // tick toggles, so ticking um3b again unticks it and leaves only um3a ticked.
        tick(a, "um3b");
        Dialog d = menu(a, R.id.btn_user_modify);
        assertEquals("um3a", ((TextView) d.findViewById(R.id.de_user_name)).getText().toString());
        // Modifying a type-2 account offers only its own type.
        assertEquals(Arrays.asList(str(R.string.two_user)), items(d.findViewById(R.id.sp_user_add_type)));
        fill(d.getWindow().getDecorView(), "um3c", "xyz789", "xyz789", "new");
        assertEquals(str(R.string.modify_suc), act(() -> tap(d.getWindow().getDecorView(), R.id.btn_user_add_ok)));
        waitFor("um3c listed", () -> row(a, "um3c") >= 0);
        assertEquals(-1, row(a, "um3a"));
        // The password column shows the new password through the user_pwd format.
        assertEquals(String.format(str(R.string.user_pwd), "xyz789"), text(a, "um3c", R.id.tv_user_pwd));
        assertEquals(String.format(str(R.string.user_mark), "new"), text(a, "um3c", R.id.tv_user_mark));
    }

    /** Delete needs exactly one ticked row; cancel keeps it; the confirmed one leaves the list. */
    @Test
    public void deleteTheTickedAccountAfterConfirm() throws Exception {
        UserMagActivity a = users("admin", "123456");
        add(a, "um4a", R.string.three_user);
        add(a, "um4b", R.string.three_user);
        assertEquals(str(R.string.user_chose_delete), hint(a, R.id.btn_user_delete));
        tick(a, "um4a");
        tick(a, "um4b");
        assertEquals(str(R.string.user_chose_delete_one), hint(a, R.id.btn_user_delete));
        tick(a, "um4a");
        Dialog d = menu(a, R.id.btn_user_delete);
        assertEquals(String.format(str(R.string.delete_info), "um4b"), ((TextView) d.findViewById(R.id.tv_delete_info)).getText().toString());
        // Cancel closes the dialog, and the next menu call reopens it for the same ticked row.
        tap(d.getWindow().getDecorView(), R.id.btn_delete_ca);
        assertFalse(d.isShowing());
        Dialog d2 = menu(a, R.id.btn_user_delete);
        assertEquals(str(R.string.delete_suc), act(() -> tap(d2.getWindow().getDecorView(), R.id.btn_delete_ok)));
        waitFor("um4b gone", () -> row(a, "um4b") < 0);
        assertTrue(row(a, "um4a") >= 0);
    }

    /** Empty text and no choice give their hints; by name and by id tick the matching rows only. */
    @Test
    public void searchTicksMatchingRows() throws Exception {
        UserMagActivity a = users("admin", "123456");
        add(a, "um5xa", R.string.two_user);
        add(a, "um5xb", R.string.three_user);
        add(a, "um5y", R.string.three_user);
        Dialog d = menu(a, R.id.btn_user_check);
        // With both text and choice missing, the input hint is given, so the text is checked
        // first.
        tap(d.getWindow().getDecorView(), R.id.btn_user_check_ok);
        assertEquals(str(R.string.user_check_input), toast());
        type(d.getWindow().getDecorView(), R.id.ed_check_user, "um5x");
        tap(d.getWindow().getDecorView(), R.id.btn_user_check_ok);
        assertEquals(str(R.string.user_check_chose), toast());
        // The choice reuses the text um5x already typed. On success the dialog closes and exactly
        // um5xa and um5xb are ticked, in list order.
        d.findViewById(R.id.rb_name).performClick();
        tap(d.getWindow().getDecorView(), R.id.btn_user_check_ok);
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("um5xa", "um5xb"), ticked(a));
        // The id comes from the adapter's Account item, not from the row text.
        String id = "" + item(a, "um5y").getAccountId();
        Dialog d2 = menu(a, R.id.btn_user_check);
        d2.findViewById(R.id.rb_id).performClick();
        type(d2.getWindow().getDecorView(), R.id.ed_check_user, id);
        tap(d2.getWindow().getDecorView(), R.id.btn_user_check_ok);
        assertTrue(ticked(a).contains("um5y"));
        // Matching by id may tick more than um5y, so every ticked id is only required to contain
        // the typed digits; for example 12 also matches 112.
        for (String n : ticked(a)) assertTrue(("" + item(a, n).getAccountId()).contains(id));
    }

    /**
     * Logged in as type 1: only one ticked type-3 account; the dialog offers the type-2 accounts; the chosen one becomes its
     * superior, while the type-4 account below it still shows it as its own.
     */
    @Test
    public void setSuperiorOfTypeThree() throws Exception {
        add(users("admin", "123456"), "um6three", R.string.three_user);
        // um6four is added from um6three's own login, so it sits below um6three.
        add(users("um6three", "abc123"), "um6four", R.string.four_user);
        UserMagActivity a = users("admin", "123456");
        add(a, "um6two", R.string.two_user);
        // A type-1 login shows the add and superior buttons but not the units button.
        assertEquals("[true, true, false]", shownMenuButtons(a));
        assertEquals(str(R.string.user_chose_set), hint(a, R.id.btn_user_set_asc));
        tick(a, "um6two");
        // The hints come in order: nothing ticked, then a type-2 ticked alone, then a type-2 and a
        // type-3 ticked together.
        assertEquals(str(R.string.user_chose_set_only_three), hint(a, R.id.btn_user_set_asc));
        tick(a, "um6three");
        assertEquals(str(R.string.user_chose_set_one), hint(a, R.id.btn_user_set_asc));
        tick(a, "um6two");
        Dialog d = menu(a, R.id.btn_user_set_asc);
        Spinner sp = d.findViewById(R.id.sp_user_set_type);
        // The candidates are type-2 accounts; the ticked type-3 account is not offered as its own
        // superior.
        assertTrue(items(sp).contains("um6two"));
        assertFalse(items(sp).contains("um6three"));
        pick(sp, "um6two");
        assertEquals(str(R.string.set_suc), act(() -> tap(d.getWindow().getDecorView(), R.id.btn_user_set_ok)));
        // The wait needs both the row and its new superior text, because the list reloads only
        // after the server answers.
        waitFor("um6three under um6two", () -> row(a, "um6three") >= 0
                && text(a, "um6three", R.id.tv_top_account).equals(String.format(str(R.string.user_top_account), "um6two")));
        // Moving um6three does not change the account below it, so um6four still names um6three.
        assertEquals(String.format(str(R.string.user_top_account), "um6three"), text(a, "um6four", R.id.tv_top_account));
    }

    /** Logged in as type 3: a ticked type-4 account; its units and the others; move one or all; save; the next query shows them.
     *  That type-4 login's menu offers no add. */
    @Test
    public void assignUnitsToTypeFour() throws Exception {
        UserMagActivity a = users("admin", "123456");
        add(a, "um7owner", R.string.three_user);
        MainActivityStyle main = login("um7owner", "abc123");
        // The units are added from um7owner's own units screen (main-menu item 1), so they belong
        // to it.
        UnitMagActivity units = open(main, 1, UnitMagActivity.class);
        waitFor("units loaded", () -> !dialog().isShowing());
        for (String n : new String[]{"um7unitA", "um7unitB"}) {
            // The menu is tapped directly here because the menu helper accepts only a
            // UserMagActivity.
            tap(units, R.id.titlebar_right_menu);
            tap(dialog().getWindow().getDecorView(), R.id.btn_unit_add);
            View d = dialog().getWindow().getDecorView();
            type(d, R.id.ed_unit_name, n);
            assertEquals(str(R.string.add_suc), act(() -> tap(d, R.id.btn_unit_ok)));
        }
        UserMagActivity u = open(main, 0, UserMagActivity.class);
        waitFor("accounts loaded", () -> !dialog().isShowing());
        add(u, "um7four", R.string.four_user);
        add(u, "um7four2", R.string.four_user);
        // A type-3 login shows the add and units buttons but not the superior button.
        assertEquals("[true, false, true]", shownMenuButtons(u));
        assertEquals(str(R.string.user_chose_set), hint(u, R.id.btn_user_set_asc_));
        tick(u, "um7four");
        tick(u, "um7four2");
        assertEquals(str(R.string.user_chose_set_one), hint(u, R.id.btn_user_set_asc_));
        tick(u, "um7four2");
        // The dialog is for the one ticked account, um7four. list_child holds its assigned units
        // and list_parent the owner's other units.
        Dialog d = units(u);
        assertEquals(Arrays.asList(), names(d, R.id.list_child));
        assertEquals(Arrays.asList("um7unitA", "um7unitB"), names(d, R.id.list_parent));
        move(d, R.id.list_parent, 0);
        assertEquals(Arrays.asList("um7unitA"), names(d, R.id.list_child));
        assertEquals(Arrays.asList("um7unitB"), names(d, R.id.list_parent));
        // Saving, then reopening the dialog, queries the server again, so seeing um7unitA in d2
        // shows the assignment was stored.
        assertEquals(str(R.string.set_suc), act(() -> tap(d.getWindow().getDecorView(), R.id.btn_switch_ok)));
        Dialog d2 = units(u);
        assertEquals(Arrays.asList("um7unitA"), names(d2, R.id.list_child));
        tap(d2.getWindow().getDecorView(), R.id.btn_add_all);
        assertEquals(Arrays.asList("um7unitA", "um7unitB"), names(d2, R.id.list_child));
        move(d2, R.id.list_child, 0);
        // Moving one unit back and then removing all empties the child list, and both units return
        // to the parent list.
        tap(d2.getWindow().getDecorView(), R.id.btn_remove_all);
        assertEquals(Arrays.asList(), names(d2, R.id.list_child));
        assertEquals(Arrays.asList("um7unitA", "um7unitB"), names(d2, R.id.list_parent));
        tap(d2.getWindow().getDecorView(), R.id.btn_add_all);
        assertEquals(str(R.string.set_suc), act(() -> tap(d2.getWindow().getDecorView(), R.id.btn_switch_ok)));
        assertEquals(Arrays.asList("um7unitA", "um7unitB"), names(units(u), R.id.list_child));
        UserMagActivity four = users("um7four", "abc123");
        // A type-4 login shows none of the three buttons, yet modify still gives its
        // nothing-ticked hint.
        assertEquals("[false, false, false]", shownMenuButtons(four));
        assertEquals(str(R.string.user_chose_modify), hint(four, R.id.btn_user_modify));
    }

    // --- steps a user takes, and what the screen shows ---

    private static UserMagActivity users(String name, String pwd) throws Exception {
        UserMagActivity a = open(login(name, pwd), 0, UserMagActivity.class);
        // The dialog on top is taken as the loading dialog; it closes once the account list has
        // arrived.
        waitFor("accounts loaded", () -> !dialog().isShowing());
        return a;
    }

    /** Opens the title bar menu and taps one of its buttons; returns the dialog on top then. */
    private static Dialog menu(UserMagActivity a, int button) {
        tap(a, R.id.titlebar_right_menu);
        // The menu dialog is held so the tap goes to its buttons; the button may open another
        // dialog, which dialog() then returns.
        Dialog m = dialog();
        tap(m.getWindow().getDecorView(), button);
        return dialog();
    }

    private static String hint(UserMagActivity a, int button) {
        // Dismissing clears the screen for the next menu call; the toast was already shown by the
        // tap inside menu.
        menu(a, button).dismiss();
        return toast();
    }

    /** Whether the menu shows the add button, the superior button and the units button. */
    private static String shownMenuButtons(UserMagActivity a) {
        tap(a, R.id.titlebar_right_menu);
        // isShown is false when the view or any ancestor is hidden. The fixed order (add,
        // superior, units) gives strings such as "[true, false, true]".
        boolean[] shown = {dialog().findViewById(R.id.btn_user_add).isShown(), dialog().findViewById(R.id.btn_user_set_asc).isShown(),
                dialog().findViewById(R.id.btn_user_set_asc_).isShown()};
        // The menu is dismissed so later taps reach the activity again.
        dialog().dismiss();
        return Arrays.toString(shown);
    }

    private static View addDialog(UserMagActivity a) {
        return menu(a, R.id.btn_user_add).getWindow().getDecorView();
    }

    private static void fill(View d, String name, String pwd, String pwd2, String remark) {
        type(d, R.id.de_user_name, name);
        type(d, R.id.de_user_pwd, pwd);
        type(d, R.id.de_user_pwd_, pwd2);
        // An empty remark string stands for no remark.
        type(d, R.id.edt_user_add_remark, remark);
    }

    /** Adds an account (password abc123) of the type named by typeName, and waits until it is listed. */
    private static void add(UserMagActivity a, String name, int typeName) {
        View d = addDialog(a);
        fill(d, name, "abc123", "abc123", "");
        pick(d.findViewById(R.id.sp_user_add_type), str(typeName));
        // The assertion fails with the shown toast text if the server refuses the add.
        assertEquals(str(R.string.add_suc), act(() -> tap(d, R.id.btn_user_add_ok)));
        // The new account appears only after the list reloads, hence the wait.
        waitFor(name + " listed", () -> row(a, name) >= 0);
    }

    /** Runs the action and waits for the next toast; returns its text. */
    private static String act(Runnable action) {
        // The count is taken first so an older toast is not mistaken for the action's; waitFor
        // polls until the count rises.
        int n = ShadowToast.shownToastCount();
        action.run();
        waitFor("a toast", () -> ShadowToast.shownToastCount() > n);
        return toast();
    }

    private static List<String> items(Spinner sp) {
        List<String> l = new ArrayList<>();
        // Items are compared as their toString text.
        for (int i = 0; i < sp.getCount(); i++) l.add(sp.getItemAtPosition(i).toString());
        return l;
    }

    private static void pick(Spinner sp, String item) {
        int i = items(sp).indexOf(item);
        // indexOf gives -1 for a missing item, and the assertion message then names that item.
        assertTrue(item + " offered", i >= 0);
        sp.setSelection(i);
        // The idle lets the selection listeners run before the caller taps OK.
        idle(300);
    }

    private static ListView list(UserMagActivity a) {
        return a.findViewById(R.id.list_account);
    }

    private static int row(UserMagActivity a, String name) {
        ListView l = list(a);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // The match is on the exact account name of the adapter's Account item. -1 means not
            // listed, which the waitFor checks rely on.
            if (((Account) l.getAdapter().getItem(i)).getAccountName().equals(name)) return i;
        }
        return -1;
    }

    private static Account item(UserMagActivity a, String name) {
        // The name must be listed; row gives -1 otherwise.
        return (Account) list(a).getAdapter().getItem(row(a, name));
    }

    private static View rowView(UserMagActivity a, int i) {
        // A null convert view makes the adapter render a fresh row. tick and ticked both use such
        // rows, so a tick must be kept in the adapter's state for ticked to see it.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static String text(UserMagActivity a, String name, int id) {
        return ((TextView) rowView(a, row(a, name)).findViewById(id)).getText().toString();
    }

    /** Toggles the row's check box. */
    private static void tick(UserMagActivity a, String name) {
        rowView(a, row(a, name)).findViewById(R.id.cx_user).performClick();
    }

    private static List<String> ticked(UserMagActivity a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            // Names of checked rows are collected in list order.
            if (((CheckBox) rowView(a, i).findViewById(R.id.cx_user)).isChecked()) l.add(((Account) list(a).getAdapter().getItem(i)).getAccountName());
        }
        return l;
    }

    /** The units dialog for the one ticked account, once the server's answer opened it. */
    private static Dialog units(UserMagActivity a) {
        menu(a, R.id.btn_user_set_asc_);
        // The dialog opens only after the server replies to the menu tap, so the wait looks for a
        // showing dialog that contains list_child.
        waitFor("units dialog", () -> dialog().isShowing() && dialog().findViewById(R.id.list_child) != null);
        return dialog();
    }

    private static List<String> names(Dialog d, int list) {
        ListView l = d.findViewById(list);
        List<String> n = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Each entry is the tv_name text of a freshly rendered row, in adapter order.
            n.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tv_name)).getText().toString());
        }
        return n;
    }

    /** Taps the add / remove button on row i of a units list. */
    private static void move(Dialog d, int list, int i) {
        ListView l = d.findViewById(list);
        // Tapping btn_switch on a list_parent row moves that unit to list_child, and on a
        // list_child row moves it back.
        l.getAdapter().getView(i, null, l).findViewById(R.id.btn_switch).performClick();
    }
}
