package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.app.IcsServer;

/** Each info screen shows what its ICS service returned, and its notice when the answer is empty. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private IcsServer server;
    private Context context;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        start(IcsServer.DEFAULT_DATA);
    }

    private void start(Path data) throws Exception {
        server = IcsServer.start(data);
        context = RuntimeEnvironment.getApplication();
        IceCache.put(context, "icsUrl", server.baseUrl());
        GlobalSettings.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private View open(Fragment fragment, int progressId) throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.requireView();
        waitFor(() -> view.findViewById(progressId).getVisibility() == View.GONE);
        return view;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, new FrameLayout(activity));
            TextView text = textId == 0 ? (TextView) row : row.findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private ListView list(View view) {
        return view.findViewById(R.id.infolist_list);
    }

    @Test
    public void flightsShowTheOwnAirportsDeparturesByAirlineThenArrivalsAndAnEmptyAirport() throws Exception {
        View view = open(new FlightStatsFragment(), R.id.flightstats_progress);
        ListView list = view.findViewById(R.id.flightstats_list);
        Spinner airports = view.findViewById(R.id.flightstats_airport);
        assertEquals(2, airports.getSelectedItemPosition());

        List<String> departures = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FlightHistoryInfo flight = (FlightHistoryInfo) list.getAdapter().getItem(i);
            departures.add(flight.isDummy ? flight.airlineinfo.name : flight.flightNumber);
        }
        assertEquals(List.of("Bleu Ligne", "22", "Maple Air", "101", "305"), departures);
        View late = list.getAdapter().getView(3, null, new FrameLayout(activity));
        assertEquals("New York, NY - JFK", ((TextView) late.findViewById(R.id.flightstatdetail_location)).getText().toString());
        assertEquals(View.VISIBLE, late.findViewById(R.id.flightstatdetail_timedelay).getVisibility());
        assertEquals("4:40 PM", ((TextView) late.findViewById(R.id.flightstatdetail_time)).getText().toString());

        ((RadioButton) view.findViewById(R.id.flightstats_arrivals)).setChecked(true);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("23", ((FlightHistoryInfo) list.getAdapter().getItem(1)).flightNumber);

        airports.setSelection(1);
        airports.getOnItemSelectedListener().onItemSelected(airports, null, 1, 1);
        waitFor(() -> list.getAdapter().getCount() == 2 && "101".equals(((FlightHistoryInfo) list.getAdapter().getItem(1)).flightNumber));
        ((RadioButton) view.findViewById(R.id.flightstats_departures)).setChecked(true);
        waitFor(() -> view.findViewById(R.id.flightstats_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theAirlinePageOrdersItsSectionsAndOpensTheFlights() throws Exception {
        AirlineInfoFragment fragment = new AirlineInfoFragment();
        List<Fragment> opened = new ArrayList<>();
        fragment.setChangeFragmentListener((next, title, image, ratio) -> opened.add(next));
        ListView list = list(open(fragment, R.id.infolist_progress));

        assertEquals(List.of("Boarding passes", "Arrivals and departures"), rows(list, 0));
        list.performItemClick(null, 1, 1);
        assertTrue(opened.get(0) instanceof FlightStatsFragment);
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("Maple Air", "Bleu Ligne"), rows(list, 0));
    }

    @Test
    public void eventsShowByCompanyInTimeOrderWithoutUnlistedCompanies() throws Exception {
        ListView list = list(open(new EventsFragment(), R.id.infolist_progress));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, new FrameLayout(activity));
            TextView header = row.findViewById(R.id.eventinfoheader_company);
            rows.add(header != null ? header.getText().toString() : ((TextView) row.findViewById(R.id.eventinforow_function)).getText().toString());
        }
        assertEquals(List.of("Contoso", "Board lunch", "Northwind Ltd", "Welcome coffee", "Sales kick-off"), rows);
    }

    @Test
    public void printersAndCurrentOffersShow() throws Exception {
        ListView printers = list(open(new PrintersFragment(), R.id.infolist_progress));
        assertEquals(List.of("Harbor House Business Centre", "Lobby Kiosk"), rows(printers, R.id.printeritemlayout_orgname));
        assertEquals("1 Harbour Square, Toronto", rows(printers, R.id.printeritemlayout_address).get(0));

        ListView offers = list(open(new AdvertisingFragment(), R.id.infolist_progress));
        assertEquals(List.of("Spa week: 20% off", "Winter brunch"), rows(offers, 0));
    }

    @Test
    public void theCommentCardIsAnsweredAndSent() throws Exception {
        View view = open(new CommentCardFragment(), R.id.infolist_progress);
        ListView list = list(view);
        TextView first = list.getAdapter().getView(0, null, new FrameLayout(activity)).findViewById(R.id.commentcardrating_question);
        TextView second = list.getAdapter().getView(1, null, new FrameLayout(activity)).findViewById(R.id.commentcardfreeform_question);
        assertEquals("How was your room?", first.getText().toString());
        assertEquals("Anything we could do better?", second.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.infolist_submit).getVisibility());

        View rating = list.getAdapter().getView(0, null, new FrameLayout(activity));
        rating.findViewById(R.id.commentcardrating_star3).performClick();
        View freeForm = list.getAdapter().getView(1, null, new FrameLayout(activity));
        ((TextView) freeForm.findViewById(R.id.commentcardfreeform_answer)).setText("More pillows");
        view.findViewById(R.id.infolist_submit).performClick();
        waitFor(() -> !server.commentCards.isEmpty());

        JsonObject rated = server.commentCards.get(0).getAsJsonArray("answers").get(0).getAsJsonObject();
        JsonObject written = server.commentCards.get(0).getAsJsonArray("answers").get(1).getAsJsonObject();
        assertEquals("4", rated.get("Rating").getAsString());
        assertEquals("More pillows", written.get("Answer").getAsString());
    }

    @Test
    public void emptyAnswersShowEachScreensNotice() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(IcsServer.DEFAULT_DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : new String[]{"airline", "events", "printers", "advertisings", "commentCard", "flights"}) data.remove(key);
        Path file = Files.createTempFile("ics-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.close();
        start(file);

        Fragment[] screens = {new AirlineInfoFragment(), new EventsFragment(), new PrintersFragment(), new AdvertisingFragment(), new CommentCardFragment()};
        int[] notices = {R.string.info_no_airline_info, R.string.info_no_events, R.string.info_no_printers, R.string.info_no_advertising, R.string.info_no_comment_card};
        for (int i = 0; i < screens.length; i++) {
            View view = open(screens[i], R.id.infolist_progress);
            TextView empty = view.findViewById(R.id.infolist_empty);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(context.getString(notices[i]), empty.getText().toString());
            assertEquals(View.GONE, view.findViewById(R.id.infolist_submit).getVisibility());
        }
        View flights = open(new FlightStatsFragment(), R.id.flightstats_progress);
        assertEquals(View.VISIBLE, flights.findViewById(R.id.flightstats_empty).getVisibility());
    }
}
