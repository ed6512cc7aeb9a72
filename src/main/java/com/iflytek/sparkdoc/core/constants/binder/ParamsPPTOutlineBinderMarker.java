package com.iflytek.sparkdoc.core.constants.binder;

/**
 * Marker type selecting the constructor used by the binder's holder.
 */

public final class ParamsPPTOutlineBinderMarker {
}
