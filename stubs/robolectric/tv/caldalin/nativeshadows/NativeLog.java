// Stand-in for the native Qtv layer: the log line each native call writes under the tag QtvNative.
package tv.caldalin.nativeshadows;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.StringJoiner;

final class NativeLog {
    private NativeLog() {}

    static void call(String method, Object... args) {
        StringBuilder line = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i > 0 ? ", " : "").append(format(args[i]));
        }
        Log.i("QtvNative", line.append(')').toString());
    }

    private static String format(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof byte[]) {
            return "byte[" + ((byte[]) value).length + "]";
        } else if (value.getClass().isArray()) {
            StringBuilder list = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(value); i++) {
                list.append(i > 0 ? ", " : "").append(format(Array.get(value, i)));
            }
            return list.append(']').toString();
        } else if (value.getClass().getName().endsWith("$AppInfo")) {
            StringJoiner app = new StringJoiner(", ", "AppInfo{", "}");
            for (Field field : value.getClass().getDeclaredFields()) {
                if (field.getName().startsWith("__")) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    app.add(field.getName() + "=" + format(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return app.toString();
        }
        return String.valueOf(value);
    }
}
