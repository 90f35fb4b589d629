/*
 * Lists the user's saved favourite stations, read from MyPreference on first display, on swipe
 * refresh and on the reload icon, and starts playback of a tapped station. The inner adapter
 * shares its row list with the fragment, filters rows by name from the search action view, and
 * removes a favourite in place when its heart icon is tapped. A tap on a row stops any running
 * player, restarts RadiophonyService for that station, fills the static fields in Constant,
 * records history, saves the list and shows the host's player panel. A floating button and the
 * options menu lead to the player, settings, about screen and a disclaimer dialog.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Services.Notification_Service;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Fragment_Favourites extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    AVLoadingIndicatorView avLoadingIndicatorView;
    ImageView iv_reload;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout relative;
    /**
     * Replaced on every CallApi. The current adapter holds this same list object, so its filtering
     * and removals change this list too.
     */
    List<Model_Stations> list_stations;
    /**
     * Null until the first non-empty load. CallApi detaches it from the RecyclerView when no
     * favourites are found but leaves this field set.
     */
    StationsListAdapter adapter;
    FragmentActivity mactivity;
    FloatingActionButton btnFplay;
    /**
     * Message panel that slides up when the play button is pressed with no player created; txtOk
     * slides it down again.
     */
    private LinearLayout linearMsg;
    private TextView txtOk;
    private Animation bottomDown;
    private Animation bottomUp;
    FrameLayout frameLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for intents, preferences and services; many handlers also cast it to HomeActivity,
        // so a different host would throw ClassCastException there.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.favourite_layout, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
        // Loaded once here and reused each time the message panel is shown or hidden.
        bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        frameLayout = (FrameLayout) view.findViewById(R.id.frame1);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Swipe-down gestures go to onRefresh, which reloads through CallApi.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        iv_reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                relative.setVisibility(View.GONE);
                // CallApi reads favourites synchronously and hides the indicator shown before it.
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
                CallApi();

            }
        });

        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        // Tints the button from a colour resource instead of its theme accent.
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));

        linearMsg = (LinearLayout) view.findViewById(R.id.linearMsg);
        txtOk = (TextView) view.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide-down animation starts, then the panel is made GONE at once.
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });

        btnFplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a station is playing, the button opens PlayerActivity. Otherwise it toggles
                // the host's player panel when a player exists, or shows the message panel when
                // none does.
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                } else {
                    if(RadiophonyService.exoPlayer!=null){
                        if (((HomeActivity) mactivity).isPlayerVisible())
                            ((HomeActivity) mactivity).SetPlayerVisible(false);
                        else
                            ((HomeActivity) mactivity).SetPlayerVisible(true);
                    }
                    else{
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        // Vertical list; it must be set before an adapter is attached, or the RecyclerView lays
        // out no rows.
        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
    }

    private void ShowDisclaimer() {
        try {
            // Untitled dialog that an outside touch cannot dismiss; only its button closes it. Any
            // error while building it is logged and no dialog is shown.
            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.disclaimer);

            TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);

            Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
            btnSend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (final Exception e) {
            Log.e("tagggg", e.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        // Each handled item returns true to consume the selection; unknown items fall through to
        // the superclass.
        switch (item.getItemId()) {

            case R.id.action_search:
                SearchView sv = null;
                // A new SearchView is built and set as the item's collapsible action view each
                // time the search item is selected.
                sv = new SearchView(
                        ((HomeActivity) getActivity()).getSupportActionBar().getThemedContext());
                sv.setQueryHint("Search Category");
                changeSearchViewTextColor(sv);
                MenuItemCompat.setShowAsAction(item,
                        MenuItem.SHOW_AS_ACTION_IF_ROOM
                                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                MenuItemCompat.setActionView(item, sv);
                // This grey HTML hint replaces the plain hint set a few lines above.
                sv.setQueryHint(Html.fromHtml("<font color = #757575>"
                        + getResources().getString(R.string.action_search) + "</font>"));
                sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        System.out.println("search query submit");
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        System.out.println("tap");
                        // Filtering runs on each keystroke. With no adapter yet, typing does
                        // nothing; after an empty reload it still filters the detached old
                        // adapter.
                        if (adapter != null) {
                            adapter.filter(newText);
                        }
                        return true;
                    }
                });
                b = true;
                break;
            case R.id.action_player:
                // Opens the player only while something is playing, but the item counts as handled
                // either way.
                if (Constant.IS_PLAYING)
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                b = true;
                break;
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
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        // Reaches the SearchView's inner text field through its support library id to restyle hint
        // and text.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup
                .findViewById(android.support.design.R.id.search_src_text);
        searchAutoComplete
                .setHintTextColor(this.getResources().getColor(android.R.color.white));
        // The float overload of TextView.setTextSize uses scaled-pixel units, so this is 16sp.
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
        // First load of the favourites; it runs after onCreateView, so every view CallApi touches
        // already exists.
        CallApi();
    }

    /**
     * Reloads favourites and builds a new adapter on each call. Null and empty both show the
     * empty-state layout, hide the loading indicator and drop the old adapter.
     */
    public void CallApi() {
        list_stations = MyPreference.getInstance(mactivity).getFavorites(mactivity);
        // For example, a stored list of three stations takes the last branch and shows three rows,
        // while an empty list takes the same path as null and shows the empty-state layout.
        if (list_stations == null) {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.VISIBLE);
            avLoadingIndicatorView.setVisibility(View.GONE);
            recyclerView.setAdapter(null);
        } else if (list_stations.isEmpty()) {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.VISIBLE);
            avLoadingIndicatorView.setVisibility(View.GONE);
            recyclerView.setAdapter(null);
        } else {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.GONE);
            avLoadingIndicatorView.setVisibility(View.GONE);
            // Each load builds a fresh adapter, whose temp copy is taken from this list, so an
            // earlier filter does not carry over.
            adapter = new StationsListAdapter(list_stations);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {//run when swipe refreshing
        // CallApi runs synchronously and turns the spinner off again before returning.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    public void SetFrameVisible(boolean is_visible) {
        // Both branches pop the activity's back stack; only the frame's visibility differs.
        if (is_visible) {
            frameLayout.setVisibility(View.VISIBLE);
            mactivity.getSupportFragmentManager().popBackStack();
        } else {
            frameLayout.setVisibility(View.GONE);
            mactivity.getSupportFragmentManager().popBackStack();
        }
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        /**
         * list is the fragment's list_stations object itself, so filtering and removal change
         * both. temp is a separate copy of every row taken at construction and serves as the
         * source that filtering restores from.
         */
        List<Model_Stations> list, temp;

        StationsListAdapter(List<Model_Stations> list_stations) {
            this.list = list_stations;
            temp = new ArrayList<Model_Stations>();
            // Copying here keeps temp complete when filter later clears list.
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
            // Text comes from list and image and favourite state from list_stations; they are the
            // same object for the adapter built by CallApi, so both read the same row.
            holder.tv_radio_name.setText(list.get(position).getRadio_name());
            holder.tv_category_name.setText(list.get(position).getCat_name());
            // The image file name is appended to Constant.IMAGE_URL_PATH; the app icon shows until
            // the load finishes or if it fails.
            Picasso.with(mactivity)
                    .load(Constant.IMAGE_URL_PATH + list_stations.get(position).getRadio_image())
                    .placeholder(R.drawable.app_icon_sahib)
                    .into(holder.iv_radio_image);
            Model_Stations model = list_stations.get(position);
            // Rows come from the favourites store, so the filled heart is expected, but the icon
            // is still read from storage for each bound row.
            if (MyPreference.getInstance(mactivity).isFavorite(model)) {
                holder.iv_fav.setImageResource(R.drawable.ic_fav_fill);
            } else {
                holder.iv_fav.setImageResource(R.drawable.ic_fav);
            }

        }

        @Override
        public int getItemCount() {
            // Counts the currently filtered rows, not all favourites held in temp.
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public void filter(String charText) {
            // Case-insensitive substring match on the station name in the default locale. For
            // example, "FM" becomes "fm", and of stations named "Radio FM" and "Sahib Radio" only
            // "Radio FM" stays; an empty query restores every row from temp.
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
            // A full refresh, since a filter can add and remove any number of rows at once.
            notifyDataSetChanged();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView tv_radio_name;
            TextView tv_category_name;
            ImageView iv_radio_image, iv_fav;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                // Removes the favourite from storage, from the shown list and from temp.
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is read by position before it is removed, so storage and temp
                        // drop the same station; temp.remove matches by the model's equals.
                        // Removing from list_stations also removes it from the adapter's list.
                        MyPreference.getInstance(mactivity).removeFavorite(mactivity, list_stations.get(getAdapterPosition()));
                        temp.remove(list_stations.get(getAdapterPosition()));
                        list_stations.remove(getAdapterPosition());
                        notifyDataSetChanged();
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The previous playback queue is cleared and any existing player is
                        // stopped and its service stopped before the service is started again for
                        // the tapped station.
                        ListPreference.getInstance(mactivity).clear();
                        if(RadiophonyService.exoPlayer!=null){
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity, RadiophonyService.class));
                        }
                        int pos = getAdapterPosition();
                        Model_Stations model = list_stations.get(pos);
                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));
                        // Starts the service and initializes it with the tapped station and the
                        // value 1.
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);
                        // Cleared for every tap; only the recording and offline branches below set
                        // it back to true.
                        Constant.IS_RECORDING = false;
                        Constant.IS_PLAYING = true;
                        // Position in the shown list, which may be a filtered subset of the
                        // favourites.
                        Constant.CURRENT_POSITION = pos;
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        // A station the user added holds a full image URL, and a recording or a
                        // download the bundled icon's path; others hold a name that needs
                        // IMAGE_URL_PATH in front.
                        if (model.isMyStation || model.getType().equalsIgnoreCase("recording") || model.getType().equalsIgnoreCase("offline")) {
                            Constant.IMAGE_URL = list_stations.get(pos).getRadio_image();
                        } else {
                            Constant.IMAGE_URL = Constant.IMAGE_URL_PATH + list_stations.get(pos).getRadio_image();
                        }

                        // Stamped with the activity's current time before it is added to history.
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        model.setCurrent_time(current_time);
                        // The type picks the source tag: podcasts and non-user stations are added
                        // to history, while recordings and downloads instead start
                        // Notification_Service and set an artist label.
                        if (list.get(pos).getType().equalsIgnoreCase("podcast")) {
                            Constant.FROM = "podcast";
                            HistoryPref.getInstance(mactivity).addFavorite(mactivity, model);
                        } else if (list.get(pos).getType().equalsIgnoreCase("recording")) {
                            Constant.FROM = "recording";
                            Constant.IS_RECORDING = true;
                            Constant.ARTIST_NAME = "Recording";
                            ((HomeActivity) mactivity).startService(new Intent(mactivity, Notification_Service.class));
                        } else if (list.get(pos).getType().equalsIgnoreCase("offline")) {
                            Constant.FROM = "offline";
                            Constant.IS_RECORDING = true;
                            Constant.ARTIST_NAME = "Download";
                            ((HomeActivity) mactivity).startService(new Intent(mactivity, Notification_Service.class));
                        } else {
                            // Both branches set the same tag; user-added stations are simply kept
                            // out of history.
                            if (model.isMyStation) {
                                Constant.FROM = "popular";
                            } else {
                                Constant.FROM = "popular";
                                HistoryPref.getInstance(mactivity).addFavorite(mactivity, model);
                            }
                        }
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();

                        // The shown list, possibly filtered, is saved as the new playback list
                        // before the host updates its play/pause state and shows the player panel.
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);
                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);
                    }
                });
            }
        }
    }
}
