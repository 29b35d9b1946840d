package app.ui;

import java.io.IOException;
import java.util.Set;

/**
 * Thrown when a response's status is not one of the expected codes.
 */
public final class UnexpectedStatusException extends IOException {
    public UnexpectedStatusException(HttpRequest request, HeaderMap headers, HttpResponse response, Set<Integer> expected) {
        super(headers.getMethod() + " " + headers.getPath() + " returned " + response.getStatusCode()
            + ", expected one of " + expected);
    }
}
