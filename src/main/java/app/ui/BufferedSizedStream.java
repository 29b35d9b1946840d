package app.ui;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * What a listener receives for a body of known size.
 */
public final class BufferedSizedStream extends BufferedInputStream implements Sized {
    private final Sized sized;

    public BufferedSizedStream(InputStream in) {
        super(in);
        sized = (Sized) in;
    }

    @Override
    public long size() {
        return sized.size();
    }

    /**
     * Bytes handed out so far: what was read below, less what still waits in the buffer.
     */
    @Override
    public synchronized long position() {
        return sized.position() - (count - pos);
    }
}
