/*
 * Keeps the user's favorite stations as a JSON array under "fav" in the default SharedPreferences,
 * along with a few single settings: a count, the last album URL, a no-ads flag and a preset
 * position. Each favorites operation reads the whole list with Gson, changes it in memory and
 * writes the whole list back. The stored string is the only state shared between calls, and one
 * instance is shared through getInstance.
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

public class HistoryPref {

    private static HistoryPref instance = null;
    private static final String FAVORITES = "fav";
    private SharedPreferences mPreferences;
    private Context context;
    private SharedPreferences.Editor editor;
    private int count = 0;
    private static final String ALBUM_URL="album_url";
    public final String PRESET_POSITION = "preset_position";
    public final String NO_ADS = "no_ads";

    /**
     * Returns 0 until setCount has stored a value.
     */
    public int getCount() {
        return mPreferences.getInt("count",0);
    }

    public void setCount(int count) {
        editor = mPreferences.edit();
        editor.putInt("count", count);
        editor.commit();
    }


    private HistoryPref(Context context) {
        if (context != null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
        }
    }

    /**
     * Builds a new instance when none exists or when the last one was made with a null context, so
     * a later call with a real context replaces the unusable one.
     */
    public static HistoryPref getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new HistoryPref(context);
        }
        return instance;
    }

    /**
     * Overwrites the stored list with the one given; the context argument is not used.
     */
    public void saveFavorites(Context context, List<Model_Stations> favorites) {

        Gson gson = new Gson();
        Log.d("LOGG","SAVED REmoved");
        String jsonFavorites = gson.toJson(favorites);
        editor = mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();

    }

    /**
     * Appends without checking for an equal entry, so adding the same station twice stores it
     * twice.
     */
    public void addFavorite(Context context,Model_Stations model) {
        List<Model_Stations> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<Model_Stations>();
        favorites.add(model);
        saveFavorites(context, favorites);
    }

    /**
     * Reads with the context kept by the constructor and returns false when nothing has been
     * saved; contains compares entries with Model_Stations.equals.
     */
    public boolean isFavorite(Model_Stations model)
    {
        boolean fav;
        ArrayList<Model_Stations> favorites=getFavorites(context);
        if(favorites!=null)
        {
            fav=favorites.contains(model);

        }else
        {
            fav=false;
        }
        return fav;
    }

    /**
     * remove drops only the first equal entry, so a station added twice remains once; nothing is
     * written when no list is stored.
     */
    public void removeFavorite(Context context,Model_Stations model) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites != null) {
            favorites.remove(model);
            Log.d("favorite lis",favorites.toString());
            saveFavorites(context, favorites);
        }
    }

    /**
     * Returns null, not an empty list, when the key has never been written. Gson parses an array,
     * and copying it into a new ArrayList gives a list that can grow.
     */
    public ArrayList<Model_Stations> getFavorites(Context context) {
        List<Model_Stations> favorites = null;

        if (mPreferences.contains(FAVORITES))
        {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites,Model_Stations[].class);
            favorites = new ArrayList<Model_Stations>(Arrays.asList(favoriteItems));
        }
        return (ArrayList<Model_Stations>) favorites;
    }

    public void Set_Last_Album_Url(String url) {
        editor = mPreferences.edit();
        editor.putString(ALBUM_URL,url);
        editor.commit();
    }

    /**
     * Returns the string "0" when no URL has been stored.
     */
    public String Get_Last_Album_Url() {
        return mPreferences.getString(ALBUM_URL,"0");

    }

    /**
     * Removes only the favorites and leaves the other keys. apply writes in the background, unlike
     * the commit used by the setters.
     */
    public void clear()
    {
        editor = mPreferences.edit();
        editor.remove(FAVORITES);
        editor.apply();
    }
    public void SetNoAds(boolean ads){
        editor=mPreferences.edit();
        editor.putBoolean(NO_ADS,ads);
        editor.commit();
    }

    public boolean GetNoAds(){
        return mPreferences.getBoolean(NO_ADS,false);
    }

    public void savepreset(int position){
        editor=mPreferences.edit();
        editor.putInt(PRESET_POSITION,position);
        editor.commit();
    }

    public int GetSavedPreset(){
        // Returns position 3 until savepreset has stored another value.
        return mPreferences.getInt(PRESET_POSITION,3);
    }

}
