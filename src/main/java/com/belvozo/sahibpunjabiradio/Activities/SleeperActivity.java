/*
 * The wheels only hold the chosen hours and minutes. StartTimer turns them into milliseconds and
 * builds a SleepCounter that ticks every 1000 ms. The timer's state lives in statics shared across
 * screens: mSleepCounter, Constant.IS_SLEEP_ACTIVE, and SleepCounter's timerValue, timer_finished
 * and counterIsLaunched. The receiver is registered only while the screen is in the foreground, so
 * ShowRemaining on resume catches up with ticks sent while it was hidden. Cancel clears the
 * counter and both flags, so the next start begins from a clean state.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Utility.SleepCounter;
import com.belvozo.sahibpunjabiradio.Wheel.OnWheelClickedListener;
import com.belvozo.sahibpunjabiradio.Wheel.WheelView;
import com.belvozo.sahibpunjabiradio.Wheel.WheelViewAdapter;

import java.util.Locale;

/**
 * Sleep timer: two wheels pick hours and minutes, Start runs a SleepCounter for that time and
 * Cancel stops it. The remaining time comes from the counter's "sleeper_time_broadcast".
 */
public class SleeperActivity extends AppCompatActivity implements View.OnClickListener {

    /** The running counter, shared with the other screens; SleepCounter clears it when it ends. */
    public static SleepCounter mSleepCounter;
    WheelView wheel_hours, wheel_minutes;
    TextView tv_remaining;
    Button btn_start, btn_cancel;
    SleeperTimeBroadcast mSTimeBroadcast = new SleeperTimeBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeper);
        wheel_hours = (WheelView) findViewById(R.id.wheel_hours);
        wheel_minutes = (WheelView) findViewById(R.id.wheel_minutes);
        tv_remaining = (TextView) findViewById(R.id.tv_remaining);
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // 24 hour rows (0 to 23) and 60 minute rows (0 to 59), so the longest timer is 23 h 59
        // min.
        wheel_hours.setViewAdapter(new NumberAdapter(24));
        wheel_minutes.setViewAdapter(new NumberAdapter(60));
        // WheelView only reports the tapped row; this listener is what makes a tap select it.
        OnWheelClickedListener clicked = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex);
            }
        };
        wheel_hours.addClickingListener(clicked);
        wheel_minutes.addClickingListener(clicked);
        btn_start.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates reach the screen only between onResume and onPause. ShowRemaining right after
        // registering fills in whatever changed while the screen was away.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast,
                new IntentFilter("sleeper_time_broadcast"));
        ShowRemaining();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_start) {
            StartTimer();
        } else if (v.getId() == R.id.btn_cancel) {
            CancelTimer();
        }
    }

    /**
     * A new time replaces a running counter. The counter broadcasts through the application
     * context, so it outlives this screen.
     */
    public void StartTimer() {
        // Example: 1 hour and 30 minutes gives (60 + 30) * 60 * 1000 = 5,400,000 ms. The 60L keeps
        // the whole product in long arithmetic.
        long millis = (wheel_hours.getCurrentItem() * 60L + wheel_minutes.getCurrentItem()) * 60 * 1000;
        // 0 h 0 min is refused with a hint, and the running timer and the flags are left as they
        // were.
        if (millis == 0) {
            Toast.makeText(this, R.string.sleep_pick, Toast.LENGTH_SHORT).show();
            return;
        }
        // Cancelling the old counter before building the new one keeps two counters from ticking
        // and broadcasting at the same time.
        if (mSleepCounter != null) {
            mSleepCounter.cancel();
        }
        // The context is set before the counter is built, so it is already in place when the
        // counter starts.
        SleepCounter.activity = getApplicationContext();
        Constant.IS_SLEEP_ACTIVE = true;
        mSleepCounter = new SleepCounter(millis, 1000);
        ShowRemaining();
    }

    public void CancelTimer() {
        if (mSleepCounter != null) {
            mSleepCounter.cancel();
            mSleepCounter = null;
        }
        // Both flags are cleared even when no counter exists, so flags left over from an earlier
        // run are reset as well.
        SleepCounter.counterIsLaunched = false;
        Constant.IS_SLEEP_ACTIVE = false;
        ShowRemaining();
    }

    public void ShowRemaining() {
        // timerValue can still be null before the first tick; in that case the zero text is shown.
        if (Constant.IS_SLEEP_ACTIVE && SleepCounter.timerValue != null) {
            tv_remaining.setText(SleepCounter.timerValue);
        } else {
            tv_remaining.setText(R.string.sleep_zero);
        }
        // Only Cancel follows the active flag. Start stays enabled so a new time can replace a
        // running one.
        btn_cancel.setEnabled(Constant.IS_SLEEP_ACTIVE);
    }

    private class SleeperTimeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The counter sends the same intent once more when it ends, with timer_finished set.
            if (SleepCounter.timer_finished) {
                Constant.IS_SLEEP_ACTIVE = false;
            }
            ShowRemaining();
        }
    }

    /** The numbers 0 to count - 1, two digits each. */
    static class NumberAdapter implements WheelViewAdapter {
        int count;

        NumberAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // getItem builds on getEmptyItem, so filled and empty rows get the same size and
            // gravity. With Locale.US, "%02d" turns 5 into "05" using ASCII digits whatever the
            // device locale.
            TextView tv = (TextView) getEmptyItem(convertView, parent);
            tv.setText(String.format(Locale.US, "%02d", index));
            return tv;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // WheelView passes null as convertView, so a new TextView is made for every row. A
            // TextView passed in would be reused and its text cleared.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            tv.setText("");
            tv.setTextSize(24);
            tv.setGravity(Gravity.CENTER);
            return tv;
        }

        // The numbers never change, so there is nothing to tell an observer.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }
}
