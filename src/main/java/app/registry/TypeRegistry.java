/*
 * Registers DataHandler instances per data class; find scans in registration order and returns the
 * first handler whose class is the requested one or a supertype, or null when none matches.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.codec.DataHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型注册表：按数据类型注册对应的处理器
 */
public class TypeRegistry {
    public final List<Entry<?>> entries = new ArrayList<>();

    public synchronized <T> void register(@NonNull Class<T> dataClass, @NonNull DataHandler<T> value) {
        entries.add(new Entry<>(dataClass, value));
    }
    @Nullable
    public synchronized <T> DataHandler<T> find(@NonNull Class<T> dataClass) {
        for (Entry<?> entry : entries) {
            if (entry.matches(dataClass)) {
                // Unchecked cast: matches only shows that the entry's class is dataClass or a
                // supertype, so the handler may have been registered for a broader type than T.
                return (DataHandler<T>) entry.value;
            }
        }
        return null;
    }

    public static final class Entry<T> {
        public final Class<T> type;
        public final DataHandler<T> value;

        public Entry(Class<T> type, DataHandler<T> value) {
            this.type = type;
            this.value = value;
        }

        public boolean matches(Class<?> dataClass) {
            return type.isAssignableFrom(dataClass);
        }
    }
}
