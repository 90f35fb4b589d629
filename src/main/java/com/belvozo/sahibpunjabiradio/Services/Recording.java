/*
 * Records a stream by copying the bytes read from a URL into the file at Constant.DOWNLOAD_PATH on
 * a background AsyncTask, while driving the player screen's chronometer and record button through
 * static fields of PlayerActivity. StartRecording launches the copy task and starts the
 * chronometer from the current time. StopRecording cancels the task, closes both streams, resets
 * the button image and stops the service. The task and StopRecording share the stream fields,
 * while IsRecord and Constant.IS_RECORDING_ALIVE tell the copy loop and the UpdateRecording
 * runnable whether recording is on.
 */
package com.belvozo.sahibpunjabiradio.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Constants.Constant;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Recording extends Service {

    /**
     * Shared instance handed out by getInstance; it is built with new, so it is a separate object
     * from any instance the system starts.
     */
    private static Recording service;
    /**
     * Checked by the copy loop for each byte; it is set true just before the task starts and false
     * when the task is cancelled.
     */
    boolean IsRecord;
    public static MediaRecorder recorder;
    Handler myHandler;

    FileOutputStream fileOutputStream;
    InputStream inputStream;
    Record record;
    /**
     * Counts bytes written by the copy loop; nothing in this class resets it, so it keeps growing
     * across recordings made by the same instance.
     */
    int bytesRead = 0;
    /**
     * Holds the chronometer text captured in StopRecording, which is only logged here.
     */
    String Chronom;

    public Recording() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * context argument is not used.
     */
    public static Recording getInstance(Context context) {
        if (service == null) {
            service = new Recording();
        }
        return service;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    /**
     * Builds a fresh task on each call because an AsyncTask can execute only once; IsRecord is set
     * before execute so the loop writes from the first byte.
     */
    public void MediaRecorderReady(String urls) throws IOException {
        record = new Record();
        IsRecord = true;
        record.execute(urls);
    }

    public void StartHandler() {
        myHandler = new Handler();
        myHandler.post(UpdateRecording);
    }

    /**
     * Resets the chronometer to count from the current elapsed time; IS_RECORDING_ALIVE becomes
     * true right after the task is launched, before the task has opened the URL.
     */
    public void StartRecording(String Url) throws IOException {
        MediaRecorderReady(Url);
        PlayerActivity.chronometer.setBase(SystemClock.elapsedRealtime());
        PlayerActivity.chronometer.start();
        try {
            Constant.IS_RECORDING_ALIVE = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(true) also interrupts the task thread, and it is only attempted while the task is
     * still running.
     */
    public void StopRecording() throws IOException {
        if (record != null && record.getStatus() == AsyncTask.Status.RUNNING) {
            record.cancel(true);
        }
        PlayerActivity.iv_rec.setImageResource(R.drawable.rec_play);

        if (fileOutputStream != null) {
            fileOutputStream.close();
            fileOutputStream = null;
        }
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }

        Constant.IS_RECORDING_ALIVE = false;
        Chronom = PlayerActivity.chronometer.getText().toString();
        Log.e("Recording", "CHRONM ==== " + Chronom);
        if (myHandler != null)
            myHandler.removeCallbacks(UpdateRecording);

        stopSelf();

    }

    /**
     * Runs on the handler's thread and reposts itself every 1000 ms. While the player screen is
     * shown and recording is on, it shows the stop image and restarts the chronometer from
     * RECORDING_TIME plus BASE_TIME. Otherwise, while recording, it stores the millisecond part of
     * the clock, so a clock reading ending in 12345 ms gives 345.
     */
    private Runnable UpdateRecording = new Runnable() {
        public void run() {
            Log.d("value", Constant.RECORDING_TIME + "");
            if (Constant.IS_PLAYERACTIVITY) {
                if (Constant.IS_RECORDING_ALIVE) {
                    PlayerActivity.iv_rec.setImageResource(R.drawable.rec_stop);
                    PlayerActivity.chronometer.setBase(Constant.RECORDING_TIME + Constant.BASE_TIME);
                    PlayerActivity.chronometer.start();
                    myHandler.removeCallbacks(UpdateRecording);
                }
            } else {
                if (Constant.IS_RECORDING_ALIVE)
                    Constant.RECORDING_TIME = System.currentTimeMillis() % 1000;
            }
            myHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Copies one URL into the recording file on a worker thread, using the outer service's stream
     * fields so that StopRecording can close them from the main thread.
     */
    class Record extends AsyncTask<String, Void, Void> {

        /**
         * Runs on the main thread after cancel. Clearing IsRecord makes the loop break at its next
         * byte, and closing the streams releases the file and the connection.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            IsRecord = false;
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // A malformed URL is logged and ends the task before the output file is touched.
            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url == null)
                return null;

            try {
                inputStream = url.openStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("AsyncHttpClient", "url.openStream()");
            try {
                // Opening the file truncates any earlier recording at DOWNLOAD_PATH, and this
                // happens even when the URL above failed to open.
                fileOutputStream = new FileOutputStream(Constant.DOWNLOAD_PATH);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("AsyncHttpClient", "FileOutputStream: ");
            if (inputStream == null || fileOutputStream == null)
                return null;
            // StopRecording closes and clears the fields; the loop keeps its own references, so a
            // closed stream ends it with an IOException.
            InputStream inputStream = Recording.this.inputStream;
            FileOutputStream fileOutputStream = Recording.this.fileOutputStream;

            // copy the stream byte by byte until it ends, recording stops or the task is cancelled
            try {
                while (true) {
                    // read returns one byte as 0 to 255, or -1 at the end of the stream; -1 or a
                    // cleared IsRecord breaks out before the byte is counted.
                    int c = inputStream.read();
                    if (c != -1)
                        if (IsRecord)
                            fileOutputStream.write(c);
                        else
                            break;
                    else
                        break;
                    bytesRead++;

                    // isCancelled turns true as soon as cancel is called, so the loop stops after
                    // at most one more byte even if the thread ignores the interrupt.
                    if (isCancelled())
                        break;

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
