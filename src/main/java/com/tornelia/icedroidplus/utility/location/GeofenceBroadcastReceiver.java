/*
 * Handles geofence transition broadcasts from Google Play services location. A dwell inside the
 * fence may post an app-use reminder, at most once every 72 hours and only while the app is not in
 * the foreground. It then registers the device as on the property with the ICS server. An exit
 * deregisters it, and also posts a notice on debuggable builds. The server URL comes from the
 * broadcast's "ICS_URL" extra. The registration is posted on a background thread.
 */
package com.tornelia.icedroidplus.utility.location;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.tornelia.icedroidplus.R;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import org.joda.time.DateTime;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "GeofenceBroadcastReceiver";

    /**
     * One fixed notification id, so a new geofence notification replaces the previous one.
     */
    private final static int ID = R.id.notification_geofence;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Logging is forced on while the event is handled and the caller's setting is restored at
        // the end.
        boolean hasDebugLevel = IceLogger.isLoggingEnabled;
        IceLogger.isLoggingEnabled = true;
        //get the ics url from the intent extras
        final String url = intent.getStringExtra("ICS_URL");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        IceLogger.d(TAG, "GEOFENCE TRIGGER HIT");
        IceLogger.d(TAG, "geofence type: " + geofencingEvent.getGeofenceTransition());
        if (geofencingEvent.hasError()) {
            IceLogger.d(TAG, "error: " + geofencingEvent.getErrorCode());
        } else {
            // Location handling defaults to enabled when the "locationEnabled" key has never been
            // stored.
            if(IceCache.get(context, "locationEnabled", true)){
                int transition = geofencingEvent.getGeofenceTransition();
                // Only DWELL and EXIT are acted on; any other transition, such as ENTER, is logged
                // and otherwise ignored.
                if(transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                    IceLogger.d(TAG, "> geofence entered <");
                    //check for the hotel reminder
                    if(IceCache.get(context, "hotelAppReminder", false)) {
                        //get the previous notification date
                        DateTime prevDate;
                        if (IceCache.contains(context, "lastNotificationDateTime")) {
                            // The stored value is the DateTime.toString() ISO string written
                            // below, which the DateTime(String) constructor parses back.
                            String lastDate = IceCache.get(context, "lastNotificationDateTime", null);
                            prevDate = new DateTime(lastDate);
                        } else {
                            // With no stored date the epoch is used, so the first dwell always
                            // exceeds the 72-hour threshold.
                            prevDate = new DateTime().withMillis(0);
                        }

                        DateTime date = DateTime.now();
                        long elapsedTime;
                        long hoursElapsed;
                        //handle debug mode
                        if (Utility.isDebuggable(context)) {
                            // Debuggable builds skip the elapsed-time check, so the reminder fires
                            // on every dwell.
                            hoursElapsed = Integer.MAX_VALUE;
                        }
                        else {
                            elapsedTime = date.getMillis() - prevDate.getMillis();
                            elapsedTime /= 1000; //get number of seconds elapsed between now and last notification
                            // Integer division truncates, e.g. a last notification at 10:00 on day
                            // 1 and now 09:59 on day 4 gives 71 hours, so nothing is sent until
                            // 10:00.
                            hoursElapsed = elapsedTime / 3600; //convert seconds to hours
                        }
                        IceLogger.d(TAG, "received last notification " + (hoursElapsed) + " hours ago");

                        //check if 72 hours have elapsed
                        if (hoursElapsed >= 72 && !GlobalSettings.getInstance().appInForeground) {
                            //send the notification
                            buildNotification(context.getString(R.string.app_name), IceDescriptions.get(context, "notifications", "appUseReminderText"), context);
                            // The timestamp is saved only when a notification is actually sent, so
                            // skipped dwells (app in foreground) do not restart the 72-hour wait.
                            IceCache.put(context, "lastNotificationDateTime", date.toString());
                        }
                    }
                    // Registration happens on every dwell, whether or not the reminder was shown
                    // or enabled.
                    registerOnProperty(context, true, url);
                } else if(transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    IceLogger.d(TAG, "> geofence exited <");
                    if(Utility.isDebuggable(context))
                        buildNotification(context.getString(R.string.app_name), context.getString(R.string.exited_geofence), context);
                    registerOnProperty(context, false, url);
                }
            } else {
                IceLogger.d(TAG, "Geofence: Location key not set");
            }
        }
        IceLogger.isLoggingEnabled = hasDebugLevel;
    }

    private void buildNotification(String title, String messageBody, Context context) {
        Intent intent;
        // Both branches open MainIceActivity; when the app is alive, CLEAR_TOP with SINGLE_TOP
        // reuses the existing instance instead of stacking a new one.
        if (GlobalSettings.getInstance().appAlive) {
            intent = new Intent(context, MainIceActivity.class);
            // bring the existing MainIceActivity back to the top
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(context, MainIceActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The receiver's context is not themed, so the app theme is applied before
        // R.attr.active_bg_top is resolved.
        context.setTheme(R.style.AppTheme);
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.active_bg_top, outValue, true);
        int color = outValue.data;

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "geo_fence_changes")
                        .setSmallIcon(R.drawable.notification_bell)
                        .setColor(color)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create an Notification Channel for Android Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel =
                    new NotificationChannel("geo_fence_changes",
                            "Geofence Updates", importance);
            // Android O and later drop notifications on an unknown channel, so the channel is
            // created first; repeating this for an existing id does nothing.
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(ID, notificationBuilder.build());
    }

    /**
     * Tells the ICS server whether this device, identified by its cloud messaging token, is on the
     * property. It returns without a request when the URL or the token is missing.
     */
    private void registerOnProperty(final Context context, final boolean on, final String url) {
        //check that the url is set
        if(Utility.isStringNullOrEmpty(url)) {
            IceLogger.e(TAG, "Missing ICS url, skipping on/off property registration");
            return;
        }

        //check that the token is set
        final String token = CloudMessagingHelper.getCloudMessagingToken(context);
        if(Utility.isStringNullOrEmpty(token)) {
            IceLogger.e(TAG, "Missing token, skipping on/off property registration");
            return;
        }

        // onReceive runs on the main thread, so the HTTP post is moved to the shared thread-pool
        // executor.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... voids) {
                JSONBuilder jb = new JSONBuilder();
                jb.addField("deviceId", token);
                jb.addField("onProperty", on);
                // The endpoint path is appended directly, so the URL must already end with its
                // path separator. The body is {"deviceId": token, "onProperty": on}, and only the
                // response text is logged.
                IceLogger.d(TAG, Utility.post(url + "IceService.asmx/OnPropertyICEPushDevice", jb.toString()).mResponse);
                return null;
            }
        };
        //execute the task
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
