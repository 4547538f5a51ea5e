package com.tornelia.icedroidplus.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.BrowserIceActivity;
import com.tornelia.icedroidplus.core.activities.PdfIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link in a text opens the browser; on in-room devices a page opens the app's browser and a PDF its viewer. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        GlobalSettings.getInstance().init(activity);
    }

    private Intent next() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void tappingALinkInATextOpensItInABrowserTab() {
        TextView text = new TextView(activity);
        SpannableString spannable = new SpannableString("Dinner menu");
        spannable.setSpan(new URLSpan(" https://hotel.example/Menu "), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(spannable);
        text.setMovementMethod(new CustomLinkMovementMethod(activity));
        activity.setContentView(text);
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 400, 200);

        long now = SystemClock.uptimeMillis();
        boolean handled = text.getMovementMethod().onTouchEvent(text, (Spannable) text.getText(),
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        assertTrue(handled);
        Intent tab = next();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://hotel.example/Menu"), tab.getData());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void inRoomPagesOpenTheAppsBrowserAndPdfsItsViewer() {
        CustomLinkMovementMethod inRoom = new CustomLinkMovementMethod(activity) {
            @Override
            protected boolean isInRoomDevice() {
                return true;
            }
        };

        assertTrue(inRoom.handleUrl("https://hotel.example/spa/Prices.PDF"));
        Intent pdf = next();
        assertEquals(PdfIceActivity.class.getName(), pdf.getComponent().getClassName());
        PdfIceActivity viewer = Robolectric.buildActivity(PdfIceActivity.class, pdf).setup().get();
        WebView document = viewer.findViewById(R.id.pdficeactivity_document);
        assertEquals("https://hotel.example/spa/Prices.PDF", shadowOf(document).getLastLoadedUrl());

        assertTrue(inRoom.handleUrl("https://hotel.example/spa"));
        Intent page = next();
        assertEquals(BrowserIceActivity.class.getName(), page.getComponent().getClassName());
        BrowserIceActivity browser = Robolectric.buildActivity(BrowserIceActivity.class, page).setup().get();
        WebView web = browser.findViewById(R.id.browsericeactivity_webview);
        assertEquals("https://hotel.example/spa", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void phoneNumbersDialAndPackageLinksOpenTheInstalledApp() {
        CustomLinkMovementMethod links = new CustomLinkMovementMethod(activity);

        assertTrue(links.handleUrl("tel:+15550100"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+15550100"), dial.getData());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.voip";
        shadowOf(activity.getPackageManager()).installPackage(app);
        android.content.ComponentName main = new android.content.ComponentName("com.example.voip", "com.example.voip.Main");
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

        assertTrue(links.handleUrl("package://com.example.voip"));
        Intent opened = next();
        assertEquals("com.example.voip", opened.getComponent().getPackageName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(links.handleUrl("package:com.example.voip"));
        assertEquals("com.example.voip", next().getComponent().getPackageName());

        assertTrue(links.handleUrl("com.example.absent"));
        assertEquals(Intent.ACTION_VIEW, next().getAction());
    }
}
