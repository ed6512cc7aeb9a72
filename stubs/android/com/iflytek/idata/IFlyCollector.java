/* Stand-in for the analytics collector SDK's entry class (IFlyCollector): takes the set-up, the
 * signed-in user and the events, and sends nothing anywhere. Only the members the app calls. */
package com.iflytek.idata;

import android.content.Context;

import java.util.Map;

public final class IFlyCollector {

    /** Receives device ids the SDK gathers; none is registered in the app. */
    public interface CollectCallback {
        void onCollect(String key, String value);
    }

    private IFlyCollector() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, Config config) {
    }

    public static void bindUser(String uid, Map<String, String> tags) {
    }

    public static void unBindUser() {
    }

    public static void onEvent(EventInfo event) {
    }

    public static CollectCallback getCollectCallback() {
        return null;
    }

    /** Collector set-up; the values are kept and not used. */
    public static final class Config {
        private String appId;
        private String channel;
        private boolean autoPage;
        private boolean catchBlock;
        private long blockThreshold;
        private boolean catchUncaughtException;
        private boolean catchNativeCrash;
        private int maxCacheSize;
        private boolean backgroundMode;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAutoPage(boolean autoPage) {
            this.autoPage = autoPage;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCatchBlock(boolean catchBlock) {
            this.catchBlock = catchBlock;
        }

        public void setBlockThreshold(long blockThreshold) {
            this.blockThreshold = blockThreshold;
        }

        public void setCatchUncaughtException(boolean catchUncaughtException) {
            this.catchUncaughtException = catchUncaughtException;
        }

        public void setCatchNativeCrash(boolean catchNativeCrash) {
            this.catchNativeCrash = catchNativeCrash;
        }

        public void setMaxCacheSize(int maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
        }

        public void setBackgroundMode(boolean backgroundMode) {
            this.backgroundMode = backgroundMode;
        }
    }

    /** One event: its id and the values the app attaches. */
    public static final class EventInfo {
        private final String eventId;
        private String moduleId;
        private String objectId;
        private int duration;
        private String extension;
        private Map<String, String> udMap;

        public EventInfo(String eventId) {
            this.eventId = eventId;
        }

        public EventInfo setModuleId(String moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public EventInfo setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public EventInfo setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public EventInfo setExtension(String extension) {
            this.extension = extension;
            return this;
        }

        public EventInfo setUdMap(Map<String, String> udMap) {
            this.udMap = udMap;
            return this;
        }
    }
}
