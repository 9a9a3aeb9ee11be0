package beldetia.marvin.util.text;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringTreeTest {

    /**
     * Trees print as label(children...) and leaves as plain strings, so the expected strings spell
     * out the structure.
     */
    private static String dump(Object o) {
        if (!(o instanceof StringTree)) return (String) o;
        StringTree t = (StringTree) o;
        StringBuilder sb = new StringBuilder(t.getLabel()).append('(');
        for (int i = 0; i < t.length(); i++) sb.append(i > 0 ? " " : "").append(dump(t.get(i)));
        return sb.append(')').toString();
    }

    // removePrefix drops "x-" only for a lowercase x followed by an uppercase letter
    @Test
    public void removePrefixRules() {
        assertEquals("Foo", StringTree.removePrefix("a-Foo"));
        assertEquals("A-Foo", StringTree.removePrefix("A-Foo"));
        assertEquals("a-foo", StringTree.removePrefix("a-foo"));
        assertEquals("a-", StringTree.removePrefix("a-"));
    }

    // a small set stays flat, sorted ignoring case and prefixes, labelled by the common prefix
    @Test
    public void smallSetIsSortedFlat() {
        StringTree t = new StringTree(new String[]{"pear", "a-Peach", "Pea", "peach"}, 4);
        // "a-Peach" sorts as "Peach" after "peach", since case is ignored. The label is the common
        // prefix "Pea".
        assertEquals("Pea(Pea peach a-Peach pear)", dump(t));
        assertEquals("", new StringTree(new String[0], 4).getLabel());
    }

    // a large set is grouped by prefixes, and one-item groups are flattened
    @Test
    public void largeSetIsGrouped() {
        String[] t1 = {"b2", "ac3", "ab1", "b1", "ac1", "ab3", "ac2", "ab2"};
        assertEquals("(a(ab(ab1 ab2 ab3) ac(ac1 ac2 ac3)) b(b1 b2))", dump(new StringTree(t1, 3)));
        String[] t2 = {"ca", "bb", "ba", "ab", "aa"};
        // "ca" would form a group of one, so it stays a plain leaf instead of c(ca).
        assertEquals("(a(aa ab) b(ba bb) ca)", dump(new StringTree(t2, 2)));
    }

    // small groups are inlined while the level still fits the group size
    @Test
    public void smallGroupsAreCompacted() {
        String[] t = {"a1", "a2", "b1", "b2", "b3", "b4"};
        // a1, a2 and the b group make 3 items, which fits the size of 5. Inlining the four b items
        // would make 6, so b stays a group.
        assertEquals("(a1 a2 b(b1 b2 b3 b4))", dump(new StringTree(t, 5)));
    }
}
