/*
 * Posts a custom player notification, ID 2, built from the shared playback state in Constant.
 * onHandleIntent runs on the IntentService worker thread but hands CustomNotification to the main
 * looper, and any exception or OutOfMemoryError there is only printed. The play/pause button sends
 * a PlayerActivity.RECIEVER_NOTI_PLAYPAUSE broadcast, and the station image opens PlayerActivity
 * with extra "from" = "player". After the first notify, Picasso loads the station image and posts
 * notification 2 again with it.
 */
package com.belvozo.sahibpunjabiradio.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.belvozo.punjabiradio.R;
import com.belvozo.sahibpunjabiradio.Activities.PlayerActivity;
import com.belvozo.sahibpunjabiradio.Constants.Constant;
import com.belvozo.sahibpunjabiradio.Model.Model_Stations;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Notification_Service extends IntentService {


    public static Notification_Service service;
    public static Model_Stations data = new Model_Stations();
    NotificationCompat.Builder builder;
    NotificationManager notificationmanager;
    RemoteViews rv;

    Notification foregroundNote;
    List<Model_Stations> list_stations;

    String title = "";
    String radio_name = "";
    String img_url = "";
    int bigIconId = 0;


    public Notification_Service() {
        super("NotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (data != null) {
        }

    }

    /**
     * Returns the stored instance, constructing one with the constructor only when the field is
     * still null.
     */
    public static Notification_Service getInstance() {
        if (service == null)
            service = new Notification_Service();
        return service;
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        final Handler uiHandler = new Handler(Looper.getMainLooper());

        // Notification and Picasso work runs on the main thread; the worker thread returns as soon
        // as the post is queued.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    System.out.println("----noti send-----");
                    CustomNotification();
                } catch (OutOfMemoryError e) {
                    System.out.println("---bitmap exception----" + e);
                } catch (Exception e) {
                    System.out.println("---Service exception----" + e);
                }
            }
        });

    }

    public void CustomNotification() {

        rv = new RemoteViews(this.getPackageName(), R.layout.player_noti_layout);

        // Play/pause taps go out as a broadcast on PlayerActivity's action rather than to a named
        // component.
        Intent playPauseIntent = new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE);

        playPauseIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingPlayPauseIntent = PendingIntent.getBroadcast(this, 0, playPauseIntent, 0);

        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra("from", "player");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
        // intent's.
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The button shows pause while Constant.IS_PLAYING is true and play otherwise, so the icon
        // offers the opposite action.
        if (Constant.IS_PLAYING) {
            rv.setImageViewResource(com.belvozo.punjabiradio.R.id.iv_playpause, com.belvozo.punjabiradio.R.drawable.pause_btn);
        } else {
            rv.setImageViewResource(com.belvozo.punjabiradio.R.id.iv_playpause, com.belvozo.punjabiradio.R.drawable.play_btn);
        }

        // Set before anything is posted, so it is true even if a later step throws.
        Constant.NOTIFICATION_CREATED = true;

        rv.setTextViewText(com.belvozo.punjabiradio.R.id.tv_title, Constant.RADIO_STATION_NAME);
        rv.setTextViewText(com.belvozo.punjabiradio.R.id.tv_radiostationname, Constant.ARTIST_NAME);


        builder = new NotificationCompat.Builder(this);

        // Ongoing, so the user cannot swipe it away; the same RemoteViews serves as the normal
        // content and, below, the expanded view.
        foregroundNote = builder.setSmallIcon(com.belvozo.punjabiradio.R.drawable.ic_radio)
                .setTicker(getResources().getString(com.wang.avi.R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setContent(rv)
                .setPriority(Notification.PRIORITY_HIGH).setStyle(new NotificationCompat.BigPictureStyle())
                .build();
        rv.setOnClickPendingIntent(com.belvozo.punjabiradio.R.id.iv_station_img, pendingintent);
        rv.setOnClickPendingIntent(R.id.iv_playpause, pendingPlayPauseIntent);

        foregroundNote.bigContentView = rv;

        notificationmanager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // ID 2 is the one RadiophonyService.onTaskRemoved cancels and the one Picasso re-posts
        // below.
        notificationmanager.notify(2, foregroundNote);

        bigIconId = com.belvozo.punjabiradio.R.id.iv_station_img;

        // While recording, the bundled app icon is shown whatever IMAGE_URL holds; NO_CACHE skips
        // Picasso's memory cache for every load here.
        if (Constant.IS_RECORDING){
            Picasso.with(this)
                    .load(R.drawable.app_icon_sahib)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(rv, bigIconId, 2, foregroundNote);
        } else {
            // A remote image is loaded only when IMAGE_URL is neither "" nor
            // "image/app_icon_sahib.png"; both of those fall to the bundled drawable below. A null
            // IMAGE_URL throws here and is caught in onHandleIntent's runnable.
            if (!Constant.IMAGE_URL.equals("") && !Constant.IMAGE_URL.equals("image/app_icon_sahib.png")) {

                Picasso.with(this)
                        .load(Constant.IMAGE_URL)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(rv, bigIconId, 2, foregroundNote);

            } else {
                Picasso.with(this)
                        .load(R.drawable.app_icon_sahib)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(rv, bigIconId, 2, foregroundNote);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
