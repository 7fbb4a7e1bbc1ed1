/*
 * Tests the app's start under Robolectric through AppTestBase. One test launches the app and
 * checks that the login screen's server spinner matches a string-array resource. The other runs
 * com.belmeza.bladema.Test.main with System.out captured, then checks the printed lines and what
 * its getChars returns.
 */
package com.belmeza.bladema;

import android.widget.Spinner;

import com.belmeza.bladema.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /** The launcher starts LoginActivity with App created, the servers of R.array.serverName in its spinner. */
    @Test
    public void launcherShowsLoginWithServerList() throws Exception {
        LoginActivity login = (LoginActivity) launch();
        assertSame(RuntimeEnvironment.getApplication(), App.getApplication());
        Spinner spinner = login.findViewById(R.id.spinner);
        String[] names = login.getResources().getStringArray(R.array.serverName);
        // The spinner's items are read by position. assertArrayEquals compares element by element,
        // so the resource array's order must be kept as well as its contents.
        String[] shown = new String[spinner.getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (String) spinner.getItemAtPosition(i);
        }
        assertArrayEquals(names, shown);
    }

    /** The scratch entry point prints two byte counts; its GBK decoder gives just the decoded chars. */
    @Test
    public void scratchMainPrintsByteCounts() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The output is redirected to a buffer, and the finally block restores it even if main
        // throws, so later tests still print to the console.
        System.setOut(new PrintStream(buf));
        try {
            com.belmeza.bladema.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buf.toString().startsWith("-----3---"));
        // trim drops the final line break before the split, so a two-line output counts as 2 and
        // not 3.
        assertEquals(2, buf.toString().trim().split("\n").length);
        // The exact char array is expected, so getChars must return no padding or extra slots past
        // the four letters.
        assertArrayEquals("ABCD".toCharArray(), com.belmeza.bladema.Test.getChars("ABCD".getBytes()));
    }
}
