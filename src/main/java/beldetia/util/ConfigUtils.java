package beldetia.util;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.ExternalFileLoader;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ConfigUtils {

    private static final String fileSeparator = System.getProperty("file.separator");

    protected static final String lineSep = System.getProperty("line.separator");

    public static final String ITEM_SEPARATOR = "..";

    public static final int ITEM_SEPARATOR_LENGTH = ITEM_SEPARATOR.length();

    public static final String IMPORT_EXCEPTION = "IMPORT_EXCEPTION";

    public static final String EXPORT_EXCEPTION = "EXPORT_EXCEPTION";

    /**
     * Delegates to createStreamForFileInMarvinPackageDir; returns null when the file cannot be
     * opened in applet mode.
     */
    public static InputStream openFileFromCodebase(final String path) {
        return createStreamForFileInMarvinPackageDir(path);
    }
	
	public static String getFilePathFromCodebase(final String path){
		return searchFileInMarvinPackageDir(path);
	}

	/**
	 * In applet mode the path is resolved against the applet code base and returned as a URL
	 * string, otherwise the external file loader decides the location. An empty path throws
	 * StringIndexOutOfBoundsException from charAt(0).
	 */
	public static String searchFileInMarvinPackageDir(final String path) {
        String ret = null;
        if (Environment.APPLET) {
            URL cb = Environment.getCodeBase();
            try {
                // A leading '/' is stripped so the path stays relative to the code base; with the
                // slash, URL resolution would replace the code base path entirely, e.g. "/a.txt"
                // would point to the server root.
                URL url = new URL(cb, 
                    path.charAt(0) != '/' ? path : path.substring(1));
                ret = url.toString();
            } catch (IOException ex) {
                ret = null;
            }
        } else {
            ExternalFileLoader fl = new ExternalFileLoader(path);
            ret = fl.getFileOutJar();
        }
        return ret;
    }

	/**
	 * Same resolution rules as searchFileInMarvinPackageDir, but opens the resource; the caller
	 * owns and must close the returned stream, which is null if it could not be opened.
	 */
	public static InputStream createStreamForFileInMarvinPackageDir(final String path) {
        InputStream is = null;
        if (Environment.APPLET) {
            URL cb = Environment.getCodeBase();
            try {
                URL url = new URL(cb, 
                    path.charAt(0) != '/' ? path : path.substring(1));
                is = url.openStream();
            } catch (IOException ex) {
                is = null;
            }
        } else {
            ExternalFileLoader fl = new ExternalFileLoader(path);
            is = fl.openFileOutJar();
        }
        return is;
    }

    /**
     * Returns null instead of propagating an IOException from DotfileUtil.open.
     */
    public static InputStream openFileFromUserHomeDir(final String file) {
        try {
			return DotfileUtil.open(file);
        } catch (IOException e) {
            return null;
        }
    }

	/**
	 * Builds the path under the dot-file directory and returns its canonical form only if the file
	 * exists; any failure or a missing file gives null.
	 */
	public static String getFilePathFromUserHomeDir(final String file){
		String homeDir;
		try {
			// The dot-file location for an empty name is taken as the base directory of user
			// files.
			homeDir = DotfileUtil.getDotFile("").getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
		String path = homeDir + File.separator + file;
		File f = new File(path);
		if (!f.exists()){
			return null;
		} else {
			try {
				return f.getCanonicalPath();
			} catch (IOException ioe){
				return null;
			}
		}
	}
	

    /**
     * Reads every line, normalising line endings to "\n" (a trailing "\n" is added even after the
     * last line), and closes the reader; on an exception the reader is left open.
     */
    public static String getContent(BufferedReader brLs) throws IOException {
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = brLs.readLine()) != null) {
            sb.append(line).append("\n");
        }
        brLs.close();
        return new String(sb);
    }

    /**
     * Convenience method for getMolecule().
     * It reads a single molecule in target mode.
     *
     * @param option String - option containing the molecule
     * @return Molecule
     *
     * @throws IOException if molecule could not be read
     */
    public static Molecule getTargetMolecule(final String option) throws IOException {
        return getMolecule(option, null, null, false);
    }


    /**
     * Convenience method for getMolecules().
     * It reads the molecules in target mode.
     *
     * @param option String - option containing the molecules
     * @return Molecule[]
     *
     * @throws IOException if molecules could not be read
     */
    public static Molecule[] getTargetMolecules(final String option) throws IOException {
        return getMolecules(option, null, null, false);
    }

    /**
     * Convenience method for getMolecule().
     * It reads a single molecule in target mode.
     *
     * @param option String
     * @param opt String - the mol option ("string", "path" or null)
     * @param baseDir String - the current working dir
     * @return Molecule
     *
     * @throws IOException if molecule could not be read
     */
    public static Molecule getTargetMolecule(final String option, final String opt,
                                             final String baseDir) throws IOException {
        return getMolecule(option, opt, baseDir, false);
    }

    /**
     * Convenience method for getMolecules().
     * It reads the molecules in target mode.
     *
     * @param option String
     * @param opt String - the mol option ("string", "path" or null)
     * @param baseDir String - the current working dir
     * @return Molecule[]
     *
     * @throws IOException if molecules could not be read
     */
    public static Molecule[] getTargetMolecules(final String option, final String opt,
                                                final String baseDir) throws IOException {
        return getMolecules(option, opt, baseDir, false);
    }

    /**
     * Convenience method for getMolecule().
     * It reads a single molecule in query mode.
     *
     * @param option String
     * @return Molecule
     *
     * @throws IOException if molecule could not be read
     */
    public static Molecule getQueryMolecule(final String option) throws IOException {
        return getMolecule(option, null, null, true);
    }

    /**
     * Convenience method for getMolecules().
     * It reads the molecules in query mode.
     *
     * @param option String
     * @return Molecule[]
     *
     * @throws IOException if molecules could not be read
     */
    public static Molecule[] getQueryMolecules(final String option) throws IOException {
        return getMolecules(option, null, null, true);
    }

    /**
     * Convenience method for getMolecule().
     * It reads a single molecule in query mode.
     *
     * @param option String
     * @param opt String - the mol option ("string", "path" or null)
     * @param baseDir String - the current working dir
     * @return Molecule
     *
     * @throws IOException if molecule could not be read
     */
    public static Molecule getQueryMolecule(final String option, final String opt,
                                            final String baseDir) throws IOException {
        return getMolecule(option, opt, baseDir, true);
    }

    /**
     * Convenience method for getMolecules().
     * It reads the molecules in query mode.
     *
     * @param option String
     * @param opt String - the mol option ("string", "path" or null)
     * @param baseDir String - the current working dir
     * @return Molecule[]
     *
     * @throws IOException if molecules could not be read
     */
    public static Molecule[] getQueryMolecules(final String option, final String opt,
                                               final String baseDir) throws IOException {
        return getMolecules(option, opt, baseDir, true);
    }

    /**
     * Reads an option which represents a single molecule.
     * The molecule can come from a string or a file.<br>
     *
     * The way the option is interpreted is described in
     * getMolImporter().
     *
     * @param option String - the option value
     * @param opt String - the mol option
     * @param baseDir String - the current working dir
     * @param query boolean
     *
     * @return Molecule
     * @throws IOException if molecule could not be read
     */
    public static Molecule getMolecule(final String option,
                                       final String opt,
                                       final String baseDir,
                                       final boolean query) throws IOException {
    
        // The importer is closed after reading one molecule, so only the first molecule of a
        // multi-molecule source is returned.
        MolImporter mi = getMolImporter(option, opt, baseDir, query);
        Molecule m;
        try {
            m = mi.read();
        } finally {
            mi.close();
        }
        
        // A source with no molecule is reported as an IOException, so callers never receive null.
        if (m == null) {
            throw new IOException("No molecule object is read.");
        }
        
        return m;
    }

    /**
     * Reads an option which represents multiple molecules.
     * The molecules can come from a string or a file.<br>
     *
     * The way the option is interpreted is described in
     * getMolImporter().
     *
     * @param option String - the option value
     * @param opt String - the mols option
     * @param baseDir String - the current working dir
     * @param query boolean
     *
     * @return Molecule[]
     * @throws IOException if no molecule could be read
     */
    public static Molecule[] getMolecules(final String option,
                                          final String opt,
                                          final String baseDir,
                                          final boolean query) throws IOException {
    
        // All molecules are read until read() returns null; an empty result is an error rather
        // than an empty array.
        MolImporter mi = getMolImporter(option, opt, baseDir, query);
        
        ArrayList<Molecule> arr = new ArrayList<Molecule>();
        Molecule m = null;
        try {
            while ((m = mi.read()) != null) {
                arr.add(m);
            }
        } finally {
            mi.close();
        }
        
        if (arr.isEmpty()) {
            throw new IOException("No molecule object is read.");
        }

        Molecule[] ret = new Molecule[arr.size()];
        arr.toArray(ret);
        return ret;
    }

    /**
     * Convenience method to getMolImporter() in target mode.
     *
     * @param option String - the mol option
     * @return MolImporter
     * @throws IOException if an IO error occurs during file reading
     */
    public static MolImporter getTargetMolImporter(final String option) throws IOException {
        return getMolImporter(option, null, null, false);
    }

    /**
     * Convenience method to getMolImporter() in target mode.
     *
     * @param option String - the mol option
     * @param chemFile String - "string", "path" or null
     * @param baseDir String - the name of the 'current working directory',
     *                         it can be null
     * @return MolImporter
     * @throws IOException if an IO error occurs during file reading
     */
    public static MolImporter getTargetMolImporter(final String option,
                                                   final String chemFile,
                                                   final String baseDir) throws IOException {
        return getMolImporter(option, chemFile, baseDir, false);
    }

    /**
     * Convenience method to getMolImporter() in query mode.
     *
     * @param option String - the mol option
     * @return MolImporter
     * @throws IOException if an IO error occurs during file reading
     */
    public static MolImporter getQueryMolImporter(final String option) throws IOException {
        return getMolImporter(option, null, null, true);
    }

    /**
     * Convenience method to getMolImporter() in query mode.
     *
     * @param option String - the mol option
     * @param chemFile String - "string", "path" or null
     * @param baseDir String - the name of the 'current working directory',
     *                         it can be null
     * @return MolImporter
     * @throws IOException if an IO error occurs during file reading
     */
    public static MolImporter getQueryMolImporter(final String option,
                                                  final String chemFile,
                                                  final String baseDir) throws IOException {
        return getMolImporter(option, chemFile, baseDir, true);
    }

    /**
     * Gets a MolImporter from an option.
     * Molecule can be stored in a string or in a file.<br>
     *
     * If chemFile is "string", the option is read as a structure string
     * (with "\n" sequences replaced by line breaks).<br>
     *
     * If chemFile is "path", the option is read as a file path.<br>
     *
     * Otherwise, if the option looks like an existing, readable file or URL,
     * it is read from there, else it is read as a structure string.<br>
     *
     * If the option is a relative path, the base dir is prefixed.
     *
     * @param option String - the mol option
     * @param chemFile String - "string", "path" or null
     * @param baseDir String - the name of the 'current working directory',
     *                         it can be null
     * @param query boolean
     * @return MolImporter
     * @throws IOException if an IO error occurs during file reading
     * @see beldetia.formats.MolImporter
     */
    public static MolImporter getMolImporter(String option,
                                             final String chemFile,
                                             final String baseDir,
                                             final boolean query) throws IOException {
    
        // chemFile chooses the interpretation: "string" forces a structure string, "path" forces a
        // file, anything else (including null) guesses from whether the option names a readable
        // file or URL.
        MolImporter mi = null;
        try {
            if ("string".equalsIgnoreCase(chemFile)) {
                /*
                 * read it from a string because option is "string"
                 */
                option = StringUtil.replaceString(option, "\\n", "\n");
                // getBytes() uses the platform default charset.
                mi = new MolImporter(new ByteArrayInputStream(option.getBytes()));
            } else {
                // The base dir is prefixed only for file interpretation; the string branches below
                // import the original, unprefixed option.
                String opt = getPath(option, baseDir);
                
                if ("path".equalsIgnoreCase(chemFile)) {
                    /* try to read from file without format check */
                    mi = new MolImporter(opt);
                } else if (MFileFormatUtil.isURLOrFileName(opt) && (new File(opt)).canRead()) {
                    /*
                     * it looks like a file and exists so read it
                     */
                    mi = new MolImporter(opt);
                } else if (MFileFormatUtil.isURL(option)) {
                    /* it is a url, so read from there */
                    mi = new MolImporter(new URL(option).openStream());
                } else {
                    /* otherwise try to import string */
                    mi = new MolImporter(new ByteArrayInputStream(option.getBytes()));
                }
            }
        } catch (final IOException ex) {
            // The original exception type and stack are replaced; only its message is carried
            // over, after a line separator.
            throw new IOException("Could not read file or structure string: " + option
                                  + lineSep + ex.getMessage());
        }
        // Query mode is set after construction, so it applies to every branch.
        mi.setQueryMode(query);
        return mi;
    }

    /**
     * Convenience method over getMolImporter().
     * It will create molecule importers for the non-option command params
     * on the commandline in target mode. If there is none, standard input is read.
     * @param clq CLQ
     * @return MolImporter[]
     * @throws IOException if the importer could not be created
     */
    public static MolImporter[] getTargetMolImporters(final CLQ clq) throws IOException {
        // At least one importer is always returned: with no unused parameter, a single importer on
        // standard input is created.
        ArrayList<MolImporter> arr  = new ArrayList<MolImporter>();
        String mol = clq.notUsed();
        do {
            // The first call to notUsed() may return null (stdin case); later nulls end the loop.
            arr.add(mol != null ?
                    getTargetMolImporter(mol) : new MolImporter(System.in));
        } while ((mol = clq.notUsed()) != null);
        MolImporter[] ret = new MolImporter[arr.size()];
        arr.toArray(ret);
        return ret;
    }

    /**
     * Gets the directory part of a mol option value.
     * @param option String - the mol option value
     * @param chemFile String - "string", "path" or null
     * @param baseDir String - the name of the 'current working directory',
     *                         it can be null
     * @return String - the directory, or baseDir if the option is not a file
     */
    public static String getMolDir(final String option,
                                   final String chemFile,
                                   final String baseDir) {
        // Mirrors the branch logic of getMolImporter so the reported directory matches where the
        // molecule was actually read from.
        if ("string".equalsIgnoreCase(chemFile)) {
            /* it should be parsed as string so it does not have directory */
            return baseDir;
        }
        String opt = getPath(option, baseDir);

        if ("path".equalsIgnoreCase(chemFile)) {
            /* read from file without format check */
            return (new File(opt)).getParent();
        } else if (MFileFormatUtil.isURLOrFileName(opt) && (new File(opt)).canRead()) {
            /*
             * it looks like a file and exists so get its directory
             */
            return (new File(opt)).getParent();
        } else {
            /*
             * it is parsed as a structure string
             */
            return baseDir;
        }
    }

    /**
     * Convenience method.
     * Prefixes the given directory if path is a relative path.
     * @param path String - a system-independent relative path
     * @param pwd String  - a system-independent path, which will
     *                      be the prefix
     * @return String
     */
    public static String getPath(final String path,
                                 final String pwd) {
        // Relative paths get the prefix only when pwd is given; absolute paths and a null pwd
        // return path unchanged, e.g. ("a.mol", "/w") gives "/w/a.mol" on Unix.
        if (pwd != null && !(new File(path)).isAbsolute()) {
            return pwd + fileSeparator + path;
        }
        return path;
    }


    /**
     * Tells whether the molecule has an IMPORT_EXCEPTION
     * property.
     *
     * @param mol Molecule
     * @return boolean
     */
    public static boolean isReadErrorMol(final Molecule mol) {
        // Marks the placeholder molecules created by readMol when an import error was skipped.
        return mol.getProperty(IMPORT_EXCEPTION) != null;
    }

    /**
     * Gets the value of the IMPORT_EXCEPTION property of the molecule.
     *
     * @param mol Molecule
     * @return String
     */
    public static String getReadErrorMessage(final Molecule mol) {
        return mol.getProperty(IMPORT_EXCEPTION);
    }

    /**
     * Convenience method to MolImporter.read() which
     * ignores IOExceptions if skip is true. It returns a dummy empty
     * molecule in this case with an IMPORT_EXCEPTION property.
     *
     * @param mi MolImporter
     * @param skip boolean
     * @return Molecule
     */
    public static Molecule readMol(final MolImporter mi,
                                   final boolean skip) throws IOException {
        try {
            // Returns null at end of input, same as MolImporter.read().
            return mi.read();
        } catch (IOException ex) {
            if (skip) {
                // Moves past the broken record so the next call does not fail on it again.
                mi.skipToNext();
                // The placeholder keeps the record count in step with the input; callers detect it
                // with isReadErrorMol.
                Molecule dummy = new Molecule();
                dummy.setProperty(IMPORT_EXCEPTION, ex.getMessage());
                return dummy;
            } else {
                throw ex;
            }
        }
    }

    /**
     * Convenience method to MolExporter.write(Molecule) which ignores
     * MolExportExceptions if skip is true. It writes a dummy empty
     * molecule in this case with an EXPORT_EXCEPTION property.
     *
     * @param mol Molecule
     * @param me MolExporter
     * @param skip boolean
     */
    public static void writeMol(final Molecule mol,
                                final MolExporter me,
                                final boolean skip) throws IOException {
        // Only MolExportException is handled; other IOExceptions always propagate.
        try {
            me.write(mol);
        } catch (MolExportException ex) {
            if (skip) {
                Molecule dummy = new Molecule();
                dummy.setProperty(EXPORT_EXCEPTION, ex.getMessage());
                // If writing the placeholder also fails, that exception is not caught.
                me.write(dummy);
            } else {
                throw ex;
            }
        }
    }

}
