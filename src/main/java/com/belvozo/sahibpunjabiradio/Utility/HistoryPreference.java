/*
 * Keeps a history of stations as a JSON array in the default SharedPreferences under its own key,
 * together with a storage choice string. Each change loads the full list with Gson, edits it in
 * memory and writes it back whole, and one instance is shared through getInstance. Entries are
 * appended with no size limit or duplicate check, so each addToHistory call adds one more entry.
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

public class HistoryPreference {

    private static HistoryPreference instance = null;
    private static final String HISTORY = "historiessss";
    private static final String STORAGE_PREF="storage";
    private SharedPreferences mPreference;
    private Context context;
    private SharedPreferences.Editor editor;
    private int count = 0;
    private static final String ALBUM_URL="album_url";


    private HistoryPreference(Context context) {
        if (context != null) {
            mPreference = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
        }
    }

    /**
     * Replaces an instance built with a null context, since its preferences field was never set.
     */
    public static HistoryPreference getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new HistoryPreference(context);
        }
        return instance;
    }

    public void saveHistory(Context context, List<Model_Stations> history) {

        Gson gson = new Gson();
        Log.d("LOGG","SAVED REmoved");
        String jsonHistory = gson.toJson(history);
        editor = mPreference.edit();
        editor.putString(HISTORY, jsonHistory);
        editor.commit();

    }

    /**
     * Appends at the end, so the list keeps insertion order and may contain repeats.
     */
    public void addToHistory(Context context, Model_Stations model) {
        List<Model_Stations> history = getHistory(context);
        if (history == null)
            history = new ArrayList<Model_Stations>();
        history.add(model);
        saveHistory(context, history);
    }

    /**
     * Uses the context kept by the constructor and returns false when no history has been saved.
     */
    public boolean isInHistory(Model_Stations model)
    {
        boolean fav;
        ArrayList<Model_Stations> history=getHistory(context);
        if(history!=null)
        {
            fav=history.contains(model);

        }else
        {
            fav=false;
        }
        return fav;
    }

    /**
     * Removes only the first entry equal to model and writes the list back even when nothing
     * matched.
     */
    public void removeHistory(Context context, Model_Stations model) {
        ArrayList<Model_Stations> history = getHistory(context);
        if (history != null) {
            history.remove(model);
            Log.d("favorite lis",history.toString());
            saveHistory(context, history);
        }
    }

    /**
     * Returns null when no history has been stored. Otherwise it returns a growable copy of the
     * parsed array and logs its size.
     */
    public ArrayList<Model_Stations> getHistory(Context context) {
        List<Model_Stations> history = null;

        if (mPreference.contains(HISTORY))
        {
            String jsonHistory = mPreference.getString(HISTORY, null);
            Gson gson = new Gson();
            Model_Stations[] historyItems = gson.fromJson(jsonHistory,Model_Stations[].class);
            history = new ArrayList<Model_Stations>(Arrays.asList(historyItems));
            Log.d("history_list",""+history.size());
        }
        return (ArrayList<Model_Stations>) history;
    }


    public void SaveStoragePref(String pref)
    {
        editor=mPreference.edit();
        editor.putString(STORAGE_PREF,pref);
        editor.commit();
    }

    public String GetSavedStoragePref()
    {
        // Returns "internal" until SaveStoragePref stores another value.
        return mPreference.getString(STORAGE_PREF,"internal");
    }
}
