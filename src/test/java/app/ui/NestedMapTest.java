/*
 * Tests NestedMap, the map node that ContentParser builds for JSON objects, through dotted paths
 * in which a backslash escapes a literal dot. parse decodes a UTF-8 string, and tree parses a
 * fixed sample afresh on each call, so tests can change it freely and compare against a new copy;
 * NameGroupTest reuses parse.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class NestedMapTest {
    static Object parse(String json) throws IOException {
        return ContentParser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    static NestedMap tree() throws IOException {
        return (NestedMap) parse("{\"a\":{\"b.c\":1,\"l\":[1,{\"x\":\"y\"}]},\"s\":\"t\"}");
    }

    @Test
    void parsedTreeSupportsPathOperations() throws IOException {
        NestedMap m = tree();
        // In source, "a.b\\.c" is the path a.b\.c, the key "b.c" inside "a"; JSON numbers come
        // back as Long.
        assertEquals(1L, m.getValue("a.b\\.c"));
        Node l = (Node) m.getValue("a.l");
        assertEquals("y", ((NestedMap) l.get(1)).getValue("x"));
        // The empty path yields the map itself.
        assertSame(m, m.getValue(""));
        // A missing step along the path gives null rather than an exception.
        assertNull(m.getValue("a.zz.q"));
        assertEquals("{a={b.c=1, l=[1, {x=y}]}, s=t}", m.toPlainString());
        // Equality and hash code follow the contents, so two separate parses are equal.
        assertEquals(tree(), m);
        assertEquals(tree().hashCode(), m.hashCode());

        m.setPath("s.n", 5L); // a non-map value on the way is replaced by a map
        assertTrue(m.containsPath("s.n"));
        // Setting null removes the key and leaves the enclosing map "s" in place.
        m.setPath("s.n", null);
        assertFalse(m.containsPath("s.n"));
        assertTrue(m.containsPath("s"));

        NestedMap h = m.getOrCreate("a.g.h");
        h.setPath("k", 2L);
        assertEquals(2L, m.getValue("a.g.h.k"));
        assertSame(h, m.getOrCreate("a.g.h")); // an existing map is kept with its entries
        assertSame(m.getValue("a"), m.navigate("a"));
        // createNode replaces the value 1 with a new node at the same path.
        Node n = m.createNode("a.b\\.c");
        assertSame(n, m.getValue("a.b\\.c"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tree().printTo(new PrintStream(out, true), 0);
        assertEquals(7, out.toString().split("\n").length); // a, b.c, l, 0, 1, x, s
        assertTrue(out.toString().contains(AnsiColors.MGTA + "y" + AnsiColors.RST));
        // each key prints its own entry, even where the key would not read as a path
        out.reset();
        ((NestedMap) parse("{\"b.c\":7,\".x\":8,\"\":9}")).printTo(new PrintStream(out, true), 0);
        String[] lines = out.toString().split("\n");
        String[][] expected = {{"b.c", "7"}, {".x", "8"}, {"", "9"}};
        assertEquals(3, lines.length);
        for (int i = 0; i < 3; i++) {
            assertTrue(lines[i].contains(AnsiColors.CYAN + expected[i][0] + AnsiColors.RST), lines[i]);
            assertTrue(lines[i].contains(AnsiColors.MGTA + expected[i][1] + AnsiColors.RST), lines[i]);
        }

        // a number key beside a text key, on the parsed root and on a parsed map inside a list
        Map<Object, Object> raw = new LinkedHashMap<>();
        raw.put(7, new LinkedHashMap<>(Map.of("z", 1L)));
        raw.put("k", 1L);
        NestedMap inList = (NestedMap) ((Node) m.getValue("a.l")).get(1);
        inList.assign(new LinkedHashMap<>(raw));
        // The number key 7 is stored as the text "7".
        assertEquals(Set.of("7", "k"), inList.keys());
        m.assign(raw);
        // The plain nested map under 7 becomes reachable by path after assign.
        assertEquals(1L, m.getValue("7.z"));
        assertEquals(1L, m.getValue("k"));
        assertEquals(2, m.keys().size());
        // Anything other than a map is rejected.
        assertThrows(IllegalArgumentException.class, () -> m.assign("x"));
    }

    @Test
    void pathsEscapeTheSeparatorAndRejectBadForms() throws IOException {
        NestedMap m = tree();
        // The escaped key is stored literally as "x.y", while the unescaped path looks for "y"
        // inside "x" and finds nothing.
        m.setPath("x\\.y", 1L);
        assertTrue(m.keys().contains("x.y"));
        assertFalse(m.containsPath("x.y"));
        m.setPath("e\\.", 2L); // escaped trailing separator
        assertEquals(2L, m.getValue("e\\."));
        assertTrue(m.keys().contains("e."));
        // A leading or trailing separator that is not escaped is rejected.
        for (String bad : new String[] {".a", "a.", "a.b."})
            assertThrows(IllegalArgumentException.class, () -> m.getValue(bad), bad);
        assertThrows(IllegalArgumentException.class, () -> m.setPath("", 1L));
        assertThrows(IllegalArgumentException.class, () -> m.createNode(""));
        assertThrows(IllegalArgumentException.class, () -> m.containsPath(".s"));
    }

    @Test
    void mergeMergeDefaultsAndDeepCopy() throws IOException {
        NestedMap m = (NestedMap) parse("{\"m\":{\"p\":1,\"q\":2},\"k\":1}");
        // Nested maps merge key by key, so p stays and q becomes 3, while the number under k is
        // replaced by the incoming map.
        m.merge((NestedMap) parse("{\"m\":{\"q\":3},\"k\":{\"z\":1}}"));
        assertEquals(parse("{\"m\":{\"p\":1,\"q\":3},\"k\":{\"z\":1}}"), m);

        NestedMap d = (NestedMap) parse("{\"m\":{\"p\":1},\"k\":1,\"n\":null}");
        // mergeDefaults keeps present values (p 1, k 1), adds missing keys (r, d) and fills n
        // because its value is null.
        d.mergeDefaults((NestedMap) parse("{\"m\":{\"p\":9,\"r\":2},\"k\":{\"z\":1},\"d\":4,\"n\":5}"));
        assertEquals(parse("{\"m\":{\"p\":1,\"r\":2},\"k\":1,\"n\":5,\"d\":4}"), d);

        NestedMap orig = tree();
        NestedMap copy = orig.deepCopy();
        assertEquals(orig, copy);
        // The copy has new child nodes whose parent is the copy and which share the copy's
        // settings object.
        AbstractNode a = (AbstractNode) copy.getValue("a");
        assertNotSame(orig.getValue("a"), a);
        assertSame(copy, a.parent);
        assertSame(copy.settings, a.settings);
        copy.setPath("a.b\\.c", 9L);
        ((NestedMap) ((Node) copy.getValue("a.l")).get(1)).setPath("x", "z");
        // Changes made to the copy leave the original equal to a fresh tree.
        assertEquals(tree(), orig);
        assertNotEquals(orig, copy);
    }
}
