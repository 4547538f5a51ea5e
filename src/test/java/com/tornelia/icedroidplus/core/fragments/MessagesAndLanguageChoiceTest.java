/*
 * Robolectric tests of MainIceActivity against a local IcsServer. A show-message intent must open
 * the messages list, and its unread marks, badge count and read cache are checked both before and
 * after a message is opened. A parse check keeps a message whose date is empty. On the languages
 * screen, a cancelled choice changes nothing, while a confirmed one stores the language, switches
 * the locale, reloads the texts and restarts the launcher. setUp gives each test a fresh server,
 * and tearDown destroys the activity, stops the server and clears the locale so a chosen language
 * does not reach later tests.
 */
package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.global.constants.IceIntentExtraKeys;
import com.tornelia.icedroidplus.core.global.domain.Message;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.reactivex.Completable;

import standin.app.IcsServer;
import standin.app.ShadowXml;

/** The launcher's messages screen (unread marks and count, detail, mark read) and the language change, against the ICS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class MessagesAndLanguageChoiceTest {
    /**
     * The language id the tests expect to yield the "fr" locale; it is matched against the loaded
     * languages' ids to find its row and compared with the cached language after confirming.
     */
    private static final String FRENCH = "00000000-0000-0000-0000-000000000002";

    private IcsServer ics;
    private Application app;
    private ActivityController<MainIceActivity> controller;

    @Before
    public void setUp() throws Exception {
        ics = IcsServer.start();
        app = RuntimeEnvironment.getApplication();
        IceCache.put(app, "icsUrl", ics.baseUrl());
        IceCache.put(app, "deviceId", "tablet-1201");
        GlobalSettings.getInstance().init(app);
        // Resetting the factory keeps a CountingSession from the message test out of the other
        // tests.
        Session.setSessionFactory(Session::new);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ics.close();
        GlobalSettings.getInstance().setLocale(null);
    }

    /**
     * Unlike a plain idle, idleFor advances the paused looper's clock by 20 ms each round, so
     * delayed posts come due as well as those already queued. The deadline is 15 seconds, after
     * which the loop fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's session, counting its updates and message updates until each has posted what it read. */
    private static final class CountingSession extends Session {
        final AtomicInteger running = new AtomicInteger();

        @Override
        public void update(Context context, boolean forceUpdate, String callingTAG, Executor executor) {
            // Wraps the caller's executor: the count rises before the task is queued, so no work
            // is pending uncounted, and the finally lowers it even when the task throws.
            super.update(context, forceUpdate, callingTAG, task -> {
                running.incrementAndGet();
                executor.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        running.decrementAndGet();
                    }
                });
            });
        }

        @Override
        public Completable updateMessages(Context context) {
            running.incrementAndGet();
            // doFinally lowers the count whether the returned Completable completes, fails or is
            // disposed.
            return super.updateMessages(context).doFinally(running::decrementAndGet);
        }
    }

    /**
     * Only the row views currently laid out in the RecyclerView are scanned, so a row that is not
     * bound yet gives null and the callers poll until it appears.
     */
    private static View row(RecyclerView list, String subject) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (subject.equals(((TextView) row.findViewById(R.id.MessageItemLayout_Subject)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theShowMessageIntentOpensTheMessagesAndATapShowsTheDetailAndMarksItRead() throws Exception {
        // The app runs with its session loaded when the message's notification opens the launcher (a
        // launcher's own start clears the guest while it loads, under the updates its start begins).
        Session.setSessionFactory(CountingSession::new);
        // The factory is swapped before getInstance, so the instance it returns is the
        // CountingSession the cast expects and the one Session.init then loads.
        CountingSession session = (CountingSession) Session.getInstance();
        Session.init(app, false, Runnable::run, null);
        controller = Robolectric.buildActivity(MainIceActivity.class,
                new Intent(app, MainIceActivity.class).setAction(IceIntentExtraKeys.ACTION_SHOW_MESSAGE)).setup();
        MainIceActivity activity = controller.get();
        TextView count = activity.findViewById(R.id.messagescount);
        // The messages screen is added under the "MessagesFragment" tag in answer to
        // ACTION_SHOW_MESSAGE, and may arrive after setup returns, hence the wait.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MessagesFragment") != null);
        Fragment messages = activity.getSupportFragmentManager().findFragmentByTag("MessagesFragment");
        RecyclerView list = messages.requireView().findViewById(R.id.MessagesFragmentLayout_MessagesList);
        // The start's message updates all land before the tap (a later one would show the count it read before it).
        waitFor(() -> row(list, "Welcome") != null && row(list, "Offer") != null && "2".equals(count.getText().toString())
                && session.running.get() == 0);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertTrue(row(list, "Welcome").findViewById(R.id.MessageItemLayout_StatusIndicator).isActivated());
        assertTrue(row(list, "Offer").findViewById(R.id.MessageItemLayout_StatusIndicator).isActivated());

        // Tapping "Offer" opens its detail under MessagesDetailFragment.TAG, drops the badge from
        // 2 to 1 and records "Read" for MSG-2 in the messages-read preferences.
        row(list, "Offer").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detailScreen = activity.getSupportFragmentManager().findFragmentByTag(MessagesDetailFragment.TAG);
        assertNotNull(detailScreen);
        View detail = detailScreen.requireView();
        assertEquals("Offer", ((TextView) detail.findViewById(R.id.MessagesDetailFragmentLayout_Title)).getText().toString());
        assertEquals("20% off today.", ((TextView) detail.findViewById(R.id.MessagesDetailFragmentLayout_Content)).getText().toString());
        assertEquals("1", count.getText().toString());
        assertEquals("Read", app.getSharedPreferences(app.getString(R.string.messages_read_cache), Context.MODE_PRIVATE)
                .getString("MSG-2", null));

        // The list reloads after the tap: the read message loses its mark, the other keeps it.
        waitFor(() -> row(list, "Offer") != null && !row(list, "Offer").findViewById(R.id.MessageItemLayout_StatusIndicator).isActivated());
        assertTrue(row(list, "Welcome").findViewById(R.id.MessageItemLayout_StatusIndicator).isActivated());
        // The session's unread count agrees with the badge: with MSG-2 recorded as read, 1 of the
        // 2 messages remains unread.
        assertEquals(1, Session.getInstance().getMessageUnreadCount(app));
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void aMessageWithATimeButNoDateIsKeptWithoutASendTime() {
        // SendDateTime is empty while SendTime is set; parsing must still return the message,
        // leaving sendDateTime null rather than dropping the entry.
        List<Message> messages = Message.parseJsonList("[{\"MessageId\": \"MSG-3\", \"MessageFrom\": \"Front desk\", \"MessageTo\": \"Ana Lima\","
                + " \"MessageSubject\": \"Towels\", \"SendDateTime\": \"\", \"SendTime\": \"9:00 AM\", \"MessageContent\": \"On their way.\", \"MessageStatus\": \"New\"}]");
        assertEquals(1, messages.size());
        assertNull(messages.get(0).sendDateTime);
    }

    @Test
    public void aConfirmedLanguageReloadsTheDescriptionsAndRestartsTheLauncherInIt() throws Exception {
        // A plain launch with no action, so the launcher opens normally; the languages and the
        // start's texts are awaited before anything is chosen.
        controller = Robolectric.buildActivity(MainIceActivity.class).setup();
        MainIceActivity activity = controller.get();
        // The start's texts have landed (their load keeps them in its cache next), so none lands over the chosen language's.
        waitFor(() -> PropertyLanguage.getInstance().mLanguages != null && PropertyLanguage.getInstance().mLanguages.size() == 2
                && app.getSharedPreferences("IceDescriptionsCache", Context.MODE_PRIVATE).contains("lastLanguageId")
                && "Languages".equals(IceDescriptions.get("profile", "languagesLabel")));
        // The Languages function is opened through the menu listener directly, which must report
        // true; the fragment is then found by its tag after the looper idles.
        assertTrue(new MainMenuItemClickListener(activity, activity).openSystemFunction("Languages", null));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment languages = activity.getSupportFragmentManager().findFragmentByTag("LanguagesFragment");
        ListView list = languages.requireView().findViewById(R.id.languagesfragmentlayout_languageslist);
        assertEquals("Languages", ((TextView) languages.requireView().findViewById(R.id.languagesfragmentlayout_title)).getText().toString());
        // The test does not rely on the order of the two languages: the French row is 0 if the
        // first entry has FRENCH's id, otherwise 1.
        int french = PropertyLanguage.getInstance().mLanguages.get(0).mId.equals(FRENCH) ? 0 : 1;
        // The cached language before any choice (empty if none), to show that a cancelled choice
        // leaves it untouched.
        String before = IceCache.get(app, "language", "");

        // A cancelled confirmation changes nothing.
        list.performItemClick(list.getAdapter().getView(french, null, list), french, french);
        shadowOf(Looper.getMainLooper()).idle();
        LanguageConfirmationDialogFragment confirm = (LanguageConfirmationDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LanguageConfirmationDialogFragment");
        confirm.requireView().findViewById(R.id.languageconfirmation_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LanguageConfirmationDialogFragment"));
        assertEquals(before, IceCache.get(app, "language", ""));
        assertFalse(activity.isFinishing());

        list.performItemClick(list.getAdapter().getView(french, null, list), french, french);
        shadowOf(Looper.getMainLooper()).idle();
        confirm = (LanguageConfirmationDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LanguageConfirmationDialogFragment");
        confirm.requireView().findViewById(R.id.languageconfirmation_confirm).performClick();
        // Confirming ends in the launcher finishing itself; waitFor keeps draining the looper
        // until isFinishing turns true.
        waitFor(activity::isFinishing);
        assertEquals(FRENCH, IceCache.get(app, "language", ""));
        assertEquals("fr", GlobalSettings.getInstance().getLocale().getLanguage());
        // A cold start keeps the chosen language's locale.
        GlobalSettings.getInstance().setLocale(null);
        GlobalSettings.getInstance().init(app);
        assertEquals("fr", GlobalSettings.getInstance().getLocale().getLanguage());
        // The reloaded descriptions carry the French label, "Langues", for the same key that read
        // "Languages" before.
        waitFor(() -> "Langues".equals(IceDescriptions.get("profile", "languagesLabel")));
        // The restart is recorded by the shadow rather than performed; FLAG_ACTIVITY_CLEAR_TOP is
        // checked by masking its bit in the flags.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainIceActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
