package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Realm's io.realm.RealmList (stubs/android): a list field of a model class. The
 * store keeps it as a plain list of (managed) elements.
 */
public class RealmList<E> extends AbstractList<E> {
    private final List<E> elements;

    public RealmList() {
        this.elements = new ArrayList<>();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        this.elements = new ArrayList<>(Arrays.asList(objects));
    }

    @Override
    public E get(int location) {
        return elements.get(location);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int location, E element) {
        // Unlike Realm, changes a managed list outside transactions too.
        elements.add(location, element);
    }

    @Override
    public E set(int location, E element) {
        return elements.set(location, element);
    }

    @Override
    public E remove(int location) {
        return elements.remove(location);
    }
}
