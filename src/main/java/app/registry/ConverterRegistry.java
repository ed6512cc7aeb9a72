/*
 * Keeps TypeConverter entries in named buckets and answers which converters, or which result
 * types, fit a requested source and result class. The names list fixes the order in which buckets
 * are searched; bucket creates a name and its list on first use, and reorder changes the search
 * order. Every registry method is synchronized, so a lookup never sees a half-done update.
 */
package app.registry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.codec.TypeConverter;

/**
 * 转换器注册表：描述"源类型 -> 目标类型"的转换关系
 */
public class ConverterRegistry {
    public final List<String> names = new ArrayList<>();

    public final Map<String, List<Converter<?, ?>>> convertersByName = new HashMap<>();

    public synchronized <T, R> void add2(@NonNull String name, @NonNull TypeConverter<T, R> converter, @NonNull Class<T> sourceType, @NonNull Class<R> resultType) {
        bucket(name).add(new Converter<>(sourceType, resultType, converter));
    }
    @NonNull
    public synchronized  <T, R> List<TypeConverter<T,R>> find(@NonNull Class<T> sourceType, @NonNull Class<R> resultType) {
        List<TypeConverter<T, R>> result = new ArrayList<>();
        for (String name : names) {
            List<Converter<?, ?>> list = convertersByName.get(name);
            if (list == null) {
                continue;
            }
            for (Converter<?, ?> entry : list) {
                // The cast is unchecked and cannot fail at runtime; accepts decides whether the
                // entry really fits.
                @SuppressWarnings("unchecked") Converter<T, R> e = (Converter<T, R>) entry;
                if (e.accepts(sourceType, resultType)) {
                    result.add(e.converter);
                }
            }
        }
        return result;
    }

    public final synchronized List<Converter<?, ?>> bucket(@NonNull String name) {
        if (!names.contains(name)) {
            names.add(name);
        }
        List<Converter<?, ?>> list = convertersByName.get(name);
        if (list == null) {
            list = new ArrayList<>();
            convertersByName.put(name, list);
        }
        return list;
    }

    @NonNull
    public synchronized <T, R> List<Class<R>> findResultTypes(@NonNull Class<T> sourceType, @NonNull Class<R> resultType) {
        List<Class<R>> resultTypes = new ArrayList<>();
        for (String name : names) {
            List<Converter<?, ?>> list = convertersByName.get(name);
            if (list == null) {
                continue;
            }
            for (Converter<?, ?> entry : list) {
                @SuppressWarnings("unchecked") Converter<T, R> e = (Converter<T, R>) entry;
                if (e.accepts(sourceType, resultType) && !resultTypes.contains(e.resultType)) {
                    resultTypes.add(e.resultType);
                }
            }
        }
        return resultTypes;
    }

    /**
     * Names in newOrder come first in the given order, then the other old names keep their
     * relative order; names [a,b,c] with newOrder [c,x] give [c,x,a,b], and find skips x while it
     * has no bucket.
     */
    public synchronized void reorder(List<String> newOrder) {
        List<String> old = new ArrayList<>(names);
        names.clear();
        for (String name : newOrder) {
            names.add(name);
        }
        for (String name : old) {
            if (!newOrder.contains(name)) {
                names.add(name);
            }
        }
    }

    public static class Converter<T, R> {
        @NonNull
        public final Class<T> sourceType;
        @NonNull
        public final Class<R> resultType;
        @NonNull
        public final TypeConverter<T, R> converter;

        public Converter(@NonNull Class<T> sourceType, @NonNull Class<R> resultType, @NonNull TypeConverter<T, R> converter) {
            this.sourceType = sourceType;
            this.resultType = resultType;
            this.converter = converter;
        }

        /**
         * Matches when the registered source is the requested type or a supertype and the
         * registered result is the requested type or a subtype: an Object-to-String entry fits a
         * query for Integer to CharSequence.
         */
        public boolean accepts(@NonNull Class<?> sourceType, @NonNull Class<?> resultType) {
            return this.sourceType.isAssignableFrom(sourceType) && resultType.isAssignableFrom(this.resultType);
        }
    }
}
