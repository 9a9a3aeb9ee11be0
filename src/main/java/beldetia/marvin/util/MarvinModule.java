package beldetia.marvin.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Loads optional modules by class name, so that code using them does not
 * depend on them at compile time.
 */
public class MarvinModule {

    /**
     * Creates a new instance of the named module class with its public
     * no-argument constructor.
     *
     * @param className the fully qualified name of the module class
     * @param param     ignored; the callers' modules take no parameter
     * @return the new module instance
     * @throws NoClassDefFoundError if the class cannot be found
     * @throws RuntimeException if the class cannot be instantiated, with the
     *         failure as its cause; an {@link Error} thrown by the class's
     *         initializer or constructor (e.g. {@link UnsatisfiedLinkError})
     *         is thrown as it is
     */
    public static Object load(String className, Object param) {
        Class c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing module surfaces as NoClassDefFoundError, as a class missing at link time
            // would. initCause keeps the ClassNotFoundException.
            NoClassDefFoundError err = new NoClassDefFoundError(className);
            err.initCause(e);
            throw err;
        }
        try {
            // Needs a public no-argument constructor. NoSuchMethodException and
            // IllegalAccessException fall to the last catch.
            return c.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("Cannot create module " + className, cause);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create module " + className, e);
        }
    }
}
