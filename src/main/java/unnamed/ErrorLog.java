/*
 * Fails by throwing IllegalArgumentException with the given message; it never returns normally.
 */
package unnamed;

public final class ErrorLog {
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
