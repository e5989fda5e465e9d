/*
 * Bundles an int code and a message string as public final fields set by the constructor.
 */
package jp.ixsalia.vis.expenses.events;

public class NetWorkErrorEvent {
    public final int code;
    public final String message;

    public NetWorkErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
