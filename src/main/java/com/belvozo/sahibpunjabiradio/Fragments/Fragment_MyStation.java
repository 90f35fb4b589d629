/*
 * Shows the user's saved radio stations as a list, lets them add a station by name and stream URL,
 * delete one, or start playback of one. CallApi loads the stations from MyPreference.
 * SetHistoryList then tags them, collapses entries that share a radio id, reverses the order, caps
 * the list at 30 and binds it to a StationsListAdapter. The fragment and the adapter share
 * list_stations, so deletes and item taps index into the same list the adapter shows. Tapping an
 * item fills the global Constant playback fields, starts RadiophonyService and the notification
 * service, and drives HomeActivity's player controls.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.belvozo.sahibpunjabiradio.Utility.ListPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Fragment_MyStation extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    ImageView iv_add, iv_back,btnOptions;
    RelativeLayout relative;
    SwipeRefreshLayout refreshLayout;
    /**
     * Host activity, set in onAttach and used as the Context for services, dialogs and
     * preferences; many handlers also cast it to HomeActivity.
     */
    FragmentActivity mactivity;
    StationsListAdapter adapter;
    TextView tv_title, tv_No;
    /**
     * Set to 0 here and not read by the code shown.
     */
    int count = 0;
    /**
     * Shared list: the adapter holds this same reference, and the delete and play handlers index
     * into it by adapter position.
     */
    List<Model_Stations> list_stations;
    private RelativeLayout mRelative;
    private LinearLayout linearOption;
    private LinearLayout linearMsg;
    private Animation bottomUp, bottomDown;
    private TextView tv_Report, tv_Settings,txtOk,tvAbout;
    /**
     * Scratch buffer used by SetHistoryList to hold the deduplicated stations while list_stations
     * is rebuilt in reverse order.
     */
    private List<Model_Stations> temp_list = new ArrayList<>();
    FloatingActionButton btnFplay;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.my_station, container, false);
        // The slide-up and slide-down animations are loaded once and reused to show and hide the
        // linearMsg panel.
        bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_add = (ImageView) view.findViewById(R.id.iv_add);
        tv_No = (TextView) view.findViewById(R.id.tv_no_recording);
        linearOption = view.findViewById(R.id.linearOption);
        mRelative = view.findViewById(R.id.mRelative);
        tv_Report = view.findViewById(R.id.tv_Report);
        tv_Settings = view.findViewById(R.id.tv_Settings);
        tvAbout = view.findViewById(R.id.tv_About);
        btnOptions = view.findViewById(R.id.btnOption);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);

        linearMsg = view.findViewById(R.id.linearMsg);
        btnFplay = view.findViewById(R.id.float_play);
        // Tints the play button with the buffered colour.
        btnFplay.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.buffered_color)));
        txtOk = view.findViewById(R.id.txtOk);

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user dismiss the message panel before its 5-second auto-hide runs.
                linearMsg.startAnimation(bottomDown);
                linearMsg.setVisibility(View.GONE);
            }
        });


        btnFplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases: while a station plays, open the full player; if a player exists but
                // is not playing, toggle HomeActivity's mini player; if there is no player at all,
                // show the message panel.
                if (Constant.IS_PLAYING) {

                    startActivity(new Intent(mactivity, PlayerActivity.class));

                } else {
                    if (RadiophonyService.exoPlayer != null) {
                        if (((HomeActivity) mactivity).isPlayerVisible()) {
                            ((HomeActivity) mactivity).SetPlayerVisible(false);
                        } else {
                            ((HomeActivity) mactivity).SetPlayerVisible(true);
                        }
                    } else {
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);

                        // Hides the panel 5000 ms later, but only if it is still visible, so a tap
                        // on txtOk in the meantime is not animated out a second time.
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

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click handler first closes the options menu, so it never stays open over
                // the next screen or dialog.
                linearOption.setVisibility(View.GONE);
                ((HomeActivity) mactivity).getSupportFragmentManager().popBackStack();

                ((HomeActivity) mactivity).SetFrameVisible(false);
            }
        });


        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOption.setVisibility(View.GONE);
                ShowAddDialog();
            }
        });

        // The options button starts hidden, so the listener set below only fires if other code
        // makes it visible again.
        btnOptions.setVisibility(View.GONE);

        tv_Settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearOption.setVisibility(View.GONE);
                startActivity(new Intent(mactivity, Settings.class));
            }
        });


        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearOption.setVisibility(View.GONE);
                startActivity(new Intent(mactivity, AboutActivity.class));
            }
        });


        btnOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                linearOption.setVisibility(View.VISIBLE);

            }
        });


        // Returning false leaves the touch unconsumed, so the list still scrolls and takes item
        // clicks; the touch only closes the options menu.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                linearOption.setVisibility(View.GONE);
                return false;
            }
        });

        // Same pattern for the root layout: any touch outside the menu closes it without consuming
        // the event.
        mRelative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                {

                    if (linearOption.getVisibility() == View.VISIBLE) {

                        linearOption.setVisibility(View.GONE);
                    }


                }
                return false;
            }
        });
        // Fills the list as soon as the view is built.
        CallApi();
        return view;
    }


    /**
     * Reloads the stations from MyPreference each time, replacing list_stations; a null or empty
     * result shows the empty-state view instead of the list.
     */
    public void CallApi() {
        list_stations = MyPreference.getInstance(mactivity).getStation(mactivity);
        // Stops the pull-to-refresh spinner; the load is synchronous, so the spinner clears right
        // after onRefresh sets it.
        refreshLayout.setRefreshing(false);
        if (list_stations == null) {
            relative.setVisibility(View.VISIBLE);

        } else {

            if (list_stations.isEmpty()) {
                relative.setVisibility(View.VISIBLE);
            } else {
                relative.setVisibility(View.GONE);
                // Only reached with a non-empty list, so SetHistoryList's own null and empty
                // branches act as guards for direct callers.
                SetHistoryList();
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Rebuilds the shown list from list_stations: dedupe with SortList, copy into temp_list, clear
     * list_stations, then refill it in reverse order with ReverseList.
     */
    public void SetHistoryList() {
        if (list_stations == null) {
            relative.setVisibility(View.VISIBLE);
            tv_No.setText("No History found");
        } else {
            if (list_stations.isEmpty()) {
                relative.setVisibility(View.VISIBLE);
                tv_No.setText("No History found");
            } else {
                temp_list.clear();
                list_stations = SortList(list_stations);
                temp_list.addAll(list_stations);
                // Must clear before ReverseList, because ReverseList appends to list_stations
                // rather than to a new list.
                list_stations.clear();
                list_stations = ReverseList(temp_list);
                // Keeps at most the first 30 entries of the reversed list; for example, 45
                // stations are cut down to the first 30 of the reversed order.
                if (list_stations.size() >= 30) {
                    List<Model_Stations> temp = new ArrayList<>();
                    temp.addAll(list_stations);
                    list_stations.clear();
                    for (int i = 0; i < 30; i++) {
                        list_stations.add(temp.get(i));
                    }
                }
                refreshLayout.setRefreshing(false);
                relative.setVisibility(View.GONE);
                // A new adapter is built on each reload and given the list_stations reference, so
                // later removals from list_stations show up after notifyDataSetChanged.
                adapter = new StationsListAdapter(list_stations);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends the given list's items from last to first onto list_stations and returns that field,
     * so list_stations must be empty on entry or the old items stay in front.
     */
    public List<Model_Stations> ReverseList(List<Model_Stations> list) {
        int i = list.size();
        for (int j = i - 1; j >= 0; j--) {
            list_stations.add(list.get(j));
        }
        return list_stations;
    }


    /**
     * Marks every station as type "mystation" in category "My Station" and drops repeated radio
     * ids in place, comparing radio ids case-insensitively, then returns the same list object.
     */
    public List<Model_Stations> SortList(List<Model_Stations> list) {

        for (int i = 0; i < list.size(); i++) {
            list.get(i).setType("mystation");
            list.get(i).setCat_name("My Station");

            for (int j = 0; j < list.size(); j++) {
                if (i != j) {
                    if (i < list.size()) {
                        if (j < list.size()) {
                            {
                                if (list.get(i).getRadio_id().equalsIgnoreCase(list.get(j).getRadio_id())) {
                                    // Of two entries with the same radio id, the one with the
                                    // smaller or equal current_time is removed; for example, times
                                    // 100 and 250 keep the 250 entry, and equal times remove the
                                    // entry at index i.
                                    if (list.get(i).getCurrent_time() <= list.get(j).getCurrent_time()) {
                                        list.remove(i);
                                    } else {
                                        list.remove(j);
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }


        return list;

    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<Model_Stations> list, temp;

        /**
         * The adapter keeps the caller's list by reference; temp is a separate copy made at
         * construction and is not read again in the code shown.
         */
        StationsListAdapter(List<Model_Stations> list) {
            this.list = list;
            temp = new ArrayList<>();
            temp.addAll(this.list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_list_item, parent, false);
            StationViewHolder svh = new StationViewHolder(v);
            return svh;
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, final int position) {
            holder.name = list.get(position).getRadio_name();

            holder.tv_radio_name.setText(holder.name);

            // Sets the bundled drawable first, then overwrites it with the bitmap decoded from the
            // assets below.
            holder.iv_radio_image.setImageResource(R.drawable.app_icon_sahib);

            InputStream is = null;
            // Reads from the fragment's list_stations rather than the adapter's list; both refer
            // to the same list while this adapter is current.
            Model_Stations model = list_stations.get(position);
            AssetManager mngr = mactivity.getAssets();


            try {
                is = mngr.open("image/" + "app_icon_sahib.png");
                // The asset path is written into the station model, and the item click later
                // passes it on as Constant.IMAGE_URL.
                model.setRadio_image("image/app_icon_sahib.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If opening the asset failed, is stays null, which is why the close below checks for
            // null.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            holder.iv_radio_image.setImageBitmap(bitmap);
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
            TextView tv_radio_name;
            TextView tv_category_name;
            ImageView iv_radio_image, iv_share, iv_delete, iv_download;
            CardView cardView;
            String name;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_radio_name);
                tv_category_name = (TextView) itemView.findViewById(R.id.tv_category_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_radio);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
                iv_share = (ImageView) itemView.findViewById(R.id.iv_share);
                iv_download = (ImageView) itemView.findViewById(R.id.iv_Download);
                // The row layout is shared with other lists; share, download and category are
                // hidden because a saved station only uses delete and play.
                iv_download.setVisibility(View.INVISIBLE);
                iv_share.setVisibility(View.INVISIBLE);
                tv_category_name.setVisibility(View.INVISIBLE);
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than at bind time, so it stays
                        // right after earlier deletions shift the rows.
                        final int pos = getAdapterPosition();
                        final Model_Stations stations = list.get(pos);
                        linearOption.setVisibility(View.GONE);
                        showDialogForDelete(pos);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        linearOption.setVisibility(View.GONE);
                        // Clears the saved play queue, which is refilled with this list further
                        // down.
                        ListPreference.getInstance(mactivity).clear();
                        int pos = getAdapterPosition();
                        // Stops any current stream and its service before the new station's fields
                        // are set and the service is started again.
                        if (RadiophonyService.exoPlayer != null) {
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity, RadiophonyService.class));
                        }
                        Model_Stations model = list_stations.get(pos);
                        Constant.IS_RECORDING = false;
                        Constant.IS_PLAYING = true;
                        // These Constant fields are global state that the playback service and
                        // player screens read, so they are set before the service is started.
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        Constant.IMAGE_URL = list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();
                        Constant.CURRENT_POSITION = pos;
                        // FROM is set to "popular" and ARTIST_NAME is used to show the "My
                        // Station" label for this source.
                        Constant.FROM = "popular";
                        Constant.ARTIST_NAME = "My Station";
                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));
                        // Passes the tapped station directly with mode 1; the service is started
                        // in the line above before initialize is called.
                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);
                        mactivity.startService(new Intent(mactivity, Notification_Service.class));
                        // Saves the whole shown list as the play queue, which lets the player move
                        // between these stations from CURRENT_POSITION.
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);
                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);
                        ((HomeActivity) mactivity).SetStationList(list_stations);
                        ((HomeActivity) mactivity).StartHandler();

                        Constant.IS_HANDLER_ACTIVE = true;

                        // Stamps the tapped model with HomeActivity's current time; SortList
                        // compares this value when two entries share a radio id.
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        model.setCurrent_time(current_time);
                        Constant.IS_HANDLER_ACTIVE = true;

                    }
                });

            }
        }

        /**
         * Asks before deleting; on YES the station is removed from MyPreference storage first,
         * then from the shared list, and the adapter is told to redraw all rows.
         */
        private void showDialogForDelete(final int pos) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mactivity);
            alertDialog.setTitle("Confirm Delete...");
            alertDialog.setMessage("Are you sure, do you want delete this station?");
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Storage removal takes the model object, so this must run before
                    // list_stations.remove(pos) drops it from the list.
                    MyPreference.getInstance(mactivity).removeStation(mactivity, list_stations.get(pos));
                    list_stations.remove(pos);
                    notifyDataSetChanged();
                }
            });
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling leaves both storage and the list unchanged.
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }

    }


    /**
     * Builds a custom dialog from the addremove layout; Send checks the name and then the URL, and
     * only saves when both are non-empty.
     */
    private void ShowAddDialog() {
        Dialog dialog = new Dialog(mactivity);
        dialog.setContentView(R.layout.addremove);
        final EditText txtName = (EditText) dialog.findViewById(R.id.et_station_name);
        final EditText txtUrl = (EditText) dialog.findViewById(R.id.et_station_url);
        Button btnSend = (Button) dialog.findViewById(R.id.btnsend);
        btnSend.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           // Only an exactly empty string is rejected, so a name
                                           // of spaces passes.
                                           if (txtName.getText().toString().equals("")) {
                                               Toast.makeText(mactivity, "Please enter valid radio name", Toast.LENGTH_SHORT).show();
                                           } else {
                                               if (txtUrl.getText().toString().equals("")) {
                                                   Toast.makeText(mactivity, "Please enter valid radio url", Toast.LENGTH_SHORT).show();
                                               } else {
                                                   Model_Stations model = new Model_Stations();
                                                   model.setRadio_name(txtName.getText().toString());
                                                   model.setStreaming_url(txtUrl.getText().toString());
                                                   int v = MyPreference.getInstance(mactivity).getMyCount();
                                                   // The radio id is the typed name, so two stations
                                                   // saved under the same name share an id and SortList
                                                   // shows only one of them.
                                                   model.setRadio_id(txtName.getText().toString());
                                                   model.setRadio_rec("true");
                                                   model.setType("mystation");
                                                   model.setCat_name("My Station");
                                                   model.SetStation(true);
                                                   // The station is stored first; the list is then
                                                   // reloaded from storage by CallApi, so the list
                                                   // shown comes from MyPreference.
                                                   MyPreference.getInstance(mactivity).addStation(mactivity, model);
                                                   Toast.makeText(mactivity, "Radio saved", Toast.LENGTH_SHORT).show();
                                                   dialog.dismiss();
                                                   if (list_stations == null) {
                                                       // Keeps list_stations non-null when nothing was
                                                       // stored before this add.
                                                       list_stations = new ArrayList<>();
                                                   }
                                                   list_stations.add(model);
                                                   CallApi();
                                               }
                                           }
                                       }
                                   }
        );
        dialog.show();
    }

}
