/*
 * Checks two small value types: a Response either yields its value or rethrows its stored
 * SettingsException on unwrap, and CaseInsensitiveMultimap headers holding the same entries
 * compare equal and share a hash code.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;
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
        // A second unwrap must throw the very same error object, so a failed Response keeps its
        // stored exception instead of clearing or wrapping it.
        assertSame(error, assertThrows(SettingsException.class, failure::unwrap), "a failure stays one");
    }

    @Test
    void headersWithTheSameContentAreEqual() {
        CaseInsensitiveMultimap a = new CaseInsensitiveMultimap();
        CaseInsensitiveMultimap b = new CaseInsensitiveMultimap();
        for (CaseInsensitiveMultimap headers : List.of(a, b)) {
            headers.put("Set-Cookie", "x");
            headers.put("set-cookie", "y");
        }
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Replacing under yet another spelling of the name must change b, so the equality above
        // rests on content.
        b.replace("SET-COOKIE", "x");
        assertNotEquals(a, b);
    }
}
