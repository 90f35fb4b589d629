package com.belvozo.sahibpunjabiradio.Notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

/**
 * Registers this install for push messages. No push server exists here, so the registration id
 * is made on the device: it is kept under QuickstartPreferences.REGISTRATION_ID, the token is
 * marked as sent, and the local REGISTRATION_COMPLETE broadcast tells the waiting screens.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = sharedPreferences.getString(QuickstartPreferences.REGISTRATION_ID, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        sharedPreferences.edit()
                .putString(QuickstartPreferences.REGISTRATION_ID, token)
                .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true)
                .commit();
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
