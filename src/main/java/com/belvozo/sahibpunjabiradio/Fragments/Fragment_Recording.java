/*
 * Lists the files in the SahibPunjabiRadio folder of external storage as recordings, and lets the
 * user play, search, rename, share and delete them. SetList runs when the activity is created and
 * on each swipe refresh. It builds one Model_Stations per file, reads its duration, and hands the
 * list to SetMyStationsList, which reverses it in place and attaches a new StationsListAdapter.
 * The adapter works on the fragment's own list_stations object, so search, delete and rename all
 * change the rows that the click handlers index. Playing a row writes the Constant fields and
 * starts RadiophonyService through the host HomeActivity.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Fragment_Recording extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach from the host context. It is later cast to HomeActivity for back navigation,
     * player visibility and the progress handler, so the host must be that activity.
     */
    FragmentActivity mactivity;
    /**
     * Rebuilt by each SetList call. After SetMyStationsList the adapter's list is this same
     * object, so filtering and deleting change it directly.
     */
    List<Model_Stations> list_stations;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Shown when the folder yields no recording files, and hidden otherwise.
     */
    RelativeLayout relative;

    FloatingActionButton btnFplay;
    private LinearLayout linearMsg;

    StationsListAdapter adapter;

    private TextView txtOk;

    private ImageView iv_back;
   TextView tv_title;

    /**
     * Slide animations for the linearMsg banner: bottomUp when it appears, bottomDown when it is
     * dismissed.
     */
    private Animation bottomUp, bottomDown;

    /**
     * Filled from HistoryPref in showEditDialoge and compared there with the typed name. SetList
     * numbers its files with its own local count instead.
     */
    int count = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
         // Throws ClassCastException if the host is not a FragmentActivity. Every later use of
         // mactivity relies on this cast.
         mactivity=(FragmentActivity)context;
    }


    private SearchView searchView;

    private ImageView btnOption;

    /**
     * Options menu with About, Disclaimer and Settings. btnOption opens it; a touch on the list or
     * the root layout closes it, and so does a click on any of its items.
     */
    private LinearLayout linearOptions;

    private RelativeLayout mRelative;

    private TextView tv_About, tv_Disc, tv_Settings;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_recordings, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
         tv_title = (TextView) view.findViewById(R.id.tv_title);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh calls onRefresh, which rebuilds the list from the folder.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        LinearLayoutManager llm = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(llm);




        iv_back=(ImageView)view.findViewById(R.id.iv_back);
        searchView=(SearchView)view.findViewById(R.id.searchview);
        tv_title=(TextView)view.findViewById(R.id.tv_title);


        btnOption = (ImageView) view.findViewById(R.id.btnOption);
        linearOptions = (LinearLayout) view.findViewById(R.id.linearOption);
        linearOptions.setVisibility(View.GONE);
        mRelative = (RelativeLayout) view.findViewById(R.id.mRelative);
        tv_About = (TextView) view.findViewById(R.id.tv_About);
        tv_Disc = (TextView) view.findViewById(R.id.tv_Disc);
        tv_Settings = (TextView) view.findViewById(R.id.tv_Settings);


        // Back pops this fragment off the host's back stack and then calls the host's
        // SetFrameVisible(false).
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivity) mactivity).SetFrameVisible(false);

            }
        });

       tv_title.setText("Recording");

        bottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        bottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);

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
        // There are three outcomes. While a stream is playing, the full player opens. When a
        // player exists but is not playing, the host's mini player is toggled. When no player
        // exists yet, a hint banner slides up.
        btnFplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                        linearMsg.startAnimation(bottomUp);
                        linearMsg.setVisibility(View.VISIBLE);

                        // Hides the banner after 5000 ms, but only if OK has not closed it
                        // already, so the slide-down animation does not play twice.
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

        // Any touch on the list closes the options menu. Returning false lets the list still
        // scroll and receive clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                linearOptions.setVisibility(View.GONE);
                return false;
            }
        });


        // Returns false so the touch still reaches the views beneath the root layout.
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
                Intent intent=new Intent(mactivity, Settings.class);
                startActivity(intent);
            }
        });


        tv_About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOptions.setVisibility(View.GONE);

                Intent intent = new Intent(mactivity, AboutActivity.class);
                startActivity(intent);

            }
        });

        tv_Disc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearOptions.setVisibility(View.GONE);

                ShowDisclaimer();

            }
        });

        // Only opens the menu; closing is left to the touch listeners and the menu items.
        btnOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linearOptions.setVisibility(View.VISIBLE);


            }
        });
        // Needs searchView and tv_title, both found above. The query listener uses the adapter
        // only once SetList has created it.
        SetSearch();

        return view;
    }


    /**
     * Wires the search view to the title and to the adapter. The title hides while the search
     * field is open and returns when it closes, and each text change re-filters the rows.
     */
    public void SetSearch(){
        searchView.setQueryHint("Search");
        changeSearchViewTextColor(searchView);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tv_title.setVisibility(View.VISIBLE);
                // Closing the search restores the title. Returning false keeps SearchView's
                // default close behaviour, which clears and collapses the field.
                tv_title.setText("Recordings");
                return false;
            }
        });
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus changes, the title is shown only while the search is collapsed to its
                // icon.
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
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                tv_title.setVisibility(View.GONE);
                // The adapter is null until SetList has run once, so typing before then filters
                // nothing.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });

    }




    /**
     * Shows the disclaimer layout in a title-less dialog that a touch outside does not close; its
     * button dismisses it. Any exception while building the dialog is logged rather than thrown.
     */
    private void ShowDisclaimer() {
        try {


            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.disclaimer);
            final TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
            Button btnSend = (Button) dialog.findViewById(R.id.btnSend);


            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            Log.e("tagggg", ex.toString());
        }

    }





    /**
     * Reaches the text field inside the SearchView by the design library id search_src_text. It
     * sets white hint and text colours and a text size of 16, and relies on that id being present
     * in the view.
     */
    private void changeSearchViewTextColor(ViewGroup view) {

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete)   view.findViewById(android.support.design.R.id.search_src_text);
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
        try {
            // SetList needs the views from onCreateView and mactivity from onAttach, and both are
            // ready by now. The two checked exceptions come from building the file URL; when one
            // is caught, no rows are attached.
            SetList();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void SetList() throws MalformedURLException, UnsupportedEncodingException {
        list_stations = new ArrayList<>();

        int count = 1;
        File directory = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio");
        Log.d("directory", directory.getName());
        // listFiles returns null when the folder does not exist or cannot be read. The list then
        // stays empty and the empty view is shown.
        File[] fList = directory.listFiles();

        if (fList != null) {
            for (File file : fList) {

                if (file.isFile()) {

                    Model_Stations model = new Model_Stations();

                    String file_path = file.getAbsolutePath();
                    if (file_path.contains("*")) {
                        String radio_name = file_path.substring(file_path.indexOf("*") + 1, file_path.length());
                        model.setRadio_name(radio_name);
                    } else {
                        model.setRadio_name("Recording_" + count);
                    }
                    // Looks the file up in the media store and adds a row for it when none exists
                    // yet.
                    getAudioContentUri(mactivity, file);
                    String url = Uri.fromFile(file).toString();

                    // Passes the file: uri through java.net.URL, which accepts the file scheme. A
                    // MalformedURLException here ends SetList before any rows are attached.
                    URL fileUrl = new URL(url);

                    model.setStreaming_url(fileUrl.toString());
                    // Rec_File_Path and Radio_id both hold the absolute path. Share, delete,
                    // rename and long press all read Rec_File_Path.
                    model.setRec_File_Path(file_path);

                    model.setType("recording");
                    model.setCat_name("Recording");
                    model.setRadio_id(file_path);

                    String rectime = null;

                    try {
                        // getDuration throws when the file cannot be read as media or has no
                        // duration. The row then gets an empty time instead of ending the scan.
                        rectime = getDuration(file_path);

                        model.setRadio_rec_time(rectime);

                    } catch (Exception ex) {

                        Log.e("RECording", ex.toString());
                        model.setRadio_rec_time("");
                    }

                    model.setType("recording");
                    list_stations.add(model);
                    count++;

                }

            }
        }
        // Shows the relative layout when no recordings were found; otherwise hides it. Either way
        // the adapter is built anew, so no row of an earlier list stays on screen.
        if (list_stations == null) {
            relative.setVisibility(View.VISIBLE);
        } else if (list_stations.isEmpty()) {
            relative.setVisibility(View.VISIBLE);
            SetMyStationsList();
        } else {
            relative.setVisibility(View.GONE);
            SetMyStationsList();
        }
    }

    /**
     * Returns the media store content uri whose DATA column equals the file's absolute path. When
     * no row matches and the file exists, it inserts a row holding only that path and returns the
     * new uri. When the file is missing, or the insert throws IllegalArgumentException, it returns
     * null. The cursor is closed before returning.
     */
    public static Uri getAudioContentUri(Context context, File audiofile) {
        Uri uri = null;
        String filePath = audiofile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The _ID column is requested in the projection, so getColumnIndex finds it; the id is
            // then appended to the collection uri.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (audiofile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, filePath);
            // From SDK 30 on the media store refuses a DATA path from the app; the uri then stays null.
            try {
                uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) cursor.close();
        return uri;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the screen comes back, this restarts the host's progress handler only if a
        // recording is playing and no handler is flagged active, so a running handler is not
        // started a second time.
        if (!Constant.IS_HANDLER_ACTIVE && Constant.IS_PLAYING && Constant.FROM.equalsIgnoreCase("recording")) {
            ((HomeActivity) mactivity).StartHandler();
            Log.d("recording", "Handler Started in OnResume");
        }
    }

    /**
     * Stops the refresh spinner, reverses list_stations in place and attaches a fresh adapter
     * built on it. Because the adapter snapshots the reversed list into temp, clearing a search
     * restores this reversed order.
     */
    public void SetMyStationsList() {
        refreshLayout.setRefreshing(false);
        ReverseList();
        adapter = new StationsListAdapter(list_stations);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    /**
     * Reverses list_stations in place through a temporary copy and keeps the same list object; [a,
     * b, c] becomes [c, b, a].
     */
    public void ReverseList() {
        List<Model_Stations> temp = new ArrayList<>();
        temp.addAll(list_stations);
        list_stations.clear();

        for (int i = temp.size() - 1; i >= 0; i--) {
            list_stations.add(temp.get(i));
        }
    }


    @Override
    public void onRefresh() {
        // Shows the spinner; SetMyStationsList turns it off once the list has been rebuilt.
        refreshLayout.setRefreshing(true);
        try {
            SetList();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * list is the fragment's list_stations object itself, and temp is a copy taken at
     * construction, from which a delete also removes its row. filter rewrites list, which also
     * rewrites list_stations, so the click handlers that index list_stations by adapter position
     * see the filtered rows.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<Model_Stations> list;
        List<Model_Stations> temp;

        StationsListAdapter(List<Model_Stations> list_stations) {
            this.list = list_stations;
            this.temp = new ArrayList<>();
            // Every filter call rebuilds list from this snapshot, so a query never narrows an
            // already narrowed result.
            temp.addAll(list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_list_item, parent, false);
            StationViewHolder svh = new StationViewHolder(view);
            return svh;
        }

        @Override
        public void onBindViewHolder(final StationViewHolder holder, int position) {
            // holder.name keeps the name shown for this row.
            holder.name = list.get(position).getRadio_name();
            holder.tv_radio_name.setText(holder.name);

            holder.tv_category_name.setText(list.get(position).getRadio_rec_time());
            // The drawable is set first and then replaced by the bitmap decoded from the asset. If
            // the asset cannot be opened, is stays null, decodeStream returns null, and
            // setImageBitmap clears the image.
            holder.iv_radio_image.setImageResource(R.drawable.app_icon_sahib);
            InputStream is = null;

            Model_Stations model = list_stations.get(position);
            AssetManager assets = getContext().getAssets();
            try {
                is = assets.open("image/app_icon_sahib.png");
                // Records the asset path on the model; a row click later copies it into
                // Constant.IMAGE_URL.
                model.setRadio_image("image/app_icon_sahib.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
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
            // Follows list, so the count shrinks after a filter or a delete.
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name, tv_category_name;
            ImageView iv_radio_image, iv_delete, iv_share, iv_download;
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
                // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                iv_download.setVisibility(View.INVISIBLE);
                iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearOptions.setVisibility(View.GONE);
                        // getAdapterPosition gives the row's current place in list; after a
                        // filter, that is its place among the matches.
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
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearOptions.setVisibility(View.GONE);
                        int pos = getAdapterPosition();
                        final Model_Stations stations = list.get(pos);
                        // The position is passed on to the confirm dialog, which deletes only if
                        // YES is pressed.
                        showDialogForDelete(pos);
                    }
                });

                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        linearOptions.setVisibility(View.GONE);
                       int pos = getAdapterPosition();
                        // list_stations and list are the same object, so pos indexes the same row
                        // in either.
                        String filename = list_stations.get(pos).getRec_File_Path();
                        Log.d("filepath", filename);
                        // Assumes the row root is a RelativeLayout whose children at index 1 and 2
                        // are the name and time TextViews. A different row layout would make these
                        // casts fail.
                        RelativeLayout layout = (RelativeLayout) v;
                        View nameChild = layout.getChildAt(1);
                        View timeChild = layout.getChildAt(2);
                        TextView txtv = (TextView) timeChild;
                        TextView txtn = (TextView) nameChild;
                        String time = txtv.getText().toString();
                        showEditDialoge(filename, pos, "=" + time, txtn);
                        // The long press is consumed, so the row's click (playback) does not follow.
                        return true;
                    }
                });

                // Starts playback of this recording. It stops any running player and its service,
                // publishes the row through the Constant fields, and restarts RadiophonyService
                // with the model. It then starts the notification service, saves the whole list
                // through ListPreference and updates the host's controls.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linearOptions.setVisibility(View.GONE);
                        // The stored list is cleared here, before the new list is saved further
                        // down.
                        ListPreference.getInstance(mactivity).clear();
                        int pos = getAdapterPosition();

                        if (RadiophonyService.exoPlayer != null) {
                            RadiophonyService.exoPlayer.stop();
                            mactivity.stopService(new Intent(mactivity, RadiophonyService.class));

                        }
                        Model_Stations model = list_stations.get(pos);
                        Constant.IS_PLAYING = true;
                        Constant.STREAMING_URL = list_stations.get(pos).getStreaming_url();
                        Constant.IMAGE_URL = list_stations.get(pos).getRadio_image();
                        Constant.RADIO_STATION_NAME = list_stations.get(pos).getRadio_name();
                        Constant.IS_RECORDING = true;
                        Constant.CURRENT_POSITION = pos;
                        // onResume reads FROM to decide whether to restart the handler.
                        Constant.FROM = "recording";
                        Constant.ARTIST_NAME = "Recording";

                        mactivity.startService(new Intent(mactivity, RadiophonyService.class));

                        RadiophonyService.initialize(mactivity, list_stations.get(pos), 1);
                        mactivity.startService(new Intent(mactivity, Notification_Service.class));
                        ListPreference.getInstance(mactivity).SaveList(mactivity, list_stations);
                        ((HomeActivity) mactivity).SetPlayPause();
                        ((HomeActivity) mactivity).SetPlayerVisible(true);
                        ((HomeActivity) mactivity).SetStationList(list_stations);
                        ((HomeActivity) mactivity).StartHandler();
                        // Set after StartHandler, so that onResume does not start a second
                        // handler.
                        Constant.IS_HANDLER_ACTIVE = true;
                        long current_time = ((HomeActivity) mactivity).GetCurrentTime();
                        // Stores the host's current play time on the model once playback has been
                        // started.
                        model.setCurrent_time(current_time);
                    }
                });
            }



        }

        /**
         * Opens the rename dialog, prefilled with the row's shown name. The old path goes into
         * Constant.DOWNLOAD_PATH and the target folder into Constant.FILE_PATH, and the Yes
         * handler reads both when pressed. The renamed file is FILE_PATH + '*' + name + '.mp3',
         * where name is the typed text with '.mp3' removed. Typing 'Show.mp3' or 'Show' both give
         * '*Show.mp3' and the row name 'Show.mp3', which SetList reads back from after the '*'.
         */
        private void showEditDialoge(String oldfile_path, final int pos, String time, final TextView txtName) {
            Constant.DOWNLOAD_PATH = oldfile_path;
            // Loads the saved count into the fragment field before the Yes handler compares the
            // typed name against it.
            count = HistoryPref.getInstance(mactivity).getCount();
            final Dialog dialog = new Dialog(mactivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.recording_dialog);
            final EditText et_filename = (EditText) dialog.findViewById(R.id.et_filename);

            TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
            TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);
            et_filename.setText(list_stations.get(pos).getRadio_name());
            File folder = new File(Environment.getExternalStorageDirectory() + "/SahibPunjabiRadio");
            Constant.FILE_PATH = folder.getAbsolutePath() + "/";
            dialog.show();
            tv_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The typed name is compared case-insensitively with 'Recording_' plus the
                    // saved count; either branch then renames by the same steps.
                    if (et_filename.getText().toString().equalsIgnoreCase("Recording_" + count)) {
                        String name = et_filename.getText().toString().replace(".mp3", "");
                        File oldfile = new File(Constant.DOWNLOAD_PATH);
                        File newfile = new File(Constant.FILE_PATH + "*" + name + ".mp3");
                        Log.d("oldfile", oldfile.getAbsolutePath());
                        Log.d("newfile", newfile.getAbsolutePath());

                        // A name another file already has is refused, as renameTo would replace it.
                        if (!newfile.exists() && oldfile.renameTo(newfile)) {
                            // The model is pointed at the new path and url only after a successful
                            // rename, so a failed rename leaves the row playing the old file.
                            list_stations.get(pos).setRadio_name(name + ".mp3");
                            String url = Uri.fromFile(newfile).toString();
                            list_stations.get(pos).setStreaming_url(url);
                            list_stations.get(pos).setRec_File_Path(newfile.getAbsolutePath());

                            Toast.makeText(mactivity, "File Saved..", Toast.LENGTH_SHORT).show();
                        } else {
                            System.out.println("Sorry! the file can't be renamed");
                        }
                        // The shown name is refreshed from the model whether or not the rename
                        // worked; after a failure it shows the old name again.
                        txtName.setText(list_stations.get(pos).getRadio_name());
                        dialog.dismiss();

                    } else {
                        String name = et_filename.getText().toString().replace(".mp3", "");
                        File oldfile = new File(Constant.DOWNLOAD_PATH);
                        File newfile = new File(Constant.FILE_PATH + "*" + name + ".mp3");
                        Log.d("oldfile", oldfile.getAbsolutePath());
                        Log.d("newfile", newfile.getAbsolutePath());

                        // A name another file already has is refused, as renameTo would replace it.
                        if (!newfile.exists() && oldfile.renameTo(newfile)) {
                            list_stations.get(pos).setRadio_name(name + ".mp3");
                            String url = Uri.fromFile(newfile).toString();
                            list_stations.get(pos).setStreaming_url(url);
                            list_stations.get(pos).setRec_File_Path(newfile.getAbsolutePath());

                            Toast.makeText(mactivity, "File Saved..", Toast.LENGTH_SHORT).show();
                        } else {
                            System.out.println("Sorry! the file can't be renamed");
                        }
                        txtName.setText(list_stations.get(pos).getRadio_name());
                        dialog.dismiss();

                    }
                }
            });
            tv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }


        /**
         * Asks before deleting. YES deletes the file if it is a regular file, removes the model
         * from list_stations by position and the same object from temp, so a later search does not
         * bring the row back, then redraws all rows.
         */
        private void showDialogForDelete(final int pos) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mactivity);

            // Setting Dialog Title
            alertDialog.setTitle("Confirm Delete...");

            // Setting Dialog Message
            alertDialog.setMessage("Are you sure, do you want delete this file?");

            // On pressing YES button
            alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    File mFile = new File(list_stations.get(pos).getRec_File_Path());
                    if (mFile.isFile())
                        mFile.delete();

                    // remove(int) returns the removed model, and temp.remove(Object) then drops
                    // that same object from the snapshot.
                    temp.remove(list_stations.remove(pos));
                    notifyDataSetChanged();
                }
            });
            // on pressing cancel button
            alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }

        /**
         * Lower-cases the query with the default locale and rebuilds list from temp. An empty
         * query restores all rows; otherwise only rows whose lower-cased name contains the query
         * remain. Typing 'rec' keeps 'Recording_2' and drops 'Show.mp3'.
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
    }

    /**
     * Reads the duration in milliseconds and formats it as minutes:seconds. Minutes are padded to
     * two digits only when below 10, and seconds below 10 are padded too. For 125000 ms, seconds
     * are (125000 % 60000) / 1000 = 5 and minutes are 2, giving '02:05'. 725000 ms gives '12:05',
     * and 6000000 ms gives '100:00'. A file without a readable duration throws.
     */
    public static String getDuration(String filePath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(filePath);
        // Get the file duration
        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.v("time", duration);
        long dur = Long.parseLong(duration);
        String seconds = String.valueOf((dur % 60000) / 1000);
        Log.v("seconds", seconds);
        String minutes = String.valueOf(dur / 60000);
        String out = minutes + ":" + seconds;
        if (seconds.length() == 1) {
            out = (minutes.length() == 1 ? "0" + minutes : minutes) + ":0" + seconds;

        } else if (minutes.length() == 1) {
            out = "0" + minutes + ":" + seconds;

        } else {
            out = minutes + ":" + seconds;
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
     * Returns the raw duration in milliseconds. It throws on unreadable files in the same way as
     * getDuration.
     */
    public static long getLongDuration(String filePath) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(filePath);
        // Get the file duration
        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.v("time", duration);
        long dur = Long.parseLong(duration);
        // release() declares IOException from API 29 on.
        try {
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dur;
    }

}
