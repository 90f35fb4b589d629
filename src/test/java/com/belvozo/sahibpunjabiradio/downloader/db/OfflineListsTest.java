/*
 * Writes station and category lists through AddStationDao and AddCatDao, then reads them back with
 * the queries the screens use: by category, by favourite flag, most recent, and by type.
 */
package com.belvozo.sahibpunjabiradio.downloader.db;

import android.content.Context;

import com.belvozo.sahibpunjabiradio.Model.Model_Category;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The offline lists that Settings stores when its "links" switch is on, read back as the screens
 * read them.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineListsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void stationsComeBackByCategoryPopularityAndAge() {
        List<Model_Stations> list = new ArrayList<>();
        // Twelve stations: 1 to 3 are podcasts in category "1", 4 to 12 are radios in category
        // "2", and 4, 8 and 12 are favourites.
        for (int i = 1; i <= 12; i++) {
            Model_Stations s = new Model_Stations();
            s.setRadio_id("" + i);
            s.setRadio_name("Station " + i);
            s.setCat_id(i <= 3 ? "1" : "2");
            s.setStreaming_url("http://host/" + i + ".mp3");
            s.setRadio_Fav(i % 4 == 0 ? "yes" : "no");
            s.setType(i <= 3 ? "podcast" : "radio");
            list.add(s);
        }
        AddStationDao dao = new AddStationDao(context);
        dao.add_data(list);

        assertEquals(12, dao.Getdata().size());
        List<Model_Stations> cat = dao.GetdatabyCat("1");
        assertEquals(3, cat.size());
        assertEquals("podcast", cat.get(0).getType());
        assertEquals("http://host/1.mp3", cat.get(0).getStreaming_url());
        List<Model_Stations> popular = dao.GetPopulardata("yes");
        // The favourites are 4, 8 and 12, so index 1 is "Station 8".
        assertEquals(3, popular.size());
        assertEquals("Station 8", popular.get(1).getRadio_name());
        List<Model_Stations> recent = dao.GetRecent();
        // Only ten of the twelve come back, newest first, from id 12 down to id 3.
        assertEquals(10, recent.size());
        assertEquals("12", recent.get(0).getRadio_id());
        assertEquals("3", recent.get(9).getRadio_id());
        // Saving a station that is already stored adds no row, so the count stays at 12.
        dao.save(list.get(0));
        assertEquals(12, dao.Getdata().size());
    }

    @Test
    public void categoriesComeBackByType() {
        List<Model_Category> list = new ArrayList<>();
        // Ids 0 and 2 are radio and id 1 is podcast, so GetCats("radio") gives two rows in
        // insertion order and GetCats("podcast") gives only "1.png".
        String[] types = { "radio", "podcast", "radio" };
        for (int i = 0; i < types.length; i++) {
            Model_Category c = new Model_Category();
            c.setCat_id("" + i);
            c.setCat_name("Category " + i);
            c.setCat_image_url(i + ".png");
            c.setCat_type(types[i]);
            list.add(c);
        }
        AddCatDao dao = new AddCatDao(context);
        dao.add_data(list);

        List<Model_Category> radio = dao.GetCats("radio");
        assertEquals(2, radio.size());
        assertEquals("Category 2", radio.get(1).getCat_name());
        assertEquals("1.png", dao.GetCats("podcast").get(0).getCat_image_url());
        assertEquals(3, dao.Getdata().size());
        // As with stations, saving an existing category leaves the count at 3.
        dao.save(list.get(0));
        assertEquals(3, dao.Getdata().size());
    }
}
