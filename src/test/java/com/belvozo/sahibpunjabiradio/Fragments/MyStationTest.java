/*
 * Drives the drawer's My Stations screen and its Add/Remove Station request form in HomeActivity
 * under Robolectric, using the server from StubServer.start() as the stream an added station
 * plays. Each test opens HomeActivity with Host.startHome, picks a drawer position through
 * onItemClick, runs pending work with Host.idle, then finds the fragment by class with Host.find
 * and clicks its views. The row, list, confirm, started and playerStarted helpers come from
 * OfflineTabTest. The static Constant flags outlive a single activity, so a test resets them
 * before it plays, and @After destroys any playback service a test created.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.StubServer;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.belvozo.sahibpunjabiradio.Fragments.OfflineTabTest.confirm;
import static com.belvozo.sahibpunjabiradio.Fragments.OfflineTabTest.list;
import static com.belvozo.sahibpunjabiradio.Fragments.OfflineTabTest.playerStarted;
import static com.belvozo.sahibpunjabiradio.Fragments.OfflineTabTest.row;
import static com.belvozo.sahibpunjabiradio.Fragments.OfflineTabTest.started;
import static com.belvozo.sahibpunjabiradio.Host.find;
import static com.belvozo.sahibpunjabiradio.Host.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's My Stations and Add/Remove Station screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyStationTest {

    /**
     * Base URL of the StubServer. It is static so the server starts once for the whole class.
     */
    private static String server;
    /**
     * Set only by a test that starts playback, and left null otherwise.
     */
    private ServiceController<RadiophonyService> player;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @After
    public void stop() {
        // Destroying the service here keeps a playing RadiophonyService from carrying into the
        // next test.
        if (player != null) player.destroy();
    }

    /**
     * Works on both the add dialog's decor view and the request form, since both layouts hold
     * these two EditText ids.
     */
    private static void fill(View form, String name, String url) {
        ((EditText) form.findViewById(R.id.et_station_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_station_url)).setText(url);
    }

    @Test
    public void ownStationIsAddedListedPlayedAndDeleted() {
        // These statics survive between tests, and playerStarted waits for STATE_READY. A stale
        // true value would let that wait pass before this station had loaded.
        Constant.IS_PLAYING = Constant.IS_HANDLER_ACTIVE = Constant.STATE_READY = false;
        HomeActivity home = Host.startHome();
        // Stores an empty station list, so the screen opens with no rows whatever an earlier run
        // saved.
        MyPreference.getInstance(home).saveStation(home, new ArrayList<>());
        // Drawer position 8 opens Fragment_MyStation, as the find below confirms; the id argument
        // repeats the position.
        home.onItemClick(null, null, 8, 8);
        // Runs the pending fragment transaction so the fragment and its view exist before
        // Host.find looks for them.
        Host.idle();
        Fragment_MyStation screen = find(home, Fragment_MyStation.class);
        // With no saved stations, the view with id relative is shown.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.relative).getVisibility());

        screen.getView().findViewById(R.id.iv_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Validation checks the name first, then the URL. Each failure only shows a toast and
        // leaves the dialog open.
        add.findViewById(R.id.btnsend).performClick();
        assertEquals("Please enter valid radio name", ShadowToast.getTextOfLatestToast());
        fill(add.getWindow().getDecorView(), "Own Kirtan", "");
        add.findViewById(R.id.btnsend).performClick();
        assertEquals("Please enter valid radio url", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        // The URL points at the StubServer's /live/1 path, so the later play step has a real
        // stream to reach.
        fill(add.getWindow().getDecorView(), "Own Kirtan", server + "/live/1");
        add.findViewById(R.id.btnsend).performClick();
        assertEquals("Radio saved", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isShowing());
        RecyclerView list = list(screen);
        assertEquals("[Own Kirtan]", names(list, R.id.tv_radio_name).toString());

        // A row click sets the player bar's station name and the title "My Station", then asks for
        // RadiophonyService. playerStarted creates that service and waits until it is ready.
        row(list, "Own Kirtan").performClick();
        assertEquals("Own Kirtan", HomeActivity.tv_station_name.getText().toString());
        assertEquals("My Station", HomeActivity.tv_tilte.getText().toString());
        player = playerStarted(home);
        // The streaming URL is exactly the text typed into the dialog.
        assertEquals(server + "/live/1", Constant.STREAMING_URL);

        row(list, "Own Kirtan").findViewById(R.id.iv_delete).performClick();
        // Confirming the delete removes the station from both the adapter and the list stored in
        // MyPreference.
        confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(MyPreference.getInstance(home).getStation(home).isEmpty());
    }

    @Test
    public void pullToRefreshWithNoStationsStops() {
        HomeActivity home = Host.startHome();
        MyPreference.getInstance(home).saveStation(home, new ArrayList<>());
        home.onItemClick(null, null, 8, 8);
        Host.idle();
        Fragment_MyStation screen = find(home, Fragment_MyStation.class);
        // Called directly rather than by a swipe. With nothing to load, the refresh spinner must
        // stop, or it would keep spinning.
        screen.onRefresh();
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.relative).getVisibility());
        assertFalse(((SwipeRefreshLayout) screen.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void stationRequestNeedsAllFieldsAndGoesToTheMailApp() {
        HomeActivity home = Host.startHome();
        // Drains the activities started while HomeActivity launched, so the empty string asserted
        // below reflects only the send click.
        started(home);
        // Drawer position 5 opens AddRemoveStationFragment.
        home.onItemClick(null, null, 5, 5);
        Host.idle();
        View form = find(home, AddRemoveStationFragment.class).getView();
        // The category is left empty here, so the first send is refused with a toast and starts no
        // activity.
        fill(form, "Own Kirtan", "http://radio.example/kirtan");
        form.findViewById(R.id.tv_send).performClick();
        assertEquals("please Fill all the fields", ShadowToast.getTextOfLatestToast());
        assertEquals("", started(home));

        ((EditText) form.findViewById(R.id.et_station_category)).setText("Kirtan");
        form.findViewById(R.id.tv_send).performClick();
        // A complete form starts a chooser. The mail intent itself travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Exactly one recipient is set; the address itself is not checked.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals("Add Station Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body holds name, URL and category on three lines joined by \n, in the order the
        // form's fields are filled.
        assertEquals("Station Name: Own Kirtan\nStation Url: http://radio.example/kirtan\nCategory: Kirtan",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        Host.idle();
        // The container is hidden only after Host.idle runs the work queued by the send.
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
    }
}
