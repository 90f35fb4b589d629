/*
 * Tests the sleep timer screen: a duration is picked on its WheelViews, the start button is
 * pressed, and the paused main looper's clock is advanced to check the remaining-time text, the
 * local broadcasts sent during and at the end of the countdown, and the static flags on Constant,
 * SleepCounter and SleeperActivity. A cancel test checks that no end is reached after the counter
 * is stopped. A fresh LocalBroadcastManager is installed before each test so that no receiver
 * registered by another test hears these broadcasts.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Utility.SleepCounter;
import com.belvozo.sahibpunjabiradio.Wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleeperActivityTest {

    /**
     * LocalBroadcastManager is a JVM-wide singleton: a HomeActivity left by another test would hear
     * the timer's end and end the process, as it does in the app.
     */
    @Before
    public void freshLocalBroadcasts() {
        // Clearing the cached instance makes the next getInstance call build a new manager with no
        // receivers registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * A down and an up event at the same point and time make a tap at height y; x is fixed at 10,
     * inside the wheel.
     */
    static void tap(WheelView wheel, float y) {
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void pickedTimeCountsDownBroadcastsAndEnds() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        // Records the action of every broadcast it hears, so the test can tell the countdown
        // broadcast apart from the one sent at the end.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("sleeper_time_broadcast"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("www"));

        SleeperActivity activity = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        WheelView minutes = (WheelView) activity.findViewById(R.id.wheel_minutes);
        TextView remaining = (TextView) activity.findViewById(R.id.tv_remaining);
        // five rows with minute 0 in the middle: a tap on the fourth row picks minute 1
        tap(minutes, minutes.getHeight() * 3.5f / 5);
        assertEquals(1, minutes.getCurrentItem());

        activity.findViewById(R.id.btn_start).performClick();
        assertTrue(Constant.IS_SLEEP_ACTIVE);
        // Advancing the looper 10 seconds runs the ticks that are due: 60 seconds minus 10 leaves
        // "00:00:50".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:00:50", remaining.getText().toString());
        assertTrue(received.contains("sleeper_time_broadcast"));
        assertFalse(received.contains("www"));

        // 51 more seconds take the total to 61, past the one minute picked, so the end runs: the
        // "www" broadcast, the finished flag and the cleared counter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(received.contains("www"));
        assertTrue(SleepCounter.timer_finished);
        assertNull(SleeperActivity.mSleepCounter);
        assertFalse(Constant.IS_SLEEP_ACTIVE);
        assertEquals("00:00:00", remaining.getText().toString());
    }

    @Test
    public void cancelStopsTheCounter() {
        SleeperActivity activity = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        WheelView hours = (WheelView) activity.findViewById(R.id.wheel_hours);
        // Two hours are picked, so the counter cannot end during the single second idled before
        // cancel.
        hours.setCurrentItem(2);
        activity.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_cancel).performClick();
        assertNull(SleeperActivity.mSleepCounter);
        assertFalse(Constant.IS_SLEEP_ACTIVE);
        // With the counter's activity reference cleared, three hours of looper time, longer than
        // the two picked, still leave timer_finished false, which shows that cancel stopped the
        // counter.
        SleepCounter.activity = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertFalse(SleepCounter.timer_finished);
    }
}
