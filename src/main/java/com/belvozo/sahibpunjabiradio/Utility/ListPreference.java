/*
 * Saves and loads one list of stations as a JSON array under "mylist" in the default
 * SharedPreferences, using Gson in both directions. SaveList writes the list whole and getList
 * reads it whole. clear deletes it, after which getList returns null again, and one instance is
 * shared through getInstance.
 */
package com.belvozo.sahibpunjabiradio.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListPreference {
    private static ListPreference instance = null;
    private final static String MYLIST = "mylist";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private Context context;

    private ListPreference(Context context) {
        if (context != null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
        }
    }

    /**
     * Replaces an earlier instance whose context was null, since its preferences field was never
     * set.
     */
    public static ListPreference getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new ListPreference(context);
        }
        return instance;
    }

    /**
     * Replaces any list stored earlier; the context argument is not used, and commit blocks until
     * the write finishes.
     */
    public void SaveList(Context context, List<Model_Stations> list) {

        Gson gson = new Gson();
        Log.d("LOGG","SAVED REmoved");
        String jsonList = gson.toJson(list);
        editor = mPreferences.edit();
        editor.putString(MYLIST, jsonList);
        editor.commit();

    }

    /**
     * Returns null rather than an empty list when nothing is stored. Each call returns a new
     * ArrayList, so changes to it are kept only after it is passed back to SaveList.
     */
    public ArrayList<Model_Stations> getList(Context context) {
        List<Model_Stations> list = null;

        if (mPreferences.contains(MYLIST))
        {
            String jsonList = mPreferences.getString(MYLIST, null);
            Gson gson = new Gson();
            Model_Stations[] listItems = gson.fromJson(jsonList,Model_Stations[].class);
            list = new ArrayList<Model_Stations>(Arrays.asList(listItems));
        }
        return (ArrayList<Model_Stations>) list;
    }

    public void clear()
    {
        editor = mPreferences.edit();
        editor.remove(MYLIST);
        // apply queues the removal and returns at once.
        editor.apply();
    }
}
