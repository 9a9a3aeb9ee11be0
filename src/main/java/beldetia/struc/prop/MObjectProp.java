/*
 * Wraps any non-null object as a property value. It has no text form: the string constructor and
 * convertToString both throw RuntimeException. The object is serialized through writeObject, so
 * serializing this property needs a serializable value. cloneProp copies the value through its
 * public clone method when it has one, and otherwise shares it.
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MObjectProp extends MProp
{
    private static final long serialVersionUID = 4005646748655675692L;
    /**
     * Transient but carried by the custom writeObject and readObject below.
     */
    private transient Object value;

    public MObjectProp(Object value)
    {
        if (value == null) {
            throw new NullPointerException("MObjectProp cannot be created with"
                                           + " null argument");
        }
        this.value = value;
    }

    public MObjectProp(String mpropString)
        throws RuntimeException
    {
        throw new RuntimeException("MObjectProp cannot be parsed");
    }

    public String convertToString(String format, int opt)
        throws RuntimeException
    {
        throw new RuntimeException("MObjectProp cannot be exported");
    }

    public Object getPropValue()
    {
        return value;
    }
    
    public String getPropType()
    {
        return "object";
    }
    
    public String getPropXSDType()
    {
        return "ENTITY";
    }
    
    /**
     * Only Cloneable values are cloned, through a public no-argument clone found by reflection; if
     * the lookup or call fails, the exception is swallowed and the clone shares the same value
     * reference.
     */
    public MProp cloneProp()
    {
        Object o = value;
        if (o instanceof Cloneable) {
            try { // use the public clone method, if there is one
                o = o.getClass().getMethod("clone").invoke(o);
            } catch (Exception ignore) { } // keep the reference on failure
        } // else: just copy reference
        return new MObjectProp(o);
    }


    public Object clone()
    {
        return cloneProp();
    }


    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        value = s.readObject();
    }

    private void writeObject(ObjectOutputStream s)
        throws IOException 
    {
        s.writeObject(value);
    }
}
