/*
 * Hosts the main screen: a toolbar, an ad banner, a navigation drawer, a tabbed pager of station
 * fragments, an overlay container for drawer fragments, and a mini-player bar at the bottom.
 * Playback state lives in static fields of Constant and RadiophonyService, which this activity
 * reads and writes before redrawing the bar and restarting Notification_Service so the
 * notification follows. Above KitKat, stream titles arrive through an AudiostreamMetadataManager
 * listener and are split into artist and album names. For podcast or recording playback, onResume
 * starts a one-shot Timer that hands off to a Handler loop polling the player each second; that
 * loop reacts to the end, ready and error flags and can move to the next station. Two receivers
 * act on outside events: PlayPause toggles playback from the notification, and
 * SleeperTimeBroadcast ends the process once the sleep timer has finished.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Adapters.SectionsPagerAdapter;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_About;
import com.belvozo.sahibpunjabiradio.Fragments.AddRemoveStationFragment;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Category;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Download;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Favourites;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_History;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_MyStation;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Podcast;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Popular;
import com.belvozo.sahibpunjabiradio.Fragments.Fragment_Recent;
import com.belvozo.sahibpunjabiradio.Fragments.Search_Fragment;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Notifications.RegistrationIntentService;
import com.belvozo.sahibpunjabiradio.Services.Notification_Service;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPreference;
import com.belvozo.sahibpunjabiradio.Utility.HomeWatcher;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.Utility.OnHomePressedListener;
import com.belvozo.sahibpunjabiradio.Utility.SleepCounter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives drawer row clicks through onItemClick and clicks on the play/pause button and station
 * image through onClick. The bar's views are static fields, so each init() call overwrites them
 * and other code reaches the views of the most recently created instance.
 */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Action string that SleeperTimeBroadcast is registered for in onResume.
     */
    public static final String COPA_MESSAGE = "www";
    private static final String TAG = "HomeActivity";
    /**
     * Read once when the instance is created; SetMetaData compares it with KITKAT to pick the
     * metadata path.
     */
    int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * Request code handed to the error dialog that checkPlayServices shows for a resolvable
     * failure.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static String RECIEVER_NOTI_PLAYPAUSE = "hel";
    /**
     * Both flags are set only in onRequestPermissionsResult, and the activity finishes if either
     * one is false there.
     */
    private boolean permissionToRecordAccepted = false;
    private boolean permissionToWriteAccepted = false;
    TabLayout tabLayout;
    public static ImageView iv_playpause, iv_station;
    public static TextView tv_station_name, tv_tilte;
    ListView lv_drawer;
    FrameLayout fragment_container;
    public static RelativeLayout player_relative;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    ViewPager viewPager;
    SectionsPagerAdapter pagerAdapter;
    DrawerAdapter drawerAdapter;
    MyTimerTask myTimerTask;
    /**
     * Order matters: onRequestPermissionsResult reads result 0 as record audio and result 1 as
     * storage write.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // Polls the player once a second while playing outside the player screen
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            // The loop stops itself once PlayerActivity is in front or playback has stopped,
            // because StopHandler removes the pending callback.
            if (Constant.IS_PLAYERACTIVITY || !Constant.IS_PLAYING){
                StopHandler();
            }else{
                if(RadiophonyService.exoPlayer!=null)
                {
                    // When the duration is unknown, getDuration returns ExoPlayer.UNKNOWN_TIME;
                    // SET_TOTAL_TIME records whether a real total is available.
                    finalTime=RadiophonyService.exoPlayer.getDuration();
                    if(finalTime==ExoPlayer.UNKNOWN_TIME){
                        Constant.SET_TOTAL_TIME=false;
                    }else{
                        Constant.SET_TOTAL_TIME=true;
                    }
                    startTime=RadiophonyService.exoPlayer.getCurrentPosition();
                    // STATE_ENDED is raised outside this class and cleared here, so each end of
                    // playback is handled once. With replay preference 1 the next station starts;
                    // any other value pauses, refreshes the notification and hides the bar.
                    if(Constant.STATE_ENDED){
                        iv_playpause.setImageResource(R.drawable.play_btn); iv_playpause.setImageResource(R.drawable.play_btn);
                        Constant.IS_PLAYING=false;
                        if(RadiophonyService.exoPlayer!=null)
                            RadiophonyService.exoPlayer.stop();
                        Constant.STATE_ENDED=false;
                        try {
                            if (MyPreference.getInstance(HomeActivity.this).getReplay() == 1) {
                                SetNext();
                            } else {
                                RadiophonyService.getInstance().pause();
                                iv_playpause.setImageResource(R.drawable.play_btn);
                                Constant.IS_PLAYING = false;
                                startService(new Intent(HomeActivity.this, Notification_Service.class));
                                SetPlayerVisible(false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Ready closes the buffering dialog opened by ShowProgress, and the flag is
                    // cleared so it acts only once per readiness.
                    if(Constant.STATE_READY){
                        progress.dismiss();
                        Constant.STATE_READY=false;
                    }
                    // Errors show an alert and close the buffering dialog, then the flag is
                    // cleared so the alert is not shown again on the next tick.
                    if(Constant.STATE_ERROR){
                        ShowError();
                        progress.dismiss();
                        Constant.STATE_ERROR=false;
                    }
                    // Reposting happens only inside the branch where exoPlayer is set; if the
                    // player is null, nothing is reposted and polling ends without StopHandler
                    // being called.
                    myHandler.postDelayed(this,1000);
                }
            }
        }
    };
    Model_Stations station;
    int count = 0, i;
    TextView tv;
    List<Model_Stations> list_station = new ArrayList<>();
    /**
     * Duration and position in milliseconds, written by both the poll loop and MyTimerTask; they
     * are static so they can be read without an instance.
     */
    public static long finalTime = 0, startTime = 0;
    Handler myHandler;
    ProgressDialog progress;
    PlayPause reciever_playpause;
    Timer timer;
    SleeperTimeBroadcast mSTimeBroadcast;

    /**
     * init must run first because every later setup step uses the views it binds. The bar starts
     * hidden until something plays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        Homewatcher();
        SetupToolbar();
        LoadAd();
        SetupDrawer();
        SetupPager();
        SetPlayerVisible(false);
        i = 0;
        int requestCode = 200;
        // Runtime permissions exist only from Marshmallow; code 200 is the case handled in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
        RegisterFCM();
        // The stored boolean gates a one-time cleanup of partial downloads and is reset to false
        // right after, so later creations skip it until it is set again.
        if (MyPreference.getInstance(HomeActivity.this).getBoolean()) {
            DeleteFiles();
            MyPreference.getInstance(HomeActivity.this).setBoolean(false);
        }

    }

    /**
     * Deletes partial download files from the offline podcast folder on external storage. Only
     * plain files at the top level are checked, so subfolders are left alone; listFiles returns
     * null when the folder is missing or cannot be read, and that case is only logged.
     */
    void DeleteFiles() {
        Log.e("Splashhhhhh", "Deleting files");
        File directory = new File(
                Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast");
        Log.d("directory", directory.getName());
        if (directory == null) {
            Log.e("directory", "directory is null");
        }
        File[] fList = directory.listFiles();
        if (fList != null) {
            for (File file : fList) {
                if (file.isFile()) {
                    // The check is substring-based: both "ep1.download" and "ep1.download.mp3"
                    // match and are deleted, while "ep1.mp3" is kept.
                    if (file.getName().contains(".download")) {
                        file.delete();
                    } else {
                        Log.e("popular", "no file of such name");
                    }

                }
            }
        } else {
            Log.e("popular", "list is null");
        }

    }

    /**
     * The static is_registered flag is shared by every instance, so only one PlayPause receiver is
     * registered at a time; it listens for PlayerActivity's action string and is also stored in
     * Constant.playPause.
     */
    public void RegisterReciever() {
        if (!Constant.is_registered) {
            reciever_playpause = new PlayPause();
            registerReceiver(reciever_playpause, new IntentFilter(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE));
            Constant.playPause = reciever_playpause;
            Constant.is_registered = true;
        }
    }

    /**
     * Starts RegistrationIntentService only when Play services are available and the default
     * shared preference "sentTokenToServer" is still false. The inner check runs only after the
     * outer one has succeeded, so an error dialog appears at most once per call.
     */
    public void RegisterFCM() {
        if (checkPlayServices()) {
            boolean sentToken = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("sentTokenToServer", false);
            if (!sentToken) {
                if (checkPlayServices()) {
                    Intent intent = new Intent(this, RegistrationIntentService.class);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Returns true only on SUCCESS. A resolvable problem shows the system error dialog and a
     * non-resolvable one finishes the activity; both return false, which skips token registration.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Precondition: view must contain the support library's search_src_text child; findViewById
     * would otherwise return null and the next call would throw.
     */
    private void changeSearchViewTextColor(ViewGroup view) {
        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) view.findViewById(android.support.design.R.id.search_src_text);
        autoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        autoComplete.setTextSize(16);
        autoComplete.setTextColor(Color.WHITE);
    }

    /**
     * Delegates to the HistoryPreference singleton, passing this activity as context.
     */
    public void AddtoHistory(Model_Stations station) {
        HistoryPreference.getInstance(this).addToHistory(this, station);
    }


    /**
     * Results are read by position, matching the order of the permissions array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                permissionToRecordAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                permissionToWriteAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        // Denying either permission ends the activity. For any request code other than 200 both
        // flags keep their starting value of false, so the activity also finishes.
        if (!permissionToRecordAccepted) HomeActivity.super.finish();
        if (!permissionToWriteAccepted) HomeActivity.super.finish();

    }


    /**
     * Toggles on Constant.IS_PLAYING. Pausing hides the bar, while resuming shows it and restarts
     * title polling unless a recording is playing. Both paths restart Notification_Service so the
     * notification shows the new state.
     */
    public void HandlePlayPause() {
        if (Constant.IS_PLAYING) {
            RadiophonyService.getInstance().pause();
            iv_playpause.setImageResource(R.drawable.play_btn);
            Constant.IS_PLAYING = false;
            startService(new Intent(this, Notification_Service.class));
            SetPlayerVisible(false);
        } else {
            RadiophonyService.getInstance().PlayStation();
            iv_playpause.setImageResource(R.drawable.pause_btn);
            if (!Constant.IS_RECORDING) {
                SetMetaData(Constant.STREAMING_URL);
            }
            Constant.IS_PLAYING = true;
            startService(new Intent(this, Notification_Service.class));
            SetPlayerVisible(true);
        }
    }

    /**
     * Redraws the bar from Constant fields. The image is the bundled icon for recordings and for
     * an empty or marker image path, and comes from IMAGE_URL otherwise; when not playing, the bar
     * is hidden instead.
     */
    public void SetPlayPause() {
        if (Constant.IS_PLAYING) {
            iv_playpause.setImageResource(R.drawable.pause_btn);
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            if (Constant.IS_RECORDING) {
                tv_tilte.setText("");
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(iv_station);
            } else if (Constant.IMAGE_URL.equals("") || Constant.IMAGE_URL.equals("image/app_icon_sahib.png")) {
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(iv_station);
                tv_tilte.setText("");
            } else {
                Picasso.with(this)
                        .load(Constant.IMAGE_URL)
                        .into(iv_station);
            }

            // SetMetaData clears the title before doing anything else, so outside recording these
            // labels are replaced right after; for example, an offline item shows "Download" only
            // until the call below runs.
            if (Constant.FROM.equalsIgnoreCase("recording")) {
                tv_tilte.setText("Recording");
            } else if (Constant.FROM.equalsIgnoreCase("offline")) {
                tv_tilte.setText("Download");
            } else if (Constant.FROM.equalsIgnoreCase("mystation") || Constant.ARTIST_NAME.equalsIgnoreCase("My Station")) {
                tv_tilte.setText("My Station");
            }
            if (!Constant.IS_RECORDING) {
                SetMetaData(Constant.STREAMING_URL);
            }


        } else {
            iv_playpause.setImageResource(R.drawable.play_btn);
            SetPlayerVisible(false);
        }
    }

    /**
     * Only the recording case overrides the station image here; in every other case the image set
     * by the caller stays.
     */
    public void SetPlayerVisible(boolean yes) {
        if (yes) {
            player_relative.setVisibility(View.VISIBLE);
            if (Constant.IS_RECORDING) {
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(iv_station);
            }
        } else {
            player_relative.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the bar as shown only when its visibility is exactly VISIBLE.
     */
    public boolean isPlayerVisible() {
        return player_relative.getVisibility() == View.VISIBLE;
    }

    /**
     * Above KitKat, starts an asynchronous metadata reader whose listener parses each new stream
     * title; on older versions the category name is shown at once. In both cases the empty-title
     * check at the end runs before any callback can arrive.
     */
    public void SetMetaData(String url) {
        tv_tilte.setText("");
        // The comparison is strict, so API 19 itself uses the fallback branch.
        if (currentapiVersion > android.os.Build.VERSION_CODES.KITKAT) {
            Uri uri = Uri.parse(url);
            OnNewMetadataListener listener = new OnNewMetadataListener() {
                @Override
                public void onNewHeaders(String stringUri, List<String> name, List<String> description, List<String> bitrate, List<String> genre, List<String> headers) {

                }

                @Override
                public void onNewStreamTitle(String stringUri, String streamTitle) {

                    Log.e("title2", streamTitle);
                    String title = streamTitle;
                    String artist_name;
                    String album_name;
                    if (streamTitle.equalsIgnoreCase("StreamUrl=")) {

                    }
                    // The category name is put in place first, so the bar has text even if the
                    // parsed title below is not applied.
                    tv_tilte.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());

                    if (streamTitle.contains("http")) {
                        streamTitle.replaceAll("https?://\\S+\\s?", "");
                        title = streamTitle.replaceAll("https?://\\S+\\s?", "");
                        Log.e("title", title);
                        if (title.contains("StreamUrl=")) {
                            title = title.replace("StreamUrl=", "");
                            Log.e("title1", title);
                        }
                    } else if (streamTitle.contains("StreamUrl=")) {
                        title = streamTitle.replace("StreamUrl=", "");

                    }
                    // Titles that arrive after playback has stopped leave the bar and the Constant
                    // fields unchanged.
                    if (Constant.IS_PLAYING) {
                        tv_station_name.setText(Constant.RADIO_STATION_NAME);
                        // Splits at the first dash and removes commas from the artist part. "A, B
                        // - Track&artist=X" gives the artist "A B " and the album " Track"; the
                        // spaces are kept because nothing trims them.
                        if (title.contains("-")) {
                            artist_name = title.substring(0, title.indexOf('-'));
                            if (artist_name.contains(",")) {
                                artist_name = artist_name.replace(",", "");
                            }
                            album_name = title.substring(title.indexOf('-') + 1, title.length());
                            if (album_name.contains("&artist")) {
                                String artistSuffix = album_name.substring(album_name.indexOf("&artist"), album_name.length());
                                album_name = album_name.replace(artistSuffix, "");
                            }

                            // The names are published through Constant, and Notification_Service
                            // is started again so it can pick them up.
                            Constant.ARTIST_NAME = artist_name;
                            Constant.ALBUM_NAME = album_name;
                            startService(new Intent(HomeActivity.this, Notification_Service.class));
                            tv_tilte.setText(artist_name + " - " + album_name);


                        } else if (title.equalsIgnoreCase("")) {
                            tv_tilte.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
                            Constant.ARTIST_NAME = RadiophonyService.getInstance().getPlayingRadioStation().getCat_name();
                            Constant.ALBUM_NAME = "";
                            startService(new Intent(HomeActivity.this, Notification_Service.class));
                        } else {
                            tv_tilte.setText(title);
                            Constant.ARTIST_NAME = title;
                            Constant.ALBUM_NAME = "";
                            startService(new Intent(HomeActivity.this, Notification_Service.class));
                        }

                    }

                }
            };
            // The listener sees only the stream at this URI; the reader identifies itself with a
            // media player user agent.
            AudiostreamMetadataManager.getInstance().setUri(uri).setOnNewMetadataListener(listener).setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER).start();
        } else {
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            tv_tilte.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
            startService(new Intent(this, Notification_Service.class));
        }
        // Runs straight after start(), before any title can arrive, so on the modern path it sees
        // the empty title set above and fills in the category name as a placeholder.
        if (tv_tilte.getText().toString().equalsIgnoreCase("")) {
            Log.e("khaali", "khaali");
            tv_tilte.setText(RadiophonyService.getInstance().getPlayingRadioStation().getCat_name());
            Constant.ARTIST_NAME = RadiophonyService.getInstance().getPlayingRadioStation().getCat_name();
            Constant.ALBUM_NAME = "";
            startService(new Intent(this, Notification_Service.class));
        }

    }

    /**
     * The SDK is initialized with the banner unit id string. The banner is hidden when HistoryPref
     * reports no-ads and is loaded otherwise; the request is built in both cases but used only
     * when loading.
     */
    public void LoadAd() {
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_unit_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (HistoryPref.getInstance(this).GetNoAds()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.loadAd(adRequest);
        }

    }

    /**
     * Binds the views used across the class and creates the buffering dialog. Both text views are
     * set as selected, which a TextView needs for marquee scrolling. The overlay container starts
     * hidden.
     */
    public void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        lv_drawer = (ListView) findViewById(R.id.lv_drawer);
        tv_station_name = (TextView) findViewById(R.id.tv_station_name);
        tv_station_name.setSelected(true);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        iv_playpause = (ImageView) findViewById(R.id.iv_playpause);
        tv_tilte = (TextView) findViewById(R.id.tv_title);
        tv_tilte.setSelected(true);
        iv_station = (ImageView) findViewById(R.id.iv_station);
        player_relative = (RelativeLayout) findViewById(R.id.player_relative);
        progress = new ProgressDialog(this);
        SetFrameVisible(false);

    }

    /**
     * The title is set before the reflective lookup because the support Toolbar creates its title
     * view only once a title is given. The code after that assumes the lookup returned a view.
     */
    public void SetupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Sahib Punjabi Radio");
        }
        tv = getActionBarTextView();
        final Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/chant.ttf");
        tv.setTypeface(typeFace);
        tv.setTextColor(getResources().getColor(R.color.md_white_1000));
        tv.setTextSize(25);
        tv.setPadding(15, 0, 0, 5);

    }

    // Reads the toolbar's private title view through reflection
    private TextView getActionBarTextView() {
        TextView titleTextView = null;

        // Both reflection failures are swallowed, so the method returns null when the field is
        // missing or cannot be read.
        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        return titleTextView;

    }

    /**
     * The toggle must exist before AddListener registers it with the drawer.
     */
    public void SetupDrawer() {
        drawerToggle = setupDrawerToggle();
        AddListener();
        drawerAdapter = new DrawerAdapter(this);
        lv_drawer.setAdapter(drawerAdapter);
        drawerAdapter.notifyDataSetChanged();
        iv_playpause.setOnClickListener(this);
        iv_station.setOnClickListener(this);


    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }


    /**
     * With exactly one back-stack entry, back closes the overlay, since SetFrameVisible(false)
     * also pops it. With none, or with two or more (after opening two drawer fragments in a row),
     * the exit dialog appears instead.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            SetFrameVisible(false);
        } else {
            ShowDialoge();
        }

    }

    /**
     * Touching outside does not close the dialog. The heading sends the user to the launcher while
     * the app keeps running, "yes" clears the notification, unregisters the play/pause receiver
     * and ends the process, and "no" only closes the dialog.
     */
    public void ShowDialoge() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.relative);
        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
        TextView tv_heading = (TextView) dialog.findViewById(R.id.tv_heading);
        dialog.show();
        tv_heading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);

            }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @TargetApi(16)
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearNotification();
                if (reciever_playpause != null) {
                    unregisterReceiver(reciever_playpause);
                    Constant.is_registered = false;
                }
                // Killing the process ends it here, so no lifecycle callbacks such as onDestroy
                // follow.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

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
     * The toggle must see configuration changes to keep its icon in step with the drawer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Syncing after the restore in onCreate sets the indicator to match whether the drawer is
     * open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    private void AddListener() {
        drawerLayout.addDrawerListener(drawerToggle);
        lv_drawer.setOnItemClickListener(this);
    }


    /**
     * Positions follow Populate_List: 0 Home, 1 Settings, 2 Rate App, 3 More Apps, 4 About, 5
     * Add/Remove Station, 6 Ads Remove, 7 User Guide, 8 My Stations. Reordering that list without
     * updating these cases sends rows to the wrong screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                drawerLayout.closeDrawer(Gravity.LEFT);
                break;
            case 1:
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                break;
            case 2:
                drawerLayout.closeDrawer(Gravity.LEFT);
                drawerLayout.closeDrawer(Gravity.LEFT);
                String PACKAGE_NAME = getPackageName();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The flags open the store page as a separate document without keeping it in
                // history; the catch retries with a plain view intent that has no flags.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME)));
                }
                break;
            case 3:
                drawerLayout.closeDrawer(Gravity.LEFT);
                Uri uri1 = Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000");
                Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
                goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
                }
                break;
            case 4:
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case 5:
                drawerLayout.closeDrawer(Gravity.LEFT);
                CreateFragment(new AddRemoveStationFragment());
                break;
            case 6:
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(this,MainActivity.class));
                break;

            case 7:
                drawerLayout.closeDrawer(Gravity.LEFT);
                CreateFragment(new Fragment_About());
                break;
            case 8:
                drawerLayout.closeDrawer(Gravity.LEFT);
                CreateFragment(new Fragment_MyStation());
                break;
            default:
                break;


        }
    }

    /**
     * Shows the container first, then replaces its content. Each call adds one back-stack entry
     * named "fragment", and onBackPressed counts those entries.
     */
    public void CreateFragment(Fragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SetFrameVisible(true);
        // The same animation is used for entering and exiting.
        ft.setCustomAnimations(R.anim.enter_transition, R.anim.enter_transition);
        ft.replace(R.id.fragment_container, fragment).addToBackStack("fragment");
        ft.commit();
    }

    /**
     * Hiding also pops one back-stack entry, so hiding the container also closes its fragment.
     * During init the stack is empty and the pop has nothing to remove.
     */
    public void SetFrameVisible(boolean is_visible) {
        if (is_visible) {
            fragment_container.setVisibility(View.VISIBLE);
        } else {
            fragment_container.setVisibility(View.GONE);
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Each return to the screen clears STOP, makes sure the play/pause receiver exists and hides
     * the bar if nothing is playing. The sleep receiver is registered only when the stored count
     * is exactly 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Constant.STOP = false;
        RegisterReciever();
        // A new receiver object is created on every resume; the one before it is let go first.
        if (mSTimeBroadcast != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        }
        mSTimeBroadcast = new SleeperTimeBroadcast();
        if (!Constant.IS_PLAYING) {
            SetPlayerVisible(false);
        }
        // Polling is needed only for podcast and recording sources, and only when no loop is
        // marked active.
        if (!Constant.IS_HANDLER_ACTIVE) {
            if (Constant.IS_PLAYING) {
                if (Constant.FROM.equalsIgnoreCase("podcast") || Constant.FROM.equalsIgnoreCase("recording")) {
                    StartHandler();
                    Log.d(TAG, "Handler Started in OnResume");
                }
            }
        }
        if (MyPreference.getInstance(this).getCount() == 1) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter(COPA_MESSAGE));
        }

    }

    /**
     * The station image opens PlayerActivity only while playing; while stopped, a tap does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_playpause) {
            HandlePlayPause();
        }
        if (v.getId() == R.id.iv_station) {
            if (Constant.IS_PLAYING) {
                startActivity(new Intent(this, PlayerActivity.class));
            }
        }

    }

    /**
     * Tabs appear in the order they are added, eight in total, and TabLayout takes its labels from
     * the adapter.
     */
    public void SetupPager() {
        pagerAdapter = new SectionsPagerAdapter(getApplicationContext(), getSupportFragmentManager());
        pagerAdapter.AddFragment(new Fragment_Popular(), "Popular Stations");
        pagerAdapter.AddFragment(new Fragment_Category(), "Categories");
        pagerAdapter.AddFragment(new Fragment_Favourites(), "Favourites");
        pagerAdapter.AddFragment(new Fragment_History(), "History");
        pagerAdapter.AddFragment(new Fragment_Podcast(), "Podcast");
        pagerAdapter.AddFragment(new Fragment_Recent(), "Recent Added");
        pagerAdapter.AddFragment(new Fragment_Download(), "Offline");
        pagerAdapter.AddFragment(new Search_Fragment(), "Search");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.md_white_1000));
        // Unselected tabs use a grey color and the selected tab uses white.
        tabLayout.setTabTextColors(Color.parseColor("#b0b5ba"), Color.parseColor("#FFFFFF"));
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Short and long presses of Home both set the shared HOME_PRESSED flag; this class only sets
     * it.
     */
    public void Homewatcher() {
        HomeWatcher mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Constant.HOME_PRESSED = true;
            }

            @Override
            public void onHomeLongPressed() {
                Constant.HOME_PRESSED = true;
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constant.HOME_PRESSED) {
        }
    }

    /**
     * Only intents carrying a "from" extra are handled. Both branches end the same way, but the
     * second one first registers the play/pause receiver, because the shared flag shows none is
     * registered.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("from")) {
            if (Constant.is_registered) {
                if (Constant.IS_PLAYING) {
                    SetPlayPause();
                    SetPlayerVisible(true);
                }
            } else {
                RegisterReciever();
                if (Constant.IS_PLAYING) {
                    SetPlayPause();
                    SetPlayerVisible(true);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onstop", "onstop()");
    }

    /**
     * The receiver flag is global, so this instance may not hold the registered receiver; the
     * IllegalArgumentException from unregistering is caught and logged. Notification 2 is
     * cancelled and the sleep receiver is removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Constant.is_registered) {
            try {
                unregisterReceiver(reciever_playpause);
                Constant.is_registered = false;
            } catch (java.lang.IllegalArgumentException e) {
                Log.d("Exception", "illegal argument");
            }
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    /**
     * Cancels notification id 2, the same id cancelled in onDestroy.
     */
    public void clearNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2);
    }


    /**
     * Outside PlayerActivity, a notification tap toggles playback here. While PlayerActivity is
     * marked in front, this receiver unregisters itself and clears the shared flag instead of
     * toggling.
     */
    public class PlayPause extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----playpause Event1-----");
            System.out.println("----playpause value1-----" + Constant.IS_PLAYING);
            if (!Constant.IS_PLAYERACTIVITY) {
                HandlePlayPause();
            } else {
                if (Constant.is_registered) {
                    unregisterReceiver(reciever_playpause);
                    Constant.is_registered = false;
                }
            }


        }
    }

    /**
     * images and list are parallel arrays of nine entries; index i gives row i its icon and label,
     * and both must stay aligned with the cases in onItemClick.
     */
    public class DrawerAdapter extends BaseAdapter {
        LayoutInflater inflater;
        int images[] = {R.drawable.home, R.drawable.settings, R.drawable.stars, R.drawable.playstore, R.drawable.about, R.drawable.add_remove, R.drawable.dnd, R.drawable.userguide, R.drawable.table_radio};
        List<String> list;
        Context context;

        public DrawerAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            Populate_List();
        }

        public void Populate_List() {
            list = new ArrayList<>();
            list.clear();
            list.add("Home");
            list.add("Settings");
            list.add("Rate App");
            list.add("More Apps");
            list.add("About");
            list.add("Add/Remove Station");
            list.add("Ads Remove");
            list.add("User Guide");
            list.add("My Stations");

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Giving each position its own view type means a recycled row is reused only for the same
         * position; getView still resets the text and icon each time.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
                holder = new ViewHolder();
                holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
                holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_item.setText(list.get(position));
            // Adding a label to the list without a matching drawable would make this index go past
            // the end of images.
            holder.iv_item.setImageDrawable(getResources().getDrawable(images[position]));
            return convertView;
        }

        public class ViewHolder {
            ImageView iv_item;
            TextView tv_item;
        }
    }


    public long GetCurrentTime() {
        return System.currentTimeMillis();
    }


    /**
     * Moves to the following entry in list_station, wrapping at the end. It does nothing on an
     * empty list and only shows a toast while a recording is running. Otherwise it restarts
     * RadiophonyService with the new station, updates the Constant fields and the bar, and
     * refreshes the notification.
     */
    public void SetNext() throws IOException {
        if (!list_station.isEmpty()) {
            if (Constant.IS_RECORDING_ALIVE) {
                Toast.makeText(this, "Recording is in Progress", Toast.LENGTH_LONG).show();
            } else {
                int position = Constant.CURRENT_POSITION;
                ShowProgress();
                // Wraparound example: with three stations and CURRENT_POSITION 2, position becomes
                // 3, which is greater than 2, so it resets to 0.
                position++;
                if (position > list_station.size() - 1) {
                    position = 0;
                    Constant.CURRENT_POSITION = position;
                }
                // The old player is stopped and its service stopped before the new service starts,
                // so only one stream is meant to play at a time.
                if (RadiophonyService.exoPlayer != null) {
                    RadiophonyService.exoPlayer.stop();
                    stopService(new Intent(HomeActivity.this, RadiophonyService.class));
                }
                Constant.STREAMING_URL = list_station.get(position).getStreaming_url();
                startService(new Intent(HomeActivity.this, RadiophonyService.class));
                RadiophonyService.initialize(this, list_station.get(position), 1);
                Constant.STREAMING_URL = list_station.get(position).getStreaming_url();
                Constant.CURRENT_POSITION = position;
                // My-station entries get the marker path that SetPlayPause maps to the bundled
                // icon; other entries get IMAGE_URL_PATH followed by their image name.
                Constant.IMAGE_URL = list_station.get(position).isMyStation ? "image/app_icon_sahib.png" : Constant.IMAGE_URL_PATH + list_station.get(position).getRadio_image();
                Constant.RADIO_STATION_NAME = list_station.get(position).getRadio_name();
                tv_station_name.setText(Constant.RADIO_STATION_NAME);
                tv_station_name.setText(Constant.RADIO_STATION_NAME);
                iv_playpause.setImageResource(R.drawable.pause_btn);
                player_relative.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(Constant.IMAGE_URL)
                        .into(iv_station);
                if (!Constant.IS_RECORDING) {
                    tv_tilte.setText("");
                    Constant.ARTIST_NAME="";
                    Constant.ALBUM_NAME="";
                    // Outside recording, the new station is also passed to
                    // HistoryPref.addFavorite.
                    HistoryPref.getInstance(this).addFavorite(this, list_station.get(position));
                } else {
                    tv_station_name.setText(Constant.RADIO_STATION_NAME);
                    Picasso.with(this)
                            .load(Constant.IMAGE_URL)
                            .into(iv_station);
                    tv_tilte.setText("");
                }
                // Each advance stamps the station with the wall-clock time it started.
                long current_time = System.currentTimeMillis();
                list_station.get(position).setCurrent_time(current_time);
                Constant.IS_PLAYING = true;
                SetPlayPause();
                startService(new Intent(this, Notification_Service.class));
            }
        }
    }

    /**
     * A null list is ignored and the previous one kept; otherwise the caller's list object itself
     * is stored, so SetNext sees later changes the caller makes to it.
     */
    public void SetStationList(List<Model_Stations> list) {
        if (list != null) {
            list_station = list;
        }
    }

    /**
     * The dialog is set up on every call but shown only when the player is not yet ready and
     * LAST_PLAYING_STATION is a different object (compared with !=) from the service's current
     * station.
     */
    public void ShowProgress() {
        progress.setMessage("Buffering...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        if (!Constant.STATE_READY) {
            if (Constant.LAST_PLAYING_STATION != RadiophonyService.getInstance().getPlayingRadioStation()) {
                progress.show();
            }
        }
    }

    /**
     * Shows a modal alert with a single OK button that closes it.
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
     * The Handler binds to the calling thread's looper, so this is meant to be called on the main
     * thread. The one-shot Timer fires after 1000 ms, MyTimerTask posts the poll 100 ms later, and
     * the poll then repeats every second, so the first poll comes about 1.1 s after the call.
     */
    public void StartHandler() {
        if (!Constant.IS_HANDLER_ACTIVE) {
            Log.d(TAG, "Handler Started");
            myHandler = new Handler();
            timer = new Timer();
            myTimerTask = new MyTimerTask();
            timer.schedule(myTimerTask, 1000);
        }
    }

    /**
     * Removes only the pending poll on the current handler, and only when IS_HANDLER_ACTIVE is
     * true; it then clears that flag.
     */
    public void StopHandler() {
        if (myHandler != null && UpdateSongTime != null&&Constant.IS_HANDLER_ACTIVE) {
            myHandler.removeCallbacks(UpdateSongTime);
            Constant.IS_HANDLER_ACTIVE = false;
            Log.d(TAG, "Handler Stopped");
        }
    }

    /**
     * Runs once on the Timer thread and moves its work to the UI thread, where it reads the player
     * directly, so RadiophonyService.exoPlayer must be set when it fires.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finalTime = RadiophonyService.exoPlayer.getDuration();
                    startTime = RadiophonyService.exoPlayer.getCurrentPosition();
                    if (finalTime == ExoPlayer.UNKNOWN_TIME) {
                        Constant.SET_TOTAL_TIME = false;
                    } else {
                        Constant.SET_TOTAL_TIME = true;
                    }
                    myHandler.postDelayed(UpdateSongTime, 100);
                }
            });
        }

    }

        /**
         * Every broadcast on COPA_MESSAGE is checked against SleepCounter.timer_finished. Once the
         * timer has finished, the notification is cleared, every activity of the task is finished
         * and the process ends; otherwise the event is only logged.
         */
        private class SleeperTimeBroadcast extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SleepCounter.timer_finished) {
                    clearNotification();
                    finishAffinity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    Log.d("finish!", "finish!");
                }
            }
        }
}
