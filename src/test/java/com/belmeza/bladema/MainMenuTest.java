package com.belmeza.bladema;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.activity.GroupMagActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.activity.ServiceDeviceMagActivity;
import com.belmeza.bladema.activity.UnitMagActivity;
import com.belmeza.bladema.activity.UserMagActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main menu, after a login from the launcher. */
public class MainMenuTest extends AppTestBase {

    /** An idle connection sends a heartbeat (label offline), the answer sets it online; tapping it while offline reconnects and logs in again. */
    @Test
    public void heartbeatAndReconnect() throws Exception {
        MainActivityStyle main = login("admin", "123456");
        String online = String.format(str(R.string.on_line), "服务器1");
        String offline = String.format(str(R.string.off_line), "服务器1");
        untilLabel(main, offline);
        untilLabel(main, online);
        tap(main, R.id.btn_onLine);
        assertFalse("a tap while online does nothing", dialog().isShowing());

        untilLabel(main, offline);
        tap(main, R.id.btn_onLine);
        assertTrue("reconnecting", dialog().isShowing());
        waitFor("the login on the new connection", () -> !dialog().isShowing() && online.equals(label(main)));
    }

    /** Refresh (tapped twice quickly) reloads the chain; the first back press only warns (again after 2 s). The exit button and a second back within 2 s end the process: not run. */
    @Test
    public void refreshAndBack() throws Exception {
        MainActivityStyle main = login("admin", "123456");
        tap(main, R.id.btn_refresh);
        Dialog first = dialog();
        assertTrue(first.isShowing());
        tap(main, R.id.btn_refresh);
        waitFor("the reloaded chain", () -> !dialog().isShowing() && !first.isShowing());

        int toasts = ShadowToast.shownToastCount();
        back(main);
        assertEquals(str(R.string.system_exit), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(main);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(str(R.string.exit), ((TextView) main.findViewById(R.id.btn_exit)).getText().toString());
    }

    /** Round-menu items 0-4 open the users, units, groups, devices and service devices screens; without network only net_no. */
    @Test
    public void menuItemsOpenScreens() throws Exception {
        MainActivityStyle main = login("admin", "123456");
        open(main, 0, UserMagActivity.class);
        open(main, 1, UnitMagActivity.class);
        open(main, 2, GroupMagActivity.class);
        open(main, 3, DeviceMagActivity.class);
        open(main, 4, ServiceDeviceMagActivity.class);

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ((ViewGroup) main.findViewById(R.id.id_menulayout)).getChildAt(0).performClick();
        assertEquals(str(R.string.net_no), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static String label(MainActivityStyle main) {
        return ((TextView) main.findViewById(R.id.btn_onLine)).getText().toString();
    }

    /** Runs the main looper one task at a time until the online label reads text (a heartbeat comes 10-40 s after the last one). */
    private static void untilLabel(MainActivityStyle main, String text) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 50000;
        while (!text.equals(label(main))) {
            assertTrue("timed out waiting for " + text, System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(10);
            }
            looper.runOneTask();
        }
    }

    private static void back(MainActivityStyle main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
