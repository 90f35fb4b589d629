/*
 * Exercises podcast downloads through ServiceManager and a freshly bound DownloadService. Each
 * test saves a file name through RunningDao, adds the url as a task, and runs the main looper
 * until the DownloadDao status or the downloader broadcasts show the outcome. In these tests
 * status 2 follows completion, 3 follows a pause or an error, and 0 follows removal of the app
 * task. The broadcast types seen are 5 first, 0 for progress, 1 for completion and 6 for an error.
 * StubServer.slowRelay is used wherever a download must be caught halfway.
 */
package com.belvozo.sahibpunjabiradio.downloader.service;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.StubServer;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.belvozo.sahibpunjabiradio.downloader.db.RunningDao;
import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Podcast downloads as the screens drive them: ServiceManager, DownloadService, DownloadControl and
 * DownloadTask against the stand-in radio server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static String server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Directory where the tests expect finished ".mp3" files and partial ".download" files to
     * appear.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "SahibPunjabiRadio/Offline podcast");
    private DownloadService service;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void hostBindsDownloadService() {
        // Robolectric does not create a service for bindService, so each test binds its own
        // DownloadService before ServiceManager uses it.
        service = Host.bindDownloadService();
    }

    /** As PlayerActivity's download dialog does it: the file name is saved for the url, then the task added. */
    private ServiceManager download(String url, String name) {
        Downloader downloader = new Downloader();
        downloader.setUrl(url);
        downloader.setName(name);
        // The name is saved before addTask so the task can find it; "Katha Part 1" becomes "Katha
        // Part 1.mp3".
        new RunningDao(app).save(downloader);
        ServiceManager manager = ServiceManager.getInstance(app);
        manager.addTask(url);
        return manager;
    }

    /** Runs the main thread until done holds (20 s at most). */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Unlike play in the service test, this idles before sleeping. After 20 s the final assert
        // fails the test if done still does not hold.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs the main thread until the file stops growing, and gives its length. */
    private static long settled(File file) throws InterruptedException {
        long length;
        do {
            // Takes a length, waits 300 ms while the looper runs, and repeats until two readings
            // match. The result is the size left after a pause or a delete.
            length = file.length();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } while (file.length() != length);
        return length;
    }

    /** The "type" of each downloader broadcast for url, in order. */
    private List<Integer> broadcastTypes(String url) {
        List<Integer> types = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts build up for the whole test, so they are filtered by action and by the
            // "url" extra. A missing "type" extra gives -1.
            if ("com.example.downloader.receiver".equals(intent.getAction()) && url.equals(intent.getStringExtra("url"))) {
                types.add(intent.getIntExtra("type", -1));
            }
        }
        return types;
    }

    private static byte[] fetch(String url) throws IOException {
        // Reads the file straight from the server, giving the bytes a finished download must
        // equal.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void podcastIsSavedAsMp3WithWaitingProgressAndComplete() throws Exception {
        String url = server + "/podcast/7.mp3";
        download(url, "Katha Part 1");
        DownloadDao dao = new DownloadDao(app);
        runUntil(() -> dao.getStatusByUrl(url) == 2);

        assertArrayEquals(fetch(url), Files.readAllBytes(new File(folder, "Katha Part 1.mp3").toPath()));
        assertFalse(new File(folder, "Katha Part 1.download").exists());
        List<Integer> types = broadcastTypes(url);
        // The first broadcast is type 5, at least one progress broadcast (0) follows, and the last
        // one is completion (1).
        assertEquals(5, (int) types.get(0));
        assertTrue(types.contains(0));
        assertEquals(1, (int) types.get(types.size() - 1));
        String progress = null;
        // Not filtered by url: the last progress broadcast of all is expected to report "100".
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getIntExtra("type", -1) == 0) progress = intent.getStringExtra("process_progress");
        }
        assertEquals("100", progress);

        // downloading the finished file again completes it at once
        download(url, "Katha Part 1");
        // Downloading again is taken as done when a second completion broadcast for the url
        // arrives; the status stays at 2.
        runUntil(() -> Collections.frequency(broadcastTypes(url), 1) == 2);
        assertEquals(2, dao.getStatusByUrl(url));
    }

    @Test
    public void pausedDownloadContinuesWithRangeRequest() throws Exception {
        List<String> ranges = new CopyOnWriteArrayList<>();
        String url = StubServer.slowRelay(server + "/podcast/8.mp3", ranges);
        byte[] whole = fetch(server + "/podcast/8.mp3");
        File part = new File(folder, "Katha Part 2.download");
        DownloadDao dao = new DownloadDao(app);
        ServiceManager manager = download(url, "Katha Part 2");
        // The relay sends 512 bytes every 20 ms, so waiting for the first bytes makes the pause
        // land in the middle of the transfer.
        runUntil(() -> part.length() > 0);

        manager.pauseTask(url);
        long kept = settled(part);
        assertEquals(3, dao.getStatusByUrl(url));
        // The partial file stays between empty and whole, for example 4096 of a larger file.
        assertTrue(kept > 0 && kept < whole.length);

        manager.continueTask(url);
        runUntil(() -> dao.getStatusByUrl(url) == 2);
        assertArrayEquals(whole, Files.readAllBytes(new File(folder, "Katha Part 2.mp3").toPath()));
        // On resume, the last request asks from one byte before the kept length: with 4096 bytes
        // kept it is "bytes=4095-".
        assertEquals("bytes=" + (kept - 1) + "-", ranges.get(ranges.size() - 1));
        // No error broadcast (6) may appear at any point across the pause and the resume.
        assertFalse(broadcastTypes(url).contains(6));
    }

    @Test
    public void removedAppTaskPutsEveryPausedDownloadBackToWaiting() throws Exception {
        String first = StubServer.slowRelay(server + "/podcast/7.mp3", new CopyOnWriteArrayList<>());
        String second = StubServer.slowRelay(server + "/podcast/8.mp3", new CopyOnWriteArrayList<>());
        File part1 = new File(folder, "Katha Part 1.download");
        File part2 = new File(folder, "Katha Part 2.download");
        DownloadDao dao = new DownloadDao(app);
        ServiceManager manager = download(first, "Katha Part 1");
        download(second, "Katha Part 2");
        runUntil(() -> part1.length() > 0 && part2.length() > 0);
        manager.pauseTask(first);
        manager.pauseTask(second);
        settled(part1);
        settled(part2);

        // Both downloads are paused (status 3) at this point; removing the app task sets each of
        // them to 0.
        service.onTaskRemoved(null);
        assertEquals(0, dao.getStatusByUrl(first));
        assertEquals(0, dao.getStatusByUrl(second));
    }

    @Test
    public void deletedTaskStopsAndLeavesNoRecord() throws Exception {
        String url = StubServer.slowRelay(server + "/podcast/7.mp3", new CopyOnWriteArrayList<>());
        File part = new File(folder, "Katha Part 1.download");
        DownloadDao dao = new DownloadDao(app);
        ServiceManager manager = download(url, "Katha Part 1");
        runUntil(() -> part.length() > 0);

        manager.deleteTask(url);
        // After deleteTask, the partial file stops short of the full length, no record or ".mp3"
        // remains, and no completion broadcast is sent.
        assertTrue(settled(part) < fetch(server + "/podcast/7.mp3").length);
        assertFalse(dao.exist(url));
        assertFalse(new File(folder, "Katha Part 1.mp3").exists());
        assertFalse(broadcastTypes(url).contains(1));
    }

    @Test
    public void unknownFileIsReportedAsError() throws Exception {
        // The server serves no file with id 99, so the download is expected to end in an error
        // broadcast (6) and status 3.
        String url = server + "/podcast/99.mp3";
        download(url, "Missing");
        DownloadDao dao = new DownloadDao(app);
        runUntil(() -> broadcastTypes(url).contains(6));

        assertEquals(3, dao.getStatusByUrl(url));
        // Takes the very last broadcast sent, which is expected to be the error, and checks its
        // "error_info" of "101".
        Intent error = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("101", error.getStringExtra("error_info"));
        assertFalse(new File(folder, "Missing.mp3").exists());
    }
}
