// Stand-in for the hot-patch SDK's conversions of a patch's result back to a primitive.
package io.evdezo.pebbletracesdk.codepatch;

public class Conversions {
    public static boolean booleanValue(Object value) {
        return value != null && (Boolean) value;
    }

    public static int intValue(Object value) {
        return value == null ? 0 : ((Number) value).intValue();
    }

    public static long longValue(Object value) {
        return value == null ? 0L : ((Number) value).longValue();
    }

    public static float floatValue(Object value) {
        return value == null ? 0f : ((Number) value).floatValue();
    }
}
