/*
 * Builds object pools that create an instance through a factory when the wrapped pool has none to
 * give, and run a resetter on each released instance. ResettingPool holds the wrapped pool, the
 * factory and the resetter. acquire and release also flip the released flag of any Poolable
 * through its StateTracker, so a tracker can tell whether an instance is in use. Helpers give a
 * no-op resetter for Poolable types, a BoundedPool-backed variant, and list pools that clear each
 * list when it is released.
 */
package app.pool;

import android.util.Log;

import objectpool.BoundedPool;

import java.util.ArrayList;
import java.util.List;

public final class Pools {

    public static <T extends Poolable> objectpool.Pool<T> createPool(  objectpool.Pool<T> pool,
                                                               Factory<T> factory) {
        // Poolable types are used as they are, so no reset step runs; only the released flag
        // changes on acquire and release.
        return createPoolWithResetter(pool, factory, noOpResetter());
    }

    public static <T> objectpool.Pool<T> createPoolWithResetter(
            objectpool.Pool<T> pool,
            Factory<T> factory,
            Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    public static <T> Resetter<T> noOpResetter() {
        // The unchecked cast is harmless because the shared resetter never reads its argument.
        return (Resetter<T>) NO_OP_RESETTER;
    }

    public static <T extends Poolable> objectpool.Pool<T> createBoundedPool(final int maxInstances,  Factory<T> factory) {
        return createPool(new BoundedPool<T>(maxInstances), factory);
    }

    public static final class ResettingPool<T> implements objectpool.Pool<T> {
        public final objectpool.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResettingPool(objectpool.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The wrapped pool is tried first; a null result means nothing is pooled, so the
            // factory makes a new instance.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();

                // The log line appears only when the FactoryPools tag is enabled at VERBOSE, so
                // new objects are not logged by default.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Pooled and new instances alike are marked in use, so a checkNotReleased on the
            // tracker passes after acquire.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateTracker().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The instance is marked released and reset before it goes back. If the wrapped pool
            // then returns false, it stays marked and reset anyway.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateTracker().setReleased(true);
            }
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    /**
     * Shared by every element type through noOpResetter.
     */
    public static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset( Object object) {
                    // Do nothing.
                }
            };

    public static <T> objectpool.Pool<List<T>> createDefaultListPool() {
        return createListPoolWithCapacity(20);
    }

    /**
     * A list handed back through release is cleared, so the next acquire gets an empty list or a
     * new ArrayList.
     */
    public static <T> objectpool.Pool<List<T>> createListPoolWithCapacity(int capacity) {
        return Pools.createPoolWithResetter(
                new BoundedPool<>(capacity),
                new Pools.Factory<List<T>>() {
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Pools.Resetter<List<T>>() {
                    @Override
                    public void reset(List<T> object) {
                        object.clear();
                    }
                }
        );
    }

    public interface Poolable {

        StateTracker getStateTracker();
    }

    public interface Resetter<T> {

        void reset( T object);
    }

    public interface Factory<T> {
        T create();
    }
}
