/*
 * Defines Mode, Single or Multiple, which the swipe item manager's setMode and getMode take and
 * return.
 */
package view.beetech.com.swipelayout.util;

public class Attributes {
    public enum Mode {
        Single,
        Multiple
    }
}
