/*
 * Lifecycle contract: onDestroy releases whatever a repository holds, such as its subscriptions.
 */
package com.iflytek.sparkdoc.base.repository;

interface IRepository<T> {
    void onDestroy();
}
