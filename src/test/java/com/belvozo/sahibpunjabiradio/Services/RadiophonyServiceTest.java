/*
 * Tests RadiophonyService against the local radio server from StubServer. Each playing test builds
 * a plain activity, starts the service the way the station lists do, and runs the main looper
 * until the static flags in Constant reach the state it waits for. Because those flags and
 * STREAMING_URL are static and shared by every test, reset clears them before each test and
 * stopService destroys whatever service the test left running.
 */
package com.belvozo.sahibpunjabiradio.Services;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadiophonyServiceTest {

    /**
     * Base URL of the server, started once for the class; tests append paths such as "/live/1".
     */
    private static String server;
    private ServiceController<RadiophonyService> service;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void reset() {
        // Without this, a STATE_READY left over from an earlier test would end play's loop before
        // the new stream had done anything.
        Constant.STATE_READY = Constant.STATE_ENDED = Constant.STATE_ERROR = false;
        Constant.STREAMING_URL = "";
    }

    @After
    public void stopService() {
        // Null when the test never played, or when it destroyed the service itself and cleared the
        // field.
        if (service != null) service.destroy();
    }

    /** Plays the station at url as the station lists do, then runs the main thread until done holds (20 s at most). */
    private void play(String url, BooleanSupplier done) throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Model_Stations station = new Model_Stations();
        station.setStreaming_url(url);
        // Cleared so that a recording flag left by another test does not carry into this one.
        Constant.IS_RECORDING = false;
        activity.startService(new Intent(activity, RadiophonyService.class));
        RadiophonyService.initialize(activity, station, 1);
        // Robolectric records the started intent but creates no service, so the service is built
        // from that recorded intent and then created and started here.
        service = Robolectric.buildService(RadiophonyService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        // 400 rounds of 50 ms give the 20 s limit. The loop only stops early; the asserts after
        // play decide whether the test passes.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void liveStationGetsReady() throws InterruptedException {
        play(server + "/live/1", () -> Constant.STATE_READY);
        assertTrue(Constant.STATE_READY);
        assertEquals(server + "/live/1", Constant.STREAMING_URL);
        // the volume goes to the renderer that plays
        RadiophonyService.Mute();
        RadiophonyService.Play();
    }

    @Test
    public void destroyedServiceGivesBackTheAudioFocus() throws InterruptedException {
        play(server + "/live/1", () -> Constant.STATE_READY);
        service.destroy();
        AudioManager audio = (AudioManager) service.get().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(service.get(), shadowOf(audio).getLastAbandonedAudioFocusListener());
        // Cleared so that stopService does not destroy the service a second time.
        service = null;
    }

    @Test
    public void durationShowsMinutesAndSeconds() {
        // 5000 ms gives "00:05". 4335000 ms is 1 h 12 min 15 s and gives "1:12:15", so an hour
        // field appears for the longer value and is not padded.
        assertEquals("00:05", new RadiophonyService().GetDuration(5000));
        assertEquals("1:12:15", new RadiophonyService().GetDuration(4335000));
    }

    @Test
    public void playlistStationPlaysTheStreamInside() throws InterruptedException {
        play(server + "/live/2.m3u", () -> Constant.STATE_READY);
        assertTrue(Constant.STATE_READY);
        // The .m3u playlist is resolved, and the stream it names, "/live/2", becomes
        // STREAMING_URL.
        assertEquals(server + "/live/2", Constant.STREAMING_URL);
    }

    @Test
    public void offlineStationEndsInErrorWithAnAlert() throws InterruptedException {
        // The wait needs the dialog, the error flag and the message view together, so the asserts
        // below never run against an alert that is only partly built.
        play(server + "/live/6", () -> ShadowDialog.getLatestDialog() != null && Constant.STATE_ERROR
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertTrue(Constant.STATE_ERROR);
        assertFalse(Constant.STATE_READY);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("This Radio is Offline", ((TextView) alert.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void podcastFileEnds() throws InterruptedException {
        // A podcast file first becomes ready and later reports that it has ended, so both flags
        // end up true.
        play(server + "/podcast/7.mp3", () -> Constant.STATE_ENDED);
        assertTrue(Constant.STATE_READY);
        assertTrue(Constant.STATE_ENDED);
    }
}
