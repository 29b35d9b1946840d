package app.ui;

import java.util.Locale;

/** The operating system families the launch-argument rules name. */
public enum OperatingSystem {
    LINUX, WINDOWS, OSX, UNKNOWN;

    /** The system this program runs on. */
    public static OperatingSystem current() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (os.contains("mac"))
            return OSX;
        if (os.contains("win"))
            return WINDOWS;
        return os.contains("linux") || os.contains("unix") ? LINUX : UNKNOWN;
    }
}
