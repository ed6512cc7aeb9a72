/*
 * Single-method predicate deciding whether an item passes a selection.
 */
package app.valdevex;

public interface Filter<T> {
    boolean accept(T o);
}
