/*
 * Shows a scrollable list of radio stations and podcasts, loaded from a local database or from a
 * JSON web service depending on a stored setting, and lets the user start playback, mark
 * favourites and filter by name. CallApi is the single loading path: onActivityCreated, onResume,
 * swipe-to-refresh and the reload icon all call it, and it either fills the list through a new
 * StationsListAdapter or shows the empty panel. As CallApi builds it, the fragment field
 * list_stations and the adapter's working list are the same object, so search filtering, binding
 * and row clicks all index the same data. Playback state is shared with other screens through
 * static fields in Constant and RadiophonyService and through the host HomeActivity.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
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
 * The fragment is its own swipe-to-refresh listener, and onRefresh reloads through CallApi. The
 * play button, search item and row clicks cast the host to HomeActivity, so the host must be that
 * activity.
 */
public class Fragment_Popular extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Stations currently shown. After CallApi builds an adapter, this is the adapter's own list,
     * so filtering shrinks this list too.
     */
    List<Model_Stations> list_stations;
    FragmentActivity mactivity;
    SwipeRefreshLayout refreshLayout;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    ImageView iv_reload;
    /**
     * Stays null until the first non-empty load, which is why the search listener checks it before
     * filtering.
     */
    StationsListAdapter adapter;
    private FloatingActionButton btnFplay;
    private LinearLayout linearMsg;
    private TextView txtOk;
    /**
     * bottomUp and bottomDown slide the hint panel linearMsg in and out.
     */
    private Animation bottomUp;
    private Animation bottomDown;
    private AddStationDao stationDao;
    public static ProgressDialog progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity. Every loader
        // and click handler below uses this stored reference as its Context.
        mactivity = (FragmentActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment returns to the foreground, and the new adapter rebinds
        // favourite icons changed elsewhere. On first display this runs after onActivityCreated,
        // so two loads are started.
        CallApi();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment, container, false);
        setHasOptionsMenu(true);
        bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        linearMsg = (LinearLayout) view.findViewById(R.id.linearMsg);
        txtOk = (TextView) view.findViewById(R.id.txtOk);
        // Tints the floating play button with the buffered_color resource.
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Colours the refresh spinner cycles through while a swipe reload is running.
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner in place of the reload panel before retrying. The CallApi
                // result handlers hide the spinner again.
                relative.setVisibility(View.GONE);
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
                CallApi();
            }
        });
        setHasOptionsMenu(true);
        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);
        btnFplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Three cases. While playing, the full player screen opens. If a player exists but
                // is not playing, the mini player in HomeActivity is toggled. If no player exists
                // yet, the hint panel is shown.
                if (Constant.IS_PLAYING) {
                    Intent intent = new Intent(mactivity, PlayerActivity.class);
                    startActivity(intent);
                } else {
                    if (RadiophonyService.exoPlayer != null) {
                        if (((HomeActivity) mactivity).isPlayerVisible()) {
                            ((HomeActivity) mactivity).SetPlayerVisible(false);
                        } else {
                            ((HomeActivity) mactivity).SetPlayerVisible(true);
                        }
                    } else {
                        // Nothing loaded yet: show the hint message and hide it again after 5 seconds
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // If OK was tapped within the 5 seconds, the panel is already
                                // GONE, and this check keeps the slide-down animation from playing
                                // a second time.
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

        txtOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Lets the user close the hint before the 5-second timer does.
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });
        return view;
    }

    /**
     * Removes partial podcast downloads from the app's offline podcast folder on external storage.
     */
    void DeleteFiles() {
        Log.e("Splashhhhhh", "Deleting files");

        File directory = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio/Offline podcast");
        Log.d("directory", directory.getName());

        // get all the files from a directory
        File[] fList = directory.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory, for example
        // before any podcast has been saved.
        if (fList != null) {
            for (File file : fList) {
                if (file.isFile()) {

                    // The marker can appear anywhere in the name, so "episode.mp3.download" is
                    // removed while "episode.mp3" is kept. A failed delete is ignored.
                    if (file.getName().contains(".download")) {

                        file.delete();
                    }
                }
            }
        } else {
            Log.e("popular", "no file of such name");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
    }

    /**
     * Modal dialog with no title bar. Touching outside does not close it, so it closes through its
     * button or the back key.
     */
    private void ShowDisclaimer() {
        try {

            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.disclaimer);

            TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
            Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged, and the menu item
            // then does nothing visible.
            Log.e("tagggg", e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_dropdown:
                Intent intent = new Intent(mactivity, Settings.class);
                startActivity(intent);
                return true;
            case R.id.action_dropdown3:

                Intent aboutIntent = new Intent(mactivity, AboutActivity.class);
                startActivity(aboutIntent);
                return true;
            case R.id.action_dropdown4:
                ShowDisclaimer();
                return true;
            case R.id.action_search:
                // A fresh SearchView is created on each tap and replaces the item's previous
                // action view. Its context comes from the action bar theme so that it matches the
                // toolbar.
                SearchView sv = new SearchView(((HomeActivity) getActivity()).getSupportActionBar().getThemedContext());
                sv.setQueryHint("Search Category");
                changeSearchViewTextColor(sv);
                // Lets the search field collapse back into the icon.
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                MenuItemCompat.setActionView(item, sv);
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
                        // Before the first successful load there is no adapter, so typing has no
                        // effect.
                        if (adapter != null) {
                            adapter.filter(newText);
                        }
                        return true;
                    }

                });
                return true;
            case R.id.action_player:
                // Without active playback the item is still consumed but does nothing.
                if (Constant.IS_PLAYING) {
                    Intent playerIntent = new Intent(mactivity, PlayerActivity.class);
                    startActivity(playerIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void changeSearchViewTextColor(ViewGroup view) {
        // Reaches the SearchView's inner text field through the support design library id and
        // styles it with a white hint, white text and 16 sp size.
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
        super.onActivityCreated(savedInstanceState);
        CallApi();
    }

    public void CallApi() {
        // One-time cleanup. The flag in MyPreference triggers deletion and is then cleared, so
        // later loads skip it.
        if (MyPreference.getInstance(mactivity).getBoolean()) {

            DeleteFiles();
            MyPreference.getInstance(mactivity).setBoolean(false);
        }

        // A link value of 1 reads stations from the local database using the query argument "yes".
        // Any other value fetches them from the web service.
        if (MyPreference.getInstance(mactivity).getLink() == 1) {
            Log.e("Popular", "Getting data from databse");
            stationDao = new AddStationDao(mactivity);
            list_stations = new ArrayList<Model_Stations>();
            list_stations = stationDao.GetPopulardata("yes");
            // A null result changes no views, so the spinner or refresh indicator stays as it was.
            if (list_stations != null) {
                // An empty result clears the list and shows the reload panel in place of the
                // spinner.
                if (list_stations.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    recyclerView.setAdapter(null);
                } else {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.GONE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // Each load creates a new adapter, which takes list_stations as its own list
                    // and snapshots it for filtering.
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(Constant.TOP_STATIONS_URL, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    list_stations = new ArrayList<Model_Stations>();
                    list_stations.clear();
                    try {
                        // All stations come from the array under the key "Sahib Radio App". If
                        // that key is missing, the outer catch leaves the list empty and the
                        // reload panel is shown.
                        JSONArray arr = response.getJSONArray("Sahib Radio App");
                        for (int i = 0; i < arr.length(); i++) {
                            // Parsing is done per item, so an entry missing any of the eight
                            // fields is skipped and the rest still load. For example, 10 entries
                            // with one lacking "radio_rec" give 9 rows.
                            try {
                                JSONObject obj = arr.getJSONObject(i);
                                String radio_id = obj.getString("id");
                                String radio_name = obj.getString("radio_name");
                                String cat_id = obj.getString("category_id");
                                String logo = obj.getString("radio_image");
                                String radio_url = obj.getString("radio_url");
                                String radio_rec = obj.getString("radio_rec");
                                String category_name = obj.getString("category_name");
                                String CatType = obj.getString("category_type");

                                Model_Stations model = new Model_Stations();
                                model.setRadio_id(radio_id);
                                model.setCat_id(cat_id);
                                model.setRadio_name(radio_name);
                                model.setStreaming_url(radio_url);
                                model.setRadio_image(logo);
                                model.setRadio_rec(radio_rec);
                                model.setCat_name(category_name);

                                // A category type of "radio" in any case is stored as "popular",
                                // and other types are kept as they are. Row clicks later use this
                                // type to choose Constant.FROM.
                                if (CatType.equalsIgnoreCase("radio")) {

                                    model.setType("popular");
                                } else {
                                    model.setType(CatType);
                                }
                                list_stations.add(model);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Uses the same display rules as the database branch: an empty result shows
                    // the reload panel, otherwise a new adapter is set.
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
                    // On a network or HTTP error, the spinner and refresh indicator stop and the
                    // reload panel appears. The current adapter is left in place.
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
        // Keeps the swipe indicator showing until a CallApi result handler turns it off.
        refreshLayout.setRefreshing(true);
        CallApi();

    }

    /**
     * Shows a long-duration toast built from the custom toast layout, with fixed text in its txtOk
     * view.
     */
    public void ShowToast() {
        LayoutInflater inflater = mactivity.getLayoutInflater();
        // With a non-null root, LayoutInflater attaches the new layout to that view and returns
        // the root. With a null root, it returns the new layout itself.
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) mactivity.findViewById(R.id.linearMsg));

        TextView textView = (TextView) layout.findViewById(R.id.txtOk);
        textView.setText("Hello! This is a custom toast!");
        Toast toast = new Toast(mactivity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();

    }

    /**
     * Binds stations to rows. list is the live list that filtering changes, and temp is a snapshot
     * of every station taken when the adapter is built.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<Model_Stations> list;
        List<Model_Stations> temp;

        StationsListAdapter(List<Model_Stations> list_stations) {
            this.list = list_stations;
            this.temp = new ArrayList<>();
            // The copy is made once, so clearing list in filter never loses the full set. Stations
            // loaded later come with a new adapter.
            temp.addAll(list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            StationViewHolder svh = new StationViewHolder(view);
            return svh;
        }

        public void CheckFavourite(int pos, ImageView iv_fav) {
        }

        @Override
        public void onBindViewHolder(final StationViewHolder holder, int position) {
            // Name and category are read from list, while image, URL and favourite state are read
            // from list_stations. As CallApi builds the adapter, these are the same object.
            holder.tv_radio_name.setText(list.get(position).getRadio_name());
            holder.tv_category_name.setText(list.get(position).getCat_name());
            Log.e("Radio path", list_stations.get(position).getStreaming_url());
            // The image URL is the base path plus the stored file name, and the app icon is shown
            // while it loads.
            Picasso.with(mactivity).load(Constant.IMAGE_URL_PATH + list_stations.get(position).getRadio_image()).placeholder(R.drawable.app_icon_sahib).into(holder.iv_radio_image);
            final Model_Stations model = list_stations.get(position);
            // Recycled rows would otherwise keep the previous station's icon, so both branches set
            // it.
            if (MyPreference.getInstance(mactivity).isFavorite(model)) {
                holder.iv_fav.setImageResource(R.drawable.ic_fav_fill);
            } else {
                holder.iv_fav.setImageResource(R.drawable.ic_fav);
            }

        }

        @Override
        public int getItemCount() {
            // Shrinks while a search filter is active and grows back when the query is cleared.
            return list.size();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name;
            ImageView iv_radio_image, iv_fav;
            TextView tv_category_name;
            CardView cardView;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The saved list is cleared and any running player is stopped before the
                        // service is started for the new station, so the old stream does not keep
                        // playing.
                        ListPreference.getInstance(mactivity).clear();
                        if (RadiophonyService.exoPlayer != null) {
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity, RadiophonyService.class));
                        }
                        // Position in the current, possibly filtered, list. After filtering to two
                        // rows, tapping the second gives 1, which indexes list_stations because it
                        // is that same filtered list.
                        final int pos = getAdapterPosition();
                        final Model_Stations model = list_stations.get(pos);

                        // Global playback state read by other screens: the new stream starts not
                        // recording and marked as playing, with the chosen station's URL, index,
                        // artwork URL and name.
                        Constant.IS_RECORDING = false;
                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);
                        Constant.IS_PLAYING = true;
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        Constant.CURRENT_POSITION = pos;
                        Constant.IMAGE_URL = Constant.IMAGE_URL_PATH + list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();
                        // Stores the list exactly as shown, which is the filtered subset if a
                        // search is active.
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);
                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);

                        // Live radio entries, typed "popular" or "radio", mark playback as coming
                        // from popular. Any other type is treated as a podcast: HomeActivity
                        // receives the list and starts its handler, and IS_HANDLER_ACTIVE records
                        // that it is running.
                        if (list_stations.get(pos).getType().equalsIgnoreCase("popular") || list_stations.get(pos).getType().equalsIgnoreCase("radio")) {
                            Constant.FROM = "popular";
                        } else {
                            Constant.FROM = "podcast";
                            ((HomeActivity) mactivity).SetStationList(list_stations);
                            ((HomeActivity) mactivity).StartHandler();
                            Constant.IS_HANDLER_ACTIVE = true;
                        }
                        // The current time from HomeActivity is stored on the station before it is
                        // added to the history.
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        model.setCurrent_time(current_time);


                        // Playback history is kept through HistoryPref, using its addFavorite
                        // method.
                        HistoryPref.getInstance(mactivity).addFavorite(mactivity, model);
                    }
                });
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored state decides the toggle, so repeated taps alternate between
                        // adding and removing. The icon is switched before the preference is
                        // written.
                        final int pos = getAdapterPosition();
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
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }


        // Filters the shown stations by name, case-insensitively
        public void filter(String charText) {
            // Both sides are lower-cased with the default locale. For example, the query "PUN"
            // becomes "pun", and of "Desi FM" and "Punjab Live" only "Punjab Live" stays. An empty
            // query restores every station from temp.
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
            // Redraws every row, because the list may have changed anywhere.
            notifyDataSetChanged();
        }
    }
}
