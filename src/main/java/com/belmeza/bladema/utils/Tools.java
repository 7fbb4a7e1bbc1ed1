/*
 * Static helpers: resource strings read through the App application, the installed version name
 * and code, a month difference for "yyyy-MM-dd" dates, a check for runs of consecutive digits, and
 * little-endian int conversions. ACTIVITY_TRACKER updates runningActivityName from lifecycle
 * events, and getRunningActivityName reads it back.
 */
package com.belmeza.bladema.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belmeza.bladema.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Tools {

    /**
     * Volatile, so a read on another thread sees the latest name written by the lifecycle
     * callbacks; an empty string means no activity is known.
     */
    private static volatile String runningActivityName = "";

    /**
     * Registered in App.onCreate; keeps the name of the activity coming to or in front.
     */
    public static final Application.ActivityLifecycleCallbacks ACTIVITY_TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            runningActivityName = activity.getClass().getName();
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            runningActivityName = activity.getClass().getName();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity's class matches the stored name, so
            // destroying a background activity keeps the name of the one in front.
            if (activity.getClass().getName().equals(runningActivityName)) {
                runningActivityName = "";
            }
        }
    };

    public static String getString(int resId) {
        return App.getApplication().getResources().getString(resId);
    }

    public static String getRunningActivityName() {
        return runningActivityName;
    }

    public static int toLittleEndian(int a) {
        // Swaps the byte order: a big-endian value becomes little-endian and the reverse.
        return Integer.reverseBytes(a);
    }

    /**
     * Reads four bytes from offset as a little-endian int: bytes 0x01, 0x02, 0x00, 0x00 give
     * 0x0201, which is 513. The array must hold offset + 3.
     */
    public static int bytesToInt(byte[] src, int offset) {
        return (src[offset] & 0xFF)
                | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16)
                | ((src[offset + 3] & 0xFF) << 24);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty version name is returned when the package is not found.
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Whole months from now until date ("yyyy-MM-dd"), negative once past.
     */
    public static int calDiffMonth(String date) {
        try {
            Calendar end = Calendar.getInstance();
            end.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            Calendar now = Calendar.getInstance();
            // Example: now is day 20 of month 3 and the end is day 10 of month 5 of the same year,
            // giving 2; the day check below lowers it to 1.
            int months = (end.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12
                    + end.get(Calendar.MONTH) - now.get(Calendar.MONTH);
            if (end.get(Calendar.DAY_OF_MONTH) < now.get(Calendar.DAY_OF_MONTH)) {
                months--;
            }
            return months;
        } catch (Exception e) {
            // Empty or unparsable date gives 0 (as if it ends this month), so the device is kept.
            return 0;
        }
    }

    /**
     * True for digits in consecutive order, ascending (123456) or descending (654321).
     */
    public static boolean isOrderNumeric(String s) {
        // Null, empty and single-character input gives false. Each step must change the character
        // code by exactly +1 or exactly -1, so "1357" gives false.
        if (s == null || s.length() < 2) {
            return false;
        }
        boolean asc = true;
        boolean desc = true;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
            if (i > 0) {
                int d = s.charAt(i) - s.charAt(i - 1);
                // The flags can only turn from true to false: "123" keeps asc, while "121" clears
                // both.
                asc &= d == 1;
                desc &= d == -1;
            }
        }
        return asc || desc;
    }
}
