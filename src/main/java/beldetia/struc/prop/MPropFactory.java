package beldetia.struc.prop;

import beldetia.formats.MolFormatException;
import beldetia.marvin.util.MProgressMonitor;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.Molecule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class MPropFactory 
{
    /**
     * Maps XML schema type names to the built-in type names that createScalar and createArray
     * accept. For example, "decimal" maps to "double".
     */
    private static final Properties xsdToPropType;

    static {
        Properties xsdtypes = new Properties();
        xsdtypes.put("string", "string");
        xsdtypes.put("boolean", "boolean");
        xsdtypes.put("int", "integer");
        xsdtypes.put("integer", "integer");
        xsdtypes.put("double", "double");
        xsdtypes.put("decimal", "double");
        xsdToPropType = xsdtypes;
    }

    
    public static MProp createScalar(String propType, String data)
        throws MolFormatException
    {
        return createScalar(propType, data, null);
    }
    

    /**
     * Creates an MProp object of corresponding propType. propType is either
     * a built-in type ('string', 'boolean', etc.) or a Java class name. A
     * name without dots is looked up in the beldetia.marvin.modules.mprop
     * package.
     * @param propType the Java class name
     * @param data the property value parseable as a string
     */
    public static MProp createScalar(String propType, String data,
                                     MProgressMonitor pm)
        throws MolFormatException
    {
        // Built-in names are matched before any class lookup, so they never resolve to a class of
        // the same name.
        if (propType.equals("string")) {
            return new MStringProp(data);
        } else if (propType.equals("boolean")) {
            return new MBooleanProp(data);
        } else if (propType.equals("integer")) {
            return new MIntegerProp(data);
        } else if (propType.equals("double")) {
            return new MDoubleProp(data);
        } else if (propType.equals("Molecule")) {
            return new MMoleculeProp(data);
        } else if (propType.equals("MDocument")) {
            return MDocument.parseMRV(data).getMProp();
        } else if (propType.equals("MHCoords3D")) {
            return new MHCoords3DProp(data);
        } else if (propType.equals("object")) {
            // This constructor always throws RuntimeException, not MolFormatException.
            return new MObjectProp(data);
        }
        // For example, "Foo" becomes beldetia.marvin.modules.mprop.Foo, while a dotted name is
        // used as given.
        String className = (propType.indexOf('.') >= 0) ? propType :
            "beldetia.marvin.modules.mprop." + propType;
        Constructor con;
        int cnt;
        try {
            // The class is loaded without being initialized. asSubclass rejects non-MProp classes,
            // and that is reported as an invalid property class.
            Class pc = Class.forName(className, false,
                                     MPropFactory.class.getClassLoader()).asSubclass(MProp.class);
            try {
                // Prefers a (String, MProgressMonitor) constructor and falls back to (String). cnt
                // records which one to call.
                con = pc.getConstructor(new Class[] { String.class,
                                                      MProgressMonitor.class });
                cnt = 2;
            } catch (NoSuchMethodException e) {
                con = pc.getConstructor(new Class[] { String.class });
                cnt = 1;
            }
        } catch (Exception e) {
            throw new MolFormatException("Invalid property class " + className,
                                         e);
        }
        try {
            return (cnt == 2) 
                ? (MProp)con.newInstance(new Object[] { data, pm })
                : (MProp)con.newInstance(new Object[] { data });
        } catch (InstantiationException e) {
            throw new MolFormatException("Cannot create " + className + ": " +
                                         e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new MolFormatException("Cannot create " + className + ": " +
                                         e.getMessage(), e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown inside the constructor are unwrapped. A MolFormatException is
            // rethrown as is, and anything else is wrapped.
            Throwable cause = e.getTargetException();
            if (cause instanceof MolFormatException)
                throw (MolFormatException)cause;
            else 
                throw new MolFormatException(cause);
        }
    }


    /**
     * Creates an MProp object of corresponding propType. propType is either
     * a built-in type ('integer', 'double') or a Java class name. A name
     * without dots is looked up in the beldetia.marvin.modules.mprop
     * package.
     * @param propType the Java class name
     * @param data the property data
     * @param size the array size or -1 if the size is determined by the data
     * @param docChar the separator between array elements or -1 for arbitrary
     * whitespace
     */
    public static MProp createArray(String propType, String data,
                                    int size, int docChar)
            throws MolFormatException
    {
        if (propType.equals("integer")) {
            return new MIntegerArrayProp(data, size, docChar);
        } else if (propType.equals("double")) {
            return new MDoubleArrayProp(data, size, docChar);
        }
        String className = (propType.indexOf('.') >= 0) ? propType :
            "beldetia.marvin.modules.mprop." + propType;
        Constructor con;
        try {
            Class pc = Class.forName(className, false,
                                     MPropFactory.class.getClassLoader()).asSubclass(MProp.class);
            // Custom array classes need a public (String, int, int) constructor taking data, size
            // and docChar.
            con = pc.getConstructor(new Class[] { String.class, int.class,
                                                  int.class });
        } catch (Exception e) {
            throw new MolFormatException("Invalid property class " + className,
                                         e);
        }
        try {
            return (MProp)con.newInstance(new Object[] { data,
                                                         new Integer(size),
                                                         new Integer(docChar) });
        } catch (InstantiationException e) {
            throw new MolFormatException("Cannot create " + className + ": " +
                                         e.getMessage(), e);
        } catch (IllegalAccessException e) {
            throw new MolFormatException("Cannot create " + className + ": " +
                                         e.getMessage(), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            if (cause instanceof MolFormatException)
                throw (MolFormatException)cause;
            else 
                throw new MolFormatException(cause);
        }
    }


    /**
     * Returns an MProp object that contains the parameter object, or if the
     * object is an MProp object itself, then this object will be returned. If
     * the object is a String, a Boolean, an Integer or a Double, an MStringProp,
     * an MBooleanProp, etc. will be created respectively. If the argument is
     * any other object, an MObjectProp will be created.
     */
    public static MProp getMProp(Object property) {
        if (property instanceof MProp) {
            return (MProp)property;
        } else if (property instanceof String) {
            return new MStringProp((String)property);
        } else if (property instanceof Boolean) {
            return new MBooleanProp(((Boolean)property).booleanValue());
        } else if (property instanceof Integer) {
            return new MIntegerProp(((Integer)property).intValue());
        } else if (property instanceof Double) {
            return new MDoubleProp(((Double)property).doubleValue());
        } else if (property instanceof Molecule) {
            return new MMoleculeProp((Molecule)property);
        } else if (property instanceof int[]) {
            return new MIntegerArrayProp((int[])property);
        } else if (property instanceof double[]) {
            return new MDoubleArrayProp((double[])property);
        } else if (property instanceof Map) {
            Map pr = (Map)property;
            // Only the first key and first value are inspected. Integer keys with DPoint3[] values
            // give an MHCoords3DProp with 0 as its grinv argument. Empty or other maps fall
            // through to MObjectProp.
            Object k = null;
            Object v = null;
            Iterator it;
            it = pr.keySet().iterator();
            if (it.hasNext()) {
                k = it.next();
            }
            it = pr.values().iterator();
            if (it.hasNext()) {
                v = it.next();
            }
            if (k != null && v != null && k instanceof Integer 
                    && v instanceof DPoint3[]) {
                return new MHCoords3DProp(pr, 0L);
            }
        }
        // A null property reaches here, and MObjectProp then throws NullPointerException.
        return new MObjectProp(property);
    }
    
    
    /**
     * Creates an MProp object of corresponding type. propType is an XML schema
     * type.
     * @param propType the XSD type
     * @param data the property value parseable as a string
     */
    public static MProp createScalarXSD(String propType, String data)
        throws MolFormatException
    {
        String javatype = xsdToPropType.getProperty(propType);
        if (javatype != null) {
            return createScalar(javatype, data);
        } else {
            // Unknown XSD scalar types fall back to a string property, whereas createArrayXSD
            // rejects unknown types.
            return new MStringProp(data);
        }
    }


    /**
     * Creates an MProp object of corresponding type. propType is an XML schema
     * type.
     * @param propType the XSD type
     * @param data the property data
     * @param size the array size or -1 if the size is determined by the data
     * @param docChar the separator between array elements or -1 for arbitrary
     * whitespace
     */
    public static MProp createArrayXSD(String propType, String data,
                                       int size, int docChar)
            throws MolFormatException
    {
        // "string" and "boolean" also map, but createArray has no built-in array for them and
        // tries a class lookup instead.
        String javatype = xsdToPropType.getProperty(propType);
        if (javatype == null) {
            throw new MolFormatException("Unknown array type " + propType);
        }
        return createArray(javatype, data, size, docChar);
    }
}
