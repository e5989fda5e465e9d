/*
 * Callback telling the toolbar whether items are checked and how many.
 */
package jp.ixsalia.vis.expenses.views.interfaces;

public interface OnVisibleToolbarClickListener {
    void onChecked(boolean isChecked, int selectCount);
}
