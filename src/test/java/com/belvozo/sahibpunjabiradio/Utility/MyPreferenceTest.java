/*
 * Exercises the favourites kept by MyPreference and the play list kept by ListPreference, both
 * taken as instances bound to the application context.
 */
package com.belvozo.sahibpunjabiradio.Utility;

import android.content.Context;

import com.belvozo.sahibpunjabiradio.Model.Model_Stations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceTest {

    static Model_Stations station(String id, String name) {
        Model_Stations s = new Model_Stations();
        s.setRadio_id(id);
        s.setRadio_name(name);
        return s;
    }

    @Test
    public void favouriteIsAddedAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        MyPreference pref = MyPreference.getInstance(context);
        pref.addFavorite(context, station("1", "One"));
        pref.addFavorite(context, station("2", "Two"));

        // A station with only the id "1" and an empty name still counts as a favourite, so the
        // lookup matches by id and not by name.
        assertTrue(pref.isFavorite(station("1", "")));
        pref.removeFavorite(context, station("1", ""));
        assertFalse(pref.isFavorite(station("1", "")));
        // After "1" is removed, "Two" is left first in the favourites.
        assertEquals("Two", pref.getFavorites(context).get(0).getRadio_name());
    }

    @Test
    public void playListIsKeptInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        ListPreference list = ListPreference.getInstance(context);
        list.SaveList(context, Arrays.asList(station("3", "Three"), station("4", "Four")));
        // Index 1 holds "Four", the second station saved, so the list keeps the order it was saved
        // in.
        assertEquals("Four", list.getList(context).get(1).getRadio_name());
        list.clear();
        // After clear the list reads back as null, not as an empty list.
        assertEquals(null, list.getList(context));
    }
}
