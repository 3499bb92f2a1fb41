// Stand-in for the native Qtv layer: the natives of QtvFrameworkStb, answered from -Dqtv.userAgent and -Dqtv.cas.*.
package tv.caldalin.nativeshadows;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "tv.caldalin.framework.QtvFrameworkStb")
public class ShadowQtvFrameworkStb {
    @Implementation
    protected static String getUserAgent() {
        NativeLog.call("getUserAgent");
        return System.getProperty("qtv.userAgent");
    }

    @Implementation
    protected static int getActiveCasType() {
        NativeLog.call("getActiveCasType");
        return Integer.getInteger("qtv.cas.type", -1);
    }

    @Implementation
    protected static boolean hasCasDelegate(int casType) {
        NativeLog.call("hasCasDelegate", casType);
        return Boolean.getBoolean("qtv.cas.delegate");
    }

    @Implementation
    protected static Map<String, String> getActiveCasOptions() {
        NativeLog.call("getActiveCasOptions");
        String options = System.getProperty("qtv.cas.options");
        if (options == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (String pair : options.split(",")) {
            String[] keyValue = pair.split("=", 2);
            result.put(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1].trim() : "");
        }
        return result;
    }

    @Implementation
    protected static void enterEmergencyMode(Context context) {
        NativeLog.call("enterEmergencyMode", context);
    }
}
