/*
 * Lists the radio stations of the category in Constant.CAT_ID and lets the user search them, mark
 * favourites and start one playing. CallApi loads the stations either from the local database or
 * from a JSON web request, then wraps them in a new StationsListAdapter. The fragment field
 * list_stations and the adapter's list are one shared object, so search filtering, favourite icons
 * and row taps all index the same, possibly filtered, list. Tapping a row restarts
 * RadiophonyService with that station and writes the playback state into static Constant fields.
 * HomeActivity is the expected host: mactivity is cast to it for player and frame control.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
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
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a swipe-down gesture on refreshLayout calls onRefresh, which
 * reloads the list through CallApi.
 */
public class Fragment_Stations extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView; every Intent, DAO,
     * preference lookup and HomeActivity cast below depends on it.
     */
    FragmentActivity mactivity;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RecyclerView recyclerView;
    RelativeLayout relative;
    ImageView iv_back, iv_reload, btnOption;
    SwipeRefreshLayout refreshLayout;
    ImageView iv_player;
    LinearLayout linearOption;
    /**
     * Replaced on every load; once wrapped by an adapter, the adapter's list field is this same
     * object, so filtering shrinks it in place.
     */
    List<Model_Stations> list_stations;
    Toolbar toolbar;
    SearchView searchView;
    /**
     * Stays null until the first non-empty load, which is why both search listeners check it
     * before filtering.
     */
    StationsListAdapter adapter;
    TextView tv_title;
    TextView tv_About, tv_Disc, tv_Settings;
    FloatingActionButton btnFplay;
    RelativeLayout mRelative;
    /**
     * Source of the stations when MyPreference's getLink() returns 1 instead of the web request.
     */
    private AddStationDao stationDao;
    /**
     * Message panel that slides up when the play button is pressed with no player yet; it is
     * dismissed by txtOk or after five seconds.
     */
    private LinearLayout linearMsg;
    private Animation bottomUp, bottomDown;
    private TextView txtOk;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is not a FragmentActivity; later code
        // narrows it further to HomeActivity.
        mactivity = (FragmentActivity) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        // Without this the fragment would not receive onCreateOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);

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
        // The options popup starts hidden; btnOption shows it, and touching the background or the
        // list, or choosing one of its entries, hides it again.
        linearOption.setVisibility(View.GONE);

        btnOption = (ImageView) view.findViewById(R.id.btnOption);
        tv_About = (TextView) view.findViewById(R.id.tv_About);
        tv_Disc = (TextView) view.findViewById(R.id.tv_Disc);
        tv_Settings = (TextView) view.findViewById(R.id.tv_Settings);

        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the layout is attached, so setting the refresh
        // spinner inside the Runnable takes visible effect.
        refreshLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   //Initially refreshing
                                   refreshLayout.setRefreshing(true);
                                   CallApi();
                               }
                           }

        );


        // Slide animations used to show and hide linearMsg.
        bottomUp = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_up);

        bottomDown = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_down);

        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));

        linearMsg = (LinearLayout) view.findViewById(R.id.linearMsg);
        txtOk = (TextView) view.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });

        // Three cases: something playing opens the full player, an idle existing player toggles
        // the mini player, and no player at all shows the message panel.
        btnFplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                } else {
                    // A non-null exoPlayer while IS_PLAYING is false flips HomeActivity's player
                    // bar between visible and hidden on each press.
                    if (RadiophonyService.exoPlayer != null) {
                        if (((HomeActivity) mactivity).isPlayerVisible()) {
                            ((HomeActivity) mactivity).SetPlayerVisible(false);
                        } else {
                            ((HomeActivity) mactivity).SetPlayerVisible(true);
                        }
                    } else {
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);
                        // Auto-hides the message after 5000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checking visibility first keeps the hide animation from
                                // replaying when txtOk already dismissed the panel.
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
        mRelative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (linearOption.getVisibility() == View.VISIBLE) {
                    linearOption.setVisibility(View.GONE);
                }
                // Returning false leaves the touch unconsumed, so the layout's children still
                // receive it.
                return false;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the popup; returning false lets scrolling and row
                // clicks proceed normally.
                linearOption.setVisibility(View.GONE);
                return false;
            }
        });
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOption.setVisibility(View.VISIBLE);
            }
        });
        tv_Settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOption.setVisibility(View.GONE);
                startActivity(new Intent(mactivity, Settings.class));
            }
        });
        tv_About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOption.setVisibility(View.GONE);
                startActivity(new Intent(mactivity, AboutActivity.class));
            }
        });
        tv_Disc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOption.setVisibility(View.GONE);
                ShowDisclaimer();
            }
        });
        tv_title.setText(Constant.STATION_LIST_TITLE);
        // Pops this fragment off HomeActivity's back stack and tells HomeActivity to hide its
        // frame container.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivity) mactivity).SetFrameVisible(false);
            }
        });
        iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is playing this tap has no effect.
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                }
            }
        });
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error panel and shows the loading indicator before retrying the load.
                relative.setVisibility(View.GONE);
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
                CallApi();
            }
        });

        // Default LinearLayoutManager orientation gives a vertical single-column list.
        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);
        recyclerView.invalidateItemDecorations();

        // Runs after searchView and tv_title are found, since SetSearch uses both.
        SetSearch();

        return view;
    }

    /**
     * Builds a titleless dialog from the disclaimer layout; touching outside does not close it, so
     * its button is the on-screen way out. Any exception while building it is only logged.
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

    /**
     * Keeps the toolbar title and the search field from showing together: the title hides while
     * search is open or typed into and returns on close. Each text change filters the current
     * adapter.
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
            public void onFocusChange(View v, boolean hasFocus) {
                // The title follows the iconified state rather than hasFocus, so an expanded
                // search keeps the title hidden even after focus moves away.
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
                // Returning false leaves the submit action to SearchView's default handling;
                // filtering already happened on each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                tv_title.setVisibility(View.GONE);
                // Before the first non-empty load there is no adapter, so typing then filters
                // nothing.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items already in the menu, so only the entries from R.menu.menu
        // appear.
        menu.clear();
        inflater.inflate(R.menu.menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                // A new SearchView is created and attached as the item's collapsible action view
                // each time the search item is chosen; its text changes filter the same adapter as
                // the toolbar search.
                SearchView sv = new SearchView(((HomeActivity) getActivity()).getSupportActionBar().getThemedContext());
                sv.setQueryHint("Search Genre");
                changeSearchViewTextColor(sv);
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                MenuItemCompat.setActionView(item, sv);
                // Replaces the "Search Genre" hint set above with the action_search string wrapped
                // in a grey font tag.
                sv.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        System.out.println("search query submit");
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        System.out.println("tap");
                        if (adapter != null) {
                            adapter.filter(newText);
                        }
                        return false;
                    }
                });
                break;
            case R.id.action_player:
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                }
                break;
            default:
                // Items not handled here go to the default Fragment handling, whose result is
                // returned.
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    private void changeSearchViewTextColor(ViewGroup view) {
        // Looks up the text field inside the SearchView by the support library's search_src_text
        // id, then sets white hint and text at size 16 (scaled pixels).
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
        // Starts a load here as well as from the post in onCreateView.
        CallApi();
    }

    /**
     * When getLink() is 1 the stations come from the local database for Constant.CAT_ID; otherwise
     * they are fetched from CAT_STATIONS + CAT_ID. Every result and a failure stop the refresh
     * indicator; only a non-empty result replaces the adapter.
     */
    public void CallApi() {
        refreshLayout.setRefreshing(true);
        if (MyPreference.getInstance(mactivity).getLink() == 1) {
            Log.e("Stations", "Getting data from databse");
            // The empty ArrayList is immediately replaced by the DAO's result for the current
            // category.
            list_stations = new ArrayList<>();
            list_stations = stationDao.GetdatabyCat(Constant.CAT_ID);
            if (list_stations != null) {
                // An empty result shows the relative panel and detaches the adapter, so rows from
                // an earlier load do not stay on screen.
                if (list_stations.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    recyclerView.setAdapter(null);
                } else {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.GONE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // A fresh adapter is built each load, so its temp snapshot matches this load;
                    // filter text typed earlier is not applied to the new adapter.
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            // The category id is appended directly to the base URL; with CAT_ID "7" the request
            // goes to CAT_STATIONS followed by "7".
            String url = Constant.CAT_STATIONS + Constant.CAT_ID;
            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    list_stations = new ArrayList<>();
                    list_stations.clear();
                    try {
                        // If the response has no array under this key, the outer catch runs, the
                        // list stays empty and the empty branch below shows the error panel.
                        JSONArray arr = response.getJSONArray("Sahib Radio App");
                        for (int i = 0; i < arr.length(); i++) {
                            // The per-entry try skips only the entry that lacks a field; with
                            // three entries where the second has no radio_rec, two stations are
                            // listed.
                            try {
                                JSONObject obj = arr.getJSONObject(i);
                                String radio_id = obj.getString("id");
                                String radio_name = obj.getString("radio_name");
                                String cat_id = obj.getString("category_id");
                                String logo = obj.getString("radio_image");
                                String radio_url = obj.getString("radio_url");
                                String radio_rec = obj.getString("radio_rec");
                                String category_name = obj.getString("category_name");

                                Model_Stations model = new Model_Stations();
                                model.setRadio_id(radio_id);
                                model.setCat_id(cat_id);
                                model.setRadio_name(radio_name);
                                model.setStreaming_url(radio_url);
                                model.setRadio_image(logo);
                                model.setRadio_rec(radio_rec);
                                model.setCat_name(category_name);
                                // Type follows Constant.FROM at response time; values other than
                                // "cat" or "podcast" leave the type unset.
                                if (Constant.FROM.equalsIgnoreCase("cat")) {
                                    model.setType("cat");
                                } else if (Constant.FROM.equalsIgnoreCase("podcast")) {
                                    model.setType("podcast");
                                }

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
                    // On failure the error panel is shown but the adapter is not detached, so rows
                    // from an earlier successful load remain visible.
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
        // A swipe-down gesture reloads through the same path as the first load.
        CallApi();
    }

    /**
     * Indexes list_stations, the adapter's own list, so pos from binding matches the shown row
     * even while filtered; it sets the filled or outline heart according to MyPreference.
     */
    public void CheckFavourite(int pos, ImageView iv_fav) {
        Model_Stations model = list_stations.get(pos);
        if (MyPreference.getInstance(mactivity).isFavorite(model)) {
            iv_fav.setImageResource(R.drawable.ic_fav_fill);
        } else {
            iv_fav.setImageResource(R.drawable.ic_fav);
        }
    }

    /**
     * list is the fragment's list_stations object itself and is what the RecyclerView displays;
     * temp keeps the full unfiltered set so an empty query can restore it.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder>

    {
        List<Model_Stations> list, temp;

        StationsListAdapter(List<Model_Stations> list_stations) {
            list = list_stations;
            temp = new ArrayList<Model_Stations>();
            // The copy is taken once at construction; filter rebuilds list from it on every call.
            temp.addAll(list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            StationViewHolder svh = new StationViewHolder(view);
            return svh;
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_radio_name.setText((list.get(position)).getRadio_name());
            holder.tv_category_name.setText((list.get(position)).getCat_name());
            // Image URL is IMAGE_URL_PATH followed by the station's radio_image, with the app icon
            // as the placeholder while it loads.
            Picasso.with(mactivity).load(Constant.IMAGE_URL_PATH + list_stations.get(position).getRadio_image()).placeholder(R.drawable.app_icon_sahib).into(holder.iv_radio_image);

            CheckFavourite(position, holder.iv_fav);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        // Filters the list by station name
        public void filter(String charText) {
            // Both the query and each name are lowercased with the default locale, so matching
            // ignores case: "ab" matches "Abc FM".
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing list also empties list_stations, since they are the same object; an empty
            // query then copies every station back from temp.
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
            // A full data-set change redraws every row, as the filtered list can differ anywhere.
            notifyDataSetChanged();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name, tv_category_name;
            ImageView iv_radio_image, iv_fav;
            CardView cardView;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                // Toggles the favourite: the icon changes first, then the station is removed from
                // or added to MyPreference according to its current state.
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearOption.setVisibility(View.GONE);
                        // Position in the current, possibly filtered list, which is the list
                        // indexed below.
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
                        linearOption.setVisibility(View.GONE);
                        // Clears the previously saved playlist before the new one is saved further
                        // down.
                        ListPreference.getInstance(mactivity).clear();
                        // Any running player is stopped and its service ended, so the chosen
                        // station starts from a fresh service.
                        if (RadiophonyService.exoPlayer != null) {
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity, RadiophonyService.class));
                        }
                        int pos = getAdapterPosition();
                        final Model_Stations model = list_stations.get(pos);

                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));
                        // The service is started, then initialized with the tapped station and the
                        // value 1.
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);
                        // Setting IS_PLAYING makes btnFplay and iv_player in this fragment open
                        // PlayerActivity from now on.
                        Constant.IS_PLAYING = true;
                        Constant.IS_RECORDING = false;

                        Constant.CURRENT_POSITION = pos;
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        Constant.IMAGE_URL = Constant.IMAGE_URL_PATH + list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();
                        // Saves list_stations as it stands, filtered or not, so CURRENT_POSITION
                        // indexes the same list that is saved.
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);
                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);

                        // Also determines the type assigned to stations on the next web load, via
                        // the FROM check in CallApi.
                        Constant.FROM = "cat";
                        // Stamps the station with HomeActivity's current time and stores it in the
                        // HistoryPref list.
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        model.setCurrent_time(current_time);
                        HistoryPref.getInstance(mactivity).addFavorite(mactivity, model);

                    }
                });
            }
        }
    }
}
