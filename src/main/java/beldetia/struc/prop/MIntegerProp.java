package beldetia.struc.prop;

import beldetia.formats.MolFormatException;
import beldetia.struc.MProp;

/**
 * An integer property.
 */
public class MIntegerProp extends MProp
{
    private static final long serialVersionUID = 1L;
    private int value;

    /**
     * @param value the value
     */
    public MIntegerProp(int value)
    {
        this.value = value;
    }

    /**
     * @param s the value as text; surrounding whitespace is ignored
     * @throws MolFormatException if it is not an int
     */
    public MIntegerProp(String s)
        throws MolFormatException
    {
        try {
            // parseInt rejects whitespace, hence the trim: " 42 " gives 42. "+5" is accepted.
            // "2147483648" is out of int range and fails. A null argument throws
            // NullPointerException from trim.
            value = Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new MolFormatException(e);
        }
    }

    /**
     * @param format unused
     * @param opt unused
     * @return the value in decimal
     */
    public String convertToString(String format, int opt)
    {
        // The decimal text parses back to the same int through the String constructor.
        return String.valueOf(value);
    }

    /**
     * @return the value, an Integer
     */
    public Object getPropValue()
    {
        return Integer.valueOf(value);
    }

    /**
     * @return "integer"
     */
    public String getPropType()
    {
        return "integer";
    }

    /**
     * @return a property with the same value
     */
    public MProp cloneProp()
    {
        return new MIntegerProp(value);
    }
}
