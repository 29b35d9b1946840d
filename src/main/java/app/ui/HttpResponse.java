package app.ui;

import lombok.Getter;
import lombok.NonNull;

/**
 * The status and headers of a response; the body is read separately.
 */
@Getter
public final class HttpResponse {
    private final int statusCode;
    private final CaseInsensitiveMultimap headers;

    public HttpResponse(int statusCode, @NonNull CaseInsensitiveMultimap headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }
}
