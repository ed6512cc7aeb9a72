/*
 * Forwards the onStart, onStop and onDestroy lifecycle callbacks to every registered target. The
 * targets are held weakly, so one that nothing else references drops out of the set without a
 * removeListener call.
 */
package app.lifecycle;

import app.collection.CollectionUtils;
import app.glide.GlideTarget;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleDispatcher implements LifecycleCallbacks {
    /**
     * Backed by a WeakHashMap, so membership follows equals and hashCode, and an entry vanishes
     * once its target is garbage collected. The set is not synchronized.
     */
    public final Set<GlideTarget<?>> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public void onStart() {
        for (GlideTarget<?> target : CollectionUtils.toList(listeners)) {
            target.onStart();
        }
    }

    @Override
    public void onStop() {
        for (GlideTarget<?> target : CollectionUtils.toList(listeners)) {
            target.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (GlideTarget<?> target : CollectionUtils.toList(listeners)) {
            target.onDestroy();
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public List<GlideTarget<?>> getListeners() {
        return CollectionUtils.toList(listeners);
    }

    public void addListener(GlideTarget<?> glideTarget) {
        listeners.add(glideTarget);
    }

    public void removeListener(GlideTarget<?> glideTarget) {
        listeners.remove(glideTarget);
    }
}
