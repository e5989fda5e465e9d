/*
 * Declares an empty class with no members, superclass or interfaces.
 */
package jp.ixsalia.vis.expenses.views.activities;

public class ApplicationListActivity {
}
