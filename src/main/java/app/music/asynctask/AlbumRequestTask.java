/*
 * Runs a server request for albums and hands the status, code, message and list under "albums" to
 * an AlbumResponseListener, with onStart called first.
 */
package app.music.asynctask;

import app.music.item.Album;
import app.music.listener.AlbumResponseListener;

public class AlbumRequestTask extends ServerTask<Album> {
    private final AlbumResponseListener listener;

    public AlbumRequestTask(AlbumResponseListener listener, String request) {
        super(request, "albums", Album.class);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void onPostExecute(Void v) {
        // Called on the main thread once the background read finishes; a status other than "1"
        // means items is still the empty starting list or a partly failed read.
        listener.onEnd(status, code, message, items);
    }
}
