/*
 * Declares a public class with no fields, constructors or methods.
 */
package jp.ixsalia.vis.expenses.setting;

public class TrackerItem {
}
