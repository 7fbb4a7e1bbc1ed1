package com.belmeza.bladema;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmeza.bladema.activity.MainActivityStyle;
import com.belmeza.bladema.view.CircleMenuLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The update check on the main menu, against the stand-in update server (stubs/update/). */
public class UpdateTest extends AppTestBase {

    /** Version file not higher than the app's (versionCode 1): white label, "up to date"; a failed fetch closes the loading dialog. */
    @Test
    public void currentVersionIsUpToDate() throws Exception {
        serveUpdates("stubs/update/current");
        MainActivityStyle main = login("admin", "123456");
        TextView label = main.findViewById(R.id.tv_update);
        waitFor("the version label", () -> label.getText().toString().equals(str(R.string.current_version) + "V1.0"));
        assertEquals(main.getResources().getColor(R.color.white), label.getCurrentTextColor());

        checkUpdates(main);
        grant(main);
        waitForToast(str(R.string.current_update));

        updates.stop();
        checkUpdates(main);
        Dialog loading = dialog();
        assertTrue(loading.isShowing());
        waitFor("the loading dialog to close", () -> !loading.isShowing());
    }

    /** Higher version: red label, update dialog; the download is not this app signed as installed → deleted, retry; cancel. */
    @Test
    public void newerVersionDownloadsAndRejectsOtherFile() throws Exception {
        serveUpdates("stubs/update");
        MainActivityStyle main = login("admin", "123456");
        TextView label = main.findViewById(R.id.tv_update);
        waitFor("the version label", () -> label.getText().toString().equals(str(R.string.new_version) + "V1.1"));
        assertEquals(main.getResources().getColor(R.color.red), label.getCurrentTextColor());

        Dialog update = openUpdateDialog(main);
        assertEquals("Version 1.1: fixes the device list filters.", text(update, R.id.tv_content));
        Button button = update.findViewById(R.id.btn_update);
        File apk = new File(Environment.getExternalStorageDirectory(), "download/bladema.apk");
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        waitForToast(str(R.string.update_fail));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.pro)).getProgress());
        assertFalse(apk.exists());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(str(R.string.reUpdate), button.getText().toString());

        // Retry while the server holds the file back, then cancel: the dialog closes, the download ends unseen.
        updates.setDelay(1500);
        ShadowToast.reset();
        button.performClick();
        update.findViewById(R.id.btn_no).performClick();
        assertFalse(update.isShowing());
        idle(2500);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(apk.exists());
        assertEquals(View.GONE, button.getVisibility());
    }

    /** A Chinese locale shows the version file's zhMsg. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleShowsChineseMessage() throws Exception {
        serveUpdates("stubs/update");
        Dialog update = openUpdateDialog(login("admin", "123456"));
        assertEquals("1.1 版：修复设备列表的筛选。", text(update, R.id.tv_content));
    }

    private static Dialog openUpdateDialog(MainActivityStyle main) {
        Dialog loading = dialog();
        checkUpdates(main);
        grant(main);
        waitFor("the update dialog", () -> dialog() != loading && dialog().findViewById(R.id.tv_content) != null);
        assertTrue(dialog().isShowing());
        return dialog();
    }

    /** Taps the round menu's sixth item, "check for updates". */
    private static void checkUpdates(MainActivityStyle main) {
        CircleMenuLayout menu = main.findViewById(R.id.id_menulayout);
        menu.getChildAt(5).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
