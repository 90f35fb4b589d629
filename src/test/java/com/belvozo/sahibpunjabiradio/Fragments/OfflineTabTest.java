/*
 * Drives HomeActivity's Offline tab under Robolectric. Its two tiles open Fragment_Recording,
 * which lists MP3 files placed directly in the SahibPunjabiRadio folder on external storage, and
 * Fragment_Offline, which lists finished .mp3 and partial .download files in its "Offline podcast"
 * subfolder alongside RunningDao and DownloadDao entries. Tests write audio with mp3, which also
 * registers a duration with ShadowMediaMetadataRetriever, then open the tab with openOfflineTab
 * and a tile with openTile, and act on rows looked up by display name through row. Audio bytes and
 * download URLs come from StubServer, and tests that download bind the download service first.
 * MyStationTest also uses the static helpers here.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.AboutActivity;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Activities.Settings;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.StubServer;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.belvozo.sahibpunjabiradio.downloader.db.RunningDao;
import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;
import com.google.android.exoplayer.ExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.belvozo.sahibpunjabiradio.Host.find;
import static com.belvozo.sahibpunjabiradio.Host.names;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Offline tab as a user drives it: its Recording and Download tiles with their rows, its options and its
 * floating play button, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTabTest {

    /**
     * Base URL of the StubServer, started once for the class.
     */
    private static String server;
    /**
     * Context used to build the DAOs and to read the content resolver's recorded inserts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recordings are written directly into this folder; downloads go into the subfolder below.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "SahibPunjabiRadio");
    private final File offline = new File(folder, "Offline podcast");
    private HomeActivity home;
    /**
     * Same role as in MyStationTest: set when a test plays, and destroyed after it.
     */
    private ServiceController<RadiophonyService> player;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void nothingPlays() {
        // Runs before each test. FROM is cleared so a test can check that no play started, because
        // a row click sets FROM to "recording" or "offline".
        Constant.IS_PLAYING = Constant.IS_HANDLER_ACTIVE = Constant.STATE_READY = false;
        Constant.FROM = "";
    }

    @After
    public void stop() {
        if (player != null) player.destroy();
    }

    /**
     * Reads the whole response body. Tests use it to give files real MP3 bytes and to compare a
     * finished download byte for byte. The try-with-resources closes the stream even if the read
     * fails.
     */
    static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Writes an MP3 file; the host's part is to tell MediaMetadataRetriever its duration, as a device reads it. */
    private static File mp3(File file, byte[] data, long durationMs) throws IOException {
        // Creates the folder on first use. The result of mkdirs is ignored because the folder may
        // already exist from an earlier file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        // Robolectric's retriever reads no real audio, so the duration is keyed by the absolute
        // path the app will query. For example, 65000 ms is 65 s, which the rows show as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        return file;
    }

    /**
     * The tab's tile list and each tile's file list share the recycler_pager id, so one helper
     * serves both.
     */
    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_pager);
    }

    /** The row named name, after a layout pass (a list rebinds its rows after each change). */
    static View row(RecyclerView list, String name) {
        // The name must be among the bound rows. If it is not, indexOf gives -1 and no view holder
        // exists for that position.
        int i = names(list, R.id.tv_radio_name).indexOf(name);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the positive button of the confirmation dialog on screen. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmed action queued so that assertions see its result.
        Host.idle();
    }

    /** The classes (or actions) of the activities the app started since the last call. */
    static String started(HomeActivity home) {
        List<String> started = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent from the queue. A call to started
        // therefore also clears the queue, and the next call reports only later starts.
        for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
            // Implicit intents such as a chooser have no component, so their action is reported
            // instead.
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return String.join(", ", started);
    }

    /**
     * The host's part: Robolectric creates no service that the app starts, so the RadiophonyService that a row
     * started is created here; then runs until it plays.
     */
    static ServiceController<RadiophonyService> playerStarted(HomeActivity home) {
        // Keeps the last started intent aimed at RadiophonyService and skips other started
        // services. If none exists, radio stays null.
        Intent intent, radio = null;
        while ((intent = shadowOf(home).getNextStartedService()) != null) {
            if (RadiophonyService.class.getName().equals(intent.getComponent().getClassName())) radio = intent;
        }
        // Passes flags 0 and start id 1 to onStartCommand. Host.waitFor then returns whether
        // STATE_READY became true in time.
        ServiceController<RadiophonyService> player = Robolectric.buildService(RadiophonyService.class, radio).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> Constant.STATE_READY));
        return player;
    }

    private RecyclerView openOfflineTab() {
        home = Host.startHome();
        // Clears activities started while HomeActivity launched, so each test's started calls see
        // only its own actions.
        started(home);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        // Tab index 6 holds Fragment_Download, which the find below confirms.
        tabs.getTabAt(6).select();
        Host.idle();
        RecyclerView tiles = list(find(home, Fragment_Download.class));
        // Tile 0 is Recording and tile 1 is Download; openTile callers rely on these positions.
        assertEquals("[Recording, Download]", names(tiles, R.id.tv_station_name).toString());
        return tiles;
    }

    private <T extends Fragment> T openTile(RecyclerView tiles, int tile, Class<T> type) {
        // Clicks the tile's row at that position. After idling, the screen it opened is looked up
        // by fragment class.
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Host.idle();
        return find(home, type);
    }

    @Test
    public void recordingsAreListedPlayedRenamedSharedAndDeleted() throws Exception {
        RecyclerView tiles = openOfflineTab();
        byte[] audio = fetch(server + "/podcast/7.mp3");
        // The leading asterisk does not show in the list, where the file appears as "Morning
        // Kirtan.mp3". The unstarred "rec.mp3" is listed under a name starting with "Recording_".
        // 754000 ms is 754 s, which is 12×60+34, shown as "12:34".
        mp3(new File(folder, "*Morning Kirtan.mp3"), audio, 65000);
        mp3(new File(folder, "rec.mp3"), audio, 754000);
        RecyclerView list = list(openTile(tiles, 0, Fragment_Recording.class));

        Map<String, String> times = new HashMap<>();
        // Maps each listed name to the time text in its tv_category_name view.
        for (String name : names(list, R.id.tv_radio_name)) times.put(name, text(row(list, name), R.id.tv_category_name));
        assertEquals("01:05", times.remove("Morning Kirtan.mp3"));
        // With the starred file removed, the only key left is the other recording, whose full name
        // the test does not fix.
        String plain = times.keySet().iterator().next();
        assertTrue(plain.startsWith("Recording_"));
        assertEquals("12:34", times.get(plain));

        row(list, "Morning Kirtan.mp3").performClick();
        assertEquals("recording", Constant.FROM);
        assertEquals(View.VISIBLE, home.findViewById(R.id.player_relative).getVisibility());
        assertEquals("Morning Kirtan.mp3", HomeActivity.tv_station_name.getText().toString());
        player = playerStarted(home);
        // Playback uses the file URI of the real file, asterisk included, not the displayed name.
        assertEquals(Uri.fromFile(new File(folder, "*Morning Kirtan.mp3")).toString(), Constant.STREAMING_URL);

        row(list, "Morning Kirtan.mp3").performLongClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_filename)).setText("Evening");
        rename.findViewById(R.id.tv_yes).performClick();
        File renamed = new File(folder, "*Evening.mp3");
        assertTrue(renamed.exists());
        assertFalse(new File(folder, "*Morning Kirtan.mp3").exists());

        row(list, "Evening.mp3").findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share intent's EXTRA_STREAM URI points at the renamed file's absolute path.
        assertEquals(renamed.getAbsolutePath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        row(list, "Evening.mp3").findViewById(R.id.iv_delete).performClick();
        confirm();
        assertFalse(renamed.exists());
        // After the delete, only the unstarred recording remains.
        assertEquals(Arrays.asList(plain), names(list, R.id.tv_radio_name));
    }

    @Test
    public void downloadedEpisodeIsListedRenamedPlayedSharedAndDeleted() throws Exception {
        String url7 = server + "/podcast/7.mp3", url8 = server + "/podcast/8.mp3";
        RecyclerView tiles = openOfflineTab();
        byte[] audio = fetch(url7);
        mp3(new File(offline, "Katha Part 1.mp3"), audio, 725000);
        // A .download file counts as partial. Only its first 2000 bytes are written, yet it is
        // listed as "Katha Part 2" with the registered 65 s.
        mp3(new File(offline, "Katha Part 2.download"), Arrays.copyOf(audio, 2000), 65000);
        RunningDao running = new RunningDao(app);
        // Both names are saved in RunningDao with status 0. Part 2 is also saved in DownloadDao
        // with status 3, the status the pause test later reads back after a pause.
        running.save(downloader(url7, "Katha Part 1", 0));
        running.save(downloader(url8, "Katha Part 2", 0));
        new DownloadDao(app).save(downloader(url8, "Katha Part 2", 3));
        RecyclerView list = list(openTile(tiles, 1, Fragment_Offline.class));

        // Sorted because the test does not fix the list order.
        assertEquals("[Katha Part 1, Katha Part 2]", names(list, R.id.tv_radio_name).stream().sorted().toList().toString());
        // 725000 ms is 725 s, which is 12×60+5, shown as "12:05".
        assertEquals("12:05", text(row(list, "Katha Part 1"), R.id.tv_category_name));
        assertEquals("01:05", text(row(list, "Katha Part 2"), R.id.tv_category_name));
        // the finished one has no download control, the paused one has
        assertEquals(View.GONE, row(list, "Katha Part 1").findViewById(R.id.iv_Download).getVisibility());
        assertEquals(View.VISIBLE, row(list, "Katha Part 2").findViewById(R.id.iv_Download).getVisibility());

        row(list, "Katha Part 1").performLongClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_filename)).setText("Katha One");
        rename.findViewById(R.id.tv_yes).performClick();
        File renamed = new File(offline, "Katha One.mp3");
        assertTrue(renamed.exists());
        // The rename also renames the RunningDao entry, so the URL is found under the new name.
        assertEquals(url7, running.getUrlByName("Katha One"));

        row(list, "Katha One").performClick();
        assertEquals("offline", Constant.FROM);
        assertEquals("Katha One", HomeActivity.tv_station_name.getText().toString());
        player = playerStarted(home);
        // The renamed file's URI is what plays.
        assertEquals(Uri.fromFile(renamed).toString(), Constant.STREAMING_URL);

        row(list, "Katha One").findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(renamed.getAbsolutePath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        row(list, "Katha One").findViewById(R.id.iv_delete).performClick();
        confirm();
        assertFalse(renamed.exists());
        // Deleting removes the DownloadDao entry by URL and the RunningDao entry by name, so the
        // lookup by name gives "".
        assertFalse(new DownloadDao(app).exist(url7));
        assertEquals("", running.getUrlByName("Katha One"));
        assertEquals(Arrays.asList("Katha Part 2"), names(list, R.id.tv_radio_name));
    }

    /**
     * Builds the record the DAOs store. Tests pass status 0, and status 3 for the DownloadDao
     * entry.
     */
    private static Downloader downloader(String url, String name, int status) {
        Downloader downloader = new Downloader();
        downloader.setUrl(url);
        downloader.setName(name);
        downloader.setStatus(status);
        return downloader;
    }

    /** The resource that the row's download control shows. */
    private static int icon(View row) {
        // Gets the drawable's creating resource id from Robolectric's shadow, which tells which
        // icon the control shows.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_Download)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void partialDownloadStartsPausesContinuesOrFailsFromItsRow() throws Exception {
        // Reference copy of the full episode, used to judge the partial and resumed file sizes and
        // contents.
        byte[] whole = fetch(server + "/podcast/8.mp3");
        // The relay URL serves the same episode slowly, so a pause can land before the end. The
        // missing URL asks the server for an episode it does not have.
        String slow = StubServer.slowRelay(server + "/podcast/8.mp3", new ArrayList<String>()), missing = server + "/podcast/99.mp3";
        // Binds the download service so clicks on the download control reach it.
        Host.bindDownloadService();
        RecyclerView tiles = openOfflineTab();
        // The partial file starts at 1000 bytes, so growth beyond that shows the download is
        // running.
        File part = mp3(new File(offline, "Katha Part 2.download"), Arrays.copyOf(whole, 1000), 65000);
        mp3(new File(offline, "Missing.download"), Arrays.copyOf(whole, 1000), 1000);
        RunningDao running = new RunningDao(app);
        running.save(downloader(slow, "Katha Part 2", 0));
        running.save(downloader(missing, "Missing", 0));
        RecyclerView list = list(openTile(tiles, 1, Fragment_Offline.class));
        assertEquals(R.drawable.download, icon(row(list, "Katha Part 2")));

        row(list, "Katha Part 2").findViewById(R.id.iv_Download).performClick();
        // Waits until the file grows past its starting 1000 bytes.
        assertTrue(Host.waitFor(() -> part.length() > 1000));
        // While running, the control shows the pause icon and the progress text ends with "%".
        assertEquals(R.drawable.pause, icon(row(list, "Katha Part 2")));
        assertTrue(text(row(list, "Katha Part 2"), R.id.tv_Prgrs).endsWith("%"));

        row(list, "Katha Part 2").findViewById(R.id.iv_Download).performClick();
        assertEquals("Download Pause", ShadowToast.getTextOfLatestToast());
        long kept;
        // Bytes already in flight may still land after the pause. The loop samples the length
        // every 300 ms, idling between samples, until two samples match, for example 5000 then
        // 5000.
        do {
            kept = part.length();
            Thread.sleep(300);
            Host.idle();
        } while (part.length() != kept);
        // The kept file is shorter than the whole episode, so the pause came before the end.
        assertTrue(kept < whole.length);
        // After the pause, DownloadDao holds status 3 for the relay URL.
        assertEquals(3, new DownloadDao(app).getStatusByUrl(slow));
        assertEquals(R.drawable.download, icon(row(list, "Katha Part 2")));

        row(list, "Katha Part 2").findViewById(R.id.iv_Download).performClick();
        assertEquals("Download Resume", ShadowToast.getTextOfLatestToast());
        // A finished row hides its download control, as the finished row in the earlier test does.
        assertTrue(Host.waitFor(() -> row(list, "Katha Part 2").findViewById(R.id.iv_Download).getVisibility() == View.GONE));
        // The resumed download, saved under .mp3, holds exactly the bytes of a single full fetch.
        assertArrayEquals(whole, Files.readAllBytes(new File(offline, "Katha Part 2.mp3").toPath()));

        // a download the server can't give fails back to the download control
        row(list, "Missing").findViewById(R.id.iv_Download).performClick();
        assertTrue(Host.waitFor(() -> "101".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure the control shows the download icon again, so it can be retried.
        assertEquals(R.drawable.download, icon(row(list, "Missing")));
    }

    @Test
    public void downloadFinishedUnderTheOpenListPlaysSharesAndDeletesTheFinishedFile() throws Exception {
        String url = server + "/podcast/8.mp3";
        Host.bindDownloadService();
        RecyclerView tiles = openOfflineTab();
        // Only the first 1000 bytes are written, so the finished file must come from the download
        // itself.
        File part = mp3(new File(offline, "Katha Part 2.download"), Arrays.copyOf(fetch(url), 1000), 65000);
        new RunningDao(app).save(downloader(url, "Katha Part 2", 0));
        RecyclerView list = list(openTile(tiles, 1, Fragment_Offline.class));
        row(list, "Katha Part 2").findViewById(R.id.iv_Download).performClick();
        assertTrue(Host.waitFor(() -> row(list, "Katha Part 2").findViewById(R.id.iv_Download).getVisibility() == View.GONE));
        File done = new File(offline, "Katha Part 2.mp3");
        // Finishing replaces the .download file with the .mp3 file.
        assertFalse(part.exists());

        row(list, "Katha Part 2").performClick();
        player = playerStarted(home);
        // The row now plays the finished .mp3, not the partial file.
        assertEquals(Uri.fromFile(done).toString(), Constant.STREAMING_URL);
        row(list, "Katha Part 2").findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(done.getAbsolutePath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        row(list, "Katha Part 2").findViewById(R.id.iv_delete).performClick();
        confirm();
        assertFalse(done.exists());
    }

    @Test
    public void optionsAndFloatingPlayButton() throws Exception {
        RecyclerView tiles = openOfflineTab();
        View tab = find(home, Fragment_Download.class).getView();

        // no player yet: the button shows the hint, which OK closes (an earlier test's player is set aside meanwhile)
        ExoPlayer earlier = RadiophonyService.exoPlayer;
        // exoPlayer is a static that an earlier test's service may have set. It is put back right
        // after the click so the static is unchanged for later code.
        RadiophonyService.exoPlayer = null;
        tab.findViewById(R.id.float_play).performClick();
        RadiophonyService.exoPlayer = earlier;
        // linearMsg is the hint panel shown when no player exists.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearMsg).getVisibility());
        tab.findViewById(R.id.txtOk).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.linearMsg).getVisibility());

        // the tab's menu
        shadowOf(home).clickMenuItem(R.id.action_dropdown);
        // Each started call drains the queue, so each assertion sees only the activity of the menu
        // item just clicked.
        assertEquals(Settings.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.action_dropdown3);
        assertEquals(AboutActivity.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.action_dropdown4);
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing() && disclaimer.findViewById(R.id.txtMsg) != null);
        disclaimer.findViewById(R.id.btnSend).performClick();
        assertFalse(disclaimer.isShowing());
        // With nothing playing, the Player menu item starts no activity.
        shadowOf(home).clickMenuItem(R.id.action_player);
        assertEquals("", started(home));

        // the in-layout options panel of a tile's screen
        mp3(new File(folder, "*Morning Kirtan.mp3"), fetch(server + "/podcast/7.mp3"), 65000);
        View recordings = openTile(tiles, 0, Fragment_Recording.class).getView();
        recordings.findViewById(R.id.btnOption).performClick();
        assertEquals(View.VISIBLE, recordings.findViewById(R.id.linearOption).getVisibility());
        recordings.findViewById(R.id.tv_Settings).performClick();
        assertEquals(Settings.class.getName(), started(home));
        // Choosing an option also hides the options panel.
        assertEquals(View.GONE, recordings.findViewById(R.id.linearOption).getVisibility());
        recordings.findViewById(R.id.tv_About).performClick();
        assertEquals(AboutActivity.class.getName(), started(home));
        recordings.findViewById(R.id.tv_Disc).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();

        // while a recording plays, the button and the menu's Player open the player
        row(list(find(home, Fragment_Recording.class)), "Morning Kirtan.mp3").performClick();
        player = playerStarted(home);
        // Going back shows the tab again. With a recording playing, the floating button now opens
        // PlayerActivity instead of the hint.
        recordings.findViewById(R.id.iv_back).performClick();
        Host.idle();
        tab.findViewById(R.id.float_play).performClick();
        assertEquals(PlayerActivity.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.action_player);
        assertEquals(PlayerActivity.class.getName(), started(home));

        // paused from the player bar: the button shows and hides the bar
        home.findViewById(R.id.iv_playpause).performClick();
        // Pausing from the bar sets IS_PLAYING false and hides the bar. After that, each
        // floating-button click toggles the bar's visibility.
        assertFalse(Constant.IS_PLAYING);
        assertEquals(View.GONE, home.findViewById(R.id.player_relative).getVisibility());
        tab.findViewById(R.id.float_play).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.player_relative).getVisibility());
        tab.findViewById(R.id.float_play).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.player_relative).getVisibility());
    }
    @Test
    public void partialFileWithoutReadableDurationIsListedWithoutTime() throws Exception {
        RecyclerView tiles = openOfflineTab();
        File part = new File(offline, "Katha Part 3.download");
        part.getParentFile().mkdirs();
        // Writes 100 zero bytes with no duration registered, so the retriever gives no duration
        // and the time text is empty.
        Files.write(part.toPath(), new byte[100]);
        RecyclerView list = list(openTile(tiles, 1, Fragment_Offline.class));
        assertEquals("", text(row(list, "Katha Part 3"), R.id.tv_category_name));
    }

    @Test
    public void pullToRefreshAfterTheLastFileIsGoneShowsAnEmptyList() throws Exception {
        RecyclerView tiles = openOfflineTab();
        byte[] audio = fetch(server + "/podcast/7.mp3");
        // files[i] belongs to tile i: 0 is the recording, 1 is the downloaded episode.
        File[] files = {mp3(new File(folder, "*Morning Kirtan.mp3"), audio, 65000), mp3(new File(offline, "Katha Part 1.mp3"), audio, 725000)};
        List<Class<? extends Fragment>> screens = Arrays.asList(Fragment_Recording.class, Fragment_Offline.class);
        for (int tile = 0; tile < 2; tile++) {
            Fragment screen = openTile(tiles, tile, screens.get(tile));
            assertEquals(1, list(screen).getAdapter().getItemCount());
            // The file is deleted before the refresh, so the refresh must read the folder again
            // rather than reuse its old list.
            files[tile].delete();
            ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
            Host.idle();
            assertEquals(0, list(screen).getAdapter().getItemCount());
            assertFalse(((SwipeRefreshLayout) screen.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
            // Going back returns to the tile list, so the next pass's openTile can click the next
            // tile.
            screen.getView().findViewById(R.id.iv_back).performClick();
            Host.idle();
        }
    }

    @Test
    public void deletedEpisodeStaysGoneWhenTheSearchIsCleared() throws Exception {
        RecyclerView tiles = openOfflineTab();
        byte[] audio = fetch(server + "/podcast/7.mp3");
        mp3(new File(offline, "Katha Part 1.mp3"), audio, 725000);
        mp3(new File(offline, "Katha Part 2.mp3"), audio, 65000);
        Fragment screen = openTile(tiles, 1, Fragment_Offline.class);
        RecyclerView list = list(screen);
        // After the delete, the search is filled and then cleared. Clearing must rebuild the list
        // without the deleted episode.
        row(list, "Katha Part 1").findViewById(R.id.iv_delete).performClick();
        confirm();
        SearchView search = (SearchView) screen.getView().findViewById(R.id.searchview);
        search.setQuery("Katha", false);
        search.setQuery("", false);
        Host.idle();
        assertEquals(Arrays.asList("Katha Part 2"), names(list, R.id.tv_radio_name));
    }

    @Test
    public void renameToATakenNameLeavesBothEpisodesAsTheyWere() throws Exception {
        String url7 = server + "/podcast/7.mp3";
        RecyclerView tiles = openOfflineTab();
        byte[] audio = fetch(url7);
        File episode = mp3(new File(offline, "Katha Part 1.mp3"), audio, 725000);
        File other = mp3(new File(offline, "Katha Part 2.mp3"), audio, 65000);
        RunningDao running = new RunningDao(app);
        running.save(downloader(url7, "Katha Part 1", 0));
        RecyclerView list = list(openTile(tiles, 1, Fragment_Offline.class));

        row(list, "Katha Part 1").performLongClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_filename)).setText("Katha Part 2");
        // The target name is already taken. Both files stay, both rows stay, the RunningDao entry
        // keeps its name, and sharing still points at the first file.
        rename.findViewById(R.id.tv_yes).performClick();
        Host.idle();
        assertTrue(episode.exists() && other.exists());
        assertEquals("[Katha Part 1, Katha Part 2]", names(list, R.id.tv_radio_name).stream().sorted().toList().toString());
        assertEquals(url7, running.getUrlByName("Katha Part 1"));
        row(list, "Katha Part 1").findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(episode.getAbsolutePath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void renameToATakenNameLeavesBothRecordingsAsTheyWere() throws Exception {
        RecyclerView tiles = openOfflineTab();
        byte[] audio = fetch(server + "/podcast/7.mp3");
        File morning = mp3(new File(folder, "*Morning Kirtan.mp3"), audio, 65000);
        // The rename target "Evening" would become this file's name, so this name is the one
        // already taken.
        File evening = mp3(new File(folder, "*Evening.mp3"), audio, 754000);
        RecyclerView list = list(openTile(tiles, 0, Fragment_Recording.class));

        row(list, "Morning Kirtan.mp3").performLongClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_filename)).setText("Evening");
        rename.findViewById(R.id.tv_yes).performClick();
        Host.idle();
        assertTrue(morning.exists() && evening.exists());
        assertEquals("[Evening.mp3, Morning Kirtan.mp3]", names(list, R.id.tv_radio_name).stream().sorted().toList().toString());
    }

    @Test
    public void longPressOnARecordingOpensTheRenameDialogWithoutPlaying() throws Exception {
        RecyclerView tiles = openOfflineTab();
        mp3(new File(folder, "*Morning Kirtan.mp3"), fetch(server + "/podcast/7.mp3"), 65000);
        View row = row(list(openTile(tiles, 0, Fragment_Recording.class)), "Morning Kirtan.mp3");
        long down = SystemClock.uptimeMillis();
        // A real touch sequence: press, advance the main looper by 1 s (past the long-press
        // timeout), then release. The long press fires but the click does not, so FROM keeps the
        // "" set before each test.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The rename dialog opens filled with the displayed name, extension included.
        assertEquals("Morning Kirtan.mp3", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_filename)).getText().toString());
        assertEquals("", Constant.FROM);
    }

    @Test
    public void listedFilesGoToTheAudioMediaTable() throws Exception {
        RecyclerView tiles = openOfflineTab();
        byte[] audio = fetch(server + "/podcast/7.mp3");
        mp3(new File(folder, "*Morning Kirtan.mp3"), audio, 65000);
        mp3(new File(offline, "Katha Part 1.mp3"), audio, 725000);
        // Going back returns to the tile list so tile 1 can be opened.
        openTile(tiles, 0, Fragment_Recording.class).getView().findViewById(R.id.iv_back).performClick();
        Host.idle();
        openTile(tiles, 1, Fragment_Offline.class);
        List<Uri> tables = new ArrayList<>();
        // Collects every insert the content resolver recorded. Listing the two screens, with one
        // file each, inserts exactly two rows into the external audio media table.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            tables.add(insert.getUri());
        }
        assertEquals(Arrays.asList(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), tables);
    }
}
