package beldetia.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class CxOptionsTest {

    /**
     * The exception class must match exactly, so a NumberFormatException does not pass for
     * IllegalArgumentException.
     */
    private static void assertThrows(Class<?> type, Runnable r) {
        try {
            r.run();
            fail("expected " + type.getSimpleName());
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
        }
    }

    // parses name:value pairs with default separators; names ignore case, values keep it
    @Test
    public void parsesOptionString() {
        // A value is split off only at the first ':', so "Re:A:b" gives "A:b". Extra and outer
        // spaces are ignored.
        CxOptions o = new CxOptions("  Re:A:b   N:5 flag:Y ");
        assertEquals("A:b", o.getStringValue("RE"));
        assertArrayEquals("A:b".toCharArray(), o.getValue("re"));
        assertNull(o.getValue("missing"));
        assertEquals(5, o.getIntValue("n", 0));
        assertEquals(7, o.getIntValue("missing", 7));
        // "Y" reads as true.
        assertTrue(o.getBoolValue("FLAG", false));
        assertTrue(o.getBoolValue("missing", true));
    }

    // bad values and pieces without a key-value separator are rejected
    @Test
    public void rejectsBadValues() {
        final CxOptions o = new CxOptions("b:maybe i:x");
        assertThrows(IllegalArgumentException.class, () -> o.getBoolValue("b", true));
        assertThrows(NumberFormatException.class, () -> o.getIntValue("i", 0));
        // "novalue" has no ':' and fails the whole string.
        assertThrows(IllegalArgumentException.class, () -> new CxOptions("a:1 novalue"));
    }

    // with known options, names match ignoring case and anything else is rejected
    @Test
    public void checksKnownOptions() {
        String[] known = {"Alpha", "BETA"};
        // "beta:" gives an empty value, and the piece ":ignored", which has no name, raises no
        // error.
        CxOptions o = new CxOptions(known, "ALPHA:X beta: :ignored");
        assertEquals("X", o.getStringValue("alpha"));
        assertEquals("", o.getStringValue("Beta"));
        assertThrows(IllegalArgumentException.class, () -> new CxOptions(known, "gamma:1"));
        // A known name without a separator is still rejected.
        assertThrows(IllegalArgumentException.class, () -> new CxOptions(known, "alpha"));
    }

    // a leading "sep=" sets the separator up to the first space
    @Test
    public void sepPrefixOverridesSeparator() {
        // "!" replaces "," as the separator, so the space stays inside "1 x".
        CxOptions o = new CxOptions(null, "sep=! a=1 x!b=2", ",", '=');
        assertEquals("1 x", o.getStringValue("a"));
        assertEquals("2", o.getStringValue("b"));
        // An empty "sep=" keeps the default separator.
        assertEquals("2", new CxOptions("sep= a:1 b:2").getStringValue("b"));
        // No space ends the separator, so the string is rejected.
        assertThrows(IllegalArgumentException.class, () -> new CxOptions("sep=,a:1"));
    }

    // repeatable options keep every value in order and cannot be set singly
    @Test
    public void repeatableOptionsCollectValues() {
        final CxOptions o = new CxOptions(null, new String[]{"Calc"}, "calc=1,x=2,CALC=3", ",", '=');
        assertEquals(Arrays.asList("1", "3"), o.getValueList("CALC"));
        o.addRepeatableOption("Other");
        // A repeatable option that was declared but never set gives null.
        assertNull(o.getValueList("other"));
        // Asking for a list of a non-repeatable option throws.
        assertThrows(IllegalArgumentException.class, () -> o.getValueList("x"));
        assertThrows(IllegalArgumentException.class, () -> o.setOptionValue("Calc", "4"));
    }

    // setOptionValue stores under the lower-case name, as the getters look it up
    @Test
    public void setOptionValueIgnoresCase() {
        CxOptions o = new CxOptions("a:1");
        o.setOptionValue("Foo", "x");
        assertEquals("x", o.getStringValue("Foo"));
        o.setOptionValue("A", "2");
        assertEquals("2", o.getStringValue("a"));
        o.removeOption("FOO");
        assertNull(o.getStringValue("foo"));
    }

    // a multi-character separator is searched for after the end of the last one
    @Test
    public void multiCharSeparatorDoesNotOverlap() {
        // In "---" the first two dashes separate and the third starts the next name, "-b". In
        // "----" two separators leave an empty piece that raises no error.
        CxOptions o = new CxOptions(null, "a=1---b=2----c=3", "--", '=');
        assertEquals("1", o.getStringValue("a"));
        assertEquals("2", o.getStringValue("-b"));
        assertEquals("3", o.getStringValue("c"));
    }

    // toString writes a string that parses back to the same options
    @Test
    public void toStringRoundTrips() {
        String[] known = {"a", "b"};
        // The "!" separator and a value containing a space must both survive toString.
        CxOptions o = new CxOptions(known, "sep=! a=1!b=x y", ",", '=');
        CxOptions back = new CxOptions(known, o.toString(), ",", '=');
        assertEquals("1", back.getStringValue("a"));
        assertEquals("x y", back.getStringValue("b"));
        String[] repeatable = {"r"};
        o = new CxOptions(null, repeatable, "r=1,x=2,r=3", ",", '=');
        back = new CxOptions(null, repeatable, o.toString(), ",", '=');
        assertEquals(Arrays.asList("1", "3"), back.getValueList("r"));
        assertEquals("2", back.getStringValue("x"));
    }
}
