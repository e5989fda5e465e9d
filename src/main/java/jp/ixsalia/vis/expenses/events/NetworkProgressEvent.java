/*
 * Carries one boolean, isStart, in a public non-final field that any holder can change.
 */
package jp.ixsalia.vis.expenses.events;

public class NetworkProgressEvent {
    public boolean isStart;

    public NetworkProgressEvent(boolean isStart){
        this.isStart = isStart;
    }
}
