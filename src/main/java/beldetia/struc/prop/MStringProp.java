package beldetia.struc.prop;

import beldetia.struc.MProp;

/**
 * A string property.
 */
public class MStringProp extends MProp
{
    private static final long serialVersionUID = 1L;
    private String value;

    /**
     * @param value the value
     */
    public MStringProp(String value)
    {
        // A null value is kept as it is, and convertToString then returns null.
        this.value = value;
    }

    /**
     * @param format unused: the text is the value
     * @param opt unused
     * @return the value
     */
    public String convertToString(String format, int opt)
    {
        return value;
    }

    /**
     * @return the value, a String
     */
    public Object getPropValue()
    {
        return value;
    }

    /**
     * @return "string"
     */
    public String getPropType()
    {
        return "string";
    }

    /**
     * @return a property with the same value
     */
    public MProp cloneProp()
    {
        // Strings are immutable, so sharing the same String acts as a full copy.
        return new MStringProp(value);
    }
}
