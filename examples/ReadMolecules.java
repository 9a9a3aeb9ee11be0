import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;
import beldetia.util.ConfigUtils;
import beldetia.util.iterator.IteratorFactory;

import java.io.IOException;

/**
 * Reads the molecules of a file or structure string, prints a line for each one (its atom and
 * bond counts and its elements) and writes them back to standard output.
 * Run from the repository root after {@code mvn -B -q compile}:
 * {@code java -cp target/classes examples/ReadMolecules.java examples/molecules.mrv}
 */
public class ReadMolecules {

    /**
     * Reads, describes and writes back the molecules of the argument.
     *
     * @param args one argument: a file name or a structure string
     * @throws IOException if no molecule can be read or one cannot be written
     */
    public static void main(String[] args) throws IOException {
        // Exactly one argument is accepted; exit status 2 marks a usage error and no molecule is
        // read.
        if (args.length != 1) {
            System.err.println("usage: java -cp target/classes examples/ReadMolecules.java"
                               + " FILE-OR-STRUCTURE");
            System.exit(2);
        }
        Molecule[] mols = ConfigUtils.getMolecules(args[0], null, null, false);
        for (int i = 0; i < mols.length; i++) {
            StringBuffer sb = new StringBuffer();
            IteratorFactory.AtomIterator it = new IteratorFactory(mols[i]).createAtomIterator();
            while (it.hasNext()) {
                // Each symbol gets a leading space, so a molecule of two carbons and an oxygen
                // prints "elements: C C O".
                sb.append(' ').append(it.nextAtom().getSymbol());
            }
            System.out.println("molecule " + (i + 1) + ": " + mols[i].getAtomCount()
                               + " atoms, " + mols[i].getBondCount() + " bonds, elements:" + sb);
        }
        // Flushes the description lines so they come before the first record.
        System.out.flush();
        MolExporter me = new MolExporter(System.out);
        for (int i = 0; i < mols.length; i++) {
            me.write(mols[i]);
        }
        // Writes the closing tag and closes System.out, so nothing more can be printed. With no
        // molecules the output is just "<cml>" and "</cml>".
        me.close();
    }
}
