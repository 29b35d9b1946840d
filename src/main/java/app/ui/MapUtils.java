package app.ui;

import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    /** Entry-wise equality of two maps (child nodes compare by their own equals). */
    public static boolean mapsEqual(Map a, Map b) {
        return a.equals(b);
    }
}
