package io.realm;

/**
 * Stand-in for Realm's io.realm.RealmModel (stubs/android): the marker of model classes. The
 * in-memory store keeps classes that extend RealmObject.
 */
public interface RealmModel {
}
