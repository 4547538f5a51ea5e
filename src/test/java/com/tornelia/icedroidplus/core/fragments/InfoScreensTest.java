package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.AirlineInfoAdapter;
import com.tornelia.icedroidplus.core.adapters.SubSectionAdapter;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.app.IcsServer;
import standin.app.ShadowXml;

/** Each info screen, opened by its menu's system function, shows what its ICS service returned, and its notice when the answer is empty. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "sw720dp-land")
public class InfoScreensTest {
    private MenuScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new MenuScreens(IcsServer.DEFAULT_DATA);
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /** Opens the screen of a menu's system function and waits until it has loaded. */
    private View open(String systemFunction, Class<? extends Fragment> screen, int progressId) throws Exception {
        View view = screens.open(systemFunction, screen).requireView();
        waitFor(() -> view.findViewById(progressId).getVisibility() == View.GONE);
        return view;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        MenuScreens.waitFor(done);
    }

    private List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, new FrameLayout(screens.app));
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
        View view = open("Arrivals Departures", FlightStatsFragment.class, R.id.flightstats_progress);
        ListView list = view.findViewById(R.id.flightstats_list);
        Spinner airports = view.findViewById(R.id.flightstats_airport);
        assertEquals(2, airports.getSelectedItemPosition());

        List<String> departures = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FlightHistoryInfo flight = (FlightHistoryInfo) list.getAdapter().getItem(i);
            departures.add(flight.isDummy ? flight.airlineinfo.name : flight.flightNumber);
        }
        assertEquals(List.of("Bleu Ligne", "22", "Maple Air", "101", "305"), departures);
        View late = list.getAdapter().getView(3, null, new FrameLayout(screens.app));
        assertEquals("New York, NY - John F. Kennedy International (JFK)", ((TextView) late.findViewById(R.id.flightstatdetail_location)).getText().toString());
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
    public void theAirlinePickerSortsAndSelectsWithoutFlights() {
        AirlineInfoAdapter airlines = new AirlineInfoAdapter(screens.app, Arrays.asList("Zeta Air", "alpha air"), null, "Zeta Air");
        assertEquals("alpha air", airlines.getItem(1));
        assertEquals(2, airlines.getSelectedPosition());
    }

    @Test
    public void theAirlinePageOrdersItsSectionsAndOpensTheFlights() throws Exception {
        ListView list = list(open("Airline Information", AirlineInfoFragment.class, R.id.infolist_progress));

        assertEquals(List.of("Boarding passes", "Arrivals and departures"), rows(list, 0));
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("Maple Air", "Bleu Ligne"), rows(list, 0));
        list.performItemClick(null, 1, 1);
        assertEquals("https://checkin.example/bleu", shadowOf(screens.activity()).getNextStartedActivity().getDataString());

        list = list(open("Airline Information", AirlineInfoFragment.class, R.id.infolist_progress));
        list.performItemClick(null, 1, 1);
        waitFor(() -> MenuScreens.find(screens.activity(), FlightStatsFragment.class) != null);
    }

    @Test
    public void anAirlineSectionWithoutAnOrderShowsTheNotice() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(IcsServer.DEFAULT_DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("airline").getAsJsonObject("PassBoardingInfo").addProperty("SectionOrder", "null");
        Path file = Files.createTempFile("ics-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        screens.close();
        screens = new MenuScreens(file);

        View view = open("Airline Information", AirlineInfoFragment.class, R.id.infolist_progress);
        assertEquals(View.VISIBLE, view.findViewById(R.id.infolist_empty).getVisibility());
    }

    @Test
    public void eventsShowByCompanyInTimeOrderWithoutUnlistedCompanies() throws Exception {
        ListView list = list(open("Events", EventsFragment.class, R.id.infolist_progress));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, new FrameLayout(screens.app));
            TextView header = row.findViewById(R.id.eventinfoheader_company);
            rows.add(header != null ? header.getText().toString() : ((TextView) row.findViewById(R.id.eventinforow_function)).getText().toString());
        }
        assertEquals(List.of("Contoso", "Board lunch", "Northwind Ltd", "Welcome coffee", "Sales kick-off"), rows);
    }

    @Test
    public void printersAndCurrentOffersShow() throws Exception {
        ListView printers = list(open("Printing", PrintersFragment.class, R.id.infolist_progress));
        assertEquals(List.of("Harbor House Business Centre", "Lobby Kiosk"), rows(printers, R.id.printeritemlayout_orgname));
        assertEquals("1 Harbour Square, Toronto", rows(printers, R.id.printeritemlayout_address).get(0));

        ListView offers = list(open("Advertising", AdvertisingFragment.class, R.id.infolist_progress));
        assertEquals(List.of("Spa week: 20% off", "Winter brunch"), rows(offers, 0));
    }

    @Test
    public void theCommentCardIsAnsweredAndSent() throws Exception {
        View view = open("Comment Card", CommentCardFragment.class, R.id.infolist_progress);
        ListView list = list(view);
        TextView first = list.getAdapter().getView(0, null, new FrameLayout(screens.app)).findViewById(R.id.commentcardrating_question);
        TextView second = list.getAdapter().getView(1, null, new FrameLayout(screens.app)).findViewById(R.id.commentcardfreeform_question);
        assertEquals("How was your room?", first.getText().toString());
        assertEquals("Anything we could do better?", second.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.infolist_submit).getVisibility());

        View rating = list.getAdapter().getView(0, null, new FrameLayout(screens.app));
        rating.findViewById(R.id.commentcardrating_star3).performClick();
        View freeForm = list.getAdapter().getView(1, null, new FrameLayout(screens.app));
        ((TextView) freeForm.findViewById(R.id.commentcardfreeform_answer)).setText("More pillows");
        view.findViewById(R.id.infolist_submit).performClick();
        waitFor(() -> !screens.server.commentCards.isEmpty());

        JsonObject rated = screens.server.commentCards.get(0).getAsJsonArray("answers").get(0).getAsJsonObject();
        JsonObject written = screens.server.commentCards.get(0).getAsJsonArray("answers").get(1).getAsJsonObject();
        assertEquals("4", rated.get("Rating").getAsString());
        assertEquals("More pillows", written.get("Answer").getAsString());
    }

    @Test
    public void anInfoPageListsItsSectionsAndASectionItsEntries() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(IcsServer.DEFAULT_DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("menus").getAsJsonArray("00000000-0000-0000-0000-000000000001").add(JsonParser.parseString(
                "{\"__type\":\"CardMenu\",\"MenuTitle\":\"Leisure\",\"MenuDescription\":\"\",\"MenuName\":\"leisure\",\"MenuId\":\"M-9\","
                        + "\"SystemFunction\":\"Information\",\"Link\":\"\",\"Video\":\"\",\"ImageMedium\":\"\",\"IsPremium\":false}"));
        Path file = Files.createTempFile("ics-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        screens.close();
        screens = new MenuScreens(file);

        View view = open("Information", InfoSectionsFragment.class, R.id.infolist_progress);
        ListView list = list(view);
        assertEquals(List.of("Pool", "Fitness centre"), rows(list, R.id.sectionlistitem_item));
        list.performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter() instanceof SubSectionAdapter);
        assertEquals(List.of("Opening hours", "Lifeguard"), rows(list, R.id.sectionlistitem_item));
        list.performItemClick(null, 0, 0);
        assertEquals("7 am to 10 pm, towels at the desk.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ListView again = list(open("Information", InfoSectionsFragment.class, R.id.infolist_progress));
        again.performItemClick(null, 1, 1);
        TextView empty = ((View) again.getParent()).findViewById(R.id.infolist_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(screens.app.getString(R.string.info_no_section_details), empty.getText().toString());
    }

    @Test
    public void emptyAnswersShowEachScreensNotice() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(IcsServer.DEFAULT_DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : new String[]{"airline", "events", "printers", "advertisings", "commentCard", "flights", "infoSections"}) data.remove(key);
        Path file = Files.createTempFile("ics-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        screens.close();
        screens = new MenuScreens(file);

        String[] functions = {"Airline Information", "Events", "Printing", "Advertising", "Comment Card", "Information"};
        List<Class<? extends Fragment>> shown = List.of(AirlineInfoFragment.class, EventsFragment.class, PrintersFragment.class,
                AdvertisingFragment.class, CommentCardFragment.class, InfoSectionsFragment.class);
        int[] notices = {R.string.info_no_airline_info, R.string.info_no_events, R.string.info_no_printers, R.string.info_no_advertising,
                R.string.info_no_comment_card, R.string.info_no_sections};
        for (int i = 0; i < functions.length; i++) {
            View view = open(functions[i], shown.get(i), R.id.infolist_progress);
            TextView empty = view.findViewById(R.id.infolist_empty);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(screens.app.getString(notices[i]), empty.getText().toString());
            assertEquals(View.GONE, view.findViewById(R.id.infolist_submit).getVisibility());
        }
        View flights = open("Arrivals Departures", FlightStatsFragment.class, R.id.flightstats_progress);
        assertEquals(View.VISIBLE, flights.findViewById(R.id.flightstats_empty).getVisibility());
    }
}
