package com.dalvadex.shangm.app;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open chat screens (GroupChatAct, ChatAct). Home clears it, a chat adds itself when
 * created and removes itself when left, and a jump to another room finishes the oldest one.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Drops the newest entry without finishing it (the screen finishes itself).
     */
    public void removeaCtivityStack() {
        if (!activityStack.isEmpty()) {
            activityStack.pop();
        }
    }

    /**
     * Finishes the oldest chat screen on the stack and drops it.
     */
    public void finishFirstGpActivity() {
        if (!activityStack.isEmpty()) {
            activityStack.remove(0).finish();
        }
    }

    /**
     * Forgets every entry; the screens themselves are left as they are.
     */
    public void clearActivityStack() {
        activityStack.clear();
    }
}
