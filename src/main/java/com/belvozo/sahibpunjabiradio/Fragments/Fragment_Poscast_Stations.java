/*
 * Shows the podcast list for the current category and lets the user search it, mark favourites,
 * start playback and see download state. CallApi fills list_stations either from the local station
 * table or from a JSON request. StationsListAdapter is built on that same list object, so a search
 * filter changes what every position-based handler in the fragment reads. checkFile and the bind
 * step keep the download records in DownloadDao and RunningDao in line with the .mp3 files on
 * external storage. MyReceiver updates row text and item status from download broadcasts.
 * DownloadFile and the Download task write files and resume partial ones with an HTTP Range
 * request.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.AboutActivity;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Activities.Settings;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.downloader.db.AddStationDao;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.belvozo.sahibpunjabiradio.downloader.db.RunningDao;
import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Poscast_Stations extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    RecyclerView recyclerView;
    StationsListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    /**
     * The adapter keeps a reference to this same list, and its filter clears and refills it. After
     * a search, positions and loops over this list see only the matching items.
     */
    List<Model_Stations> list_stations = new ArrayList<>();
    ImageView iv_back, iv_reload, iv_player;
    FragmentActivity mactivity;
    TextView tv_title, tv_About, tv_Disc, tv_Settings;
    SearchView searchView;
    /**
     * Set by an item click to the adapter position that was tapped.
     */
    int position;
    FloatingActionButton btnFplay;
    /**
     * Built by checkFile when a podcast file is already on disk but has no download record yet.
     */
    Downloader downloader, runningDownloader;
    private LinearLayout linearMsg;
    private Animation bottomDown, bottomUp;
    private TextView txtOk;
    private RelativeLayout mRelative;
    private LinearLayout linearOption;
    private ImageView btnOption;
    private DownloadDao dao;
    private RunningDao rdao;
    private AddStationDao stationDao;
    /**
     * Null until the first onResume, and set back to null in onDestroy.
     */
    private MyReceiver mReceiver;
    /**
     * Read by the Download task's copy loop and set to false by its onCancelled. The field belongs
     * to the fragment, so every Download task shares it. Nothing in the fragment sets it back to
     * true. DownloadFile takes a parameter of the same name that hides this field.
     */
    boolean downloadstatus = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity for this cast to work. Click handlers cast it
        // further to HomeActivity, so this fragment expects to live inside that activity.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        // Source of stations for the local-database branch of CallApi.
        stationDao = new AddStationDao(mactivity);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        searchView = (SearchView) view.findViewById(R.id.searchview);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_player = (ImageView) view.findViewById(R.id.iv_player);
        mRelative = (RelativeLayout) view.findViewById(R.id.mRelative);
        linearOption = (LinearLayout) view.findViewById(R.id.linearOption);
        linearOption.setVisibility(View.GONE);
        btnOption = (ImageView) view.findViewById(R.id.btnOption);
        tv_About = (TextView) view.findViewById(R.id.tv_About);
        tv_Disc = (TextView) view.findViewById(R.id.tv_Disc);
        tv_Settings = (TextView) view.findViewById(R.id.tv_Settings);
        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        // A swipe calls onRefresh, which simply reruns CallApi.
        refreshLayout.setOnRefreshListener(this);
        dao = new DownloadDao(mactivity);
        rdao = new RunningDao(mactivity);
        tv_title.setText(Constant.STATION_LIST_TITLE);
        // Back pops this fragment off the activity's back stack and asks HomeActivity to hide the
        // frame that held it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivity)mactivity).SetFrameVisible(false);
            }
        });
        // Slide animations for the "nothing playing" message panel, shown with bottomUp and hidden
        // with bottomDown.
        bottomDown =  AnimationUtils.loadAnimation(getContext(),R.anim.bottom_down);
        bottomUp= AnimationUtils.loadAnimation(getContext(),R.anim.bottom_up);
        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        linearMsg = (LinearLayout)view.findViewById(R.id.linearMsg);
        txtOk = (TextView)view.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });
        // The floating button has three outcomes. If a stream is marked playing, it opens
        // PlayerActivity. If a player instance exists but is not playing, it toggles the mini
        // player in HomeActivity. If no player exists, it slides up the message panel.
        btnFplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Constant.IS_PLAYING)
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                else {
                    if (RadiophonyService.exoPlayer != null) {

                        if (((HomeActivity) mactivity).isPlayerVisible())
                            ((HomeActivity) mactivity).SetPlayerVisible(false);
                        else
                            ((HomeActivity) mactivity).SetPlayerVisible(true);

                    }else{
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);
                        // The panel hides itself after 5000 ms unless the user has already
                        // dismissed it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               // The visibility check keeps a second slide-down animation from
                               // running when OK was tapped within the 5 seconds.
                               if(linearMsg.getVisibility()==View.VISIBLE) {
                                   linearMsg.startAnimation(bottomDown);
                                   linearMsg.setVisibility(View.GONE);
                               }
                            }
                        }, 5000);
                    }
                }
            }
        });
        iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only works while a stream is marked playing, and passes the current stream URL
                // to the player screen.
                if(Constant.IS_PLAYING) {
                    Intent intent= new Intent(mactivity, PlayerActivity.class);
                    intent.putExtra("StreamingUrl",Constant.STREAMING_URL);
                    startActivity(intent);
                }
            }
        });
        // Returns false so the touch still reaches child views. Its only effect is closing the
        // options menu if it is open.
        mRelative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(linearOption.getVisibility()==View.VISIBLE)
                    linearOption.setVisibility(View.GONE);
                return false;
            }
        });
        // Returning false keeps list scrolling and item clicks working while any touch closes the
        // options menu.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                linearOption.setVisibility(View.GONE);
                return false;
            }
        });
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearOption.setVisibility(View.VISIBLE);
            }
        });
        // Each menu entry closes the options menu before it acts, so the menu is not left open
        // behind the new screen or dialog.
        tv_Settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearOption.setVisibility(View.GONE);
                startActivity(new Intent(mactivity, Settings.class));
            }
        });
        tv_Disc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearOption.setVisibility(View.GONE);
                ShowDisclaimer();
            }
        });
        tv_About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearOption.setVisibility(View.GONE);
                startActivity(new Intent(mactivity, AboutActivity.class));
            }
        });
        // Reload hides the error panel and shows the spinner. It then repeats the same load as the
        // first load and a swipe refresh.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative.setVisibility(View.GONE);
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
                CallApi();
            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);
        // Must run after searchView and tv_title are assigned above, since its listeners use both.
        SetSearch();
        return view;
    }

    /**
     * Opens a dialog with no title bar that a touch outside cannot close; only its button
     * dismisses it. Any exception while building the dialog is logged and the dialog is simply not
     * shown.
     */
    private void ShowDisclaimer() {
        try {
            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.disclaimer);
            final TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
            final Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch(Exception e){

            Log.e("tagggg", e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One receiver for the fragment's life, registered at the first resume, so that
        // downloads started from the player are still heard while this list is paused.
        if (mReceiver == null) {
            mReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.example.downloader.receiver");
            mactivity.registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onResume.
        if (mReceiver != null) {
            mactivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * The title is hidden while the search field is open or being typed in. Closing the search
     * shows the title again and resets its text. Each text change filters the adapter's list.
     */
    public void SetSearch() {

        searchView.setQueryHint("Search");

        changeSearchViewTextColor(searchView);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(Constant.STATION_LIST_TITLE);
                return false;
            }
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (searchView.isIconified()) {
                    tv_title.setVisibility(View.VISIBLE);
                } else {
                    tv_title.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tv_title.setVisibility(View.GONE);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling. Filtering
                // already happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                System.out.println("tap");
                tv_title.setVisibility(View.GONE);
                // The adapter is null until the first load finishes, so text typed before then
                // filters nothing.
                if (adapter != null)
                    adapter.filter(s);
                return false;
            }
        });

    }

    /**
     * Reaches the SearchView's inner text field through the support design library's resource id.
     * It sets white hint and text colour and a text size of 16.
     */
    private void changeSearchViewTextColor(ViewGroup view) {

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) view.findViewById(android.support.design.R.id.search_src_text);

        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The first load starts here, once the views from onCreateView and the activity reference from
     * onAttach are both in place.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CallApi();
    }

    /**
     * The link preference picks the source. A value of 1 reads the station table for
     * Constant.CAT_ID. Any other value sends a GET to CAT_STATIONS followed by the category id.
     * Both paths end the same way: an empty list shows the error panel and removes the adapter,
     * and a non-empty list gets a new adapter.
     */
    public void CallApi() {
        refreshLayout.setRefreshing(true);
        if(MyPreference.getInstance(mactivity).getLink()==1){
            Log.e("Stations", "Getting data from databse");
            list_stations = new ArrayList<>();
            list_stations = stationDao.GetdatabyCat(Constant.CAT_ID);
            if (list_stations != null) {

                if (list_stations.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    recyclerView.setAdapter(null);
                } else {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.GONE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // A new adapter is built for each load so that its filter snapshot (temp)
                    // matches the fresh list.
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }


        }else {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Constant.CAT_STATIONS + Constant.CAT_ID;
            // The loopj handler delivers these callbacks on the thread that made the request, so
            // the views can be changed directly here.
            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    list_stations = new ArrayList<>();

                    list_stations.clear();

                    JSONArray arr;
                    try {
                        // A missing array key throws here, leaving the list empty and showing the
                        // error panel.
                        arr = response.getJSONArray("Sahib Radio App");

                        for (int i = 0; i < arr.length(); i++) {

                            // Each element is parsed in its own try block. An element that lacks
                            // one of the seven keys is skipped, and the rest are kept.
                            try {
                                JSONObject obj = arr.getJSONObject(i);
                                String radio_id = obj.getString("id");
                                String radio_name = obj.getString("radio_name");
                                String cat_id = obj.getString("category_id");
                                String logo = obj.getString("radio_image");
                                String radio_url = obj.getString("radio_url");
                                String radio_rec= obj.getString("radio_rec");
                                String category_name= obj.getString("category_name");

                                Model_Stations model = new Model_Stations();
                                model.setRadio_id(radio_id);
                                model.setCat_id(cat_id);
                                model.setRadio_name(radio_name);
                                model.setStreaming_url(radio_url);
                                model.setRadio_image(logo);
                                model.setRadio_rec(radio_rec);
                                model.setCat_name(category_name);
                                model.setType("podcast");
                                // checkFile runs before the status lookup. A file already on disk
                                // then has its record set to status 2, and getStatusByUrl returns
                                // 2 for it.
                                checkFile(radio_name,radio_url);
                                int status= dao.getStatusByUrl(radio_url);
                                model.setStatus(status);
                                list_stations.add(model);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(list_stations!=null) {
                        if (list_stations.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            relative.setVisibility(View.VISIBLE);
                            avLoadingIndicatorView.setVisibility(View.GONE);
                            recyclerView.setAdapter(null);
                        } else {
                            refreshLayout.setRefreshing(false);
                            relative.setVisibility(View.GONE);
                            avLoadingIndicatorView.setVisibility(View.GONE);
                            adapter = new StationsListAdapter(list_stations);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();


                        }
                    }


                }



                // A failed request shows the error panel but leaves any adapter from an earlier
                // load in place.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // An answer that is not JSON, such as a server error page, fails as an error does.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }


            });

        }


    }


    @Override
    public void onRefresh() {
        CallApi();


    }
    /**
     * pos indexes list_stations, the possibly filtered list shared with the adapter. The heart
     * icon is filled when MyPreference reports the model as a favourite.
     */
    public void CheckFavourite(int pos, ImageView iv_fav){
        Model_Stations model= list_stations.get(pos);
        if(MyPreference.getInstance(mactivity).isFavorite(model)){
            iv_fav.setImageResource(R.drawable.ic_fav_fill);
        }else {
            iv_fav.setImageResource(R.drawable.ic_fav);
        }

    }

    /**
     * Downloads urlToDownload into the offline podcast folder as path plus ".mp3", resuming a
     * partial file when one exists. Returns the last progress percent as text, such as "100".
     * Returns "" when the folders cannot be made, the name is rejected, or any exception is caught.
     */
    public String DownloadFile(String urlToDownload, String path, boolean downloadstatus)
            throws IOException {
        HttpURLConnection connection = null;
        BufferedInputStream in = null;
        RandomAccessFile output = null;
        File FileCache;
        int FileLength;
        Long downloadedSize = null;
        boolean fileOpened = false;
        FileOutputStream fout = null;
        int progress = 0;
        // Used only for its cancel check and for progress reporting. Made with the no-argument
        // constructor, it has no TextView, so its onProgressUpdate only logs.
        Download download = new Download();

        try {

            Log.e("Podcast", "3");

            URL url = new URL(urlToDownload);
            connection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(url.openStream());


            File folder = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio");
            Log.e("Podcast", "4");
            boolean success = true;
            boolean success1 = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            Log.e("Podcast", "5");
            // The inner offline folder is tried only when the outer folder exists or was just
            // created. If either step fails, the method skips to returning "".
            if (success) {
                File folder1 = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast");
                if (!folder1.exists()) {
                    success1 = folder1.mkdirs();
                }
            }


            if (success && success1) {
                // podcastFile returns null for a name that resolves outside the offline folder.
                // The exception thrown then makes the method return "".
                FileCache = podcastFile(path);
                if (FileCache == null)
                    throw new Exception("Invalid file name");
                // Resume a partially downloaded file
                if (FileCache.exists()) {
                    connection.setAllowUserInteraction(true);
                    connection.setRequestProperty("Range", "bytes=" + FileCache.length() + "-");
                    Log.e("Podcast", "6");
                }

                Log.e("Podcast", "7");
                connection.setConnectTimeout(14000);
                connection.setReadTimeout(20000);
                connection.connect();

                // Any 2xx code passes, such as 200 for a full body or 206 for a partial one. A 404
                // gives 404/100 = 4 and throws.
                if (connection.getResponseCode() / 100 != 2) {
                    Log.e("Podcast", "8");
                    throw new Exception("Invalid response code!");
                } else {
                    String connectionField = connection.getHeaderField("content-range");
                    Log.e("Podcast", "9");

                    // Both "bytes=" and the usual "bytes " prefix are 6 characters, so "bytes
                    // 4096-9999/10000" becomes "4096-9999/10000". Split on "-", its first part
                    // gives an offset of 4096.
                    if (connectionField != null) {
                        String[] connectionRanges = connectionField
                                .substring("bytes=".length()).split("-");
                        downloadedSize = Long.valueOf(connectionRanges[0]);
                    }

                    // With no content-range the server sent the whole file. The old partial file
                    // is deleted so writing starts again from byte 0.
                    if (connectionField == null && FileCache.exists())
                        FileCache.delete();

                    // The total is the bytes still to come plus those already held. An offset of
                    // 4096 with a content length of 5904 gives 10000.
                    if (downloadedSize == null)
                        FileLength = connection.getContentLength();
                    else
                        FileLength = (int) (connection.getContentLength() + downloadedSize);
                    in.close();
                    in = new BufferedInputStream(connection.getInputStream());

                    // Mode "rw" creates the file if it is missing. Seeking to the offset makes new
                    // bytes follow the partial data.
                    output = new RandomAccessFile(FileCache, "rw");
                    if (downloadedSize != null) {
                        output.seek(downloadedSize);
                    }

                    byte data[] = new byte[1024];
                    if (downloadedSize == null)
                        downloadedSize = 0l;
                    int count;
                    // Reading stops at end of stream, or once progress reaches 100, even if bytes
                    // remain.
                    while ((count = in.read(data, 0, 1024)) != -1 && progress != 100) {

                        // On cancel both streams are closed. The next read on the closed
                        // BufferedInputStream throws an IOException, which ends the loop through
                        // the catch blocks and returns "".
                        if (download.isCancelled() || !downloadstatus) {
                            output.close();
                            in.close();
                        } else {

                            Log.e("Podcast", "10");
                            downloadedSize += count;

                            output.write(data, 0, count);
                            // The multiply is done in long arithmetic, so large sizes do not
                            // overflow int. For example, 5000 of 10000 bytes gives 50.
                            progress = (int) ((downloadedSize * 100) / FileLength);
                            download.onProgressUpdate(progress + "");
                            Log.e("Progress", "Progress is====" + progress);
                        }
                    }
                    output.close();
                    in.close();

                    return progress + "";
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                in.close();
            if (output != null)
                output.close();
            if (fileOpened)
                fout.close();
        }
        return "";
    }

    /**
     * Shown when a podcast's download icon is tapped, since that icon appears only for items whose
     * file is already on disk.
     */
    public void ShowMessage(){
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
     * Turns a podcast name into "<name>.mp3" inside the offline folder. For example, "Show 1"
     * becomes ".../Offline podcast/Show 1.mp3". The name is rejected with null when its canonical
     * path leaves that folder, as "../x" would, or when the path cannot be resolved.
     */
    private File podcastFile(String name) {
        File base = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast");
        File file = new File(base, name + ".mp3");
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            // The trailing separator stops a sibling folder such as "Offline podcast2" from
            // passing the prefix test.
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * When the named file exists, makes sure a download record with status 2 exists for its URL.
     * An existing record is updated. Otherwise a new record is saved, and a RunningDao entry
     * stores the name that onBindViewHolder later reads back through getNameByUrl to find the
     * file.
     */
    private void checkFile(String name, String url) {
        File file= podcastFile(name);
        if(file != null && file.exists()){
            if (dao.exist(url)) {
                dao.updateStatusByUrl(url ,2);
            }
            else {
                downloader = new Downloader();
                downloader.setName(name);
                downloader.setUrl(url);
                downloader.setSavedPath(file.getAbsolutePath());
                downloader.setStatus(2);

                dao.save(downloader);

                runningDownloader = new Downloader();
                runningDownloader.setUrl(url);
                runningDownloader.setName(name);

                rdao.save(runningDownloader);
            }

        }
    }


    /**
     * Handles download broadcasts by the int extra "type". Type 0 writes progress text, 1 marks an
     * item downloaded (status 2), 5 shows "Wait" and sets status 1, and 6 shows the error text and
     * sets status 3. Other types are ignored. Items are matched by streaming URL.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Calling on ", "receive in fragment recent==" + intent.getStringExtra("url"));
            if (intent != null && intent.getAction().equals("com.example.downloader.receiver")) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 0:
                        String url = intent.getStringExtra("url");
                        // The tag is set on the tv_progress TextView in onBindViewHolder, so the
                        // view found is that TextView. Rows scrolled off screen are not found, and
                        // the update is only logged.
                        View itemView = recyclerView.findViewWithTag(url);
                        if (itemView != null) {
                            String progress = intent.getStringExtra("process_progress");
                            final ImageView view = (ImageView) itemView.findViewById(R.id.iv_Download);
                            final TextView tvPrgs = (TextView) itemView;
                            tvPrgs.setText(progress + "%");

                        } else {
                            Log.e("Fragment", "Item view is null");
                        }
                        break;
                    case 1:
                        String url1 = intent.getStringExtra("url");
                        View itemView1 = recyclerView.findViewWithTag(url1);
                        // Only the first item with this URL is updated. Rebinding then shows the
                        // download icon if the file is on disk.
                        for (Model_Stations model : list_stations) {
                            if (model.getStreaming_url().equals(url1)) {
                                model.setStatus(2);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        break;
                    case 5:
                        String url2 = intent.getStringExtra("url");
                        View itemView2 = recyclerView.findViewWithTag(url2);
                        if (itemView2 != null) {
                            TextView tvPrgs = (TextView) itemView2;
                            tvPrgs.setText("Wait");

                            // The status change is made only when the row is on screen. Otherwise
                            // only the log line runs.
                            for (Model_Stations model : list_stations){
                                if (model.getStreaming_url().equals(url2)) {
                                    model.setStatus(1);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            Log.e("Fragment", "Item view is null");
                        }
                        break;
                    case 6:
                        String url3 = intent.getStringExtra("url");
                        String errorMsg = intent.getStringExtra("error_info");

                        // A toast appears only when error text came with the broadcast. The status
                        // is set to 3 either way.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            System.out.println(errorMsg);
                            Toast.makeText(mactivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        for (Model_Stations model : list_stations) {
                            if (model.getStreaming_url().equals(url3)) {
                                model.setStatus(3);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        break;
                }

            }
        }
    }



    /**
     * list is the fragment's list_stations itself. temp is a separate copy used as the full set
     * when filtering.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {


        List<Model_Stations> list, temp;

        StationsListAdapter(List<Model_Stations> list_stations) {
            this.list = list_stations;
            temp= new ArrayList<>();
            // The copy keeps every item available after filter clears the shared list.
            temp.addAll(list);
        }

        @Override
        public StationsListAdapter.StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_list_row, parent, false);
            StationViewHolder svh = new StationViewHolder(view);
            return svh;
        }

        @Override
        public void onBindViewHolder(final StationViewHolder holder, int position) {
            holder.tv_radio_name.setText(list.get(position).getRadio_name());
            holder.tv_category_name.setText(list.get(position).getCat_name());
            // Tagging the progress view with the item's URL is what lets MyReceiver find this row
            // from a broadcast.
            holder.tv_progress.setTag(list.get(position).getStreaming_url());
            // The image URL is IMAGE_URL_PATH joined with the item's image name. The app icon
            // shows until Picasso has loaded it.
            Picasso.with(mactivity).load(Constant.IMAGE_URL_PATH+list_stations.get(position).getRadio_image()).placeholder(R.drawable.app_icon_sahib).into(holder.iv_radio_image);
            CheckFavourite(position, holder.iv_fav);
            // Holders are reused, so the icon is hidden first. Otherwise a row bound earlier to a
            // downloaded item could keep showing it.
            holder.iv_download.setVisibility(View.INVISIBLE);
            // For status 2 the saved file is found by the name stored in RunningDao. Only the
            // stored status is reset when the file is gone; this model keeps status 2 in memory
            // until the next load.
            if(list_stations.get(position).getStatus()==2){
                String name= rdao.getNameByUrl(list_stations.get(position).getStreaming_url());
                File file = podcastFile(name);
                if(file != null && file.exists()) {
                    holder.iv_download.setVisibility(View.VISIBLE);
                }
                else{
                    holder.iv_download.setVisibility(View.INVISIBLE);
                    // The downloaded file is gone, so reset this item's download status
                    dao.updateStatusByUrl(list_stations.get(position).getStreaming_url() ,0);
                }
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
        // Filter Class
        public void filter(String charText) {
            // Uses the default locale for case folding. An empty query restores every item, and
            // any other query keeps names that contain it, so "fm" matches "Best FM". The whole
            // list is then redrawn.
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
        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name,tv_progress,tv_category_name;
            ImageView iv_radio_image, iv_fav, iv_download;
            CardView cardView;
            ImageView iv_resume;

            public StationViewHolder(final View itemView) {

                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                iv_download = (ImageView) itemView.findViewById(R.id.iv_Download);
                // Starts hidden. onBindViewHolder sets it visible only for downloaded items whose
                // file exists.
                iv_download.setVisibility(View.GONE);
                iv_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        linearOption.setVisibility(View.GONE);
                        ShowMessage();
                    }
                });
                // Reads the current favourite state from MyPreference and flips it, changing both
                // the icon and the stored favourites.
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        linearOption.setVisibility(View.GONE);
                        // The adapter position indexes the possibly filtered list_stations.
                        int pos =getAdapterPosition();
                        final Model_Stations model= list_stations.get(pos);
                        if(MyPreference.getInstance(mactivity).isFavorite(model)){
                            iv_fav.setImageResource(R.drawable.ic_fav);
                            MyPreference.getInstance(mactivity).removeFavorite(mactivity, model);
                        }else {
                            iv_fav.setImageResource(R.drawable.ic_fav_fill);

                            MyPreference.getInstance(mactivity).addFavorite(mactivity, model);
                        }
                    }
                });

                // The old player is stopped and its service ended before the service is started
                // again and initialised with the tapped item. Shared Constant fields then record
                // the source, stream URL, image and name. HomeActivity's player controls and timer
                // are updated, and the item is added to history.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        linearOption.setVisibility(View.GONE);
                        ListPreference.getInstance(mactivity).clear();
                        if(RadiophonyService.exoPlayer!=null){
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity,RadiophonyService.class));
                        }

                        final int pos =getAdapterPosition();


                        position= pos;
                        final Model_Stations model= list_stations.get(pos);

                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);

                        Constant.FROM = "podcast";
                        Constant.IS_PLAYING = true;
                        Constant.IS_RECORDING = false;

                        Constant.CURRENT_POSITION= pos;
                        Constant.STREAMING_URL=list_stations.get(pos).getStreaming_url();
                        Constant.IMAGE_URL= Constant.IMAGE_URL_PATH+ list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME= list_stations.get(pos).getRadio_name();
                        // Saves the list as it is shown now, which after a search is only the
                        // matching subset.
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);

                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);
                        ((HomeActivity) mactivity).SetStationList(list_stations);
                         ((HomeActivity) mactivity).StartHandler();
                        Constant.IS_HANDLER_ACTIVE=true;

                        long current_time= ((HomeActivity)mactivity).GetCurrentTime();

                        // The time comes from HomeActivity and is stored on the model before it is
                        // added to history.
                        model.setCurrent_time(current_time);
                        HistoryPref.getInstance(mactivity).addFavorite(mactivity, model);

                    }

                });

            }

        }

    }
    /**
     * Downloads one podcast on a background thread and shows progress in a TextView and a
     * notification. onPreExecute shows a toast and the notification. doInBackground copies the
     * file with the same resume steps as DownloadFile. onCancelled clears the shared
     * downloadstatus flag, and onPostExecute switches the notification to a completed state.
     */
    class Download extends AsyncTask<String, String, String> {

        private NotificationManager nm;
        TextView txtPrgs;
        String Url, Path;
        NotificationCompat.Builder mBuilder;
        /**
         * A fixed id, so every download posts to and replaces the same notification.
         */
        private int NOTIFICATION_ID = 1;

        public Download() {

        }

        public Download(String url, String path, TextView txtv) {
            Url = url;
            Path = path;
            txtPrgs = txtv;
            Log.e("","Setting arguments");
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // Without a TextView, as with the no-argument constructor, progress is only logged.
            if(txtPrgs==null) {
                Log.e("","textview is null");
            } else {
                txtPrgs.setText(values[0] + "%");
            }
            super.onProgressUpdate(values);

        }

        private void createNotification() {
            mBuilder = new NotificationCompat.Builder(mactivity);
            mBuilder.setContentTitle("Downloading Audio")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.app_icon_sahib);

            nm = (NotificationManager) mactivity.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID, mBuilder.build());
        }

        @Override
        protected void onPreExecute() {

            Toast.makeText(mactivity, "Download start", Toast.LENGTH_SHORT).show();
            createNotification();
            super.onPreExecute();

        }

        @Override
        protected void onCancelled() {
            // This writes the fragment's field, so the copy loop of every running Download task
            // sees it and stops writing.
            downloadstatus=false;
            Log.e("","Download cancel");
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlToDownload = Url;
                String path = Path;
                HttpURLConnection connection = null;
                BufferedInputStream in = null;
                RandomAccessFile output = null;
                File FileCache;
                int FileLength;
                Long downloadedSize = null;
                boolean fileOpened = false;
                FileOutputStream fout = null;
                int progress = 0;
                try {

                    Log.e("Podcast", "3");

                    URL url = new URL(urlToDownload);
                    connection = (HttpURLConnection) url.openConnection();
                    in = new BufferedInputStream(url.openStream());

                    File folder = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio");
                    Log.e("Podcast", "4");
                    boolean success = true;
                    boolean success1 = true;
                    if (!folder.exists()) {
                        success = folder.mkdirs();
                    }
                    Log.e("Podcast", "5");
                    if (success) {
                        File folder1 = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast");
                        if (!folder1.exists()) {
                            success1 = folder1.mkdirs();
                        }
                    }

                    if (success && success1) {
                        FileCache = podcastFile(path);
                        if (FileCache == null)
                            throw new Exception("Invalid file name");
                        // Resume a partially downloaded file
                        if (FileCache.exists()) {
                            connection.setAllowUserInteraction(true);
                            connection.setRequestProperty("Range", "bytes=" + FileCache.length() + "-");
                            Log.e("Podcast", "6");
                        }

                        Log.e("Podcast", "7");
                        connection.setConnectTimeout(14000);
                        connection.setReadTimeout(20000);
                        connection.connect();

                        if (connection.getResponseCode() / 100 != 2) {
                            Log.e("Podcast", "8");
                            throw new Exception("Invalid response code!");
                        } else {
                            String connectionField = connection.getHeaderField("content-range");
                            Log.e("Podcast", "9");

                            if (connectionField != null) {
                                String[] connectionRanges = connectionField
                                        .substring("bytes=".length()).split("-");
                                downloadedSize = Long.valueOf(connectionRanges[0]);
                            }

                            // As in DownloadFile, a response with no content-range is a full body,
                            // so any partial file is removed and writing restarts from byte 0.
                            if (connectionField == null && FileCache.exists())
                                FileCache.delete();

                            if (downloadedSize == null)
                                FileLength = connection.getContentLength();
                            else
                                FileLength = (int) (connection.getContentLength() + downloadedSize);
                            in = new BufferedInputStream(connection.getInputStream());

                            output = new RandomAccessFile(FileCache, "rw");
                            if (downloadedSize != null) {
                                output.seek(downloadedSize);
                            }

                            byte data[] = new byte[1024];
                            if (downloadedSize == null)
                                downloadedSize = 0l;
                            int count;
                            while ((count = in.read(data, 0, 1024)) != -1 && progress != 100) {

                                // Closing the stream makes the next read throw an IOException,
                                // which ends the copy through the catch below.
                                if (!downloadstatus) {
                                    output.close();
                                    in.close();
                                } else {

                                    downloadedSize += count;
                                    output.write(data, 0, count);
                                    progress = (int) ((downloadedSize * 100) / FileLength);
                                    // publishProgress hands the value to onProgressUpdate, which
                                    // AsyncTask runs on the main thread, where the TextView may be
                                    // changed.
                                    publishProgress(progress + "");
                                    Log.e("Progress", "Progress is====" + progress);
                                }
                            }
                            output.close();
                            in.close();

                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null)
                        in.close();
                    if (fileOpened)
                        fout.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The result is always null. onPostExecute runs after doInBackground returns and does
            // not read it.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(mactivity, "Download complete", Toast.LENGTH_SHORT).show();
            // Progress values of 0 and 0 with indeterminate false remove the progress bar from the
            // notification, and the same id updates the posted notification.
            mBuilder.setContentText("Download complete").setProgress(0, 0, false);
            nm.notify(NOTIFICATION_ID, mBuilder.build());
            super.onPostExecute(result);
        }


    }

}
