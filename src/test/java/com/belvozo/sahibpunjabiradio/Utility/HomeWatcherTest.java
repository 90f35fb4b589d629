/*
 * Checks how HomeWatcher turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts with a "reason" extra into
 * listener calls, recording each call by name in order.
 */
package com.belvozo.sahibpunjabiradio.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeWatcherTest {

    @Test
    public void recentAppsIsALongPressOtherReasonsAndStoppedWatchesAreNot() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        HomeWatcher watcher = new HomeWatcher(app);
        watcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                calls.add("home");
            }

            @Override
            public void onHomeLongPressed() {
                calls.add("long");
            }
        });
        watcher.startWatch();
        // HomeActivityTest covers the home key itself
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "dream"));
        // Broadcasts are delivered on the main looper, so it must run before stopWatch or no call
        // would be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        watcher.stopWatch();
        // Sent after stopWatch, so "homekey" adds nothing and only "long" remains.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[long]", calls.toString());
    }
}
