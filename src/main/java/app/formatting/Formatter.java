/*
 * Contract mapping an int length and a string to formatted text.
 */
package app.formatting;

public interface Formatter {
    String format(int length, String arg);
}
