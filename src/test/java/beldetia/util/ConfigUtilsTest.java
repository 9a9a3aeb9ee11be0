/*
 * Tests the configuration helpers that load structures from strings, files, file URLs or standard
 * input. They also read and write records with an optional placeholder for failures, and find
 * files under the user's home settings folder and the code base. Small MRV documents built by rec
 * are written into a temporary folder that JUnit deletes after each test. Tests that change
 * user.home, System.in or the code base restore them in finally blocks, so later tests see the
 * normal environment.
 */
package beldetia.util;

import static org.junit.Assert.*;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.util.Environment;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigUtilsTest {

    /**
     * A fresh folder for each test, used by file() and by the folder lookups.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a one-molecule MRV document: the space-separated element symbols get the ids a1, a2
     * and so on, so rec("C C O", ...) yields atomID "a1 a2 a3", and bonds is inserted as is into
     * bondArray.
     */
    private static String rec(String elements, String bonds) {
        // The atom count is the number of pieces split on single spaces, so symbols must be
        // separated by exactly one space.
        int n = elements.split(" ").length;
        StringBuffer ids = new StringBuffer();
        for (int i = 1; i <= n; i++) {
            ids.append(i > 1 ? " a" : "a").append(i);
        }
        return "<MDocument><molecule><atomArray atomID=\"" + ids + "\" elementType=\"" + elements
            + "\"/><bondArray>" + bonds + "</bondArray></molecule></MDocument>";
    }

    private static final String B12 = "<bond atomRefs2=\"a1 a2\" order=\"1\"/>";
    private static final String ETHANOL = rec("C C O", B12 + "<bond atomRefs2=\"a2 a3\" order=\"1\"/>");
    private static final String WATER = rec("O", "");
    /**
     * Xx is not an element symbol, and the tests use this record as the one the importer cannot
     * read.
     */
    private static final String BROKEN = rec("C Xx", B12);

    /**
     * Writes the text as UTF-8 into a new file in the temporary folder; TemporaryFolder.newFile
     * fails if the name was already used in the same test.
     */
    private File file(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * An importer over the UTF-8 bytes of the text, for the tests that read one record at a time.
     */
    private static MolImporter importer(String text) throws IOException {
        return new MolImporter(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    // a structure string, with "\n" sequences turned into line breaks (an attribute's line break
    // reads as a space), a file read with "path" and by guessing, a file URL, a relative path with a base
    @Test
    public void getMoleculeFromStringOrFile() throws IOException {
        // The Java literal \\n puts a backslash and an n into the string, not a line break, and
        // the helper must still find three atoms.
        String s = ETHANOL.replace("C C O", "C\\nC\\nO");
        assertEquals(3, ConfigUtils.getMolecule(s, "string", null, false).getAtomCount());
        Molecule w = ConfigUtils.getQueryMolecule(WATER);
        assertEquals(1, w.getAtomCount());
        assertEquals("O", w.getAtom(0).getSymbol());

        // Two records in one file, water first, so the single-molecule readers give 1 atom and the
        // multi-molecule readers give 2 molecules.
        File f = file("two.mrv", "<cml>\n" + WATER + "\n" + ETHANOL + "\n</cml>\n");
        String dir = f.getParent();
        assertEquals(1, ConfigUtils.getMolecule(f.getPath(), "path", null, false).getAtomCount());
        assertEquals(1, ConfigUtils.getTargetMolecule(f.getPath()).getAtomCount());
        // The relative name is resolved against dir, both with a null option, which guesses, and
        // with the upper-case option "PATH".
        assertEquals(1, ConfigUtils.getTargetMolecule("two.mrv", null, dir).getAtomCount());
        assertEquals(1, ConfigUtils.getTargetMolecule("two.mrv", "PATH", dir).getAtomCount());

        // A file: URL string is read as well, giving both records.
        assertEquals(2, ConfigUtils.getMolecules(f.toURI().toString(), null, null, false).length);
        Molecule[] all = ConfigUtils.getTargetMolecules("two.mrv", null, dir);
        assertEquals(2, all.length);
        // The second record is the ethanol molecule, with its 3 atoms and 2 bonds.
        assertEquals(3, all[1].getAtomCount());
        assertEquals(2, all[1].getBondCount());
    }

    // no molecule is an error, not null or an empty array; an unreadable "path" names the option
    @Test
    public void getMoleculeErrors() throws IOException {
        // A document that holds no records.
        File empty = file("empty.mrv", "<cml>\n</cml>\n");
        try {
            ConfigUtils.getMolecule(empty.getPath(), "path", null, false);
            fail();
        } catch (IOException e) {
            assertEquals("No molecule object is read.", e.getMessage());
        }
        try {
            ConfigUtils.getMolecules("<cml></cml>", "string", null, false);
            fail();
        } catch (IOException e) {
            assertEquals("No molecule object is read.", e.getMessage());
        }
        try {
            // The relative name is looked up in the temporary root, where it does not exist; the
            // message starts with the fixed text followed by the name as given.
            ConfigUtils.getMolecule("missing.mrv", "path", tmp.getRoot().getPath(), false);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(
                "Could not read file or structure string: missing.mrv"));
        }
    }

    // with skip a broken record gives a placeholder and reading goes on; without, the error
    @Test
    public void readMolSkipsBrokenRecord() throws IOException {
        // Three records with the broken one in the middle, so skipping must leave the importer
        // usable for the third.
        MolImporter mi = importer("<cml>\n" + WATER + "\n" + BROKEN + "\n" + ETHANOL + "\n</cml>\n");
        assertFalse(ConfigUtils.isReadErrorMol(ConfigUtils.readMol(mi, true)));
        // The placeholder for the broken record is empty, is flagged by isReadErrorMol and carries
        // a message.
        Molecule dummy = ConfigUtils.readMol(mi, true);
        assertTrue(ConfigUtils.isReadErrorMol(dummy));
        assertNotNull(ConfigUtils.getReadErrorMessage(dummy));
        assertEquals(0, dummy.getAtomCount());
        assertEquals(3, ConfigUtils.readMol(mi, true).getAtomCount());
        // After the last record, readMol returns null.
        assertNull(ConfigUtils.readMol(mi, true));
        mi.close();

        mi = importer("<cml>\n" + BROKEN + "\n" + WATER + "\n</cml>\n");
        try {
            // Without skip, the broken first record makes readMol throw.
            ConfigUtils.readMol(mi, false);
            fail();
        } catch (IOException e) {
            // the importer's error
        }
        mi.close();
    }

    // with skip a molecule the writer refuses is written as a placeholder; without, the error
    @Test
    public void writeMolSkipsRefusedMolecule() throws IOException {
        // A molecule made of one pseudo atom, which the test expects the writer to refuse.
        Molecule pseudo = new Molecule();
        pseudo.add(new MolAtom(MolAtom.PSEUDO));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MolExporter me = new MolExporter(out);
        // With skip nothing is thrown, and a placeholder record is written instead.
        ConfigUtils.writeMol(pseudo, me, true);
        try {
            // The same molecule without skip throws and adds no record, since the read-back below
            // finds only one.
            ConfigUtils.writeMol(pseudo, me, false);
            fail();
        } catch (MolExportException e) {
            // the writer's error
        }
        // Closed before the bytes are read back as a document.
        me.close();

        MolImporter mi = importer(out.toString("UTF-8"));
        Molecule m = mi.read();
        assertEquals(0, m.getAtomCount());
        // The placeholder has no atoms and carries the export error under EXPORT_EXCEPTION.
        assertNotNull(m.getProperty(ConfigUtils.EXPORT_EXCEPTION));
        assertNull(mi.read());
        mi.close();
    }

    // one importer per unused argument; none gives one importer on standard input
    @Test
    public void getTargetMolImporters() throws IOException {
        String a = file("a.mrv", WATER).getPath();
        String b = file("b.mrv", ETHANOL).getPath();
        // Each of the two file names becomes its own importer, in the same order.
        MolImporter[] mis = ConfigUtils.getTargetMolImporters(new CLQ(new String[] {a, b}));
        assertEquals(2, mis.length);
        assertEquals(1, mis[0].read().getAtomCount());
        assertEquals(3, mis[1].read().getAtomCount());
        mis[0].close();
        mis[1].close();

        // With no arguments standard input is used, so System.in is swapped for the water record
        // and restored afterwards.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream(WATER.getBytes("UTF-8")));
        try {
            mis = ConfigUtils.getTargetMolImporters(new CLQ(null));
            assertEquals(1, mis.length);
            assertEquals(1, mis[0].read().getAtomCount());
        } finally {
            System.setIn(in);
        }
    }

    // line endings become "\n", one after the last line too, and the reader is closed
    @Test
    public void getContent() throws IOException {
        // Mixes a CRLF ending, a lone CR and a last line with no ending.
        BufferedReader r = new BufferedReader(new StringReader("a\r\nb\rc"));
        assertEquals("a\nb\nc\n", ConfigUtils.getContent(r));
        try {
            // BufferedReader.ready throws IOException once the reader is closed, which shows that
            // getContent closed it.
            r.ready();
            fail();
        } catch (IOException e) {
            // closed
        }
    }

    // files in the settings folder under user.home, null when missing
    @Test
    public void userHomeDirLookups() throws IOException {
        // Keeps the real home so that finally can restore it.
        String home = System.getProperty("user.home");
        // The settings folder the lookups search under user.home.
        File dot = tmp.newFolder(".beldetia");
        Files.write(new File(dot, "s.txt").toPath(), "x".getBytes("UTF-8"));
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            InputStream is = ConfigUtils.openFileFromUserHomeDir("s.txt");
            assertEquals('x', is.read());
            is.close();
            assertNull(ConfigUtils.openFileFromUserHomeDir("none.txt"));
            // The returned path is canonical, so it is compared with the expected file's canonical
            // path.
            assertEquals(new File(dot, "s.txt").getCanonicalPath(),
                         ConfigUtils.getFilePathFromUserHomeDir("s.txt"));
            assertNull(ConfigUtils.getFilePathFromUserHomeDir("none.txt"));
        } finally {
            System.setProperty("user.home", home);
        }
    }

    // without a code base: beside the classes folder; with one: resolved against it, a leading
    // '/' kept relative
    @Test
    public void packageDirLookups() throws Exception {
        // The location ConfigUtils was loaded from, turned into a File.
        File classes = new File(ConfigUtils.class.getProtectionDomain().getCodeSource()
                                .getLocation().toURI());
        // The path begins with the name of that location itself, so resolving it against the
        // parent folder reaches ConfigUtils.class.
        String rel = classes.getName() + "/beldetia/util/ConfigUtils.class";
        // With no code base set, a relative path resolves against the parent of the class
        // location.
        assertEquals(new File(classes.getParentFile(), rel).getAbsolutePath(),
                     ConfigUtils.getFilePathFromCodebase(rel));
        InputStream is = ConfigUtils.openFileFromCodebase(rel);
        assertNotNull(is);
        is.close();
        // A missing file gives null from both lookups, not an exception.
        assertNull(ConfigUtils.searchFileInMarvinPackageDir("no-such-file.txt"));
        assertNull(ConfigUtils.createStreamForFileInMarvinPackageDir("no-such-file.txt"));

        File sub = tmp.newFolder("base");
        Files.write(new File(sub, "c.txt").toPath(), "y".getBytes("UTF-8"));
        // Environment.setCodeBase is global state, so the finally block resets it to null.
        URL cb = sub.toURI().toURL();
        Environment.setCodeBase(cb);
        try {
            // /c.txt resolves inside the code base, to the same URL as new URL(cb, "c.txt").
            assertEquals(new URL(cb, "c.txt").toString(),
                         ConfigUtils.searchFileInMarvinPackageDir("/c.txt"));
            is = ConfigUtils.createStreamForFileInMarvinPackageDir("/c.txt");
            assertEquals('y', is.read());
            is.close();
            assertNull(ConfigUtils.createStreamForFileInMarvinPackageDir("none.txt"));
        } finally {
            Environment.setCodeBase(null);
        }
    }

    // the folder of a file option (prefixed when relative), the base folder for a string
    @Test
    public void getMolDir() throws IOException {
        // d.mrv is written directly in the temporary root.
        File f = file("d.mrv", WATER);
        String dir = tmp.getRoot().getPath();
        // An existing absolute file path gives its own folder, and the base is ignored.
        assertEquals(dir, ConfigUtils.getMolDir(f.getPath(), null, "/base"));
        // A bare name found under the base gives the base.
        assertEquals(dir, ConfigUtils.getMolDir("d.mrv", null, dir));
        // With the path option, a relative name is joined to the base even though the file does
        // not exist, so x/d.mrv gives dir/x.
        assertEquals(new File(dir, "x").getPath(), ConfigUtils.getMolDir("x/d.mrv", "path", dir));
        // With the string option the base is returned, even for a real file path.
        assertEquals("/base", ConfigUtils.getMolDir(f.getPath(), "string", "/base"));
        // Structure text with no option is not a file, so the base is returned.
        assertEquals("/base", ConfigUtils.getMolDir(WATER, null, "/base"));
    }
}
