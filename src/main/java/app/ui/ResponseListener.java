package app.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives a response body as a stream instead of having it buffered. The stream is a Sized one
 * when the length is known.
 */
public interface ResponseListener {
    void onStream(HttpRequest request, InputStream body) throws IOException;
}
