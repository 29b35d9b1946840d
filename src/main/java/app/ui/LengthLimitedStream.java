/*
 * Gives a stream a fixed length by capping each read at the bytes still owed and counting what was
 * read, so position() and size() report progress.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * A body of known length: reads end at that length, leaving the rest of the stream untouched.
 */
public final class LengthLimitedStream extends InputStream implements Sized {
    private final InputStream in;
    private final long size;
    private long position;

    public LengthLimitedStream(InputStream in, long size) {
        this.in = in;
        this.size = size;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (position >= size) {
            return -1;
        }
        // The request is cut to what is left, e.g. size 10, position 7, len 8192 asks for 3 bytes;
        // the int cast holds because the minimum is at most len.
        int read = in.read(b, off, (int) Math.min(len, size - position));
        // An end of stream (-1) or a zero-byte read leaves the count unchanged.
        if (read > 0) {
            position += read;
        }
        return read;
    }

    @Override
    public long size() {
        return size;
    }

    @Override
    public long position() {
        return position;
    }
}
