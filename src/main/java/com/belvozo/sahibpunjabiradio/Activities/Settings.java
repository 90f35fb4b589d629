/*
 * Settings screen that shows the user's options, writes each change to preferences, and can
 * download the station and category lists for offline use. In onCreate the switches are set from
 * MyPreference flags (1 means on) before SetListners attaches their listeners, so that first
 * setChecked pass writes nothing back. Turning the links switch on runs a chain: CallApi fetches
 * stations, Savelinks stores them off the UI thread, CallCatApi fetches categories, and SaveCats
 * stores them and sets the link and saved flags. The two progress dialogs and the intent field are
 * shared across these callbacks. The equalizer and sleep-timer entries may show an interstitial ad
 * before opening their screen.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Model.Model_Category;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;
import com.belvozo.sahibpunjabiradio.downloader.db.AddCatDao;
import com.belvozo.sahibpunjabiradio.downloader.db.AddStationDao;
import com.belvozo.sahibpunjabiradio.downloader.db.DownloadDao;
import com.belvozo.sahibpunjabiradio.downloader.db.RunningDao;
import com.belvozo.sahibpunjabiradio.downloader.model.Downloader;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity {
    Switch switch_push, switch_rec, switch_auto, switch_link;
    ImageView iv_back;
    TextView tv_equalizer, tv_sleep_timer;
    /**
     * Screen picked by the last tap on equalizer or sleep timer; onAdClosed starts it, so it must
     * be set before interstitialAd.show() is called.
     */
    Intent intent;
    InterstitialAd interstitialAd;
    AdRequest adRequest1;
    RadioGroup rd_group;
    RadioButton rd_sdcard,rd_internal;
    List<Model_Stations> list_stations;
    DownloadDao dao;
    private Downloader downloader,runningDownloader;
    AddStationDao stationDao;
    private List<Model_Category> list_cat;
    private AddCatDao catDao;
    private RunningDao rdao;
    /**
     * progressDialog1 covers the station fetch; Savelinks.onPreExecute dismisses it and shows
     * progressDialog, which stays up through the category fetch and save.
     */
    private ProgressDialog progressDialog,progressDialog1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        // The DAOs are built first because the listeners and network callbacks below all write
        // through them.
        dao=new DownloadDao(this);
        rdao=new RunningDao(this);
        stationDao=new AddStationDao(this);
        catDao=new AddCatDao(this);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        switch_push=(Switch)findViewById(R.id.switch_push);
        switch_rec=(Switch)findViewById(R.id.switch_recor);
        switch_auto=(Switch)findViewById(R.id.switch_auto);
        switch_link=(Switch)findViewById(R.id.switch_link);
        rd_group=(RadioGroup)findViewById(R.id.rd_group);
        rd_sdcard=(RadioButton)findViewById(R.id.rd_sdcard);
        rd_internal=(RadioButton)findViewById(R.id.rd_internal);

        // Decides by the checked button's text, not its id: "Sd Card" (any case) saves "sdcard"
        // only when storage is ready, and any other button saves "internal".
        rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id=  group.getCheckedRadioButtonId();
                RadioButton rb=(RadioButton)group.findViewById(id);
                if(rb.getText().toString().equalsIgnoreCase("Sd Card")){
                    // Primary storage that is mounted but emulated or built in counts as no SD
                    // card, because it must also be removable.
                    Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&&
                            Environment.isExternalStorageRemovable();
                    Log.d("sdcard",""+Environment.isExternalStorageRemovable());
                    Log.d("emulated",""+Environment.isExternalStorageEmulated());
                    if(isSDPresent){
                        HistoryPreference.getInstance(Settings.this).SaveStoragePref("sdcard");
                    }
                    else {
                        // No storage value is saved here; the Alert's OK button decides.
                        Alert();
                    }
                }
                else {
                    HistoryPreference.getInstance(Settings.this).SaveStoragePref("internal");
                }
            }
        });

        // Only the exact value 1 turns a switch on; any other stored number leaves it off.
        if(MyPreference.getInstance(this).getCount()==1){
            switch_push.setChecked(true);
        }
        else {
            switch_push.setChecked(false);
        }

        if(MyPreference.getInstance(this).getRecor()==1){
            switch_rec.setChecked(true);
            Log.e("tagggg","Switch is checked");
        }
        else {
            switch_rec.setChecked(false);
            Log.e("tagggg","Switch is not checked");
        }

        if(MyPreference.getInstance(this).getLink()==1){
            switch_link.setChecked(true);
            Log.e("tagggg","Switch link is checked");
        }
        else {
            switch_link.setChecked(false);
            Log.e("tagggg","Switch link is not checked");
        }

        if(MyPreference.getInstance(this).getReplay()==1){
            switch_auto.setChecked(true);
            Log.e("tagggg","Switch auto is checked");
        }
        else {
            switch_auto.setChecked(false);
            Log.e("tagggg","Switch auto is not checked");
        }


        tv_equalizer=(TextView)findViewById(R.id.tv_equalizer);
        tv_sleep_timer=(TextView)findViewById(R.id.tv_sleep_timer);
        // Must stay after the setChecked calls above, or restoring the saved state would fire the
        // listeners and write the same values back.
        SetListners();
        LoadAd();
        LoadInterstitial();
    }
    /**
     * Shows a dialog with only an OK button, which falls back to internal storage.
     */
    public void Alert(){
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                Settings.this);

        // Setting Dialog Title
        alertDialog2.setTitle("Message");

        // Setting Dialog Message
        alertDialog2.setMessage("SD Card Not Available");


        // Setting Positive "OK" Button
        alertDialog2.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                       HistoryPreference.getInstance(Settings.this).SaveStoragePref("internal");
                       // Checking this button fires the group listener again, which saves
                       // "internal" a second time with the same result.
                       rd_internal.setChecked(true);




                    }
                });

        // Showing Alert Message
        alertDialog2.show();
    }
    /**
     * One interstitial per activity; its first ad is requested here, and each close requests the
     * next.
     */
    public void LoadInterstitial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstetial_ads_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The next ad is requested before leaving, so a later tap may find one ready; then
                // the screen held in intent opens.
                requestNewInterstitial();
                startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        requestNewInterstitial();
    }


    /**
     * Each call builds a fresh request and replaces adRequest1.
     */
    public void requestNewInterstitial() {
        adRequest1 = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest1);

    }
    public void SetListners(){

        // Each switch below writes 1 when turned on and 0 when turned off to its own MyPreference
        // key.
        switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MyPreference.getInstance(Settings.this).setCount(1);
                }
                else {
                    MyPreference.getInstance(Settings.this).setCount(0);
                }
            }
        });

        switch_rec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MyPreference.getInstance(Settings.this).setRecor(1);
                }
                else {
                    MyPreference.getInstance(Settings.this).setRecor(0);
                }
            }
        });


        switch_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    MyPreference.getInstance(Settings.this).setReplay(1);
                }
                else {
                    MyPreference.getInstance(Settings.this).setReplay(0);
                }
            }
        });

        tv_equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(Settings.this,EqualizerActivity.class);
                // With no-ads set, or no interstitial loaded, the screen opens at once. Otherwise
                // it opens only after the interstitial closes.
                if(HistoryPref.getInstance(Settings.this).GetNoAds() || !interstitialAd.isLoaded()){
                    startActivity(intent);
                }
                else {
                    interstitialAd.show();
                }

            }
        });

        tv_sleep_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent=new Intent(Settings.this,SleeperActivity.class);
                // Same gate as the equalizer: no-ads on, or no ad loaded yet, opens the screen at
                // once.
                if(HistoryPref.getInstance(Settings.this).GetNoAds() || !interstitialAd.isLoaded()){
                    startActivity(intent);
                }
                else {
                    interstitialAd.show();
                }

            }
        });


        // Turning on needs a network; turning off deletes the stored offline data.
        switch_link.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(isNetworkConnected()){
                        progressDialog1 = new ProgressDialog(Settings.this);
                        progressDialog1.setMessage("Please Wait");
                        progressDialog1.show();
                        progressDialog1.setCancelable(false);
                        // The returned list is not used on this path.
                        stationDao.Getdata();
                        // A saved flag of 0 means no download has finished yet, so the fetch
                        // starts without asking; otherwise the user confirms a refresh.
                        if(MyPreference.getInstance(Settings.this).isSaved()== 0){
                            Handler handler=new Handler();
                            // The 10 ms delay runs CallApi after this listener returns and the
                            // progress dialog is on screen.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CallApi();
                                }
                            },10);
                        }
                        else {
                            new AlertDialog.Builder(Settings.this)
                                    .setMessage("You want to download and refresh offline station list")
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Handler handler=new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CallApi();
                                                }
                                            },10);
                                            // The link flag is set to 1 at once, before the fetch
                                            // ends; SaveCats sets it again on success.
                                            MyPreference.getInstance(Settings.this).setLink(1);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (progressDialog1 != null && progressDialog1.isShowing()) {
                                                progressDialog1.dismiss();
                                            }
                                            MyPreference.getInstance(Settings.this).setLink(0);
                                            // The switch is still on here, so this call fires the
                                            // off branch below, which also deletes the stored
                                            // stations and categories.
                                            switch_link.setChecked(false);
                                        }
                                    })
                                    .show();
                        }

                    }
                    else {
                        Toast.makeText(Settings.this, "No internet connection", Toast.LENGTH_SHORT).show();
                        // This also re-enters the listener with isChecked false and runs the off
                        // branch.
                        switch_link.setChecked(false);
                        MyPreference.getInstance(Settings.this).setLink(0);
                    }
                }
                else {

                    // Reached by a user turning the switch off and by every setChecked(false) made
                    // while it is on, such as after a failed fetch. Stations are deleted only when
                    // some are stored; categories are deleted every time.
                    List<Model_Stations> stored_stations = stationDao.Getdata();
                    if (stored_stations == null || stored_stations.size() <= 0) {

                    }
                    else {
                        stationDao.DeleteData();
                    }
                    catDao.DeleteData();
                    MyPreference.getInstance(Settings.this).setLink(0);
                }
            }
        });
    }

    /**
     * Only calls the default, which finishes the activity; the back icon also comes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Initialises MobileAds with the banner unit id string. With no-ads set, the banner is neither
     * shown nor loaded and keeps its layout visibility.
     */
    public void LoadAd(){
        MobileAds.initialize(getApplicationContext(),getResources().getString(R.string.banner_ad_unit_id));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if(HistoryPref.getInstance(this).GetNoAds()){

        }
        else {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(adRequest);
        }
    }
    /**
     * Fetches every station as JSON and turns each entry of the "Sahib Radio App" array into a
     * Model_Stations. An entry missing any of the nine fields is skipped by the inner catch, and a
     * missing array leaves the list empty. Success always starts Savelinks, because the list is
     * never null after it is created.
     */
    public   void CallApi()
    {

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.SEARCH_API_URL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                list_stations = new ArrayList<>();
                list_stations.clear();
                try {
                    JSONArray arr = response.getJSONArray("Sahib Radio App");

                    for (int i = 0; i < arr.length(); i++) {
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
                            String radio_fav = obj.getString("radio_fav");
                            Model_Stations model = new Model_Stations();
                            model.setRadio_id(radio_id);
                            model.setCat_id(cat_id);
                            model.setRadio_name(radio_name);
                            model.setStreaming_url(radio_url);
                            model.setRadio_image(logo);
                            model.setRadio_rec(radio_rec);
                            model.setCat_name(category_name);
                            model.setRadio_Fav(radio_fav);
                            model.setType(category_type);

                            // Runs before getStatusByUrl so that a file already on disk is
                            // recorded with status 2 first, and this model then reads that status.
                            checkFile(radio_name, radio_url);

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
                if (list_stations != null)
                {
                    // On API 11 and later the thread-pool executor lets this run beside other
                    // AsyncTasks instead of waiting in the default serial queue.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    {
                        new Savelinks().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        new Savelinks().execute();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // progressDialog1 is still showing on this path because Savelinks never started.
                progressDialog1.dismiss();
                Toast.makeText(Settings.this, "Links not saved", Toast.LENGTH_SHORT).show();
                // Turning the switch off here runs the listener's off branch and clears stored
                // data.
                switch_link.setChecked(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An answer that is not JSON fails as an error does.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });


    }
    /**
     * Looks for an mp3 named after the station in a fixed folder on external storage. For name
     * "Live" the path ends in /SahibPunjabiRadio/Offline podcast/Live.mp3. If it exists and the
     * URL is already in DownloadDao, the row's status becomes 2; otherwise new rows are saved in
     * both DownloadDao and RunningDao. If there is no file, nothing is written.
     */
    private void checkFile(String name, String url) {
        File file =new File(Environment.getExternalStorageDirectory()
                + "/SahibPunjabiRadio/Offline podcast/" + name + ".mp3");

        if (file.exists()){

            if (dao.exist(url))
            {
                dao.updateStatusByUrl(url, 2);
            } else
            {
                downloader = new Downloader();
                downloader.setName(name);
                downloader.setUrl(url);
                downloader.setSavedPath(file.getAbsolutePath());
                downloader.setStatus(2);
                dao.save(downloader);
                // The running row carries only URL and name, not path or status.
                runningDownloader=new Downloader();
                runningDownloader.setUrl(url);
                runningDownloader.setName(name);
                rdao.save(runningDownloader);

            }
        }
    }
    /**
     * Runs on the background thread; any exception is only logged, so Savelinks still goes on to
     * fetch categories after a failed write.
     */
    private void Writedata(){
        if(list_stations==null){
        }else {
            try {
                stationDao.add_data(list_stations);
            }
            catch (Exception ex){
                Log.e("error",ex.toString());
            }
        }
    }
    /**
     * Swaps dialogs on the UI thread, writes stations in the background, then starts the category
     * fetch back on the UI thread.
     */
    private class Savelinks extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog1.dismiss();
            progressDialog = new ProgressDialog(Settings.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.show();
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Writedata();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            CallCatApi();
            super.onPostExecute(aVoid);
        }
    }
    /**
     * True when the system reports any active network.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }
    /**
     * Fetches all categories from the same "Sahib Radio App" array key, reading category_name,
     * cid, category_image and category_type. Entries missing a field are skipped, and success
     * always starts SaveCats.
     */
    public   void CallCatApi()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.ALL_CATEGORY, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                list_cat = new ArrayList<>();
                list_cat.clear();
                try {
                    JSONArray arr = response.getJSONArray("Sahib Radio App");

                    for (int i = 0; i < arr.length(); i++) {
                        try {

                            JSONObject obj = arr.getJSONObject(i);
                            String cat_name= obj.getString("category_name");
                            String cat_id = obj.getString("cid");
                            String logo = obj.getString("category_image");
                            String type=obj.getString("category_type");


                            Model_Category model = new Model_Category();
                            model.setCat_name(cat_name);
                            model.setCat_id(cat_id);
                            model.setCat_image_url(logo);
                            model.setCat_type(type);
                            list_cat.add(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                if (list_cat != null)
                {
                      // Plain execute queues this on the default serial executor.
                      new SaveCats().execute();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // progressDialog is the one showing now, since Savelinks already dismissed
                // progressDialog1.
                progressDialog.dismiss();
                Toast.makeText(Settings.this, "Links not saved", Toast.LENGTH_SHORT).show();
                // Fires the switch's off branch, which deletes the stations just saved by
                // Savelinks.
                switch_link.setChecked(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });


    }
    /**
     * Last step of the chain: after the write, closes the dialog and sets both flags to 1, so the
     * next turn-on asks before refreshing.
     */
    private class SaveCats extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            WriteCats();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            Toast.makeText(Settings.this, "Links saved", Toast.LENGTH_SHORT).show();
            MyPreference.getInstance(Settings.this).setLink(1);
            MyPreference.getInstance(Settings.this).setSaved(1);
            super.onPostExecute(aVoid);
        }
    }
    /**
     * Same as Writedata for categories: errors are logged and SaveCats still reports "Links
     * saved".
     */
    private void WriteCats(){
        if(list_cat==null){
        }else {
            try {
                catDao.add_data(list_cat);

            }
            catch (Exception ex){
                Log.e("error",ex.toString());
            }
        }
    }
}
