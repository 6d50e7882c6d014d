/*
 * Joins ServerTask to a ListCallback. onStart is called on the main thread before the request, and
 * onResult after it with the answer's parts.
 */
package app.music.asynctask;

import app.music.item.Item;
import app.music.listener.ListCallback;

/**
 * Asks the server for one list and gives it to its listener.
 */
public class ListTask<T extends Item> extends ServerTask<T> {
    private final ListCallback<T> listener;

    public ListTask(ListCallback<T> listener, String request, String key, Class<T> type) {
        super(request, key, type);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(Void v) {
        // Status is passed as it is, so the callback must check it for "1" before trusting code
        // and items.
        listener.onResult(status, code, message, items);
    }
}
