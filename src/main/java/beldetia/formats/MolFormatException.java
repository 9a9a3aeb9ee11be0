package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when a molecule or a property cannot be read from its text.
 */
public class MolFormatException extends IOException {
    /**
     * Extending IOException lets read() declare only IOException. Callers that catch IOException
     * also catch parse failures.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message the reason
     */
    public MolFormatException(String message) {
        super(message);
    }

    /**
     * @param cause the cause
     */
    public MolFormatException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message the reason
     * @param cause the cause
     */
    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
