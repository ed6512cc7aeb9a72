package io.realm.rx;

/**
 * Stand-in for Realm's io.realm.rx.RxObservableFactory (stubs/android): the type a configuration
 * takes its Rx factory as.
 */
public interface RxObservableFactory {
}
