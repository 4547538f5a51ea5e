package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.utility.IceRadioManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.app.IcsServer;
import standin.app.RadioStreams;
import standin.app.ShadowXml;

/** The radio dialog, opened by the dashboard's "Radio" menu, against the ICS and stream stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class, qualifiers = "sw720dp-land")
public class RadioTest {
    private MenuScreens screens;
    private View dialog;

    @Before
    public void setUp() throws Exception {
        Field instance = IceRadioManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        IceRadioManager.getInstance().initiateSleepTimer(0);
        if (IceRadioManager.getInstance().isPlaying()) IceRadioManager.getInstance().playOrPauseRadio();
        screens.close();
    }

    private RadioStationDialogFragment open(Path data) throws Exception {
        screens = new MenuScreens(data);
        RadioStreams.install(screens.server);
        RadioStationDialogFragment radio = screens.open("Radio", RadioStationDialogFragment.class);
        dialog = radio.requireView();
        return radio;
    }

    private List<String> rows(int listId) {
        ListAdapter adapter = ((ListView) dialog.findViewById(listId)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, new FrameLayout(screens.app));
            texts.add(((TextView) row.findViewById(R.id.radioItem_item)).getText().toString());
        }
        return texts;
    }

    private void tap(int listId, String text) throws InterruptedException {
        ListView list = dialog.findViewById(listId);
        int position = rows(listId).indexOf(text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playing(boolean playing) throws InterruptedException {
        MenuScreens.waitFor(() -> IceRadioManager.getInstance().isPlaying() == playing
                && dialog.findViewById(R.id.radiostationfragment_play).isEnabled());
    }

    @Test
    public void genresAndCountriesLoadAndAStationPlaysAndPauses() throws Exception {
        open(IcsServer.DEFAULT_DATA);
        MenuScreens.waitFor(() -> dialog.findViewById(R.id.radiostationfragment_stationsprogress).getVisibility() == View.GONE);
        assertEquals(List.of("Classical", "Jazz"), rows(R.id.radiostationfragment_filters));
        assertEquals(List.of("Harbor Classic", "Static FM"), rows(R.id.radiostationfragment_stations));

        ((RadioButton) dialog.findViewById(R.id.radiostationfragment_locationfilter)).setChecked(true);
        assertEquals(List.of("Canada", "France"), rows(R.id.radiostationfragment_filters));
        tap(R.id.radiostationfragment_filters, "France");
        assertEquals(List.of("Rive Gauche", "Static FM"), rows(R.id.radiostationfragment_stations));

        tap(R.id.radiostationfragment_stations, "Rive Gauche");
        playing(true);
        assertEquals("Rive Gauche", ((TextView) dialog.findViewById(R.id.radiostationfragment_stationname)).getText().toString());
        assertEquals("France", ((TextView) dialog.findViewById(R.id.radiostationfragment_filter)).getText().toString());

        dialog.findViewById(R.id.radiostationfragment_play).performClick();
        playing(false);
        dialog.findViewById(R.id.radiostationfragment_play).performClick();
        playing(true);
    }

    @Test
    public void stationsLoadedBeforeWithNoneChosenShowWhenTheDialogOpens() throws Exception {
        screens = new MenuScreens(IcsServer.DEFAULT_DATA);
        RadioStreams.install(screens.server);
        IceRadioManager.getInstance().radio = IceRadioManager.getInstance().loadRadio();
        dialog = screens.open("Radio", RadioStationDialogFragment.class).requireView();
        assertEquals(List.of("Classical", "Jazz"), rows(R.id.radiostationfragment_filters));
        assertEquals(List.of("Harbor Classic", "Static FM"), rows(R.id.radiostationfragment_stations));
    }

    @Test
    public void theSleepTimerStopsTheRadioAndOffCancelsIt() throws Exception {
        open(IcsServer.DEFAULT_DATA);
        MenuScreens.waitFor(() -> dialog.findViewById(R.id.radiostationfragment_stations).getVisibility() == View.VISIBLE
                && rows(R.id.radiostationfragment_stations).contains("Harbor Classic"));
        tap(R.id.radiostationfragment_stations, "Harbor Classic");
        playing(true);

        ((RadioButton) dialog.findViewById(R.id.radiostationfragment_timer30)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.radiostationfragment_timeroff)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(IceRadioManager.getInstance().isPlaying());

        ((RadioButton) dialog.findViewById(R.id.radiostationfragment_timer30)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(IceRadioManager.getInstance().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(IceRadioManager.getInstance().isPlaying());
        assertNull(IceRadioManager.getInstance().sleepTimer);
    }

    @Test
    public void aStreamOffAirReportsAndAStationWithoutOneIsUnavailable() throws Exception {
        open(IcsServer.DEFAULT_DATA);
        MenuScreens.waitFor(() -> rows(R.id.radiostationfragment_stations).contains("Static FM"));
        tap(R.id.radiostationfragment_stations, "Static FM");
        MenuScreens.waitFor(() -> dialog.findViewById(R.id.radiostationfragment_playprogress).getVisibility() == View.INVISIBLE);
        assertTrue(dialog.findViewById(R.id.radiostationfragment_play).isEnabled());
        assertFalse(IceRadioManager.getInstance().isPlaying());

        IceRadioManager.getInstance().radio.genres.get(0).stations.get(0).url = null;
        ((ListView) dialog.findViewById(R.id.radiostationfragment_filters)).performItemClick(null, 0, 0);
        tap(R.id.radiostationfragment_stations, "Harbor Classic");
        assertEquals("Harbor Classic is unavailable.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoStationsTheRadioCloses() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(IcsServer.DEFAULT_DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        data.remove("radio");
        Path file = Files.createTempFile("ics-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        screens = new MenuScreens(file);
        DashboardIceActivity dashboard = screens.launch("Radio");
        // The dialog, once shown, is handed the empty stations and closes.
        MenuScreens.waitFor(() -> IceRadioManager.getInstance().radio != null);
        assertTrue(IceRadioManager.getInstance().radio.genres.isEmpty());
        assertNull(MenuScreens.find(dashboard, RadioStationDialogFragment.class));
    }
}
