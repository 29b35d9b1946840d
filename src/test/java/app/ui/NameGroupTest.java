/*
 * Tests NameGroup, which wraps each element of a parsed JSON list, plain strings and rule-guarded
 * objects, into groups of names whose check() tells whether they apply on this machine. HERE is
 * the running OS name in lower case and OTHER a different one, so rules can be written to match or
 * miss the current OS.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class NameGroupTest {
    static final String HERE = OperatingSystem.current().name().toLowerCase(Locale.ROOT);
    /**
     * "linux" unless running on Linux, then "windows".
     */
    static final String OTHER = HERE.equals("linux") ? "windows" : "linux";

    /** check() of each group of a JSON list, with HERE/OTHER standing for OS names. */
    static List<Boolean> checks(String json) throws IOException {
        // Single quotes become double quotes before the OS placeholders are replaced, and the list
        // is parsed through NestedMapTest.parse.
        Node list = (Node) NestedMapTest.parse(json.replace('\'', '"').replace("HERE", HERE).replace("OTHER", OTHER));
        return NameGroup.wrapAll(list).stream().map(NameGroup::check).collect(Collectors.toList());
    }

    static String arg(String rules) {
        return "{'rules':[" + rules + "],'value':'v'}";
    }

    @Test
    void wrapAllChecksGroupsForThisMachine() throws IOException {
        Node list = (Node) NestedMapTest.parse("[\"--plain\",{\"rules\":[],\"value\":[\"b\",\"c\"]}]");
        List<NameGroup> groups = NameGroup.wrapAll(list);
        assertEquals(List.of("--plain"), groups.get(0).getNames());
        assertEquals(List.of("b", "c"), groups.get(1).getNames());
        // Plain string and empty rules pass; a single allow for OTHER matches nothing and fails; a
        // later matching disallow for HERE fails; a feature rule fails.
        assertEquals(List.of(true, true, false, false, false), checks("['--plain', " + arg("") + ", "
                + arg("{'action':'allow','os':{'name':'OTHER'}}") + ", "
                + arg("{'action':'allow'},{'action':'disallow','os':{'name':'HERE'}}") + ", "
                + arg("{'action':'allow','features':{'is_demo_user':true}}") + "]"));
        // A number element is rejected.
        assertThrows(IllegalArgumentException.class, () -> checks("['a', 1]"));
    }

    @Test
    void lastMatchingRuleDecides() throws IOException {
        String arch = System.getProperty("os.arch");
        // Trace: the last rule misses, so allow stands; no rule matches; HERE and this arch match;
        // the wrong arch misses; is_demo_user false matches; the feature rule misses, so disallow
        // stands.
        assertEquals(List.of(true, false, true, false, true, false), checks("["
                + arg("{'action':'allow'},{'action':'disallow','os':{'name':'OTHER'}}") + ", "
                + arg("{'action':'disallow','os':{'name':'OTHER'}}") + ", "
                + arg("{'action':'allow','os':{'name':'HERE','arch':'" + arch + "'}}") + ", "
                + arg("{'action':'allow','os':{'name':'HERE','arch':'no-such-arch'}}") + ", "
                + arg("{'action':'allow','features':{'is_demo_user':false}}") + ", "
                + arg("{'action':'disallow'},{'action':'allow','features':{'x':true}}") + "]"));
    }
}
