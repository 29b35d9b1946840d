package app.ui;

/**
 * Path delimiters: a path may not start with {@link #separatorText}, nor end with it unless it ends
 * with {@link #escapedSeparator} (the separator escaped by a backslash).
 */
public class Delimiters {
    public final char separator;
    public final String separatorText;
    public final String escapedSeparator;

    public Delimiters(char separator) {
        this.separator = separator;
        this.separatorText = String.valueOf(separator);
        this.escapedSeparator = "\\" + separator;
    }

    @Override
    public String toString() {
        return separatorText;
    }
}
