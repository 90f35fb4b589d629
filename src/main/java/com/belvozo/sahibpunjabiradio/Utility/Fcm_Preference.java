/*
 * Stores one integer counter under the key "fcm" in the app's default SharedPreferences, reached
 * through a shared instance that getInstance creates on demand.
 */
package com.belvozo.sahibpunjabiradio.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Fcm_Preference {

    private static Fcm_Preference instance = null;
    public String FCM = "fcm";
    private Context context;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;
    private int count = 0;

    /**
     * With a null context, mPreferences stays null and getCount or setCount would throw; because
     * context also stays null, the next getInstance call builds a new instance.
     */
    private Fcm_Preference(Context context) {
        if (context != null) {
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.context = context;
        }
    }


    public int getCount() {
        // Returns 1 when setCount has never stored a value.
        return mPreferences.getInt(FCM,1);
    }

    public void setCount(int count) {
        editor = mPreferences.edit();
        editor.putInt(FCM, count);
        // commit writes synchronously and returns only after the value has been saved.
        editor.commit();
    }

    public static Fcm_Preference getInstance(Context context) {
        if (instance == null || instance.context == null)
        {
            instance = new Fcm_Preference(context);
        }
        return instance;
    }

}
