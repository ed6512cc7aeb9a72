package io.realm.rx;

/**
 * Stand-in for Realm's io.realm.rx.RealmObservableFactory (stubs/android): set on a
 * configuration; the code makes no Rx streams from Realm, so it carries only its setting.
 */
public class RealmObservableFactory implements RxObservableFactory {
    private final boolean emitChangesOnly;

    public RealmObservableFactory(boolean emitChangesOnly) {
        this.emitChangesOnly = emitChangesOnly;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmObservableFactory && ((RealmObservableFactory) o).emitChangesOnly == emitChangesOnly;
    }

    @Override
    public int hashCode() {
        return emitChangesOnly ? 38 : 37;
    }
}
