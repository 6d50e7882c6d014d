/*
 * A ListTask that reads categories from the "categories" key of the answer.
 */
package app.music.asynctask;

import app.music.item.Category;
import app.music.listener.CategoryListCallback;

public class CategoryListTask extends ListTask<Category> {
    public CategoryListTask(CategoryListCallback listener, String request) {
        super(listener, request, "categories", Category.class);
    }
}
