/* Start command (not a stand-in): boots the app under Robolectric as a user opens it from the launcher, with the ICS and digital-key backend stand-ins running and the app's settings pointing at them; prints the home screen's visible texts and writes a PNG of it, phone and tablet. Run by the README's start command. */
package standin.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.application.IceApp;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.mobilekey.AllatroSdkParams;
import com.tornelia.icedroidplus.core.utility.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.allatro.AllatroBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @Config(qualifiers = "w411dp-h840dp")
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() throws Exception {
        start("tablet");
    }

    private void start(String name) throws Exception {
        try (IcsServer ics = IcsServer.start()) {
            AllatroBackend backend = new AllatroBackend();
            try {
                Application app = RuntimeEnvironment.getApplication();
                Session.setSessionFactory(Session::new);
                // The app's settings: the property's web service, this device, the key backend.
                IceCache.put(app, "icsUrl", ics.baseUrl());
                IceCache.put(app, "deviceId", "tablet-1201");
                IceCache.put(app, "dashboardEnabled", name.equals("tablet"));
                GlobalSettings.getInstance().init(app);
                IceApp.get(app).getIceAllatroGlue().getAllatroSdkParamsPersister().saveAllatroSdkParams(
                        new AllatroSdkParams("ice", "secret", "ice://auth", backend.url(), backend.url()));
                IceApp.get(app).getIceAllatroGlue().initCredentialsProvider();

                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity activity = Robolectric.buildActivity(
                        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (activity.isFinishing() && next != null) {
                    // The launcher handed over (the tablet's dashboard).
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
                View root = activity.getWindow().getDecorView();
                long end = System.currentTimeMillis() + 15000;
                while (!texts(root).contains("Dining") && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                shadowOf(Looper.getMainLooper()).idle();

                System.out.println("== " + name + " home (" + activity.getClass().getSimpleName() + ")");
                for (String text : texts(root)) {
                    System.out.println("  " + text);
                }
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File("target/start/" + name + ".png");
                png.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  -> " + png.getAbsolutePath());
            } finally {
                backend.close();
            }
        }
    }

    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
