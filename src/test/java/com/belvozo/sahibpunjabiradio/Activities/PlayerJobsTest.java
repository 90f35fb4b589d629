/*
 * Drives PlayerActivity under Robolectric the way a user reaches it. A row in a HomeActivity list
 * is tapped, serve turns the recorded service starts into running RadiophonyService and
 * Notification_Service instances, and openPlayer taps the bottom bar's artwork and builds the
 * PlayerActivity that its intent names. The tests then check playback, seeking, recording,
 * downloading, the sleep timer, the menu and the notification. Each test relies on the @Before
 * reset of preference singletons and Constant flags, and on the @After teardown of every
 * controller in players and of the static ExoPlayer. The held controller lets a test delay a
 * station's prepare until it calls held.startCommand.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_About;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Category;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Favourites;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_MyStation;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Popular;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Recent;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Stations;
import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Services.Notification_Service;
import com.belvozo.sahibpunjabiradio.StubServer;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.Wheel.WheelView;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.belvozo.sahibpunjabiradio.Host.find;
import static com.belvozo.sahibpunjabiradio.Host.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayerActivity as a user reaches it: a list row plays a station, the bottom bar's artwork opens the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * The Robolectric application, through whose shadow serve and the tests read the services and
     * activities that were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Held back by the host until a test lets the station prepare (see serve). */
    private ServiceController<RadiophonyService> held;
    /**
     * Every PlayerActivity controller built here, so closePlayers can tear each one down; a test
     * that destroys one itself removes it from this list first.
     */
    private final List<ActivityController<PlayerActivity>> players = new ArrayList<>();

    /** Robolectric keeps statics from test to test: the app's preference singletons would keep an earlier app's. */
    @Before
    public void freshState() {
        // Nulling the cached instance makes the next getInstance build a new object for this
        // test's application instead of returning one bound to an earlier test's.
        ReflectionHelpers.setStaticField(MyPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(ListPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(HistoryPref.class, "instance", null);
        // These statics are asserted directly (IS_PLAYING, IS_RECORDING_ALIVE); a true left from
        // an earlier test would make those assertions pass or fail for the wrong reason.
        Constant.IS_PLAYING = Constant.IS_RECORDING = Constant.IS_RECORDING_ALIVE = false;
        // Clearing the stream state flags keeps a test from seeing an earlier stream's ready,
        // ended or error state.
        Constant.STATE_READY = Constant.STATE_ENDED = Constant.STATE_ERROR = false;
    }

    /** The players' timers and the stream outlive the test's Android: they must not reach the next test. */
    @After
    public void closePlayers() {
        for (ActivityController<PlayerActivity> player : players) {
            // Each controller goes through pause, stop and destroy in that order, the lifecycle a
            // real finish runs, so the activity's own teardown can end its timers.
            player.pause().stop().destroy();
        }
        // exoPlayer is a static on RadiophonyService and stays null when no station was served, so
        // it is released only when present.
        if (RadiophonyService.exoPlayer != null) {
            RadiophonyService.exoPlayer.release();
        }
    }

    /**
     * The host's part: Robolectric only records startService, so the services that the app started are made here;
     * with hold, the station's service is created but its start (the preparing) waits for the test's
     * held.startCommand.
     */
    private void serve(boolean hold) {
        Intent intent;
        // Drains every start request Robolectric recorded since the last call;
        // getNextStartedService returns null once none are left, so calling serve when nothing was
        // started does nothing.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(RadiophonyService.class.getName())) {
                // held is overwritten on each station start, so after the drain it is the most
                // recent RadiophonyService; create runs onCreate, and the start command that
                // prepares the stream depends on hold.
                held = Robolectric.buildService(RadiophonyService.class, intent).create();
                if (!hold) {
                    // startCommand(0, 1) delivers onStartCommand with no flags and start id 1.
                    held.startCommand(0, 1);
                }
            } else if (name.equals(Notification_Service.class.getName())) {
                // The notification service is always created and started at once, never held.
                Robolectric.buildService(Notification_Service.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private void playRow(RecyclerView list, int row, boolean hold) {
        // The row must already be laid out: findViewHolderForAdapterPosition returns null for a
        // position without a view holder, and this line would then throw.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        serve(hold);
        if (!hold) {
            // Without a hold the station is prepared, so the test waits until ExoPlayer has
            // buffered data, meaning the stream really flows before the caller goes on.
            assertTrue(Host.waitFor(() -> RadiophonyService.exoPlayer.getBufferedPosition() > 0));
        }
    }

    /** Taps the bottom bar's artwork, and starts the activity that it asks for. */
    private PlayerActivity openPlayer(HomeActivity home) {
        home.findViewById(R.id.iv_station).performClick();
        // Robolectric only records startActivity, so the intent is taken from the shadow and
        // checked to name PlayerActivity before a real activity is built from it, extras included.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible; keeping the
        // controller in players lets closePlayers tear it down.
        players.add(Robolectric.buildActivity(PlayerActivity.class, started).setup());
        return players.get(players.size() - 1).get();
    }

    /**
     * Host.idle runs the work the tab selection queued, so the fragment's view exists when its
     * recycler_pager list is looked up.
     */
    private static RecyclerView tab(HomeActivity home, int index, Class<? extends android.support.v4.app.Fragment> type) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
        Host.idle();
        return (RecyclerView) find(home, type).getView().findViewById(R.id.recycler_pager);
    }

    /** The player's updates once a second start from a java.util.Timer after 2 s of real time. */
    private static void updatesStart() {
        // Real wall-clock time has to pass because a java.util.Timer runs on its own thread and
        // ignores Robolectric's paused main-looper clock; 2500 ms gives the 2 s first delay a 500
        // ms margin.
        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception, so callers need no throws clause and
            // the test fails instead of going on early.
            throw new IllegalStateException(e);
        }
        // Whatever the timer's tick posted to the main looper runs here, before the caller reads
        // the views.
        Host.idle();
    }

    private static void seconds(long n) {
        // Moves only the main looper's fake clock by n seconds, running the Handler work due in
        // that span; Timer threads and real time are untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static String text(PlayerActivity player, int id) {
        // Reads the view's current text as a String so that assertEquals can compare it.
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Marks Popular rows 0 and 3 as favourites, so the Favourites tab lists those two in Popular's
     * order; the test then plays the first one, pauses and resumes it, steps next and previous
     * through that two-item list, and raises the volume.
     */
    @Test
    public void playsPausesStepsThroughTheFavouritesAndSetsTheVolume() {
        HomeActivity home = Host.startHome();
        RecyclerView popular = (RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        // The tests rely on this order of four stations when they pick rows 0, 1 and 3.
        assertEquals("[Kirtan Live, Bhangra FM, Night News, Katha Part 1]", names(popular, R.id.tv_radio_name).toString());
        popular.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_fav).performClick();
        popular.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_fav).performClick();
        RecyclerView favourites = tab(home, 2, Fragment_Favourites.class);
        assertEquals("[Kirtan Live, Katha Part 1]", names(favourites, R.id.tv_radio_name).toString());
        playRow(favourites, 0, false);
        PlayerActivity player = openPlayer(home);
        assertEquals("Kirtan Live", text(player, R.id.tv_station_name));
        // a stream title whose artist part holds a regex sign ("*NSYNC") shows as artist - song
        OnNewMetadataListener reader = ReflectionHelpers.getField(AudiostreamMetadataManager.getInstance(), "listener");
        // The listener is taken from the metadata manager by reflection and given a title
        // directly, so the parsing is checked without a stream sending one; the first argument is
        // the playing station's URL.
        reader.onNewStreamTitle(Constant.STREAMING_URL, "NSYNC - Bye Bye Bye&artist=*NSYNC");
        // The expected form is the artist, two spaces, a dash, two spaces, then the song.
        assertEquals("NSYNC  -  Bye Bye Bye", text(player, R.id.tv_artist));

        // pause and play again: the stream stops and starts again
        player.findViewById(R.id.iv_playupause).performClick();
        assertFalse(Constant.IS_PLAYING);
        // Pause is expected to drop the stream's buffer, not only to halt output, so the buffered
        // position falls back to 0.
        assertEquals(0, RadiophonyService.exoPlayer.getBufferedPosition());
        assertEquals(R.drawable.play_btn, picture(player.findViewById(R.id.iv_playupause)));
        // While paused, the home screen's player_relative bar is expected to be hidden; it returns
        // on play.
        assertEquals(View.GONE, home.findViewById(R.id.player_relative).getVisibility());
        player.findViewById(R.id.iv_playupause).performClick();
        // Playing again buffers from scratch, so the test waits for data before it checks
        // IS_PLAYING.
        assertTrue(Host.waitFor(() -> RadiophonyService.exoPlayer.getBufferedPosition() > 0));
        assertTrue(Constant.IS_PLAYING);
        assertEquals(View.VISIBLE, home.findViewById(R.id.player_relative).getVisibility());

        // next: the podcast episode, with its download button and progress row; the bar follows
        player.findViewById(R.id.iv_forward).performClick();
        // Next asks for a new station start, and serve turns that request into a running service.
        serve(false);
        assertEquals("Katha Part 1", text(player, R.id.tv_station_name));
        assertEquals("Katha Part 1", ((TextView) home.findViewById(R.id.tv_station_name)).getText().toString());
        // On the podcast the action bar title changes and the recording and seek rows appear; on a
        // live station both rows are hidden.
        assertEquals("Podcast Player", player.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, player.findViewById(R.id.relative_recording).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.relative_seek).getVisibility());
        // previous: the live station again, without the podcast's rows
        player.findViewById(R.id.iv_backward).performClick();
        serve(false);
        assertEquals("Kirtan Live", text(player, R.id.tv_station_name));
        assertEquals(View.GONE, player.findViewById(R.id.relative_recording).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.relative_seek).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.relative).getVisibility());

        // the volume key moves the volume bar and the music stream
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is read first, so the expected value after one key press is that volume plus
        // one.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The key goes through the activity's dispatchKeyEvent, which is expected to raise
        // STREAM_MUSIC by one and to move volume_seek_bar to the same value.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume + 1, ((SeekBar) player.findViewById(R.id.volume_seek_bar)).getProgress());
    }

    /**
     * With auto next off, the episode's prepare is held until the player's first timer tick has
     * shown a zero length. The test then checks that the total time and the seek range fill in
     * once the duration arrives, that a drag seeks, and that after the end, forward wraps from the
     * last row to the first.
     */
    @Test
    public void seeksInAPodcastWhoseLengthIsKnownLateAndStepsOnAfterItsEnd() throws Exception {
        HomeActivity home = Host.startHome();
        // Settings' auto next off
        MyPreference.getInstance(app).setReplay(0);
        RecyclerView popular = (RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("Katha Part 1", names(popular, R.id.tv_radio_name).get(3));
        // the episode's service is created, but its file answers only after the player's first 2 s (a slow network)
        playRow(popular, 3, true);
        PlayerActivity player = openPlayer(home);
        assertEquals(View.VISIBLE, player.findViewById(R.id.relative_seek).getVisibility());
        updatesStart();
        // No duration is known yet, so the total still reads zero.
        assertEquals("00:00:00", text(player, R.id.tv_total_time));
        // Only now does the service prepare the episode.
        held.startCommand(0, 1);
        // the file opens on the player's threads; the main thread waits
        for (int i = 0; i < 200 && RadiophonyService.exoPlayer.getDuration() == -1; i++) Thread.sleep(50);
        // One more second lets the next update read the duration that has just become known.
        seconds(1);
        // 64 frames of 24 ms
        assertEquals("00:00:01", text(player, R.id.tv_total_time));
        SeekBar seek = (SeekBar) player.findViewById(R.id.seek_playback);
        // 1536 is 64 × 24, the episode's length in milliseconds, which shows as 00:00:01 above;
        // the seek bar's maximum is expected to equal that length.
        assertEquals(1536, seek.getMax());

        // the user drags the bar to 1 s
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1000, true);
        // The listener is called directly with fromUser true, as a drag would call it, so the
        // player must then be at or past 1000 ms.
        assertTrue(RadiophonyService.exoPlayer.getCurrentPosition() >= 1000);
        seconds(1);
        // After a second of updates the elapsed label reads 00:00:01.
        assertEquals("00:00:01", text(player, R.id.tv_starttime_progress));

        // the end stops it; next plays the list's next station (after the last, the first)
        assertTrue(Host.waitFor(() -> {
            // Each poll moves the main clock a second, so the player's updates keep running until
            // the episode's end clears IS_PLAYING.
            seconds(1);
            return !Constant.IS_PLAYING;
        }));
        // Katha Part 1 is row 3, the last of four, so forward wraps to row 0, Kirtan Live.
        player.findViewById(R.id.iv_forward).performClick();
        serve(false);
        assertTrue(Host.waitFor(() -> RadiophonyService.exoPlayer.getBufferedPosition() > 0));
        // Two seconds of main-looper time let the player's updates show the new station and the
        // pause icon.
        seconds(2);
        assertEquals("Kirtan Live", text(player, R.id.tv_station_name));
        assertTrue(Constant.IS_PLAYING);
        assertEquals(R.drawable.pause_btn, picture(player.findViewById(R.id.iv_playupause)));
    }

    /**
     * An episode ends in the player, and the user goes back home and starts another from Recent
     * while its prepare is held. The home screen must treat the new one as playing, not as the one
     * that ended.
     */
    @Test
    public void episodeStartedAfterOneEndedInThePlayerPlaysOn() {
        HomeActivity home = Host.startHome();
        MyPreference.getInstance(app).setReplay(0);
        playRow((RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager), 3, false);
        PlayerActivity player = openPlayer(home);
        assertTrue(Host.waitFor(() -> {
            seconds(1);
            return !Constant.IS_PLAYING;
        }));
        // back on the home screen, another episode
        player.onBackPressed();
        // The controller is taken out of players before it is destroyed here, so closePlayers does
        // not destroy it a second time.
        players.remove(0).pause().stop().destroy();
        RecyclerView recent = tab(home, 5, Fragment_Recent.class);
        // Row 0 of Recent is expected to be Interview One, the episode started next.
        assertEquals("Interview One", names(recent, R.id.tv_radio_name).get(0));
        // held while the home screen's first updates run (a java.util.Timer after 1 s of real time)
        playRow(recent, 0, true);
        // Real time passes while the start is still held, so the home screen's timer runs its
        // first updates against an episode that is not yet prepared.
        updatesStart();
        seconds(2);
        // Though still unprepared, the new episode counts as playing and the home bar stays
        // visible; the earlier episode's end must not reset this.
        assertTrue(Constant.IS_PLAYING);
        assertEquals(View.VISIBLE, home.findViewById(R.id.player_relative).getVisibility());
        held.startCommand(0, 1);
        assertTrue(Host.waitFor(() -> RadiophonyService.exoPlayer.getBufferedPosition() > 0));
        // The service's current station shows that the held start led to Interview One rather than
        // to the episode that ended.
        assertEquals("Interview One", RadiophonyService.getInstance().getPlayingRadioStation().getRadio_name());
    }

    /** Taps the record button and lets the stream run into the recording until it holds enough to be saved. */
    private static File record(PlayerActivity player) {
        player.findViewById(R.id.iv_rec).performClick();
        // The first tap starts the recording, and the flag turns true at once.
        assertTrue(Constant.IS_RECORDING_ALIVE);
        // Each call records into the same temp file at Constant.DOWNLOAD_PATH, so a later call
        // replaces what an earlier one left.
        File temp = new File(Constant.DOWNLOAD_PATH);
        // More than 3000 bytes is the floor this test sets for a recording that is big enough to
        // save.
        assertTrue(Host.waitFor(() -> temp.length() > 3000));
        // Three more main-clock seconds let the recording run on before the second tap stops it.
        seconds(3);
        player.findViewById(R.id.iv_rec).performClick();
        assertFalse(Constant.IS_RECORDING_ALIVE);
        return temp;
    }

    @Test
    public void recordsAPlaylistStationSavesItByNameOrDiscardsIt() {
        HomeActivity home = Host.startHome();
        RecyclerView popular = (RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("Bhangra FM", names(popular, R.id.tv_radio_name).get(1));
        playRow(popular, 1, false);
        openPlayer(home).findViewById(R.id.iv_rec).performClick();
        assertEquals("Recording feature is not available for this station due to Copyright", ShadowToast.getTextOfLatestToast());
        assertFalse(Constant.IS_RECORDING_ALIVE);

        // Tab 1 holds the categories; its first row, Kirtan, opens Fragment_Stations with that
        // category's two stations.
        RecyclerView categories = tab(home, 1, Fragment_Category.class);
        assertEquals("Kirtan", names(categories, R.id.tv_station_name).get(0));
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.idle();
        RecyclerView kirtan = (RecyclerView) find(home, Fragment_Stations.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("[Kirtan Live, Kirtan Playlist]", names(kirtan, R.id.tv_radio_name).toString());
        playRow(kirtan, 1, false);
        PlayerActivity player = openPlayer(home);

        // recorded, named and saved as *<name>.mp3 beside the other recordings
        long started = SystemClock.elapsedRealtime();
        File temp = record(player);
        // length is the real time the recording ran, in milliseconds; it is given to the metadata
        // shadow as the saved file's duration.
        long length = SystemClock.elapsedRealtime() - started;
        Dialog naming = ShadowDialog.getLatestDialog();
        EditText name = (EditText) naming.findViewById(R.id.et_filename);
        // The suggested name begins with the station's name and a dash.
        assertTrue(name.getText().toString().startsWith("Kirtan Playlist-"));
        name.setText("Morning");
        // The saved copy sits in the temp file's folder under the typed name, with a leading
        // asterisk and .mp3.
        File saved = new File(temp.getParentFile(), "*Morning.mp3");
        // the host's part: Robolectric reads no length from a media file; the copy has the recording's
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(saved.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
        naming.findViewById(R.id.tv_yes).performClick();
        seconds(2);
        // The save is judged by its toast, which the test waits for after two seconds of
        // main-looper time.
        assertTrue(Host.waitFor(() -> "File saved..".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(saved.length() > 0);
        // After a successful save the temp recording no longer exists.
        assertFalse(temp.exists());

        // a name the folder can't take (an artist "AC/DC") is not saved, and says so
        record(player);
        naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.et_filename)).setText("AC/DC Live");
        // A slash turns the target into a path inside a folder that does not exist, so the save
        // fails with the not-saved toast.
        naming.findViewById(R.id.tv_yes).performClick();
        seconds(2);
        assertTrue(Host.waitFor(() -> "File not saved..".equals(ShadowToast.getTextOfLatestToast())));

        // recorded longer than its copy plays (the chronometer ran on): saved whole
        temp = record(player);
        // The size is taken before saving, so the check below can show that the copy kept every
        // byte.
        long size = temp.length();
        naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.et_filename)).setText("Evening");
        File whole = new File(temp.getParentFile(), "*Evening.mp3");
        // The copy claims 1000 ms, less than the time the recording ran; the assertion below still
        // expects the file saved at full size.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(whole.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        naming.findViewById(R.id.tv_yes).performClick();
        seconds(2);
        assertTrue(Host.waitFor(() -> "File saved..".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(size, whole.length());

        // recorded and discarded
        temp = record(player);
        // Before the choice the temp file still exists; No deletes it and shows the not-saved
        // toast.
        assertTrue(temp.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        assertFalse(temp.exists());
        assertEquals("File not Saved..", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts a download of the playing episode, pauses it once its size is known, resumes it to
     * the end, and then checks that another tap reports it as already downloaded.
     */
    @Test
    public void downloadsThePlayingEpisodeWithPauseAndContinue() throws InterruptedException {
        Host.bindDownloadService();
        HomeActivity home = Host.startHome();
        RecyclerView popular = (RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("Katha Part 1", names(popular, R.id.tv_radio_name).get(3));
        playRow(popular, 3, false);
        PlayerActivity player = openPlayer(home);
        String url = Constant.STREAMING_URL;
        // The DAO reads the stored status by URL: the test expects 1 once the size is known, 3
        // when paused and 2 when finished.
        DownloadDao dao = new DownloadDao(app);

        // confirmed in the dialog; paused as soon as it runs
        player.findViewById(R.id.iv_rec).performClick();
        // Yes in the confirmation dialog starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // one main-thread task at a time, until the download has announced its size (status 1)
        for (int i = 0; i < 2000 && dao.getStatusByUrl(url) != 1; i++) {
            // Running one main task at a time, and sleeping 10 ms when none is queued, lets the
            // loop stop as soon as status 1 appears; 2000 rounds bound the wait.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // A tap during the download pauses it.
        player.findViewById(R.id.iv_rec).performClick();
        assertEquals("Download Pause", ShadowToast.getTextOfLatestToast());
        Host.idle();
        // Host.idle runs the pause's main-thread work, so the stored status has reached 3.
        assertEquals(3, dao.getStatusByUrl(url));

        // continued to the end
        player.findViewById(R.id.iv_rec).performClick();
        assertEquals("Download Resume", ShadowToast.getTextOfLatestToast());
        // A tap while paused resumes the download; the wait ends when the stored status reaches 2.
        assertTrue(Host.waitFor(() -> dao.getStatusByUrl(url) == 2));
        assertEquals("100%", text(player, R.id.tv_prgs));
        File episode = new File(Environment.getExternalStorageDirectory(), "SahibPunjabiRadio/Offline podcast/Katha Part 1.mp3");
        // 64 × 384 is 24576 bytes, the size the finished file must have.
        assertEquals(64 * 384, episode.length());
        player.findViewById(R.id.iv_rec).performClick();
        // A tap after completion opens a dialog instead of downloading again.
        assertEquals("File already downloded. Please check in offline section.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Sets the sleeper's minutes wheel, and ten seconds later expects the player's sleeper row to
     * show about 50 s left; once that time runs out, the app is expected to exit.
     */
    @Test
    public void sleepTimerFromThePlayerShowsTheTimeLeftAndClosesTheApp() {
        HomeActivity home = Host.startHome();
        playRow((RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager), 0, false);
        // Home's own sleep receiver (HomeJobsTest covers it) is left out: a fresh LocalBroadcastManager holds the player's alone
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PlayerActivity player = openPlayer(home);
        updatesStart();
        player.findViewById(R.id.iv_alarm).performClick();
        // The alarm button's intent is used to build SleeperActivity; wheel item 1 gives a timer
        // that leaves about 50 s after ten seconds.
        SleeperActivity sleeper = Robolectric.buildActivity(SleeperActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        ((WheelView) sleeper.findViewById(R.id.wheel_minutes)).setCurrentItem(1);
        sleeper.findViewById(R.id.btn_start).performClick();
        // Ten main-clock seconds let the countdown run and the player's updates show it.
        seconds(10);
        assertEquals(View.VISIBLE, player.findViewById(R.id.relative_sleeper).getVisibility());
        // about 50 s left, as the last update saw it
        assertTrue(text(player, R.id.tv_timer).matches("00:00:5[01]"));
        // 51 more seconds cover the 50 or 51 left, after which Host.exits expects the app to have
        // closed.
        assertTrue(Host.exits(() -> seconds(51)));
    }

    /**
     * Toggles the favourite and its icon, then checks the share text, the Settings entry, the
     * report form's checks and mail, the disclaimer dialog, and About, whose back leads to a new
     * player.
     */
    @Test
    public void menuMarksAFavouriteSharesReportsAndOpensSettingsTheDisclaimerAndAbout() {
        HomeActivity home = Host.startHome();
        playRow((RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager), 0, false);
        PlayerActivity player = openPlayer(home);
        // Waiting for a track title makes sure the share text below includes one.
        assertTrue(Host.waitFor(() -> text(player, R.id.tv_artist).contains("Track")));
        Menu menu = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
        // The service's current station is the object that the favourite checks compare against.
        Model_Stations station = RadiophonyService.getInstance().getPlayingRadioStation();

        menu.performIdentifierAction(R.id.action_fav, 0);
        assertTrue(MyPreference.getInstance(app).isFavorite(station));
        // The toolbar icon follows the favourite state: filled once added, outline once removed.
        assertEquals(R.drawable.ic_fav_fill, shadowOf(menu.findItem(R.id.action_fav).getIcon()).getCreatedFromResId());
        menu.performIdentifierAction(R.id.action_fav, 0);
        assertFalse(MyPreference.getInstance(app).isFavorite(station));
        assertEquals(R.drawable.ic_fav, shadowOf(menu.findItem(R.id.action_fav).getIcon()).getCreatedFromResId());

        menu.performIdentifierAction(R.id.action_share, 0);
        // Share goes through a chooser, so the intent that carries the text is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(" I am Listening to " + text(player, R.id.tv_artist) + " on Kirtan Live.You too can listen by using this app: "
                + "https://play.google.com/store/apps/details?id=com.belvozo.punjabiradio", share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.action_dropdown1, 0);
        // The first dropdown item opens Settings.
        assertEquals(Settings.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // the report form wants a mail address and a message
        menu.performIdentifierAction(R.id.action_dropdown2, 0);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.txtEmail)).setText("listener@");
        report.findViewById(R.id.btnSend).performClick();
        // The mail address is checked first; an address without a domain is rejected.
        assertEquals("Enter valid email address", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.txtEmail)).setText("listener@example.com");
        report.findViewById(R.id.btnSend).performClick();
        // With a valid address the empty message is rejected next.
        assertEquals("Please enter valid message", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.txtMsg)).setText("No sound");
        report.findViewById(R.id.btnSend).performClick();
        // Once both are valid the dialog closes and a mail chooser opens, with the station as
        // subject and the message as text.
        assertFalse(report.isShowing());
        Intent mail = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kirtan Live", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("No sound", mail.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.action_dropdown4, 0);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        // The disclaimer dialog has a txtMsg view, and its btnSend only closes it.
        assertTrue(disclaimer.isShowing() && disclaimer.findViewById(R.id.txtMsg) != null);
        disclaimer.findViewById(R.id.btnSend).performClick();
        assertFalse(disclaimer.isShowing());

        // About in the player's frame; its back leaves for a fresh player
        menu.performIdentifierAction(R.id.action_dropdown3, 0);
        // Host.idle runs the queued fragment transaction, so About is attached before it is looked
        // up.
        Host.idle();
        Fragment_About about = find(player, Fragment_About.class);
        assertEquals("Version 1.0", ((TextView) about.getView().findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.fragment_container1).getVisibility());
        about.getView().findViewById(R.id.iv_back).performClick();
        // Back from About finishes this player and starts a new PlayerActivity instead of popping
        // the fragment.
        assertTrue(player.isFinishing());
        assertEquals(PlayerActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    /** The player's notification (id 2), as the status bar shows it. */
    private View notification() {
        // Takes the notification posted with id 2 and inflates its RemoteViews against the app, so
        // its views can be read and clicked like ordinary ones.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        return shown.contentView.apply(app, null);
    }

    /** The drawable resource that an image view shows, or 0. */
    private static int picture(View view) {
        Drawable drawable = ((ImageView) view).getDrawable();
        // A BitmapDrawable records its source resource on its bitmap's shadow, so the resource is
        // read there; other drawables record it on their own shadow.
        if (drawable instanceof BitmapDrawable) {
            return shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
        }
        // 0 stands for an image view that has no drawable.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Adds an own station by name and URL, checks that its menu offers a Request mail in place of
     * the report, then pauses it from the notification and reopens the player from the
     * notification's picture after Back.
     */
    @Test
    public void ownStationAsksToBeAddedAndItsNotificationPausesAndReopensThePlayer() {
        HomeActivity home = Host.startHome();
        // My Stations, drawer row 8: a station added by name and url
        home.onItemClick(null, null, 8, 8);
        Host.idle();
        // Drawer row 8 opens Fragment_MyStation, which Host.idle has attached by this point.
        Fragment_MyStation mine = find(home, Fragment_MyStation.class);
        mine.getView().findViewById(R.id.iv_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // The station's URL points at the local StubServer under /live/5.
        String url = StubServer.start() + "/live/5";
        ((EditText) add.findViewById(R.id.et_station_name)).setText("My News");
        ((EditText) add.findViewById(R.id.et_station_url)).setText(url);
        add.findViewById(R.id.btnsend).performClick();
        RecyclerView list = (RecyclerView) mine.getView().findViewById(R.id.recycler_pager);
        // After Send the new station is the list's only row.
        assertEquals("[My News]", names(list, R.id.tv_radio_name).toString());
        playRow(list, 0, false);
        PlayerActivity player = openPlayer(home);
        assertTrue(Host.waitFor(() -> text(player, R.id.tv_artist).contains("Track")));

        // the menu's request asks for the station in the app
        Menu menu = ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
        // For an own station the second menu item is titled Request instead of opening the report
        // form.
        assertEquals("Request", menu.findItem(R.id.action_dropdown2).getTitle().toString());
        menu.performIdentifierAction(R.id.action_dropdown2, 0);
        Dialog request = ShadowDialog.getLatestDialog();
        assertEquals("Request add this Radio in App?", ((TextView) request.findViewById(R.id.tvTitle)).getText().toString());
        // The request dialog hides the mail field, and its mail carries the station's name as
        // subject and its URL as text.
        assertEquals(View.GONE, request.findViewById(R.id.txtEmail).getVisibility());
        request.findViewById(R.id.btnSend).performClick();
        Intent mail = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My News", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));

        // the notification: station, title, pause button; its button pauses the player
        serve(false);
        // The notification is rebuilt as metadata arrives, so the test polls until its
        // station-name view shows the artist the stream sent.
        assertTrue(Host.waitFor(() -> ((TextView) notification().findViewById(R.id.tv_radiostationname)).getText().toString().equals(Constant.ARTIST_NAME)));
        View shown = notification();
        assertEquals("My News", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(Constant.ARTIST_NAME.startsWith("News 24"));
        assertEquals(R.drawable.pause_btn, picture(shown.findViewById(R.id.iv_playpause)));
        // Tapping the inflated pause button fires its click action; Host.idle runs the resulting
        // work on the main thread.
        shown.findViewById(R.id.iv_playpause).performClick();
        Host.idle();
        assertFalse(Constant.IS_PLAYING);
        assertEquals(R.drawable.play_btn, picture(player.findViewById(R.id.iv_playupause)));
        // The pause leads to a new service start, which serve delivers, so the notification is
        // rebuilt with the play icon.
        serve(false);
        assertTrue(Host.waitFor(() -> picture(notification().findViewById(R.id.iv_playpause)) == R.drawable.play_btn));
        // The paused notification is kept, because its views are clicked after the player has
        // closed.
        shown = notification();

        // after Back, the notification's picture opens the player again: paused, with the bundled artwork
        player.onBackPressed();
        // The image's click starts PlayerActivity through the application, so the intent is read
        // from the app's shadow rather than from an activity's.
        shown.findViewById(R.id.iv_station_img).performClick();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), tapped.getComponent().getClassName());
        players.add(Robolectric.buildActivity(PlayerActivity.class, tapped).setup());
        PlayerActivity again = players.get(players.size() - 1).get();
        assertEquals("My News", text(again, R.id.tv_station_name));
        // The reopened player shows the paused state that the service holds.
        assertEquals(R.drawable.play_btn, picture(again.findViewById(R.id.iv_playupause)));
        // Picasso hands on its pictures in batches 200 ms apart
        assertTrue(Host.waitFor(() -> {
            // Each polling step moves the main clock 200 ms, so an image handed on in a later
            // batch still reaches the view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return picture(again.findViewById(R.id.iv_station)) == R.drawable.app_icon_sahib;
        }));
    }
}
