/*
 * Maps value types to ValueEncoder instances in registration order; find returns the encoder of
 * the first entry whose type is the requested class or a supertype of it, or null.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.codec.ValueEncoder;

public class EncoderRegistry {
    public final List<Entry<?>> encoders = new ArrayList<>();

    /**
     * Registering the same type again appends a second entry that find never reaches, since the
     * earlier entry matches first.
     */
    public synchronized <Z> void register(@NonNull Class<Z> type, @NonNull ValueEncoder<Z> encoder) {
        encoders.add(new Entry<>(type, encoder));
    }

    @Nullable
    public synchronized <Z> ValueEncoder<Z> find(@NonNull Class<Z> type) {
        for (int i = 0, size = encoders.size(); i < size; i++) {
            Entry<?> entry = encoders.get(i);
            if (entry.handles(type)) {
                @SuppressWarnings("unchecked") ValueEncoder<Z> encoder = (ValueEncoder<Z>) entry.encoder;
                return encoder;
            }
        }
        return null;
    }

    public static final class Entry<T> {
        public final Class<T> type;
        public final ValueEncoder<T> encoder;

        public Entry(Class<T> type, ValueEncoder<T> encoder) {
            this.type = type;
            this.encoder = encoder;
        }
        public boolean handles(Class<?> otherType) {
            return type.isAssignableFrom(otherType);
        }
    }
}
