package androidx.databinding;

/**
 * Stand-in for the interface that the data-binding compiler generates into an app that uses data
 * binding (getters of the instance binding adapters; this app has none, so it is empty). The
 * runtime library names it in DataBinderMapper but does not hold it.
 */
public interface DataBindingComponent {
}
