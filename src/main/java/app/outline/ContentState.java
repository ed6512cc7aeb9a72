package app.outline;

/**
 * Where the outline screen's generation stands: nothing yet, the stream running, the stream done.
 */
public enum ContentState {
    /**
     * The state before any generation has begun on the screen.
     */
    NONE,
    GEN_SSE_START,
    GEN_SSE_DONE
}
