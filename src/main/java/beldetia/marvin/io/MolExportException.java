package beldetia.marvin.io;

import java.io.IOException;

/**
 * Thrown when a molecule cannot be written in the asked format.
 */
public class MolExportException extends IOException {
    /**
     * Extending IOException lets MolExporter.write declare IOException alone.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the reason
     */
    public MolExportException(String message) {
        super(message);
    }
}
