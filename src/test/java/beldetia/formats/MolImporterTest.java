package beldetia.formats;

import static org.junit.Assert.*;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class MolImporterTest {

    private static MolImporter importer(String s) {
        return new MolImporter(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static Molecule mol(int dim, int[] atnos) {
        Molecule m = new Molecule();
        for (int i = 0; i < atnos.length; i++) {
            MolAtom a = new MolAtom(atnos[i]);
            a.setLocation(new DPoint3(i * 1.5, -i, i * 0.25));
            m.add(a);
        }
        m.setDim(dim);
        return m;
    }

    @Test
    public void writtenMoleculesReadBack() throws Exception {
        Molecule m2 = mol(2, new int[] {6, 6, 8});
        m2.add(new MolBond(m2.getAtom(0), m2.getAtom(1), 1));
        m2.add(new MolBond(m2.getAtom(2), m2.getAtom(1), 9));
        m2.setProperty("EXPORT_EXCEPTION", "a<b & \"c\">\r\n\td");
        Molecule m3 = mol(3, new int[] {7, 1});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MolExporter me = new MolExporter(out);
        me.write(m2);
        me.write(m3);
        me.write(new Molecule());
        me.close();
        String text = out.toString("UTF-8");
        assertTrue(text.startsWith("<cml>") && text.trim().endsWith("</cml>"));

        MolImporter mi = importer(text);
        Molecule r = mi.read();
        assertEquals(2, r.getDim());
        assertEquals(3, r.getAtomCount());
        assertEquals("O", r.getAtom(2).getSymbol());
        assertEquals(3.0, r.getAtom(2).getLocation().x, 0);
        assertEquals(-2.0, r.getAtom(2).getLocation().y, 0);
        assertEquals(0.0, r.getAtom(2).getLocation().z, 0);
        assertEquals(2, r.getBondCount());
        assertSame(r.getAtom(2), r.getBond(1).getAtom1());
        assertSame(r.getAtom(1), r.getBond(1).getAtom2());
        assertTrue(r.getBond(1).isCoordinate());
        assertEquals(1, r.getBond(0).getType());
        assertArrayEquals(new String[] {"EXPORT_EXCEPTION"}, r.getPropertyKeys());
        assertEquals("a<b & \"c\">\r\n\td", r.getProperty("EXPORT_EXCEPTION"));
        r = mi.read();
        assertEquals(3, r.getDim());
        assertEquals("H", r.getAtom(1).getSymbol());
        assertEquals(0.25, r.getAtom(1).getLocation().z, 0);
        r = mi.read();
        assertEquals(0, r.getDim());
        assertEquals(0, r.getAtomCount());
        assertNull(mi.read());
    }

    @Test
    public void brokenRecordsAreSkipped() throws Exception {
        String good = "<MDocument><molecule><atomArray atomID=\"a1 a2\" elementType=\"N C\"/>"
            + "<bondArray><bond atomRefs2=\"a1 a2\" order=\"3\"/></bondArray>"
            + "</molecule></MDocument>";
        String[] broken = {
            "<MDocument><molecule><atomArray atomID=\"a1\" elementType=\"Xx\"/>"
                + "</molecule></MDocument>",
            "<MDocument><molecule><atomArray atomID=\"a1\" elementType=\"C\" x2=\"0\"/>"
                + "</molecule></MDocument>",
            "<MDocument><molecule><atomArray atomID=\"a1\" elementType=\"C\"/><bondArray>"
                + "<bond atomRefs2=\"a1 a2\" order=\"1\"/></bondArray></molecule></MDocument>",
            "<MDocument><molecule></MDocument>",
            "<MDocument><propertyList/></MDocument>",
        };
        for (int i = 0; i < broken.length; i++) {
            MolImporter mi = importer("<cml>" + broken[i] + "\n" + good + "</cml>");
            for (int k = 0; k < 2; k++) {
                try {
                    mi.read();
                    fail(broken[i]);
                } catch (MolFormatException e) {
                    // stays before the broken record
                }
            }
            mi.skipToNext();
            Molecule m = mi.read();
            assertEquals("N", m.getAtom(0).getSymbol());
            assertEquals(3, m.getBond(0).getType());
            assertNull(mi.read());
        }
        assertEquals(2, importer(good).read().getAtomCount()); // no <cml> around one record
    }

    @Test
    public void refusedMoleculeLeavesNoRecord() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MolExporter me = new MolExporter(out);
        Molecule bad = mol(2, new int[] {6, MolAtom.PSEUDO});
        bad.setProperty("P", "x");
        try {
            me.write(bad);
            fail();
        } catch (MolExportException e) {
            assertEquals(0, out.size());
        }
        bad.setProperty("P", "nul\u0000");
        bad.removeNode(bad.getAtom(1), 0);
        try {
            me.write(bad);
            fail();
        } catch (MolExportException e) {
            assertEquals(0, out.size());
        }
        me.write(mol(0, new int[] {6}));
        me.close();
        MolImporter mi = importer(out.toString("UTF-8"));
        assertEquals(1, mi.read().getAtomCount());
        assertNull(mi.read());
    }

    @Test
    public void fileNameOrText() {
        assertTrue(MFileFormatUtil.isURLOrFileName("dir/a.mrv"));
        assertFalse(MFileFormatUtil.isURLOrFileName("<cml/>"));
        assertFalse(MFileFormatUtil.isURLOrFileName("a\nb"));
    }
}
