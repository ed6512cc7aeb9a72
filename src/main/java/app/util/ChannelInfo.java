/*
 * Holds the app's distribution channel, read from manifest meta-data, and answers which of several
 * fixed channel ids is active. ChannelInfoHolder creates one ChannelInfo when it is first
 * initialized. Every ChannelInfoHelper check compares that cached instance's id with a fixed
 * string.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.util.Arrays;


import app.log.Logger2;

public final class ChannelInfo {
    public String channelId;
    public String channelName;
    public String channelNameZh;

    public ChannelInfo() {
        // Channel values come from the manifest meta-data, with defaults if they can't be read
        try {
            Context context = AppContext.getApplication();
            android.content.pm.ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            this.channelName = bundle.getString("CHANNEL_NAME");
            this.channelNameZh = bundle.getString("CHANNEL_NAME_ZH");
            // If metaData is null, the getString call throws and the defaults below apply. A
            // bundle without CHANNEL_ID instead yields the text "null", because String.valueOf
            // formats a missing value that way; it also turns a numeric meta-data value into text.
            this.channelId = String.valueOf(bundle.get("CHANNEL_ID"));
        } catch (Exception e) {
            this.channelId = "36010000";
            this.channelName = "sparkdoc";
            this.channelNameZh = "官网";
        }

        helper.log("init   " + channelId + "---" + channelName + "---" + channelNameZh);
    }

    /**
     * Delegates to the helper's fifth channel check.
     */
    public static final boolean isSpecialChannel() {
        return helper.isChannelType5();
    }

    public static final class ChannelInfoHolder {
        public static final ChannelInfoHolder instance = new ChannelInfoHolder();
        /**
         * Built when the holder class is first used, so the manifest is read once per process.
         */
        public static final ChannelInfo cached = new ChannelInfo();

        public ChannelInfo getInstance() {
            return cached;
        }
    }

    /**
     * Initialized with ChannelInfo's class, before any constructor runs; the constructor's log
     * call relies on that.
     */
    public static final ChannelInfoHelper helper = new ChannelInfoHelper();

    public final static class ChannelInfoHelper {
        public void log(Object... args) {
            // All arguments are joined into one bracketed list by Arrays.toString before logging.
            String msg = Arrays.toString(args);
            Logger2.d("ChannelInfoUtils", msg);
        }

        public ChannelInfo getChannelInfo() {
            return ChannelInfoHolder.instance.getInstance();
        }

        public boolean isChannelType1() {
            return "36010053".equals(getChannelInfo().getChannelId());
        }

        public boolean isChannelType2() {
            return "36010084".equals(getChannelInfo().getChannelId());
        }

        public boolean isChannelType3() {
            return "36010041".equals(getChannelInfo().getChannelId());
        }

        public boolean isChannelType4() {
            return "36010035".equals(getChannelInfo().getChannelId());
        }

        public boolean isChannelType5() {
            return "36010054".equals(getChannelInfo().getChannelId());
        }

        public boolean isChannelType6() {
            return "36010032".equals(getChannelInfo().getChannelId());
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }
}
