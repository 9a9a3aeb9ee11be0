package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes molecules as MRV text in UTF-8: {@code <cml>} before the first record, one
 * {@code <MDocument>} record per molecule, and {@code </cml>} on close. Each record is built
 * whole before a byte of it is written, so a molecule that cannot be written leaves nothing.
 */
public class MolExporter {
    private OutputStream out;
    private boolean started;

    /**
     * Creates an exporter on a stream.
     * @param out the stream
     */
    public MolExporter(OutputStream out) {
        this.out = out;
    }

    /**
     * Writes a molecule as one record.
     * @param mol the molecule
     * @throws MolExportException if the molecule cannot be written, such as when an atom has no
     * element symbol; nothing is written then
     * @throws IOException if the output cannot be written
     */
    public void write(Molecule mol) throws IOException {
        // The record is built before the header flag is touched. A molecule that throws writes
        // nothing and leaves started false, so the next good record still gets "<cml>".
        String rec = record(mol);
        if (!started) {
            rec = "<cml>\n" + rec;
            started = true;
        }
        out.write(rec.getBytes(StandardCharsets.UTF_8));
        // Each record is flushed as soon as it is written, so it reaches the stream even if close
        // is never called.
        out.flush();
    }

    /**
     * Ends the document with {@code </cml>} and closes the stream.
     * @throws IOException if the output cannot be written
     */
    public void close() throws IOException {
        // With nothing written, close still writes a complete empty document.
        out.write(((started ? "" : "<cml>\n") + "</cml>\n").getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private static String record(Molecule mol) throws MolExportException {
        StringBuffer sb = new StringBuffer("<MDocument>\n  <molecule>\n");
        String[] keys = mol.getPropertyKeys();
        if (keys.length > 0) {
            sb.append("    <propertyList>\n");
            for (int i = 0; i < keys.length; i++) {
                sb.append("      <property title=\"").append(escape(keys[i]))
                    .append("\"><scalar>").append(escape(mol.getProperty(keys[i])))
                    .append("</scalar></property>\n");
            }
            sb.append("    </propertyList>\n");
        }
        int dim = mol.getDim();
        // Only dimensions 2 and 3 add coordinate columns; any other dimension writes IDs and
        // symbols alone.
        String[] names = (dim == 3) ? new String[] {"atomID", "elementType", "x3", "y3", "z3"}
            : (dim == 2) ? new String[] {"atomID", "elementType", "x2", "y2"}
            : new String[] {"atomID", "elementType"};
        StringBuffer[] vals = new StringBuffer[names.length];
        for (int j = 0; j < names.length; j++) {
            vals[j] = new StringBuffer();
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (a.getSymbol() == null) {
                throw new MolExportException("Atom " + (i + 1) + " has no element symbol");
            }
            DPoint3 p = a.getLocation();
            // All five values are built for every atom, but only the first names.length columns
            // are used. A 2D molecule therefore drops z.
            String[] v = {"a" + (i + 1), a.getSymbol(), String.valueOf(p.x),
                          String.valueOf(p.y), String.valueOf(p.z)};
            for (int j = 0; j < names.length; j++) {
                // Values are joined by single spaces with none before the first, e.g. atomID="a1
                // a2 a3".
                vals[j].append(i > 0 ? " " : "").append(v[j]);
            }
        }
        // With no atoms the atomArray element is left out entirely, and the importer reads zero
        // atoms.
        if (mol.getAtomCount() > 0) {
            sb.append("    <atomArray");
            for (int j = 0; j < names.length; j++) {
                sb.append(' ').append(names[j]).append("=\"").append(vals[j]).append('"');
            }
            sb.append("/>\n");
        }
        if (mol.getBondCount() > 0) {
            sb.append("    <bondArray>\n");
            for (int i = 0; i < mol.getBondCount(); i++) {
                MolBond b = mol.getBond(i);
                // IDs are "a" plus the 1-based index, the same numbering as atomID above. An atom
                // at index 0 is referenced as "a1".
                int i1 = mol.indexOf(b.getAtom1());
                int i2 = mol.indexOf(b.getAtom2());
                if (i1 < 0 || i2 < 0) {
                    throw new MolExportException("Bond " + (i + 1)
                                                 + " joins an atom that is not in the molecule");
                }
                sb.append("      <bond atomRefs2=\"a").append(i1 + 1).append(" a")
                    .append(i2 + 1).append("\" order=\"").append(b.getType()).append("\"/>\n");
            }
            sb.append("    </bondArray>\n");
        }
        return sb.append("  </molecule>\n</MDocument>\n").toString();
    }

    private static String escape(String s) throws MolExportException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            // Tab, LF and CR become character references such as "&#10;". Written raw, XML
            // attribute normalization would read them back as spaces.
            case '\t': case '\n': case '\r': sb.append("&#").append((int) c).append(';'); break;
            default:
                // Other control characters are not allowed in XML 1.0, so the record fails before
                // any of it is written.
                if (c < ' ') {
                    throw new MolExportException("Character " + (int) c
                                                 + " cannot be written in XML");
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
