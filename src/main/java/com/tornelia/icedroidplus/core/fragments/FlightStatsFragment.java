/*
 * Loads the airport list once, picks the default airport, then fetches that airport's flights for
 * the current direction; the airline picker only filters flights already loaded. Changing the
 * airport or the departures button starts a new request. A counter lets only the newest request's
 * answer reach the views. All network calls run on the AsyncTask thread pool and return through
 * safeRunOnUiThread.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.AirlineInfoAdapter;
import com.tornelia.icedroidplus.core.adapters.AirportListAdapter;
import com.tornelia.icedroidplus.core.adapters.FlightHistoryInfoAdapter;
import com.tornelia.icedroidplus.core.domain.AirportInfo;
import com.tornelia.icedroidplus.core.domain.AirportList;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Arrivals and departures: the flights of the chosen airport (the property's own airport first),
 * in one direction, under their airlines, narrowed to one airline if the guest picks it.
 */
public class FlightStatsFragment extends BaseIceFragment {
    public static final String TAG = "FlightStatsFragment";

    private RadioButton departures;
    private RadioButton arrivals;
    private Spinner airportPicker;
    private Spinner airlinePicker;
    private ListView list;
    private TextView empty;
    private ProgressBar progress;

    private AirportList airports;
    private AirportInfo selectedAirport;
    private String selectedAirline;
    private boolean isDeparture = true;
    private List<FlightHistoryInfo> flights = new ArrayList<>();
    /**
     * Incremented for each flight request; an answer is applied only if its number is still the
     * latest.
     */
    private int flightsRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.flight_stats_fragment_layout);
    }

    @Override
    protected void loadFragment() {
        departures = view.findViewById(R.id.flightstats_departures);
        arrivals = view.findViewById(R.id.flightstats_arrivals);
        airportPicker = view.findViewById(R.id.flightstats_airport);
        airlinePicker = view.findViewById(R.id.flightstats_airline);
        list = view.findViewById(R.id.flightstats_list);
        empty = view.findViewById(R.id.flightstats_empty);
        progress = view.findViewById(R.id.flightstats_progress);
        empty.setText(R.string.info_no_flights);
        // Starts as the text of the flightstats allLabel description, which is the value the first
        // airline adapter is given to select.
        selectedAirline = IceDescriptions.get("flightstats", "allLabel");

        departures.setOnCheckedChangeListener((button, checked) -> {
            // Only a real change reloads; unchecking departures sets isDeparture false and loads
            // arrivals.
            if (checked != isDeparture) {
                isDeparture = checked;
                loadFlights();
            }
        });
        airportPicker.setOnItemSelectedListener(new SelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                AirportInfo airport = (AirportInfo) parent.getItemAtPosition(position);
                // An airport with the stored code starts no load. This way, a selection event for
                // the airport showAirports has already stored does not fetch its flights twice.
                if (selectedAirport == null || !airport.airportCode.equals(selectedAirport.airportCode)) {
                    selectedAirport = airport;
                    loadFlights();
                }
            }
        });
        airlinePicker.setOnItemSelectedListener(new SelectionListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                String airline = (String) parent.getItemAtPosition(position);
                // A new airline only re-filters the flights already loaded; no request is made.
                if (!airline.equals(selectedAirline)) {
                    selectedAirline = airline;
                    showFlights();
                }
            }
        });

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // The airport list is requested with an empty JSON object as the body.
            String answer = InfoListFragment.post(AirportList.URL, "{}");
            AirportList loaded = answer == null ? null : AirportList.parseJson(answer);
            safeRunOnUiThread(() -> showAirports(loaded));
        });
    }

    private void showAirports(AirportList loaded) {
        // With no airports at all, progress hides, the empty text shows and no flights are ever
        // requested.
        if (loaded == null || loaded.airportInfoList == null || loaded.airportInfoList.isEmpty()) {
            progress.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            return;
        }
        airports = loaded;
        for (AirportInfo airport : loaded.airportInfoList) {
            // The last airport whose code equals defaultAirportCode wins. If none matches and none
            // was stored before, the first airport is taken.
            if (airport.airportCode.equals(loaded.defaultAirportCode)) selectedAirport = airport;
        }
        if (selectedAirport == null) selectedAirport = loaded.airportInfoList.get(0);
        AirportListAdapter adapter = new AirportListAdapter(context, airports, selectedAirport);
        airportPicker.setAdapter(adapter);
        airportPicker.setSelection(adapter.getSelectedPosition());
        loadFlights();
    }

    private void loadFlights() {
        if (selectedAirport == null) return;
        progress.setVisibility(View.VISIBLE);
        // Example: switching to arrivals makes request 2 while request 1 is pending. When 1
        // answers, it differs from flightsRequest 2 and is discarded.
        final int request = ++flightsRequest;
        String body = new JSONBuilder().addField("airportCode", selectedAirport.airportCode)
                .addField("isDeparture", isDeparture).toString();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String answer = InfoListFragment.post(FlightHistoryInfo.URL, body);
            // A failed request counts as no flights, so the empty text shows rather than an error.
            List<FlightHistoryInfo> loaded = answer == null ? new ArrayList<>() : FlightHistoryInfo.parseJsonList(answer);
            safeRunOnUiThread(() -> {
                if (request != flightsRequest) return;
                flights = loaded;
                // The airline adapter is rebuilt from the new flights and given the previous
                // airline. selectedAirline is then read back from whatever position the adapter
                // reports, so it names the entry the picker shows.
                AirlineInfoAdapter airlines = new AirlineInfoAdapter(context, null, flights, selectedAirline);
                airlinePicker.setAdapter(airlines);
                airlinePicker.setSelection(airlines.getSelectedPosition());
                selectedAirline = (String) airlines.getItem(airlines.getSelectedPosition());
                showFlights();
            });
        });
    }

    private void showFlights() {
        progress.setVisibility(View.GONE);
        FlightHistoryInfoAdapter adapter = new FlightHistoryInfoAdapter(context, flights, selectedAirline, isDeparture);
        list.setAdapter(adapter);
        // Emptiness is the adapter's row count, taken with the airline and direction it was given,
        // so a filter that leaves nothing shows the empty text.
        boolean nothing = adapter.getCount() == 0;
        list.setVisibility(nothing ? View.GONE : View.VISIBLE);
        empty.setVisibility(nothing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setIceDescriptions() {
        departures.setText(IceDescriptions.get("flightstats", "departuresLabel"));
        arrivals.setText(IceDescriptions.get("flightstats", "arrivalsLabel"));
    }

    /**
     * Lets the anonymous listeners implement only onItemSelected; clearing the selection changes
     * nothing.
     */
    private abstract static class SelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
