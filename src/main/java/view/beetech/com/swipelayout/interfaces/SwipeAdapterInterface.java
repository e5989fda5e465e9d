/*
 * Contract for an adapter that supplies each row's swipe layout id and refreshes its data.
 */
package view.beetech.com.swipelayout.interfaces;

public interface SwipeAdapterInterface {
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();

}
