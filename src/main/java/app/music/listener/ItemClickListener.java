/*
 * Reports a tap on a list position, or that the list is empty.
 */
package app.music.listener;

public interface ItemClickListener {
    void onItemClick(int position);

    void onEmpty();
}
