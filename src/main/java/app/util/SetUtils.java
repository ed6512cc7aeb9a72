/*
 * Builds an unmodifiable set from an array, throwing NullPointerException for a null element and
 * IllegalArgumentException for a repeated one, so callers must list each value once.
 */
package app.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SetUtils {
    public static <E> Set<E> toImmutableSet(Object[] items) {
        final HashSet<E> set = new HashSet<E>(items.length);

        for (Object item : items) {
            Objects.requireNonNull(item);
            // 不允许出现重复项
            if (!set.add((E) item)) {
                throw new IllegalArgumentException("duplicate element: " + item);
            }
        }
        // 返回一个不可修改的 set
        return Collections.unmodifiableSet(set);
    }
}
