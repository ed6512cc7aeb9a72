/*
 * Single-method function that maps a value of type T to R.
 */
package app.util;

public interface Converter<T, R> {
    R convert(T value);
}
