/*
 * Full-screen player for whatever item RadiophonyService currently holds: a live station, a
 * podcast, a saved recording or an offline file. Most of the screen's state lives in static
 * Constant fields (FROM, CURRENT_POSITION, STREAMING_URL, IS_PLAYING, STATE_*), which this
 * activity, the services and HomeActivity read and write between them. onCreate binds views, lays
 * the screen out for Constant.FROM, loads the station list used by next/previous and fills the
 * screen. It then schedules a one-shot MyTimerTask, which starts UpdateSongTime, a UI-thread loop
 * that reposts itself every second. That loop refreshes time labels and the seek bar and reacts to
 * the ended, ready and error flags. Live streams can be recorded and saved through a naming dialog
 * and a background copy. Podcasts are downloaded through ServiceManager, with progress arriving as
 * broadcasts to MyReceiver.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_About;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Recording;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Services.Notification_Service;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Services.Recording;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.HomeWatcher;
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.Utility.OnHomePressedListener;
import com.belvozo.sahibpunjabiradio.Utility.SleepCounter;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.belvozo.sahibpunjabiradio.downloader.db.RunningDao;
import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;
import com.belvozo.sahibpunjabiradio.downloader.service.DownloadControl;
import com.belvozo.sahibpunjabiradio.downloader.service.ServiceManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own click and seek-bar listener, so onClick and onProgressChanged receive
 * the playback controls' events directly.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Created only in SetMusicData, and only when the service has a playing station. onDestroy
     * therefore null-checks it before removing callbacks. UpdateSongTime reposts itself on this
     * handler.
     */
    Handler myHandler;
    MyReceiver myReceiver;
    /**
     * Assigned only by MediaRecorderReady. It is static, so it is shared across instances of this
     * screen.
     */
    public static MediaRecorder recorder;
    Toolbar toolbar;
    RelativeLayout relative_recording, relative, relative_seek, relative_timer;
    private Menu menu;
    public TextView tv_rec_title;
    public static ImageView iv_rec;
    /**
     * progress is the "Buffering..." spinner that ShowProgress opens and the update loop closes on
     * the ready or error flag. Both dialogs are static and are replaced each time the activity is
     * created.
     */
    public static ProgressDialog progress, progressDialog;
    /**
     * Number used in default recording names. It is loaded from HistoryPref in init and increased
     * and saved back after each successful save.
     */
    int count;
    private AudioManager mAudioManager;
    /**
     * Static so other classes can change the play icon; each onCreate rebinds them to the new
     * layout.
     */
    public static ImageView iv_playpause, iv_forward, iv_backward;
    ImageView iv_alarm;
    public static Chronometer chronometer;
    public static SeekBar seekBar;
    /**
     * RECIEVER_NOTI_PLAYPAUSE is the action the PlayPause receiver is registered for in
     * RegisterReciever.
     */
    public static String MESSAGE_TIMER = "player", RECIEVER_NOTI_PLAYPAUSE = "hello2";
    int currentapiVersion = Build.VERSION.SDK_INT;
    List<Model_Stations> list_stations;
    static ProgressDialog progress2;
    ImageView iv_background;
    TextView tv_station_name, tv_artist, tv_album;
    CircularImageView iv_station;
    Model_Stations station;
    FrameLayout fragment_container;
    Animation anim;
    PlayPause reciever_playpause;
    /**
     * TOTAL_TIME_SET is read and written only by UpdateSeekTime; the timer runnables use
     * Constant.SET_TOTAL_TIME instead.
     */
    public static boolean is_recording = false, TOTAL_TIME_SET = false;
    /**
     * Duration and current position in milliseconds. They are shared by MyTimerTask, both update
     * runnables and UpdateSeekTime.
     */
    public static long finalTime = 0, startTime = 0;
    public static TextView tv_start_time, tv_final_time, tv_timer_value;
    Timer timer;
    MyTimerTask myTimerTask;
    private Dialog dialog;
    private AudioManager audioManager = null;
    private SeekBar volumeSeekbar = null;
    private ServiceManager mServiceManager;
    DownloadControl control;
    /**
     * Checked on every chunk of the Download loop. onCancelled and onPostExecute set it to false.
     */
    boolean downloadstatus = true;
    DownloadDao dao;
    RunningDao rdao;
    Downloader downloader, runningDownloader;
    TextView tv;
    TextView tv_prgs;
    String StreamingUrl;
    /**
     * Recording length in milliseconds, measured from the chronometer base when recording stops.
     * It is handed to ShowDialog and then to copyData.
     */
    private long timeElapsed;
    HomeWatcher mHomeWatcher;
    /**
     * Main-thread refresh loop. MyTimerTask first posts it 100 ms after it runs, and each run
     * reposts it for 1000 ms later until onDestroy removes it. It also consumes the one-shot
     * STATE_READY and STATE_ERROR flags, so the spinner and the error dialog react once per event.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {

            // The sleep row is visible only while a sleep timer is active. SleepCounter.timerValue
            // supplies preformatted text; otherwise the label resets to 00:00 and the row is
            // hidden.
            if (Constant.IS_SLEEP_ACTIVE) {
                tv_timer_value.setText(SleepCounter.timerValue);
                relative_timer.setVisibility(View.VISIBLE);
            } else {
                tv_timer_value.setText("00:00");
                relative_timer.setVisibility(View.GONE);
            }
            // Duration is re-read only until a known value arrives. A stream that keeps reporting
            // UNKNOWN_TIME, such as a live station, is polled again on every tick.
            if (!Constant.SET_TOTAL_TIME) {
                finalTime = RadiophonyService.exoPlayer.getDuration();
                if (finalTime == ExoPlayer.UNKNOWN_TIME) {
                    Constant.SET_TOTAL_TIME = false;
                } else {

                    // Worked example: finalTime 3,725,000 ms gives hours 1, minutes 62 - 60 = 2
                    // and seconds 3725 - 3720 = 5, so the label reads 01:02:05. Hours are not
                    // capped, so 100 hours or more prints three digits.
                    Long hours = TimeUnit.MILLISECONDS.toHours(finalTime);
                    Long minutes = TimeUnit.MILLISECONDS.toMinutes(finalTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(finalTime));
                    Long seconds = TimeUnit.MILLISECONDS.toSeconds(finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime));
                    String hh;
                    String mm;
                    String ss;
                    if (hours < 10) {
                        hh = "0" + hours;
                    } else {
                        hh = hours + "";
                    }
                    if (minutes < 10) {
                        mm = "0" + minutes;
                    } else {
                        mm = minutes + "";
                    }
                    if (seconds < 10) {
                        ss = "0" + seconds;
                    } else {
                        ss = seconds + "";
                    }
                    // A duration that MyTimerTask did not have yet sets the total time text and
                    // the seek bar's max here.
                    tv_final_time.setText(hh + ":" + mm + ":" + ss);
                    // The seek bar works in milliseconds, cast to int. Its progress can therefore
                    // go straight to exoPlayer.seekTo in onProgressChanged.
                    seekBar.setMax((int) (finalTime));

                    Constant.SET_TOTAL_TIME = true;
                }
            }
            // Position is refreshed on every tick whatever the duration state, so the elapsed
            // label keeps counting even on live streams.
            startTime = RadiophonyService.exoPlayer.getCurrentPosition();
            Long hours = TimeUnit.MILLISECONDS.toHours(startTime);
            Long minutes = TimeUnit.MILLISECONDS.toMinutes(startTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(startTime));
            Long seconds = TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime));
            String hh;
            String mm;
            String ss;
            if (hours < 10) {
                hh = "0" + hours;
            } else {
                hh = hours + "";
            }
            if (minutes < 10) {
                mm = "0" + minutes;
            } else {
                mm = minutes + "";
            }
            if (seconds < 10) {
                ss = "0" + seconds;
            } else {
                ss = seconds + "";
            }
            tv_start_time.setText(hh + ":" + mm + ":" + ss);
            seekBar.setProgress((int) (startTime));
            // Secondary progress shows how far the player has buffered, on the same millisecond
            // scale as the primary progress.
            seekBar.setSecondaryProgress((int) (RadiophonyService.exoPlayer.getBufferedPosition()));

            // STATE_ENDED is raised outside this file, when the player reports the end of the
            // stream.
            if (Constant.STATE_ENDED) {
                iv_playpause.setImageResource(R.drawable.play_btn);
                HomeActivity.iv_playpause.setImageResource(R.drawable.play_btn);
                Constant.IS_PLAYING = false;
                if (RadiophonyService.exoPlayer != null) {
                    RadiophonyService.exoPlayer.stop();
                }
                try {
                    // An ended stream resets both play buttons and stops the player. Only when
                    // replay is 1 is the flag cleared and the next station started. Otherwise
                    // STATE_ENDED stays true, this block repeats every tick, and the next play
                    // press takes the restart branch in HandlePlayPause. A station that starts
                    // clears it (RadiophonyService.initialize).
                    if (MyPreference.getInstance(PlayerActivity.this).getReplay() == 1) {
                        Constant.STATE_ENDED = false;
                        SetNext();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // STATE_READY is cleared once the spinner is dismissed. This lets the next
            // ShowProgress call open it again for the following station.
            if (Constant.STATE_READY) {
                progress.dismiss();
                Constant.STATE_READY = false;
            }
            // The error dialog is shown once per raised flag, because the flag is cleared right
            // after it.
            if (Constant.STATE_ERROR) {
                ShowError();
                progress.dismiss();
                Constant.STATE_ERROR = false;
            }

            // Without this repost the labels would freeze after the first run.
            myHandler.postDelayed(this, 1000);

        }

    };

    @Override
    public void onBackPressed() {
        if (Constant.IS_RECORDING_ALIVE) {
            Toast.makeText(PlayerActivity.this, "Recording is in Progress", Toast.LENGTH_LONG).show();
        } else {
            if (Constant.HOME_PRESSED) {
                super.onBackPressed();
                Constant.is_destroy = true;
                startService(new Intent(this, Notification_Service.class));
                Constant.HOME_PRESSED = false;
            } else {
                super.onBackPressed();
                Constant.is_destroy = true;
                startService(new Intent(this, Notification_Service.class));
            }

        }


    }

    /**
     * Reconfigures the shared spinner on every call. It is shown only if the player is not yet
     * ready and LAST_PLAYING_STATION is a different object (reference comparison) from the
     * service's current station. It is cancelable, so back dismisses it.
     */
    public void ShowProgress() {
        progress.setMessage("Buffering...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        if (!Constant.STATE_READY && Constant.LAST_PLAYING_STATION != RadiophonyService.getInstance().getPlayingRadioStation()) {
            progress.show();
        }
    }

    /**
     * Second refresh loop with the same shape as UpdateSongTime. It has no sleep-row handling.
     * When the stream has ended it clears STATE_ENDED before checking replay, so the ended block
     * runs once per end instead of every tick.
     */
    private Runnable UpdateProgressTime = new Runnable() {
        public void run() {


            if (!Constant.SET_TOTAL_TIME) {
                finalTime = RadiophonyService.exoPlayer.getDuration();
                if (finalTime == ExoPlayer.UNKNOWN_TIME) {
                    Constant.SET_TOTAL_TIME = false;
                } else {

                    Long hours = TimeUnit.MILLISECONDS.toHours(startTime);
                    Long minutes = TimeUnit.MILLISECONDS.toMinutes(startTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(startTime));
                    Long seconds = TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime));
                    String hh;
                    String mm;
                    String ss;
                    if (hours < 10) {
                        hh = "0" + hours;
                    } else {
                        hh = hours + "";
                    }
                    if (minutes < 10) {
                        mm = "0" + minutes;
                    } else {
                        mm = minutes + "";
                    }
                    if (seconds < 10) {
                        ss = "0" + seconds;
                    } else {
                        ss = seconds + "";
                    }
                    tv_start_time.setText(hh + ":" + mm + ":" + ss);

                    Constant.SET_TOTAL_TIME = true;
                }
            }
            startTime = RadiophonyService.exoPlayer.getCurrentPosition();
            Long hours = TimeUnit.MILLISECONDS.toHours(startTime);
            Long minutes = TimeUnit.MILLISECONDS.toMinutes(startTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(startTime));
            Long seconds = TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime));
            String hh;
            String mm;
            String ss;
            if (hours < 10) {
                hh = "0" + hours;
            } else {
                hh = hours + "";
            }
            if (minutes < 10) {
                mm = "0" + minutes;
            } else {
                mm = minutes + "";
            }
            if (seconds < 10) {
                ss = "0" + seconds;
            } else {
                ss = seconds + "";
            }
            tv_start_time.setText(hh + ":" + mm + ":" + ss);
            seekBar.setProgress((int) (startTime));
            seekBar.setSecondaryProgress((int) (RadiophonyService.exoPlayer.getBufferedPosition()));

            if (Constant.STATE_ENDED) {
                iv_playpause.setImageResource(R.drawable.play_btn);
                HomeActivity.iv_playpause.setImageResource(R.drawable.play_btn);
                Constant.IS_PLAYING = false;
                if (RadiophonyService.exoPlayer != null) {
                    RadiophonyService.exoPlayer.stop();
                }
                // Clearing the flag unconditionally stops this block from running again on the
                // next tick, whatever the replay setting.
                Constant.STATE_ENDED = false;
                try {
                    if (MyPreference.getInstance(PlayerActivity.this).getReplay() == 1) {
                        Constant.STATE_ENDED = false;
                        SetNext();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            if (Constant.STATE_READY) {
                progress.dismiss();
                Constant.STATE_READY = false;
            }

            if (Constant.STATE_ERROR) {
                ShowError();
                progress.dismiss();
                Constant.STATE_ERROR = false;
            }

            myHandler.postDelayed(this, 1000);

        }

    };

    /**
     * Generic playback error alert. The update loops open it when the player raises STATE_ERROR.
     */
    public void ShowError() {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Error Playing Playback")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown for a download failure, either from MyReceiver's type 6 broadcast or when the Download
     * task returns "error".
     */
    public void ShowErrorDown() {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Error in Downloading!! or file already downloaded")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown when the file already exists. Used by the rec-button click for status 2 and by
     * Download when it returns "downloded file".
     */
    public void ShowMessage() {
        new AlertDialog.Builder(this)
                .setMessage("File already downloded. Please check in offline section.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player);

        // Singleton that queues, pauses and resumes podcast downloads in the rec-button handler
        // and the download dialog.
        mServiceManager = ServiceManager.getInstance(PlayerActivity.this);
        init();

        // Makes the hardware volume keys act on the music stream while this screen is in front.
        setVolumeControlStream(
                AudioManager.STREAM_MUSIC);

        SetToolBar();
        initControls();
        SetListeners();
        GetFrom();
        LoadAd();
        GetStationList();
        SetMusicData();
        Log.e("111111", "Oncreate");
        ShowProgress();
        Homewatcher();
        progressDialog = new ProgressDialog(PlayerActivity.this);
    }

    /**
     * Maps the stored download status for the current URL to the rec-button icon. Status 5 leaves
     * the icon unchanged. Status 1 shows pause, which the click handler treats as a download it
     * can pause. Statuses 0 and 3 show the download icon. Status 2 shows the downloaded icon only
     * if the file is still on disk.
     */
    void setBackground() {

        int status = dao.getStatusByUrl(Constant.STREAMING_URL);
        Log.e("taggg Status", "" + status);
        if (status != 5) {
            // Status 2 with the file missing resets the DAO status to 0, so the next click offers
            // a fresh download. The path comes from the RunningDao name. For a name of "Show", the
            // file checked is Show.mp3 in SahibPunjabiRadio/Offline podcast on external storage.
            if (status == 2) {
                String name = rdao.getNameByUrl(Constant.STREAMING_URL);
                File file = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/" + name + ".mp3");
                if (file.exists()) {
                    iv_rec.setImageResource(R.drawable.downloded);
                } else {
                    iv_rec.setImageResource(R.drawable.download);
                    dao.updateStatusByUrl(Constant.STREAMING_URL, 0);
                }

            } else if (status == 1) {
                iv_rec.setImageResource(R.drawable.pause);
            } else if (status == 3) {
                iv_rec.setImageResource(R.drawable.download);
            } else if (status == 0) {
                iv_rec.setImageResource(R.drawable.download);
            }
        }
    }

    /**
     * Lays out the screen for Constant.FROM, not for the intent extra. A FROM value matching no
     * branch leaves the previous visibility untouched. FROM must be non-null, because
     * equalsIgnoreCase is called on it.
     */
    public void GetFrom() {

        String from = Constant.FROM;
        Log.e("frommm", "from in get from==" + from);
        // Podcast mode shows the seek row, the download button and the percentage text, and hides
        // the live-station row and the chronometer. The DAOs and DownloadControl are created only
        // here, so setBackground and later podcast status checks depend on this branch having run
        // first.
        if (from.equalsIgnoreCase("podcast")) {

            StreamingUrl = getIntent().getStringExtra("StreamingUrl");

            iv_rec.setImageResource(R.drawable.download);
            iv_rec.setVisibility(View.VISIBLE);
            relative_recording.setVisibility(View.VISIBLE);
            relative_seek.setVisibility(View.VISIBLE);
            relative.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            tv_prgs.setVisibility(View.VISIBLE);
            tv_rec_title.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Podcast Player");
            dao = new DownloadDao(this);
            rdao = new RunningDao(this);
            control = new DownloadControl(this);
            setBackground();

        } else if (from.equalsIgnoreCase("recording") || from.equalsIgnoreCase("offline")) {
            // Saved recordings and offline files set IS_RECORDING. Other methods use that flag to
            // skip stream metadata and show the app icon instead of a station image.
            Constant.IS_RECORDING = true;
            Log.e("qqqqqq", "111111");
            iv_rec.setVisibility(View.GONE);
            relative_recording.setVisibility(View.GONE);
            relative_seek.setVisibility(View.VISIBLE);
            relative.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);
            tv_rec_title.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Music Player");
        } else if (from.equalsIgnoreCase("recent") || from.equalsIgnoreCase("fav") || from.equalsIgnoreCase("cat") || from.equalsIgnoreCase("popular") || from.equalsIgnoreCase("fav")) {
            relative.setVisibility(View.VISIBLE);
            relative_seek.setVisibility(View.GONE);
            relative_recording.setVisibility(View.GONE);
            iv_rec.setVisibility(View.VISIBLE);
            iv_rec.setImageResource(R.drawable.rec_play);
            getSupportActionBar().setTitle("Music Player");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("destroyed Called", "destroyed called");
        Constant.is_destroy = true;
        Constant.IS_PLAYERACTIVITY = false;

        if (myHandler != null) {
            myHandler.removeCallbacks(UpdateSongTime);
            timer.cancel();
            myTimerTask.cancel();
        }

        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        unregisterReceiver(reciever_playpause);
        Constant.player_registered = false;
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int index = volumeSeekbar.getProgress();
            volumeSeekbar.setProgress(index + 1);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int index = volumeSeekbar.getProgress();
            volumeSeekbar.setProgress(index - 1);
        } else {

            return super.onKeyDown(keyCode, event);
        }

        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("", "calling on resume");
        if (mSTimeBroadcast != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        }
        mSTimeBroadcast = new SleeperTimeBroadcast();
        if (MyPreference.getInstance(this).getCount() == 1)
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    mSTimeBroadcast, new IntentFilter("www"));

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.downloader.receiver");
        registerReceiver(myReceiver, filter);
        Constant.PLAYER_HOME_PRESSED = false;

    }

    SleeperTimeBroadcast mSTimeBroadcast;

    /**
     * Binds every view and sets the shared flags other components read. setSelected(true) on the
     * labels lets marquee scrolling run on long titles.
     */
    public void init() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        iv_station = (CircularImageView) findViewById(R.id.iv_station);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        tv_station_name = (TextView) findViewById(R.id.tv_station_name);
        tv_station_name.setSelected(true);
        tv_artist = (TextView) findViewById(R.id.tv_artist);
        tv_artist.setSelected(true);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container1);
        iv_playpause = (ImageView) findViewById(R.id.iv_playupause);
        iv_forward = (ImageView) findViewById(R.id.iv_forward);
        iv_backward = (ImageView) findViewById(R.id.iv_backward);
        iv_rec = (ImageView) findViewById(R.id.iv_rec);
        tv_album = (TextView) findViewById(R.id.tv_album);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        tv_start_time = (TextView) findViewById(R.id.tv_starttime_progress);
        seekBar = (SeekBar) findViewById(R.id.seek_playback);
        tv_final_time = (TextView) findViewById(R.id.tv_total_time);
        relative = (RelativeLayout) findViewById(R.id.relative);
        relative_seek = (RelativeLayout) findViewById(R.id.relative_seek);
        iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
        tv_timer_value = (TextView) findViewById(R.id.tv_timer);
        tv_rec_title = (TextView) findViewById(R.id.tv_rec_title);
        tv_prgs = (TextView) findViewById(R.id.tv_prgs);
        relative_recording = (RelativeLayout) findViewById(R.id.relative_recording);
        relative_timer = (RelativeLayout) findViewById(R.id.relative_sleeper);
        // Other components read these flags to know that the player screen is alive.
        Constant.IS_PLAYERACTIVITY = true;
        Constant.is_destroy = false;
        progress = new ProgressDialog(PlayerActivity.this);
        relative_recording.setVisibility(View.GONE);


        // Seeds the recording counter used in ShowDialog's default file name.
        count = HistoryPref.getInstance(PlayerActivity.this).getCount();
        RegisterReciever();
    }

    /**
     * The toolbar's back arrow runs the same recording guard as onBackPressed before delegating to
     * it.
     */
    public void SetToolBar() {

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.IS_RECORDING_ALIVE) {
                    Toast.makeText(PlayerActivity.this, "Recording is in Progress", Toast.LENGTH_LONG).show();
                } else {
                    onBackPressed();
                }
            }
        });
        getSupportActionBar().setTitle("Music Player");

    }

    /**
     * Routes the five controls and the playback seek bar to this activity's onClick and
     * onProgressChanged.
     */
    public void SetListeners() {

        iv_playpause.setOnClickListener(this);
        iv_rec.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
        iv_backward.setOnClickListener(this);
        iv_forward.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        Constant.is_destroy = false;
    }

    /**
     * Chooses the list that next and previous walk through, using the intent's "from" extra, which
     * is separate from Constant.FROM. Constant.CURRENT_POSITION indexes into this list, so it must
     * come from the same list the user picked from. With no extra, the labels are also refilled
     * from the values cached in Constant.
     */
    public void GetStationList() {

        String from = getIntent().getStringExtra("from");
        if (from == null) {
            list_stations = ListPreference.getInstance(PlayerActivity.this).getList(this);
            tv_artist.setText(Constant.ARTIST_NAME);
            tv_album.setText(Constant.ALBUM_NAME);
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
        } else {
            if (from.equalsIgnoreCase("fav")) {

                list_stations = MyPreference.getInstance(PlayerActivity.this).getFavorites(this);

            } else {

                list_stations = ListPreference.getInstance(PlayerActivity.this).getList(this);
            }
        }
    }

    /**
     * Does nothing when the service has no station, which leaves myHandler and the timer unset.
     * Otherwise it replaces any earlier Timer and schedules MyTimerTask to run once after 2000 ms.
     * It then sets the play icon, image, rotation and metadata to match IS_PLAYING.
     */
    public void SetMusicData() {

        station = RadiophonyService.getInstance().getPlayingRadioStation();
        if (station != null) {
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            myHandler = new Handler();
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, 2000);


            if (Constant.IS_PLAYING) {

                iv_playpause.setImageResource(R.drawable.pause_btn);

                // Recordings and offline files show the bundled app icon without memory caching.
                // Live stations use IMAGE_URL, unless it is empty or the app-icon marker path.
                if (Constant.IS_RECORDING) {
                    Picasso.with(this)
                            .load(R.drawable.app_icon_sahib)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(iv_station);
                } else {

                    if (!Constant.IMAGE_URL.equals("") && !Constant.IMAGE_URL.equals("image/app_icon_sahib.png")) {
                        Picasso.with(this)
                                .load(Constant.IMAGE_URL)
                                .into(iv_station);
                    } else {
                        Picasso.with(this)
                                .load(R.drawable.app_icon_sahib)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(iv_station);
                    }
                }
                StartAnimation(iv_station);
                tv_artist.setSelected(true);
                // Metadata comes only from live streams, so recordings skip SetMetaData.
                if (!Constant.IS_RECORDING) {
                    SetMetaData(Constant.STREAMING_URL);
                }
            } else {
                iv_playpause.setImageResource(R.drawable.play_btn);
                // Pauses the service so the player matches the play icon when the screen opens in
                // the stopped state.
                RadiophonyService.getInstance().pause();
                if (Constant.IS_RECORDING) {
                    Picasso.with(this)
                            .load(R.drawable.app_icon_sahib)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(iv_station);
                } else if (!Constant.IMAGE_URL.equals("") && !Constant.IMAGE_URL.equals("image/app_icon_sahib.png")) {
                    Picasso.with(this)
                            .load(Constant.IMAGE_URL)
                            .into(iv_station);
                } else {
                    Picasso.with(this)
                            .load(R.drawable.app_icon_sahib)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(iv_station);
                }
                StopAnimation(iv_station);
            }
        }
    }

    /**
     * Spins the view with the rotate animation, one full turn every 6000 ms, repeating until
     * cleared. The animation is kept in anim, which StopAnimation checks.
     */
    public void StartAnimation(ImageView iv) {

        anim = AnimationUtils.loadAnimation(this, R.anim.rotate_arround_center_point);
        this.anim.setDuration(6000);
        this.anim.setRepeatCount(Animation.INFINITE);
        this.anim.setFillAfter(true);
        iv.startAnimation(anim);

    }

    /**
     * Clears the view's animation only once StartAnimation has run at least once.
     */
    public void StopAnimation(ImageView imageView) {

        if (this.anim != null) {
            imageView.clearAnimation();
        }
    }

    /**
     * The volume bar's range is the music stream's 0..max, and it starts at the current volume.
     * Moving it sets the stream volume with flags 0, so no system volume UI is shown. Any
     * exception is printed and swallowed, which leaves the bar without a listener.
     */
    private void initControls() {
        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.volume_seek_bar);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    Log.d("volume value", "" + progress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mymenu, menu);
        this.menu = menu;
        MenuItem item_dropdown = menu.findItem(R.id.action_dropdown2);
        int position = Constant.CURRENT_POSITION;
        if (list_stations.get(position).isMyStation) {
            item_dropdown.setTitle("Request");
        }
        if (Constant.FROM.equalsIgnoreCase("recording") || Constant.FROM.equalsIgnoreCase("offline")) {
            item_dropdown.setTitle("Share");
        }
        MenuItem item_fav = this.menu.findItem(R.id.action_fav);

        SearchView sv = new SearchView(getSupportActionBar().getThemedContext());
        sv.setQueryHint("Search stations");
        changeSearchViewTextColor(sv);
        sv.setQueryHint(Html.fromHtml("<font color = #FFFFFF>" + getResources().getString(R.string.Search_Stations) + "</font>"));

        Model_Stations station = RadiophonyService.getInstance().getPlayingRadioStation();
        if (station != null) {
            if (MyPreference.getInstance(this).isFavorite(station)) {
                item_fav.setIcon(R.drawable.ic_fav_fill);
            } else {
                item_fav.setIcon(R.drawable.ic_fav);
            }
        }
        return true;
    }

    /**
     * Refreshes the favourite icon after next/previous changes the station. It depends on menu,
     * which is set in onCreateOptionsMenu.
     */
    private void AlterMenu() {

        MenuItem fav = menu.findItem(R.id.action_fav);

        Model_Stations station = RadiophonyService.getInstance().getPlayingRadioStation();
        if (station != null) {
            if (MyPreference.getInstance(this).isFavorite(station)) {
                fav.setIcon(R.drawable.ic_fav_fill);
            } else {
                fav.setIcon(R.drawable.ic_fav);
            }
        }
    }

    /**
     * Restyles the SearchView's inner text field, found by the support library's search_src_text
     * id, to white 16sp text and hint.
     */
    private void changeSearchViewTextColor(ViewGroup view) {
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) view.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16.0f);
        searchAutoComplete.setTextColor(Color.WHITE);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (Constant.IS_RECORDING_ALIVE) {
            menu.close();
            Toast.makeText(PlayerActivity.this, "Recording is in Progress", Toast.LENGTH_LONG).show();
        }


        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e("Player Activity", "onOption");
        switch (item.getItemId()) {
            case R.id.action_fav: {
                MarkFavourite(item);
                return true;
            }
            case R.id.action_share: {
                Share();
                return true;
            }
            case R.id.action_dropdown1: {
                Intent intent3 = new Intent(this, Settings.class);
                startActivity(intent3);
                return false;
            }

            // Dispatches on the title chosen in onCreateOptionsMenu. "Request" opens the short
            // request form, "Share" shares the recording file, and any other title opens the full
            // report form.
            case R.id.action_dropdown2: {
                if (item.getTitle().toString().equalsIgnoreCase("Request")) {
                    ShowReortDialog(false);
                } else {
                    if (item.getTitle().toString().equalsIgnoreCase("Share")) {
                        File f = new File(list_stations.get(Constant.CURRENT_POSITION).getRec_File_Path());
                        // A path containing ".download" is treated as an unfinished download and
                        // is not shared.
                        if (f.getAbsolutePath().contains(".download")) {
                            Toast.makeText(this, "Please complete download to share!", Toast.LENGTH_SHORT).show();
                        } else {
                            Uri uri1 = Uri.parse("file://" + f.getAbsolutePath());
                            Intent iShareRecord = new Intent(Intent.ACTION_SEND);
                            iShareRecord.putExtra(Intent.EXTRA_STREAM, uri1);
                            iShareRecord.setType("audio/*");
                            iShareRecord.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(iShareRecord, "Share audio File"));
                        }

                    } else {
                        ShowReortDialog(true);
                    }

                }

                return true;
            }
            case R.id.action_dropdown3: {

                // Opens the About fragment with the "Player" flag. SetFrameVisible(true) hides the
                // toolbar and shows the container before the replace commits.
                Fragment_About fragment1 = new Fragment_About();
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("Player", true);
                fragment1.setArguments(bundle1);
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                SetFrameVisible(true);
                ft1.setCustomAnimations(R.anim.enter_transition, R.anim.enter_transition);
                ft1.replace(R.id.fragment_container1, fragment1);
                ft1.commit();
                return true;

            }
            case R.id.action_dropdown4:
                ShowDisclaimer();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderIcon(R.drawable.app_icon_sahib);

    }

    /**
     * Toggles the playing station in the stored favourites and swaps the icon to match. Nothing
     * happens without a playing station.
     */
    public void MarkFavourite(MenuItem item) {
        Model_Stations station = RadiophonyService.getInstance().getPlayingRadioStation();
        if (station != null) {

            if (!MyPreference.getInstance(this).isFavorite(station)) {

                MyPreference.getInstance(this).addFavorite(this, station);
                item.setIcon(R.drawable.ic_fav_fill);

            } else {

                MyPreference.getInstance(this).removeFavorite(this, station);
                item.setIcon(R.drawable.ic_fav);
            }
        }
    }

    /**
     * Builds a plain-text share message from the station label and the artist label. If the artist
     * label only holds the station's category name, that category name is used as the song title.
     * It needs a non-null playing station.
     */
    public void Share() {

        String station_name = tv_station_name.getText().toString();
        String song_title;
        String package_name = getPackageName();

        if (tv_artist.getText().toString().equalsIgnoreCase(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name())) {
            song_title = RadiophonyService.getInstance().getPlayingRadioStation().getCat_name();
        } else {
            song_title = tv_artist.getText().toString();
        }

        String link = "https://play.google.com/store/apps/details?id=" + package_name;

        String text1 = " I am Listening to " + song_title + " on " + station_name;

        String text2 = ".You too can listen by using this app: " + link;

        Intent intent2 = new Intent();
        intent2.setAction(Intent.ACTION_SEND);
        intent2.setType("text/plain");
        intent2.putExtra(Intent.EXTRA_TEXT, text1 + text2);
        startActivity(Intent.createChooser(intent2, "Share via"));
    }

    /**
     * Registers PlayPause for the global RECIEVER_NOTI_PLAYPAUSE action. player_registered records
     * that so other code can tell whether it is listening.
     */
    public void RegisterReciever() {

        reciever_playpause = new PlayPause();
        registerReceiver(reciever_playpause, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));
        Constant.player_registered = true;
    }

    /**
     * Shows or hides the fragment container. Both branches pop the back stack first, so at most
     * one fragment sits on top of the player. Only the show branch hides the toolbar.
     */
    public void SetFrameVisible(boolean is_visible) {

        if (is_visible) {
            toolbar.setVisibility(View.GONE);
            fragment_container.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
        } else {
            fragment_container.setVisibility(View.GONE);
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Clears the artist label, then, above KitKat, starts AudiostreamMetadataManager on the stream
     * with a media-player user agent. Each stream title is cleaned, split into artist and album,
     * copied into Constant and pushed to the notification. On KitKat and below no metadata is
     * read, and the station's category name stands in.
     */
    public void SetMetaData(String url) {

        seekBar.setOnSeekBarChangeListener(this);
        tv_artist.setText("");
        if (currentapiVersion > Build.VERSION_CODES.KITKAT) {
            final Uri uri = Uri.parse(url);
            OnNewMetadataListener listener = new OnNewMetadataListener() {

                @Override
                public void onNewHeaders(String stringUri, List<String> name, List<String> description,
                                         List<String> bitrate, List<String> genre, List<String> headers) {

                }

                @Override
                public void onNewStreamTitle(String stringUri, String streamTitle) {
                    Log.e("title2", streamTitle);
                    if (streamTitle.equalsIgnoreCase("StreamUrl=")) {
                    }
                    tv_artist.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
                    HomeActivity.tv_tilte.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
                    String title;
                    if (streamTitle.contains("http")) {
                        title = streamTitle.replaceAll("https?://\\S+\\s?", "");
                        Log.e("title", title);
                        if (title.contains("StreamUrl=")) {
                            title = title.replace("StreamUrl=", "");
                            Log.e("title1", title);
                        }

                    } else {
                        if (streamTitle.contains("StreamUrl=")) {
                            title = streamTitle.replace("StreamUrl=", "");
                        } else {
                            title = streamTitle;
                        }
                    }

                    // Titles are applied only while playing, so a late callback after pause does
                    // not change the labels.
                    if (Constant.IS_PLAYING) {

                        tv_station_name.setText(Constant.RADIO_STATION_NAME);
                        // The split is at the first hyphen. "A, B - C&artist=D" gives artist "A B
                        // " (commas removed) and album " C" ("&artist" suffix cut). The label then
                        // reads "A B  -  C", because the spaces around the hyphen are kept.
                        if (title.contains("-")) {
                            String artist = title.substring(0, title.indexOf('-'));
                            if (artist.contains(",")) {
                                artist = artist.replace(",", "");
                            }
                            String album = title.substring((title.indexOf('-') + 1), title.length());
                            if (album.contains("&artist")) {
                                String artistSuffix = album.substring(album.indexOf("&artist"), album.length());
                                album = album.replace(artistSuffix, "");
                            }
                            Constant.ARTIST_NAME = artist;
                            Constant.ALBUM_NAME = album;
                            // Restarting Notification_Service after updating ARTIST_NAME and
                            // ALBUM_NAME lets the notification show the new track.
                            startService(new Intent(PlayerActivity.this, Notification_Service.class));
                            tv_artist.setText(artist + " - " + album);
                            HomeActivity.tv_tilte.setText(artist + " - " + album);
                            tv_album.setVisibility(View.GONE);

                        } else if (title.equalsIgnoreCase(""))
                           {
                               tv_artist.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
                               HomeActivity.tv_tilte.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
                               tv_album.setVisibility(View.GONE);
                               Constant.ARTIST_NAME = RadiophonyService.getInstance().getPlayingRadioStation().getCat_name();
                               Constant.ALBUM_NAME = "";
                              startService(new Intent(PlayerActivity.this, Notification_Service.class));
                           }
                        else {
                            tv_artist.setText(title);
                            HomeActivity.tv_tilte.setText(title);
                            tv_album.setVisibility(View.GONE);
                            Constant.ARTIST_NAME = title;
                            Constant.ALBUM_NAME = "";
                            startService(new Intent(PlayerActivity.this, Notification_Service.class));
                        }
                    }
                }
            };
            AudiostreamMetadataManager.getInstance().setUri(uri).setOnNewMetadataListener(listener).setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER).start();
        } else {
            // Without metadata support, the name comes from list_stations at CURRENT_POSITION, and
            // the category name fills the artist line.
            tv_station_name.setText(list_stations.get(Constant.CURRENT_POSITION).getRadio_name());
            tv_artist.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
            HomeActivity.tv_tilte.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
            startService(new Intent(PlayerActivity.this, Notification_Service.class));
            tv_album.setVisibility(View.GONE);
        }

        // The label was cleared at the top. If no title has arrived by now, the category name is
        // shown at once, and a later title callback overwrites it.
        if (tv_artist.getText().toString().equalsIgnoreCase("")) {
            tv_artist.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
            HomeActivity.tv_tilte.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
            tv_album.setVisibility(View.GONE);
            Constant.ARTIST_NAME = RadiophonyService.getInstance().getPlayingRadioStation().getCat_name();
            Constant.ALBUM_NAME = "";
            startService(new Intent(PlayerActivity.this, Notification_Service.class));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_fav:
                AddFavourite();
                break;

            // In podcast mode the rec button controls a download. Otherwise it starts or stops
            // recording the live stream. In both modes an empty Radio_rec value on the station
            // turns the feature off with a toast.
            case R.id.iv_rec:
                if (Constant.FROM == "podcast") {
                    if (station.getRadio_rec().equalsIgnoreCase("")) {
                        Toast.makeText(this, "Downloading feature is not available for this station due to Copyright", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Each stored status gets a different action. Status 5 only shows a toast.
                    // Status 1 pauses the task and status 3 resumes it, each flipping the icon and
                    // the station's status. Status 2 reports that the file is already there.
                    int status = dao.getStatusByUrl(station.getStreaming_url());
                    Log.e("Status is", "" + status);
                    if (status == 5) {
                        Toast.makeText(this, "Complete", Toast.LENGTH_SHORT).show();
                    } else {
                        if (status == 1) {
                            Log.e("taggg", "list is not null");
                            iv_rec.setImageResource(R.drawable.download);
                            mServiceManager.pauseTask(station.getStreaming_url());
                            station.setStatus(3);
                            Toast.makeText(this, "Download Pause", Toast.LENGTH_SHORT).show();
                        } else if (status == 3) {
                            mServiceManager.continueTask(station.getStreaming_url());
                            iv_rec.setImageResource(R.drawable.pause);
                            station.setStatus(1);
                            Toast.makeText(this, "Download Resume", Toast.LENGTH_SHORT).show();
                            Log.e("taggg", "Paused");
                        } else if (status == 2) {
                            iv_rec.setImageResource(R.drawable.downloded);
                            ShowMessage();
                        } else if (status == 0) {
                            // Status 0: a URL already known to the DAO is re-queued straight away.
                            // A new URL goes through ShowDownloadDialog, which also records its
                            // name in RunningDao.
                            if (dao.exist(station.getStreaming_url())) {
                                mServiceManager.addTask(station.getStreaming_url());
                            } else {
                                ShowDownloadDialog();
                            }
                        }
                    }
                } else {
                    if (station.getRadio_rec().equalsIgnoreCase("")) {
                        Toast.makeText(this, "Recording feature is not available for this station due to Copyright", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // Stopping a recording measures elapsed time from the chronometer base
                        // before stopping the Recording service. Anything under 2000 ms is
                        // rejected with a toast. Longer recordings open the naming dialog, and
                        // next/previous become clickable again.
                        if (Constant.IS_RECORDING_ALIVE) {
                            relative_recording.setVisibility(View.GONE);
                            try {
                                chronometer.getText().toString();
                                timeElapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
                                Recording.getInstance(PlayerActivity.this).StopRecording();
                                Log.e("taggggg", "timeElapsed is ====" + timeElapsed);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Constant.IS_RECORDING_ALIVE = false;
                            if (timeElapsed < 2000) {
                                Toast.makeText(this, "Recording is too short", Toast.LENGTH_SHORT).show();
                            } else {
                                ShowDialog(timeElapsed);
                            }
                            iv_backward.setClickable(true);
                            iv_forward.setClickable(true);
                        } else {
                            chronometer.setVisibility(View.VISIBLE);
                            tv_rec_title.setVisibility(View.VISIBLE);
                            // A recording starts only while playing. The temp file is
                            // Recording_<current millis>.mp3 in the SahibPunjabiRadio folder, and
                            // FILE_PATH keeps that folder for the later save.
                            if (Constant.IS_PLAYING) {
                                relative_recording.setVisibility(View.VISIBLE);
                                iv_rec.setImageResource(R.drawable.stop);
                                File folder = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio");
                                boolean success = true;
                                if (!folder.exists()) {
                                    success = folder.mkdirs();
                                }
                                if (success) {
                                    Constant.FILE_PATH = folder.getAbsolutePath() + "/";
                                    Constant.DOWNLOAD_PATH = folder.getAbsolutePath() + "/Recording_" + System.currentTimeMillis() + ".mp3";
                                    // The Recording service is started before StartRecording is
                                    // called on its instance with the current stream URL.
                                    startService(new Intent(PlayerActivity.this, Recording.class));
                                    try {

                                        Recording.getInstance(PlayerActivity.this).StartRecording(Constant.STREAMING_URL);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
                break;
            case R.id.iv_alarm:
                SetAlarm();
                break;
            case R.id.iv_playupause:
                try {
                    HandlePlayPause();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_backward:
                try {
                    SetPrevious();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_forward:
                try {
                    SetNext();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Offers a default name. It is a date in yyyy-MM-dd plus the hour, minute and second joined
     * without padding, so 14:05:09 gives "1459". When the recording preference is 1, the station
     * label and ARTIST_NAME are put in front. len is the recorded length in milliseconds.
     */
    public void ShowDialog(final long len) {
        dialog = new Dialog(PlayerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.recording_dialog);
        final EditText et_filename = (EditText) dialog.findViewById(R.id.et_filename);
        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);

        Calendar calendar = Calendar.getInstance(); // Get Calendar Instance
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd");
        System.currentTimeMillis();
        int hours = new Time(System.currentTimeMillis()).getHours();
        int minutes = new Time(System.currentTimeMillis()).getMinutes();
        int sec = new Time(System.currentTimeMillis()).getSeconds();
        String strDate = " " + mdformat.format(calendar.getTime()) + "-" + hours + minutes + sec;
        if (MyPreference.getInstance(PlayerActivity.this).getRecor() == 1) {
            et_filename.setText(tv_station_name.getText().toString() + "-" + Constant.ARTIST_NAME + strDate + " Recording_" + count);
        } else {
            et_filename.setText(strDate + " Recording_" + count);
        }

        dialog.show();
        // Save shows a non-cancelable "Saving..." spinner, then after 2000 ms runs copyd on the
        // thread-pool executor. The target is FILE_PATH + "*" + name, and copyd adds ".mp3".
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress2 = new ProgressDialog(PlayerActivity.this);
                progress2.setMessage("Saving...");
                progress2.setCancelable(false);
                progress2.show();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final String name = et_filename.getText().toString();

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new copyd().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(len), Constant.FILE_PATH + "*" + name);
                        } else {
                            new copyd().execute(String.valueOf(len), Constant.FILE_PATH + "*" + name);
                        }
                    }
                }, 2000);
            }
        });
        // Discard deletes the temp recording, resets the chronometer and closes the dialog.
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String FilePath = Constant.DOWNLOAD_PATH;
                File file = new File(FilePath);
                if (file.exists()) {
                    file.delete();
                }
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.stop();
                Toast.makeText(PlayerActivity.this, "File not Saved..", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * On confirm, the rec button switches to its pause icon and the URL and station name are saved
     * to RunningDao. setBackground later uses that name to find the finished file. The task is
     * then queued, and progress arrives through MyReceiver broadcasts.
     */
    public void ShowDownloadDialog() {

        final Dialog dialog = new Dialog(PlayerActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.download_dialog);
        TextView et_filename = (TextView) dialog.findViewById(R.id.et_filename);
        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
        dialog.show();
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_rec.setImageResource(R.drawable.pause);
                tv_prgs.setVisibility(View.VISIBLE);
                Toast.makeText(PlayerActivity.this, "Downloading", Toast.LENGTH_LONG).show();
                Downloader downloader = new Downloader();
                downloader.setUrl(Constant.STREAMING_URL);
                downloader.setName(Constant.RADIO_STATION_NAME);
                rdao.save(downloader);
                String name = rdao.getNameByUrl(Constant.STREAMING_URL);
                Log.e("playeractivity", "name is=== " + name);
                mServiceManager.addTask(station.getStreaming_url());
                dialog.dismiss();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Static, so code outside this activity can close the saving spinner.
     */
    public static void Cancel() {
        if (progress2 != null) {
            progress2.cancel();
        }
    }

    /**
     * Sets up a microphone recorder that writes AAC in MPEG-4 to DOWNLOAD_PATH. The caller still
     * has to prepare and start it.
     */
    public void MediaRecorderReady() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(Constant.DOWNLOAD_PATH);
    }

    /**
     * Called both by the play button and by PlayPause broadcasts. When playing, it pauses, hides
     * HomeActivity's mini player and stops the rotation. When the stream has ended, it restarts
     * the player service, but only if a player object exists. Otherwise it resumes through
     * PlayStation. Each change restarts Notification_Service so the notification matches.
     */
    public void HandlePlayPause() throws IOException {

        if (Constant.IS_PLAYING) {
            if (RadiophonyService.exoPlayer != null) {
                RadiophonyService.getInstance().pause();
            }
            iv_playpause.setImageResource(R.drawable.play_btn);
            HomeActivity.iv_playpause.setImageResource(R.drawable.play_btn);
            Constant.IS_PLAYING = false;
            HomeActivity.player_relative.setVisibility(View.GONE);
            StopAnimation(iv_station);
            startService(new Intent(this, Notification_Service.class));
        } else {
            if (Constant.STATE_ENDED) {
                if (RadiophonyService.exoPlayer != null) {
                    RadiophonyService.exoPlayer.stop();
                    stopService(new Intent(this, RadiophonyService.class));
                    startService(new Intent(this, RadiophonyService.class));
                    iv_playpause.setImageResource(R.drawable.pause_btn);
                    HomeActivity.iv_playpause.setImageResource(R.drawable.pause_btn);
                    HomeActivity.player_relative.setVisibility(View.VISIBLE);
                    StartAnimation(iv_station);
                    if (!Constant.IS_RECORDING) {
                        SetMetaData(Constant.STREAMING_URL);
                    }
                    Constant.IS_PLAYING = true;
                    Constant.STATE_ENDED = false;
                    startService(new Intent(this, Notification_Service.class));
                }
            } else {
                RadiophonyService.getInstance().PlayStation();
                iv_playpause.setImageResource(R.drawable.pause_btn);
                HomeActivity.iv_playpause.setImageResource(R.drawable.pause_btn);
                HomeActivity.player_relative.setVisibility(View.VISIBLE);
                StartAnimation(iv_station);
                if (!Constant.IS_RECORDING) {
                    SetMetaData(Constant.STREAMING_URL);
                }
                Constant.IS_PLAYING = true;
                startService(new Intent(this, Notification_Service.class));
            }
        }
    }

    /**
     * Opens SleeperActivity. The timer it sets comes back through Constant.IS_SLEEP_ACTIVE and the
     * "www" broadcast.
     */
    public void SetAlarm() {
        Intent intent = new Intent(this, SleeperActivity.class);
        startActivity(intent);
    }

    /**
     * Moves to the next list entry, wrapping to 0. With 5 entries, position 4 becomes 5, and 5 > 4
     * resets it to 0. list_stations must not be empty, or get(0) throws. It stops the old player
     * and service before the new station starts. Type checks set FROM and IS_RECORDING and
     * relayout through GetFrom, with user-added stations forced to the popular layout.
     */
    public void SetNext() throws IOException {
        seekBar.setSecondaryProgress(0);
        seekBar.setOnSeekBarChangeListener(this);
        if (Constant.IS_RECORDING_ALIVE) {
            Toast.makeText(PlayerActivity.this, "Recording is in Progress", Toast.LENGTH_LONG).show();
        } else {

            int position = Constant.CURRENT_POSITION;

            // ShowProgress runs before the station changes, so the comparison uses the station
            // that is still loaded.
            ShowProgress();
            position = position + 1;
            if (position > list_stations.size() - 1) {

                position = 0;
                Constant.CURRENT_POSITION = position;
            }
            if (RadiophonyService.exoPlayer != null) {
                RadiophonyService.exoPlayer.stop();
                stopService(new Intent(this, RadiophonyService.class));
            }
            Log.e("Frommm is", "Fromm is==" + list_stations.get(position).getType());

            if (list_stations.get(position).getType().equalsIgnoreCase("podcast")) {
                Constant.IS_RECORDING = false;
                Constant.FROM = "podcast";
                GetFrom();
            } else if (list_stations.get(position).getType().equalsIgnoreCase("radio") || list_stations.get(position).getType().equalsIgnoreCase("popular")) {
                Constant.IS_RECORDING = false;
                Constant.FROM = "popular";
                GetFrom();
            }

            if (list_stations.get(position).getType().equalsIgnoreCase("recording")) {
                Constant.FROM = "recording";
                Constant.IS_RECORDING = true;
                GetFrom();
                getSupportActionBar().setTitle("Music Player");
            }

            if (list_stations.get(position).getType().equalsIgnoreCase("offline")) {
                Constant.FROM = "offline";
                Constant.IS_RECORDING = true;
                GetFrom();
                getSupportActionBar().setTitle("Music Player");
            }

            if (list_stations.get(position).GetMyStation()) {
                Constant.IS_RECORDING = false;
                Constant.FROM = "popular";
                GetFrom();
                getSupportActionBar().setTitle("Music Player");
            }

            Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
            startService(new Intent(this, RadiophonyService.class));
            // Starts the chosen station in the player service, then copies its URL, position,
            // image path and name into the shared Constant fields.
            RadiophonyService.initialize(this, list_stations.get(position), 1);
            Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
            Constant.CURRENT_POSITION = position;
            Constant.IMAGE_URL = Constant.IMAGE_URL_PATH + list_stations.get(position).getRadio_image();
            Constant.RADIO_STATION_NAME = list_stations.get(position).getRadio_name();
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            HomeActivity.tv_station_name.setText(Constant.RADIO_STATION_NAME);
            HomeActivity.iv_playpause.setImageResource(R.drawable.pause_btn);
            HomeActivity.player_relative.setVisibility(View.VISIBLE);
            // User-added stations and the app-icon marker use the bundled drawable. Other stations
            // load the remote image into HomeActivity. This screen's own image is set later by
            // SetMusicData.
            if (!Constant.IMAGE_URL.equals("image/app_icon_sahib.png") && !list_stations.get(position).isMyStation) {
                Picasso.with(this)
                        .load(Constant.IMAGE_URL)
                        .into(HomeActivity.iv_station);
            } else {
                Constant.IMAGE_URL = "image/app_icon_sahib.png";
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(iv_station);
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .into(HomeActivity.iv_station);
            }
            // Live items clear the old track text and are stamped with the current time and saved
            // to history, unless user-added. Recordings and offline files instead show the app
            // icon and a "Recording" or "Download" label on the home screen.
            if (!Constant.IS_RECORDING) {
                tv_artist.setText("");
                HomeActivity.tv_tilte.setText("");
                Constant.ARTIST_NAME = "";
                Constant.ALBUM_NAME = "";
                long current_time = System.currentTimeMillis();
                list_stations.get(position).setCurrent_time(current_time);
                if (!list_stations.get(position).isMyStation) {
                    HistoryPref.getInstance(PlayerActivity.this).addFavorite(this, list_stations.get(position));
                }
            } else {
                HomeActivity.tv_station_name.setText(Constant.RADIO_STATION_NAME);
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(HomeActivity.iv_station);
                tv_artist.setText("");
                if (Constant.FROM.equalsIgnoreCase("recording")) {
                    HomeActivity.tv_tilte.setText("Recording");
                } else if (Constant.FROM.equalsIgnoreCase("offline")) {
                    HomeActivity.tv_tilte.setText("Download");
                }
            }

            if (Constant.IMAGE_URL.equals("image/app_icon_sahib.png") || list_stations.get(position).isMyStation) {
                Constant.IMAGE_URL = "image/app_icon_sahib.png";
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(iv_station);
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .into(HomeActivity.iv_station);
            }
            // For podcasts, the download icon and percentage text are refreshed from the DAO
            // status of the new URL.
            if (Constant.FROM.equalsIgnoreCase("podcast")) {
                if (dao.getStatusByUrl(Constant.STREAMING_URL) == 2) {
                    tv_prgs.setVisibility(View.INVISIBLE);
                    iv_rec.setImageResource(R.drawable.downloded);
                }

                if (dao.getStatusByUrl(Constant.STREAMING_URL) == 1) {
                    tv_prgs.setVisibility(View.VISIBLE);
                    iv_rec.setImageResource(R.drawable.pause);
                }
                if (dao.getStatusByUrl(Constant.STREAMING_URL) == 3) {
                    tv_prgs.setVisibility(View.INVISIBLE);
                    iv_rec.setImageResource(R.drawable.download);
                }
                if (dao.getStatusByUrl(Constant.STREAMING_URL) == 0) {
                    tv_prgs.setVisibility(View.INVISIBLE);
                    iv_rec.setImageResource(R.drawable.download);
                }
            }
            // IS_PLAYING is set before SetMusicData so it takes the playing branch, restarting the
            // timer, the rotation and the metadata.
            Constant.IS_PLAYING = true;
            SetMusicData();

            startService(new Intent(this, Notification_Service.class));
            AlterMenu();
        }

    }

    /**
     * Mirror of SetNext in the other direction, wrapping to the last entry. With 5 entries,
     * position 0 becomes -1, which resets it to 4. An empty list gives -1 and get(-1) throws. Here
     * the old player is stopped after the layout is switched, and the seek bar's secondary
     * progress is not reset.
     */
    public void SetPrevious() throws IOException {


        if (Constant.IS_RECORDING_ALIVE) {
            Toast.makeText(PlayerActivity.this, "Recording is in Progress", Toast.LENGTH_LONG).show();
        } else {
            ShowProgress();
            int position = Constant.CURRENT_POSITION;
            position = position - 1;
            if (position < 0) {
                position = list_stations.size() - 1;
                Constant.CURRENT_POSITION = position;
            }
            if (list_stations.get(position).getType().equalsIgnoreCase("podcast")) {
                Constant.IS_RECORDING = false;
                Constant.FROM = "podcast";
                GetFrom();
            } else if (list_stations.get(position).getType().equalsIgnoreCase("radio") || list_stations.get(position).getType().equalsIgnoreCase("popular")) {
                Constant.IS_RECORDING = false;
                Constant.FROM = "popular";
                GetFrom();
            }
            if (list_stations.get(position).getType().equalsIgnoreCase("recording")) {
                Constant.FROM = "recording";
                Constant.IS_RECORDING = true;
                GetFrom();
                getSupportActionBar().setTitle("Music Player");
            }
            if (list_stations.get(position).getType().equalsIgnoreCase("offline")) {
                Constant.FROM = "offline";
                Constant.IS_RECORDING = true;
                GetFrom();
                getSupportActionBar().setTitle("Music Player");
            }
            if (list_stations.get(position).GetMyStation()) {
                Constant.FROM = "popular";
                Constant.IS_RECORDING = false;
                GetFrom();
                getSupportActionBar().setTitle("Music Player");
            }
            if (RadiophonyService.exoPlayer != null) {
                RadiophonyService.exoPlayer.stop();
                stopService(new Intent(this, RadiophonyService.class));

            }

            Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();

            startService(new Intent(this, RadiophonyService.class));
            RadiophonyService.initialize(this, list_stations.get(position), 1);
            Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
            Constant.CURRENT_POSITION = position;
            Constant.IMAGE_URL = Constant.IMAGE_URL_PATH + list_stations.get(position).getRadio_image();
            Constant.RADIO_STATION_NAME = list_stations.get(position).getRadio_name();
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            HomeActivity.tv_station_name.setText(Constant.RADIO_STATION_NAME);
            HomeActivity.iv_playpause.setImageResource(R.drawable.pause_btn);
            HomeActivity.player_relative.setVisibility(View.VISIBLE);
            HomeActivity.player_relative.setVisibility(View.VISIBLE);
            if (!Constant.IMAGE_URL.equals("image/app_icon_sahib.png") && !list_stations.get(position).isMyStation) {
                Picasso.with(this)
                        .load(Constant.IMAGE_URL)
                        .into(HomeActivity.iv_station);
            } else {
                Constant.IMAGE_URL = "image/app_icon_sahib.png";
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(iv_station);
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .into(HomeActivity.iv_station);
            }
            if (!Constant.IS_RECORDING) {
                tv_artist.setText("");
                HomeActivity.tv_tilte.setText("");
                Constant.ARTIST_NAME = "";
                Constant.ALBUM_NAME = "";
                long current_time = System.currentTimeMillis();
                list_stations.get(position).setCurrent_time(current_time);
                if (!list_stations.get(position).isMyStation) {
                    HistoryPref.getInstance(PlayerActivity.this).addFavorite(this, list_stations.get(position));
                }

            } else {
                HomeActivity.tv_station_name.setText(Constant.RADIO_STATION_NAME);
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(HomeActivity.iv_station);
                tv_artist.setText("");
                if (Constant.FROM.equalsIgnoreCase("recording")) {
                    HomeActivity.tv_tilte.setText("Recording");
                } else if (Constant.FROM.equalsIgnoreCase("offline")) {
                    HomeActivity.tv_tilte.setText("Download");
                }
            }
            if (Constant.FROM.equalsIgnoreCase("podcast")) {
                if (dao.getStatusByUrl(Constant.STREAMING_URL) == 2) {
                    tv_prgs.setVisibility(View.INVISIBLE);
                    iv_rec.setImageResource(R.drawable.downloded);
                }

                if (dao.getStatusByUrl(Constant.STREAMING_URL) == 1) {
                    tv_prgs.setVisibility(View.VISIBLE);
                    iv_rec.setImageResource(R.drawable.pause);
                }
                if (dao.getStatusByUrl(Constant.STREAMING_URL) == 3) {
                    tv_prgs.setVisibility(View.INVISIBLE);
                    iv_rec.setImageResource(R.drawable.download);
                }
                if (dao.getStatusByUrl(Constant.STREAMING_URL) == 0) {
                    tv_prgs.setVisibility(View.INVISIBLE);
                    iv_rec.setImageResource(R.drawable.download);
                }
            }

            tv_station_name.setText(Constant.RADIO_STATION_NAME);


            Constant.IS_PLAYING = true;

            SetMusicData();

            startService(new Intent(this, Notification_Service.class));
            AlterMenu();
        }

    }

    public void AddFavourite() {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (RadiophonyService.exoPlayer != null) {
            if (fromUser) {
                RadiophonyService.exoPlayer.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Copies the temporary recording at DOWNLOAD_PATH to name in chunks and reads the copy's
     * duration after each chunk. Returns true once that duration reaches lengthMillis or the whole file is
     * copied. Returns false on a tiny source, a target that cannot be created, a zero duration, or
     * a read, write or duration error. The temp file is deleted on every return path.
     */
    boolean copyData(String lengthMillis, String name) throws IOException {
        Log.e("CopyData", "Coping data to another file");
        String FilePath = Constant.DOWNLOAD_PATH;
        // lengthMillis is the recording length in milliseconds taken from the chronometer, passed through
        // copyd as text.
        long len = Long.valueOf(lengthMillis);
        File file = new File(FilePath);
        if (file.exists()) {
            Log.e("length", "Length of file is=== " + file.length());
            // Sources under 3000 bytes are treated as empty recordings and dropped.
            if (file.length() < 3000) {
                file.delete();
                return false;
            } else {
                // The byte array is used only for its length. The loop can run at most as many
                // chunks as the file has bytes, which the early returns cut short.
                byte[] bytes = new byte[(int) file.length()];
                FileInputStream in = null;
                try {
                    in = new FileInputStream(FilePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(name);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    file.delete();
                    in.close();
                    return false;
                }

                byte[] buf;
                // Recordings longer than 300000 ms (five minutes) are copied in 16184-byte chunks,
                // shorter ones in 9100-byte chunks, so each duration check covers more audio on
                // long files.
                if (len > 300000) {
                    buf = new byte[16184];
                } else {
                    buf = new byte[9100];
                }
                for (int j = 0; j < bytes.length; j++) {
                    int i;
                    long dur;
                    try {
                        i = in.read(buf);

                    } catch (IOException e) {
                        Log.e("taggggg33333", e.toString());
                        e.printStackTrace();
                        file.delete();
                        in.close();
                        fileOutputStream.close();
                        return false;
                    }
                    // the whole recording is copied
                    if (i == -1) {
                        file.delete();
                        in.close();
                        fileOutputStream.close();
                        return true;
                    }

                    try {
                        fileOutputStream.write(buf, 0, i);

                    } catch (IOException e) {
                        Log.e("taggggg222", e.toString());
                        file.delete();
                        in.close();
                        fileOutputStream.close();
                        return false;
                    }

                    try {
                        // Duration of the partly written copy, in milliseconds, is read after
                        // every chunk. With len 120000, copying stops as soon as the copy reports
                        // 120000 ms or more.
                        dur = Fragment_Recording.getLongDuration(name);
                        Log.e("Recording", "lenght of downloded file is==" + dur);
                    } catch (final Exception e) {
                        try {
                            file.delete();
                            Log.e("taggg1111", e.toString());
                            in.close();
                            fileOutputStream.close();
                            return false;
                        } catch (final Exception e1) {
                            Log.e("taggggg", e1.toString());
                            if (file.exists()) file.delete();
                            // If closing the streams fails after a duration error, the loop goes
                            // on to the next chunk instead of returning.
                            continue;
                        }
                    }

                    try {
                        if (dur == 0) {
                            file.delete();
                            in.close();
                            fileOutputStream.close();
                            return false;
                        }
                        // stop once the copy is at least as long as the recording
                        if (dur >= len) {
                            file.delete();
                            in.close();
                            fileOutputStream.close();
                            return true;
                        }
                    } catch (final Exception e) {
                        Log.e("taggggg", e.toString());
                    }

                    if (file.exists()) file.delete();

                }

            }
            // Reached only when the loop runs out without an early return. The temp file is
            // removed and false is returned.
            if (file.exists()) {
                file.delete();
            }
        }
        return false;
    }

    /**
     * Moves the temp recording to FILE_PATH + "*" + name + ".mp3". On success it shows a toast and
     * increases and saves the counter. Both branches reset and stop the chronometer.
     */
    boolean RenameFile(String name) {

        Log.e("Player", "renaming fileee");
        File oldfile = new File(Constant.DOWNLOAD_PATH);
        File newfile = new File(Constant.FILE_PATH + "*" + name + ".mp3");
        Log.d("oldfile", oldfile.getAbsolutePath());
        Log.d("newfile", newfile.getAbsolutePath());
        if (oldfile.renameTo(newfile)) {
            Toast.makeText(PlayerActivity.this, "File Saved..", Toast.LENGTH_SHORT).show();
            count = count + 1;
            HistoryPref.getInstance(PlayerActivity.this).setCount(count);
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.stop();
            return true;
        } else {
            System.out.println("Sorry! the file can't be renamed");
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.stop();
        }
        return true;
    }

    /**
     * Runs copyData off the main thread. params[0] is the recorded length in ms as text, and
     * params[1] is the target path without extension. It returns "true" or "false", or the target
     * name itself if copyData throws, in which case onPostExecute shows no toast.
     */
    class copyd extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String name = params[1];
            boolean result = false;

            String bool = name;
            try {
                result = copyData(params[0], name + ".mp3");
                if (result) {
                    bool = "true";
                } else
                    bool = "false";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bool;
        }

        @Override
        protected void onPostExecute(String s) {
            // A successful save increases and saves the counter, so the next default name uses the
            // next number. Every outcome closes the saving spinner and the naming dialog and
            // resets the chronometer.
            if (s.equalsIgnoreCase("true")) {
                Toast.makeText(PlayerActivity.this, "File saved..", Toast.LENGTH_LONG).show();
                count = count + 1;
                HistoryPref.getInstance(PlayerActivity.this).setCount(count);
            } else {
                if (s.equalsIgnoreCase("false"))
                    Toast.makeText(PlayerActivity.this, "File not saved..", Toast.LENGTH_LONG).show();
            }
            if (progress2 != null) {
                if (progress2.isShowing()) {
                    progress2.cancel();
                }

            }
            if (dialog != null)
                dialog.dismiss();
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.stop();
            super.onPostExecute(s);
        }
    }

    /**
     * If a file named after the current station exists in the offline podcast folder, the DAO
     * status for the URL becomes 2. An unknown URL gets a new record with its path and status 2.
     */
    private void checkFile() {
        rdao.getNameByUrl(Constant.STREAMING_URL);
        File file = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/" + Constant.RADIO_STATION_NAME + ".mp3");
        if (file.exists()) {
            if (dao.exist(Constant.STREAMING_URL)) {
                dao.updateStatusByUrl(Constant.STREAMING_URL, 2);
            } else {
                downloader = new Downloader();
                downloader.setName(Constant.RADIO_STATION_NAME);
                downloader.setUrl(Constant.STREAMING_URL);
                downloader.setSavedPath(file.getAbsolutePath());
                downloader.setStatus(2);
                dao.save(downloader);
            }
        }

    }

    /**
     * flag false is the short "request this radio" form: email and message are hidden, and Send
     * mails the station name and stream URL. flag true requires an email matching the platform
     * pattern and a non-empty message. The message is then mailed with the station name as
     * subject.
     */
    private void ShowReortDialog(boolean flag) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.report_alert);

        final EditText txtemail = (EditText) dialog.findViewById(R.id.txtEmail);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        final EditText txtmsg = (EditText) dialog.findViewById(R.id.txtMsg);
        final boolean show = flag;
        if (!show) {
            txtTitle.setText("Request add this Radio in App?");
            txtemail.setVisibility(View.GONE);
            txtmsg.setVisibility(View.GONE);

        }
        Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (show) {
                    if (Patterns.EMAIL_ADDRESS.matcher(txtemail.getText().toString()).matches()) {

                        if (txtmsg.getText().toString().equals("")) {

                            Toast.makeText(PlayerActivity.this, "Please enter valid message", Toast.LENGTH_SHORT).show();
                        } else {


                            Sendmail(Constant.RADIO_STATION_NAME, txtmsg.getText().toString());

                            dialog.dismiss();
                        }

                    } else {
                        Toast.makeText(PlayerActivity.this, "Enter valid email address", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Sendmail(Constant.RADIO_STATION_NAME, Constant.STREAMING_URL);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * Opens a mail chooser with a plain-text message. If no app can handle it, a toast appears
     * instead of a crash.
     */
    private void Sendmail(String RadioName, String message) {

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@radio.example"});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, RadioName);
        i.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
            Log.i("Finished", "");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(PlayerActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Initializes the ads SDK with the banner unit id from resources. The banner is shown and
     * loaded only when the no-ads flag in HistoryPref is off; otherwise its visibility stays as
     * the layout sets it.
     */
    public void LoadAd() {
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        if (!HistoryPref.getInstance(PlayerActivity.this).GetNoAds()) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Disclaimer dialog with a single dismiss button. Any failure while building it is logged and
     * swallowed.
     */
    private void ShowDisclaimer() {

        try {
            final Dialog dialog = new Dialog(PlayerActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.disclaimer);
            TextView txtmsg = (TextView) dialog.findViewById(R.id.txtMsg);

            Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.e("tagggg", e.toString());
        }

    }

    /**
     * Marks PLAYER_HOME_PRESSED on a short or long home press. onResume clears it again, and
     * onDestroy stops the watcher.
     */
    public void Homewatcher() {
        mHomeWatcher = new HomeWatcher(PlayerActivity.this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Constant.PLAYER_HOME_PRESSED = true;
            }

            @Override
            public void onHomeLongPressed() {
                Constant.PLAYER_HOME_PRESSED = true;
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (Constant.PLAYER_HOME_PRESSED) {

        }
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("from")) {
            Log.d("from", "image");
            if (intent.getStringExtra("from").equalsIgnoreCase("image")) {
                if (reciever_playpause == null) {
                    reciever_playpause = new PlayPause();
                    RegisterReciever();
                } else {
                    unregisterReceiver(reciever_playpause);
                    Constant.player_registered = false;
                    RegisterReciever();
                }


            }
        }

    }

    /**
     * Handles broadcasts from the download service, keyed by the "type" extra. Type 0 shows
     * progress as a percentage ("42" gives "42%"), type 1 shows completion at 100%, type 5 shows
     * "Wait" and type 6 reports an error. Types 0, 1 and 5 change the screen only when the
     * broadcast URL is the one now loaded. Type 6 applies whatever the URL.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.example.downloader.receiver")) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 0:
                        String url = intent.getStringExtra("url");
                        Log.e("Receiver for URL", url + "....Process");
                        if (Constant.STREAMING_URL.equals(url)) {

                            iv_rec.setImageResource(R.drawable.pause);
                            iv_rec.setClickable(true);
                            String progress = intent.getStringExtra("process_progress");
                            tv_prgs.setVisibility(View.VISIBLE);
                            tv_prgs.setText(progress + "%");
                        }
                        break;
                    case 1:
                        String url1 = intent.getStringExtra("url");
                        Log.e("Receiver for URL", url1 + "....Complete");
                        if (Constant.STREAMING_URL.equals(url1)) {
                            iv_rec.setClickable(true);
                            iv_rec.setImageResource(R.drawable.downloded);
                            intent.getStringExtra("process_progress");
                            tv_prgs.setVisibility(View.VISIBLE);
                            tv_prgs.setText("100%");
                        }
                        break;
                    case 5:
                        String url2 = intent.getStringExtra("url");
                        Log.e("Receiver for URL", url2 + "......Wait");
                        if (url2.equalsIgnoreCase(Constant.STREAMING_URL)) {
                            iv_rec.setClickable(true);
                            tv_prgs.setVisibility(View.VISIBLE);
                            tv_prgs.setText("Wait");
                        }
                        break;
                    case 6:
                        iv_rec.setImageResource(R.drawable.download);
                        intent.getStringExtra("url");
                        String errorMsg = intent.getStringExtra("error_info");
                        ShowErrorDown();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            System.out.println(errorMsg);
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } else {
                Log.e("Reciver", "Receiver is null");
            }
        }

    }

    /**
     * Resumable HTTP download into Offline podcast/<Path>.mp3 on external storage, with a
     * notification and percentage text. doInBackground returns "" when finished, "downloded file"
     * when there is nothing more to fetch, and "error" on failure. onPostExecute turns each result
     * into a message.
     */
    public class Download extends AsyncTask<String, String, String> {

        NotificationCompat.Builder mBuilder;
        private NotificationManager nm;
        private int NOTIFICATION_ID = 1;

        String Url, Path;

        public Download(String url, String path) {
            Url = url;
            Path = path;
            Log.e("", "Setting arguments");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] is the whole-file percentage worked out in doInBackground.
            tv_prgs.setText(values[0] + "%");
            super.onProgressUpdate(values);
        }

        private void createNotification() {
            mBuilder = new NotificationCompat.Builder(PlayerActivity.this);
            mBuilder.setContentTitle("Downloading Audio")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.app_icon_sahib);

            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID, mBuilder.build());

        }

        @Override
        protected void onPreExecute() {
            createNotification();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            downloadstatus = false;
            Constant.IS_DOWNLOADING = false;
            Constant.download_ins = null;
            Log.e("", "Download cancel");
            Toast.makeText(PlayerActivity.this, "Download paused", Toast.LENGTH_SHORT).show();
            mBuilder.setContentText("Download paused");
            nm.notify(NOTIFICATION_ID, mBuilder.build());

            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            String fileUrl = "";
            try {
                String FILE_URL = Url;
                String Name = Path;
                BufferedInputStream input = null;
                URL url;

                try {
                    Log.e("Podcast", "3");
                    url = new URL(FILE_URL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    input = new BufferedInputStream(url.openStream());
                    File folder = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio");
                    Log.e("Podcast", "4");
                    boolean success = true;
                    boolean success1 = true;
                    if (!folder.exists()) {
                        success = folder.mkdirs();
                    }
                    Log.e("Podcast", "5");

                    if (success) {
                        File folder1 = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio" + "/Offline podcast");
                        if (!folder1.exists()) {
                            success1 = folder1.mkdirs();
                        }

                    }

                    if (success && success1) {
                        File FileCache = new File(Environment.getExternalStorageDirectory()
                                + "/SahibPunjabiRadio/Offline podcast/"
                                + Name + ".mp3");
                        // An existing partial file asks the server for bytes from its current
                        // length onward with a Range header.
                        if (FileCache.exists()) {


                            connection.setAllowUserInteraction(true);
                            connection.setRequestProperty("Range", "bytes=" + FileCache.length() + "-");
                            Log.e("Podcast", "6");
                        }

                        Log.e("Podcast", "7");

                        // Waits 14 s to connect and 20 s between reads before throwing, which
                        // lands in the "error" return.
                        connection.setConnectTimeout(14000);
                        connection.setReadTimeout(20000);
                        connection.connect();
                        int FileLength = connection.getContentLength();
                        Log.e("Connection Length", FileLength + "");
                        // Any non-2xx status is reported as "downloded file".
                        if (connection.getResponseCode() / 100 != 2) {
                            Log.e(connection.getResponseCode() + "", "8");
                            return "downloded file";

                        } else {
                            Log.e("Podcast", "9");
                            Long downloadedSize = null;
                            String contentRange = connection.getHeaderField("content-range");
                            if (contentRange != null) {
                                // Skips the first six characters ("bytes " or "bytes=") and keeps
                                // the start offset. For "bytes 1000-4999/5000" that gives 1000.
                                downloadedSize = Long.valueOf(contentRange.substring("bytes=".length()).split("-")[0]);
                            }
                            // A server that ignores the range sends the whole file, so the partial
                            // copy is deleted and the download starts over.
                            if (contentRange == null && FileCache.exists()) {
                                FileCache.delete();
                            }
                            if (downloadedSize != null && downloadedSize.longValue() == FileLength) {
                                Log.e("aaaaa", "File already downloaded");
                                return "downloded file";
                            }
                            if (downloadedSize == null) FileLength = connection.getContentLength();
                            else FileLength = (int) (connection.getContentLength() + downloadedSize);
                            input = new BufferedInputStream(connection.getInputStream());
                            RandomAccessFile output = new RandomAccessFile(FileCache, "rw");
                            // Writing continues from the resume offset instead of overwriting the
                            // start of the partial file.
                            if (downloadedSize != null) output.seek(downloadedSize);
                            byte data[] = new byte[1024];
                            long total;
                            int count;
                            total = downloadedSize == null ? 0 : downloadedSize;
                            Constant.DOWNLOADING_URL = Url;
                            while ((count = input.read(data)) != -1) {
                                if (downloadstatus) {
                                    Constant.IS_DOWNLOADING = true;
                                    total += count;
                                    output.write(data, 0, count);
                                    int __progress = (int) ((total * 100) / FileLength);
                                    publishProgress("" + __progress);
                                    Log.e("Progress", "Progress is====" + __progress);
                                } else {
                                    output.close();
                                    input.close();
                                }
                            }
                            output.close();
                            input.close();
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return "error";
                } catch (final Exception e) {
                    e.printStackTrace();
                    return "error";
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                fileUrl = "error";
            }

            return fileUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            // Whatever the result, the rec button is reset and clickable, and the shared download
            // flags are cleared. The result then picks the dialog or toast and the final
            // notification text.
            iv_rec.setImageResource(R.drawable.download);
            iv_rec.setClickable(true);
            downloadstatus = false;
            Constant.IS_DOWNLOADING = false;
            Constant.download_ins = null;

            if (result.equalsIgnoreCase("error")) {
                ShowErrorDown();
                mBuilder.setContentText("Error in downloading");
            } else {
                if (result.equalsIgnoreCase("downloded file")) {
                    ShowMessage();
                    mBuilder.setContentText("File already downloded");
                } else {
                    Toast.makeText(PlayerActivity.this, "Download complete", Toast.LENGTH_SHORT).show();
                    mBuilder.setContentText("Download complete");
                }
            }

            nm.notify(NOTIFICATION_ID, mBuilder.build());
            super.onPostExecute(result);
        }
    }

    /**
     * Runs once on the Timer thread and switches to the UI thread for view work. It sets the total
     * and elapsed labels and the seek bar range, then starts the UpdateSongTime loop 100 ms later.
     * RadiophonyService.exoPlayer must already exist when it runs, 2000 ms after SetMusicData
     * scheduled it.
     */
    class MyTimerTask extends TimerTask {

        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {

                    finalTime = RadiophonyService.exoPlayer.getDuration();
                    startTime = RadiophonyService.exoPlayer.getCurrentPosition();
                    // A known duration sets SET_TOTAL_TIME, so the loop stops re-reading it.
                    // UNKNOWN_TIME leaves the flag false, and the loop keeps trying.
                    if (finalTime == ExoPlayer.UNKNOWN_TIME) {
                        Constant.SET_TOTAL_TIME = false;
                    } else {
                        Long hours = TimeUnit.MILLISECONDS.toHours(finalTime);
                        Long minutes = TimeUnit.MILLISECONDS.toMinutes(finalTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(finalTime));
                        Long seconds = TimeUnit.MILLISECONDS.toSeconds(finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(finalTime));
                        String hh;
                        String mm;
                        String ss;
                        if (hours < 10) {
                            hh = "0" + hours;
                        } else {
                            hh = hours + "";
                        }
                        if (minutes < 10) {
                            mm = "0" + minutes;
                        } else {
                            mm = minutes + "";
                        }
                        if (seconds < 10) {
                            ss = "0" + seconds;
                        } else {
                            ss = seconds + "";
                        }
                        Log.e("timemilli", hh + mm + ss);
                        tv_final_time.setText(hh + ":" + mm + ":" + ss);
                        Constant.SET_TOTAL_TIME = true;
                    }

                    Long hours = TimeUnit.MILLISECONDS.toHours(startTime);
                    Long minutes = TimeUnit.MILLISECONDS.toMinutes(startTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(startTime));
                    Long seconds = TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime));
                    String hh;
                    String mm;
                    String ss;
                    if (hours < 10) {
                        hh = "0" + hours;
                    } else {
                        hh = hours + "";
                    }
                    if (minutes < 10) {
                        mm = "0" + minutes;
                    } else {
                        mm = minutes + "";
                    }
                    if (seconds < 10) {
                        ss = "0" + seconds;
                    } else {
                        ss = seconds + "";
                    }
                    tv_start_time.setText(hh + ":" + mm + ":" + ss);
                    seekBar.setProgress((int) (startTime));
                    seekBar.setMax((int) (finalTime));
                    myHandler.postDelayed(UpdateSongTime, 100);
                }


            });
        }
    }

    /**
     * Reads duration and position off the main thread, but only while a player exists and playback
     * is on. It returns "true" when it read them and "false" otherwise, and onPostExecute only
     * logs the result.
     */
    private class UpdateSeekTime extends AsyncTask<String, String, String> {
        private String bool = "false";

        protected String doInBackground(String... text) {

            try {
                if (RadiophonyService.exoPlayer != null && Constant.IS_PLAYING) {
                    // Tries to read the duration until a known value arrives, after which
                    // TOTAL_TIME_SET stops further reads.
                    if (!TOTAL_TIME_SET) {
                        finalTime = RadiophonyService.exoPlayer.getDuration();
                        if (finalTime == ExoPlayer.UNKNOWN_TIME) {
                            TOTAL_TIME_SET = false;
                        } else {
                            Log.d("total_time", "" + finalTime);
                            TOTAL_TIME_SET = true;
                        }
                    }
                    startTime = RadiophonyService.exoPlayer.getCurrentPosition();
                    this.bool = "true";


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bool;
        }

        protected void onProgressUpdate(String... text) {


        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("bool", result);
        }
    }

    /**
     * Receives RECIEVER_NOTI_PLAYPAUSE broadcasts and toggles playback exactly as the on-screen
     * button does.
     */
    public class PlayPause extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----playpause Event-----");
            System.out.println("----playpause value-----" + Constant.IS_PLAYING);
            try {
                HandlePlayPause();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens for the "www" broadcast. If SleepCounter reports the timer finished, it finishes
     * every activity in the task's affinity and ends the process. Otherwise it only logs.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {

            if (SleepCounter.timer_finished) {
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                Log.d("finish!", "finish!");
            }
        }

    }

}
