package com.belvozo.sahibpunjabiradio.Activities;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_About;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Podcast;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Poscast_Stations;
import com.belvozo.sahibpunjabiradio.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    static <T extends Fragment> T find(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The names that a list shows, once its loopj load has answered (10 s at most). */
    static List<String> names(RecyclerView list, int nameId) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    @Test
    public void podcastTabListsPodcastCategoriesAndOpensOne() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        assertEquals("Podcast", tabs.getTabAt(4).getText().toString());
        tabs.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = (RecyclerView) find(home, Fragment_Podcast.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("[Katha, Interviews]", names(grid, R.id.tv_station_name).toString());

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
        shadowOf(Looper.getMainLooper()).idle();
        Fragment_About about = find(home, Fragment_About.class);
        assertEquals("Version 1.0", ((TextView) about.getView().findViewById(R.id.tv_version)).getText().toString());
        about.getView().findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());

        // drawer row 4, About: the about activity
        home.onItemClick(null, null, 4, 4);
        Intent started = shadowOf(home).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        Constant.HOME_PRESSED = false;
        home.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constant.HOME_PRESSED);
    }
}
