/*
 * Holds the activities added to it on one process-wide stack; finishActivity works from the newest
 * entry down until it has finished one live activity or emptied the stack.
 */
package com.belmeza.bladema.utils;

import android.app.Activity;

import java.util.Stack;

public class AppManager {

    private static final AppManager instance = new AppManager();
    /**
     * Newest activity on top: addActivity pushes and finishActivity pops.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes the last added activity still alive and removes it; entries already finished are dropped.
     */
    public void finishActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
                return;
            }
        }
    }
}
