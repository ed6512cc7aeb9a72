package speech.engine;

/**
 * The "status" of a dictation audio frame: 0 the first frame (it carries the common and business
 * parameters), 1 a middle frame, 2 the last frame.
 */
public enum FrameStatus {
    STATUS_FIRST_FRAME(0),
    STATUS_CONTINUE_FRAME(1),
    STATUS_LAST_FRAME(2);

    private final int value;

    FrameStatus(int value) {
        this.value = value;
    }

    /**
     * The integer sent as the frame's "status" field: 0, 1 or 2.
     */
    public int getValue() {
        return value;
    }
}
