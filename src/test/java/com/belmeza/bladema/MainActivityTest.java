/*
 * Tests the classic main screen, reached by logging in through the launcher and then building
 * MainActivity from an explicit intent. Both tests start from classic(), which serves the update
 * stub, logs in, starts the activity and waits until the start-up chain shows the exit button and
 * all six feature buttons. BUTTONS and SCREENS are paired by index, so each button tap is checked
 * against the activity class at the same position.
 */
package com.belmeza.bladema;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.bladema.activity.DeviceMagActivity;
import com.belmeza.bladema.activity.GroupMagActivity;
import com.belmeza.bladema.activity.MainActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.activity.OperateMagActivity;
import com.belmeza.bladema.activity.ServiceDeviceMagActivity;
import com.belmeza.bladema.activity.UnitMagActivity;
import com.belmeza.bladema.activity.UserMagActivity;
import com.belmeza.bladema.view.CircleMenuLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The classic main screen, started by its intent after login, and its operations screen. */
public class MainActivityTest extends AppTestBase {

    /**
     * Entry i is the button whose tap must start SCREENS[i], so both arrays must keep the same
     * length and order.
     */
    private static final int[] BUTTONS = {R.id.btn_user_mag, R.id.btn_unit_mag, R.id.btn_group_mag,
            R.id.btn_device_mag, R.id.btn_ser_dev_mag, R.id.btn_oper_mag};
    private static final Class<?>[] SCREENS = {UserMagActivity.class, UnitMagActivity.class, GroupMagActivity.class,
            DeviceMagActivity.class, ServiceDeviceMagActivity.class, OperateMagActivity.class};

    /** Start-up chain, online label, version label, each button's screen, the update button, back. */
    @Test
    public void classicMainScreen() throws Exception {
        MainActivity main = classic();
        Button online = main.findViewById(R.id.btn_onLine);
        String serverName = main.getResources().getStringArray(R.array.serverName)[0];
        assertEquals(String.format(str(R.string.on_line), serverName), online.getText().toString());
        Dialog shown = dialog();
        // While online, a tap on the label opens no new dialog, so dialog() still returns the
        // loading dialog captured before the tap.
        tap(main, R.id.btn_onLine);
        assertSame(shown, dialog());

        Button update = main.findViewById(R.id.btn_update);
        // The label arrives asynchronously from the served update stub: new_update followed by
        // "V1.1", drawn in red.
        waitFor("the version label", () -> update.getText().toString().equals(str(R.string.new_update) + "V1.1"));
        assertEquals(main.getResources().getColor(R.color.red), update.getCurrentTextColor());

        for (int i = 0; i < BUTTONS.length; i++) {
            tap(main, BUTTONS[i]);
            // getNextStartedActivity consumes the recorded start, so each pass sees only the
            // intent from its own tap.
            assertEquals(SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        tap(main, R.id.btn_update);
        // The update dialog is told apart from the earlier loading dialog by identity and by
        // having a tv_content view.
        grant(main);
        waitFor("the update dialog", () -> dialog() != shown && dialog().findViewById(R.id.tv_content) != null);
        assertEquals("Version 1.1: fixes the device list filters.",
                ((TextView) dialog().findViewById(R.id.tv_content)).getText().toString());

        // Back once: the hint only (a second back within 2 s ends the process, so it is not run
        // here); 2 s later back is a first back again.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(str(R.string.system_exit), toast());
        // Idling 2.1 s moves the simulated clock past the 2 s window, so the next back counts as a
        // first back and toasts again, making two toasts since the reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** The operations button opens the round menu; each item's tap shows its label. */
    @Test
    public void operationsMenuShowsItemLabels() throws Exception {
        MainActivity main = classic();
        tap(main, R.id.btn_oper_mag);
        OperateMagActivity operations = next(main, OperateMagActivity.class);
        CircleMenuLayout menu = operations.findViewById(R.id.id_menulayout);
        int[] labels = {R.string.user_management, R.string.unit_management, R.string.group_management,
                R.string.device_management, R.string.service_device_management, R.string.Check_Updates};
        // The round menu holds one child per label, six in all, and item i's click toasts
        // labels[i].
        assertEquals(labels.length, menu.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            menu.getChildAt(i).performClick();
            assertEquals(str(labels[i]), toast());
        }
    }

    /** Logs in, then starts MainActivity by its explicit intent (declared in the manifest) and waits for its buttons. */
    private static MainActivity classic() throws Exception {
        // Serves the update stub that the version label and the update dialog read later.
        serveUpdates("stubs/update");
        MainActivityStyle style = login("admin", "123456");
        Intent intent = new Intent(style, MainActivity.class);
        // A non-null resolve shows the manifest declares MainActivity for this explicit intent.
        assertNotNull(style.getPackageManager().resolveActivity(intent, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The loading dialog is captured right after setup so it can be checked as hidden once the
        // chain ends.
        Dialog loading = dialog();
        waitFor("the start-up chain", () -> main.findViewById(R.id.btn_exit).getVisibility() == View.VISIBLE);
        for (int id : BUTTONS) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertFalse(loading.isShowing());
        return main;
    }
}
