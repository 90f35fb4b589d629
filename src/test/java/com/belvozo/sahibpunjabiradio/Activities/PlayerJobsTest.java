package com.belvozo.sahibpunjabiradio.Activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Category;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Favourites;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Popular;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Stations;
import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.Services.Notification_Service;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static com.belvozo.sahibpunjabiradio.Host.find;
import static com.belvozo.sahibpunjabiradio.Host.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlayerActivity as a user reaches it: a list row plays a station, the bottom bar's artwork opens the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** Held back by the host until a test lets the station prepare (see serve). */
    private ServiceController<RadiophonyService> held;

    /** Robolectric keeps statics from test to test: the app's preference singletons would keep an earlier app's. */
    @Before
    public void freshState() {
        ReflectionHelpers.setStaticField(MyPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(ListPreference.class, "instance", null);
        ReflectionHelpers.setStaticField(HistoryPref.class, "instance", null);
        Constant.IS_PLAYING = Constant.IS_RECORDING = Constant.IS_RECORDING_ALIVE = false;
        Constant.STATE_READY = Constant.STATE_ENDED = Constant.STATE_ERROR = false;
    }

    /** The player outlives the test's Android: its events must not reach the next test. */
    @After
    public void releasePlayer() {
        if (RadiophonyService.exoPlayer != null) {
            RadiophonyService.exoPlayer.release();
        }
    }

    /**
     * The host's part: Robolectric only records startService, so the services that the app started are made here;
     * with hold, the station's service is created but its start (the preparing) waits for startHeld.
     */
    private void serve(boolean hold) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(RadiophonyService.class.getName())) {
                held = Robolectric.buildService(RadiophonyService.class, intent).create();
                if (!hold) {
                    held.startCommand(0, 1);
                }
            } else if (name.equals(Notification_Service.class.getName())) {
                Robolectric.buildService(Notification_Service.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private void playRow(RecyclerView list, int row, boolean hold) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        serve(hold);
        if (!hold) {
            assertTrue(Host.waitFor(() -> Constant.STATE_READY));
        }
    }

    /** Taps the bottom bar's artwork, and starts the activity that it asks for. */
    private static PlayerActivity openPlayer(HomeActivity home) {
        home.findViewById(R.id.iv_station).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
    }

    private static RecyclerView tab(HomeActivity home, int index, Class<? extends android.support.v4.app.Fragment> type) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(index).select();
        Host.idle();
        return (RecyclerView) find(home, type).getView().findViewById(R.id.recycler_pager);
    }

    private static void seconds(long n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesStepsThroughTheFavouritesAndSetsTheVolume() {
        HomeActivity home = Host.startHome();
        RecyclerView popular = (RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("[Kirtan Live, Bhangra FM, Night News, Katha Part 1]", names(popular, R.id.tv_radio_name).toString());
        popular.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_fav).performClick();
        popular.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_fav).performClick();
        RecyclerView favourites = tab(home, 2, Fragment_Favourites.class);
        assertEquals("[Kirtan Live, Katha Part 1]", names(favourites, R.id.tv_radio_name).toString());
        playRow(favourites, 0, false);
        PlayerActivity player = openPlayer(home);
        assertEquals("Kirtan Live", text(player, R.id.tv_station_name));

        // pause and play again: the stream stops and starts again
        player.findViewById(R.id.iv_playupause).performClick();
        assertTrue(!Constant.IS_PLAYING);
        assertEquals(0, RadiophonyService.exoPlayer.getBufferedPosition());
        assertEquals(R.drawable.play_btn, shadowOf(((ImageView) player.findViewById(R.id.iv_playupause)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.player_relative).getVisibility());
        player.findViewById(R.id.iv_playupause).performClick();
        assertTrue(Host.waitFor(() -> RadiophonyService.exoPlayer.getBufferedPosition() > 0));
        assertTrue(Constant.IS_PLAYING);
        assertEquals(View.VISIBLE, home.findViewById(R.id.player_relative).getVisibility());

        // next: the podcast episode, with its download button and progress row; the bar follows
        player.findViewById(R.id.iv_forward).performClick();
        serve(false);
        assertEquals("Katha Part 1", text(player, R.id.tv_station_name));
        assertEquals("Katha Part 1", ((TextView) home.findViewById(R.id.tv_station_name)).getText().toString());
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
        AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(volume + 1, ((SeekBar) player.findViewById(R.id.volume_seek_bar)).getProgress());
    }

    @Test
    public void seeksInAPodcastWhoseLengthIsKnownLate() throws Exception {
        HomeActivity home = Host.startHome();
        RecyclerView popular = (RecyclerView) find(home, Fragment_Popular.class).getView().findViewById(R.id.recycler_pager);
        assertEquals("Katha Part 1", names(popular, R.id.tv_radio_name).get(3));
        // the episode's service is created, but its file answers only after the player's first 2 s (a slow network)
        playRow(popular, 3, true);
        PlayerActivity player = openPlayer(home);
        assertEquals(View.VISIBLE, player.findViewById(R.id.relative_seek).getVisibility());
        Thread.sleep(2500);
        Host.idle();
        assertEquals("00:00:00", text(player, R.id.tv_total_time));
        held.startCommand(0, 1);
        for (int i = 0; i < 200 && RadiophonyService.exoPlayer.getDuration() == -1; i++) Thread.sleep(50);
        seconds(1);
        // 64 frames of 24 ms
        assertEquals("00:00:01", text(player, R.id.tv_total_time));
        SeekBar seek = (SeekBar) player.findViewById(R.id.seek_playback);
        assertEquals(1536, seek.getMax());

        // the user drags the bar to 1 s
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 1000, true);
        assertTrue(RadiophonyService.exoPlayer.getCurrentPosition() >= 1000);
        seconds(1);
        assertEquals("00:00:01", text(player, R.id.tv_starttime_progress));
    }

    /** Taps the record button and lets the stream run into the recording until it holds enough to be saved. */
    private static File record(PlayerActivity player) {
        player.findViewById(R.id.iv_rec).performClick();
        assertTrue(Constant.IS_RECORDING_ALIVE);
        File temp = new File(Constant.DOWNLOAD_PATH);
        assertTrue(Host.waitFor(() -> temp.length() > 3000));
        seconds(3);
        player.findViewById(R.id.iv_rec).performClick();
        assertTrue(!Constant.IS_RECORDING_ALIVE);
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
        assertTrue(!Constant.IS_RECORDING_ALIVE);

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
        long length = SystemClock.elapsedRealtime() - started;
        Dialog naming = ShadowDialog.getLatestDialog();
        EditText name = (EditText) naming.findViewById(R.id.et_filename);
        assertTrue(name.getText().toString().startsWith("Kirtan Playlist-"));
        name.setText("Morning");
        File saved = new File(temp.getParentFile(), "*Morning.mp3");
        // the host's part: Robolectric reads no length from a media file; the copy has the recording's
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(saved.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
        naming.findViewById(R.id.tv_yes).performClick();
        seconds(2);
        assertTrue(Host.waitFor(() -> "File saved..".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(saved.length() > 0);
        assertTrue(!temp.exists());

        // recorded and discarded
        temp = record(player);
        assertTrue(temp.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        assertTrue(!temp.exists());
        assertEquals("File not Saved..", ShadowToast.getTextOfLatestToast());
    }
}
