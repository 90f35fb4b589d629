/*
 * Shows a two-column grid with two fixed entries, Recording and Download, which open
 * Fragment_Recording or Fragment_Offline inside HomeActivity, plus a floating play button and an
 * options menu. onCreateView builds the views. onActivityCreated, each swipe refresh and each
 * reload tap then call CallApi, which rebuilds list_stations and attaches a new
 * StationsListAdapter. The adapter uses the list it is given as its visible list and keeps a copy
 * as temp, so the search box can narrow and restore the entries. The host activity must be a
 * HomeActivity, since several handlers cast mactivity to it.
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
import android.support.v7.widget.GridLayoutManager;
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

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.AboutActivity;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Activities.Settings;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Model.Model_Category;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Fragment_Download extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * The adapter uses this same list object as its visible list, so filter changes its contents
     * in place and item clicks index into the filtered entries.
     */
    List<Model_Category> list_stations;
    StationsListAdapter adapter;
    AVLoadingIndicatorView avLoadingIndicatorView;
    ImageView iv_reload;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout relative;
    /**
     * Set in onAttach and used for intents, Picasso, the dialog and the HomeActivity casts.
     */
    FragmentActivity mactivity;
    FloatingActionButton btnFplay;
    /**
     * Slide-up notice shown when the play button is tapped and no player exists yet.
     */
    private LinearLayout linearMsg;
    private TextView txtOk;
    private Animation bottomUp;
    private Animation bottomDown;

    public Fragment_Download() {
        // Required empty public constructor
    }

    /**
     * A host that is not a FragmentActivity throws ClassCastException here.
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
        View view = inflater.inflate(R.layout.fragment, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // Both animations are loaded once and reused by the play button, the OK tap and the
        // auto-hide timer.
        bottomUp = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_up);

        bottomDown = AnimationUtils.loadAnimation(getContext(),
                R.anim.bottom_down);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        // The reload icon sits in the relative panel that CallApi shows when the list is empty;
        // tapping it hides the panel and rebuilds the list.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });

        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        // The button's tint comes from the buffered_color resource rather than from the theme.
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        linearMsg = (LinearLayout) view.findViewById(R.id.linearMsg);
        txtOk = (TextView) view.findViewById(R.id.txtOk);

        // Lets the user dismiss the notice before the five-second timer does.
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });


        // Three cases in order: while playing, open PlayerActivity; if a player exists but is not
        // playing, toggle the HomeActivity player panel; if there is no player, slide the notice
        // up.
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
                    // Hides the notice 5000 ms after it is shown, on the thread that created this
                    // Handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The check stops the slide-down from replaying if OK has already
                            // hidden the notice.
                            if (linearMsg.getVisibility() == View.VISIBLE) {
                                linearMsg.startAnimation(bottomDown);
                                linearMsg.setVisibility(View.GONE);
                            }
                        }
                    }, 5000);

                }

            }
        });

        // Two columns, so the two categories sit side by side.
        GridLayoutManager llm = new GridLayoutManager(mactivity, 2);
        recyclerView.setLayoutManager(llm);
        recyclerView.invalidateItemDecorations();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
    }

    /**
     * Shows the disclaimer layout in a dialog without a title that a touch outside does not close;
     * only btnSend dismisses it. Any exception while building it is logged, not thrown.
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
     * Each handled item returns true to consume the event; unknown ids go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_dropdown: {
                Intent intent = new Intent(mactivity, Settings.class);
                startActivity(intent);
                return true;
            }
            case R.id.action_dropdown3: {
                startActivity(new Intent(mactivity, AboutActivity.class));
                return true;
            }
            case R.id.action_dropdown4: {
                ShowDisclaimer();
                return true;
            }
            // When nothing is playing, the tap is still consumed but does nothing.
            case R.id.action_player: {
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                }
                return true;
            }
            case R.id.action_search: {
                // A new SearchView is built on each tap, themed from HomeActivity's support action
                // bar, and attached as the item's action view.
                SearchView sv = new SearchView(((HomeActivity) getActivity()).getSupportActionBar().getThemedContext());
                sv.setQueryHint("Search Category");
                changeSearchViewTextColor(sv);
                // The collapse flag lets the search field fold back into the icon.
                MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                MenuItemCompat.setActionView(item, sv);
                // This hint replaces the plain one set above with the action_search string in
                // grey.
                sv.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));

                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        System.out.println("search query submit");
                        // Returning false leaves submit handling to the SearchView's default
                        // behaviour.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        // filter recycler view when text is changed
                        System.out.println("tap");
                        // The adapter stays null until CallApi first runs, so early typing is
                        // ignored.
                        if (adapter != null)
                            adapter.filter(query);
                        return false;
                    }
                });

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void changeSearchViewTextColor(ViewGroup view) {
        // Reaches the SearchView's inner text field through the support library's search_src_text
        // id so its hint and text can be white at 16 size.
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
        // Runs after onCreateView, so every view CallApi touches already exists.
        CallApi();
    }

    /**
     * Builds a fresh two-entry list and binds it without any network call; the ids "0" and "1" are
     * what onBindViewHolder and the click handler switch on.
     */
    public void CallApi() {
        list_stations = new ArrayList<>();

        // Two passes add Recording (id "0") first and Download (id "1") second, which fixes their
        // grid order.
        for (int i = 0; i < 2; i++) {
            if (i==0) {
                Model_Category model = new Model_Category();
                model.setCat_name("Recording");
                model.setCat_id("0");
                model.setCat_image_url("");

                list_stations.add(model);
            }
            if (i==1) {
                Model_Category model = new Model_Category();
                model.setCat_name("Download");
                model.setCat_id("1");
                model.setCat_image_url("");

                list_stations.add(model);
            }
        }
        {
            if (list_stations != null) {
                // An empty list shows the reload panel and hides the loading indicator.
                if (list_stations.isEmpty()) {
                    relative.setVisibility(View.VISIBLE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                } else {
                    // Stops the swipe spinner that onRefresh started, hides the empty-state panel
                    // and indicator, and replaces the adapter, dropping any active search filter.
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.GONE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // CallApi runs synchronously and sets refreshing back to false, so the spinner only shows
        // briefly.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Binds Model_Category entries to card rows, picks each icon from the category id, and filters
     * by name.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {

        List<Model_Category> list;
        List<Model_Category> temp;

        /**
         * list is the caller's list object, while temp is a separate list holding the same
         * elements, so clearing list later does not lose the full set.
         */
        StationsListAdapter(List<Model_Category> list_stations) {
            this.list = list_stations;
            this.temp = new ArrayList<>();
            this.temp.addAll(list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_row, parent, false);
            StationViewHolder svh = new StationViewHolder(view);
            return svh;
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            // The name comes from the visible list, so positions follow the current filter.
            holder.tv_station_name.setText(list.get(position).getCat_name());
            // pick the icon by category id so it stays correct after filtering
            String catId = list.get(position).getCat_id();
            if ("1".equals(catId))
            {
                Picasso.with(mactivity).load(R.drawable.podcast_download).into(holder.iv_genre);
            }
            if ("0".equals(catId))
            {
                Picasso.with(mactivity).load(R.drawable.radio_recording).into(holder.iv_genre);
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

        // Keeps only the categories whose name contains the search text
        public void filter(String charText) {
            // Matching ignores case and uses the default locale. For example, "DOWN" becomes
            // "down" and keeps only "Download", "o" keeps both entries, and "x" keeps none.
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            // An empty query restores every entry from temp, in their original order.
            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (Model_Category wp : temp) {
                    if (wp.getCat_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(wp);
                    }
                }
            }
            // A full refresh is used because the list can shrink or grow by any amount.
            notifyDataSetChanged();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_station_name;
            ImageView iv_genre;
            CardView cardView;

            public StationViewHolder(View itemView) {
                super(itemView);
                cardView = (CardView) itemView.findViewById(R.id.card);
                tv_station_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_genre = (ImageView) itemView.findViewById(R.id.iv_station);
                // The listener is set once per holder and reads the position at tap time, so
                // recycled holders open the right screen.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        // list_stations is the adapter's visible list, so pos lines up with the
                        // filtered rows on screen.
                        String CAT_ID=list_stations.get(pos).getCat_id();

                        // Id "0" opens Fragment_Recording and "1" opens Fragment_Offline through
                        // HomeActivity.CreateFragment; any other id does nothing.
                        if (CAT_ID.equalsIgnoreCase("0"))
                        {
                            ((HomeActivity) mactivity).CreateFragment(new Fragment_Recording());
                        }else
                        if (CAT_ID.equalsIgnoreCase("1"))
                        {
                            ((HomeActivity) mactivity).CreateFragment(new Fragment_Offline());
                        }
                    }
                });
            }
        }
    }
}
