/*
 * Acts as a Kotlin one-argument function that observes a head photo update. Whatever value
 * arrives, it releases the fragment's resources, then presses back on the fragment's activity.
 */
package app.mine;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

// Closes the page once the head photo update result arrives
public final class BackPressCallback extends Lambda implements Function1 {
    public final HeadPhotoChooseFragment fragment;

    public BackPressCallback(HeadPhotoChooseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    public final void onResultClose(Boolean result) {
        fragment.releaseResources();
        ComponentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so only the release runs.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public Object invoke(Object o) {
        onResultClose((Boolean) o);
        return Unit.INSTANCE;
    }
}
