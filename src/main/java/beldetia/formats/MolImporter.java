package beldetia.formats;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads molecules from MRV text. A record is one {@code <MDocument>} element holding one
 * {@code <molecule>}; a {@code <cml>} element may wrap several records. The whole input is read
 * as UTF-8 text at the first read, and each record is parsed on its own with the JDK's XML
 * parser, so a broken record does not spoil the ones after it.
 */
public class MolImporter {
    /**
     * The tag has no '>', so a start tag with attributes also matches; nextRecord checks the
     * character that follows.
     */
    private static final String START = "<MDocument";
    private static final String END = "</MDocument>";

    private InputStream in;
    private String text;
    /**
     * Offset in text of the first character not yet consumed. It only moves after a successful
     * parse or a skip.
     */
    private int pos;
    /** The query mode; this format has no query features, so it changes nothing. */
    private boolean queryMode;

    /**
     * Creates an importer on a stream. Nothing is read until the first read.
     * @param in the stream
     */
    public MolImporter(InputStream in) {
        this.in = in;
    }

    /**
     * Creates an importer on a file.
     * @param path the file path
     * @throws IOException if the file cannot be opened
     */
    public MolImporter(String path) throws IOException {
        this(new FileInputStream(path));
    }

    /**
     * Sets the query mode. This format has no query features, so a molecule reads the same in
     * both modes.
     * @param query whether molecules are read as queries
     */
    public void setQueryMode(boolean query) {
        queryMode = query;
    }

    /**
     * Reads the next record.
     * @return the molecule, null at the end of the input
     * @throws MolFormatException if the record is broken; the importer then stays before it,
     * so the next read fails again unless skipToNext is called
     * @throws IOException if the input cannot be read
     */
    public Molecule read() throws IOException {
        int start = nextRecord();
        if (start < 0) {
            return null;
        }
        int end = recordEnd(start);
        // pos is advanced only after parse returns. A broken record therefore stays next until
        // skipToNext passes it.
        Molecule mol = parse(text.substring(start, end));
        pos = end;
        return mol;
    }

    /**
     * Moves past the next record, such as one that read could not parse.
     * @throws IOException if the input cannot be read
     */
    public void skipToNext() throws IOException {
        int start = nextRecord();
        if (start >= 0) {
            pos = recordEnd(start);
        }
    }

    /**
     * Closes the input.
     * @throws IOException if it cannot be closed
     */
    public void close() throws IOException {
        in.close();
    }

    private int nextRecord() throws IOException {
        if (text == null) {
            // The whole stream is read once, on the first call, and held as one string. Later
            // calls only search it.
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The search starts at pos. A match such as "<MDocumentX" is passed over, because the name
        // must be followed by whitespace, '>', '/' or the end of input.
        for (int i = text.indexOf(START, pos); i >= 0; i = text.indexOf(START, i + 1)) {
            int k = i + START.length();
            if (k == text.length() || " \t\r\n>/".indexOf(text.charAt(k)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private int recordEnd(int start) {
        // The first '>' after the start ends the start tag. The gt > 0 test keeps charAt in range
        // when no '>' exists.
        int gt = text.indexOf('>', start);
        if (gt > 0 && text.charAt(gt - 1) == '/') { // an empty <MDocument/>
            return gt + 1;
        }
        int e = text.indexOf(END, start);
        // Without an end tag the record runs to the end of input. Its parse then fails, and
        // skipToNext consumes the rest.
        return e < 0 ? text.length() : e + END.length();
    }

    private static Molecule parse(String record) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // A record with a DOCTYPE declaration fails as broken, so no DTD or entity is loaded.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
            root = b.parse(new InputSource(new StringReader(record))).getDocumentElement();
        } catch (SAXException e) {
            throw new MolFormatException("Broken MRV record: " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new MolFormatException(e);
        }
        // Only the first molecule child is read; any others in the record are ignored.
        Element m = child(root, "molecule");
        if (m == null) {
            throw new MolFormatException("MRV record without a molecule");
        }
        Molecule mol = new Molecule();
        Element pl = child(m, "propertyList");
        List props = pl == null ? new ArrayList() : children(pl, "property");
        for (int i = 0; i < props.size(); i++) {
            Element p = (Element) props.get(i);
            Element s = child(p, "scalar");
            if (s == null) {
                throw new MolFormatException("Property without a scalar");
            }
            mol.setProperty(p.getAttribute("title"), s.getTextContent());
        }
        HashMap ids = new HashMap();
        Element aa = child(m, "atomArray");
        if (aa != null) {
            // The elementType count fixes the atom count, e.g. "C C O" gives n = 3. atomID and
            // every coordinate list must have n values too.
            String[] el = split(aa.getAttribute("elementType"));
            String[] id = split(aa.getAttribute("atomID"));
            int n = el.length;
            if (id.length != n) {
                throw new MolFormatException("atomID needs " + n + " values");
            }
            // x3 wins over x2. With neither, dim is 0 and atoms keep their default location.
            int dim = aa.hasAttribute("x3") ? 3 : aa.hasAttribute("x2") ? 2 : 0;
            double[] x = dim > 0 ? numbers(aa, "x" + dim, n) : null;
            double[] y = dim > 0 ? numbers(aa, "y" + dim, n) : null;
            double[] z = dim == 3 ? numbers(aa, "z3", n) : null;
            for (int i = 0; i < n; i++) {
                int atno = MolAtom.numOf(el[i]);
                if (atno < 0) {
                    throw new MolFormatException("Unknown element symbol " + el[i]);
                }
                MolAtom a = new MolAtom(atno);
                if (dim > 0) {
                    // A 2D atom gets z = 0.
                    a.setLocation(new DPoint3(x[i], y[i], z == null ? 0 : z[i]));
                }
                mol.add(a);
                // A repeated atom ID maps to the later atom, so bonds naming it join that one.
                ids.put(id[i], a);
            }
            mol.setDim(dim);
        }
        Element ba = child(m, "bondArray");
        List bonds = ba == null ? new ArrayList() : children(ba, "bond");
        for (int i = 0; i < bonds.size(); i++) {
            Element b = (Element) bonds.get(i);
            String[] refs = split(b.getAttribute("atomRefs2"));
            // atomRefs2 must hold exactly two IDs, both defined in this record's atomArray.
            MolAtom a1 = refs.length == 2 ? (MolAtom) ids.get(refs[0]) : null;
            MolAtom a2 = refs.length == 2 ? (MolAtom) ids.get(refs[1]) : null;
            if (a1 == null || a2 == null) {
                throw new MolFormatException("Bad atomRefs2 \"" + b.getAttribute("atomRefs2")
                                             + "\"");
            }
            try {
                // The order must be a decimal integer; surrounding whitespace is trimmed. A
                // missing or non-numeric order fails the record.
                mol.add(new MolBond(a1, a2, Integer.parseInt(b.getAttribute("order").trim())));
            } catch (NumberFormatException e) {
                throw new MolFormatException("Bad bond order", e);
            }
        }
        return mol;
    }

    private static List children(Element parent, String name) {
        List l = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct children are matched, by exact node name.
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                l.add(n);
            }
        }
        return l;
    }

    private static Element child(Element parent, String name) {
        List l = children(parent, name);
        return l.isEmpty() ? null : (Element) l.get(0);
    }

    private static String[] split(String s) {
        s = s.trim();
        // An empty or blank attribute gives no values, where split would give one empty string.
        return s.length() == 0 ? new String[0] : s.split("\\s+");
    }

    private static double[] numbers(Element e, String name, int n) throws MolFormatException {
        String[] s = split(e.getAttribute(name));
        if (s.length != n) {
            throw new MolFormatException(name + " needs " + n + " values");
        }
        double[] d = new double[n];
        try {
            for (int i = 0; i < n; i++) {
                // Double.parseDouble also accepts forms such as "NaN" and "1e3".
                d[i] = Double.parseDouble(s[i]);
            }
        } catch (NumberFormatException ex) {
            throw new MolFormatException("Bad number in " + name, ex);
        }
        return d;
    }
}
