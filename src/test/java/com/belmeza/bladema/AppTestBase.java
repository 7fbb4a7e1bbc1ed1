package com.belmeza.bladema;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belmeza.bladema.activity.LoginActivity;
import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.client.NettyClientBootstrap;
import com.belmeza.bladema.view.CircleMenuLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;
import standin.UpdateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the launcher intent, taps and typing, against the stand-in platform
 * server on the first address of R.array.ip / R.array.port (started once per test JVM).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static PlatformServer server;
    protected static UpdateServer updates;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new PlatformServer("127.0.0.1", 51041);
            try {
                server.start();
            } catch (BindException e) {
                // Already served by this JVM's other sandbox.
            }
        }
    }

    /** Starts the stand-in update server on loopback over folder and aims the JVM's HTTP proxy at it. */
    protected static void serveUpdates(String folder) throws IOException {
        updates = new UpdateServer("127.0.0.1", 0, new File(folder));
        updates.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(updates.getPort()));
    }

    @After
    public void stopUpdates() {
        if (updates != null) {
            updates.stop();
            updates = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** The user allows the permissions the activity asked for last. */
    protected static void grant(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Idles the main looper (advancing its clock) until the condition holds, 20 s at most. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app started from its launcher intent: returns the activity on screen. */
    protected static Activity launch() throws Exception {
        // A start from the launcher is a new process on a device: no earlier login's reconnect flag.
        NettyClientBootstrap.isRestart = false;
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the activity starts another one, and brings that one on screen. */
    protected static <A extends Activity> A next(Activity from, Class<A> cls) {
        final Intent[] started = new Intent[1];
        // A late second start of the main menu (see login) is dropped.
        waitFor("start of " + cls.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && (cls == MainActivityStyle.class || !started[0].getComponent().getClassName().equals(MainActivityStyle.class.getName())));
        if (!started[0].getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(cls, started[0]).setup().get();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String str(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Launches the app, logs in with name and password on the first server, and returns the main menu once it shows. */
    protected static MainActivityStyle login(String name, String password) throws Exception {
        // A reconnect's login also reaches the finished login screen (Robolectric does not destroy
        // it), which starts the main menu again: such a late start is dropped.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        LoginActivity login = (LoginActivity) launch();
        type(login.getWindow().getDecorView(), R.id.edit_username, name);
        type(login.getWindow().getDecorView(), R.id.edit_password, password);
        tap(login, R.id.btn_login);
        return mainMenu(next(login, MainActivityStyle.class));
    }

    /** Waits for the main menu's round menu; a second start of it (see login) is dropped. */
    protected static MainActivityStyle mainMenu(MainActivityStyle main) {
        CircleMenuLayout menu = main.findViewById(R.id.id_menulayout);
        waitFor("the main menu", () -> menu.getVisibility() == View.VISIBLE);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Taps item pos of the round menu and brings the screen it opens. */
    protected static <A extends Activity> A open(MainActivityStyle main, int pos, Class<A> cls) {
        CircleMenuLayout menu = main.findViewById(R.id.id_menulayout);
        menu.getChildAt(pos).performClick();
        return next(main, cls);
    }
}
