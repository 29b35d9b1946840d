/*
 * Tests that a CacheEntry survives both toDataMap and a JSON round trip, and that it expires only
 * after 24 hours.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import org.junit.jupiter.api.Test;

class CacheEntryTest {
    @Test
    void roundTripsThroughDataMapAndParsedJson() throws IOException {
        CacheEntry e = new CacheEntry("n", "k", "v", 1700000000123L);
        assertEquals(e, new CacheEntry(e.toDataMap()));

        Map<String, Object> raw = new LinkedHashMap<>((Map<String, Object>) e.toDataMap().getMap());
        assertEquals(e, new CacheEntry((NestedMap) NestedMapTest.parse(new Gson().toJson(raw))));
        // Turning Long values into doubles checks that the timestamp is rebuilt from a decimal
        // JSON number without changing the entry.
        raw.replaceAll((k, v) -> v instanceof Long ? ((Long) v).doubleValue() : v); // a JSON number written as 1.7E12
        assertEquals(e, new CacheEntry((NestedMap) NestedMapTest.parse(new Gson().toJson(raw))));
    }

    @Test
    void expiresAfter24Hours() {
        // A day is 86,400,000 ms.
        long day = TimeUnit.HOURS.toMillis(24), now = System.currentTimeMillis();
        // One second past a day counts as expired, one minute short of it does not, and a
        // timestamp in the future does not.
        assertTrue(new CacheEntry("n", "k", "v", now - day - 1000).isExpired());
        assertFalse(new CacheEntry("n", "k", "v", now - day + 60000).isExpired());
        assertFalse(new CacheEntry("n", "k", "v", now + day).isExpired());
    }
}
