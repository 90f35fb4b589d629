/*
 * Shows a searchable list of radio stations and podcasts, loaded either from a local station table
 * or from a JSON web service, and starts playback when a row is tapped. onAttach keeps the host
 * activity, onCreateView binds the views and the DAOs, and onActivityCreated makes the first load
 * through CallApi, which swipe-to-refresh and the reload icon also call. Rows show favourites and
 * download state, and the download table is brought in line with files already on external
 * storage. While the fragment is resumed, MyReceiver takes downloader broadcasts and updates row
 * progress and status. Playback state lives in static Constant fields and RadiophonyService, which
 * the host HomeActivity also reads.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each swipe-to-refresh gesture comes back through onRefresh, which reloads through the same
 * CallApi path as the first load.
 */
public class Search_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    StationsListAdapter adapter;
    /**
     * Holds the stations currently on screen; the adapter keeps this same list object, so
     * filtering in the adapter also changes what this field holds.
     */
    List<Model_Stations> list_stations = new ArrayList<>();
    AVLoadingIndicatorView avLoadingIndicatorView;
    SwipeRefreshLayout refreshLayout;
    ImageView iv_reload;
    RelativeLayout relative;

    FloatingActionButton btnFplay;
    /**
     * Set in onAttach, so every later callback that builds DAOs, dialogs, intents or preferences
     * depends on the fragment being attached first.
     */
    FragmentActivity mactivity;

    private MyReceiver mReceiver;
    private Downloader downloader;
    private Downloader runningDownloader;
    /**
     * rdao keeps the name stored for each URL, which onBindViewHolder uses to rebuild the offline
     * file path; dao keeps the per-URL download status and saved path.
     */
    private RunningDao rdao;
    private DownloadDao dao;

    private AddStationDao stationDao;

    /**
     * A slide-in notice panel that the floating button shows when nothing has been played yet; it
     * hides on tapping txtOk or after five seconds.
     */
    private LinearLayout linearMsg;
    private Animation bottomUp;
    private Animation bottomDown;
    private TextView txtOk;

    /**
     * The cast requires the host to be a FragmentActivity; the player and search code further
     * casts it to HomeActivity, so those paths need HomeActivity as the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Menu items come from R.menu.menu, and setHasOptionsMenu makes onCreateOptionsMenu and
        // onOptionsItemSelected run for this fragment.
        View view = inflater.inflate(R.layout.fragment, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = view.findViewById(R.id.recycler_pager);
        stationDao = new AddStationDao(mactivity);
        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        // Tints the floating play button with the buffered colour resource instead of the theme
        // accent.
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        rdao = new RunningDao(mactivity);
        dao = new DownloadDao(mactivity);

        avLoadingIndicatorView = view.findViewById(R.id.avi);
        relative = view.findViewById(R.id.relative);
        iv_reload = view.findViewById(R.id.iv_reload);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The spinner cycles through the three colours while a refresh is in progress; CallApi
        // turns it off on each completed result.
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);

        bottomUp = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_up);

        bottomDown = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_down);

        linearMsg = (LinearLayout)view. findViewById(R.id.linearMsg);
        txtOk = (TextView) view. findViewById(R.id.txtOk);
        // The down animation starts before GONE is set, so the panel slides out instead of
        // vanishing at once.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });

        // Three cases: a station is playing, so open the full player; a player exists but is
        // stopped, so toggle the HomeActivity mini-player panel; otherwise no player exists yet,
        // so show the notice.
        btnFplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                } else {
                    // A non-null static exoPlayer means RadiophonyService has been initialized
                    // earlier, even if playback is paused.
                    if (RadiophonyService.exoPlayer != null) {
                        if (((HomeActivity) mactivity).isPlayerVisible()) {
                            ((HomeActivity) mactivity).SetPlayerVisible(false);
                        } else {
                            ((HomeActivity) mactivity).SetPlayerVisible(true);
                        }
                    } else {
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);

                        // The visibility check in the delayed task skips the slide-out when the
                        // user has already closed the panel with txtOk within the five seconds.
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (linearMsg.getVisibility() == View.VISIBLE) {
                                    linearMsg.startAnimation(bottomDown);
                                    linearMsg.setVisibility(View.GONE);
                                }
                            }
                        }, 5000);
                    }
                }
            }
        });

        // The reload icon sits in the panel shown when loading failed or returned nothing; it
        // swaps that panel for the loading indicator before retrying.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative.setVisibility(View.GONE);
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
                CallApi();

            }
        });
        // A vertical list; the adapter is attached later by CallApi once data has arrived.
        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);

        return view;
    }

    /**
     * A new receiver is created on each resume and paired with the unregister in onPause, so
     * download broadcasts only reach this fragment while it is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.downloader.receiver");
        mactivity.registerReceiver(mReceiver, filter);
    }

    /**
     * The null check and reset keep a repeated pause from unregistering the same receiver twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mReceiver != null) {
            mactivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

    }

    /**
     * Shows the disclaimer layout in a titleless dialog that only its button closes; any failure
     * while building it is logged instead of thrown.
     */
    private void ShowDisclaimer() {
        try {
            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With outside touches ignored, the dialog's own button is the only way to close it
            // besides the back key.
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

    /**
     * Every handled item returns true to consume the event; unknown ids fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {

            case R.id.action_dropdown:
                intent = new Intent(mactivity,
                        Settings.class);
                startActivity(intent);
                return true;

            case R.id.action_dropdown3:
                intent = new Intent(mactivity,
                        AboutActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_dropdown4:
                ShowDisclaimer();
                return true;

            // A new SearchView is built and set as the item's action view each time this item is
            // selected, and typing in it filters the station list.
            case R.id.action_search:
                // The action bar's themed context makes the SearchView match the toolbar styling.
                SearchView sv = new SearchView(((HomeActivity) getActivity()).getSupportActionBar().getThemedContext());
                sv.setQueryHint("Search Category");
                changeSearchViewTextColor(sv);

                // Lets the item collapse back into the icon when search is closed.
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                MenuItemCompat.setActionView(item, sv);
                // This second hint replaces the plain one set above and renders the search string
                // resource in grey through the HTML font tag.
                sv.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
                // Submitting only logs and consumes the event; filtering happens on every
                // keystroke in onQueryTextChange.
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        System.out.println("search query submit");
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        System.out.println("tap");
                        // The adapter is null until the first successful load, so early typing is
                        // ignored.
                        if (adapter != null) {
                            adapter.filter(newText);
                        }
                        return true;
                    }
                });
                return true;
            // The player item only does something while a station is playing; otherwise it is
            // consumed silently.
            case R.id.action_player:
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Restyles the text field inside a SearchView: white hint, white text and a 16sp size, since
     * setTextSize with one argument uses scaled pixels.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        // Looks up the SearchView's inner text field by the support library's search_src_text id.
        SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) viewGroup.findViewById(android.support.design.R.id.search_src_text);
        editText.setHintTextColor(getResources().getColor(android.R.color.white));
        editText.setTextSize(16);
        editText.setTextColor(Color.WHITE);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * The first load runs here, after onCreateView has bound every view CallApi touches.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CallApi();
    }

    /**
     * Fills the list from the local station table or from the web service, then shows either the
     * list or the reload panel, and stops both indicators.
     */
    public void CallApi() {
        // A link preference of 1 selects the local database; any other value fetches from the
        // server.
        if (MyPreference.getInstance(mactivity).getLink() == 1) {

            Log.e("Search", "Getting data from databse");
            //From Database

            list_stations = new ArrayList<>();
            // Getdata's result replaces the new empty list assigned just above; if it returns
            // null, neither branch below runs and the views stay unchanged.
            list_stations = stationDao.Getdata();

            if (list_stations != null) {
                // An empty result shows the reload panel and removes the adapter, so no old rows
                // stay on screen.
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

        } else {
            //From Server
            AsyncHttpClient client = new AsyncHttpClient();
            // The request runs asynchronously and its callbacks change views, so results arrive
            // after CallApi has returned.
            client.get(Constant.SEARCH_API_URL, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    list_stations = new ArrayList<>();
                    list_stations.clear();
                    try {
                        // Stations sit under the "Sahib Radio App" array; if that key is missing,
                        // the outer catch leaves the list empty and the reload panel appears.
                        JSONArray arr = response.getJSONArray("Sahib Radio App");
                        for (int i = 0; i < arr.length(); i++) {
                            // Each entry is parsed on its own, so an object missing any of the
                            // eight fields is skipped and the rest still load.
                            try {
                                JSONObject obj = arr.getJSONObject(i);
                                String radio_id = obj.getString("id");
                                String radio_name = obj.getString("radio_name");
                                String cat_id = obj.getString("category_id");
                                String logo = obj.getString("radio_image");
                                String radio_url = obj.getString("radio_url");
                                String radio_rec = obj.getString("radio_rec");
                                String category_name = obj.getString("category_name");
                                String category_type = obj.getString("category_type");


                                Model_Stations model = new Model_Stations();
                                model.setRadio_id(radio_id);
                                model.setCat_id(cat_id);
                                model.setRadio_name(radio_name);
                                model.setStreaming_url(radio_url);
                                model.setRadio_image(logo);
                                model.setRadio_rec(radio_rec);
                                model.setCat_name(category_name);
                                model.setType(category_type);


                                // Runs before the status lookup below, so a file already on disk
                                // is recorded as status 2 and the model receives that value.
                                checkFile(radio_name, radio_url);

                                // The row's download status comes from the download table by
                                // stream URL; the adapter treats 2 as a finished download.
                                int Status = dao.getStatusByUrl(radio_url);
                                model.setStatus(Status);
                                list_stations.add(model);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Same display rules as the database branch: empty shows the reload panel,
                    // otherwise a new adapter is built over the fresh list.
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
                            adapter = new StationsListAdapter(list_stations);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable
                        throwable, JSONObject errorResponse) {
                    // The indicators stop and the reload panel is shown; whatever the list showed
                    // before stays in place.
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // An answer that is not JSON, such as a server error page, fails as an error does.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }

    /**
     * Turns the spinner on explicitly and reuses the full load path; CallApi turns it off when the
     * result arrives.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Brings the download tables in line with an MP3 already present in the offline folder; for
     * name Foo it checks <external storage>/SahibPunjabiRadio/Offline podcast/Foo.mp3.
     */
    private void checkFile(String name, String url) {
        final File file = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/" +
                name + ".mp3");
        if (file.exists()) {

            // A known URL only has its status set to 2; an unknown URL gets a full download record
            // plus a running record.
            if (dao.exist(url)) {
                dao.updateStatusByUrl(url, 2);
            } else {
                // The new download record stores the file's absolute path and status 2, marking it
                // as already downloaded.
                downloader = new Downloader();
                downloader.setName(name);
                downloader.setUrl(url);
                downloader.setSavedPath(file.getAbsolutePath());
                downloader.setStatus(2);
                dao.save(downloader);

                // The running record keeps the URL-to-name pair that onBindViewHolder later reads
                // through getNameByUrl to rebuild the file path.
                runningDownloader = new Downloader();
                runningDownloader.setUrl(url);
                runningDownloader.setName(name);
                rdao.save(runningDownloader);
            }
        }
    }

    /**
     * Handles downloader broadcasts keyed by the "type" extra: 0 progress, 1 finished, 5 waiting,
     * 6 error; other values, including the -1 default for a missing extra, do nothing.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Calling on ", "receive in fragment search==" + intent.getStringExtra("url"));

            if (intent != null && intent.getAction().equals("com.example.downloader.receiver")) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    // download progress
                    case 0: {
                        String url = intent.getStringExtra("url");
                        // Only the progress TextView is tagged with the stream URL in
                        // onBindViewHolder, so a match is that TextView, and null means the row is
                        // not on screen.
                        View itemView = recyclerView.findViewWithTag(url);
                        if (itemView != null) {
                            String progress = intent.getStringExtra("process_progress");
                            ImageView view = (ImageView) itemView.findViewById(R.id.iv_Download);
                            // The tagged view is the row's progress text, which shows the
                            // percentage, for example "42%" for a progress extra of "42".
                            TextView tvPrgs = (TextView) itemView;
                            tvPrgs.setText(progress + "%");
                        } else {
                            Log.e("Fragment", "Item view is null");
                        }
                        break;
                    }

                    // download finished
                    case 1: {
                        String url = intent.getStringExtra("url");
                        View itemView = recyclerView.findViewWithTag(url);

                        // Marks the first station with this URL as status 2, which lets
                        // onBindViewHolder show the downloaded icon once the file exists.
                        for (Model_Stations model : list_stations) {
                            if (model.getStreaming_url().equals(url)) {
                                model.setStatus(2);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        break;
                    }

                    // download waiting
                    case 5: {
                        String url = intent.getStringExtra("url");
                        View itemView = recyclerView.findViewWithTag(url);
                        // When the row is off screen, the model's status is not changed and only a
                        // log line is written.
                        if (itemView != null) {
                            TextView tv_prgs = (TextView) itemView;
                            tv_prgs.setText("Wait");

                            for (Model_Stations model : list_stations) {
                                if (model.getStreaming_url().equals(url)) {
                                    // Status 1 marks the station as waiting in the model, and the
                                    // whole list is redrawn.
                                    model.setStatus(1);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }

                        } else {
                            Log.e("Fragment", "Item view is null");
                        }
                        break;
                    }
                    // download error
                    case 6: {
                        String url = intent.getStringExtra("url");
                        String errorMsg = intent.getStringExtra("error_info");
                        // A toast appears only when the broadcast carries a non-empty error text;
                        // the status changes to 3 either way.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            System.out.println(errorMsg);
                            Toast.makeText(mactivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        for (Model_Stations model : list_stations) {
                            if (model.getStreaming_url().equals(url)) {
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
    }

    /**
     * Binds stations to rows and filters by name; list is what is displayed and temp is the full
     * set the filter restores from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

        List<Model_Stations> list;
        List<Model_Stations> temp;

        /**
         * list is the caller's list object itself, while temp is a separate copy taken at
         * construction, so later filtering never loses entries.
         */
        StationsListAdapter(List<Model_Stations> list_stations) {
            this.list = list_stations;
            this.temp = new ArrayList<>();
            this.temp.addAll(list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Each row inflates radio_list_row; the StationViewHolder constructor attaches all
            // click handling once per row view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            StationViewHolder svh = new StationViewHolder(view);
            return svh;
        }

        @Override
        public void onBindViewHolder(final StationViewHolder holder, final int position) {

            holder.tv_radio_name.setText(list.get(position).getRadio_name());
            holder.tv_category_name.setText(list.get(position).getCat_name());
            // Tags the progress text with the stream URL so MyReceiver can find this row's view by
            // URL.
            holder.tv_Prgrs.setTag(list_stations.get(position).getStreaming_url());

            // Picasso shows the app icon until the logo from IMAGE_URL_PATH plus the image name
            // has loaded.
            Picasso.with(mactivity)
                    .load(Constant.IMAGE_URL_PATH + list_stations.get(position).getRadio_image())
                    .placeholder(R.drawable.app_icon_sahib)
                    .into(holder.iv_radio_image);

            // The download icon starts hidden on every bind, because recycled rows would otherwise
            // keep the previous station's icon.
            holder.iv_download.setVisibility(View.INVISIBLE);

            // For status 2, the file path is rebuilt from the name stored in the running table;
            // the icon shows only when that file still exists.
            if (list_stations.get(position).getStatus() == 2) {
                String name = rdao.getNameByUrl(list_stations.get(position).getStreaming_url());
                File file = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/" + name
                        + ".mp3");

                if (file.exists()) {
                    holder.iv_download.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_download.setVisibility(View.INVISIBLE);
                    // A missing file resets the stored status to 0 in the download table; the
                    // model's own status is left as it is.
                    dao.updateStatusByUrl(list_stations.get(position).getStreaming_url(), 0);
                }
            }

            Model_Stations model = list_stations.get(position);
            // Favourite state is read from MyPreference on each bind, so the heart follows stored
            // favourites rather than a field on the row.
            if (MyPreference.getInstance(mactivity).isFavorite(model)) {
                holder.iv_fav.setImageResource(R.drawable.ic_fav_fill);
            } else {
                holder.iv_fav.setImageResource(R.drawable.ic_fav);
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
         * Holds a row's views and wires its three click actions: play the station, toggle
         * favourite, and explain an existing download.
         */
        public class StationViewHolder extends RecyclerView.ViewHolder {

            TextView tv_radio_name;
            TextView tv_category_name;
            ImageView iv_radio_image;
            ImageView iv_fav;
            CardView cardView;
            TextView tv_Prgrs;
            ImageView iv_download;

            public StationViewHolder(final View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                tv_Prgrs = (TextView) itemView.findViewById(R.id.tv_Prgrs);
                iv_download = (ImageView) itemView.findViewById(R.id.iv_Download);
                // Tapping a row replaces any current playback: it clears the saved play list,
                // stops the running service, starts playback of this station and records it in
                // history.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListPreference.getInstance(mactivity).clear();

                        // The old player is stopped and its service ended before the new start, so
                        // two streams do not play at once.
                        if (RadiophonyService.exoPlayer != null) {
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity, RadiophonyService.class));
                        }

                        // getAdapterPosition gives the row's current position at click time, which
                        // can differ from the position it was bound at.
                        int pos = getAdapterPosition();
                        Model_Stations model = list_stations.get(pos);

                        // Playback state is kept in static Constant fields that HomeActivity and
                        // PlayerActivity also use.
                        Constant.IS_RECORDING = false;
                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));
                        // The service is started first, then initialized with the chosen station
                        // and mode 1.
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);

                        Constant.IS_PLAYING = true;
                        Constant.CURRENT_POSITION = pos;
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        Constant.IMAGE_URL = Constant.IMAGE_URL_PATH + list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();
                        // Saves the whole current list, so the player can step to neighbouring
                        // stations from CURRENT_POSITION.
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);

                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);

                        // A category type of "radio", in any case, marks the source as popular;
                        // every other type counts as a podcast.
                        if (model.getType().equalsIgnoreCase("radio")) {
                            Constant.FROM = "popular";
                        } else {
                            Constant.FROM = "podcast";
                        }

                        // The current time from HomeActivity is stored on the model before it is
                        // added to the history preference.
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        model.setCurrent_time(current_time);
                        HistoryPref.getInstance(mactivity).addFavorite(mactivity, model);
                    }
                });

                // Toggles the favourite: the icon is switched first, then the station is removed
                // from or added to the stored favourites.
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        Model_Stations model = list_stations.get(pos);
                        if (MyPreference.getInstance(mactivity).isFavorite(model)) {
                            iv_fav.setImageResource(R.drawable.ic_fav);
                            MyPreference.getInstance(mactivity).removeFavorite(mactivity, model);
                        } else {
                            iv_fav.setImageResource(R.drawable.ic_fav_fill);
                            MyPreference.getInstance(mactivity).addFavorite(mactivity, model);
                        }
                    }
                });

                // The download icon is only visible for finished downloads, so tapping it only
                // shows a notice pointing to the offline section.
                iv_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowMessage();
                    }
                });
            }
        }

        /**
         * A simple alert with one OK button that closes it.
         */
        public void ShowMessage() {
            new AlertDialog.Builder(mactivity)
                    .setMessage("File already downloded. Please check in offline section.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        /**
         * Rebuilds list from temp by case-insensitive substring match on the station name and
         * redraws; for example "fm" keeps "Punjab FM" and an empty query restores every station.
         */
        public void filter(String charText) {
            // Lowercasing both the query and each name with the default locale makes the match
            // case-insensitive.
            charText = charText.toLowerCase(Locale.getDefault());
            // list is emptied first; temp still holds the full set, so no station is lost across
            // repeated searches.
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

        public void CheckFavourite(int pos, ImageView iv_fav) {
        }
    }
}
