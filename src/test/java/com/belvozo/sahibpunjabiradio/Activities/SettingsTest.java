/*
 * Robolectric tests that drive the Settings activity by clicking its switches and storage radio
 * buttons, then check what lands in the MyPreference and HistoryPreference singletons, the station
 * and category tables, toasts, dialogs and started activities. The offline links test also opens
 * HomeActivity to show that its tabs read the stored tables on refresh. The preference singletons
 * keep their values for the whole test, so each test seeds the values it relies on before building
 * the activity. StubServer has to be started before the links switch is clicked, because the click
 * fetches the lists from it.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Category;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Popular;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Recent;
import com.belvozo.sahibpunjabiradio.Host;
import com.belvozo.sahibpunjabiradio.StubServer;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.downloader.db.AddCatDao;
import com.belvozo.sahibpunjabiradio.downloader.db.AddStationDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.belvozo.sahibpunjabiradio.Host.find;
import static com.belvozo.sahibpunjabiradio.Host.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application; every preference singleton and DAO in these tests is obtained
     * with it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void switchesShowTheirStoredValuesOnReopenAndTheStorageChoiceIsKept() {
        // All three values are seeded as 1, so the assertion below only passes if the activity
        // sets each switch's checked state from storage when it is created.
        MyPreference pref = MyPreference.getInstance(app);
        pref.setCount(1);
        pref.setRecor(1);
        pref.setReplay(1);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Switch push = (Switch) settings.findViewById(R.id.switch_push);
        Switch rec = (Switch) settings.findViewById(R.id.switch_recor);
        Switch auto = (Switch) settings.findViewById(R.id.switch_auto);
        assertTrue(push.isChecked() && rec.isChecked() && auto.isChecked());

        // Each click toggles its switch, and the asserts that follow show that its listener writes
        // 0 back to the matching preference.
        push.performClick();
        rec.performClick();
        auto.performClick();
        // the values that the player reads for the recording name and the next item
        assertEquals(0, pref.getCount());
        assertEquals(0, pref.getRecor());
        assertEquals(0, pref.getReplay());
        // A second, freshly built activity proves that the unchecked state comes from storage and
        // not from view state kept by the first instance.
        Settings reopened = Robolectric.buildActivity(Settings.class).setup().get();
        assertFalse(((Switch) reopened.findViewById(R.id.switch_push)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.switch_recor)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.switch_auto)).isChecked());
        ((Switch) reopened.findViewById(R.id.switch_push)).performClick();
        assertEquals(1, pref.getCount());

        // The shadowed environment reports a mounted, removable external storage before the sdcard
        // button is clicked; under these conditions the click stores "sdcard".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        reopened.findViewById(R.id.rd_sdcard).performClick();
        assertEquals("sdcard", HistoryPreference.getInstance(app).GetSavedStoragePref());
        reopened.findViewById(R.id.rd_internal).performClick();
        assertEquals("internal", HistoryPreference.getInstance(app).GetSavedStoragePref());
    }

    @Test
    public void offlineLinksFillTheDatabaseTheListsReadItAndOffDeletesIt() {
        MyPreference pref = MyPreference.getInstance(app);
        // Links off and nothing saved, so the first click fetches at once instead of asking first.
        pref.setLink(0);
        pref.setSaved(0);
        StubServer.start();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Switch link = (Switch) settings.findViewById(R.id.switch_link);
        link.performClick();
        // The fetch finishes off the test thread, so the test waits for the link value to become 1
        // instead of reading it straight away.
        assertTrue(Host.waitFor(() -> pref.getLink() == 1));
        assertEquals("Links saved", ShadowToast.getTextOfLatestToast());
        AddStationDao stations = new AddStationDao(app);
        AddCatDao cats = new AddCatDao(app);
        // Every station and category that StubServer serves is now a row in the database: 9 and 5.
        assertEquals(9, stations.Getdata().size());
        assertEquals(5, cats.Getdata().size());

        // the database answers at once; the server's answer would wait for the paused main looper
        HomeActivity home = Host.startHome();
        Fragment_Popular popular = find(home, Fragment_Popular.class);
        RecyclerView popularList = (RecyclerView) popular.getView().findViewById(R.id.recycler_pager);
        // The adapter is kept so assertNotSame can prove that the refresh built a new one from the
        // database without waiting.
        RecyclerView.Adapter before = popularList.getAdapter();
        popular.onRefresh();
        assertNotSame(before, popularList.getAdapter());
        assertEquals("[Kirtan Live, Bhangra FM, Night News, Katha Part 1]", names(popularList, R.id.tv_radio_name).toString());
        Fragment_Category category = find(home, Fragment_Category.class);
        RecyclerView catList = (RecyclerView) category.getView().findViewById(R.id.recycler_pager);
        before = catList.getAdapter();
        category.onRefresh();
        assertNotSame(before, catList.getAdapter());
        assertEquals("[Kirtan, Punjabi Music, News]", names(catList, R.id.tv_station_name).toString());
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(5).select();
        Host.idle();
        Fragment_Recent recent = find(home, Fragment_Recent.class);
        RecyclerView recentList = (RecyclerView) recent.getView().findViewById(R.id.recycler_pager);
        before = recentList.getAdapter();
        recent.onRefresh();
        assertNotSame(before, recentList.getAdapter());
        assertEquals("Interview One", names(recentList, R.id.tv_radio_name).get(0));

        // Switching off empties both tables and sets the link value back to 0.
        link.performClick();
        assertEquals(0, stations.Getdata().size());
        assertEquals(0, cats.Getdata().size());
        assertEquals(0, pref.getLink());

        // once saved, switching on again asks before it refreshes the lists
        link.performClick();
        Host.idle();
        // The latest dialog is the question raised by the third click.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back leaves the question up: the waiting spinner behind it ends only with an answer
        ask.onBackPressed();
        assertTrue(ask.isShowing());
        // Answering yes fetches again and refills the tables with 9 stations and 5 categories.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> stations.Getdata().size() == 9 && cats.Getdata().size() == 5));
    }

    @Test
    public void offlineLinksThatCannotBeFetchedCloseTheSpinnerAndSwitchBackOff() {
        // Nothing saved, so the click fetches without asking.
        MyPreference.getInstance(app).setSaved(0);
        StubServer.start();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Switch link = (Switch) settings.findViewById(R.id.switch_link);
        // The finally block clears the JVM security manager even if the wait fails, so the blocked
        // network does not carry over into later tests.
        Host.offline();
        try {
            link.performClick();
            // The failed fetch turns the switch back off, which is the condition the test waits
            // for.
            assertTrue(Host.waitFor(() -> !link.isChecked()));
        } finally {
            System.setSecurityManager(null);
        }
        // The latest dialog is the waiting spinner, which the failure must close.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Links not saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void equalizerAndSleepTimerOpenWithAdsOnAndNoInterstitialLoaded() {
        // Ads are left on; the clicks must still start their activities directly.
        HistoryPref.getInstance(app).SetNoAds(false);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.tv_equalizer).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second check sees only the
        // sleep timer's intent.
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.tv_sleep_timer).performClick();
        assertEquals(SleeperActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
