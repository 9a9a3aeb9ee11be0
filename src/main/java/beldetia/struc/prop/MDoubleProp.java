package beldetia.struc.prop;

import beldetia.formats.MolFormatException;
import beldetia.struc.MProp;

/**
 * A double property.
 */
public class MDoubleProp extends MProp
{
    private static final long serialVersionUID = 1L;
    private double value;

    /**
     * @param value the value
     */
    public MDoubleProp(double value)
    {
        this.value = value;
    }

    /**
     * @param s the value as text
     * @throws MolFormatException if it is not a number
     */
    public MDoubleProp(String s)
        throws MolFormatException
    {
        try {
            // parseDouble skips surrounding whitespace itself. It also accepts forms like "NaN",
            // "Infinity" and "1e3". A null argument throws NullPointerException.
            value = Double.parseDouble(s);
        } catch (NumberFormatException e) {
            // The parse error is wrapped, so callers see only MolFormatException.
            throw new MolFormatException(e);
        }
    }

    /**
     * @param format unused
     * @param opt unused
     * @return the value as Double.toString gives it
     */
    public String convertToString(String format, int opt)
    {
        // For example, 0.1 gives "0.1" and 1e7 gives "1.0E7". The text parses back to the same
        // double.
        return String.valueOf(value);
    }

    /**
     * @return the value, a Double
     */
    public Object getPropValue()
    {
        return Double.valueOf(value);
    }

    /**
     * @return "double"
     */
    public String getPropType()
    {
        return "double";
    }

    /**
     * @return a property with the same value
     */
    public MProp cloneProp()
    {
        return new MDoubleProp(value);
    }
}
