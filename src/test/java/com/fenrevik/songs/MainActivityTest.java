/*
 * Checks a plain start: Home is the title, the "New this week" and "Trending" sections from the
 * server's data are shown, and the navigation drawer opens.
 */
package com.fenrevik.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

import java.util.ArrayList;

public class MainActivityTest extends AppTest {
    @Test
    public void startsOnHomeFilledFromTheServer() throws Exception {
        MainActivity activity = start(MainActivity.class, null);
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        ArrayList<String> shown = texts(activity.getWindow().getDecorView());
        // The shown texts are the failure message, so a missing header shows what did appear.
        assertTrue(shown.toString(), shown.contains("New this week"));
        assertTrue(shown.toString(), shown.contains("Trending"));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation.
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
