package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResponseTest {

    @Test
    void successUnwrapsToValueAndFailureRethrowsItsError() throws IOException {
        HttpResponse http = new HttpResponse(200, new CaseInsensitiveMultimap());
        assertEquals("value", new Response<>(Map.of(), http, "value").unwrap());

        SettingsException error = new SettingsException("broken", new IOException());
        Response<String> failure = new Response<>(Map.of(), error);
        assertSame(error, assertThrows(SettingsException.class, failure::unwrap));
        assertSame(error, assertThrows(SettingsException.class, failure::unwrap), "a failure stays one");
    }
}
