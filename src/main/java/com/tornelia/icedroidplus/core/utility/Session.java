/*
 * Keeps one process-wide session holding the guest reservation, menus, messages and unread count,
 * and reports load and refresh results to static listener lists. init starts background tasks on
 * the given executor for languages, then login, home info and descriptions, plus hotel information
 * in parallel; each task sets a loaded flag, and created listeners fire only once all four
 * required flags are set, while failures go to postSessionInitFailed. After init, update throttles
 * calls per tag and, when data is stale or missing, re-runs login, messages (merged from the
 * mobile-key SDK and the ICS web service) and menus. Every post method first checks this ==
 * sSession, so a replaced session stays silent. When the guest changes on an in-room device, user
 * data is wiped through a chosen device wrapper and a dock reconnect activity is started.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.BluetoothReconnectDialogActivity;
import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.application.IceAllatroGlue;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.HomeInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.global.domain.GuestReservation;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.messaging.CloudMessagingHelper;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.global.utility.device.AllatroAccessWrapper;
import com.tornelia.icedroidplus.core.global.utility.device.DeviceSdkWrapper;
import com.tornelia.icedroidplus.core.global.utility.device.EsperDeviceSdkWrapper;
import com.tornelia.icedroidplus.core.global.utility.device.ExternalStorageUserDataCleaner;
import com.tornelia.icedroidplus.core.global.utility.device.NoOpDeviceSdkWrapper;
import com.tornelia.icedroidplus.core.mobilekey.persistence.KcsMessage;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionCreatedListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;
import com.allatro.mobilesdk.digitalkey.api.OfferMessage;
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.joda.time.DateTime;
import org.threeten.bp.Instant;

/**
 * This is the "Session" Object which is shared from the moment the app
 * starts up until it is killed.
 * <p>
 * Objects which are not dependent on the Activity context should be loaded here.
 * <p>
 * Call Session.create() after logging in and setting the GuestUserInfo object.
 * Call Session.update() whenever the user is returned to one of the main screens
 * <p>
 * Any Activities which depend on Session objects should register themselves to
 * hear when the session has either been created or updated (i.e. messages refresh,
 * user info refresh, etc).
 */
public class Session {
    /**
     * Supplies the instances that setSessionFactory and init(forceNew) install, so a Session
     * subclass can be used in their place.
     */
    public interface Factory {
        Session newInstance();
    }

    public static final String TAG = "Session";

    /**
     * Must stay above sSession: static initializers run in textual order, and sSession calls
     * factory.newInstance(), which would throw a NullPointerException if factory were still null.
     */
    private static Factory factory = Session::new;

    /**
     * Copy-on-write lists let the post methods iterate on background threads while activities add
     * or remove themselves, without ConcurrentModificationException. They are static, so
     * registrations survive a replacement of sSession.
     */
    private static final List<OnSessionCreatedListener> mOnSessionCreatedListeners = new CopyOnWriteArrayList<>();
    private static final List<OnSessionUpdatedListener> mOnSessionUpdatedListeners = new CopyOnWriteArrayList<>();

    /**
     * The current session. It is replaced by setSessionFactory and by init with forceNew; the post
     * methods compare against it to silence stale instances.
     */
    private static Session sSession = factory.newInstance();

    public GuestReservation mGuestReservation;

    public List<GenericMenu> mMenus;
    public List<Message> mMessages;

    /**
     * Written as a side effect of getMessageUnreadCount, which postMessagesUpdated calls before
     * notifying listeners.
     */
    public int mUnreadMessageCount;

    /**
     * mLoadedUser and mLoadedMenus gate postDataUpdated; mLoadedHomeInfo, mLoadedHotelInformation,
     * mLoadedLanguages and mLoadedInitialUser gate postDataLoaded.
     */
    boolean mLoadedUser;
    boolean mLoadedMenus;
    boolean mLoadedMessages;
    boolean mLoadedHomeInfo;
    boolean mLoadedInitialUser;
    boolean mLoadedLanguages;

    boolean mLoadedHotelInformation;

    /**
     * Starts true and each load step ANDs its own result into it, so one failure keeps it false
     * for the rest of that load; update resets it to true at the start of each refresh.
     */
    boolean mLoadedSuccessfully = true;

    /**
     * Set by init before any task runs; update returns early while it is false, and init skips
     * reloading once it is true unless forceNew is passed.
     */
    boolean hasInit = false;

    /**
     * Last update time per callingTAG, in milliseconds, used by update to throttle repeated calls.
     */
    private final Map<String, Long> mUpdateTimeTracker = new HashMap<>();

    private final ExternalStorageUserDataCleaner externalStorageUserDataCleaner = new ExternalStorageUserDataCleaner();

    public static Session getInstance() {
        return sSession;
    }

    /**
     * Creates a fresh session immediately, so the old instance's pending results are dropped by
     * the this == sSession checks. Registered listeners are kept because the lists are static.
     */
    public static void setSessionFactory(Factory factory) {
        Session.factory = factory;
        sSession = factory.newInstance();
    }

    /**
     * Create the session object.
     *
     * @param cntxt The application context (use the getApplicationContext() from an Activity)
     * @deprecated Use {@link #init(Context, boolean, Executor, GuestReservation)}.
     */
    @Deprecated
    public static void create(final Context cntxt, boolean forceNew) {
        // Passes a null reservation, so performLogin takes the loadGuestUserInfo(languageId) path
        // rather than the GNR lookup.
        init(cntxt, forceNew, AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Synchronized so concurrent callers cannot both start loads. With forceNew a new instance is
     * built; otherwise the current one is loaded only if it has not been initialised. An already
     * initialised session just re-runs postDataLoaded, which gives a newly registered listener the
     * result if every flag is already set.
     */
    public static synchronized void init(final Context cntxt, boolean forceNew, Executor taskExecutor, GuestReservation guestReservation) {
        if (forceNew || !sSession.hasInit) {
            final Session loadingSession;
            if (forceNew) {
                loadingSession = factory.newInstance();
            } else {
                loadingSession = sSession;
            }

            // Marked and published before any task is submitted, so a second init or an update
            // sees it at once and its tasks' posts pass the this == sSession check.
            loadingSession.hasInit = true;
            sSession = loadingSession;

            loadingSession.mGuestReservation = guestReservation;

            if (!Utility.isTabletDevice(cntxt)) {
                GlobalSettings.getInstance();
            }

            // Languages must load first because langId feeds login, home info and descriptions;
            // those later tasks are submitted from inside this task only after langId is known,
            // while hotel information runs in parallel.
            taskExecutor.execute(() -> {
                try {
                    PropertyLanguage.getInstance().load(cntxt, GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getLanguages");
                    final String langId = PropertyLanguage.getInstance().getLanguageId(cntxt);

                    loadingSession.mLoadedLanguages = true;
                    // Success requires the device's language id to match a loaded language; when
                    // it does not, login is skipped and mLoadedSuccessfully stays false.
                    loadingSession.mLoadedSuccessfully = loadingSession.mLoadedSuccessfully && PropertyLanguage.getInstance().findById(langId) != null;

                    if (loadingSession.mLoadedSuccessfully) {
                        //CLEAR USER AND RELOAD
                        GuestUserInfo.getInstance().clearUser();
                        GlobalSettings.getInstance();
                        boolean userLoaded = loadingSession.performLogin(cntxt, langId);
                        loadingSession.mLoadedSuccessfully = loadingSession.mLoadedSuccessfully && userLoaded;
                    }
                    // Set even when the language lookup or the login fails, so that postDataLoaded
                    // can still fire with mLoadedSuccessfully false rather than leaving listeners
                    // waiting forever.
                    loadingSession.mLoadedInitialUser = true;

                    taskExecutor.execute(() -> {
                        try {
                            // On success this may be the call that completes the four flags; on a
                            // false return or an exception the session is marked failed and
                            // failure listeners are told.
                            if (HomeInfo.getInstance().loadHomeInfo(cntxt, langId)) {
                                loadingSession.mLoadedHomeInfo = true;
                                loadingSession.postDataLoaded();
                            } else {
                                loadingSession.mLoadedHomeInfo = false;
                                loadingSession.mLoadedSuccessfully = false;
                                loadingSession.postSessionInitFailed();
                            }
                        } catch (Throwable t) {
                            IceLogger.e(TAG, "Failure", t);
                            loadingSession.mLoadedHomeInfo = false;
                            loadingSession.mLoadedSuccessfully = false;
                            loadingSession.postSessionInitFailed();
                        }
                    });

                    //Load all ICE descriptions into memory in one call
                    taskExecutor.execute(() -> {
                        try {
                            // A false return clears mLoadedLanguages, so a later postDataLoaded no
                            // longer fires created listeners and only the failure callback
                            // reports. A thrown exception is only logged and leaves the flags as
                            // they were.
                            if (!IceDescriptions.loadICEDescriptions(cntxt, langId)) {
                                loadingSession.mLoadedLanguages = false;
                                loadingSession.mLoadedSuccessfully = false;
                                loadingSession.postSessionInitFailed();
                            }
                        } catch (Throwable t) {
                            IceLogger.e(TAG, "Failure", t);
                        }
                    });
                } catch (Throwable t) {
                    // Reached when the language load or login throws; if that happens before the
                    // inner tasks are submitted, home info is never loaded and only the failure
                    // callback reports.
                    IceLogger.e(TAG, "Failure", t);
                    loadingSession.mLoadedInitialUser = false;
                    loadingSession.mLoadedSuccessfully = false;
                    loadingSession.postSessionInitFailed();
                }
            });

            // Independent of the language, so it runs alongside the first task. postDataLoaded
            // fires listeners only when called after all four flags are set, so whichever of home
            // info and hotel information finishes last triggers it.
            taskExecutor.execute(() -> {
                try {
                    HotelInformation.getInstance().loadHotelInformation(cntxt);
                    loadingSession.mLoadedHotelInformation = true;
                    loadingSession.postDataLoaded();
                } catch(Throwable t){
                    IceLogger.e(TAG, "Failure", t);
                    loadingSession.mLoadedHotelInformation = false;
                    loadingSession.mLoadedSuccessfully = false;
                    loadingSession.postSessionInitFailed();
                }
            });
        } else {
            // Already initialised and not forced: re-posts the existing result instead of
            // reloading.
            sSession.postDataLoaded();
        }
        GlobalSettings.getInstance();
    }

    //Allow 1 second between update calls with the same tag.
    private static final long TWO_SECONDS = 1000;

    /**
     * Update Session
     *
     * @param cntxt application context (use the getApplicationContext() from an
     *              Activity)
     */
    public void update(final Context cntxt, boolean forceUpdate, final String callingTAG) {
        // Runs the refresh on AsyncTask's shared thread pool.
        update(cntxt, forceUpdate, callingTAG, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Update Session
     *
     * @param cntxt application context (use the getApplicationContext() from an
     *              Activity)
     */
    public void update(final Context cntxt, boolean forceUpdate, final String callingTAG, Executor executor) {
        // Updating before init has no data to refresh, so it only logs.
        if (!hasInit) {
            IceLogger.e(TAG, "Session has not init yet");
            return;
        }
        // Resets the flag so each refresh reports its own outcome; login and menus AND their
        // results into it.
        mLoadedSuccessfully = true;
        long currentTimeMillis = System.currentTimeMillis();
        Long prevUpdate = mUpdateTimeTracker.get(callingTAG);
        // Example: tag "Home" recorded at 10_000 ms; a call at 10_600 gives 600 < 1000 and returns
        // without recording, while one at 11_000 gives 1000 and proceeds. The throttle applies
        // even when forceUpdate is true, and the time is recorded whether or not a load follows.
        if (prevUpdate != null && (currentTimeMillis - prevUpdate) < TWO_SECONDS) return;
        mUpdateTimeTracker.put(callingTAG, currentTimeMillis);

        //Check to see if the update interval has expired, or if we need to refresh things
        final long lastUpdateMillis = IceCache.get(cntxt, "lastSessionUpdateMillis", -1L);
        boolean forceLoad = false;
        // Any one of these forces a reload: the caller asks for it, messages or menus have never
        // loaded, the update interval has passed, or no guest id is known. Example: with
        // updateInterval 300000 and the last update 120000 ms ago, only the other conditions can
        // force a load.
        if (forceUpdate) forceLoad = true;
        if (mMessages == null || mMenus == null)
            forceLoad = true;

        if (currentTimeMillis - lastUpdateMillis >= GlobalSettings.getInstance().updateInterval)
            forceLoad = true;

        //force a load if guest is not there!
        if (Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().guestUserId))
            forceLoad = true;

        final boolean do_load = forceLoad;

        // On a load, the user and menu flags are cleared first so postDataUpdated waits for this
        // login and the new menus. Messages and menus are dispatched after login, so they use the
        // new guest id, and the timestamp is saved as soon as they are dispatched, not when they
        // finish. Without a load, listeners are sent the current data again.
        executor.execute(() -> {
            if (do_load) {
                mLoadedUser = mLoadedMenus = mLoadedMessages = false;
                String language = PropertyLanguage.getInstance().getLanguageId(cntxt);
                // A false login leaves mLoadedUser false, so postDataUpdated does not fire
                // listeners for this refresh even when the menus load.
                boolean loadedUser = mLoadedUser = performLogin(cntxt, language);
                mLoadedSuccessfully = mLoadedSuccessfully && loadedUser;
                updateMessages(cntxt, executor);
                updateMenus(cntxt, executor);
                IceCache.put(cntxt, "lastSessionUpdateMillis", System.currentTimeMillis());
            } else {
                postDataUpdated(cntxt);
                postMessagesUpdated(cntxt);
            }
        });
    }

    /**
     * Loads the guest by GNR when a reservation is set, otherwise by language. Returns true only
     * when a guest id is present afterwards; a successful load with no id fires
     * onGuestUserUnavailable and returns false. A failed load that still leaves an earlier id
     * clears cached data and resets the in-room device, but returns true.
     */
    public boolean performLogin(Context context, String languageId) {
        String currentUser = GuestUserInfo.getInstance().guestUserId;
        boolean loaded;
        if (mGuestReservation != null) {
            loaded = GuestUserInfoStorage.loadGuestUserInfoByGNR(mGuestReservation, GlobalSettings.getInstance().icsUrl, languageId);
        } else {
            loaded = GuestUserInfoStorage.loadGuestUserInfo(languageId);
        }
        if (loaded) {
            checkUnreadMessagesCache(context);
            GuestUserInfo info = GuestUserInfo.getInstance();
            IceLogger.d(TAG, "user: [" + info.guestUserId + "] name: [" + info.guestName + "] error: [" + info.errorMessage + "]");
            // The reset runs only when a previous non-empty id differs from the loaded one.
            // Example: "A" then "B" resets; an empty id then "B", as on a first login, does not.
            if (!Utility.isStringNullOrEmpty(currentUser) && !currentUser.equals(info.guestUserId)) {
                info.clearCachedData();
                resetInRoomSettings(context, true);
                mLoadedMessages = true;
                // Messages are emptied and posted at once, so listeners stop showing the previous
                // guest's messages before updateMessages refreshes them; cloud messaging is then
                // registered again for the new guest.
                mMessages = Collections.emptyList();
                postMessagesUpdated(context);
                CloudMessagingHelper.initCloudMessaging(context, CloudMessagingHelper::registerWithIcs);
            }
            ActivityAccess.getInstance().updateUserProperties();
        }

        if (Utility.isStringNullOrEmpty(GuestUserInfo.getInstance().guestUserId)) {
            if (loaded) {
                postGuestUserUnavailable();
            }
            return false;
        }

        if (!loaded) {
            GuestUserInfo.getInstance().clearCachedData();
            resetInRoomSettings(context, true);
        }
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    public void updateMessages(final Context context, final Executor executor) {
        updateMessages(context)
                .subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(executor))
                .onErrorComplete()
                .subscribe();
    }

    /**
     * Emits nothing when no SDK is available. It first replaces the persisted reservations with
     * the SDK's active list; a failure there is logged and ignored, so the stored reservations are
     * still read. Messages are then fetched one reservation at a time, in order, and a failing
     * reservation contributes an empty list. Only parent messages that are OfferMessage instances
     * and current at Instant.now() are kept, wrapped as KcsMessage. Any remaining error becomes an
     * empty stream, so the merge in updateMessages never fails because of this source.
     */
    private Flowable<Message> fetchKcsMessages(Context context) {
        GlobalSettings.getInstance();
        IceAllatroGlue iceAllatroGlue = IceApp.get(context).getIceAllatroGlue();
        return iceAllatroGlue.maybeGetSdk()
                .toFlowable()
                .flatMap(sdk -> sdk.getActiveReservationsList()
                        .flatMapCompletable(reservations -> iceAllatroGlue.getMobileKeyStatePersister().replaceReservations(reservations))
                        .doOnError(error -> IceLogger.e(TAG, "Failed to fetch reservations", error))
                        .onErrorComplete()
                        .andThen(iceAllatroGlue.getMobileKeyStatePersister().getAllReservations())
                        .flatMapPublisher(reservations -> {
                            if (reservations.isEmpty()) {
                                return Flowable.empty();
                            } else {
                                return Flowable.fromIterable(reservations)
                                        .concatMapSingle(reservation ->
                                                sdk.getMessagesForReservation(reservation.getId())
                                                        .onErrorReturn(error -> {
                                                            IceLogger.e(TAG, "Failed to fetch KCS messages for " + reservation.getId(), error);
                                                            return Collections.emptyList();
                                                        })
                                        )
                                        .flatMapIterable(x -> x)
                                        .map(UserMessagesGroup::getParent)
                                        .filter(message -> message instanceof OfferMessage && ((OfferMessage) message).isActual(Instant.now()))
                                        .map(KcsMessage::new)
                                        .cast(Message.class);
                            }
                        })
                )
                .doOnError(error -> IceLogger.e(TAG, "Failed to fetch KCS messages", error))
                .onErrorResumeNext(Flowable.empty());
    }

    private Flowable<Message> fetchIcsMessages(Context context) {
        // Posts the guest id and language id to one of two endpoints chosen by the guestMessages
        // setting. An unsuccessful response yields an empty list, and an exception yields an empty
        // stream after logging.
        return Single
                .fromCallable(() -> {
                    ServiceResponse response;
                    List<Message> result = Collections.emptyList();
                    JSONBuilder builder = new JSONBuilder();
                    builder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
                    builder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));

                    if (GlobalSettings.getInstance().guestMessages) {
                        response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getUserAllMessages",
                                builder.toString());
                    } else {
                        response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSGuestUser.asmx/getUserMessageBank",
                                builder.toString());
                    }

                    if (response.success()) {
                        result = Message.parseJsonList(response.mResponse);
                    }

                    return result;
                }).flattenAsFlowable(x -> x)
                .doOnError(error -> IceLogger.e(TAG, "Failed to fetch ICS messages", error))
                .onErrorResumeNext(Flowable.empty());
    }

    /**
     * Merges both sources, sorts them, then stores the result and posts it. Example: messages with
     * send times 100, null and 200 sort as null, 200, 100: a null time comes first and the rest
     * are newest first.
     */
    public Completable updateMessages(final Context context) {
        return Flowable
                .merge(fetchKcsMessages(context), fetchIcsMessages(context))
                .toSortedList((lhs, rhs) -> {
                    DateTime left = lhs.sendDateTime, right = rhs.sendDateTime;
                    // A reference check, so two distinct but equal DateTime objects go on to
                    // compareTo, which also gives 0; two nulls take this branch.
                    if (left == right) {
                        return 0;
                    } else if (left == null) {
                        return -1;
                    } else if (right == null) {
                        return 1;
                    } else {
                        return right.compareTo(left);
                    }
                })
                .doOnSuccess(messages -> {
                    mMessages = messages;
                    mLoadedMessages = true;
                    checkUnreadMessagesCache(context);
                    postMessagesUpdated(context);
                })
                .doOnError(error -> {
                    IceLogger.e(TAG, "Failed to fetch messages", error);
                    // On error, the messages count as loaded only if an earlier list is still
                    // held, and listeners receive that earlier list's unread count.
                    mLoadedMessages = mMessages != null;
                    checkUnreadMessagesCache(context);
                    postMessagesUpdated(context);
                })
                .ignoreElement();
    }

    /**
     * Asynchronously loads the menus and push the menus to the listeners.
     */
    @SuppressWarnings("UnusedReturnValue")
    protected void updateMenus(final Context context, final Executor executor) {

        // Also sends the device id. A failed call ANDs into mLoadedSuccessfully and keeps any
        // earlier menus, marking them loaded only if they exist; postDataUpdated then fires only
        // if mLoadedUser is also true.
        executor.execute(() -> {
            ServiceResponse response;
            JSONBuilder jsonBuilder = new JSONBuilder();
            jsonBuilder.addField("guestId", GuestUserInfo.getInstance().guestUserId);
            jsonBuilder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
            jsonBuilder.addField("device", GlobalSettings.getInstance().deviceId);
            //Hit the webservice
            response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getUserMainMenus", jsonBuilder.toString());
            this.mLoadedSuccessfully = this.mLoadedSuccessfully && response.success();
            if (response.success()) {
                //Card Types
                mMenus = CardMenu.parseJsonList(response.mResponse);
                mLoadedMenus = true;
            } else {
                mLoadedMenus = mMenus != null;
            }
            postDataUpdated(context);
        });
    }

    public int getMessageUnreadCount(Context context) {
        // A message counts as read once any string is stored under its messageId in this
        // preferences file; a null list counts as 0 unread. Example: three messages with one id
        // stored gives 2.
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.messages_read_cache),
                Context.MODE_PRIVATE);

        int unreadCount = 0;
        if (mMessages != null) {
            for (Message m : mMessages) {
                String messageStatus = sharedPref.getString(m.messageId, null);

                if (messageStatus == null) {
                    unreadCount++;
                }
            }
        }

        mUnreadMessageCount = unreadCount;

        return unreadCount;
    }

    /**
     * Only the current session reports, and only while mLoadedSuccessfully is false. Each failing
     * task calls this, so listeners can receive onSessionCreated(false) more than once per init.
     */
    protected synchronized void postSessionInitFailed() {
        if (this == sSession) {
            if (!mLoadedSuccessfully) {
                for (OnSessionCreatedListener l : mOnSessionCreatedListeners) {
                    l.onSessionCreated(false);
                }
            }
        }
    }

    protected synchronized void postDataLoaded() {
        // Requires all four init flags; the listeners then receive the accumulated
        // mLoadedSuccessfully, which can be false even though every flag is set.
        if (mLoadedHomeInfo && mLoadedHotelInformation && mLoadedLanguages && mLoadedInitialUser && this == sSession) {
            for (OnSessionCreatedListener l : mOnSessionCreatedListeners) {
                l.onSessionCreated(mLoadedSuccessfully);
            }
        }
    }

    protected synchronized void postMessagesUpdated(Context context) {
        if (this == sSession) {
            // The unread count is computed once and the same value is passed to every listener.
            int unreadCount = getMessageUnreadCount(context);
            for (OnSessionUpdatedListener l : mOnSessionUpdatedListeners) {
                l.onMessagesUpdated(mLoadedMessages, unreadCount);
            }
        }
    }

    protected synchronized void postDataUpdated(Context context) {
        // Each listener receives the user, menu and session callbacks in that order, all with the
        // same success value.
        if (mLoadedUser && mLoadedMenus && this == sSession) {
            for (OnSessionUpdatedListener l : mOnSessionUpdatedListeners) {
                l.onUserUpdated(mLoadedSuccessfully);
                l.onMenusUpdated(mLoadedSuccessfully);

                l.onSessionUpdated(mLoadedSuccessfully);
            }
        }
    }

    protected synchronized void postGuestUserUnavailable() {
        if (this == sSession) {
            for (OnSessionUpdatedListener l : mOnSessionUpdatedListeners) {
                l.onGuestUserUnavailable();
            }
        }
    }

    protected void checkUnreadMessagesCache(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.messages_read_cache),
                Context.MODE_PRIVATE);

        // The read-marker file is tied to one guest under the "currentUser" key. A different
        // guest, or no recorded guest, clears every read marker and records the new id; commit
        // writes synchronously so the next count sees the cleared file.
        String prevUser = sharedPref.getString("currentUser", null);
        String newUser = GuestUserInfo.getInstance().guestUserId;

        if (prevUser == null || !prevUser.equals(newUser)) {
            IceLogger.d(TAG, "Resetting Message Cache");
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.putString("currentUser", newUser);
            editor.commit();
        }
    }

    protected void resetInRoomSettings(Context context, boolean systemReset) {
        // On an in-room device a new guest gets a clean device: the apps' data and external
        // storage are wiped through the device wrapper in use, and the dock is reconnected.
        if (GlobalSettings.getInstance().isInRoomDevice) {
            // The wipe runs asynchronously on the wrapper chosen by initDeviceSdkWrapper, and any
            // failure is only logged; the dock reconnect starts without waiting for it.
            initDeviceSdkWrapper(context, Schedulers.io())
                    .flatMapCompletable(deviceSdkWrapper -> clearDeviceUserData(context, deviceSdkWrapper))
                    .subscribe(() -> IceLogger.d(TAG, "Device user data cleared"), Session::logClearUserDataFailure);
            forceDockReconnect(context);
        }
    }

    private CompletableSource clearDeviceUserData(final Context context,
                                                  DeviceSdkWrapper deviceSdkWrapper)
            throws Exception {
        // A disabled wrapper completes with a warning. Otherwise the wrapper's wipe and the
        // external storage cleanup run together; mergeArrayDelayError lets both finish before
        // reporting an error from either.
        return deviceSdkWrapper.isEnabled(context)
                .observeOn(Schedulers.io())
                .flatMapCompletable(isEnabled -> {
                    if (!isEnabled) {
                        IceLogger.w(TAG, "Device SDK wrapper is disabled");

                        return Completable.complete();
                    } else {
                        return Completable
                                .mergeArrayDelayError(
                                        deviceSdkWrapper.clearUserData(context, false),
                                        Completable.fromAction(() ->
                                                externalStorageUserDataCleaner.cleanUpExternalStorage(context)));
                    }
                });
    }

    /**
     * Has the signature of an RxJava error consumer so it can be passed as a method reference to
     * subscribe.
     */
    private static void logClearUserDataFailure(Throwable throwable) throws Exception {
        IceLogger.w(TAG, "clearUserData failure", throwable);
    }

    protected void forceDockReconnect(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called with a context that may
        // not be an Activity, such as the application context.
        Intent intent = new Intent(context, BluetoothReconnectDialogActivity.class)
                .setAction("com.allatro.android.dpc.action.FORCE_BLUETOOTH_RECONNECT")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    protected Single<DeviceSdkWrapper> initDeviceSdkWrapper(Context context, Scheduler scheduler) {
        // The final fallback, used when neither the Esper wrapper nor AllatroAccessWrapper is
        // enabled.
        DeviceSdkWrapper noOpSdkWrapper = NoOpDeviceSdkWrapper.INSTANCE;

        return Single
                .defer(() -> {
                    // Esper is tried only on API 23 and above when a token is configured. An init
                    // failure or a disabled SDK falls back to the access host or the no-op wrapper,
                    // so this Single falls back instead of failing when Esper is unavailable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            !TextUtils.isEmpty(GlobalSettings.getInstance().esperSdkToken)) {
                        return EsperDeviceSdkWrapper.INSTANCE.init(context)
                                .observeOn(scheduler)
                                .andThen(EsperDeviceSdkWrapper.INSTANCE.isEnabled(context))
                                .onErrorResumeNext(error -> {
                                    IceLogger.w(TAG, "Esper Device SDK is disabled", error);

                                    return Single.just(false);
                                })
                                .observeOn(scheduler)
                                .flatMap(isEnabled -> {
                                    if (isEnabled) {
                                        return Single.just(EsperDeviceSdkWrapper.INSTANCE);
                                    } else {
                                        return accessHostOrNoOp(context, noOpSdkWrapper);
                                    }
                                });
                    } else {
                        return accessHostOrNoOp(context, noOpSdkWrapper);
                    }
                });
    }

    /** Without the Esper SDK, the device-access host takes the wipe where it answers; else nothing is wiped. */
    private static Single<DeviceSdkWrapper> accessHostOrNoOp(Context context, DeviceSdkWrapper noOpSdkWrapper) {
        // An error from isEnabled is not caught here; it reaches the subscriber in
        // resetInRoomSettings and is logged by logClearUserDataFailure.
        return AllatroAccessWrapper.INSTANCE.isEnabled(context)
                .flatMap(enabled -> enabled
                        ? Single.<DeviceSdkWrapper>just(AllatroAccessWrapper.INSTANCE)
                        : noOpSdkWrapper.init(context).toSingleDefault(noOpSdkWrapper));
    }

    public static void addOnSessionCreatedListener(OnSessionCreatedListener listener) {
        // The contains check keeps a listener from being registered twice, which would make it
        // receive every event twice.
        if (!mOnSessionCreatedListeners.contains(listener))
            mOnSessionCreatedListeners.add(listener);
    }

    public static void addOnSessionUpdatedListener(OnSessionUpdatedListener listener) {
        if (!mOnSessionUpdatedListeners.contains(listener))
            mOnSessionUpdatedListeners.add(listener);
    }

    public static void removeOnSessionCreatedListener(OnSessionCreatedListener listener) {
        // Removing a listener that is not registered does nothing.
        mOnSessionCreatedListeners.remove(listener);
    }

    public static void removeOnSessionUpdatedListener(OnSessionUpdatedListener listener) {
        mOnSessionUpdatedListeners.remove(listener);
    }

    protected static List<OnSessionCreatedListener> getOnSessionCreatedListeners() {
        // Returns the live shared list, not a copy, so changes to it affect every later post.
        return mOnSessionCreatedListeners;
    }

    protected static List<OnSessionUpdatedListener> getOnSessionUpdatedListeners() {
        return mOnSessionUpdatedListeners;
    }

    public boolean hasInit() {
        return hasInit;
    }
}
