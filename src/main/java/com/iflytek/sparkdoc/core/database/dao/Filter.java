/*
 * Predicate on items; deleteFsDeep deletes only those that accept approves.
 */
package com.iflytek.sparkdoc.core.database.dao;

public interface Filter<T> {
    boolean accept(T t);
}
