// Stand-in for the device-management agent app (a host program): installs itself in Robolectric's package
// manager with the SDK version it serves, and answers the device SDK's calls on its provider: activation against
// the token it was enrolled with, activation state per calling app, clearing the data of installed apps.
package standin.locks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.esper.devicesdk.EsperDeviceSDK;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.app.HostProvider;

public class EsperAgent extends HostProvider {

    private String enrolledToken;
    private final Set<String> activeCallers = new HashSet<>();
    private final List<String> cleared = new ArrayList<>();

    /** Installs the agent serving the given SDK version, enrolled with the given token. */
    public static EsperAgent install(int sdkVersion, String enrolledToken) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = EsperDeviceSDK.AGENT_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = EsperDeviceSDK.AGENT_PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt(EsperDeviceSDK.META_SDK_VERSION, sdkVersion);
        shadowOf(context.getPackageManager()).installPackage(info);
        EsperAgent agent = Robolectric.setupContentProvider(EsperAgent.class, EsperDeviceSDK.AGENT_AUTHORITY);
        agent.enrolledToken = enrolledToken;
        return agent;
    }

    /** Packages whose data the agent cleared, in order. */
    public List<String> cleared() {
        return cleared;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String caller = extras.getString(EsperDeviceSDK.EXTRA_CALLER);
        Bundle result = new Bundle();
        switch (method) {
            case EsperDeviceSDK.METHOD_ACTIVATE:
                boolean ok = enrolledToken != null && enrolledToken.equals(extras.getString(EsperDeviceSDK.EXTRA_TOKEN));
                if (ok) {
                    activeCallers.add(caller);
                }
                result.putBoolean(EsperDeviceSDK.EXTRA_RESULT, ok);
                break;
            case EsperDeviceSDK.METHOD_IS_ACTIVATED:
                result.putBoolean(EsperDeviceSDK.EXTRA_RESULT, activeCallers.contains(caller));
                break;
            case EsperDeviceSDK.METHOD_CLEAR_APP_DATA:
                ArrayList<String> done = new ArrayList<>();
                if (activeCallers.contains(caller)) {
                    PackageManager pm = getContext().getPackageManager();
                    // No app data is deleted here. A package counts as cleared when the package
                    // manager knows it, and only its name is recorded for cleared().
                    for (String pkg : extras.getStringArrayList(EsperDeviceSDK.EXTRA_PACKAGES)) {
                        try {
                            pm.getPackageInfo(pkg, 0);
                            done.add(pkg);
                        } catch (PackageManager.NameNotFoundException e) {
                            // not installed: nothing to clear
                        }
                    }
                }
                cleared.addAll(done);
                result.putStringArrayList(EsperDeviceSDK.EXTRA_PACKAGES, done);
                break;
            default:
                return null;
        }
        return result;
    }
}
