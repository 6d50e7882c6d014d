/*
 * Runs one server request that can carry an app config and a user, and stores whichever appear in
 * AppState. One constructor builds the "app_details" request from the device id; the other takes
 * any prebuilt request. read replaces the list reading of ServerTask, so items stays empty. The
 * listener gets a single code that is "0" when the request failed.
 */
package app.music.asynctask;

import android.content.Context;

import app.music.item.Item;
import app.music.item.User;
import app.music.listener.ConfigCallback;

import com.fenrevik.utils.ApiRequester;
import com.fenrevik.utils.AppState;

import org.json.JSONObject;

/**
 * Asks the server for the app config, or sends an account request (login, profile,
 * suggestion). A config in the answer goes into AppState, and so does a user.
 */
public class DataTask extends ServerTask<Item> {
    private final ConfigCallback listener;

    public DataTask(Context context, ConfigCallback listener) {
        // The device id, taken from AppState, is the only value given besides the method name.
        this(listener, new ApiRequester(context).buildRequest("app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", AppState.deviceInfo.getId(), null));
    }

    public DataTask(ConfigCallback listener, String request) {
        // The empty key goes unused, because read below does not call super.read.
        super(request, "", Item.class);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject answer) {
        JSONObject config = answer.optJSONObject("config");
        // Each config value is replaced only when a config object is present, and then it is taken
        // through opt* defaults, so missing fields become false or "".
        if (config != null) {
            AppState.isAppUpdate = config.optBoolean("app_update");
            AppState.appVersionCode = config.optString("version_code");
            AppState.appUpdateMessage = config.optString("update_message");
            AppState.adNetwork = config.optString("ad_network");
        }
        JSONObject user = answer.optJSONObject("user");
        if (user != null) {
            // A user object in the answer replaces AppState.userInfo; without one, the old user
            // stays.
            AppState.userInfo = new User(user);
        }
    }

    @Override
    protected void onPostExecute(Void v) {
        // On success the listener gets the server's code; on failure it gets status "0" in that
        // place.
        listener.onEnd(status, status.equals("1") ? code : status, message);
    }
}
