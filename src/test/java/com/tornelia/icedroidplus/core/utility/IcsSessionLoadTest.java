/*
 * Calls each load step of the session (languages, guest login by device or reservation, access
 * code, home and hotel information, descriptions) directly against a local ICS server. It then
 * asserts what the step leaves in its singleton or in IceCache. setUp caches the server url and
 * device id tablet-1201 before GlobalSettings.init, so every step builds its requests from that
 * url. Most steps report success as a boolean. The guest steps also report a miss through an empty
 * guestUserId and an errorMessage.
 */
package com.tornelia.icedroidplus.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tornelia.icedroidplus.core.domain.GuestSidInfo;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.HomeInfo;
import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.global.domain.GuestReservation;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.app.IcsServer;
import standin.app.ShadowXml;

/** The steps of the session's load, each from the call Session makes, against the ICS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class IcsSessionLoadTest {
    /**
     * The two language ids the server lists; EN is also what unknown ids resolve to.
     */
    private static final String EN = "00000000-0000-0000-0000-000000000001";
    private static final String FR = "00000000-0000-0000-0000-000000000002";

    private IcsServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = IcsServer.start();
        context = RuntimeEnvironment.getApplication();
        IceCache.put(context, "icsUrl", server.baseUrl());
        IceCache.put(context, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(context);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Fills only the four fields the lookup uses; a test leaves empty the ones it does not match
     * on.
     */
    private GuestReservation reservation(String gnr, String reservationId, String lastName, String accessCode) {
        GuestReservation reservation = new GuestReservation();
        reservation.mGNR = gnr;
        reservation.mReservationId = reservationId;
        reservation.mLastName = lastName;
        reservation.mAccessCode = accessCode;
        return reservation;
    }

    @Test
    public void languagesLoadAndUnknownIdsFallBackToTheDefault() {
        PropertyLanguage languages = PropertyLanguage.getInstance();
        // The endpoint path is appended to icsUrl, which already ends with the separator the
        // server's baseUrl carries.
        languages.load(context, GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/getLanguages");

        assertEquals(2, languages.getCount());
        assertEquals("fr", languages.findById(FR).mCode);
        // An unknown id resolves to the EN entry, not to null.
        assertEquals(EN, languages.findById("no-such-language").mId);
        IceCache.put(context, "language", FR);
        assertEquals(FR, languages.getLanguageId(context));
        IceCache.put(context, "language", "no-such-language");
        // The stored language preference goes through the same fallback, so an unknown cached id
        // also gives EN.
        assertEquals(EN, languages.getLanguageId(context));
    }

    @Test
    public void languageIdsAreReadFromCapitalisedKeys() {
        PropertyLanguage languages = new PropertyLanguage();
        // The JSON uses capitalised keys (LanguageId, LanguageCode), which parseJson must accept.
        languages.parseJson("[{\"LanguageId\": \"" + FR + "\", \"LanguageCode\": \"fr\", \"LanguageName\": \"French\"}]");
        assertEquals("fr", languages.findById(FR).mCode);
    }

    @Test
    public void theDevicesGuestLogsInAndAnEmptyRoomGivesNoGuest() {
        // The guest is looked up by the cached device id, tablet-1201, which the server ties to
        // room 1201.
        assertTrue(GuestUserInfoStorage.loadGuestUserInfo(EN));
        GuestUserInfo guest = GuestUserInfo.getInstance();
        assertEquals("G-1001", guest.guestUserId);
        assertEquals("1201", guest.roomNo);
        assertTrue(guest.isPremiumAllowed());
        assertEquals(20, guest.checkOutDate.getDayOfMonth());

        // Switching the device id needs a new init, because GlobalSettings holds the value it
        // read.
        IceCache.put(context, "deviceId", "tablet-1305");
        GlobalSettings.getInstance().init(context);
        // An empty room still returns true. The miss shows as an empty guestUserId with a
        // non-empty errorMessage, while GuestSidInfo still gets the room number.
        assertTrue(GuestUserInfoStorage.loadGuestUserInfo(EN));
        assertEquals("", guest.guestUserId);
        assertFalse(guest.errorMessage.isEmpty());
        assertEquals("1305", GuestSidInfo.getInstance().roomNo);
    }

    @Test
    public void aGuestLogsInByReservationWithNameOrAccessCodeAndAWrongOneIsRefused() {
        String url = GlobalSettings.getInstance().icsUrl;
        GuestUserInfo guest = GuestUserInfo.getInstance();

        // Matched by GNR and last name; the lowercase "lima" still finds "Ana Lima".
        assertTrue(GuestUserInfoStorage.loadGuestUserInfoByGNR(reservation("GNR-55", "", "lima", ""), url, EN));
        assertEquals("G-1001", guest.guestUserId);
        assertEquals("Ana Lima", guest.guestName);

        // Matched instead by reservation id and access code, which gives a different guest.
        assertTrue(GuestUserInfoStorage.loadGuestUserInfoByGNR(reservation("", "R-9002", "", "8832"), url, EN));
        assertEquals("G-1002", guest.guestUserId);

        // Cleared first, so the empty id afterwards comes from the refused lookup rather than the
        // previous guest. Its return value is not asserted.
        guest.clearUser();
        GuestUserInfoStorage.loadGuestUserInfoByGNR(reservation("GNR-55", "", "Smith", "8832"), url, EN);
        assertEquals("", guest.guestUserId);
        assertEquals("Reservation not found", guest.errorMessage);
    }

    @Test
    public void anAccessCodeIsCheckedByTheServer() {
        assertTrue(AccessCodeStorage.checkAccessCode("4711", context));
        // checkAccessCode also sets the state that isAccessCodeValid reports, and a wrong code
        // sets it back to false.
        assertTrue(AccessCodeStorage.isAccessCodeValid());
        assertFalse(AccessCodeStorage.checkAccessCode("0000", context));
        assertFalse(AccessCodeStorage.isAccessCodeValid());
    }

    @Test
    public void homeAndHotelInformationLoad() throws Exception {
        assertTrue(HomeInfo.getInstance().loadHomeInfo(context, EN));
        assertEquals(Arrays.asList("lobby.jpg", "pool.jpg"), HomeInfo.getInstance().HomeImages);
        // An unknown language id makes loadHomeInfo return false.
        assertFalse(HomeInfo.getInstance().loadHomeInfo(context, "no-such-language"));

        HotelInformation.getInstance().loadHotelInformation(context);
        // Hotel information lands in IceCache; the defaults given to get make a missing key fail
        // the assertion.
        assertEquals("Harbor House", IceCache.get(context, "hotelName", ""));
        assertEquals(250f, IceCache.get(context, "hotelRad", 0f), 0f);
    }

    @Test
    public void descriptionsLoadPerLanguageAndFallBackFromTheCache() {
        assertTrue(IceDescriptions.loadICEDescriptions(context, FR));
        // Descriptions can be read with or without a context, and a missing key gives an empty
        // string.
        assertEquals("Bienvenue", IceDescriptions.get("home", "welcome"));
        assertTrue(IceDescriptions.loadICEDescriptions(context, EN));
        assertEquals("Welcome", IceDescriptions.get(context, "home", "welcome"));
        assertEquals("", IceDescriptions.get("home", "no-such-key"));

        // With the server closed, the earlier French load must come from the cache, including keys
        // in other groups. An id never loaded has nothing cached and fails.
        server.close();
        assertTrue(IceDescriptions.loadICEDescriptions(context, FR));
        assertEquals("Langues", IceDescriptions.get("profile", "languagesLabel"));
        assertFalse(IceDescriptions.loadICEDescriptions(context, "no-such-language"));
    }
}
