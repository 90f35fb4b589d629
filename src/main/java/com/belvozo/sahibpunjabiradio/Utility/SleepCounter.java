/*
 * Counts down a sleep timer and reports progress through local broadcasts. Construction sets the
 * shared static flags and starts the countdown at once. Each tick formats the remaining time into
 * timerValue and broadcasts sleeper_time_broadcast. On finish it broadcasts that intent plus a
 * second one and clears SleeperActivity's reference. The static activity Context must be set
 * before ticks begin, since every broadcast uses it.
 */
package com.belvozo.sahibpunjabiradio.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.belvozo.sahibpunjabiradio.Activities.SleeperActivity;

public class SleepCounter extends CountDownTimer {

    private Intent mIntent;
    private Intent mIntent1;
    private Intent mIntent2;
    /**
     * Static, so it reflects the most recently created counter: true from construction until
     * onFinish.
     */
    public static boolean counterIsLaunched = false;
    public boolean timeChanged = false;
    public static Context activity;
    public static boolean timer_finished = false;

    public static String timerValue;

    public SleepCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        counterIsLaunched = true;
        timer_finished = false;

        mIntent = new Intent("sleeper_time_broadcast");
        mIntent1 = new Intent("www");

        start();
    }

    @Override
    public void onFinish() {
        // Any exception, such as one from a null activity Context, is caught and printed so the
        // callback returns normally.
        try {
            counterIsLaunched = false;
            timer_finished = true;

            LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent1);
            SleeperActivity.mSleepCounter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            if (counterIsLaunched) {
                // Hours wrap at 24; 3,723,000 ms gives 1 hour, 62 % 60 = 2 minutes and 3723 % 60 =
                // 3 seconds, shown as 01:02:03.
                String hours = Long.toString((millisUntilFinished / (1000 * 60 * 60)) % 24);
                if (hours.length() == 1)
                    hours = "0" + hours;
                String minutes = Long.toString((millisUntilFinished / (1000 * 60)) % 60);
                if (minutes.length() == 1)
                    minutes = "0" + minutes;
                String seconds = Long.toString((millisUntilFinished / 1000) % 60);
                if (seconds.length() == 1)
                    seconds = "0" + seconds;

                timerValue = hours + ":" + minutes + ":" + seconds;

                LocalBroadcastManager.getInstance(activity).sendBroadcast(mIntent);
                counterIsLaunched = true;
                // start() restarts the countdown from the full duration given at construction, once
                // for each change.
                if (timeChanged) {
                    timeChanged = false;
                    start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
