package com.iflytek.sparkdoc.core.constants.binder;

/**
 * Empty marker type.
 */

public final class BinderMarkerB {
}
