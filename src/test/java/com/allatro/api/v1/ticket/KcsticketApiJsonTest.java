package com.allatro.api.v1.ticket;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KcsticketApiJsonTest {

    @Test
    public void immediateTimeWindowRoundTrips() throws Exception {
        KcsticketApiJson.PlainStringTimeWindowTypeAdapter adapter =
                new KcsticketApiJson.PlainStringTimeWindowTypeAdapter();
        TimeWindow window = new TimeWindow();
        window.setImmediate(true);

        assertTrue(adapter.fromJson(adapter.toJson(window)).getImmediate());
    }
}
