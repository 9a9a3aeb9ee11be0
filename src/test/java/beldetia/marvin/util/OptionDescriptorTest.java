package beldetia.marvin.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class OptionDescriptorTest {

    // option arrays are copied in and out, and null becomes empty
    @Test
    public void optionArraysAreCopies() {
        String[] dis = {"x"};
        OptionDescriptor d = new OptionDescriptor("n", null, OptionDescriptor.BOOL, "d",
                dis, new String[]{"y"}, null);
        dis[0] = "changed";
        // The getter returns a copy, so writing into it leaves d unchanged. The same holds for the
        // array passed in.
        d.getOptionsToEnable()[0] = "changed";
        assertArrayEquals(new String[]{"x"}, d.getOptionsToDisable());
        assertArrayEquals(new String[]{"y"}, d.getOptionsToEnable());
        // A null option array becomes an empty array, not null.
        assertEquals(0, d.getOptionsToDeselect().length);
    }

    // parseType accepts the type names in any case and rejects others
    @Test
    public void parseTypeMatchesIgnoringCase() {
        assertEquals(OptionDescriptor.BOOL, OptionDescriptor.parseType("bool"));
        assertEquals(OptionDescriptor.NONNEGATIVE_REAL, OptionDescriptor.parseType("NonNegative_Real"));
        try {
            OptionDescriptor.parseType("");
            fail();
        } catch (IllegalArgumentException e) {
            // The message quotes the rejected name, even when it is empty.
            assertTrue(e.getMessage().contains("\"\""));
        }
    }

    // an inverse name makes the option default-selected and shows in toString
    @Test
    public void inverseNameDrivesDefaultAndToString() {
        OptionDescriptor on = new OptionDescriptor("a", "noA", OptionDescriptor.BOOL, null, null, null, null);
        OptionDescriptor off = new OptionDescriptor("b", null, OptionDescriptor.BOOL, null, null, null, null);
        assertTrue(on.isDefaultSelected());
        assertFalse(off.isDefaultSelected());
        // The format is the class name, "@", a word of hex, then [name/inverse]. Without an
        // inverse it is just [name].
        assertTrue(on.toString().matches("OptionDescriptor@\\w+\\[a/noA\\]"));
        assertTrue(off.toString().endsWith("[b]"));
    }
}
