/*
 * Reports a tapped position with a type string; ApiRequester.handleItemClick forwards to it.
 */
package app.music.listener;

public interface ItemClickListener2 {
    void onItemClick(int position, String type);
}
