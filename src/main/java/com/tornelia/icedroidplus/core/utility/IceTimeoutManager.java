package com.tornelia.icedroidplus.core.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.Timer;

/**
 * Handler responsible for timeout management. This will function a little differently
 * for phones and tablets, since tablets have different timeout / screen dimming behavior.
 */
public class IceTimeoutManager {

    /**
     * Tag used when logging from this class.
     */
    public static final String TAG = "IceTimeoutManager";

    /**
     * Extra values for "timeoutFlag"; the complete-timeout value is also the PendingIntent request
     * code.
     */
    public static final int FLAG_TIMEOUT = 1;
    public static final int FLAG_COMPLETE_TIMEOUT = 2;
    /**
     * Each alarm gets its own category so the two PendingIntents never match each other.
     */
    public static final String CATEGORY_TIMEOUT = "timeout";
    public static final String CATEGORY_COMPLETE_TIMEOUT = "complete_timeout";

    /**
     * Lazily created, unsynchronized singleton, so it is expected to be reached from the main
     * thread.
     */
    public static IceTimeoutManager instance;
    private Timer mDimTimer;
    /**
     * Starts at DIM_LEVEL_FULL, so the first setDimLevel call to OFF or IDLE is not skipped as a
     * repeat.
     */
    public int mCurrentDimLevel = 2;

    public static final int DIM_LEVEL_OFF = 0;
    public static final int DIM_LEVEL_IDLE = 1;
    public static final int DIM_LEVEL_FULL = 2;

    /**
     * Returns the shared manager, creating it on the first call.
     */
    public static IceTimeoutManager getInstance()
    {
        if (instance == null)
        {
            instance = new IceTimeoutManager();
        }
        return instance;
    }


    /**
     * Stops the timeout timer and restarts it.
     */
    public void startTimer(final Context context)
    {
        // Checked here and again in the private overload; on phones, or with timeouts off, nothing
        // is scheduled.
        if(Utility.isTabletDevice(context) && GlobalSettings.getInstance().useTimeout){
            // NEW_TASK lets a non-Activity context start the dashboard; CLEAR_TOP with SINGLE_TOP
            // reuses an existing dashboard instead of stacking a new one.
            int componentFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP;
            startTimer(context, componentFlags);
        }
    }

    private void startTimer(final Context context, int componentFlags)
    {
        if (!Utility.isTabletDevice(context) || !GlobalSettings.getInstance().useTimeout)
        {
            return;
        }

        // Clears both the regular and the complete-timeout alarms before the new one is armed.
        cancelTimer(context, componentFlags);
        boolean isVestalPaired = true;

        Intent intent = new Intent(context, DashboardIceActivity.class);

        intent.putExtra("timeoutFlag", FLAG_TIMEOUT);
        intent.addCategory(CATEGORY_TIMEOUT);
        intent.addFlags(componentFlags);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching uses class and categories but ignores extras and flags. Request
        // code 1 with FLAG_CANCEL_CURRENT replaces any earlier intent, so stale extras are never
        // delivered.
        PendingIntent timerIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //Set to go to timeout if AND only if there is no Vestal paired OR the phone is a tablet (cannot be paired)
        if(!isVestalPaired || Utility.isTabletDevice(context)) {
            //Make sure the original timer is cancelled
            if(timerIntent != null) {
                // Only the alarm is dropped: the PendingIntent is set again just below.
                mgr.cancel(timerIntent);
            }
            // Fires one full timeout after now and then repeats at the same period.
            // ELAPSED_REALTIME does not wake the device, so an alarm due during sleep fires when
            // the device next wakes.
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +
                    GlobalSettings.getInstance().timeout, GlobalSettings.getInstance().timeout, timerIntent);
        }

    }

    /**
     * Starts the repeating complete timeout timer.
     * @param context
     * @param componentFlags
     */
    private void startCompleteTimeout(final Context context, int componentFlags)
    {
        // The complete timeout follows the same tablet and useTimeout rules as the regular timer.
        if (!Utility.isTabletDevice(context) || !GlobalSettings.getInstance().useTimeout)
        {
            return;
        }

        //Just making sure we dont have 2 running
        cancelCompleteTimeout(context, componentFlags);
        Intent intent = new Intent(context, DashboardIceActivity.class);

        intent.putExtra("timeoutFlag", FLAG_COMPLETE_TIMEOUT);
        intent.addCategory(CATEGORY_COMPLETE_TIMEOUT);
        intent.addFlags(componentFlags);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Request code 2 keeps this PendingIntent separate from the regular timer's code 1.
        PendingIntent timerIntent = PendingIntent.getActivity(context, FLAG_COMPLETE_TIMEOUT, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if(Utility.isTabletDevice(context)) {
            // Fixed period: 5 * 60 * 1000 = 300000 ms, or 5 minutes, for both the first delay and
            // the repeat.
            mgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +
                            5 * 60 * 1000,
                    5 * 60 * 1000, timerIntent);
        }

    }

    /**
     * Stops the Timeout Timer
     */
    public void cancelTimer(Context context)
    {
        // Only the flags differ from startTimer. Flags do not affect PendingIntent matching, so
        // this still cancels alarms started with NEW_TASK.
        cancelTimer(context, Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private void cancelTimer(Context context, int componentFlags)
    {
        Intent restartIntent = new Intent(context, DashboardIceActivity.class);

        restartIntent.putExtra("timeoutFlag", FLAG_TIMEOUT);
        restartIntent.addCategory(CATEGORY_TIMEOUT);
        restartIntent.addFlags(componentFlags);

        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);


        // Cancel existing timer.
        PendingIntent restartPendingIntent = PendingIntent.getActivity(context, 1, restartIntent, PendingIntent.FLAG_NO_CREATE);
        if (restartPendingIntent != null)
        {
            mgr.cancel(restartPendingIntent);
            restartPendingIntent.cancel();
        }
        // Cancelling the regular timer always cancels the complete timeout as well.
        cancelCompleteTimeout(context, componentFlags);
    }

    private void cancelCompleteTimeout(Context context, int componentFlags)
    {
        Intent completeTimeoutIntent = new Intent(context, DashboardIceActivity.class);

        completeTimeoutIntent.putExtra("timeoutFlag", FLAG_COMPLETE_TIMEOUT);
        completeTimeoutIntent.addCategory(CATEGORY_COMPLETE_TIMEOUT);
        completeTimeoutIntent.addFlags(componentFlags);

        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);


        // Cancel existing timer.
        PendingIntent timeoutPendingIntent = PendingIntent.getActivity(context, FLAG_COMPLETE_TIMEOUT, completeTimeoutIntent, PendingIntent.FLAG_NO_CREATE);
        if (timeoutPendingIntent != null)
        {
            mgr.cancel(timeoutPendingIntent);
            timeoutPendingIntent.cancel();
        }
    }

    /**
     * Sets up an OnTouchListener to the DecorView of this activity's Window. This should only
     * be invoked on tablets, as it will be used to (re)start the screen dim timer.
     *
     * @param activity the Activity instance we are listening to.
     * @param window the Window instance being managed.
     */
    public void startWindowTimer(final Activity activity, final Window window)
    {
        if (!Utility.isTabletDevice(activity) || !GlobalSettings.getInstance().useTimeout)
        {
            return;
        }

        // Stops a dim countdown left running from an earlier window before the listener is
        // replaced.
        if (mDimTimer != null)
        {
            mDimTimer.cancel();
        }
        window.getDecorView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch restores full brightness and restarts the dim countdown.
                IceTimeoutManager.getInstance().setDimLevel(activity, window, DIM_LEVEL_OFF);

                if (mDimTimer != null)
                {
                    mDimTimer.cancel();
                }
                // java.util.Timer cannot be reused after cancel, so every touch creates a fresh
                // one.
                mDimTimer = new Timer();
                mDimTimer.schedule(new DimLevelTask(IceTimeoutManager.getInstance(), activity, window), GlobalSettings.getInstance().screenDimTimeout);
                // Returning false leaves the touch unconsumed, so the views still receive it.
                return false;
            }
        });}

    /**
     * This should only be invoked for tablets.
     *
     * @param context The context requesting the change in dim level.
     * @param window The Window object being managed. Used for deriving a WindowManager.LayoutParams object.
     * @param level The new dim level.
     */
    public void setDimLevel(Context context, Window window, int level)
    {
        if (!Utility.isTabletDevice(context)|| !GlobalSettings.getInstance().useTimeout)
        {
            return;
        }

        // Repeating the current level is a no-op. This keeps each touch from resetting window
        // attributes.
        if (level == mCurrentDimLevel)
        {
            return;
        }

        // Any explicit level change ends the pending dim countdown.
        if (mDimTimer != null)
        {
            mDimTimer.cancel();
        }
        mCurrentDimLevel = level;

        WindowManager.LayoutParams params = window.getAttributes();

        switch (level)
        {
            case DIM_LEVEL_OFF:
                // The brightness value is applied directly, with no scaling.
                params.screenBrightness = GlobalSettings.getInstance().brightness;
                break;

            case DIM_LEVEL_IDLE:
                // idleBrightness is on a 0–255 scale and is mapped to the 0–1 window range; for
                // example, 51 becomes 0.2.
                params.screenBrightness = (float)GlobalSettings.getInstance().idleBrightness / 255;
                break;

            case DIM_LEVEL_FULL:
            default:
                // Full dim only clears keep-screen-on so the system may turn the display off;
                // brightness is left unchanged.
                params.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }
        window.setAttributes(params);
    }
}
