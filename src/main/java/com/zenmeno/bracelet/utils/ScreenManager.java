package com.zenmeno.bracelet.utils;

/**
 * Pops the recorded screens (the activity stack that ActivityLifecycle keeps).
 */
public class ScreenManager {
    private static final ScreenManager instance = new ScreenManager();

    public static ScreenManager getScreenManager() {
        return instance;
    }

    /** finishes the screens above the topmost cls */
    public void popAllUpActivity(Class cls) {
        ActivityLifecycle.getInstance().popAllUpActivity(cls);
    }

    /** finishes every screen but cls */
    public void popAllActivityExceptMain(Class cls) {
        ActivityLifecycle.getInstance().popAllActivityExceptMain(cls);
    }
}
