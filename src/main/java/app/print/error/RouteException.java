/*
 * Unchecked exception carrying only the caller's message, with no cause.
 */
package app.print.error;

public final class RouteException extends RuntimeException {
    public RouteException(String str) {
        super(str);
    }
}
