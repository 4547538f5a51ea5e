package com.tornelia.icedroidplus.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MessagesAdapter;
import com.tornelia.icedroidplus.core.global.domain.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The messages list marks what the read cache has not seen and opens a tapped message; a language change waits for the guest's answer. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAndLanguageChoiceTest {

    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    private static Message message(String id, String subject) {
        Message m = new Message();
        m.messageId = id;
        m.messageSubject = subject;
        m.sendDate = "12/01/2026";
        return m;
    }

    @Test
    public void unreadMessagesAreMarkedAndATapOpensTheMessage() {
        AppCompatActivity activity = activity();
        activity.getSharedPreferences(activity.getString(R.string.messages_read_cache), Context.MODE_PRIVATE)
                .edit().putString("m1", "Read").commit();
        List<Message> opened = new ArrayList<>();
        MessagesAdapter adapter = new MessagesAdapter(activity, opened::add);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(800, 1200));
        adapter.submitNewList(Arrays.asList(message("m1", "Welcome"), message("m2", "Spa offer")));
        list.measure(800, 1200);
        list.layout(0, 0, 800, 1200);

        assertEquals(2, list.getChildCount());
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.MessageItemLayout_Subject)).getText().toString());
        assertFalse(list.getChildAt(0).findViewById(R.id.MessageItemLayout_StatusIndicator).isActivated());
        assertTrue(list.getChildAt(1).findViewById(R.id.MessageItemLayout_StatusIndicator).isActivated());

        list.getChildAt(1).performClick();
        assertEquals(1, opened.size());
        assertEquals("m2", opened.get(0).messageId);
    }

    @Test
    public void languageChangeIsSubmittedOnlyOnConfirm() {
        AppCompatActivity activity = activity();
        List<Boolean> answers = new ArrayList<>();

        LanguageConfirmationDialogFragment confirm = new LanguageConfirmationDialogFragment();
        confirm.setOnSubmitLanguageChangeListener(answers::add);
        confirm.show(activity.getSupportFragmentManager(), "confirm");
        shadowOf(Looper.getMainLooper()).idle();
        confirm.requireView().findViewById(R.id.languageconfirmation_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LanguageConfirmationDialogFragment dismissed = new LanguageConfirmationDialogFragment();
        dismissed.setOnSubmitLanguageChangeListener(answers::add);
        dismissed.show(activity.getSupportFragmentManager(), "dismissed");
        shadowOf(Looper.getMainLooper()).idle();
        dismissed.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(true, false), answers);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
