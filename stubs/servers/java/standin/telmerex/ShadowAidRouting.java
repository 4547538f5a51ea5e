// Stand-in for the NFC controller's AID routing table behind CardEmulation: the AIDs each
// card-emulation service registers, kept in memory (Robolectric shadow, test side).
package standin.telmerex;

import android.content.ComponentName;
import android.nfc.cardemulation.CardEmulation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCardEmulation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(CardEmulation.class)
public class ShadowAidRouting extends ShadowCardEmulation {
    private static final Map<String, List<String>> routes = new HashMap<>();

    private static String key(ComponentName service, String category) {
        return service.flattenToString() + "#" + category;
    }

    @Implementation
    protected boolean registerAidsForService(ComponentName service, String category, List<String> aids) {
        // Only null, length and even length are checked: Android's CardEmulation also requires hex
        // digits and accepts an odd-length prefix AID ending in * or #, which is refused here.
        for (String aid : aids)
            if (aid == null || aid.length() < 10 || aid.length() > 32 || aid.length() % 2 != 0)
                return false;
        routes.put(key(service, category), new ArrayList<>(aids));
        return true;
    }

    @Implementation
    protected List<String> getAidsForService(ComponentName service, String category) {
        List<String> aids = routes.get(key(service, category));
        return aids == null ? null : new ArrayList<>(aids);
    }

    @Implementation
    protected boolean removeAidsForService(ComponentName service, String category) {
        return routes.remove(key(service, category)) != null;
    }

    /** True when the NFC controller would route a SELECT of this AID to the service. */
    public static boolean routes(ComponentName service, String aid) {
        List<String> aids = routes.get(key(service, CardEmulation.CATEGORY_OTHER));
        return aids != null && aids.contains(aid);
    }

    @Resetter
    public static void reset() {
        routes.clear();
        ShadowCardEmulation.reset();
    }
}
