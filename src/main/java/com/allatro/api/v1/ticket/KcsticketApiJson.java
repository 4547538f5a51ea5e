package com.allatro.api.v1.ticket;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.allatro.restapi.v1.AllatroGsonConfig;

import java.io.IOException;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Gson setup for this API: durations, default values, and ticket detail parts that arrive in
 * either of two shapes.
 */
public class KcsticketApiJson implements AllatroGsonConfig {
    private static KcsticketApiJson INSTANCE = new KcsticketApiJson();

    /*
     * Value written for a time window that is requested immediately.
     */
    public static final String REQUEST_TIME_IMMEDIATE = "immediate";

    private KcsticketApiJson() {
        // singleton, never instantiate
    }

    public static AllatroGsonConfig gsonConfig() {
        return INSTANCE;
    }

    @Override
    public void onCreateGson(GsonBuilder gsonBuilder) {
        // The default value adapter is registered for the type hierarchy so that every
        // DefaultValue implementation uses it. nullSafe lets JSON null pass through both adapters.
        gsonBuilder
            .registerTypeAdapter(Duration.class, new DurationAdapter()
                    .nullSafe())
            .registerTypeHierarchyAdapter(DefaultValue.class, new FormFieldDefaultValues.DefaultValueJsonAdapter().nullSafe())
            .registerTypeAdapter(TicketDetailsPart[].class, new LegacyTicketDetailsPartParser());
    }

    /**
     * Writes the time window as an ISO instant string, or as REQUEST_TIME_IMMEDIATE when the
     * time window is immediate. Reads either form back.
     */
    public static class PlainStringTimeWindowTypeAdapter extends TypeAdapter<TimeWindow> {
        @Override
        public void write(JsonWriter out, TimeWindow value) throws IOException {
            // An immediate window gives "immediate" instead of a timestamp; read turns it back.
            out.value(value.getImmediate() ? REQUEST_TIME_IMMEDIATE
                    : DateTimeFormatter.ISO_INSTANT.format(value.getValue()));
        }

        @Override
        public TimeWindow read(JsonReader in) throws IOException {
            String value = in.nextString();
            TimeWindow result = new TimeWindow();
            // "immediate" sets immediate; anything else must be an ISO instant such as
            // "2020-01-01T00:00:00Z".
            if (REQUEST_TIME_IMMEDIATE.equals(value)) {
                result.setImmediate(true);
            } else {
                result.setValue(Instant.parse(value));
            }
            return result;
        }
    }

    private static class DurationAdapter extends TypeAdapter<Duration> {

        @Override
        public void write(JsonWriter out, Duration value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public Duration read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case STRING:
                    String value = in.nextString();
                    return Duration.parse(value);
                case NUMBER:
                    // A bare number is taken as whole days, so 3 becomes PT72H.
                    return Duration.ofDays(in.nextInt());
                default:
                    throw new IllegalArgumentException("Expected string or number for "
                            + "duration value but got " + token);
            }
        }
    }
}
