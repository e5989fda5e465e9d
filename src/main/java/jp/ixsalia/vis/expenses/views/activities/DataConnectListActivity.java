/*
 * Declares an empty class that has no fields, methods or behaviour.
 */
package jp.ixsalia.vis.expenses.views.activities;

public class DataConnectListActivity {}
