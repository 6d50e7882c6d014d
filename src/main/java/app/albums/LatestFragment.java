/*
 * Asks the server for the newest songs instead of the arguments-based list; paging, playing and
 * error panels come from AllSongsFragment.
 */
package app.albums;

import com.fenrevik.utils.AppState;

/**
 * The newest songs, page by page.
 */
public class LatestFragment extends AllSongsFragment {
    @Override
    protected String request(int page) {
        // Arguments are ignored here; only the "latest" method, the page and the user id go into
        // the request.
        return api.buildRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppState.userInfo.getUserId(), "", null);
    }
}
