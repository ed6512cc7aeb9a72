/*
 * Wraps SharedPreferences with typed getters and setters and keeps one instance per file name in a
 * static cache. getInstance maps a blank name to "spark_doc" and creates instances inside a class
 * lock; getDefault uses that name with mode 0. Each write opens its own editor and either commits
 * synchronously or applies in the background, depending on a flag that defaults to apply.
 */
package app.util;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;


public class PrefsStore {

    public SharedPreferences prefs;

    /**
     * Keyed by file name only, so a later call with the same name but a different mode gets the
     * cached instance and its mode is ignored.
     */
    public static final Map<String, PrefsStore> cache = new HashMap<>();

    public static PrefsStore getDefault() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getInstance("", 0);
    }

    /**
     * 名称为空时使用 "spark_doc"。
     *
     * @param mode  默认：Context.MODE_PRIVATE
     */
    public static PrefsStore getInstance(String name, int mode) {
        if (isBlank(name)) {
            name = "spark_doc";
        }

        // The first lookup runs without the lock; the second, inside the lock, stops two threads
        // from each creating an instance for the same name.
        PrefsStore instance = cache.get(name);
        if (instance == null) {
            synchronized (PrefsStore.class) {
                instance = cache.get(name);
                if (instance == null) {
                    instance = new PrefsStore(name, mode);
                    cache.put(name, instance);
                }
            }
        }
        return instance;
    }

    /**
     * Null, empty and whitespace-only strings are blank; for example, "  " is blank and " a " is
     * not.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        } else {
            int strLen = str.length();
            for (int i = 0; i < strLen; ++i) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Opens the named preferences file through the application held by AppContext.
     */
    public PrefsStore(String s, int i) {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences(s, i);
        prefs = sp;
    }

    /**
     * Puts all removals into one editor so they are written together. commit writes synchronously
     * on the calling thread, while apply writes in the background.
     */
    public final void removeKeys(String[] keys, boolean commit) {
        SharedPreferences.Editor editor = prefs.edit();
        if (commit) {
            int len = keys.length;
            for (int i = 0; i < len; i++) {
                editor.remove(keys[i]);
            }
            editor.commit();
        } else {
            int len = keys.length;
            for (int i = 0; i < len; i++) {
                editor.remove(keys[i]);
            }
            editor.apply();
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    /**
     * A missing int reads as -1, not 0, while missing strings read as "" and missing booleans as
     * false.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * The two-argument puts always use apply. The three-argument puts let the caller choose commit.
     */
    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    public void putInt(String key, int value, boolean commit) {
        if (commit) {
            prefs.edit().putInt(key, value).commit();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public void putLong(String key, long value) {
        putLong(key, value, false);
    }

    public void putLong(String key, long value, boolean commit) {
        if (commit) {
            prefs.edit().putLong(key, value).commit();
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public void putString(String key, String value) {
        putString(key, value, false);
    }

    public void putString(String key, String value, boolean commit) {
        if (commit) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean commit) {
        if (commit) {
            prefs.edit().putBoolean(key, value).commit();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public void remove(String key) {
        remove(key, false);
    }

    public void remove(String key, boolean commit) {
        String[] keys = new String[1];
        keys[0] = key;
        removeKeys(
                keys,
                commit
        );
    }

    /**
     * Scans every stored key and removes those that start with prefix in one applied edit; an
     * empty prefix removes every key.
     */
    public void removeByPrefix(String prefix) {
        Map<String, ?> all = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void removeKeys2(String[] keys, boolean commit) {
        removeKeys(keys, commit);
    }
}
