/*
 * Tests HomeActivity's list tabs, found by index (0 popular, 1 category, 2 favourites, 3 history,
 * 4 podcast, 5 recent, 7 search), both against StubServer and against the station and category
 * tables used when offline links are on. Rows are clicked to open category station lists, to play
 * stations and fill the player bar, play list and history, to mark favourites and to download a
 * podcast episode through PlayerActivity. Small helpers select a tab and idle the looper, find a
 * tab's fragment by exact class, lay a RecyclerView out so its rows exist, and read text views.
 * The reset before and after each test clears the preference singletons and the static Constant
 * and RadiophonyService state that tests share.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.Model.Model_Category;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.downloader.db.AddCatDao;
import com.belvozo.sahibpunjabiradio.downloader.db.AddStationDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belvozo.sahibpunjabiradio.Host.find;
import static com.belvozo.sahibpunjabiradio.Host.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list tabs through HomeActivity against the stand-in server, or the stored lists when offline links are on. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start RadiophonyService; reset destroys it so no service outlives its
     * test.
     */
    private ServiceController<RadiophonyService> service;

    /** The preference singletons outlive a test's application: each test starts from links off and empty lists. */
    @Before
    @After
    public void reset() {
        MyPreference.getInstance(app).setLink(0);
        MyPreference.getInstance(app).saveFavorites(app, new ArrayList<Model_Stations>());
        HistoryPref.getInstance(app).clear();
        ListPreference.getInstance(app).clear();
        Constant.FROM = "";
        // The chained assignment clears all five static flags in one statement.
        Constant.IS_PLAYING = Constant.IS_RECORDING = Constant.IS_HANDLER_ACTIVE = Constant.STATE_READY
                = Constant.STATE_ERROR = false;
        if (service != null) {
            service.destroy();
        }
        // The static player is cleared so the next test does not reuse one left by this test.
        RadiophonyService.exoPlayer = null;
        // Undoes Host.offline in case the test used it.
        System.setSecurityManager(null);
    }

    private static void select(HomeActivity home, int tab) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Idling runs the work posted by the tab change, so the tab's fragment and view exist when
        // the caller looks them up.
        Host.idle();
    }

    /** The tab's fragment of exactly this class (Fragment_Podcast is a Fragment_Category too). */
    private static <T extends Fragment> T tab(HomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return type.cast(f);
            }
        }
        // Null when no attached fragment has exactly this class.
        return null;
    }

    private static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_pager);
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying the list out at 1000 by 2000 binds view holders for the rows that
        // fit; without a layout the lookup below finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The station name the player bar shows. */
    private static String playerBar(HomeActivity home) {
        return text(home.findViewById(R.id.player_relative), R.id.tv_station_name);
    }

    private static List<String> stationNames(List<Model_Stations> stations) {
        List<String> names = new ArrayList<>();
        for (Model_Stations s : stations) {
            names.add(s.getRadio_name());
        }
        return names;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Runs whatever the click posted before the caller checks the result.
        Host.idle();
    }

    @Test
    public void categoriesOpenTheirStationsWithBackRecentIsNewestFirstAndSearchFiltersByName() {
        HomeActivity home = Host.startHome();
        select(home, 1);
        RecyclerView grid = list(tab(home, Fragment_Category.class));
        assertEquals("[Kirtan, Punjabi Music, News]", names(grid, R.id.tv_station_name).toString());
        // A category row opens Fragment_Stations in fragment_container; its back button must hide
        // the container and remove the fragment.
        row(grid, 0).performClick();
        Host.idle();
        Fragment_Stations stations = find(home, Fragment_Stations.class);
        assertEquals("Kirtan", text(stations.getView(), R.id.tv_title));
        assertEquals("[Kirtan Live, Kirtan Playlist]", names(list(stations), R.id.tv_radio_name).toString());
        stations.getView().findViewById(R.id.iv_back).performClick();
        Host.idle();
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
        assertNull(find(home, Fragment_Stations.class));

        select(home, 5);
        // Recent is the full server order, shown unfiltered in search below, reversed: Interview
        // One is last from the server and first here.
        assertEquals("[Interview One, Katha Part 2, Katha Part 1, Night News, News 24, Folk Playlist, Bhangra FM, "
                        + "Kirtan Playlist, Kirtan Live]",
                names(list(tab(home, Fragment_Recent.class)), R.id.tv_radio_name).toString());

        select(home, 7);
        RecyclerView all = list(tab(home, Search_Fragment.class));
        assertEquals("[Kirtan Live, Kirtan Playlist, Bhangra FM, Folk Playlist, News 24, Night News, Katha Part 1, "
                + "Katha Part 2, Interview One]", names(all, R.id.tv_radio_name).toString());
        // the toolbar's search item
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The search item is expanded first; the query is only set, not submitted, so the list
        // must filter as the text changes, and lowercase "katha" matches "Katha Part 1" and "Katha
        // Part 2".
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("katha", false);
        assertEquals("[Katha Part 1, Katha Part 2]", names(all, R.id.tv_radio_name).toString());
    }

    /**
     * Builds a station like those kept in the station table, with a streaming url under
     * Constant.SERVER.
     */
    private static Model_Stations stored(String id, String name, String catId, String type, String fav) {
        Model_Stations s = new Model_Stations();
        s.setRadio_id(id);
        s.setRadio_name(name);
        s.setCat_id(catId);
        s.setCat_name("Stored " + catId);
        s.setStreaming_url(Constant.SERVER + "/live/" + id);
        s.setRadio_rec("yes");
        s.setType(type);
        s.setRadio_Fav(fav);
        return s;
    }

    private static Model_Category storedCategory(String id, String type) {
        Model_Category c = new Model_Category();
        c.setCat_id(id);
        c.setCat_name("Stored " + id);
        c.setCat_image_url("cat.png");
        c.setCat_type(type);
        return c;
    }

    @Test
    public void offlineLinksListTheStoredStationsAndCategories() {
        // what Settings stores when its offline links switch is turned on
        List<Model_Stations> stations = new ArrayList<>();
        // Stations 1 to 8 are radio stations in category 31 and 9 to 11 are podcasts in category
        // 32; favourite is "yes" for 3, 6 and 9, the only ones the popular tab lists below.
        for (int i = 1; i <= 11; i++) {
            stations.add(stored("" + i, "Stored Station " + i, i <= 8 ? "31" : "32", i <= 8 ? "radio" : "podcast",
                    i % 3 == 0 ? "yes" : "no"));
        }
        new AddStationDao(app).add_data(stations);
        List<Model_Category> categories = new ArrayList<>();
        categories.add(storedCategory("31", "radio"));
        categories.add(storedCategory("32", "podcast"));
        new AddCatDao(app).add_data(categories);
        MyPreference.getInstance(app).setLink(1);

        HomeActivity home = Host.startHome();
        assertEquals("[Stored Station 3, Stored Station 6, Stored Station 9]",
                names(list(tab(home, Fragment_Popular.class)), R.id.tv_radio_name).toString());
        select(home, 1);
        RecyclerView grid = list(tab(home, Fragment_Category.class));
        assertEquals("[Stored 31]", names(grid, R.id.tv_station_name).toString());
        row(grid, 0).performClick();
        Host.idle();
        // All 8 stations of category 31.
        assertEquals(8, names(list(find(home, Fragment_Stations.class)), R.id.tv_radio_name).size());
        find(home, Fragment_Stations.class).getView().findViewById(R.id.iv_back).performClick();
        Host.idle();

        select(home, 4);
        RecyclerView podcasts = list(tab(home, Fragment_Podcast.class));
        assertEquals("[Stored 32]", names(podcasts, R.id.tv_station_name).toString());
        row(podcasts, 0).performClick();
        Host.idle();
        // Category 32 opens its three podcast stations, 9 to 11.
        assertEquals("[Stored Station 9, Stored Station 10, Stored Station 11]",
                names(list(find(home, Fragment_Poscast_Stations.class)), R.id.tv_radio_name).toString());
        find(home, Fragment_Poscast_Stations.class).getView().findViewById(R.id.iv_back).performClick();
        Host.idle();

        select(home, 5);
        List<String> recent = names(list(tab(home, Fragment_Recent.class)), R.id.tv_radio_name);
        // Recent shows 10 of the 11 stations, newest first: station 11 at the top down to station
        // 2, so station 1 is left out.
        assertEquals(10, recent.size());
        assertEquals("Stored Station 11", recent.get(0));
        assertEquals("Stored Station 2", recent.get(9));
        select(home, 7);
        // Search lists all 11 stored stations.
        assertEquals(11, names(list(tab(home, Search_Fragment.class)), R.id.tv_radio_name).size());
    }

    @Test
    public void playingFromRowsFillsThePlayerBarPlayListAndHistoryNewestFirstOneRowEach() throws InterruptedException {
        HomeActivity home = Host.startHome();
        RecyclerView popular = list(tab(home, Fragment_Popular.class));
        List<String> shown = names(popular, R.id.tv_radio_name);
        row(popular, 1).performClick();
        Host.idle();
        // the host creates the service the row started, as Android would
        service = Robolectric.buildService(RadiophonyService.class).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> Constant.STATE_READY));
        // Row 1 is the station with id 3, so the stream url ends in /live/3.
        assertEquals(Constant.SERVER + "/live/3", Constant.STREAMING_URL);
        assertEquals(View.VISIBLE, home.findViewById(R.id.player_relative).getVisibility());
        assertEquals("Bhangra FM", playerBar(home));
        assertEquals("popular", Constant.FROM);
        // The play list saved is the popular list exactly as shown, and the current position is
        // the clicked row, 1.
        assertEquals(shown, stationNames(ListPreference.getInstance(app).getList(app)));
        assertEquals(1, Constant.CURRENT_POSITION);
        assertEquals("[Bhangra FM]", stationNames(HistoryPref.getInstance(app).getFavorites(app)).toString());

        // a podcast among the popular stations plays as a podcast
        row(popular, 3).performClick();
        Host.idle();
        assertEquals("podcast", Constant.FROM);
        assertEquals("Katha Part 1", playerBar(home));

        // The short sleep gives each play a later time; the order 0, 1, 0, 1, 0 leaves Kirtan Live
        // newest, then Bhangra FM, then Katha Part 1, with each station in one row only.
        for (int position : new int[]{0, 1, 0, 1, 0}) {
            Thread.sleep(5);
            row(popular, position).performClick();
            Host.idle();
        }
        select(home, 3);
        Fragment_History history = tab(home, Fragment_History.class);
        RecyclerView played = list(history);
        assertEquals("[Kirtan Live, Bhangra FM, Katha Part 1]", names(played, R.id.tv_radio_name).toString());
        assertTrue(text(row(played, 2), R.id.tv_time).matches("00:00:0\\d"));

        // Playing Bhangra FM from history keeps FROM as "popular" and moves its row to the top.
        row(played, 1).performClick();
        Host.idle();
        assertEquals("Bhangra FM", playerBar(home));
        assertEquals("popular", Constant.FROM);
        assertEquals("[Bhangra FM, Kirtan Live, Katha Part 1]", names(played, R.id.tv_radio_name).toString());

        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, played.getAdapter().getItemCount());
        assertNull(HistoryPref.getInstance(app).getFavorites(app));
    }

    @Test
    public void favouritesAreMarkedFromRowsAndTheFavouritesTabPlaysAndRemovesThem() {
        HomeActivity home = Host.startHome();
        RecyclerView popular = list(tab(home, Fragment_Popular.class));
        names(popular, R.id.tv_radio_name);
        // Row 0 is tapped once and row 1 twice, so row 1 is marked and unmarked and only Kirtan
        // Live stays a favourite.
        click(row(popular, 0), R.id.iv_fav);
        click(row(popular, 1), R.id.iv_fav);
        click(row(popular, 1), R.id.iv_fav);
        assertEquals("[Kirtan Live]", stationNames(MyPreference.getInstance(app).getFavorites(app)).toString());
        // The filled icon shows on the favourite row and the plain one on the other.
        assertEquals(R.drawable.ic_fav_fill, shadowOf(((android.widget.ImageView) row(popular, 0).findViewById(R.id.iv_fav))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_fav, shadowOf(((android.widget.ImageView) row(popular, 1).findViewById(R.id.iv_fav))
                .getDrawable()).getCreatedFromResId());
        // a recording marked as favourite in the player carries the bundled icon's asset path
        Model_Stations recording = new Model_Stations();
        recording.setRadio_id("rec1");
        recording.setRadio_name("Evening Recording");
        recording.setType("recording");
        recording.setRadio_image("image/app_icon_sahib.png");
        recording.setStreaming_url("/sdcard/SahibPunjabiRadio/Evening Recording.mp3");
        // Added straight to the favourites store, after Kirtan Live, so it is the second
        // favourites row.
        MyPreference.getInstance(app).addFavorite(app, recording);

        select(home, 2);
        RecyclerView favourites = list(tab(home, Fragment_Favourites.class));
        assertEquals("[Kirtan Live, Evening Recording]", names(favourites, R.id.tv_radio_name).toString());
        // Taken before the click, so the new history entry's time must be at least this value.
        long before = System.currentTimeMillis();
        row(favourites, 0).performClick();
        Host.idle();
        assertEquals("Kirtan Live", playerBar(home));
        assertEquals("popular", Constant.FROM);
        // the history entry carries the time it was played
        assertTrue(HistoryPref.getInstance(app).getFavorites(app).get(0).getCurrent_time() >= before);

        row(favourites, 1).performClick();
        Host.idle();
        // The recording plays as a recording, with its asset path used as the image.
        assertEquals("recording", Constant.FROM);
        assertEquals("image/app_icon_sahib.png", Constant.IMAGE_URL);

        // Unmarking row 0 removes Kirtan Live from the tab and from the store.
        click(row(favourites, 0), R.id.iv_fav);
        assertEquals("[Evening Recording]", names(favourites, R.id.tv_radio_name).toString());
        assertEquals("[Evening Recording]", stationNames(MyPreference.getInstance(app).getFavorites(app)).toString());
    }

    @Test
    public void aPodcastDownloadedFromItsCategoryRowShowsProgressAndItsDoneState() {
        // The download service is bound before Home starts.
        Host.bindDownloadService();
        ActivityController<HomeActivity> controller = Host.startHomeController();
        HomeActivity home = controller.get();
        select(home, 4);
        row(list(tab(home, Fragment_Podcast.class)), 0).performClick();
        Host.idle();
        Fragment_Poscast_Stations katha = find(home, Fragment_Poscast_Stations.class);
        RecyclerView episodes = list(katha);
        names(episodes, R.id.tv_radio_name);
        // Before any download the first episode's download icon is hidden.
        assertEquals(View.INVISIBLE, row(episodes, 0).findViewById(R.id.iv_Download).getVisibility());

        // play the first episode, open the player and download it there
        row(episodes, 0).performClick();
        service = Robolectric.buildService(RadiophonyService.class).create().startCommand(0, 1);
        Host.idle();
        // Home is paused and stopped while the player is in front, and resumed when it closes, as the host does
        katha.getView().findViewById(R.id.iv_player).performClick();
        controller.pause();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        controller.stop();
        player.get().findViewById(R.id.iv_rec).performClick();
        // The record button asks first; the yes button starts the download to the file below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // Where the downloaded episode is saved; the test waits until it exists.
        File file = new File(Environment.getExternalStorageDirectory(), "SahibPunjabiRadio/Offline podcast/Katha Part 1.mp3");
        assertTrue(Host.waitFor(() -> file.exists()));
        player.pause();
        controller.restart().resume();
        long resumed = System.currentTimeMillis();
        player.stop().destroy();
        // Home's resume starts its bar's one-second timer, which must fire before this test ends
        Host.waitFor(() -> System.currentTimeMillis() - resumed > 1500);

        // Back on Home, the first row shows the download icon and "100%", while row 1 stays
        // untouched.
        assertTrue(Host.waitFor(() -> row(episodes, 0).findViewById(R.id.iv_Download).getVisibility() == View.VISIBLE));
        assertEquals("100%", text(row(episodes, 0), R.id.tv_progress));
        assertEquals(View.INVISIBLE, row(episodes, 1).findViewById(R.id.iv_Download).getVisibility());

        katha.getView().findViewById(R.id.iv_back).performClick();
        Host.idle();
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
        assertNull(find(home, Fragment_Poscast_Stations.class));
        // opened again, the category shows the episode on disk as downloaded
        row(list(tab(home, Fragment_Podcast.class)), 0).performClick();
        Host.idle();
        RecyclerView reopened = list(find(home, Fragment_Poscast_Stations.class));
        names(reopened, R.id.tv_radio_name);
        assertEquals(View.VISIBLE, row(reopened, 0).findViewById(R.id.iv_Download).getVisibility());
        assertEquals(View.INVISIBLE, row(reopened, 1).findViewById(R.id.iv_Download).getVisibility());
    }

    @Test
    public void offlineTheListsOfferTheirReloadPanelAndADownloadErrorBeforeAnyListIsHarmless() {
        Host.offline();
        HomeActivity home = Host.startHome();
        // Tab indices and fragment classes are paired by position.
        int[] tabs = {0, 1, 5, 7};
        List<Class<? extends Fragment>> types = Arrays.asList(Fragment_Popular.class, Fragment_Category.class,
                Fragment_Recent.class, Search_Fragment.class);
        for (int i = 0; i < tabs.length; i++) {
            select(home, tabs[i]);
            final View view = tab(home, types.get(i)).getView();
            assertTrue(types.get(i).getSimpleName(),
                    Host.waitFor(() -> view.findViewById(R.id.relative).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, view.findViewById(R.id.avi).getVisibility());
            // A downloader broadcast with type 6 and a url that matches no row is sent while each
            // tab is shown; the test only requires that nothing throws.
            home.sendBroadcast(new Intent("com.example.downloader.receiver").putExtra("type", 6).putExtra("url", "x"));
            Host.idle();
        }
    }

    @Test
    public void favouritesEmptiedElsewhereShowNoRowsAfterARefreshAndHistoryReloadStopsItsIndicator() {
        MyPreference.getInstance(app).addFavorite(app, stored("1", "Stored Station 1", "31", "radio", "yes"));
        HomeActivity home = Host.startHome();
        select(home, 2);
        Fragment_Favourites favourites = tab(home, Fragment_Favourites.class);
        assertEquals("[Stored Station 1]", names(list(favourites), R.id.tv_radio_name).toString());
        // The favourites are emptied outside the tab, so only the refresh can show the change.
        MyPreference.getInstance(app).saveFavorites(app, new ArrayList<Model_Stations>());
        favourites.onRefresh();
        RecyclerView rows = list(favourites);
        // The list is laid out again so that any stale row would show up as a child.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(0, rows.getChildCount());

        select(home, 3);
        View history = tab(home, Fragment_History.class).getView();
        // The history reload must show the reload panel and stop the loading indicator.
        history.findViewById(R.id.iv_reload).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.relative).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void recentWatchesDownloadsOnceAfterThePauseAndResumeOfHome() {
        ActivityController<HomeActivity> controller = Host.startHomeController();
        select(controller.get(), 5);
        // After Home is paused and resumed, exactly one Fragment_Recent.MyReceiver must be
        // registered: none lost and none added twice.
        controller.pause().resume();
        int receivers = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof Fragment_Recent.MyReceiver) receivers++;
        }
        assertEquals(1, receivers);
    }
}
