/*
 * Contract for tracking open swipe rows, both by position and by layout. Rows can be opened or
 * closed singly, all at once, or all except one, under a Single or Multiple mode.
 */
package view.beetech.com.swipelayout.interfaces;

import java.util.List;

import view.beetech.com.swipelayout.SwipeLayout;
import view.beetech.com.swipelayout.util.Attributes;

public interface SwipeItemMangerInterface {
    void openItem(int position);

    void closeItem(int position);

    void removeShownLayouts(SwipeLayout layout);

    List<Integer> getOpenItems();

    List<SwipeLayout> getOpenLayouts();

    void closeAllItems();

    void closeAllExcept(SwipeLayout layout);

    void setMode(Attributes.Mode mode);

    Attributes.Mode getMode();

    boolean isOpen(int position);
}
