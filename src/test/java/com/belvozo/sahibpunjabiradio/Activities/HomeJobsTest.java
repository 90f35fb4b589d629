/*
 * Drives the home screen with StubServer's streams and podcast files under Robolectric, where no
 * service runs by itself. The services helper plays Android's part: it builds RadiophonyService
 * from start requests, destroys it on stop requests and keeps the latest Notification_Service
 * request for postedNotification. On each check the local waitFor idles the main looper by 50 ms
 * and runs services before testing its condition, so delayed player polling and service starts
 * happen while a condition is awaited. Static Constant flags and the LocalBroadcastManager
 * instance are reset before each test. Afterwards the metadata reader is stopped and any radio
 * service destroyed, since both would outlive a test.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Fragments.AddRemoveStationFragment;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Category;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_MyStation;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Podcast;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Popular;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Poscast_Stations;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Stations;
import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Services.Notification_Service;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.StubServer;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.Wheel.WheelView;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.belvozo.sahibpunjabiradio.Host.find;
import static com.belvozo.sahibpunjabiradio.Host.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs: playing from its lists and its player bar, titles, the end of an item, Back and the drawer, the notification's play/pause, the sleep timer's end. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Base address of the stub server, used to build the own stations' URLs to its podcast files.
     */
    private static String server;
    /**
     * The running RadiophonyService, or null when none has been started or after a stop request.
     * services and stopPlaying keep it in step.
     */
    private ServiceController<RadiophonyService> radio;
    /**
     * The last intent sent to Notification_Service, which postedNotification replays to get a
     * notification to read.
     */
    private Intent notification;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void reset() {
        // Constant's flags are statics shared by screens and services, so every test starts from
        // not playing, not recording and not watching the player.
        Constant.IS_PLAYING = Constant.IS_RECORDING = Constant.IS_RECORDING_ALIVE = Constant.IS_HANDLER_ACTIVE = false;
        Constant.IS_PLAYERACTIVITY = Constant.is_registered = false;
        Constant.STATE_READY = Constant.STATE_ENDED = Constant.STATE_ERROR = false;
        Constant.FROM = Constant.ARTIST_NAME = Constant.ALBUM_NAME = "";
        // a HomeActivity left by another test would hear the sleep timer's end too
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void stopPlaying() {
        // The metadata manager is a singleton, so stopping it here keeps one test's stream titles
        // from reaching the next test.
        AudiostreamMetadataManager.getInstance().stop();
        if (radio != null) {
            radio.destroy();
        }
    }

    /** Android's part: starts and stops RadiophonyService as the app asks; keeps the last notification request. */
    private void services(HomeActivity home) {
        Intent i;
        // Stops are handled before starts. A stop followed by a start in the same round then ends
        // with a fresh service rather than with the new one destroyed.
        while ((i = shadowOf(home).getNextStoppedService()) != null) {
            if (radio != null && i.getComponent().getClassName().equals(RadiophonyService.class.getName())) {
                radio.destroy();
                radio = null;
            }
        }
        while ((i = shadowOf(home).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(RadiophonyService.class.getName())) {
                // Only the first start request builds the service. Later ones reuse it and deliver
                // another onStartCommand, as Android does for a service that is already running.
                if (radio == null) {
                    radio = Robolectric.buildService(RadiophonyService.class, i).create();
                }
                radio.startCommand(0, 1);
            } else if (i.getComponent().getClassName().equals(Notification_Service.class.getName())) {
                // Only the latest request is kept, because each one replaces what the notification
                // shows.
                notification = i;
            }
        }
    }

    /** Host.waitFor that also runs the services and moves the main looper's clock on with the real one (the home screen polls the player on a delay). */
    private boolean waitFor(final HomeActivity home, final Callable<Boolean> condition) {
        return Host.waitFor(() -> {
            // Each check moves the paused main looper's clock by 50 ms, so handlers posted with a
            // delay run as real time passes during the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            services(home);
            return condition.call();
        });
    }

    private boolean started(HomeActivity home) {
        // Playback counts as started once a service exists and its static player has playWhenReady
        // set. The service is built only when services sees the start request.
        return waitFor(home, () -> radio != null && RadiophonyService.exoPlayer.getPlayWhenReady());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(HomeActivity home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    private static void click(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so callers
        // pass only positions on screen. Host.idle then runs the work the click posted.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
    }

    /** Runs the last notification request and gives the posted notification's view. */
    private View postedNotification() {
        Context app = RuntimeEnvironment.getApplication();
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first makes sure the notification found below was posted by this run and not
        // left from before.
        manager.cancelAll();
        Robolectric.buildService(Notification_Service.class, notification).create().startCommand(0, 1);
        // The wait is for the notification under id 2, where the service posts it.
        assertTrue(Host.waitFor(() -> shadowOf(manager).getNotification(2) != null));
        // The notification's remote views are inflated into a throwaway frame so their text views
        // can be read like ordinary views.
        return shadowOf(manager).getNotification(2).contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void playsFromAListWithItsTitlesAndPausesAndResumesFromTheBar() throws Exception {
        HomeActivity home = Host.startHome();
        View bar = home.findViewById(R.id.player_relative);
        View popular = find(home, Fragment_Popular.class).getView();
        RecyclerView list = (RecyclerView) popular.findViewById(R.id.recycler_pager);
        assertEquals("Kirtan Live", names(list, R.id.tv_radio_name).get(0));
        click(list, 0);
        assertTrue(started(home));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Kirtan Live", text(home, R.id.tv_station_name));

        // the stream's title reaches the bar, the constants and the notification
        assertTrue(waitFor(home, () -> text(home, R.id.tv_title).contains("Track")));
        // The artist keeps the space before the dash and the album the space after it. The bar
        // joins them with " - ", so its title has two spaces on each side of the dash.
        assertEquals("Kirtan Live ", Constant.ARTIST_NAME);
        assertTrue(Constant.ALBUM_NAME.matches(" Track \\d+"));
        assertEquals("Kirtan Live  - " + Constant.ALBUM_NAME, text(home, R.id.tv_title));
        View note = postedNotification();
        // In the notification the title view holds the station name, and the station-name view
        // holds the artist.
        assertEquals("Kirtan Live", text(note, R.id.tv_title));
        assertEquals("Kirtan Live ", text(note, R.id.tv_radiostationname));
        // a title that carries a secure link shows without it
        secureTitle();
        // With the link dropped, "Sant Singh - Shabad" splits the same way as the stream's own
        // titles, giving the same doubled spaces.
        assertEquals("Sant Singh  -  Shabad", text(home, R.id.tv_title));
        assertEquals("Sant Singh ", Constant.ARTIST_NAME);

        home.findViewById(R.id.iv_station).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Pausing from the bar clears IS_PLAYING, resets the player to position 0 and hides the
        // bar.
        home.findViewById(R.id.iv_playpause).performClick();
        assertFalse(Constant.IS_PLAYING);
        assertEquals(0, RadiophonyService.exoPlayer.getCurrentPosition());
        assertEquals(View.GONE, bar.getVisibility());
        // the list's play button brings the paused bar back; its artwork opens nothing now
        shadowOf(home).clearNextStartedActivities();
        popular.findViewById(R.id.float_play).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        home.findViewById(R.id.iv_station).performClick();
        // No activity was started, so tapping the artwork while paused opens nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.iv_playpause).performClick();
        assertTrue(Constant.IS_PLAYING);
        // The position passing 0 shows that playback really went on after the resume, not just
        // that the flag was set.
        assertTrue(waitFor(home, () -> RadiophonyService.exoPlayer.getCurrentPosition() > 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        home.findViewById(R.id.iv_station).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // the player screen reads the titles in its turn, with the same link rule
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        // The artist is cleared first, so finding it set again shows the title passed through the
        // reader that is registered now.
        Constant.ARTIST_NAME = "";
        secureTitle();
        assertEquals("Sant Singh ", Constant.ARTIST_NAME);
        assertEquals("Sant Singh  -  Shabad", text(home, R.id.tv_title));
    }

    /** Hands the screen's title reader a stream title that carries a secure link, as a station may send. */
    private static void secureTitle() {
        // The reader is taken from the singleton manager's listener field, so it is whichever
        // screen registered last.
        OnNewMetadataListener reader = ReflectionHelpers.getField(AudiostreamMetadataManager.getInstance(), "listener");
        reader.onNewStreamTitle(Constant.STREAMING_URL, "https://radio.example/now Sant Singh - Shabad");
    }

    @Test
    public void endOfAnItemPlaysTheNextWithReplayElseHidesTheBar() {
        final HomeActivity home = Host.startHome();
        // Saving an empty list clears own stations left by earlier tests, so the list holds only
        // the two added below.
        MyPreference.getInstance(home).saveStation(home, new ArrayList<Model_Stations>());
        // Replay 1 makes the end of an item start the next one. Replay 0, set later, makes the end
        // hide the bar.
        MyPreference.getInstance(home).setReplay(1);
        ListView drawer = (ListView) home.findViewById(R.id.lv_drawer);
        // Drawer row 8 shows the own-stations fragment inside the home screen.
        drawer.performItemClick(null, 8, 8);
        Host.idle();
        View mine = find(home, Fragment_MyStation.class).getView();
        for (String name : new String[]{"One", "Two"}) {
            mine.findViewById(R.id.iv_add).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.et_station_name)).setText(name);
            ((EditText) add.findViewById(R.id.et_station_url)).setText(server + "/podcast/" + (name.equals("One") ? 7 : 8) + ".mp3");
            add.findViewById(R.id.btnsend).performClick();
        }
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_pager);
        // The newest station is listed first, so Two, added last, is at position 0 and One follows
        // it.
        assertEquals("[Two, One]", names(list, R.id.tv_radio_name).toString());
        click(list, 0);
        assertTrue(started(home));
        // own stations are short files here: at the end the next one plays, with the bundled icon
        assertTrue(waitFor(home, () -> Constant.RADIO_STATION_NAME.equals("One")));
        assertEquals("One", text(home, R.id.tv_station_name));
        // An own station carries no artwork of its own, so the bundled icon's path is used.
        assertEquals("image/app_icon_sahib.png", Constant.IMAGE_URL);
        assertTrue(Constant.IS_PLAYING);
        assertEquals(View.VISIBLE, home.findViewById(R.id.player_relative).getVisibility());

        MyPreference.getInstance(home).setReplay(0);
        // With replay off, the end of One stops play and hides the bar, and the station name stays
        // One.
        assertTrue(waitFor(home, () -> !Constant.IS_PLAYING));
        assertEquals(View.GONE, home.findViewById(R.id.player_relative).getVisibility());
        assertEquals("One", Constant.RADIO_STATION_NAME);
    }

    @Test
    public void podcastFromPopularIsWatchedToItsEndAndTheNextPlays() {
        final HomeActivity home = Host.startHome();
        MyPreference.getInstance(home).setReplay(1);
        RecyclerView list = (RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        // Position 3 holds the last popular item, a podcast, so its end wraps round to position 0.
        assertEquals("Katha Part 1", names(list, R.id.tv_radio_name).get(3));
        click(list, 3);
        assertTrue(started(home));
        // the list's next item after the last is its first
        assertTrue(waitFor(home, () -> Constant.RADIO_STATION_NAME.equals("Kirtan Live")));
        // STATE_ENDED is cleared again once the next item has started.
        assertFalse(Constant.STATE_ENDED);
        assertEquals("Kirtan Live", text(home, R.id.tv_station_name));
        // Playing again shows the wrap started the next item, not just renamed the station.
        assertTrue(started(home));
    }

    @Test
    public void playlistStationShowsItsStreamTitles() {
        final HomeActivity home = Host.startHome();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 is Categories; idling lets its fragment load before its list is read.
        Host.idle();
        RecyclerView categories = (RecyclerView) find(home, Fragment_Category.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("Kirtan", names(categories, R.id.tv_station_name).get(0));
        click(categories, 0);
        RecyclerView list = (RecyclerView) find(home, Fragment_Stations.class).getView().findViewById(R.id.recycler_pager);
        // The category's second station is a playlist, whose stream titles the bar should show.
        assertEquals("Kirtan Playlist", names(list, R.id.tv_radio_name).get(1));
        click(list, 1);
        assertTrue(started(home));
        // The bar joins the station name and the stream title the same way as for a plain stream.
        assertTrue(waitFor(home, () -> text(home, R.id.tv_title).matches("Kirtan Playlist  -  Track \\d+")));

    }

    @Test
    public void notificationPlayPauseReachesANewHomeThatWatchesThePodcastEndAgain() {
        // A first home screen is built and fully destroyed, so the one under test is a new
        // instance. That instance must register its own receivers and its own end watch.
        Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = again.get();
        MyPreference.getInstance(home).setReplay(1);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        tabs.getTabAt(4).select();
        Host.idle();
        RecyclerView grid = (RecyclerView) find(home, Fragment_Podcast.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("Katha", names(grid, R.id.tv_station_name).get(0));
        click(grid, 0);
        RecyclerView list = (RecyclerView) find(home, Fragment_Poscast_Stations.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("[Katha Part 1, Katha Part 2]", names(list, R.id.tv_radio_name).toString());
        click(list, 0);
        assertTrue(started(home));

        // Each notification play/pause broadcast toggles playback. The first one pauses, clears
        // IS_PLAYING and hides the bar.
        home.sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        Host.idle();
        assertFalse(Constant.IS_PLAYING);
        assertEquals(View.GONE, home.findViewById(R.id.player_relative).getVisibility());
        // paused, the home screen stops watching the player
        assertTrue(waitFor(home, () -> !Constant.IS_HANDLER_ACTIVE));
        home.sendBroadcast(new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
        Host.idle();
        // The second broadcast resumes play and shows the bar again.
        assertTrue(Constant.IS_PLAYING);
        assertEquals(View.VISIBLE, home.findViewById(R.id.player_relative).getVisibility());

        // back in front, it watches again and plays the next episode at the end
        again.pause().stop().restart().start().resume();
        assertTrue(waitFor(home, () -> Constant.RADIO_STATION_NAME.equals("Katha Part 2")));
        assertEquals("Katha Part 2", text(home, R.id.tv_station_name));
        // The second episode has actually started, not just been named.
        assertTrue(started(home));
    }

    @Test
    public void backAsksBeforeLeavingAndTheDrawerRowsOpenTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first Back shows the exit dialog instead of finishing.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Tapping the dialog's heading closes it and sends the app to the home screen by a
        // CATEGORY_HOME intent, so the activity is left in place.
        exit.findViewById(R.id.tv_heading).performClick();
        assertFalse(exit.isShowing());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        home.onBackPressed();
        final Dialog stay = ShadowDialog.getLatestDialog();
        assertTrue(stay.isShowing());
        // Host.exits reports whether the action would end the app. Tapping No only closes the
        // dialog.
        assertFalse(Host.exits(() -> stay.findViewById(R.id.tv_no).performClick()));
        assertFalse(stay.isShowing());
        assertFalse(home.isFinishing());

        ListView drawer = (ListView) home.findViewById(R.id.lv_drawer);
        // The array is sized 9 so drawer row numbers can index it directly; rows not tried stay
        // null.
        String[] opened = new String[9];
        for (int row : new int[]{1, 2, 3, 6}) {
            drawer.performItemClick(null, row, row);
            Intent intent = shadowOf(home).getNextStartedActivity();
            // Rows that open a web page start an intent with no component, so its data URL is
            // recorded instead of a class name.
            opened[row] = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
        }
        assertEquals("com.belvozo.sahibpunjabiradio.Activities.Settings", opened[1]);
        assertEquals("https://play.google.com/store/apps/details?id=com.belvozo.punjabiradio", opened[2]);
        assertTrue(opened[3].startsWith("https://play.google.com/store/apps/dev?id="));
        assertEquals("com.belvozo.sahibpunjabiradio.Activities.MainActivity", opened[6]);
        // Row 5 shows AddRemoveStationFragment inside the home screen rather than starting an
        // activity.
        drawer.performItemClick(null, 5, 5);
        Host.idle();
        assertTrue(find(home, AddRemoveStationFragment.class).isVisible());
        // Back closes the opened screen rather than asking to leave
        home.onBackPressed();
        Host.idle();
        // The fragment container is hidden again, which shows Back went to the open screen and not
        // to the exit dialog.
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
        drawer.performItemClick(null, 8, 8);
        Host.idle();
        assertTrue(find(home, Fragment_MyStation.class).isVisible());

        home.onBackPressed();
        Host.idle();
        // With no screen left open, Back asks again. Yes ends the app and unregisters the home
        // screen's receivers, which clears is_registered.
        home.onBackPressed();
        final Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(Host.exits(() -> leave.findViewById(R.id.tv_yes).performClick()));
        assertFalse(Constant.is_registered);
    }

    @Test
    public void sleepTimerEndClosesTheApp() {
        MyPreference.getInstance(RuntimeEnvironment.getApplication()).setCount(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SleeperActivity sleeper = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        ((WheelView) sleeper.findViewById(R.id.wheel_minutes)).setCurrentItem(1);
        // Starting the timer uses the duration chosen on the minutes wheel at item 1.
        sleeper.findViewById(R.id.btn_start).performClick();
        // Moving the main looper's clock 61 seconds lets that timer run out. Its end closes the
        // app and also finishes the home screen, which was built before the sleeper.
        assertTrue(Host.exits(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))));
        assertTrue(home.isFinishing());
    }
}
