/*
 * Checks that the remove-ads purchase takes effect only once the store stub reports the product as
 * paid. A tap while unpaid leaves the no-ads preference false. A tap after AppStore.setPaid sets
 * the preference, disables the purchase button and makes a newly built HomeActivity hide its ad
 * view. The @After method marks the product unpaid again for the next test.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.os.Looper;
import android.view.View;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appstore.AppStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void storeUnpaid() {
        AppStore.setPaid(MainActivity.PRODUCT_REMOVE_ADS, false);
    }

    @Test
    public void adsStayOnUntilTheStoreAnswersPaid() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryPref pref = HistoryPref.getInstance(activity);
        // The flag starts from false, so the first assertion can't pass on a value left by an
        // earlier run.
        pref.SetNoAds(false);
        activity.findViewById(R.id.btn_purchase).performClick();
        // Runs whatever the click posted to the main looper before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.GetNoAds());

        AppStore.setPaid(MainActivity.PRODUCT_REMOVE_ADS, true);
        activity.findViewById(R.id.btn_purchase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref.GetNoAds());
        assertFalse(activity.findViewById(R.id.btn_purchase).isEnabled());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
    }
}
