package com.belmeza.bladema;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.activity.ServiceDeviceMagActivity;
import com.belmeza.bladema.activity.UserMagActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Service devices screen (round-menu item 4), against the stand-in server. */
public class ServiceDeviceMagTest extends AppTestBase {

    /** Devices added for an account made on the Users screen and for the logged-in admin list, after a new login, with owner and type names. */
    @Test
    public void addedDevicesListWithOwnerAndTypeNames() throws Exception {
        MainActivityStyle main = login("admin", "123456");
        UserMagActivity users = open(main, 0, UserMagActivity.class);
        tap(users, R.id.titlebar_right_menu);
        tap(dialog().getWindow().getDecorView(), R.id.btn_user_add);
        View d = dialog().getWindow().getDecorView();
        type(d, R.id.de_user_name, "sdOwner");
        type(d, R.id.de_user_pwd, "pw9157");
        type(d, R.id.de_user_pwd_, "pw9157");
        tap(d, R.id.btn_user_add_ok);
        waitForToast(str(R.string.add_suc));
        users.finish();
        ServiceDeviceMagActivity sd = open(main, 4, ServiceDeviceMagActivity.class);
        add(sd, "sdOwner", "sdA", "A1B2C3", 1, "13800000001", "一号机");
        add(sd, "admin", "sdB", "", 2, "", "");

        ServiceDeviceMagActivity again = screen();
        waitFor("the list", () -> row(again, "sdB") != null);
        assertEquals("名称：sdA|类型：单个单位|SN：A1B2C3|SIM卡号：13800000001|所属用户：sdOwner|备注：一号机", row(again, "sdA"));
        assertEquals("名称：sdB|类型：全部单位|SN：|SIM卡号：|所属用户：admin|备注：", row(again, "sdB"));
    }

    /** Without a name nothing is sent and the dialog stays. */
    @Test
    public void addWithoutNameGivesHint() throws Exception {
        ServiceDeviceMagActivity sd = screen();
        menu(sd, R.id.btn_service_device_add);
        View d = dialog().getWindow().getDecorView();
        type(d, R.id.ed_service_device_sn, "ABCDEF");
        tap(d, R.id.btn_service_device_ok);
        assertEquals(str(R.string.service_device_name_null), toast());
        assertTrue(dialog().isShowing());
    }

    /** The one ticked device is modified, its fields shown first; none or two ticked gives the hints. */
    @Test
    public void modifyTickedDevice() throws Exception {
        ServiceDeviceMagActivity sd = screen();
        add(sd, "admin", "sdM1", "M1", 1, "111", "r1");
        add(sd, "admin", "sdM2", "M2", 1, "222", "r2");
        needsOne(sd, R.id.btn_service_device_modify, "sdM1", "sdM2", R.string.service_device_chose_modify, R.string.service_device_chose_modify_one);
        View d = dialog().getWindow().getDecorView();
        assertEquals("sdM2", ((TextView) d.findViewById(R.id.ed_service_device_name)).getText().toString());
        assertEquals("M2", ((TextView) d.findViewById(R.id.ed_service_device_sn)).getText().toString());
        type(d, R.id.ed_service_device_name, "sdM3");
        type(d, R.id.ed_service_device_sim, "333");
        ((Spinner) d.findViewById(R.id.sp_service_device_type)).setSelection(1);
        idle(100);
        tap(d, R.id.btn_service_device_ok);
        waitForToast(str(R.string.modify_suc));
        waitFor("row sdM3", () -> row(sd, "sdM3") != null);
        assertEquals("名称：sdM3|类型：全部单位|SN：M2|SIM卡号：333|所属用户：admin|备注：r2", row(sd, "sdM3"));
        assertNull(row(sd, "sdM2"));
    }

    /** The one ticked device is deleted after the confirm dialog, cancel keeps it; none or two ticked gives the hints. */
    @Test
    public void deleteTickedDeviceAfterConfirm() throws Exception {
        ServiceDeviceMagActivity sd = screen();
        add(sd, "admin", "sdD1", "D1", 1, "", "");
        add(sd, "admin", "sdD2", "D2", 1, "", "");
        needsOne(sd, R.id.btn_service_device_delete, "sdD2", "sdD1", R.string.service_device_chose_delete, R.string.service_device_chose_delete_one);
        View d = dialog().getWindow().getDecorView();
        assertEquals("确定删除“sdD1”吗？", ((TextView) d.findViewById(R.id.tv_delete_info)).getText().toString());
        tap(d, R.id.btn_delete_ca);
        assertFalse(dialog().isShowing());
        menu(sd, R.id.btn_service_device_delete);
        tap(dialog().getWindow().getDecorView(), R.id.btn_delete_ok);
        waitForToast(str(R.string.delete_suc));
        waitFor("sdD1 gone", () -> row(sd, "sdD1") == null);
        assertNotNull(row(sd, "sdD2"));
    }

    /** Search ticks the rows whose name, or id, contains the input; empty input or no field chosen gives the hints. */
    @Test
    public void searchByNameAndById() throws Exception {
        ServiceDeviceMagActivity sd = screen();
        add(sd, "admin", "sdS-x1", "", 1, "", "");
        add(sd, "admin", "sdS-x2", "", 1, "", "");
        add(sd, "admin", "sdS-y", "", 1, "", "");
        search(sd, 0, "");
        assertEquals(str(R.string.service_device_check_input), toast());
        search(sd, 0, "sdS-x");
        assertEquals(str(R.string.service_device_check_chose), toast());
        search(sd, R.id.rb_name, "sdS-x");
        List<List<String>> found = ticked(sd);
        assertEquals(2, found.size());
        assertEquals("名称：sdS-x1", found.get(0).get(1));
        assertEquals("名称：sdS-x2", found.get(1).get(1));
        String id = texts(sd, position(sd, "sdS-y")).get(0).substring("服务设备ID：".length());
        search(sd, R.id.rb_id, id);
        found = ticked(sd);
        assertTrue(found.contains(texts(sd, position(sd, "sdS-y"))));
        for (List<String> t : found) {
            assertTrue(t.get(0).substring("服务设备ID：".length()).contains(id));
        }
    }

    private static ServiceDeviceMagActivity screen() throws Exception {
        return open(login("admin", "123456"), 4, ServiceDeviceMagActivity.class);
    }

    /** Taps the title bar menu, then the menu dialog's button. */
    private static void menu(ServiceDeviceMagActivity sd, int button) {
        tap(sd, R.id.titlebar_right_menu);
        tap(dialog().getWindow().getDecorView(), button);
    }

    private static void add(ServiceDeviceMagActivity sd, String owner, String name, String sn, int type, String sim, String remark) {
        menu(sd, R.id.btn_service_device_add);
        View d = dialog().getWindow().getDecorView();
        type(d, R.id.ed_service_device_name, name);
        type(d, R.id.ed_service_device_sn, sn);
        type(d, R.id.ed_service_device_sim, sim);
        type(d, R.id.ed_service_device_remark, remark);
        Spinner owners = d.findViewById(R.id.sp_service_device_the_user);
        for (int i = 0; i < owners.getCount(); i++) {
            View v = owners.getAdapter().getView(i, null, owners);
            if (owner.equals(((TextView) v.findViewById(R.id.tv_spinner_name)).getText().toString())) {
                owners.setSelection(i);
            }
        }
        ((Spinner) d.findViewById(R.id.sp_service_device_type)).setSelection(type - 1);
        idle(100);
        tap(d, R.id.btn_service_device_ok);
        waitForToast(str(R.string.add_suc));
        waitFor("row " + name, () -> row(sd, name) != null);
    }

    /** Taps the menu button with no row ticked, then with rows a and b ticked (hints), then with b alone. */
    private static void needsOne(ServiceDeviceMagActivity sd, int button, String a, String b, int noneHint, int severalHint) {
        menu(sd, button);
        assertEquals(str(noneHint), toast());
        tick(sd, a);
        tick(sd, b);
        menu(sd, button);
        assertEquals(str(severalHint), toast());
        tick(sd, a);
        menu(sd, button);
    }

    /** Opens the search dialog, chooses the field (0: none), types and taps search. */
    private static void search(ServiceDeviceMagActivity sd, int field, String text) {
        menu(sd, R.id.btn_service_device_check);
        View d = dialog().getWindow().getDecorView();
        if (field != 0) {
            d.findViewById(field).performClick();
        }
        type(d, R.id.ed_check_service_device, text);
        tap(d, R.id.btn_service_device_check_ok);
    }

    /** Taps the CheckBox of the row with this name, scrolling the list to it. */
    private static void tick(ServiceDeviceMagActivity sd, String name) {
        ListView list = sd.findViewById(R.id.list_service_device);
        int pos = position(sd, name);
        list.setSelection(pos);
        idle(200);
        list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.cx_service_device).performClick();
    }

    /** The texts the row at pos shows: id, name, type, SN, SIM, owner, remark (each with its label). */
    private static List<String> texts(ServiceDeviceMagActivity sd, int pos) {
        ListView list = sd.findViewById(R.id.list_service_device);
        ViewGroup texts = (ViewGroup) ((ViewGroup) list.getAdapter().getView(pos, null, list)).getChildAt(1);
        List<String> shown = new ArrayList<>();
        for (int k = 0; k < texts.getChildCount(); k++) {
            shown.add(((TextView) texts.getChildAt(k)).getText().toString());
        }
        return shown;
    }

    private static int position(ServiceDeviceMagActivity sd, String name) {
        ListView list = sd.findViewById(R.id.list_service_device);
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(sd, i).get(1).equals("名称：" + name)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of the row with this name but its id, "|" between them; null if no such row. */
    private static String row(ServiceDeviceMagActivity sd, String name) {
        int pos = position(sd, name);
        return pos < 0 ? null : String.join("|", texts(sd, pos).subList(1, 7));
    }

    /** The texts of each row whose CheckBox shows ticked. */
    private static List<List<String>> ticked(ServiceDeviceMagActivity sd) {
        ListView list = sd.findViewById(R.id.list_service_device);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.cx_service_device)).isChecked()) {
                rows.add(texts(sd, i));
            }
        }
        return rows;
    }
}
