/*
 * Tracks whether the app has any started activity by counting lifecycle callbacks. It also offers
 * a replaceable singleton with one network call and many no-op event hooks. onActivityStarted and
 * onActivityStopped keep the counter that isInForeground reads, and the step from zero to one
 * triggers onAppLaunch. recordActivity is the only hook here with an effect: it logs and posts a
 * usage record in the background. The other event methods do nothing in this class, so a subclass
 * installed through setInstance decides what they do.
 */
package com.tornelia.icedroidplus.core.utility;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GenericSubSection;
import com.tornelia.icedroidplus.core.domain.OrderInfo;
import com.tornelia.icedroidplus.core.domain.SectionItemDetail;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.enums.RequestType;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import org.joda.time.DateTime;

public class ActivityAccess implements Application.ActivityLifecycleCallbacks {

    //region constants
    public static final String TAG = "ActivityAccess";
    public static final String URL = "QA.asmx/ActivityAccess";

    //endregion
    //region members
    private static ActivityAccess instance = new ActivityAccess();

    /**
     * Number of activities between onActivityStarted and onActivityStopped. It only changes while
     * this object receives lifecycle callbacks, for example after registration with
     * Application.registerActivityLifecycleCallbacks.
     */
    private int activitiesStarted = 0;

    //endregion
    //region properties
    public static ActivityAccess getInstance() {
        return instance;
    }

    //endregion
    //region constructor/initialize
    public boolean isInForeground() {
        return activitiesStarted > 0;
    }

    /**
     * Replaces the object that every later getInstance call returns; references already obtained
     * keep the old instance.
     */
    public static void setInstance(ActivityAccess instance) {
        ActivityAccess.instance = instance;
    }

    //endregion

    //region simple request methods
    public void recordException(Throwable throwable) {
        // Hook for subclasses; does nothing here.
    }

    public void recordActivity(final String ICS,final String functionName, final String functionID, final String GuestId) {
        IceLogger.d(TAG, "Activity Access: " + functionName + "\nFunction Id: " + functionID);
        // The post runs on the shared AsyncTask thread pool, so recordActivity returns at once.
        // The response is ignored, and the caller learns nothing about a failure.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // ICS is a base address with the relative QA.asmx path appended, so it needs a
            // trailing slash to form a valid URL.
            Utility.post(ICS + URL,
                    "{\"functionName\":\"" + functionName + "\",\"userId\":\"" + GuestId + "\",\"functionId\":\"" + functionID +"\"}");
        });
    }

    /**
     * Called when the first activity is started.
     */
    public void onAppLaunch() {

    }

    public void updateUserProperties() {

    }

    //endregion

    //region Lifecycle
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before incrementing, so onAppLaunch fires only on the step from no started
        // activity to one, such as the first start after all activities stopped.
        if (activitiesStarted == 0) {
            onAppLaunch();
        }
        activitiesStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero so a stop without a matching counted start cannot make the count
        // negative.
        activitiesStarted = Math.max(activitiesStarted - 1, 0);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
    //endregion
    //region settings
    public void onSettingChanged(String name, boolean value) {
        // Booleans arrive as "true" or "false", so a subclass only needs to override the String
        // overload.
        onSettingChanged(name, String.valueOf(value));
    }

    //endregion
    //region profile

    public void onSettingChanged(String name, String value) {

    }

    public void onLogInFromProfile() {

    }

    public void onLogOutFromProfile() {

    }
    //endregion
    //region main menu
    public void onPlayRadio() {

    }

    public void onMenuSelected(GenericMenu menu) {
        // Do nothing.
    }

    public void onMenuClosed(GenericMenu menu) {
        // Do nothing.
    }
    //endregion
    //region messages
    public void onNavigateMessages() {

    }

    public void onNavigateMessageDetails(Message message) {

    }

    //endregion
    //region folio
    public void onNavigateFolio() {

    }

    public void onNavigateFolioDetails(OrderInfo orderInfo) {

    }
    //endregion
    //region info pages
    public void onViewInfoPage(SectionItemDetail info, String url, String sectionName) {

    }

    public void onViewInfoPage(GenericSubSection section, String url, String sectionName) {

    }
    //endregion
    //region ICS save
    public void onOrderInitiated(IceStoreCartManager cartManager) {

    }

    public void onItemSelected(StoreItem item) {
        // Do nothing
    }

    public void onItemClosed(StoreItem item) {
        // Do nothing
    }

    public void onNotesChanged(StoreItem item, CharSequence text) {
        // Do nothing
    }

    public void onItemAdded(StoreItem item) {

    }

    public void onItemRemoved(StoreItem item) {

    }

    public void onDeliveryTimeSelected(DateTime time) {

    }

    public void onOrderSubmitted(IceStoreCartManager cartManager) {

    }

    public void onOrderError(IceStoreCartManager cartManager) {

    }

    public void onOrderCanceled(IceStoreCartManager cartManager) {

    }
    //endregion
    //region ICS request
    public void onRequestInitiated(RequestType type) {

    }

    public void onRequestSubmitted(RequestType type) {

    }

    public void onRequestError(RequestType type) {

    }

    public void onRequestCanceled(RequestType type) {

    }
    //endregion
    //region ICS notification

    public void onIcsNotificationReceived(String prefix) {

    }

    public void onIcsNotificationClicked(String prefix) {

    }
    //endregion
}
