/*
 * Keeps the app's small persistent settings in the default SharedPreferences through one shared
 * instance obtained with getInstance. Integer and boolean flags are read with a fixed default when
 * unset and written one key per call, each write committed at once. Three independent station
 * lists (favorites, stations, links) are each stored as a single JSON array of Model_Stations
 * under its own key. Every change reads the whole list, edits it in memory and writes it all back,
 * so callers never handle the JSON directly.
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

public class MyPreference {
    private Context context;
    /**
     * Shared instance; getInstance replaces it whenever it is missing or was built without a
     * Context.
     */
    private static  MyPreference instance = null;
    private int count=0;
    private static final String FAVORITES = "favorite";
    private static final String MY_STATION = "my_station";
    private static final String ALBUM_URL = "album_url";
    private static final String MY_Links = "my_links";

    public int getCount() {
        return mPreferences.getInt("count1",1);
    }

    public void setCount(int count) {
        editor = mPreferences.edit();
        editor.putInt("count1",count);
        editor.commit();
    }

    /**
     * Returns an int flag, 0 until setSaved stores a value.
     */
    public int isSaved() {
        return mPreferences.getInt("saved",0);
    }

    public void setSaved(int count) {
        editor = mPreferences.edit();
        editor.putInt("saved",count);
        editor.commit();
    }

    public int getMyCount() {
        return mPreferences.getInt("mycount",1);
    }

    public void setMyCount(int count) {
        editor = mPreferences.edit();
        editor.putInt("mycount",count);
        editor.commit();
    }

    public int getRecor() {
        return mPreferences.getInt("recording",1);
    }

    public void setRecor(int rec) {
        editor = mPreferences.edit();
        editor.putInt("recording",rec);
        editor.commit();
    }

    public int getLink() {
        return mPreferences.getInt("link",0);
    }

    public void setLink(int link) {
        editor = mPreferences.edit();
        editor.putInt("link",link);
        editor.commit();
    }

    public void setReplay(int rec) {
        editor = mPreferences.edit();
        editor.putInt("replay",rec);
        editor.commit();
    }

    public int getReplay() {
        return mPreferences.getInt("replay",1);
    }

    /**
     * Returns true until false has been stored under firstrun, so a fresh install reads true.
     */
    public boolean getBoolean() {
        return mPreferences.getBoolean("firstrun",true);
    }

    public void setBoolean(boolean b) {
        editor = mPreferences.edit();
        editor.putBoolean("firstrun",b);
        editor.commit();
    }

    /**
     * Every setter reassigns this editor and commits before returning, so no edits stay pending
     * between calls.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;

    /**
     * A null Context leaves both mPreferences and context null; getInstance then builds a new
     * instance on its next call.
     */
    private MyPreference(Context context) {
        if (context != null) {
            this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
        }
    }

    public static MyPreference getInstance(Context context) {
        // Rebuilding when context is null lets a later call with a real Context recover from an
        // earlier call made with null.
        if (instance == null || instance.context==null) {
            instance = new MyPreference(context);
        }
        return instance;
    }

    /**
     * Serializes the whole list and overwrites the favorite key; an empty list is stored as an
     * empty array, which getFavorites reads back as an empty list rather than null.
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
     * Appends without checking for a match, so adding a station already present stores a second
     * copy; the first add creates the list when the key is absent.
     */
    public void addFavorite(Context context, Model_Stations model) {
        List<Model_Stations> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList();
        favorites.add(model);
        saveFavorites(context, favorites);
    }
    public void addStation(Context context, Model_Stations model) {
        List<Model_Stations> stations = getStation(context);
        if (stations == null)
            stations = new ArrayList();
        stations.add(model);
        saveStation(context, stations);
    }
    public void saveStation(Context context, List<Model_Stations> stations) {
        Gson gson = new Gson();
        Log.d("LOGG","SAVED REmoved");
        String jsonStations = gson.toJson(stations);
        editor = mPreferences.edit();
        editor.putString(MY_STATION, jsonStations);
        editor.commit();
    }
    /**
     * Removes only the first element equal to model, found through Model_Stations equality, and
     * saves the list back even when nothing matched.
     */
    public void removeStation(Context context, Model_Stations model) {
        ArrayList<Model_Stations> stations = getStation(context);
        if (stations != null) {
            int i=stations.indexOf(model);
            if (i >= 0)
                stations.remove(i);
            saveStation(context, stations);
        }
    }
    public ArrayList<Model_Stations> getStation(Context context) {
        List<Model_Stations> stations = null;

        // Returns null when the key has never been written, so callers must check for null before
        // iterating.
        if (mPreferences.contains(MY_STATION)) {
            String jsonStations = mPreferences.getString(MY_STATION, null);
            Gson gson = new Gson();
            Model_Stations[] stationItems = gson.fromJson(jsonStations,
                    Model_Stations[].class);

            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that the
            // add and remove methods of this class can change.
            stations = Arrays.asList(stationItems);
            stations = new ArrayList(stations);
        }

        return (ArrayList) stations;
    }
    public boolean isFavorite(Model_Stations model){
        // Uses the Context captured at construction rather than a parameter; contains relies on
        // Model_Stations equality.
        ArrayList<Model_Stations> favorites = getFavorites(context);
        boolean fav = false;
        if (favorites != null) {
            if (favorites.contains(model))
                fav=true;
            else fav=false;
        }
        // false both when no favorites are stored and when model is not among them.
        return fav;
    }
    public void removeFavorite(Context context, Model_Stations model) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites != null) {
            // remove(Object) drops just the first equal entry; other copies added by addFavorite
            // stay.
            favorites.remove(model);
            Log.d("favorite lis",favorites.toString());
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<Model_Stations> getFavorites(Context context) {
        List<Model_Stations> favorites = null;

        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites,
                    Model_Stations[].class);

            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList(favorites);
        }

        return (ArrayList) favorites;
    }

    /***************Store the last album moved to***************************/

    public void  Set_Last_Album_Url(String url)
    {
        editor=mPreferences.edit();
        editor.putString(ALBUM_URL, url);
        editor.commit();
    }
    public String Get_Last_Album_Url()
    {
        // Returns the string "0" when no album URL has been stored.
        return mPreferences.getString(ALBUM_URL, "0");
    }
    /*
    Add favorite link
     */
    public void addLink(Context context, Model_Stations model) {
        // Same read, append and write cycle as addFavorite, applied to the my_links key.
        List<Model_Stations> links = getLinks(context);
        if (links == null)
            links = new ArrayList();
        links.add(model);
        saveLinks(context, links);
    }

    public void saveLinks(Context context, List<Model_Stations> links) {
        Gson gson = new Gson();
        Log.d("LOGG","SAVED REmoved");
        String jsonLinks = gson.toJson(links);
        editor = mPreferences.edit();
        editor.putString(MY_Links, jsonLinks);
        editor.commit();
    }
    public ArrayList<Model_Stations> getLinks(Context context) {
        List<Model_Stations> links = null;

        if (mPreferences.contains(MY_Links)) {
            String jsonLinks = mPreferences.getString(MY_Links, null);
            Gson gson = new Gson();
            Model_Stations[] linkItems = gson.fromJson(jsonLinks,
                    Model_Stations[].class);

            links = Arrays.asList(linkItems);
            links = new ArrayList(links);
        }

        return (ArrayList) links;
    }
}
