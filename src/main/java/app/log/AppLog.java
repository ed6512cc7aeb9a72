/*
 * Static front for Logger2 that switches logging on or off and sets the display tag; openLog also
 * saves the switch time in preferences, or 0 when turning off.
 */
package app.log;

import app.util.PrefsStore;

/**
 * APP日志库：基于现有的{@link Logger2}
 */
public final class AppLog {
    public static final AppLog instance = new AppLog();
    public static String tag = "";

    /**
     * 开关日志
     * @param open 开启或关闭
     */
    public static void openLog(boolean open) {
        PrefsStore.getDefault().putLong("openlog", open ? System.currentTimeMillis() : 0);
        Logger2.setLogOpen(open);
    }

    /**
     * 设置标签，切换不同的标签区分显示
     * @param tag 标签
     */
    public static void setTag(final String tag) {
        Logger2.setTag(tag);
    }

}
