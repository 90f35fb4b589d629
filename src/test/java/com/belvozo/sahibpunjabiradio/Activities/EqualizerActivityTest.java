/*
 * Runs EqualizerActivity under Robolectric with a shadow equalizer that reports four named
 * presets. It checks that the preset list shows all four and that the default from HistoryPref is
 * applied when nothing is saved. It also checks that a tapped preset is both applied and saved,
 * and that a new activity restores the saved choice.
 */
package com.belvozo.sahibpunjabiradio.Activities;

import android.media.audiofx.Equalizer;
import android.widget.ListView;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Utility.HistoryPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerActivityTest.DeviceEqualizer.class)
public class EqualizerActivityTest {

    /** Robolectric's equalizer has no presets; this device offers "Preset 0" to "Preset 3". */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The buffer is duplicated and set to native order, so reading the parameter id and
            // the preset index at absolute offsets leaves the caller's buffer untouched.
            ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
            if (param.getInt(0) == Equalizer.PARAM_GET_NUM_OF_PRESETS) {
                // A single short of 4 answers the preset count, which gives the list its four
                // rows.
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 4));
            }
            if (param.getInt(0) == Equalizer.PARAM_GET_PRESET_NAME) {
                // The preset index sits at byte 4, after the parameter id. Names end in a NUL, so
                // index 2 answers "Preset 2".
                return Optional.of(ByteBuffer.wrap(("Preset " + param.getInt(4) + "\0").getBytes()));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    @Test
    public void chosenPresetIsAppliedAndKept() {
        // The equalizer is a static shared across activities, so it is cleared first to keep this
        // test from starting with one left by another test.
        EqualizerActivity.mEqualizer = null;
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        ListView presets = (ListView) activity.findViewById(R.id.lv_presets);
        assertEquals(4, presets.getCount());
        // nothing saved yet: HistoryPref's default, position 3, is applied
        assertEquals(3, EqualizerActivity.mEqualizer.getCurrentPreset());
        shadowOf(presets).performItemClick(1);
        assertEquals(1, EqualizerActivity.mEqualizer.getCurrentPreset());
        assertEquals(1, HistoryPref.getInstance(activity).GetSavedPreset());

        activity.finish();
        // The live equalizer is moved to preset 0 before the second activity starts. Preset 1
        // there can then only come from the saved choice, not from the equalizer's leftover state.
        EqualizerActivity.mEqualizer.usePreset((short) 0);
        EqualizerActivity again = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_presets)).getCheckedItemPosition());
        assertEquals(1, EqualizerActivity.mEqualizer.getCurrentPreset());
    }
}
