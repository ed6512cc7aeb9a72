package com.iflytek.sparkdoc.function.note.fragments;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps an uncaught exception on another thread (a Rx worker, the page's bridge) from ending the
 * test JVM through the App's handler, and fails the test with it instead.
 */
public class NoCrash extends ExternalResource {

    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Override
    protected void before() {
        // Set before each test; crashes are recorded instead of ending the JVM.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @Override
    protected void after() {
        if (!crashes.isEmpty()) {
            // The first crash is the cause; any later ones are only kept in the list.
            throw new AssertionError("uncaught on another thread", crashes.get(0));
        }
    }
}
