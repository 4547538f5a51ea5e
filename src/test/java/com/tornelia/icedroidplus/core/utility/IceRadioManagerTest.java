package com.tornelia.icedroidplus.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.RadioCountryAdapter;
import com.tornelia.icedroidplus.core.adapters.RadioGenreAdapter;
import com.tornelia.icedroidplus.core.domain.Radio;
import com.tornelia.icedroidplus.core.domain.RadioGenre;
import com.tornelia.icedroidplus.core.domain.RadioStation;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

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
import org.robolectric.RuntimeEnvironment;

import standin.app.IcsServer;
import standin.app.RadioStreams;

/** The radio: stations load from ICS, a stream plays and pauses, the sleep timer stops it, a dead stream reports. */
@RunWith(RobolectricTestRunner.class)
public class IceRadioManagerTest {
    private IcsServer server;
    private Context context;
    private IceRadioManager radio;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = IcsServer.start();
        context = RuntimeEnvironment.getApplication();
        IceCache.put(context, "icsUrl", server.baseUrl());
        GlobalSettings.getInstance().init(context);
        RadioStreams.install(server);
        Field instance = IceRadioManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        radio = IceRadioManager.getInstance();
        radio.setOnRadioLoadingListener(station -> events.add("loading " + station.name));
        radio.setOnRadioStartListener(station -> events.add("start " + station.name));
        radio.setOnRadioPauseListener(() -> events.add("pause"));
        radio.setOnPlaybackFailedListener(station -> events.add("failed " + station.name));
        radio.setOnSleepListener(() -> events.add("sleep"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private RadioStation station(String genre, String name) {
        for (RadioGenre g : radio.radio.genres) {
            for (RadioStation s : g.stations) if (g.genre.equals(genre) && s.name.equals(name)) return s;
        }
        throw new AssertionError(name);
    }

    private String row(android.widget.BaseAdapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, new FrameLayout(context)).findViewById(R.id.radioItem_item)).getText().toString();
    }

    @Test
    public void countriesAndGenresLoadSortedWithTheirStations() {
        Radio loaded = radio.loadRadio();

        assertSame(loaded, radio.radio);
        assertEquals(2, loaded.genres.size());
        RadioGenreAdapter genres = new RadioGenreAdapter(context, loaded.genres);
        assertEquals("Classical", row(genres, 0));
        assertEquals("Jazz", row(genres, 1));
        RadioCountryAdapter countries = new RadioCountryAdapter(context, loaded.countries);
        assertEquals("Canada", row(countries, 0));
        assertEquals("France", row(countries, 1));
        RadioGenre jazz = loaded.genres.get(1);
        assertEquals(2, jazz.stations.size());
        assertEquals("Jazz 24", jazz.stations.get(0).name);
        assertSame(jazz, jazz.stations.get(0).genre);
        assertEquals("Rive Gauche", loaded.countries.get(1).stations.get(0).name);
    }

    @Test
    public void anEmptyOrFailedAnswerGivesNoStations() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(IcsServer.DEFAULT_DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        data.remove("radio");
        Path file = Files.createTempFile("ics-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.close();
        server = IcsServer.start(file);
        IceCache.put(context, "icsUrl", server.baseUrl());
        GlobalSettings.getInstance().init(context);

        Radio loaded = radio.loadRadio();
        assertTrue(loaded.genres.isEmpty());
        assertTrue(loaded.countries.isEmpty());

        server.close();
        loaded = radio.loadRadio();
        assertTrue(loaded.genres.isEmpty() && loaded.countries.isEmpty());
    }

    @Test
    public void aStationPlaysPausesAndResumes() {
        radio.loadRadio();
        RadioStation jazz = station("Jazz", "Jazz 24");

        assertTrue(radio.startRadio(jazz));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(radio.isPlaying());
        assertSame(jazz, radio.currentStation);

        radio.playOrPauseRadio();
        assertFalse(radio.isPlaying());
        radio.playOrPauseRadio();
        assertTrue(radio.isPlaying());
        assertEquals(List.of("loading Jazz 24", "start Jazz 24", "pause", "start Jazz 24"), events);
    }

    @Test
    public void theSleepTimerStopsTheRadioAndOffCancelsIt() {
        radio.loadRadio();
        radio.startRadio(station("Classical", "Harbor Classic"));
        shadowOf(Looper.getMainLooper()).idle();

        radio.initiateSleepTimer(30);
        radio.initiateSleepTimer(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(radio.isPlaying());

        radio.initiateSleepTimer(30);
        assertEquals(30, radio.currentSleepTimerSelection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertTrue(radio.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(radio.isPlaying());
        assertEquals(0, radio.currentSleepTimerSelection);
        assertNull(radio.sleepTimer);
        assertEquals("sleep", events.get(events.size() - 1));
    }

    @Test
    public void aStreamOffAirReportsTheFailureAndPlayRetriesIt() {
        radio.loadRadio();
        RadioStation dead = station("Classical", "Static FM");

        assertTrue(radio.startRadio(dead));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(radio.isPlaying());
        assertEquals(List.of("loading Static FM", "failed Static FM"), events);

        radio.playOrPauseRadio();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed Static FM", events.get(events.size() - 1));
        assertEquals(4, events.size());

        RadioStation noStream = new RadioStation();
        noStream.name = "Nowhere";
        assertFalse(radio.startRadio(noStream));
    }
}
