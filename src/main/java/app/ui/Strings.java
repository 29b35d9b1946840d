/*
 * Helpers that URL-encode text in a given charset and gzip a byte slice in memory.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

public final class Strings {
    public static String urlEncode(String text, Charset charset) {
        return URLEncoder.encode(text, charset);
    }

    /**
     * Returns the gzip of the slice.
     */
    public static ByteSlice compress(ByteSlice data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try block closes the gzip stream, which writes its trailer before toByteArray runs;
        // reading the bytes earlier would give incomplete gzip data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            data.writeTo(gzip);
        }
        return new ByteSlice(out.toByteArray());
    }
}
