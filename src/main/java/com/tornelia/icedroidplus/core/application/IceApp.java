/*
 * Sets up process-wide services when the app starts: the RxJava error handler, logging, the
 * download client, settings caches, analytics, Allatro credentials, activity tracking, ANR
 * detection and the uncaught-exception handler. The Allatro glue is created during field
 * initialization and reached through get(context).getIceAllatroGlue(). A lifecycle callback keeps
 * GlobalSettings.appAlive and appInForeground up to date and refreshes the Session each time an
 * activity starts.
 */
package com.tornelia.icedroidplus.core.application;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDexApplication;

import com.github.anrwatchdog.ANRWatchDog;
import com.tornelia.icedroidplus.core.global.constants.IceIntentExtraKeys;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.util.MobileKeyEventHandler;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.ActivityAccessAnalytics;
import com.tornelia.icedroidplus.core.utility.BlueDockManager;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.MobileKeyAnalytics;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.UncaughtExceptionHandler;
import com.tornelia.icedroidplus.utility.location.GeofenceBroadcastReceiver;
import com.otaliastudios.cameraview.CameraLogger;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Application class that wires up logging, downloads, settings, analytics, Allatro credentials and
 * activity tracking before any activity runs.
 */
public class IceApp extends MultiDexApplication {
    /**
     * Created during field initialization, before attachBaseContext, by the overridable factory
     * below; the glue wraps this application object.
     */
    private final IceAllatroGlue iceAllatroGlue = buildIceAllatroGlue();

    private BlueDockManager blueDockManager;

    public static IceApp get(final Context context) {
        // Valid for any Context because every context returns the single application instance,
        // which is this class.
        return (IceApp) context.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // RxJava rejects setting the handler once its plugins are locked down, so the check avoids
        // an exception in that case.
        if (!RxJavaPlugins.isLockdown()) {
            RxJavaPlugins.setErrorHandler(e -> IceLogger.e("Core", "Unhandled error in RX sequence", e));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Debug builds force logging on and store the flag, while release builds read the stored
        // flag and default to off.
        if (Utility.isDebuggable(this)) {
            StrictMode.enableDefaults();

            WebView.setWebContentsDebuggingEnabled(true);

            IceLogger.isLoggingEnabled = true;

            IceCache.put(this, "loggingEnabled", true);
        } else {
            IceLogger.isLoggingEnabled = IceCache.get(this, "loggingEnabled", false);
        }

        FragmentManager.enableDebugLogging(true);

        blueDockManager = new BlueDockManager(this);

        // At most three downloads run at once, each retried up to three times and also retried
        // when the network returns; reads and writes time out after 60 s and connecting after 10
        // s.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .setAutoRetryMaxAttempts(3)
                .enableRetryOnNetworkGain(true)
                .setHttpDownloader(new OkHttpDownloader(new OkHttpClient.Builder()
                        .readTimeout(60000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                        .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                        .build()))
                .build();
        Fetch.Impl.setDefaultInstanceConfiguration(fetchConfiguration);

        CameraLogger.registerLogger(IceLogger::log);

        GlobalSettings.getInstance().init(this);
        IceCache.put(this, IceIntentExtraKeys.GEOFENCE_SERVICE_NAME, GeofenceBroadcastReceiver.class.getName());
        IceDescriptions.initSharedPrefsCache(this);

        Utility.getIceClient().setLoggingEnabled(IceLogger.isLoggingEnabled);

        configureAnalytics();
        // Runs after GlobalSettings and analytics are set up; the provider itself is created
        // later, once the stored parameters have loaded asynchronously.
        iceAllatroGlue.initCredentialsProvider(); // including push token update

        Language.addOnLanguageChangedListener(() -> {
            // Clearing the cached menus before the forced update makes the menus load again in the
            // new language.
            Session.getInstance().mMenus = null;
            Session.getInstance().update(getApplicationContext(), true, "IceApp");
        });


        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Count of activities created and not yet destroyed, used to derive appAlive.
            private int aliveActivities = 0;
            private Activity foregroundActivity = null;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                aliveActivities++;
                GlobalSettings.getInstance().appAlive = true;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                this.foregroundActivity = activity;
                GlobalSettings.getInstance().appInForeground= true;

                if (Session.getInstance().hasInit()) {
                    Session.getInstance().update(getApplicationContext(),
                            false, activity.getLocalClassName());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Android starts the incoming activity before stopping the outgoing one, so only
                // stopping the activity that started last clears the flag; moving between two
                // activities keeps the app in the foreground.
                if (foregroundActivity == activity) {
                    foregroundActivity = null;
                    GlobalSettings.getInstance().appInForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                aliveActivities--;
                GlobalSettings.getInstance().appAlive = aliveActivities > 0;
            }
        });

        /* intercepts ANR data */
        new ANRWatchDog(500)
                .setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                    private long lastReportTs = 0;

                    @Override
                    public long intercept(long duration) {
                        // Logs a report only after at least 2500 ms of blocking and only if more
                        // than that many ms have passed since the previous report.
                        if (duration >= 2500L
                                && System.currentTimeMillis() - lastReportTs > duration) {
                            final IllegalStateException e = new IllegalStateException("ANR");
                            e.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());

                            IceLogger.e("ANRWatchDog", "ANR is detected", e);
                            lastReportTs = System.currentTimeMillis();
                        }
                        // The return value is how long the watchdog waits before declaring an ANR:
                        // 500 ms while the block is at most 4500 ms long, then less (for example
                        // 200 ms at 4800 ms), and 0 at 5000 ms, when the listener fires.
                        return Math.min(5000 - duration, 500);
                    }
                })
                .setANRListener(error -> IceLogger.e("ANRWatchDog", "ANR is detected", error))
                .start();

        /* intercepts Uncaught Exceptions data */
        Thread.currentThread().setUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
    }

    /**
     * Subclasses can override this to supply another glue; it runs during construction, before
     * onCreate.
     */
    protected IceAllatroGlue buildIceAllatroGlue() {
        return new IceAllatroGlueImpl(this);
    }

    public IceAllatroGlue getIceAllatroGlue() {
        return iceAllatroGlue;
    }

    public BlueDockManager getBlueDockManager() {
        return blueDockManager;
    }

    //analytics
    private void configureAnalytics() {
        ActivityAccess.setInstance(buildActivityAccess());
        // The analytics access object also receives activity lifecycle events.
        registerActivityLifecycleCallbacks(ActivityAccess.getInstance());
        MobileKeyEventHandler.setInstance(buildMobileKeyActivity());
    }

    protected ActivityAccess buildActivityAccess() {
        return new ActivityAccessAnalytics(this);
    }
    private MobileKeyEventHandler buildMobileKeyActivity(){
        return new MobileKeyAnalytics(this);
    }
}
