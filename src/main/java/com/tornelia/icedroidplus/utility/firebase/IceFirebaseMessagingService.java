/*
 * Receives Firebase Cloud Messaging events for the app. New tokens are cached and registered with
 * two backend services through CloudMessagingHelper. Incoming data messages are parsed into
 * PushMessageData and handed to the app's push message processor. Their "title" and "message"
 * fields then become a user-visible notification that reopens the app's launch activity. The
 * service context is wrapped in the app theme so the notification colour resolves from it.
 */
package com.tornelia.icedroidplus.utility.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tornelia.icedroidplus.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.mobilekey.fcm.PushMessageData;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;

import java.util.Map;

public class IceFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "IceFirebaseMessagingService";

    @Override
    protected void attachBaseContext(Context base) {
        // Theming the base context is what lets sendNotification resolve R.attr.active_bg_top
        // through getTheme().
        super.attachBaseContext(new ContextThemeWrapper(base, R.style.AppTheme));
    }

    @Override
    public void onNewToken(String token) {
        IceLogger.d(TAG, "Got new token");
        // The token is cached before registration, so it stays stored even if a registration call
        // fails.
        IceCache.put(this, "fcm_token_key", token);
        CloudMessagingHelper.registerWithIcs(token);
        CloudMessagingHelper.registerWithKcs(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            // Keys and values are written to the log only when logging is enabled, since payloads
            // may be large.
            if (IceLogger.isLoggingEnabled) {
                IceLogger.d(TAG, "Got message from: " + remoteMessage.getFrom());
                for (String key: data.keySet()) {
                    IceLogger.d(TAG, "Key: " + key);
                    IceLogger.d(TAG, "Data: " + data.get(key));
                }
            }
            // Catching Throwable keeps a malformed payload or processor failure from escaping the
            // service. If processMessage throws, the notification for that message is skipped.
            try {
                //process the push message
                IceApp.get(this).getIceAllatroGlue().getPushMessageProcessor().processMessage(PushMessageData.parseData(remoteMessage.getData()));
                sendNotification(data.get("title"), data.get("message"));
            } catch (Throwable e) {
                IceLogger.e(TAG, "Failed processing push message", e);
            }
        }
    }

    private void sendNotification(String title, String messageBody) {
        // A notification is posted when at least one of title or body is non-empty; a message with
        // neither only goes through the processor.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(messageBody)) {
            ActivityAccess.getInstance().onIcsNotificationReceived(title);

            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setAction("com.tornelia.icedroidplus.ACTION_SHOW_MESSAGE");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TOP
            // drops activities above an existing instance of the launch activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("type", "ics_message");
            intent.putExtra("message", messageBody);
            intent.putExtra("title", title);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
            // message overwrites the extras of the previous one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            TypedValue outValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.active_bg_top, outValue, true);
            int color = outValue.data;

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "ice_messages")
                            .setSmallIcon(R.drawable.notification_bell)
                            .setColor(color)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(title)
                            .setContentText(messageBody)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android O; creating one whose id already exists leaves it
            // unchanged, so calling this on every message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "Messages";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("ice_messages", name, importance);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id makes each new message replace the previous FCM notification instead of
            // stacking.
            notificationManager.notify(R.id.notification_fcm, notificationBuilder.build());
        }
    }
}
