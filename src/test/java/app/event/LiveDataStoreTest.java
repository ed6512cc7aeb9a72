/*
 * Checks the keyed store of sticky LiveData: getLiveData returns one instance per key,
 * observeSticky replays a value set earlier while observe does not, and the key's entry is dropped
 * when its last observer is destroyed. The Owner lifecycle is driven by hand, so a test can
 * destroy one observer at a chosen moment.
 */
package app.event;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveDataStoreTest {

    /**
     * A lifecycle owner that is RESUMED from construction, so its observers are active at once;
     * ON_DESTROY can then be sent through registry.
     */
    private static final class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        Owner() {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void stickyObserverGetsEarlierValueAndPlainObserverOnlyLaterOnes() {
        LiveDataStore.StickyLiveData<String> data = LiveDataStore.getLiveData("login");
        data.setStickyValue("before");
        // Runs anything setStickyValue queued on the main looper before the observers attach, so
        // before is already stored when they arrive.
        shadowOf(Looper.getMainLooper()).idle();

        Owner owner = new Owner();
        List<String> sticky = new ArrayList<>();
        List<String> plain = new ArrayList<>();
        data.observeSticky(owner, sticky::add);
        data.observe(owner, plain::add);
        // Delivers the sticky replay before after is set, which fixes the order that the sticky
        // list expects.
        shadowOf(Looper.getMainLooper()).idle();
        data.setValue("after");

        assertEquals(List.of("before", "after"), sticky);
        assertEquals(List.of("after"), plain);
    }

    @Test
    public void destroyingAnObserverDropsTheKey() {
        LiveDataStore.StickyLiveData<String> data = LiveDataStore.getLiveData("drop");
        Owner owner = new Owner();
        data.observe(owner, value -> { });
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);

        // A new instance for the same key shows that the store dropped the entry when its only
        // observer was destroyed.
        assertNotSame(data, LiveDataStore.getLiveData("drop"));
    }

    @Test
    public void destroyingOneOfTwoObserversKeepsTheKeyForTheOther() {
        LiveDataStore.StickyLiveData<String> data = LiveDataStore.getLiveData("shared");
        Owner gone = new Owner();
        Owner staying = new Owner();
        List<String> seen = new ArrayList<>();
        data.observe(gone, value -> { });
        data.observe(staying, seen::add);
        gone.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);

        // Looking the key up again must return the instance the remaining observer watches, or
        // seen would stay empty.
        LiveDataStore.<String>getLiveData("shared").setValue("later");
        assertEquals(List.of("later"), seen);
    }
}
