package app.ui;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a chunked body. Chunk extensions and trailers are read and ignored; the stream ends
 * after the last chunk, leaving nothing of the body unread.
 */
public final class ContentDecoder extends InputStream {
    private final InputStream in;
    private long remaining;
    private boolean started;
    private boolean done;

    public ContentDecoder(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining == 0 && !nextChunk()) {
            return -1;
        }
        int read = in.read(b, off, (int) Math.min(len, remaining));
        if (read == -1) {
            throw new EOFException("Chunked body ended inside a chunk");
        }
        remaining -= read;
        return read;
    }

    // Reads the next chunk's size line; false once the last chunk and the trailers are read.
    private boolean nextChunk() throws IOException {
        if (done) {
            return false;
        }
        if (started) {
            LineReader.readLine(in); // the CRLF after the previous chunk's data
        }
        started = true;
        String line = LineReader.readLine(in);
        if (line == null) {
            throw new EOFException("Chunked body ended before its last chunk");
        }
        int extension = line.indexOf(';');
        String size = (extension < 0 ? line : line.substring(0, extension)).trim();
        try {
            remaining = Long.parseUnsignedLong(size, 16);
        } catch (NumberFormatException e) {
            throw new IOException("Invalid chunk size: " + line);
        }
        if (remaining == 0) {
            for (String trailer = LineReader.readLine(in); trailer != null && !trailer.isEmpty(); trailer = LineReader.readLine(in)) {}
            done = true;
        }
        return !done;
    }
}
