package app.ui;

/**
 * Settings shared by the nodes of one tree: for now only the path delimiters.
 */
public class Options {
    private final Delimiters delimiters = new Delimiters('.');

    public Options() {
    }

    public Delimiters delimiters() {
        return delimiters;
    }

    /** Options for a separate tree (deepCopy); nothing here can change, so a fresh instance is equal. */
    public Options duplicate() {
        return new Options();
    }
}
