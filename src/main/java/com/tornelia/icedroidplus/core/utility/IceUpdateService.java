/*
 * A started service that keeps refreshing session data and descriptions on a Timer while the app
 * is alive or the device is an in-room device. On Android O and later, onCreate puts the service
 * in the foreground with a low-importance notification. In-room devices also start dock watching
 * there, and onDestroy stops it. Each onStartCommand restarts polling at
 * GlobalSettings.updateInterval, and the timer task stops the service itself once the app is not
 * alive and the device is not in-room.
 */
package com.tornelia.icedroidplus.core.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Service that handles periodic data updates.
 */
public class IceUpdateService extends Service {

    public static final String TAG = "IceUpdateService";

    private Timer mUpdateTimer;
    private BlueDockManager blueDockManager;

    @Override
    public void onCreate(){
        super.onCreate();

        // Foreground services need a notification channel from Android O on; below that no
        // notification is posted and the service runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "IceUpdateService";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "foreground-service",
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription("Foreground service channel");

            NotificationManagerCompat.from(this)
                    .createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setOnlyAlertOnce(true) // so when data is updated don't make sound and alert in android 8.0+
                    .setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setContentTitle(getText(R.string.app_name))
                    .build();

            startForeground(R.id.notification_update_service,
                    notification);
        }

        // Fetched after the foreground setup; onDestroy assumes this field is non-null. An in-room
        // device watches its dock for as long as the service runs.
        blueDockManager = IceApp.get(this).getBlueDockManager();
        if (GlobalSettings.getInstance().isInRoomDevice) {
            blueDockManager.startWatching();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // Each start command, including a restart of this sticky service after the system kills
        // it, cancels the old timer and schedules a new one, so repeated starts do not stack
        // timers.
        beginPolling();
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The timer is cancelled before dock watching stops; a task run already in progress may
        // still finish.
        if (mUpdateTimer != null)
        {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        blueDockManager.stopWatching();
    }

    /**
     * Restarts the repeating update timer.
     */
    private void beginPolling()
    {
        IceLogger.d(TAG, "beginPolling(), interval: " + GlobalSettings.getInstance().updateInterval);

        if (mUpdateTimer != null)
        {
            mUpdateTimer.cancel();
        }

        mUpdateTimer = new Timer();
        // Both the first delay and the period are updateInterval, so with 60000 ms the first
        // update runs one minute after polling begins and then once a minute.
        mUpdateTimer.schedule(new TimerTask(){
            @Override
            public void run()
            {
                IceLogger.d(TAG, "In timer run");

                IceLogger.d(TAG, "isAlive: " + GlobalSettings.getInstance().appAlive);
                IceLogger.d(TAG, "isInRoomDevice: " + GlobalSettings.getInstance().isInRoomDevice);
                // stopSelf from the timer thread leads to onDestroy, which cancels this timer.
                if (!GlobalSettings.getInstance().appAlive && !GlobalSettings.getInstance().isInRoomDevice)
                {
                    IceLogger.d(TAG, "Cancel self");
                    stopForeground(true);
                    stopSelf();
                    return;
                }

                // Updates run while the dashboard is showing or the app is in the background; on
                // other foreground screens this tick is skipped, but the timer keeps running.
                if (GlobalSettings.getInstance().appAtDashboard || !GlobalSettings.getInstance().appInForeground)
                {
                    // Update session data.
                    Session.getInstance().update(getApplicationContext(), true, TAG, Runnable::run);
                    // update descriptions
                    IceDescriptions.loadICEDescriptions(getApplicationContext(), PropertyLanguage.getInstance().getLanguageId(getApplicationContext()));
                }
            }
        }, GlobalSettings.getInstance().updateInterval, GlobalSettings.getInstance().updateInterval);
    }
}
