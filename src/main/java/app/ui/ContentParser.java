package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

/**
 * Parses a JSON document into the config tree: an object becomes a NestedMap, an array a Node.
 * Other values are returned as Gson reads them.
 */
public final class ContentParser {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static Object parse(InputStream in, Charset charset) throws IOException {
        Object value;
        try {
            value = plain(GSON.fromJson(new InputStreamReader(in, charset), Object.class));
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
        if (value instanceof Map) {
            return new NestedMap("", (Map) value);
        }
        if (value instanceof List) {
            return new Node("", (List) value, new Options());
        }
        return value;
    }

    /**
     * Gson's value rebuilt of plain LinkedHashMaps and ArrayLists (key order kept), all the way
     * down, so a parsed object takes any key, as every other NestedMap does.
     */
    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, child) -> map.put(key, plain(child)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(child -> list.add(plain(child)));
            return list;
        }
        return value;
    }
}
