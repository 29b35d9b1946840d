package app.ui;

/**
 * A stream whose total length is known in advance.
 */
public interface Sized {
    long size();

    /**
     * Bytes read so far.
     */
    long position();
}
