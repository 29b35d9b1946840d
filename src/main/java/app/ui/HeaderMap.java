package app.ui;

import lombok.Getter;
import lombok.Setter;

/**
 * The head of a request: method, path and headers.
 */
@Getter
@Setter
public final class HeaderMap {
    private HttpMethod method = HttpMethod.GET;
    private String path = "/";
    private final CaseInsensitiveMultimap multimap = new CaseInsensitiveMultimap();

    public void add(String name, String value) {
        multimap.put(name, value);
    }
}
