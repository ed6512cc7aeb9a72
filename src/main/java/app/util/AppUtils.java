/*
 * Reads information about installed packages, chiefly the running app, from the application
 * context's PackageManager. getAppInfo looks up a package and hands it to buildAppInfo.
 * buildAppInfo copies version, label, icon, path, SDK levels and the system flag into an AppInfo;
 * getAppName reads only the label. AppInfoHolder caches the current app's AppInfo the first time
 * it is touched. Failures return null or an empty string instead of throwing.
 */
package app.util;


public class AppUtils {
    public static class AppInfoHolder {
        /**
         * Computed once, when AppInfoHolder is first initialized. A null result from a failed
         * lookup stays cached for the life of the process.
         */
        public static final AppInfo appInfo = AppUtils.getAppInfo(getPackageName());

        public static AppInfo getAppInfo() {
            return appInfo;
        }
    }

    public static AppInfo getCurrentAppInfo() {
        return AppInfoHolder.getAppInfo();
    }

    /**
     * Any exception, including an unknown package name, yields null, as does a missing
     * PackageManager.
     */
    public static AppInfo getAppInfo(String packageName) {
        try {
            android.content.pm.PackageManager packageManager = AppContext.getApplication().getPackageManager();
            if (packageManager == null) return null;
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return buildAppInfo(packageManager, packageInfo);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCurrentAppName() {
        return getAppName(getPackageName());
    }

    /**
     * Returns an empty string for a blank name, a missing package or any lookup failure; otherwise
     * it returns the label loaded through the application info.
     */
    public static String getAppName(String packageName) {
        if (StringUtils.isBlank(packageName)) return "";
        try {
            android.content.pm.PackageManager packageManager = AppContext.getApplication().getPackageManager();
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo != null ? packageInfo.applicationInfo.loadLabel(packageManager).toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An empty package name from the context is normalized to the empty string.
     */
    public static String getPackageName() {
        String packageName = AppContext.getApplication().getPackageName();
        return StringUtils.isEmpty(packageName) ? "" : packageName;
    }

    /**
     * Returns null when no PackageInfo is given. Without ApplicationInfo only the package name and
     * version fields are filled: name and path are empty, icon is null, both SDK levels are -1 and
     * isSystem is false.
     */
    public static AppInfo buildAppInfo(android.content.pm.PackageManager pm, android.content.pm.PackageInfo pi) {
        if (pi == null) return null;
        String versionName = pi.versionName;
        int versionCode = pi.versionCode;
        String packageName = pi.packageName;
        android.content.pm.ApplicationInfo ai = pi.applicationInfo;
        if (ai == null) {
            return new AppInfo(packageName, "", null, "", versionName, versionCode, -1, -1, false);
        }
        String name = ai.loadLabel(pm).toString();
        android.graphics.drawable.Drawable icon = ai.loadIcon(pm);
        String packagePath = ai.sourceDir;
        int minSdk = ai.minSdkVersion;
        int targetSdk = ai.targetSdkVersion;
        // Flag bit 1 marks a system application
        boolean isSystem = (ai.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
        return new AppInfo(packageName, name, icon, packagePath, versionName, versionCode, minSdk, targetSdk, isSystem);
    }

    /**
     * Plain value holder with public, mutable fields. The constructor takes its arguments in a
     * different order from the field declarations, so callers must follow the parameter list.
     */
    public static class AppInfo {
        public String packageName;
        public String versionName;
        public int versionCode;
        public int minSdkVersion;
        public int targetSdkVersion;
        public String appName;
        public android.graphics.drawable.Drawable icon;
        public String packagePath;
        public boolean isSystem;

        public AppInfo(String packageName, String appName, android.graphics.drawable.Drawable icon,
                       String packagePath, String versionName, int versionCode,
                       int minSdkVersion, int targetSdkVersion, boolean isSystem) {
            this.versionName = versionName;
            this.versionCode = versionCode;
            this.packageName = packageName;
            this.appName = appName;
            this.icon = icon;
            this.packagePath = packagePath;
            this.minSdkVersion = minSdkVersion;
            this.targetSdkVersion = targetSdkVersion;
            this.isSystem = isSystem;
        }

        @Override
        public String toString() {
            return "AppInfo{" +
                    "versionName='" + versionName + '\'' +
                    ", versionCode=" + versionCode +
                    ", packageName='" + packageName + '\'' +
                    ", name='" + appName + '\'' +
                    ", icon=" + icon +
                    ", packagePath='" + packagePath + '\'' +
                    ", minSdkVersion=" + minSdkVersion +
                    ", targetSdkVersion=" + targetSdkVersion +
                    ", isSystem=" + isSystem +
                    '}';
        }
    }
}
