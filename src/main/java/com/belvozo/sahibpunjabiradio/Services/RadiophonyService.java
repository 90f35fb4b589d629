/*
 * Streams a station's audio with ExoPlayer 1.x over an OkHttp data source, keeping the player,
 * renderer, station, context and URL in static fields so other classes drive playback through
 * getInstance and the static methods. initialize must run before the service starts, since
 * dialogs, data sources and the Wi-Fi lock all use its context. onCreate takes audio focus, builds
 * the player and shows a buffering dialog that the player listener dismisses on ready, end or
 * error while setting Constant flags. onStartCommand and PlayStation resolve the stream URL and
 * prepare a renderer in a background task whose onPostExecute takes a Wi-Fi lock and starts
 * playback; playNext and playprevious prepare at once from the last resolved URL.
 */
package com.belvozo.sahibpunjabiradio.Services;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Utility.GetStreamingUrl;
import com.belvozo.sahibpunjabiradio.Utility.OkHttpDataSource;
import com.belvozo.sahibpunjabiradio.Utility.UrlParser;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

public class RadiophonyService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Each allocator segment is 64 × 1024 = 65,536 bytes; the sample sources get 65,536 × 256 =
     * 16,777,216 bytes (16 MiB) of buffer.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    /**
     * Static so the static Mute and Play can reach it; each prepare path assigns a new one.
     */
    private static MediaCodecAudioTrackRenderer audioRenderer;

    /**
     * Shared instance from getInstance; onAudioFocusChange acts on it rather than on this.
     */
    private static RadiophonyService service;
    private static Context context;
    private static Model_Stations station;
    /**
     * Set by initialize and compared with 2 and 3 after each successful prepare.
     */
    private static int inwhich;
    private final static int NOTIFICATION_ID = 1;
    /**
     * Handler message codes: UPDATE_STARTED shows the buffering dialog, UPDATE_FINISHED dismisses
     * it if it is showing.
     */
    private final static int UPDATE_STARTED = 0;
    private final static int UPDATE_FINISHED = 1;

    /**
     * Null after stop(); Mute, Play, playNext, playprevious and both tasks call it without a null
     * check, so a player must exist when they run.
     */
    public static ExoPlayer exoPlayer;
    ProgressDialog progressDialog;
    /**
     * Set to 1 on each start command and each pause; GetCount returns it.
     */
    public static int count = 0;
    public static int list;
    private String userAgent;
    private Uri uri;
    static ProgressDialog dialog;
    /**
     * Last URL a task resolved; playNext and playprevious build their URIs from it instead of
     * resolving again.
     */
    public static String url = "";
    public static boolean SERVICE_CREATED = false;
    Message m;


    static ProgressTask task;

    private WifiManager.WifiLock wifiLock;

    private AudioManager mAudioManager;

    public static Handler myHandler;


    /**
     * Must be called before the service is started: it stores the context used for dialogs, data
     * sources and the Wi-Fi lock, and the station the tasks resolve.
     */
    public static void initialize(Context mcontext, Model_Stations mmodel, int mInt) {
        context = mcontext;
        station = mmodel;
        inwhich = mInt;
        // A station that is starting has not ended.
        Constant.STATE_ENDED = false;
        service = getInstance();
        Log.e("inwhich", "" + inwhich);
    }

    public static RadiophonyService getInstance() {
        if (service == null) {
            service = new RadiophonyService();
        }
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Swiping the app away removes notification 2, posted by Notification_Service, and gives up
     * audio focus; playback itself is not stopped here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        NotificationManager nManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        nManager.cancel(2);
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onCreate() {

        Log.e("Radiophony service", "Oncreate");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Registers this as the focus listener, so focus changes for the music stream arrive in
        // onAudioFocusChange.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Built for one renderer, matching the single audio renderer every prepare path passes.
        exoPlayer = ExoPlayer.Factory.newInstance(1);

        // The buffering dialog appears as soon as the service is created, before any URL is
        // resolved; handler already exists because field initializers run in the constructor.
        m = new Message();
        m.what = UPDATE_STARTED;
        handler.sendMessage(m);
        exoPlayer.addListener(new ExoPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // ENDED, READY and errors each send UPDATE_FINISHED, so the dialog closes on any
                // of them; buffering and idle states leave it up.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    Log.e("Radiophony service", "state ended");
                    Constant.STATE_ENDED = true;
                    m = new Message();
                    m.what = UPDATE_FINISHED;
                    handler.sendMessage(m);

                }
                if (playbackState == ExoPlayer.STATE_READY) {
                    Constant.STATE_READY = true;
                    // Remembers the station that actually reached READY, read from the static
                    // station.
                    Constant.LAST_PLAYING_STATION = getPlayingRadioStation();
                    m = new Message();
                    m.what = UPDATE_FINISHED;
                    handler.sendMessage(m);

                    Log.e("Radiophony service", "state ready");
                }
            }

            @Override
            public void onPlayWhenReadyCommitted() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Constant.STATE_ERROR = true;
                Log.e("tagggggg", "errrorrrr");

                m = new Message();
                m.what = UPDATE_FINISHED;
                handler.sendMessage(m);

                // Local handler on the main looper, shadowing the field; the alert needs the main
                // thread and a context that can show windows, such as an activity passed to
                // initialize.
                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                                .setTitle("Error")
                                .setMessage("This Radio is Offline")

                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    }
                });
            }
        });
        SERVICE_CREATED = true;
    }

    public void SetTime() {

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE_STARTED:
                    // Uses the static context from initialize; a new dialog is made on each
                    // UPDATE_STARTED.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Buffering...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    break;
                case UPDATE_FINISHED:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
            }
        }
    };


    /**
     * Each start command launches a new ProgressTask on the thread pool, so it runs alongside
     * other AsyncTasks instead of queuing on the serial default; START_NOT_STICKY means the system
     * will not restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        count = 1;
        task = new ProgressTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop() may have released the player already; the lock and the focus from onCreate are
        // given back here.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
        }
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        mAudioManager.abandonAudioFocus(this);
        Log.e("Destroyed", "Called");
    }

    public void onStop() {

        if (dialog != null && dialog.isShowing()) {
            task.cancel(true);
        }


    }

    /**
     * Acts only while playWhenReady is true: then the player is released and cleared, the Wi-Fi
     * lock released and stopForeground(true) called.
     */
    public void stop() {
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            if (wifiLock != null)
                wifiLock.release();
            stopForeground(true);
        }
    }

    /**
     * Stops without releasing, so the same player can be prepared again by PlayStation.
     */
    public void pause() {
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            Log.e("Radiophony", "on Pause");
            exoPlayer.stop();
            count = 1;
        }
    }

    /**
     * Resolves the URL again from the current station and prepares in the background; playback
     * starts in PlayCurrentTask.onPostExecute.
     */
    public void PlayStation() {
        Log.e("radiophony servuce", "playing station");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new PlayCurrentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else new PlayCurrentTask().execute();
    }

    private Uri GetUri() {
        return uri;
    }

    /**
     * Message type 1 is the audio renderer's set-volume message, sent to the renderer that was
     * prepared last.
     */
    public static void Mute() {
        exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0f);
    }

    /**
     * Restores full volume (1.0) on the last prepared renderer; it does not change playWhenReady.
     */
    public static void Play() {
        exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1f);
    }

    /**
     * True as soon as playback is requested, including while still buffering.
     */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }


    /**
     * Focus loss codes are all negative, so permanent loss, transient loss and ducking all pause;
     * positive gain codes restart playback only while Constant.IS_PLAYING is true.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            service.pause();

        } else if (Constant.IS_PLAYING) {
            //GAIN -> PLAY
            service.PlayStation();
        }
    }

    public static int GetCount() {
        return count;
    }


    public Model_Stations getPlayingRadioStation() {
        return station;
    }


    /**
     * Prepares on the calling thread from the static url passed through UrlParser.getUrl; the
     * station argument is stored but not used to build the URI.
     */
    public void playprevious(Model_Stations mmodelstations) {
        station = mmodelstations;
        uri = Uri.parse(UrlParser.getUrl(url));
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        allocator.getTotalBytesAllocated();
        userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
        OkHttpClient okHttpClient = new OkHttpClient();
        DefaultUriDataSource defaultUriDataSource = new DefaultUriDataSource(context, null, new OkHttpDataSource(okHttpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));

        // Same buffer setup as the tasks: 64 KiB segments, 16 MiB in total.
        ExtractorSampleSource extractorSampleSource = new ExtractorSampleSource(uri, defaultUriDataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
        audioRenderer = new MediaCodecAudioTrackRenderer(extractorSampleSource,
                MediaCodecSelector.DEFAULT, null, true, null, null, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

        exoPlayer.prepare(audioRenderer);
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Stores the station, then builds the URI from the static url exactly as a task last resolved
     * it; the .m3u test yields the same URI either way.
     */
    public void playNext(Model_Stations mmodel) {
        station = mmodel;
        if (station.getStreaming_url().endsWith(".m3u")) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.parse(url);
        }

        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
        OkHttpClient okHttpClient = new OkHttpClient();
        DefaultUriDataSource defaultUriDataSource = new DefaultUriDataSource(context, null, new OkHttpDataSource(okHttpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));

        ExtractorSampleSource extractorSampleSource = new ExtractorSampleSource(uri, defaultUriDataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
        audioRenderer = new MediaCodecAudioTrackRenderer(extractorSampleSource,
                MediaCodecSelector.DEFAULT, null, true, null, null,
                AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

        exoPlayer.prepare(audioRenderer);

        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Resolves and prepares for onStartCommand; doInBackground runs off the main thread and
     * onPostExecute on it.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

        public ProgressTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean prepared = false;
            // With no station nothing is prepared and the result is false.
            if (station != null)
                try {
                    try {
                        // Any URL containing ".m3u" is treated as a playlist and resolved through
                        // GetStreamingUrl; while recording, other URLs go through
                        // UrlParser.getUrl, otherwise they are used as given.
                        if (station.getStreaming_url().contains(".m3u")) {
                            url = new GetStreamingUrl(context).getStreamingUrl(station.getStreaming_url());
                        } else {
                            if(Constant.IS_RECORDING){
                                url = UrlParser.getUrl(station.getStreaming_url());
                            } else {
                                url = station.getStreaming_url();
                            }

                        }
                        // A null resolved URL leaves prepared false, so onPostExecute neither
                        // locks Wi-Fi nor starts playback.
                        if (url != null) {
                            Log.d("url", url);
                            Constant.STREAMING_URL = url;
                            // prepared is set before prepare() runs, so an IllegalStateException
                            // or IllegalArgumentException from building the source or preparing is
                            // swallowed and the task still reports true.
                            prepared = true;
                            Uri uri = Uri.parse(url);
                            Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
                            String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
                            OkHttpClient okHttpClient = new OkHttpClient();
                            DefaultUriDataSource defaultUriDataSource = new DefaultUriDataSource(context, null, new OkHttpDataSource(okHttpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));

                            ExtractorSampleSource extractorSampleSource = new ExtractorSampleSource(uri, defaultUriDataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
                            audioRenderer = new MediaCodecAudioTrackRenderer(extractorSampleSource,
                                    MediaCodecSelector.DEFAULT, null, true, null, null,
                                    AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

                            exoPlayer.prepare(audioRenderer);
                        }
                    } catch (IllegalStateException e) {
                    } catch (IllegalArgumentException e) {
                    }
                } catch (SecurityException e) {
                }

            // The three caught exception types are ignored; ones thrown before prepared is set
            // give false.
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.e("Radiophony", "on post");
            if (result) {
                // Taken only after a URL was resolved and the player prepared, to keep Wi-Fi
                // active while streaming. Only the latest lock is kept in the field, so a held one
                // is released first, and stop() releases it.
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
                wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                wifiLock.acquire();
                // Playback is requested only here, on the main thread; the listener's READY event
                // then dismisses the buffering dialog.
                exoPlayer.setPlayWhenReady(true);
                if (inwhich == 2) {

                } else if (inwhich == 3) {

                }

            }

        }

    }

    /**
     * Same resolution and prepare steps as ProgressTask, started by PlayStation instead of
     * onStartCommand, with a log when station is null.
     */
    private class PlayCurrentTask extends AsyncTask<String, Void, Boolean> {

        public PlayCurrentTask() {
        }

        @Override
        protected void onPreExecute() {
            Log.e("radiophony", "on pre");
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Log.e("Radiophony service", "in background");
            boolean prepared = false;
            if (station == null) {
                Log.e("Radiophony service", "station is null");
            } else

                try {
                    try {
                        Log.e("Radiophony service", "station is not null");
                        if (station.getStreaming_url().contains(".m3u")) {
                            url = new GetStreamingUrl(context).getStreamingUrl(station.getStreaming_url());
                        } else {

                            if(Constant.IS_RECORDING){
                                url = UrlParser.getUrl(station.getStreaming_url());
                            } else {
                                url = station.getStreaming_url();
                            }

                        }
                        if (url != null) {
                            Log.d("url", url);
                            Constant.STREAMING_URL = url;
                            prepared = true;
                            Uri uri = Uri.parse(url);
                            Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
                            String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
                            OkHttpClient okHttpClient = new OkHttpClient();
                            DefaultUriDataSource defaultUriDataSource = new DefaultUriDataSource(context, null, new OkHttpDataSource(okHttpClient, userAgent, null, null, CacheControl.FORCE_NETWORK));

                            ExtractorSampleSource extractorSampleSource = new ExtractorSampleSource(uri, defaultUriDataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);
                            audioRenderer = new MediaCodecAudioTrackRenderer(extractorSampleSource,
                                    MediaCodecSelector.DEFAULT, null, true, null, null,
                                    AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

                            exoPlayer.prepare(audioRenderer);
                        }

                    } catch (IllegalStateException e) {
                    } catch (IllegalArgumentException e) {
                    }
                } catch (SecurityException e) {
                }

            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
                wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                wifiLock.acquire();
                // Starts playback once the renderer is prepared; the lock handling above matches
                // ProgressTask.
                exoPlayer.setPlayWhenReady(true);

                if (inwhich == 2) {

                } else if (inwhich == 3) {
                }
            }
        }
    }


    /**
     * Minutes are zero-padded only when zero; seconds always have two digits. Example: 4,335,000 ms
     * → 1 h, 735,000 left → 12 min, 15,000 left → "1:12:15"; 5,000 ms → "00:05".
     */
    public String GetDuration(long milliseconds) {

        String out = null;
        long hours = 0;
        long remaining_minutes = 0;
        long remaining_seconds = 0;
        String seconds = null;
        String minutes = null;

        try {
            // 1000 * 60 * 60 = 3,600,000 fits in an int; multiplying by the long hours widens the
            // product to long.
            hours = (milliseconds / (1000 * 60 * 60));
            remaining_minutes = (milliseconds - (1000 * 60 * 60 * hours)) / (1000 * 60);
            // Only a zero minute count is padded: 300,000 ms gives "5:00", not "05:00", and
            // 60,000,000 ms gives 16 h and 40 min, so "16:40:00".
            if (((String.valueOf(remaining_minutes)).equals("0")))
                minutes = "00";

            else
                minutes = String.valueOf(remaining_minutes);

            remaining_seconds = (milliseconds - (1000 * 60 * 60 * hours) - (1000 * 60 * remaining_minutes)) / 1000;
            // Single-digit seconds get a leading zero: 7 becomes "07".
            if ((String.valueOf(remaining_seconds)).length() < 2)
                seconds = "0" + remaining_seconds;
            else
                seconds = String.valueOf(remaining_seconds);

            // Hours appear only once at least one full hour has passed.
            if (hours > 0)
                out = hours + ":" + minutes + ":" + seconds;
            else
                out = minutes + ":" + seconds;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

}
