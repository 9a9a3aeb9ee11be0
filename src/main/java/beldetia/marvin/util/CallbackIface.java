package beldetia.marvin.util;

/**
 * Generic entry point of dynamically loaded modules: an operation is
 * selected by name and receives a single parameter.
 */
public interface CallbackIface {

    /**
     * Performs the named operation.
     *
     * @param name  the name of the operation, e.g. "setMolecule"
     * @param param the parameter of the operation, may be null
     * @return the result of the operation, or null if it gives none
     */
    Object callback(String name, Object param);
}
