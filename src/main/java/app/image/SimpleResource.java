/*
 * Wraps one non-null object as a resource that always reports size 1 and does nothing on recycle.
 */
package app.image;

import imageutil.Preconditions;

import imageengine.Resource;

public class SimpleResource<T> implements Resource<T> {
    public final T value;

    public SimpleResource(T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public Class<T> getResourceClass() {
        // The class comes from the value's runtime type.
        return (Class<T>) value.getClass();
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
