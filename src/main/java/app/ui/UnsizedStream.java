package app.ui;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * What a listener receives for a body of unknown size. Closing it leaves the body (a gzip
 * stream or the socket's own) to the request, which drains it before releasing the connection.
 */
public final class UnsizedStream extends FilterInputStream {
    public UnsizedStream(InputStream in) {
        super(in);
    }

    @Override
    public void close() {}
}
