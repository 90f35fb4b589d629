/*
 * Shows the list of recently played stations and starts playback when a row is tapped. The list
 * comes from a local database or from a JSON web service, depending on a stored preference.
 * CallApi fills list_stations and builds a new StationsListAdapter on every load; the row click
 * handlers and MyReceiver read that same list. Download state is kept in three places: the status
 * on each model, the records in DownloadDao and RunningDao, and the .mp3 files in the offline
 * folder. checkFile and onBindViewHolder keep those three in step, while MyReceiver turns download
 * broadcasts into status changes and progress text on the matching row.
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
 * Acts as its own pull-to-refresh listener, so a swipe down on the list goes through onRefresh and
 * reloads the data with CallApi.
 */
public class Fragment_Recent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Host activity saved in onAttach. Several handlers cast it to HomeActivity, so those paths
     * work only when the fragment is hosted by that activity.
     */
    FragmentActivity mactivity;
    RecyclerView recyclerView;
    StationsListAdapter adapter;
    /**
     * Backing list for the current adapter, replaced by a new list on every CallApi load. The
     * adapter's list field points to this same object, so filtering the adapter also changes what
     * the click handlers and the receiver see here.
     */
    List<Model_Stations> list_stations = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    ImageView iv_reload;
    AVLoadingIndicatorView avLoadingIndicatorView;
    FloatingActionButton btnFplay;
    RelativeLayout relative;
    private Animation bottomDown, bottomUp;
    private LinearLayout linearMsg;
    private TextView txtOk;
    /**
     * Created once in onResume and released in onDestroy; a null value means no receiver is
     * registered yet.
     */
    MyReceiver mReceiver;
    /**
     * Download records keyed by stream URL. This class writes status 2 when the offline file
     * exists and 0 when the file for a downloaded entry has gone.
     */
    private DownloadDao dao;
    private Downloader downloader;
    /**
     * Maps a stream URL to the file name used to build the offline .mp3 path in onBindViewHolder.
     */
    private RunningDao rdao;
    /**
     * Scratch records that checkFile fills and saves when it finds an offline file with no
     * download record.
     */
    private Downloader runningDownloader;
    private AddStationDao stationDao;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast so the fragment can use FragmentActivity features; the host has to be a
        // FragmentActivity or attaching throws ClassCastException.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment, container, false);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);

        recyclerView = view.findViewById(R.id.recycler_pager);
        recyclerView = view.findViewById(R.id.recycler_pager);
        // The DAOs are created here, before onActivityCreated calls CallApi, because CallApi and
        // checkFile use them right away.
        stationDao = new AddStationDao(mactivity);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = view.findViewById(R.id.relative);
        iv_reload = view.findViewById(R.id.iv_reload);
        btnFplay = view.findViewById(R.id.float_play);
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        dao = new DownloadDao(mactivity);
        rdao = new RunningDao(mactivity);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600,
                R.color.md_green_600,
                R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        // Retry from the error panel: the panel is hidden and the spinner shown before the reload,
        // and CallApi hides the spinner again on success, empty result or failure.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative.setVisibility(View.GONE);
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
                CallApi();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);
        setHasOptionsMenu(true);
        linearMsg = (LinearLayout) view.findViewById(R.id.linearMsg);
        txtOk = (TextView) view.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });
        btnFplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: while a stream is marked as playing, the full player opens. If a
                // player exists but isn't playing, the mini player in HomeActivity is toggled.
                // With no player at all, a short message panel slides up.
                if (Constant.IS_PLAYING) {
                    Intent intent1 = new Intent(mactivity, PlayerActivity.class);
                    startActivity(intent1);
                } else {
                    if (RadiophonyService.exoPlayer != null) {
                        if (((HomeActivity) mactivity).isPlayerVisible()) {
                            ((HomeActivity) mactivity).SetPlayerVisible(false);
                        } else {
                            ((HomeActivity) mactivity).SetPlayerVisible(true);
                        }
                    } else {
                        // The message panel is hidden again after 5000 ms, but only if it is still
                        // visible, so a tap on OK (txtOk) before then doesn't run the slide-down
                        // animation a second time.
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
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
        return view;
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
    }

    /**
     * Shows the disclaimer layout in a dialog with no title bar. A touch outside doesn't close it,
     * so the button inside is the way to dismiss it; any failure while building it is only logged.
     */
    private void ShowDisclaimer() {
        try {
            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
        // Handle item selection
        boolean b;
        // Each handled item returns true to consume the event; unknown ids go to the superclass.
        switch (item.getItemId()) {

            case R.id.action_dropdown:
                Intent intent = new Intent(mactivity, Settings.class);
                startActivity(intent);
                b = true;
                break;

            case R.id.action_dropdown3:
                startActivity(new Intent(mactivity, AboutActivity.class));
                b = true;
                break;
            case R.id.action_dropdown4:
                ShowDisclaimer();
                b = true;
                break;

            case R.id.action_search:
                // A new SearchView is built and attached as the item's action view each time the
                // search item is selected; its text changes feed the current adapter's filter.
                SearchView sv = new SearchView((((HomeActivity) getActivity()).getSupportActionBar()).getThemedContext());
                sv.setQueryHint("Search Category");
                changeSearchViewTextColor(sv);
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                MenuItemCompat.setActionView(item, sv);
                // This HTML hint replaces the plain hint set above, giving it a grey colour.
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
                        // The adapter is null until the first load has put at least one station on
                        // screen, so typing before that does nothing.
                        if (adapter != null) {
                            adapter.filter(newText);
                        }
                        return true;
                    }
                });
                b = true;
                break;

            case R.id.action_player:
                // When nothing is marked as playing, the player item is still consumed but opens
                // nothing.
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                }
                b = true;
                break;

            default:
                b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        // Finds the text field inside the SearchView by the support library's id and sets its
        // colours and size.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup.findViewById(android.support.design.R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16.0f);
        searchAutoComplete.setTextColor(Color.WHITE);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load of the list; it runs here because the views set up in onCreateView already
        // exist.
        CallApi();
    }

    public void CallApi() {
        // Link value 1 selects the local database as the source; any other value fetches the list
        // from RECENT_STATIONS_URL.
        if (MyPreference.getInstance(mactivity).getLink() == 1) {
            Log.e("Recent", "Getting data from databse");
            list_stations = new ArrayList<>();
            list_stations = stationDao.GetRecent();
            // If GetRecent returns null, none of the views are changed.
            if (list_stations != null) {
                // An empty result shows the "nothing here" panel with its reload button and
                // removes the adapter, so no old rows stay on screen.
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
            AsyncHttpClient client = new AsyncHttpClient();
            // The request runs asynchronously; the handler callbacks below update the views once
            // it completes.
            client.get(Constant.RECENT_STATIONS_URL, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    list_stations = new ArrayList<>();
                    list_stations.clear();
                    JSONArray arr;
                    try {
                        // The station records are expected in an array under this exact key; if it
                        // is missing, the outer catch leaves the list empty and the empty panel is
                        // shown.
                        arr = response.getJSONArray("Sahib Radio App");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = null;
                            try {
                                // A record missing any of the eight fields throws here and is
                                // skipped on its own, so the rest of the records still load.
                                obj = arr.getJSONObject(i);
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
                                // Before the status is read, checkFile registers any .mp3 already
                                // in the offline folder, so a file present on disk shows up as
                                // status 2 in the lookup below.
                                checkFile(radio_name, radio_url);
                                int status = dao.getStatusByUrl(radio_url);
                                model.setStatus(status);
                                list_stations.add(model);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // On any failure the refresh spinner stops and the panel with the reload
                    // button is shown; an adapter that is already set is left in place.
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
        // Sets the spinner explicitly so it is shown even when the reload is not started by a
        // swipe.
        refreshLayout.setRefreshing(true);
        CallApi();
    }


    /**
     * Binds stations to rows. list is what is shown, and temp is a copy of the full list taken at
     * construction that filter rebuilds from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<Model_Stations> list;
        List<Model_Stations> temp;

        /**
         * temp gets its own copy because list is cleared and refilled by filter; without it the
         * full set would be lost after the first search.
         */
        StationsListAdapter(List<Model_Stations> list_stations) {
            this.list = list_stations;
            this.temp = new ArrayList<>();
            temp.addAll(list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.radio_list_row, parent, false);
            StationViewHolder svh = new StationViewHolder(view);
            return svh;
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_radio_name.setText(list.get(position).getRadio_name());
            holder.tv_category_name.setText(list.get(position).getCat_name());
            // The progress text view is tagged with the stream URL, which is how MyReceiver finds
            // the row for a broadcast with recyclerView.findViewWithTag.
            holder.tv_Prgrs.setTag(list.get(position).getStreaming_url());
            // Reads list_stations while the text above reads list; these are the same object for
            // an adapter built by CallApi, so the positions match.
            Picasso.with(mactivity)
                    .load(Constant.IMAGE_URL_PATH + list_stations.get(position).getRadio_image())
                    .placeholder(R.drawable.app_icon_sahib)
                    .into(holder.iv_radio_image);
            final Model_Stations model = list_stations.get(position);

            // Reset first because rows are recycled; only a station with status 2 whose file still
            // exists gets the download icon back.
            holder.iv_download.setVisibility(View.INVISIBLE);
            // Status 2: the station is marked as downloaded
            if (list_stations.get(position).getStatus() == 2) {

                // The file name comes from the running record for this URL. For example, name
                // "Live Kirtan" gives <external storage>/SahibPunjabiRadio/Offline podcast/Live
                // Kirtan.mp3.
                String name = rdao.getNameByUrl(list_stations.get(position).getStreaming_url());
                File file = new File(android.os.Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/" + name + ".mp3");
                if (file.exists()) {
                    holder.iv_download.setVisibility(View.VISIBLE);

                } else {
                    holder.iv_download.setVisibility(View.INVISIBLE);
                    // The stored status is cleared to 0 when the file is gone, so the next load no
                    // longer treats the station as downloaded; the model in memory keeps status 2.
                    dao.updateStatusByUrl(list_stations.get(position).getStreaming_url(), 0);
                }
            }

            // The favourite icon is set on every bind, again because recycled rows would otherwise
            // show the previous station's state.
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

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name, tv_category_name;
            ImageView iv_radio_image, iv_fav, iv_download;
            CardView cardView;
            TextView tv_Prgrs;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                iv_download = (ImageView) itemView.findViewById(R.id.iv_Download);
                tv_Prgrs = itemView.findViewById(R.id.tv_Prgrs);

                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time, so
                        // it stays correct after the list changes.
                        int pos = getAdapterPosition();
                        final Model_Stations model = list_stations.get(pos);
                        if (MyPreference.getInstance(mactivity).isFavorite(model)) {
                            iv_fav.setImageResource(R.drawable.ic_fav);
                            MyPreference.getInstance(mactivity).removeFavorite(mactivity, model);
                        } else {
                            iv_fav.setImageResource(R.drawable.ic_fav_fill);
                            MyPreference.getInstance(mactivity).addFavorite(mactivity, model);
                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the saved list and stops any running player and its service
                        // before the new station starts, so only one stream plays.
                        ListPreference.getInstance(mactivity).clear();

                        if (RadiophonyService.exoPlayer != null) {
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity, RadiophonyService.class));
                        }
                        int pos = StationViewHolder.this.getAdapterPosition();
                        final Model_Stations model = list_stations.get(pos);

                        Constant.IS_RECORDING = false;
                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));
                        // Starts the service and hands it the tapped station; the Constant fields
                        // set below are the shared playback state that other screens read.
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);
                        Constant.IS_PLAYING = true;
                        Constant.CURRENT_POSITION = pos;
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        Constant.IMAGE_URL = Constant.IMAGE_URL_PATH + list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();
                        // The whole current list is saved as the play queue, and the mini player
                        // is switched to play state and shown.
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);
                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);
                        // Stations whose type is "radio" are live streams; any other type is
                        // treated as a podcast, so HomeActivity gets the list and starts its
                        // handler.
                        if (model.getType().equalsIgnoreCase("radio")) {
                            Constant.FROM = "recent";
                        } else {
                            Constant.FROM = "podcast";
                            ((HomeActivity) mactivity).SetStationList(list_stations);
                            ((HomeActivity) mactivity).StartHandler();
                            Constant.IS_HANDLER_ACTIVE = true;
                        }
                        // The player's current time is stored on the model before it is added to
                        // the history through HistoryPref.
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        model.setCurrent_time(current_time);
                        HistoryPref.getInstance(mactivity).addFavorite(mactivity, model);
                    }
                });
                iv_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowMessage();
                    }
                });

            }
        }

        /**
         * Matching is a case-insensitive substring test on the radio name using the default
         * locale. For example, "fm" keeps "Desi FM" and drops "Punjabi Radio", and an empty string
         * restores every station from temp.
         */
        public void filter(String charText) {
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

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    // Registers an already present offline file as downloaded (status 2)
    private void checkFile(String name, String url) {
        // The offline file is found by station name, while the download records are keyed by URL.
        File file = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast/" + name + ".mp3");
        if (file.exists()) {
            // An existing record only has its status set to 2. With no record, both a download
            // record and a running record are created, so the URL-to-name lookup in
            // onBindViewHolder works for this file too.
            if (dao.exist(url)) {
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
                rdao.save(runningDownloader);
            }
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Calling on ", "receive in fragment recent==" + intent.getStringExtra("url"));
            // The type extra picks the event; an intent without it gets -1, which matches no case
            // and is ignored.
            if (intent != null && intent.getAction().equals("com.example.downloader.receiver")) {
                int type = intent.getIntExtra("type", -1);
                View item;
                TextView tvPrgs;
                String url;
                switch (type) {
                    // Download started
                    case 5:
                        url = intent.getStringExtra("url");
                        // Only the row tagged with this URL is on screen if this returns a view,
                        // and that view is the progress TextView itself, which is why it can be
                        // cast straight to TextView.
                        item = recyclerView.findViewWithTag(url);
                        if (item != null) {
                            tvPrgs = (TextView) item;
                            tvPrgs.setText("Wait");

                            // The status change goes on the model, and the full refresh redraws
                            // every row; only the first model with the same URL is changed.
                            for (Model_Stations model : list_stations) {
                                if (model.getStreaming_url().equals(url)) {
                                    model.setStatus(1);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            Log.e("Fragment", "Item view is null");
                        }
                        break;
                    // Download progress
                    case 0:
                        url = intent.getStringExtra("url");
                        item = recyclerView.findViewWithTag(url);
                        if (item != null) {
                            String progress = intent.getStringExtra("process_progress");
                            ImageView view = item.findViewById(R.id.iv_Download);
                            tvPrgs = (TextView) item;
                            tvPrgs.setText(progress + "%");
                        } else {
                            Log.e("Fragment", "Item view is null");
                        }
                        break;
                    // Download failed
                    case 6:
                        url = intent.getStringExtra("url");
                        String errorMsg = intent.getStringExtra("error_info");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            System.out.println(errorMsg);
                            Toast.makeText(mactivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }

                        // A failure is recorded on the model even when the row is off screen, so
                        // the row shows it the next time it is bound.
                        for (Model_Stations model : list_stations) {
                            if (model.getStreaming_url().equals(url)) {
                                model.setStatus(3);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    // Download finished
                    case 1:
                        url = intent.getStringExtra("url");
                        item = recyclerView.findViewWithTag(url);
                        for (Model_Stations model : list_stations) {
                            if (model.getStreaming_url().equals(url)) {
                                model.setStatus(2);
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
     * Shown when the download icon of a row is tapped; that icon is only visible when the
     * station's offline file exists.
     */
    public void ShowMessage() {
        new AlertDialog.Builder(mactivity).setMessage("File already downloded. Please check in offline section.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .show();

    }
}
