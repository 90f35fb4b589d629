package com.belvozo.sahibpunjabiradio.Activities;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the presets of the output mix's equalizer. The chosen one is applied and its position
 * saved, and the saved one is applied again whenever the screen opens.
 */
public class EqualizerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /** Kept for the whole process, so the preset stays applied after the screen closes. */
    public static Equalizer mEqualizer;
    ListView lv_presets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        lv_presets = (ListView) findViewById(R.id.lv_presets);
        try {
            if (mEqualizer == null) {
                // Session 0 is the output mix, so the preset applies to whatever the player plays.
                mEqualizer = new Equalizer(0, 0);
                mEqualizer.setEnabled(true);
            }
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.equalizer_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        List<String> presets = new ArrayList<>();
        for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
            presets.add(mEqualizer.getPresetName(i));
        }
        lv_presets.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, presets));
        lv_presets.setOnItemClickListener(this);
        int saved = HistoryPref.getInstance(this).GetSavedPreset();
        if (saved < presets.size()) {
            lv_presets.setItemChecked(saved, true);
            mEqualizer.usePreset((short) saved);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mEqualizer.usePreset((short) position);
        HistoryPref.getInstance(this).savepreset(position);
    }
}
