/*
 * Settings screen that loads the push, recording and auto-replay switches from MyPreference and
 * writes the recording and auto-replay switches back as 1 or 0 when they are toggled. It also
 * stores the chosen recording storage, "sdcard" or "internal", through HistoryPreference. The
 * equalizer and sleep-timer rows open their activities, showing a preloaded interstitial first
 * unless HistoryPref reports no-ads or the ad has not loaded yet. The target Intent is kept in a
 * field so the ad-closed callback can start it afterwards. The back button either restarts
 * PlayerActivity or pops this fragment inside HomeActivity, depending on the "Player" argument.
 */
package com.belvozo.sahibpunjabiradio.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.EqualizerActivity;
import com.belvozo.sahibpunjabiradio.Activities.HomeActivity;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Activities.SleeperActivity;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPreference;
import com.belvozo.sahibpunjabiradio.Utility.MyPreference;

public class Fragment_Settings extends Fragment implements View.OnClickListener{

     Switch switch_push, switch_rec, switch_auto;

    ImageView iv_back;
    TextView tv_equalizer, tv_sleep_timer;
    /**
     * True only when the "Player" argument was passed as true; it decides how the back button
     * leaves this screen, and stays false when no arguments are given.
     */
    boolean fromPlayer;

    RadioGroup rd_group;
    RadioButton rd_sdcard, rd_internal;

    public Fragment_Settings() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Host activity captured in onAttach; every preference, dialog and ad call here uses it, so it
     * must be set before onCreateView runs.
     */
    FragmentActivity mactivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mactivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Without arguments fromPlayer keeps its default false, so the back button takes the
        // HomeActivity branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromPlayer = bundle.getBoolean("Player", false);

        }

        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the player, the hosting activity is closed and PlayerActivity is started
                // fresh instead of popping a fragment.
                if(fromPlayer == true){
                    mactivity.finish();
                    startActivity(new Intent(mactivity, PlayerActivity.class));

                }else {
                    ((HomeActivity)mactivity).getSupportFragmentManager().popBackStack();
                    ((HomeActivity)mactivity).SetFrameVisible(false);
                }
            }
        });
        switch_push = (Switch) view.findViewById(R.id.switch_push);
        switch_rec = (Switch) view.findViewById(R.id.switch_recor);
        switch_auto = (Switch) view.findViewById(R.id.switch_auto);
        rd_group = (RadioGroup) view.findViewById(R.id.rd_group);
        rd_sdcard = (RadioButton) view.findViewById(R.id.rd_sdcard);
        rd_internal = (RadioButton) view.findViewById(R.id.rd_internal);
        // Fires on every check change, including when the OK button in Alert checks rd_internal
        // from code, which then saves "internal" again through the else branch.
        rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = group.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) group.findViewById(selectedId);
                // The choice is matched by the button's visible text, ignoring case, so any label
                // other than "Sd Card" is treated as internal storage.
                if(radioButton.getText().toString().equalsIgnoreCase("Sd Card")){
                    // An SD card counts as present only when primary external storage is both
                    // mounted and removable; storage that is mounted but not removable, such as
                    // emulated storage, fails this test.
                    Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) &&
                            Environment.isExternalStorageRemovable();

                    Log.d("sdcard",""+ android.os.Environment.isExternalStorageRemovable());
                    Log.d("emulated",""+ android.os.Environment.isExternalStorageEmulated());
                    if(isSDPresent){
                        HistoryPreference.getInstance(mactivity).SaveStoragePref("sdcard");
                    }else{
                        // No preference is written on this path; only the dialog's OK button saves
                        // "internal", so rd_sdcard stays checked until then.
                        Alert();
                    }
                }else{
                    HistoryPreference.getInstance(mactivity).SaveStoragePref("internal");
                }
            }
        });

        // Stored values are compared with 1, so any other value, such as 0, shows the switch off.
        // These setChecked calls run before SetListners attaches the change listeners, so filling
        // in the switches does not write back to MyPreference.
        if (MyPreference.getInstance(mactivity).getCount() == 1) {
            switch_push.setChecked(true);
        } else {
            switch_push.setChecked(false);
        }
        if (MyPreference.getInstance(mactivity).getRecor() == 1) {
            switch_rec.setChecked(true);
            Log.e("tagggg", "Switch is checked");

        } else {
            switch_rec.setChecked(false);
            Log.e("tagggg", "Switch is not checked");

        }
        if (MyPreference.getInstance(mactivity).getReplay() == 1) {
            switch_auto.setChecked(true);
            Log.e("tagggg", "Switch auto is checked");

        } else {
            switch_auto.setChecked(false);
            Log.e("tagggg", "Switch auto is not checked");

        }

        tv_equalizer = (TextView) view.findViewById(R.id.tv_equalizer);
        tv_sleep_timer = (TextView) view.findViewById(R.id.tv_sleep_timer);
        // Must run after the views above are found, since it attaches listeners to the switches
        // and to both text rows.
        SetListners();

        // Starts loading the first interstitial now so that it may be ready by the time a row is
        // tapped.
        LoadInterstitial();

        return view;
    }

    /**
     * Shown when "Sd Card" is selected but no mounted removable storage exists; confirming falls
     * back to internal storage both in the preference and in the radio group.
     */
    public void Alert(){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mactivity);

        alertDialog.setTitle("Message");

        alertDialog.setMessage("SD Card Not Available");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HistoryPreference.getInstance(mactivity).SaveStoragePref("internal");
                // Checking rd_internal also triggers the group listener, which saves "internal" a
                // second time.
                rd_internal.setChecked(true);

            }
        });

        alertDialog.show();
    }

    InterstitialAd interstitialAd;
    AdRequest adRequest;

    /**
     * Creates the interstitial with the ad unit id from resources and registers a listener;
     * onAdClosed is the only callback with work of its own. Reading resources requires the
     * fragment to be attached.
     */
    public void LoadInterstitial() {

        interstitialAd = new InterstitialAd(mactivity);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstetial_ads_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads the next ad for a later tap, then opens the destination chosen in onClick;
                // intent is always assigned there before show() is called, so it is set when this
                // runs.
                requestNewInterstitial();
                startActivity(intent);

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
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
     * Builds a default request with no extra parameters and loads it into interstitialAd, which
     * LoadInterstitial must have created first.
     */
    public void requestNewInterstitial() {

        adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }



    public void SetListners() {
        switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            }

        });
        switch_rec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores 1 or 0, matching the == 1 check used when the screen is built.
                if (isChecked) {
                    MyPreference.getInstance(mactivity).setRecor(1);
                } else {
                    MyPreference.getInstance(mactivity).setRecor(0);
                }

            }

        });
        switch_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MyPreference.getInstance(mactivity).setReplay(1);
                } else {
                    MyPreference.getInstance(mactivity).setReplay(0);
                }

            }

        });
        // Both rows are routed to onClick below, which tells them apart by view identity.
        tv_equalizer.setOnClickListener(this);
        tv_sleep_timer.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Destination chosen by the latest onClick; onAdClosed reads it to open the activity after the
     * ad is dismissed.
     */
    Intent intent;

    @Override
    public void onClick(View view) {
        if (view == tv_equalizer) {
            intent = new Intent(mactivity, EqualizerActivity.class);
            // Opens the activity immediately when the no-ads flag is set or no ad has loaded;
            // otherwise it shows the ad and leaves the launch to onAdClosed. For example, tapping
            // the equalizer before the first load completes starts EqualizerActivity directly.
            if(HistoryPref.getInstance(mactivity).GetNoAds() || !interstitialAd.isLoaded()){
                startActivity(intent);
            }else{
                interstitialAd.show();
            }
        }
        // A separate if rather than an else, which behaves the same because a tap comes from only
        // one view.
        if (view == tv_sleep_timer) {
            intent = new Intent(mactivity, SleeperActivity.class);
            if(HistoryPref.getInstance(mactivity).GetNoAds() || !interstitialAd.isLoaded()){
                startActivity(intent);
            }else {
                interstitialAd.show();
            }
        }

    }

}
