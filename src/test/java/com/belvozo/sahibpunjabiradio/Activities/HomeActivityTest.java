/*
 * Starts the home screen against StubServer's data and checks what it shows. It covers the eight
 * tabs with the popular stations loaded, the podcast tab's categories and one category's items,
 * and the drawer's two about entries. It also checks that a home-key broadcast sets
 * Constant.HOME_PRESSED. The shared helpers Host.find and Host.names fetch a fragment from the
 * screen and read the labels of a list's rows.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_About;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Podcast;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Poscast_Stations;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Popular;
import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.belvozo.sahibpunjabiradio.Host.find;
import static com.belvozo.sahibpunjabiradio.Host.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * BeforeClass runs once before every test in the class, so the stub server is up before any
     * screen asks it for data.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void startsAsTheLauncherWithItsTabsAndThePopularStations() {
        HomeActivity home = Host.startHome();
        assertFalse(home.isFinishing());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals("[Popular Stations, Categories, Favourites, History, Podcast, Recent Added, Offline, Search]",
                titles.toString());
        // Nothing has been played yet, so the player bar stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.player_relative).getVisibility());
        RecyclerView popular = (RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        // The names and their order come from the stub server's popular list.
        assertEquals("[Kirtan Live, Bhangra FM, Night News, Katha Part 1]", names(popular, R.id.tv_radio_name).toString());
    }

    @Test
    public void podcastTabListsPodcastCategoriesAndOpensOne() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // The podcast tab sits at index 4, matching its place in the title list checked in the
        // first test.
        assertEquals("Podcast", tabs.getTabAt(4).getText().toString());
        tabs.getTabAt(4).select();
        // Selecting a tab posts its work to the main looper. Idling runs that work, so the podcast
        // fragment has its view and rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = (RecyclerView) find(home, Fragment_Podcast.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("[Katha, Interviews]", names(grid, R.id.tv_station_name).toString());

        // Tapping the first category, Katha, opens the stations fragment titled with that category
        // and listing only its two items.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment_Poscast_Stations items = find(home, Fragment_Poscast_Stations.class);
        assertEquals("Katha", ((TextView) items.getView().findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = (RecyclerView) items.getView().findViewById(R.id.recycler_pager);
        assertEquals("[Katha Part 1, Katha Part 2]", names(list, R.id.tv_radio_name).toString());
    }

    @Test
    public void aboutScreensOpenAndHomeKeyIsHeard() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // drawer row 7, User Guide: the about fragment in the frame; its back control hides it
        home.onItemClick(null, null, 7, 7);
        // The fragment transaction is posted, so the looper is idled before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment_About about = find(home, Fragment_About.class);
        assertEquals("Version 1.0", ((TextView) about.getView().findViewById(R.id.tv_version)).getText().toString());
        about.getView().findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());

        // drawer row 4, About: the about activity
        home.onItemClick(null, null, 4, 4);
        // Row 4 starts AboutActivity by intent rather than showing a fragment. The activity is
        // built from that very intent, so it gets the same extras the home screen sent.
        Intent started = shadowOf(home).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        // The flag is reset first, so the later assertion shows that this broadcast set it and no
        // earlier test did.
        Constant.HOME_PRESSED = false;
        // The system sends this action with the reason "homekey" when Home is pressed, and the
        // test sends the same broadcast itself. Idling then delivers it to the home screen's
        // receiver.
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constant.HOME_PRESSED);
    }
}
