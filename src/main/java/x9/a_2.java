package x9;

/**
 * Five constants kept in this fixed order.
 */
public enum a_2 {
    MISSING,
    ERROR,
    BUFFER,
    DROP,
    LATEST
}
