package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.RequestInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.db.DatabaseClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.app.IcsServer;

/** The requests screen: the ICS order history, or the device's database for a global user; a request's detail. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private IcsServer server;
    private Application app;
    private final List<LoadedRequests> loads = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = IcsServer.start();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", server.baseUrl());
        GlobalSettings.getInstance().init(app);
        // a fresh session: one an earlier test set going would update itself as the screen starts
        Session.setSessionFactory(Session::new);
        GuestUserInfo.getInstance().guestUserId = "G-1001";
    }

    @After
    public void tearDown() {
        server.close();
    }

    private LoadedRequests load(RequestFragmentViewModel model) throws InterruptedException {
        int before = loads.size();
        model.loadRequests();
        for (int i = 0; i < 1000 && loads.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(before + 1, loads.size());
        return loads.get(before);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private RequestFragmentViewModel model() {
        RequestFragmentViewModel model = new RequestFragmentViewModel(app);
        model.getRequests().observeForever(loads::add);
        return model;
    }

    @Test
    public void guestSeesOrderHistoryAndADetailThenKeepsItWhenTheServerFails() throws Exception {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        RequestFragment requests = new RequestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, requests).commitNow();
        ListView list = requests.requireView().findViewById(R.id.requestsfragment_requests);
        View refresh = requests.requireView().findViewById(R.id.requestsfragment_refresh);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && refresh.isEnabled());

        assertEquals(1, list.getAdapter().getCount());
        RequestInfo request = (RequestInfo) list.getAdapter().getItem(0);
        assertEquals("Breakfast for two", request.description);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("GetMyAccountOrderHistory") && r.contains("G-1001")));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RequestDetailFragment detail = (RequestDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("RequestDetailFragment");
        assertEquals("Dining", ((TextView) detail.requireView().findViewById(R.id.requestsdetailfragment_title)).getText().toString());
        assertEquals("Open", ((TextView) detail.requireView().findViewById(R.id.requestsdetailfragment_status)).getText().toString());
        assertEquals("Breakfast for two", ((TextView) detail.requireView().findViewById(R.id.requestsdetailfragment_content)).getText().toString());
        String date = ((TextView) detail.requireView().findViewById(R.id.requestsdetailfragment_date)).getText().toString();
        assertTrue(date, date.contains("2026") && date.contains("8:00"));

        server.close();
        refresh.performClick();
        assertFalse(refresh.isEnabled());
        waitFor(refresh::isEnabled);
        assertEquals(1, list.getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void globalUserReadsTheDeviceDatabaseLessStaleRequests() throws Exception {
        GlobalSettings.getInstance().isGlobalUser = true;
        long now = System.currentTimeMillis();
        androidx.sqlite.db.SupportSQLiteDatabase db =
                DatabaseClient.getInstance(app).getReceiptDatabase().getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM requested_info_items");
        String insert = "INSERT INTO requested_info_items (type, description, due_date_time, created_date_time) VALUES (?, ?, ?, ?)";
        db.execSQL(insert, new Object[] {"Spa", "Massage at noon", now + TimeUnit.HOURS.toMillis(2), now});
        db.execSQL(insert, new Object[] {"Dining", "Last week's dinner", now - TimeUnit.DAYS.toMillis(2), now});

        LoadedRequests loaded = load(model());

        assertTrue(loaded.getLoaded());
        assertEquals(1, loaded.getRequests().size());
        assertEquals("Spa", loaded.getRequests().get(0).type);
        assertEquals("Massage at noon", loaded.getRequests().get(0).description);
        assertTrue(server.requests.stream().noneMatch(r -> r.contains("GetMyAccountOrderHistory")));
    }
}
