/*
 * Tracks whether a pooled object has been released. create gives a volatile-flag implementation,
 * and checkNotReleased throws IllegalStateException while the flag is set.
 */
package app.pool;

public abstract class StateTracker {

    public StateTracker() {
    }

    public abstract void setReleased(boolean isReleased);

    public abstract void checkNotReleased();

    public static StateTracker create() {
        return new StateTrackerImpl();
    }

    public static class StateTrackerImpl extends StateTracker {
        /**
         * volatile, so a flag set on one thread is seen by checks on other threads.
         */
        public volatile boolean released;

        public StateTrackerImpl() {
        }

        @Override
        public void setReleased(boolean isReleased) {
            released = isReleased;
        }

        @Override
        public void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
