/*
 * Records microphone audio to Constant.DOWNLOAD_PATH with MediaRecorder and keeps the player
 * screen's chronometer and record button in step through PlayerActivity's static fields.
 * StartRecording builds and configures a new recorder, then prepares and starts it, setting
 * Constant.IS_RECORDING_ALIVE only when both calls return. StopRecording stops, resets and
 * releases the recorder and stops the service. The recorder is static, so every instance shares
 * it, including the one getInstance creates; UpdateRecording, scheduled by StartHandler, reposts
 * itself every second until StopRecording removes it.
 */
package com.belvozo.sahibpunjabiradio.Services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Constants.Constant;

import java.io.IOException;

public class RecordingService extends Service
{

    private static RecordingService service;
    /**
     * Holds the recorder set by MediaRecorderReady; it is set back to null after a failed start or
     * a stop.
     */
    public static MediaRecorder recorder;
    Handler myHandler;

    public RecordingService()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static RecordingService getInstance()
    {
        if (service == null)
        {
            service = new RecordingService();
        }
        return service;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * MediaRecorder needs this order: source, then output format, then encoder and its settings,
     * then output file. The encoder is AMR_NB inside an MPEG_4 container, with one channel and a
     * requested rate of 44100.
     */
    public void MediaRecorderReady()
    {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioChannels(1);
        recorder.setOutputFile(Constant.DOWNLOAD_PATH);
    }

    public void StartHandler()
    {
        myHandler = new Handler();
        myHandler.post(UpdateRecording);
    }

    public void StartRecording()
    {
        MediaRecorderReady();
        // The chronometer starts before prepare. If prepare or start throws, the recorder is released
        // and the chronometer stopped, as nothing is recorded.
        PlayerActivity.chronometer.setBase(SystemClock.elapsedRealtime());
        PlayerActivity.chronometer.start();
        try
        {
            recorder.prepare();
            recorder.start();
            Constant.IS_RECORDING_ALIVE = true;
        }
        catch(IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        // The flag is set only after both prepare and start return, so it is false here when
        // either one threw.
        if (!Constant.IS_RECORDING_ALIVE)
        {
            recorder.release();
            recorder = null;
            PlayerActivity.chronometer.stop();
        }
    }

    public void StopRecording()
    {
        PlayerActivity.iv_rec.setImageResource(R.drawable.rec_play);
        // stop, reset and release must run in this order, on a recorder that started. A released
        // recorder cannot be reused, so MediaRecorderReady builds a new one each time.
        if (recorder != null)
        {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }

        // Once this is cleared, UpdateRecording no longer sets the stop image or updates
        // RECORDING_TIME.
        Constant.IS_RECORDING_ALIVE = false;
        if(myHandler != null)
            myHandler.removeCallbacks(UpdateRecording);

        stopSelf();

    }

    /**
     * Runs every 1000 ms on the handler's thread. While the player screen is shown and recording
     * is on, it shows the stop image and sets the chronometer base to RECORDING_TIME + BASE_TIME.
     * When the screen is hidden and recording is on, it stores currentTimeMillis modulo 1000, a
     * value from 0 to 999.
     */
    private Runnable UpdateRecording = new Runnable() {
        public void run() {
            Log.d("value", Constant.RECORDING_TIME+"");
            if(Constant.IS_PLAYERACTIVITY)
            {
                if(Constant.IS_RECORDING_ALIVE)
                {
                    PlayerActivity.iv_rec.setImageResource(R.drawable.rec_stop);
                    PlayerActivity.chronometer.setBase(Constant.RECORDING_TIME+Constant.BASE_TIME);
                    PlayerActivity.chronometer.start();
                    myHandler.removeCallbacks(UpdateRecording);
                }
            }
            else
            {
                if(Constant.IS_RECORDING_ALIVE)
                    Constant.RECORDING_TIME = System.currentTimeMillis() % 1000;
            }
            myHandler.postDelayed(this, 1000);
        }
    };

}
