/*
 * Declares ApprovalListActivity as an empty class with no members.
 */
package jp.ixsalia.vis.expenses.views.activities;

public class ApprovalListActivity {}
