/*
 * Shows the stations the user has played as a list, in reverse of the stored order, with how long
 * ago each was played. CallApi reads the stored history from HistoryPref. SetHistoryList then
 * drops duplicate stations, reverses the list, caps it at 30 and hands it to a new
 * StationsListAdapter, so the fragment's list_stations and the adapter's list are the same object
 * afterwards. Tapping a row restarts RadiophonyService on that station, publishes it through
 * static fields of Constant, records it in the history again and reloads the list. The player
 * controls cast the host to HomeActivity, so the fragment needs that host.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Services.RadiophonyService;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulling the list down calls onRefresh, which reloads the history from storage.
 */
public class Fragment_History extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    FragmentActivity mactivity;
    RecyclerView recyclerView;
    /**
     * list_stations stays null until CallApi runs. After SetHistoryList it is the very list the
     * adapter displays, so clearing or changing it changes the rows. temp_list is only scratch
     * space for the reversal.
     */
    List<Model_Stations> list_stations, temp_list = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;
    StationsListAdapter adapter;
    AVLoadingIndicatorView avLoadingIndicatorView;
    ImageView iv_reload;
    TextView tv_no_connection;
    RelativeLayout relative;
    private FloatingActionButton btnFplay;
    private LinearLayout linearMsg;
    private TextView txtOk;
    private Animation bottomUp, bottomDown;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept for the fragment's lifetime. Several click handlers later cast it to
        // HomeActivity.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.favourite_layout, container, false);

        setHasOptionsMenu(true);

        // These two animations slide the hint bar linearMsg in and out.
        bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        tv_no_connection = (TextView) view.findViewById(R.id.tv_no_connection);


        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        btnFplay = (FloatingActionButton) view.findViewById(R.id.float_play);
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        linearMsg = (LinearLayout) view.findViewById(R.id.linearMsg);
        txtOk = (TextView) view.findViewById(R.id.txtOk);
        // OK hides the hint bar at once, before the 5 second timer runs out.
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
                // There are three outcomes. If a station is playing, the full player opens. If a
                // player exists but is not playing, HomeActivity's mini player is toggled. If no
                // player exists yet, the hint bar slides in.
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                } else {
                    if (RadiophonyService.exoPlayer != null) {
                        if (((HomeActivity) mactivity).isPlayerVisible())
                            ((HomeActivity) mactivity).SetPlayerVisible(false);
                        else
                            ((HomeActivity) mactivity).SetPlayerVisible(true);
                    } else {
                        // No radio opened yet: show the hint bar and hide it again after 5 seconds
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // The check skips the exit animation when OK already hid the bar
                                // within the 5 seconds.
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
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the no-history panel and shows the spinner before reloading.
                // SetHistoryList hides the spinner again in every branch.
                relative.setVisibility(View.GONE);
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
                CallApi();
            }
        });


        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.clearmenu, menu);

    }

    private void ShowDisclaimer() {
        try {
            // The dialog has no title and cannot be closed by touching outside it; its button
            // dismisses it. Any exception while building it is only logged, and no dialog appears.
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

        // Settings and About break out to the final return true. Delete asks for confirmation only
        // when history is shown. The player item does nothing unless a station is playing. Any
        // other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_dropdown:


            {
                Intent intent = new Intent(mactivity, Settings.class);
                startActivity(intent);
                break;
            }
            case R.id.action_dropdown3:
                startActivity(new Intent(mactivity, AboutActivity.class));
                break;
            case R.id.action_delete:
                if (list_stations != null && !list_stations.isEmpty())
                    showDialogForDelete();

                return true;
            case R.id.action_dropdown4:
                ShowDisclaimer();

                return true;
            case R.id.action_player:
                if (Constant.IS_PLAYING) {
                    startActivity(new Intent(mactivity, PlayerActivity.class));
                }

                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void ShowDialoge() {

    }

    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup.findViewById(android.support.design.R.id.search_src_text);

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
        // Loading waits until here because SetHistoryList touches views that onCreateView built.
        CallApi();
    }

    public void CallApi() {

        // Replaces list_stations with whatever HistoryPref returns, which may be null.
        // SetHistoryList treats null and empty alike.
        list_stations = HistoryPref.getInstance(mactivity).getFavorites(mactivity);

        SetHistoryList();
    }

    @Override
    public void onRefresh() {
        // Each refresh ends because SetHistoryList turns the indicator off in every branch.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    private void showDialogForDelete() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mactivity);
        alertDialog.setTitle("Confirm Delete...");
        alertDialog.setMessage("Are you sure, Do you want Clear History");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Storage is cleared first, then the in-memory list. The adapter holds this same
                // list object, so notifyDataSetChanged leaves no rows. The no-history panel only
                // appears on the next load.
                HistoryPref.getInstance(mactivity).clear();
                list_stations.clear();
                adapter.notifyDataSetChanged();
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    public void SetHistoryList() {
        // A null list and an empty list both show the same "No History found" panel and stop both
        // spinners.
        if (list_stations == null) {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.VISIBLE);
            tv_no_connection.setText("No History found");
            avLoadingIndicatorView.setVisibility(View.GONE);
        } else if (list_stations.isEmpty()) {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.VISIBLE);
            avLoadingIndicatorView.setVisibility(View.GONE);
            tv_no_connection.setText("No History found");

        } else {

            // The order of steps matters. SortList dedupes list_stations in place and returns that
            // same object, so it is copied into temp_list before being cleared. ReverseList then
            // appends the copy backwards into the now-empty list_stations. Without the clear,
            // every entry would appear twice.
            temp_list.clear();
            list_stations = SortList(list_stations);
            temp_list.addAll(list_stations);
            list_stations.clear();
            list_stations = ReverseList(temp_list);
            // Keep only the 30 most recent entries
            if (list_stations.size() >= 30) {
                // The first 30 entries after the reversal are kept. For example, 45 entries become
                // entries 0 to 29, and exactly 30 are rebuilt unchanged.
                List<Model_Stations> temp = new ArrayList<>();
                temp.addAll(list_stations);
                list_stations.clear();
                for (int i = 0; i < 30; i++) {
                    list_stations.add(temp.get(i));


                }

            }
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.GONE);
            avLoadingIndicatorView.setVisibility(View.GONE);

            // A new adapter is built on every load and holds list_stations itself rather than a
            // copy.
            adapter = new StationsListAdapter(list_stations);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    // Appends the given list in reverse order to list_stations and returns it
    public List<Model_Stations> ReverseList(List<Model_Stations> list) {
        // Example: for list [A, B, C] with list_stations empty, the result is [C, B, A]. If
        // list_stations already held X, the result would be [X, C, B, A]. The method returns
        // list_stations, not a new list.
        int n = list.size();
        for (int i = n - 1; i >= 0; i--) {

            list_stations.add(list.get(i));
        }
        return list_stations;

    }

    // Removes duplicate stations, keeping the entry with the later time
    public List<Model_Stations> SortList(List<Model_Stations> list) {
        // Entries are only removed, never reordered. Example: with [A(t=5), B(t=3), A(t=9)], at
        // i=0 and j=2 the ids match and 5 <= 9, so index 0 goes. That leaves [B3, A9], and the
        // inner loop restarts with no further match. When the times are equal, the entry at i is
        // removed. Ids are compared ignoring case.
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (i == j)
                    continue;
                // After a removal, i can equal the new size. This guard keeps both get calls in
                // range until the loops end.
                if (i < list.size() && j < list.size()) {
                    if (list.get(i).getRadio_id().equalsIgnoreCase(list.get(j).getRadio_id()))
                        if (list.get(i).getCurrent_time() <= list.get(j).getCurrent_time()) {
                            list.remove(i);
                            // The entry that moved into i is compared from the start again.
                            j = -1;
                        } else {
                            list.remove(j);
                            // The entries after j moved down by one, the entry at i among them.
                            if (j < i)
                                i--;
                            // Stepping j back makes the next pass look at the entry that slid into
                            // position j.
                            j--;
                        }
                }

            }


        }
        return list;
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        /**
         * list is the fragment's shared list. temp is a copy taken at construction.
         */
        List<Model_Stations> list, temp;

        StationsListAdapter(List<Model_Stations> list) {
            this.list = list;
            temp = new ArrayList<Model_Stations>();
            temp.addAll(list);


        }


        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_row, parent, false);

            StationViewHolder svh = new StationViewHolder(view);

            return svh;

        }

        @Override
        public void onBindViewHolder(final StationViewHolder holder, int position) {


            holder.tv_radio_name.setText(list.get(position).getRadio_name());

            holder.tv_category_name.setText(list.get(position).getCat_name());


            // Elapsed time since the stored play time is split into whole days, hours, minutes and
            // seconds. Example: 90,061,000 ms gives 90061 s, 1501 min, 25 h and 1 day, shown as
            // 1day:01:01:01. Example: 3,725,000 ms gives 01:02:05 with no day part.
            long measure_time = System.currentTimeMillis() - list.get(position).getCurrent_time();

            long seconds = measure_time / 1000;
            long minutes = (seconds / 60);
            long hours = minutes / 60;
            long days = hours / 24;
            String day = "";
            // A count of more than one day uses "days:", exactly one uses "day:", and zero leaves
            // the day part out.
            if (days == 0) {
                day = "";
            } else if (days > 1) {
                day = days + "days:";
            } else {
                day = days + "day:";

            }
            // Each remainder is padded to two digits; for example, 5 seconds shows as 05.
            String s = "";
            if (seconds % 60 < 10)
                s = "0" + seconds % 60;
            else
                s = "" + seconds % 60;
            String m;
            if (minutes % 60 < 10)
                m = "0" + minutes % 60;
            else
                m = "" + minutes % 60;
            String h;
            if (hours % 24 < 10)
                h = "0" + hours % 24;
            else
                h = "" + hours % 24;
            String time = day + h + ":" + m + ":" + s;

            holder.tv_time.setText(time);

            // The image and favourite state come from list_stations rather than list. They are the
            // same object while this adapter is the current one.
            Picasso.with(mactivity)
                    .load(Constant.IMAGE_URL_PATH + list_stations.get(position).getRadio_image())
                    .into(holder.iv_radio_image);

            Model_Stations model = list_stations.get(position);

            // The heart icon reflects the MyPreference favourites at bind time.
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

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name, tv_category_name, tv_time;
            ImageView iv_radio_image, iv_fav;
            CardView cardView;
            String time;


            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);

                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the station in the MyPreference favourites and swaps the icon to
                        // match, without rebinding the row.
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
                        // before starting the service for the tapped station.
                        ListPreference.getInstance(mactivity).clear();
                        if (RadiophonyService.exoPlayer != null) {
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity,
                                    RadiophonyService.class));
                        }
                        int pos = getAdapterPosition();
                        final Model_Stations model = list_stations.get(pos);
                        mactivity.startService(new Intent(mactivity,
                                RadiophonyService.class));
                        // After initialize, the station's stream, image URL and name go into
                        // static Constant fields. FROM becomes "podcast" when the type matches it
                        // ignoring case, otherwise "popular".
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);
                        Constant.IS_PLAYING = true;
                        Constant.IS_RECORDING = false;
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        Constant.IMAGE_URL = Constant.IMAGE_URL_PATH + list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();
                        if (list.get(pos).getType().equalsIgnoreCase("podcast")) {
                            Constant.FROM = "podcast";
                        } else {
                            Constant.FROM = "popular";
                        }
                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);
                        // The station is stamped with the time from HomeActivity and added to
                        // HistoryPref. On reload, SortList keeps this newer entry over older ones
                        // with the same id.
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        model.setCurrent_time(current_time);
                        HistoryPref.getInstance(mactivity).addFavorite(mactivity, model);
                        // CallApi rebuilds list_stations and the adapter. The list saved to
                        // ListPreference next is therefore the refreshed history, while pos and
                        // model were read before the rebuild.
                        CallApi();
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);
                        // The saved list's current position is reset to its first entry.
                        Constant.CURRENT_POSITION = 0;
                    }
                });
            }
        }
    }
}
