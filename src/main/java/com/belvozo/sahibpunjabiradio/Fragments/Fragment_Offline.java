/*
 * Lists the audio files found in the external "SahibPunjabiRadio/Offline podcast" folder as a
 * searchable list, and from each row lets the user play, rename, share or delete the file, or
 * pause and resume its download. SetList scans the folder once the activity is created and again
 * on pull-to-refresh. For each file it builds a Model_Stations, looks up the remote url and status
 * in the two download tables, and checkFile records a finished ".mp3" there. SetMyStationsList
 * then reverses the list and hands it to a new StationsListAdapter, which holds the same list
 * object, so a search filter rewrites list_stations itself. MyReceiver is registered only between
 * onResume and onPause and updates rows from download broadcasts. Playing a row writes the
 * Constant globals, starts RadiophonyService and Notification_Service and drives HomeActivity.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.AboutActivity;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Activities.Settings;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Services.Notification_Service;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.belvozo.sahibpunjabiradio.downloader.db.RunningDao;
import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;
import com.belvozo.sahibpunjabiradio.downloader.service.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Fragment_Offline extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TextView tv_no_recording, tv_Disc;
    RelativeLayout relative, mRelative;
    TextView tv_title;
    private View view;
    FragmentActivity mactivity;
    private ImageView iv_back;
    private ImageView btnOption;
    private SearchView searchView;
    private LinearLayout linearOptions;
    private TextView tv_About;
    private TextView tv_Settings;
    private RunningDao rDao;
    private DownloadDao dao;
    /**
     * Created anew in each onResume and unregistered in onPause, so download broadcasts reach this
     * fragment only while it is resumed.
     */
    private MyReceiver mReceiver;
    private ServiceManager mServiceManager;
    private int count = 0;
    /**
     * Replaced by a new adapter on every list load; it stays null until the first SetList
     * finishes, which is why both search listeners check it before filtering.
     */
    StationsListAdapter adapter;
    /**
     * The adapter's list field holds this same object, so filtering, deleting and reversing all
     * change this list, and row positions from the adapter index into it.
     */
    List<Model_Stations> list_stations;
    /**
     * Scratch records that checkFile fills and saves; each call overwrites both.
     */
    Downloader downloader, runningDownloader;
    FloatingActionButton btnFplay;
    /**
     * Slide animations for the message panel that the play button shows when nothing has been
     * played yet.
     */
    private Animation bottomUp;
    private Animation bottomDown;
    private TextView txtOk;
    private LinearLayout linearMsg;

    /**
     * Registers the receiver for the downloader's broadcast action. It also restarts
     * HomeActivity's handler when offline playback is running but the shared flag says no handler
     * is active, for example after the fragment was away from the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.downloader.receiver");
        mactivity.registerReceiver(mReceiver, filter);
        // All three conditions must hold: no handler running, something playing, and that playback
        // started from this offline list (the row click sets FROM to "offline").
        if (!Constant.IS_HANDLER_ACTIVE && Constant.IS_PLAYING&&Constant.FROM.equalsIgnoreCase("offline")){
            ((HomeActivity) mactivity).StartHandler();
            Log.d("recording","Handler Started in OnResume");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume; unregistering a receiver that was never registered
        // throws IllegalArgumentException, so these two calls must stay paired.
        mactivity.unregisterReceiver(mReceiver);
    }

    // Called when the fragment is attached to activity.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held for the fragment's lifetime; many handlers further cast it to HomeActivity, so this
        // fragment expects to be hosted by that activity.
        mactivity = (FragmentActivity) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_recordings, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        tv_no_recording = (TextView) view.findViewById(R.id.tv_no_recording);
        // The shared recordings layout is reused here, so its empty-state text is replaced for
        // downloads.
        tv_no_recording.setText("No offline podcast found");
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A pull gesture calls onRefresh, which rescans the folder.
        refreshLayout.setOnRefreshListener(this);
        // Both DAOs must exist before onActivityCreated runs SetList, which reads them for every
        // file.
        dao = new DownloadDao(mactivity);
        rDao = new RunningDao(mactivity);
        tv_Disc = (TextView) view.findViewById(R.id.tv_Disc);

        refreshLayout
                .setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600,
                        R.color.md_red_600);
        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);
        // Shared download service manager; the row buttons use it to add, pause, continue and
        // delete download tasks by remote url.
        mServiceManager = (ServiceManager .getInstance(mactivity));
        bottomUp = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_up);
        bottomDown = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_down);
        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        linearMsg = (LinearLayout)view.findViewById(R.id.linearMsg);
        txtOk = (TextView)view.findViewById(R.id.txtOk);
        // OK hides the message panel at once, before the five-second auto-hide runs.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });
        // Three cases: if something is playing, open the full player. Otherwise, if a player
        // exists, toggle HomeActivity's mini player. Otherwise slide up the message panel.
        btnFplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));

                } else if (RadiophonyService.exoPlayer != null) {
                    if (((HomeActivity) mactivity).isPlayerVisible()) {
                        ((HomeActivity) mactivity).SetPlayerVisible(false);
                    } else {
                        ((HomeActivity) mactivity).SetPlayerVisible(true);

                    }
                } else {
                    linearMsg.startAnimation(bottomUp);
                    linearMsg.setVisibility(View.VISIBLE);
                    // Hides the panel after 5000 ms unless the user already closed it with OK; the
                    // visibility check keeps the slide-down animation from playing on a hidden
                    // panel.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (linearMsg.getVisibility() == View.VISIBLE){
                                linearMsg.startAnimation(bottomDown);
                                linearMsg.setVisibility(View.GONE);
                            }
                        }
                    },5000);

                }
            }
        });
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        searchView = (SearchView) view.findViewById(R.id.searchview);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        btnOption = (ImageView) view.findViewById(R.id.btnOption);
        linearOptions = (LinearLayout) view.findViewById(R.id.linearOption);
        linearOptions.setVisibility(View.GONE);
        mRelative = (RelativeLayout) view.findViewById(R.id.mRelative);
        tv_About = (TextView) view.findViewById(R.id.tv_About);
        tv_Settings = (TextView) view.findViewById(R.id.tv_Settings);
        // Leaves the fragment by popping the back stack and hiding HomeActivity's frame that holds
        // it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivity)mactivity).SetFrameVisible(false);
            }
        });
        tv_title.setText("Download");
        // Returning false lets the list still scroll and handle clicks; the touch only closes the
        // options panel.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                linearOptions.setVisibility(View.GONE);
                return false;
            }
        });
        // Closes the options panel on a touch anywhere on the background, again without consuming
        // the event.
        mRelative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (linearOptions.getVisibility() == View.VISIBLE) {
                    linearOptions.setVisibility(View.GONE);
                }
                return false;
            }
        });
        tv_Settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOptions.setVisibility(View.GONE);
                startActivity(new Intent(mactivity, Settings.class));
            }
        });
        tv_About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOptions.setVisibility(View.GONE);
                startActivity(new Intent(mactivity, AboutActivity.class));
            }
        });
        tv_Disc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOptions.setVisibility(View.GONE);
                ShowDisclaimer();
            }
        });
        // Opens the options panel; a touch on the list or background, or choosing one of its
        // entries, closes it.
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOptions.setVisibility(View.VISIBLE);

            }
        });
        // The search view must be set up after tv_title is bound, since every search listener
        // toggles the title.
        SetSearch();
        return view;

    }
    /**
     * Sets up the in-layout search view. The title hides while the search is expanded and shows
     * again on close, and each text change filters the current adapter.
     */
    public void SetSearch(){
        searchView.setQueryHint("Search");
        changeSearchViewTextColor(searchView);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("Recordings");
                return false;
            }
        });
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes also fire while the view collapses, so the iconified state, not
                // hasFocus, decides whether the title shows.
                if (searchView.isIconified()) {
                    tv_title.setVisibility(View.VISIBLE);
                } else {
                    tv_title.setVisibility(View.GONE);
                }
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title.setVisibility(View.GONE);

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling;
                // filtering already happens on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke; an empty string restores the full list (see filter).
                System.out.println("tap");
                tv_title.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });

    }

    /**
     * Deletes each plain file in the podcast folder whose name contains "download", which includes
     * ".download" files, and clears the MyPreference flag once for each match.
     */
    void DeleteFiles() {
        Log.e("Splashhhhhh","Deleting files");
        File directory = new File(Environment.getExternalStorageDirectory()
                + "/SahibPunjabiRadio/Offline podcast");
        Log.d("directory", directory.getName());
        // listFiles returns null when the folder does not exist or cannot be read, which the else
        // branch only logs.
        File[] fList = directory.listFiles();

        if (fList != null) {
            for (File file : fList) {
                if (file.isFile()) {
                    if (file.getName().contains("download")) {
                        file.delete();
                        MyPreference.getInstance(mactivity).setBoolean(false);
                    }
                }
            }
        }else {
            Log.e("popular","liat is null");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu's items are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu, menu);
    }
    /**
     * For Diclaimer option click
     */
    private void ShowDisclaimer() {

        // Shows the disclaimer layout in an untitled dialog; any exception while building it is
        // logged and no dialog appears.
        try {
            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A tap outside does not close it, so the button is the way to close it besides the
            // back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.disclaimer);
            TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled id returns true to consume the selection; any other id goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_dropdown:
                Intent intent = new Intent(mactivity,Settings.class);
                startActivity(intent);
                return true;
            case R.id.action_dropdown3:
                startActivity(new Intent(mactivity, AboutActivity.class));
                return true;
            case R.id.action_dropdown4:

                ShowDisclaimer();

                return true;
            case R.id.action_search:

                // Builds a SearchView on the action bar's themed context and installs it as the
                // item's collapsible action view; its listener filters the same adapter as the
                // in-layout search.
                SearchView sv = new SearchView(((HomeActivity) getActivity()).getSupportActionBar().getThemedContext());

                sv.setQueryHint("Search Category");
                changeSearchViewTextColor(sv);
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                        | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                MenuItemCompat.setActionView(item, sv);
                // Replaces the plain hint set above with the search string wrapped in grey font
                // markup.
                sv.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        System.out.println("search query submit");
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        System.out.println("tap");
                        if (adapter != null) {
                            adapter.filter(newText);
                        }
                        return true;
                    }
                });
                return true;
            case R.id.action_player:
                // The player screen opens only while something is playing; the item is consumed
                // either way.
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }


    }

    /**
     * Changes the colour of the search view text
     */
    private void changeSearchViewTextColor(ViewGroup view) {
        // Reaches the SearchView's inner text field through the support library id, then makes its
        // hint and text white at size 16.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) view.findViewById(android.support.design.R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The first list load happens here, after onCreateView has bound the views and created the
        // DAOs that SetList needs.
        super.onActivityCreated(savedInstanceState);
        try {
            SetList();
        } catch (MalformedURLException e) {
            // On either exception the list is not built, the adapter stays null and search does
            // nothing.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
    /**
     * Rebuilds list_stations from the podcast folder, one row per plain file. A name with
     * ".download" or ".mp3" loses everything from its last dot: "Show 1.mp3" gives "Show 1", and
     * "x.mp3.bak" gives "x.mp3". That name is the key into the running table for the remote url,
     * and that url is the key into the download table for the status.
     */
    public void SetList() throws MalformedURLException, UnsupportedEncodingException {
        list_stations = new ArrayList<>();
        int count=1;
        File directory = new File(Environment.getExternalStorageDirectory()
                + "/SahibPunjabiRadio/Offline podcast");
        // get all the files from a directory
        Log.d("directory", directory.getName());
        // listFiles gives no guaranteed order, and the list is reversed later, so rows show in the
        // reverse of this order, not sorted by name or date.
        File[] fList = directory.listFiles();

        if (fList != null) {
            for (File file : fList) {
                // Subfolders are skipped; only plain files become rows.
                if (file.isFile()) {
                    Model_Stations model=new Model_Stations();
                    String radio_rec_time="";

                    String file_path = file.getAbsolutePath();
                    String radio_name = file.getName();
                    if (radio_name.contains(".download") || radio_name.contains(".mp3")){
                     radio_name = radio_name.substring(0, radio_name.lastIndexOf("."));

                    }
                model.setRadio_name(radio_name);
                // Registers the file with MediaStore when no entry for its path exists yet.
                Uri uri = getAudioContentUri(mactivity, file);
                String url = Uri.fromFile(file).toString();
                // The file: string goes through java.net.URL; this is where SetList's
                // MalformedURLException can come from.
                URL Url = new URL(url);
                model.setStreaming_url(Url.toString());
                model.setRec_File_Path(file_path);
                    // A file whose duration can't be read, such as a partial ".download", is
                    // still listed, with an empty time.
                    try {
                        radio_rec_time=getDuration(file_path);
                    } catch (Exception ex) {
                        Log.e("Offline", ex.toString());
                    }
                    model.setRadio_rec_time(radio_rec_time);
                    model.setType("offline");
                    model.setCat_name("Download");
                    // The absolute path serves as the row's id, which keeps ids unique within the
                    // folder.
                    model.setRadio_id(file_path);
                    // The url is found by display name, so a renamed file is matched only because
                    // the rename dialog also updates the name in both tables.
                    String online_url = rDao.getUrlByName(radio_name);
                    model.setRadio_Url(online_url);
                    Log.e("Urllllllll","Online url is==="+online_url);
                    // Run before the status lookup, so a finished ".mp3" already has status 2 in
                    // the download table when it is read.
                    checkFile(radio_name,online_url);
                    int status = dao.getStatusByUrl(online_url);
                    // A status of 0 from the table leaves the model's own default status in place.
                    if (status!= 0) {

                        model.setStatus(status);

                    }
                list_stations.add(model);
                    count++;
                }
            }
        }
        // list_stations is assigned a new list above, so only the isEmpty branch can apply. An
        // empty result builds a new adapter too, so no row of an earlier list stays on screen.
        if (list_stations==null){
            relative.setVisibility(View.VISIBLE);

        }else if (list_stations.isEmpty()){
            relative.setVisibility(View.VISIBLE);
            SetMyStationsList();

        }else {
            relative.setVisibility(View.GONE);
            SetMyStationsList();
        }


    }
    /**
     * Finds the MediaStore audio entry whose DATA column equals the file's absolute path and
     * returns its content uri built from _ID. If there is none and the file exists, it tries to
     * insert one. It returns null when nothing is found or inserted.
     */
    public static Uri getAudioContentUri(Context context, File audiofile) {
        Uri uri = null;
        String filePath = audiofile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.DATA + "=? ",
                new String[] { filePath }, null);
        // When several rows match the path, the first one's id is used.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            // No entry is created for a file that is no longer on disk.
            if (audiofile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, filePath);
                // From SDK 30 on the media store refuses a DATA path from the app; the uri then stays null.
                try {
                    uri = context
                            .getContentResolver()
                            .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    values);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cursor is closed on both paths before returning.
        if (cursor != null) cursor.close();
        return uri;
    }


    /**
     * Ends the refresh spinner and replaces the adapter with one built on the freshly reversed
     * list.
     */
    public void SetMyStationsList() {
        refreshLayout.setRefreshing(false);
        // Must come before the adapter is built, because the constructor copies the list into
        // temp; reversing afterwards would make a cleared search restore the old order.
        ReverseList();
        adapter = new StationsListAdapter(list_stations);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * Reverses list_stations in place, through a copy, so any holder of this list object sees the
     * new order. Example: [a, b, c] becomes [c, b, a].
     */
    public void ReverseList(){
        List<Model_Stations> temp=new ArrayList<>();
        temp.addAll(list_stations);
        list_stations.clear();
        for (int i = temp.size()-1; i >= 0; i--) {
            list_stations.add(temp.get(i));

        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off in SetMyStationsList, which SetList reaches for any folder.
        refreshLayout.setRefreshing(true);
        try {
            // SetList builds a new list object, so the old adapter and its temp copy are dropped
            // along with any active search result.
            SetList();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    /**
     * Binds the rows and handles each row's buttons. list is the fragment's list_stations object
     * and temp is the full set behind it, so filter can shrink and restore list.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

        List<Model_Stations> list, temp;


        StationsListAdapter(List<Model_Stations> list_stations) {
            list = list_stations;
            // temp is the reference set used by filter. It is filled once here; a deleted row is
            // removed from it as well, so clearing a search does not bring it back.
            temp = new ArrayList<Model_Stations>();
            temp.addAll(list);

        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows inflate recording_list_item without attaching to the parent; RecyclerView
            // attaches them itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recording_list_item, parent, false);
            StationViewHolder svh = new StationViewHolder(view);
            return svh;
        }

        @Override
        public void onBindViewHolder(final StationViewHolder holder, int position) {

            // The holder keeps the bound name as well as showing it.
            holder.name = list.get(position).getRadio_name();
            holder.tv_radio_name.setText(holder.name);
            holder.tv_category_name.setText(list.get(position).getRadio_rec_time());
                    holder.iv_radio_image.setImageResource(R.drawable.app_icon_sahib);
            // The progress TextView is tagged with the remote url; MyReceiver finds it with
            // findViewWithTag, so a row's broadcasts reach only the row bound to that url.
            holder.tv_prgs.setTag(list.get(position).getRadio_Url());

            InputStream is = null;
            Model_Stations model = list_stations.get(position);
            AssetManager assets = getContext().getAssets();
            try {
                is = assets.open("image/app_icon_sahib.png");
                // The asset path becomes the model's image, which the row click passes to the
                // player as IMAGE_URL.
                model.setRadio_image("image/app_icon_sahib.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The decoded asset bitmap replaces the drawable resource set above.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            holder.iv_radio_image.setImageBitmap(bitmap);
            Log.e("streaming Url  is==", list.get(position).getRadio_Url());
            Log.e("status is", ""+list.get(position).getStatus());

            // Icons by status: 5 shows "Complete", 2 hides the button, 1 shows pause, and 3 and 0
            // show download. Each row starts with the button visible, since recycled views may
            // have hidden it.
            holder.iv_download.setVisibility(View.VISIBLE);
            if (list.get(position).getStatus() == 5) {
                holder.tv_category_name.setVisibility(View.VISIBLE);
                holder.iv_download.setImageResource(R.drawable.download);
                holder.tv_prgs.setText("Complete");

            } else if (list.get(position).getStatus() == 2) {
                holder.tv_category_name.setVisibility(View.VISIBLE);
                holder.iv_download.setVisibility(View.GONE);
            } else if (list.get(position).getStatus() == 1) {
                holder.iv_download.setImageResource(R.drawable.pause);
            } else if (list.get(position).getStatus() == 3) {
                holder.iv_download.setImageResource(R.drawable.download);
            } else if (list.get(position).getStatus() == 0) {
                holder.iv_download.setImageResource(R.drawable.download);
            }


        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

        }


        /**
         * Rename dialog. The old path and the folder go into Constant.DOWNLOAD_PATH and
         * Constant.FILE_PATH, and the OK listener reads them back. The file keeps its kind:
         * "ep.download" renamed to "Ep 2" becomes "Ep 2.download", and any other file becomes
         * "<name>.mp3". On success it updates the model, the row's name view and both tables,
         * which are matched by remote url.
         */
        private void showEditDialoge(String oldfile_path, final int pos,
                                     String time, final TextView txtName, final String url) {
            Constant.DOWNLOAD_PATH = oldfile_path;
            count = HistoryPref.getInstance(mactivity).getCount();
            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(R.layout.recording_dialog);
            final EditText et_filename = (EditText) dialog.findViewById(R.id.et_filename);
            TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
            TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
            // The field starts with the current name, minus any ".mp3".
            et_filename.setText(list_stations.get(pos).getRadio_name().replace(".mp3",""));
            File folder = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/");
            Constant.FILE_PATH = folder.getAbsolutePath() + "/";
            dialog.show();

            tv_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes every ".mp3" the user typed, so the added extension is not doubled:
                    // "Talk.mp3" becomes "Talk.mp3", not "Talk.mp3.mp3".
                    String name = et_filename.getText().toString().replace(".mp3","");
                    File oldfile = new File(Constant.DOWNLOAD_PATH);
                    File newfile;
                    if (oldfile.getName().contains(".download")) {
                        newfile = new File(Constant.FILE_PATH + name + ".download");
                    } else {
                        newfile = new File(Constant.FILE_PATH + name + ".mp3");
                    }
                    Log.e("oldfile",oldfile.getAbsolutePath());
                    Log.e("newfile",newfile.getAbsolutePath());
                    // A name another file already has is refused, as renameTo would replace that file.
                    if (!newfile.exists() && oldfile.renameTo(newfile)) {

                        Toast.makeText(mactivity, "File Saved..", Toast.LENGTH_SHORT).show();

                    } else {
                        // A failed rename leaves the row, the model and the tables as they were.
                        System.out.println("Sorry! the file can't be renamed");
                        dialog.dismiss();
                        return;
                    }
                    // The model gets the new path and file url, so later play, share and delete
                    // use the renamed file.
                    list_stations.get(pos).setRec_File_Path(newfile.getAbsolutePath());
                    list_stations.get(pos).setStreaming_url(Uri.fromFile(newfile).toString());
                    list_stations.get(pos).setRadio_name(name);
                    txtName.setText(name);
                    dialog.dismiss();
                    Log.e("Taggggg","tag is"+url);
                    // Both tables store the new name under the same url, so SetList's lookup by
                    // name still finds the url on the next scan.
                    dao.updateNameByUrl(url, name);
                    rDao.updateNameByUrl(url,name);
                    list_stations.get(pos).setRadio_name(name);
                    notifyDataSetChanged();

                }
            });
            // Cancel closes the dialog without touching the file or the tables.
            tv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

        }

        /**
         * Asks before deleting. On YES it finds the remote url from the file's base name, deletes
         * the file, sets the download status to 0, removes the service task, and deletes the rows
         * in both tables. Then it drops the model from both the shown list and temp.
         */
        private void showDialogForDelete(final int pos) {
            AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(mactivity);
            alertDialog2.setTitle("Confirm Delete...");
            alertDialog2.setMessage("Are you sure, do you want delete this file?");
            alertDialog2.setPositiveButton("YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String Url;
                            File mFile = new File(list_stations.get(pos).getRec_File_Path());
                            Log.e("tagggggg", "file name is==" + list_stations.get(pos).getRec_File_Path());
                            String name = mFile.getName();
                            // A name containing "download" or ".mp3" is cut at its last dot before
                            // the lookup: "ep.download" looks up "ep".
                            if (name.contains("download") || name.contains(".mp3")) {
                                Url = rDao.getUrlByName(name.substring(0, name.lastIndexOf(".")));
                            } else {
                                Url = rDao.getUrlByName(name);
                            }
                            mFile.delete();
                            dao.updateStatusByUrl(Url, 0);
                            mServiceManager.deleteTask(Url);
                            rDao.deleteByUrl(Url);
                            dao.deleteByUrl(Url);
                            // remove(pos) returns the removed model, and that same object is then
                            // removed from temp, so a cleared search does not bring the row back.
                            temp.remove(list_stations.remove(pos));
                            notifyDataSetChanged();

                        }
                    });
            alertDialog2.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog2.show();
        }


        /**
         * Rebuilds list, which is list_stations itself, from temp. Matching lowercases both sides
         * in the default locale and uses substring containment, so "ka" matches "Kabir Show". An
         * empty query restores every row in temp's order. Later click positions refer to this
         * filtered list.
         */
        public void filter(String charText) {
            Log.d("searched_text", charText);
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (Model_Stations wp : temp) {
                    if (wp.getRadio_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Listeners are attached once per holder and read getAdapterPosition at click time, so
         * they follow whatever row the holder is bound to.
         */
        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name, tv_prgs, tv_category_name;
            ImageView iv_radio_image, iv_delete,iv_download,iv_share;
            CardView cardView;
            RelativeLayout relativeLayout;
            String name;

            public StationViewHolder(final View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
                iv_download = (ImageView) itemView.findViewById(R.id.iv_Download);
                tv_prgs = (TextView) itemView.findViewById(R.id.tv_Prgrs);
                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_list);
                // Acts on the row's status. 5 does nothing, and 2 shows the already-downloaded
                // message. 1 pauses the task and sets 3. 3 continues it and sets 1. 0 adds a new
                // task and sets 1. Each change rebinds the list, and onBindViewHolder then picks
                // the final icon.
                iv_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (list.get(pos).getStatus() != 5) {
                            if (list.get(pos).getStatus() == 2) {
                                iv_download.setImageResource(R.drawable.downloded);
                                ShowMessage();
                            } else if (list.get(pos).getStatus() == 1) {
                                iv_download.setImageResource(R.drawable.pause);

                                // Tasks are keyed by the remote url, not by the local file path.
                                mServiceManager.pauseTask(list.get(pos).getRadio_Url());
                                list.get(pos).setStatus(3);
                                notifyDataSetChanged();
                                Toast.makeText(mactivity, "Download Pause", Toast.LENGTH_SHORT).show();

                            } else if (list.get(pos).getStatus() == 3) {

                                mServiceManager.continueTask(list.get(pos).getRadio_Url());
                                iv_download.setImageResource(R.drawable.download);
                                list.get(pos).setStatus(1);
                                Toast.makeText(mactivity, "Download Resume", Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                            } else if (list.get(pos).getStatus() == 0) {
                                list.get(pos).setStatus(1);
                                mServiceManager.addTask(list.get(pos).getRadio_Url());
                                iv_download.setImageResource(R.drawable.pause);
                                notifyDataSetChanged();
                            }

                        }

                    }
                });

                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearOptions.setVisibility(View.GONE);
                        int pos = getAdapterPosition();
                        File f = new File(list.get(pos).getRec_File_Path());
                        Uri uri = Uri.parse("file://" + f.getAbsolutePath());
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setType("audio/*");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mactivity.startActivity(Intent.createChooser(share, "Share audio File"));
                    }
                });
                // The actual removal runs only after the confirmation dialog's YES.
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearOptions.setVisibility(View.GONE);
                        int pos = getAdapterPosition();
                        Model_Stations stations = list.get(pos);
                        showDialogForDelete(pos);
                    }
                });
                // A row with status 1 cannot be renamed and shows the pause message instead; any
                // other row opens the rename dialog.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        linearOptions.setVisibility(View.GONE);
                        int pos = getAdapterPosition();
                        if (list_stations.get(pos).getStatus() == 1) {
                            ShowPauseMessage();
                        } else {
                            String filename = list_stations.get(pos).getRec_File_Path();
                            Log.e("tafgggg","file path is==="+filename);
                            Log.d("filepath", filename);
                            RelativeLayout layout = (RelativeLayout) v;
                            // Reads the name and time views by child index 1 and 2, so this
                            // depends on the child order in recording_list_item.
                            View nameChild = layout.getChildAt(1);
                            View timeChild = layout.getChildAt(2);
                            TextView txtv = (TextView) timeChild;
                            TextView txtn = (TextView) nameChild;

                            txtv.getText().toString();
                           String url = list_stations.get(pos).getRadio_Url();
                            Log.e("Tagggg","tagggg==="+url);
                            showEditDialoge(filename, pos, "", txtn,url);
                        }

                        // The long press is consumed, so the row's click (playback) does not follow.
                        return true;
                    }
                });
                // Starts playback of this row. It clears the saved list, stops and ends any
                // running RadiophonyService, and writes the Constant globals the player reads.
                // Then it starts the playback and notification services, saves the current list,
                // and shows HomeActivity's player.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearOptions.setVisibility(View.GONE);
                        ListPreference.getInstance(mactivity).clear();
                        int pos = getAdapterPosition();

                        if (RadiophonyService.exoPlayer != null) {
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity, RadiophonyService.class));
                        }
                        Model_Stations model = list_stations.get(pos);
                        // These globals must be set before the service starts, since the player
                        // and the onResume handler check read them.
                        Constant.IS_PLAYING = true;
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        Constant.IMAGE_URL = list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();
                        Constant.IS_RECORDING = true;
                        // The position indexes list_stations as shown now, possibly filtered, and
                        // that same list is saved and passed to HomeActivity.
                        Constant.CURRENT_POSITION = pos;
                        Constant.FROM = "offline";
                        Constant.ARTIST_NAME = "Download";

                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);
                        mactivity.startService(new Intent(mactivity, Notification_Service.class));
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);

                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);
                        ((HomeActivity) mactivity).SetStationList(list_stations);
                        ((HomeActivity) mactivity).StartHandler();
                        // Set together with StartHandler so that onResume does not start a second
                        // handler.
                        Constant.IS_HANDLER_ACTIVE = true;
                        // The model records HomeActivity's current time right after playback
                        // starts.
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        model.setCurrent_time(current_time);

                    }
                });

            }

        }
    }

    /**
     * Reads the file's duration in milliseconds and formats it as minutes:seconds, with no hours
     * part. Example: 125000 ms gives minutes "2" and seconds "5", so "02:05". 3725000 ms gives
     * "62:05". A file without a readable duration throws before release, and SetList catches that.
     */
    String getDuration(String filePath) {

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(filePath);
        // extract duration in millis
        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.v("time", duration);
        long dur = Long.parseLong(duration);
        // The seconds within the current minute: 125000 % 60000 = 5000, and 5000 / 1000 = 5.
        String seconds = String.valueOf((dur % 60000) / 1000);


        Log.v("seconds", seconds);
        // Whole minutes, which may pass 59.
        String minutes = String.valueOf(dur / 60000);
        String out = minutes + ":" + seconds;
        // A one-digit seconds value gets a leading zero, and so does a one-digit minutes value.
        if (seconds.length() == 1) {
            out = (minutes.length() == 1 ? "0" + minutes : minutes) + ":0" + seconds;
        } else {
            if (minutes.length() == 1) {

                out = "0" + minutes + ":" + seconds;
            } else {

                out = minutes + ":" + seconds;
            }


        }
        Log.v("minutes", minutes);
        // release() declares IOException from API 29 on.
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out;

    }

    /**
     * Shown when the download button is tapped on a row with status 2.
     */
    public void ShowMessage() {
        new AlertDialog.Builder(mactivity)
                .setMessage("File already downloded. Please check in offline section.")

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown when a row with status 1 is long-pressed, as its rename is refused.
     */
    public void ShowPauseMessage() {
        new AlertDialog.Builder(mactivity)
                .setTitle("Pause download")
                .setMessage("Please pause download to rename OR wait till download complete..")

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Applies download broadcasts to the shown list. The loops cover list_stations as it is now,
     * so rows hidden by a search are not updated. findViewWithTag sees only rows on screen, so the
     * text changes in cases 5 and 0 skip rows that are scrolled away.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Calling on ", "receive in fragment ==" + intent.getStringExtra("url"));

            // Download broadcasts carry an int "type" and a "url" extra. Types 5, 0, 1 and 6 are
            // handled below and any other type is ignored. Cases 5, 1 and 6 match rows by
            // getRadio_Url, the remote url.
            if (intent != null && (intent.getAction().equals("com.example.downloader.receiver"))) {
                switch (intent.getIntExtra("type", -1)) {
                    case 5:
                        String url = intent.getStringExtra("url");
                        // The tagged view is the row's progress TextView, and it exists only while
                        // that row is on screen. If it is missing, case 5 leaves the model's
                        // status unchanged too.
                        View itemView = recyclerView.findViewWithTag(url);

                        if (itemView != null) {
                            TextView tvPrgs = (TextView) itemView;
                            tvPrgs.setText("Wait");
                            // Only the first model with this url is set to 1.
                            for (Model_Stations model : list_stations) {
                                if (model.getRadio_Url().equals(url)) {
                                    model.setStatus(1);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            Log.e("Fragment", "Item view is null");
                        }

                        break;

                    case 0:
                        url = intent.getStringExtra("url");

                        itemView = recyclerView.findViewWithTag(url);
                        if (itemView != null) {
                            // Progress only changes the text, for example "40%"; the model's
                            // status is left unchanged.
                            String progress = intent.getStringExtra("process_progress");
                            ImageView view = (ImageView) itemView.findViewById(R.id.iv_Download);
                            TextView tvPrgs = (TextView) itemView;
                            tvPrgs.setText(progress + "%");
                        } else {
                            Log.e("Fragment", "Item view is null");
                        }

                        //On progress. new process
                        break;

                    case 1:
                        url = intent.getStringExtra("url");
                        itemView = recyclerView.findViewWithTag(url);

                        // Unlike cases 5 and 0, completion updates the model whether or not its
                        // row is on screen.
                        for (Model_Stations model : list_stations) {
                            // Completion marks the matching row as status 2, the same status
                            // checkFile gives a finished ".mp3", and points it at that file.
                            if (model.getRadio_Url().equals(url)){
                                model.setStatus(2);
                                // The finished file is assumed to be named after the row's current
                                // display name plus ".mp3" in the podcast folder.
                                File file = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/" + model.getRadio_name() + ".mp3");
                                model.setStreaming_url(Uri.fromFile(file).toString());
                                model.setRec_File_Path(file.getAbsolutePath());
                                model.setRadio_id(file.getAbsolutePath());
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }


                        //On complete
                        break;
                    case 6:
                        url = intent.getStringExtra("url");
                        String errorMsg = intent.getStringExtra("error_info");

                        // An empty or missing error text shows no toast, but the row is still set
                        // to status 3.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            //Something went wrong with downloading file
                            System.out.println(errorMsg);
                            Toast.makeText(mactivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        for (Model_Stations model : list_stations) {
                            if (model.getRadio_Url().equals(url)) {
                                // Status 3 makes the next tap on the row's download button call
                                // continueTask.
                                model.setStatus(3);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        //On Error
                        break;
                }
            }
        }


    }


    /**
     * When "<name>.mp3" exists in the podcast folder, it marks the url as status 2. If the
     * download table already has the url, the existing row is updated. Otherwise a new status-2
     * record is saved there and a name record in the running table. A missing file changes
     * nothing.
     */
    private void checkFile(String name,String url) {
        File file = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/" + name + ".mp3");

        if (file.exists()) {
            if (dao.exist(url)) {
                // Only the status changes; the stored name and saved path stay as they were.
                dao.updateStatusByUrl(url, 2);
            } else {
                downloader = new Downloader();
                downloader.setName(name);
                downloader.setUrl(url);
                downloader.setSavedPath(file.getAbsolutePath());
                downloader.setStatus(2);
                dao.save(downloader);
                runningDownloader = new Downloader();
                runningDownloader.setUrl(url);
                runningDownloader.setName(name);
                // The running-table record holds just the url and name, which is what SetList
                // later looks up by name.
                rDao.save(runningDownloader);

            }


        }

    }

}
