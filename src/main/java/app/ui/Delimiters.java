package app.ui;

/**
 * Path delimiters: a path may not start with {@link #start}, nor end with it unless it ends
 * with {@link #end} (the separator escaped by a backslash).
 */
public class Delimiters {
    public final char separator;
    public final String start;
    public final String end;

    public Delimiters(char separator) {
        this.separator = separator;
        this.start = String.valueOf(separator);
        this.end = "\\" + separator;
    }

    @Override
    public String toString() {
        return start;
    }
}
