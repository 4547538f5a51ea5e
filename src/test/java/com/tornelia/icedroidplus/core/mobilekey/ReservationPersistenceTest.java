/*
 * Exercises MobileKeyFlowStatePersisterImpl on a real Room ReservationDatabase under Robolectric.
 * Reservations in the SDK's model are persisted, card tokens are saved against them, and replacing
 * the list must keep a staying reservation's card while removing a dropped reservation together
 * with its side data. A second test subscribes to the observed list and checks that a write
 * produces a new emission. Every Rx call is subscribed on the io scheduler and blocked on, because
 * Room refuses main-thread queries by default.
 */
package com.tornelia.icedroidplus.core.mobilekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationKeyType;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails;
import com.allatro.mobilesdk.digitalkey.api.Guest;
import com.allatro.mobilesdk.digitalkey.api.Hotel;
import com.allatro.mobilesdk.digitalkey.api.IdVerificationRequirement;
import com.tornelia.icedroidplus.core.mobilekey.persistence.CreditCardState;
import com.tornelia.icedroidplus.core.mobilekey.persistence.Reservation;
import com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationDatabase;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.TestSubscriber;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalTime;

/**
 * The mobile key's reservations as the session keeps them (replaced by the backend's list, read back
 * whole), in the Room database the glue builds.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationPersistenceTest {
    private ReservationDatabase db;
    private MobileKeyFlowStatePersisterImpl persister;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // fallbackToDestructiveMigration drops the tables on a schema change instead of failing;
        // the database is a real file, so tearDown closes it.
        db = Room.databaseBuilder(context, ReservationDatabase.class, "reservations.db")
                .fallbackToDestructiveMigration()
                .build();
        // The persister gets a preferences store and the three DAOs of this database, so reads
        // through the DAOs see what it writes.
        persister = new MobileKeyFlowStatePersisterImpl(
                new KeyValuePersisterImpl(context.getSharedPreferences("ICEMobileKeyPrefs", Context.MODE_PRIVATE)),
                db.reservationDao(), db.reservationMetaDao(), db.reservationNotificationsDao());
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static AllatroReservationWithDetails reservation(String id, AllatroCreditCardRequirement card) {
        // The hotel's check-in time of 15:00 is read back below through getHotelCheckInTime.
        Hotel hotel = new Hotel("h-1", "Harbor House", null, null, null, "Toronto", "1 Bay St", null, "CA",
                "America/Toronto", null, LocalTime.of(15, 0), true);
        // The external id and confirmation code are derived from the id, so each reservation built
        // here is distinct.
        return new AllatroReservationWithDetails(id, "EXT-" + id, "C-" + id, AllatroReservationKeyType.SALTO,
                Instant.parse("2026-12-14T20:00:00Z"), Instant.parse("2026-12-16T16:00:00Z"), true, false,
                "1201", null, AllatroReservationState.RESERVED, new Guest("Ana", "Lima", null, null), hotel,
                card, IdVerificationRequirement.NOT_REQUIRED, false);
    }

    private List<Reservation> all() {
        return persister.getAllReservations().subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void replacingTheListKeepsTheCardOfAStayingReservationAndDropsTheGoneOnes() {
        // r-1 needs a manually entered card and r-2 none; both get a token, so whether r-2's data
        // goes with it can be checked.
        persister.persistReservations(Arrays.asList(
                reservation("r-1", AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED),
                reservation("r-2", AllatroCreditCardRequirement.NOT_REQUIRED)))
                .andThen(persister.saveCreditCardToken("r-1", "tok-1", "visa", "411111", "1111", 12, 2030))
                .andThen(persister.saveCreditCardToken("r-2", "tok-2", "visa", "411111", "2222", 1, 2031))
                .subscribeOn(Schedulers.io()).blockingAwait();

        // The new list holds only r-1: r-1 must keep its token, r-2 must be removed with its
        // metadata.
        persister.replaceReservations(Collections.singletonList(
                reservation("r-1", AllatroCreditCardRequirement.CC_IS_NOT_ON_FILE_AND_MANUAL_ENTRY_ALLOWED)))
                .subscribeOn(Schedulers.io()).blockingAwait();

        List<Reservation> stored = all();
        assertEquals(1, stored.size());
        Reservation r1 = stored.get(0);
        assertEquals("r-1", r1.getId());
        assertEquals(Instant.parse("2026-12-14T20:00:00Z"), r1.getCheckInTime());
        assertEquals(LocalTime.of(15, 0), r1.getHotelCheckInTime());
        assertEquals(AllatroReservationState.RESERVED, r1.getState());
        // The cast checks the state's kind: a saved token on a reservation that allows manual
        // entry reads back as ManualCcEntryIsSet.
        CreditCardState.ManualCcEntryIsSet card = (CreditCardState.ManualCcEntryIsSet) r1.getCreditCardState();
        assertEquals("tok-1", card.getCardToken());
        assertEquals(2030, card.getExpirationYear());
        // The gone reservation's card went with it.
        assertEquals(false, persister.getExpeditedCheckInAttempt("r-2").subscribeOn(Schedulers.io()).blockingGet());
        // An empty Maybe from the meta DAO means no row for r-2 remains.
        assertTrue(db.reservationMetaDao().getReservationMetaInfo("r-2").subscribeOn(Schedulers.io()).isEmpty().blockingGet());
    }

    @Test
    public void watchersSeeEachWrite() {
        // The subscriber first receives the current list, empty here, and then a new list after
        // each write; awaitCount waits up to five seconds for each emission.
        TestSubscriber<List<Reservation>> watcher = persister.observeAllReservations()
                .subscribeOn(Schedulers.io()).test();
        watcher.awaitCount(1, () -> { }, 5000);
        persister.persistReservation(reservation("r-3", AllatroCreditCardRequirement.NOT_REQUIRED))
                .subscribeOn(Schedulers.io()).blockingAwait();
        watcher.awaitCount(2, () -> { }, 5000);
        watcher.assertValueAt(0, List::isEmpty);
        watcher.assertValueAt(1, list -> list.size() == 1 && list.get(0).getId().equals("r-3"));
        // Disposed before tearDown so the Room observation stops before the database closes.
        watcher.dispose();
    }
}
