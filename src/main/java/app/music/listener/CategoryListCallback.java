/*
 * List callback with the item type fixed to Category; the call order is ListCallback's.
 */
package app.music.listener;

import app.music.item.Category;

public interface CategoryListCallback extends ListCallback<Category> {
}
