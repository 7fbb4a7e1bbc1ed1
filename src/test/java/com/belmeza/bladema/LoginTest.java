package com.belmeza.bladema;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmeza.bladema.activity.LoginActivity;
import com.belmeza.bladema.activity.MainActivityStyle;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login screen, run from the launcher against the stand-in platform server. */
public class LoginTest extends AppTestBase {

    /** The second platform server the first one redirects to (R.array.ip's second entry); kept for the JVM. */
    private static PlatformServer second;

    /**
     * Log in → success toast, main menu; after the account, unit and group replies the round
     * menu, exit and online buttons show, the label with the server's name. The form offers the
     * exit button (tapping it calls System.exit: not run).
     */
    @Test
    public void loginOpensMainMenu() throws Exception {
        assertEquals(str(R.string.exit), text(launch(), R.id.btn_exit));
        MainActivityStyle main = login("admin", "123456");
        assertEquals(str(R.string.login_suc), toast());
        assertFalse(dialog().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_exit).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_onLine).getVisibility());
        assertEquals(6, ((ViewGroup) main.findViewById(R.id.id_menulayout)).getChildCount());
        assertEquals(String.format(str(R.string.on_line), "服务器1"), text(main, R.id.btn_onLine));
    }

    /** Empty name / password → the app's hints, nothing sent; wrong password → the server's text; no network → net_no. */
    @Test
    public void refusedLogins() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        tap(login, R.id.btn_login);
        assertEquals(str(R.string.username_null), toast());
        type(root(login), R.id.edit_username, "admin");
        tap(login, R.id.btn_login);
        assertEquals(str(R.string.password_null), toast());
        assertNull("no loading, nothing sent", dialog());

        type(root(login), R.id.edit_password, "wrong1");
        tap(login, R.id.btn_login);
        waitFor("the refusal", () -> "用户名或密码错误 ".equals(toast()));
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        type(root(login), R.id.edit_password, "123456");
        tap(login, R.id.btn_login);
        // A login doubled by an earlier test's reconnect flag may answer later and toast again.
        assertTrue(ShadowToast.showedToast(str(R.string.net_no)));
        assertFalse(dialog().isShowing());
    }

    /** Remember password fills the fields on the next start; with auto login the next start logs in by itself. */
    @Test
    public void rememberPasswordAndAutoLogin() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        ((CheckBox) login.findViewById(R.id.cb_re_psd)).performClick();
        loginWith(login);

        login = (LoginActivity) launch();
        assertEquals("admin", text(login, R.id.edit_username));
        assertEquals("123456", text(login, R.id.edit_password));
        assertTrue(((CheckBox) login.findViewById(R.id.cb_re_psd)).isChecked());
        assertFalse(((CheckBox) login.findViewById(R.id.cb_auto_login)).isChecked());
        assertFalse("no login by itself", dialog().isShowing());
        ((CheckBox) login.findViewById(R.id.cb_auto_login)).performClick();
        loginWith(login);

        login = (LoginActivity) launch();
        assertTrue(((CheckBox) login.findViewById(R.id.cb_auto_login)).isChecked());
        mainMenu(next(login, MainActivityStyle.class));
    }

    /** One address → reconnects there and logs in by itself; several → pick one and log in; back brings the form back (with its exit button). */
    @Test
    public void redirection() throws Exception {
        if (second == null) {
            second = new PlatformServer("127.0.0.2", 51041);
            second.start();
        }
        try {
            server.setRedirect("127.0.0.2:51041");
            MainActivityStyle main = login("admin", "123456");
            assertEquals(String.format(str(R.string.on_line), "服务器2"), text(main, R.id.btn_onLine));

            server.setRedirect("127.0.0.3:51041, 127.0.0.2:51041");
            LoginActivity login = (LoginActivity) launch();
            type(root(login), R.id.edit_username, "admin");
            type(root(login), R.id.edit_password, "123456");
            tap(login, R.id.btn_login);
            waitForToast(str(R.string.chose_server));
            Spinner spinner = login.findViewById(R.id.spinner);
            assertEquals(2, spinner.getCount());
            assertEquals("服务器3", spinner.getItemAtPosition(0));
            assertEquals("服务器2", spinner.getItemAtPosition(1));
            assertEquals(View.GONE, login.findViewById(R.id.liner_username).getVisibility());
            assertEquals(str(R.string.back), text(login, R.id.btn_exit));

            tap(login, R.id.btn_exit);
            assertEquals(View.VISIBLE, login.findViewById(R.id.liner_username).getVisibility());
            assertEquals(View.VISIBLE, login.findViewById(R.id.relative_ck).getVisibility());
            assertEquals(str(R.string.exit), text(login, R.id.btn_exit));

            spinner.setSelection(1);
            main = loginWith(login);
            assertEquals(String.format(str(R.string.on_line), "服务器2"), text(main, R.id.btn_onLine));
        } finally {
            server.setRedirect("");
        }
    }

    private static MainActivityStyle loginWith(LoginActivity login) {
        type(root(login), R.id.edit_username, "admin");
        type(root(login), R.id.edit_password, "123456");
        tap(login, R.id.btn_login);
        return mainMenu(next(login, MainActivityStyle.class));
    }

    private static View root(LoginActivity login) {
        return login.getWindow().getDecorView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
