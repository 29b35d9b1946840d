package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class LineReader {
    /**
     * Fills the whole array, or throws EOFException if the stream ends first.
     */
    public static void readFully(InputStream in, byte[] data) throws IOException {
        for (int done = 0; done < data.length; ) {
            int read = in.read(data, done, data.length - done);
            if (read == -1) {
                throw new EOFException("Stream ended after " + done + " of " + data.length + " bytes");
            }
            done += read;
        }
    }

    /**
     * Copies the stream to its end.
     */
    public static void readFully(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    /**
     * Reads one line byte by byte, so nothing past it is consumed. The CRLF (or a bare LF) is
     * dropped; null means the stream ended before any byte.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            line.write(b);
        }
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
