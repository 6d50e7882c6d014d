/*
 * Base for the Robolectric tests. Before each test it starts an ApiServer on a free port, points
 * AppState.serverUrl at it and resets the static state one test could leave for the next; after
 * each test it stops the server. Its helpers act as a user would (start a screen, choose a drawer
 * item, tap a row) and then settle, so each step's background requests are answered before the
 * test checks anything.
 */
package com.fenrevik.songs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevik.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * Starts the API stand-in on a free port of this machine, points the app at it, and gives the
 * steps a test takes as a user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() then gives the address the app calls.
        server = new ApiServer(0);
        AppState.serverUrl = server.url();
        // Static fields live across tests in one JVM, so without these resets a queue or a login
        // would leak into the next test.
        AppState.playQueue.clear();
        AppState.queuePosition = 0;
        AppState.currentQueueSection = "";
        AppState.isLogged = false;
        AppState.adNetwork = "";
        PlayerService.player = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // runs what the main thread has, until background requests have come back
    protected static void settle() throws Exception {
        // Twenty-five rounds of 20 ms looper time plus 20 ms real sleep, about half a second in
        // all. The sleep lets request threads finish, and the idling runs the callbacks they post.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    // a drawer item chosen
    protected static void nav(MainActivity activity, int item) throws Exception {
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    // the view of the screen added last
    protected static View top(AppCompatActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list; a screen with no fragments would throw.
        return fragments.get(fragments.size() - 1).getView();
    }

    // a finger's tap on a row of a list
    protected static void tap(RecyclerView list, int position) throws Exception {
        // The row must be laid out, because findViewByPosition returns null for rows off screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down then up, one pixel inside the row's top-left corner, so findChildViewUnder
            // finds the row and a tap is detected.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        settle();
    }

    protected static Intent next(Activity activity) {
        // Each call takes the next started intent off the queue, so a second call sees a later one
        // or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    // every text that shows under a view
    protected static ArrayList<String> texts(View view) {
        ArrayList<String> found = new ArrayList<>();
        // Depth-first, with the parent before its children; hidden views fail isShown and add
        // nothing.
        if (view.isShown() && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
