package beldetia.struc.prop;

import beldetia.formats.MolFormatException;
import beldetia.struc.MProp;

/**
 * A boolean property.
 */
public class MBooleanProp extends MProp
{
    private static final long serialVersionUID = 1L;
    private boolean value;

    /**
     * @param value the value
     */
    public MBooleanProp(boolean value)
    {
        this.value = value;
    }

    /**
     * Parses the value as an XML schema boolean.
     * @param s "true" or "1", "false" or "0", case and surrounding whitespace ignored
     * @throws MolFormatException for any other text
     */
    public MBooleanProp(String s)
        throws MolFormatException
    {
        // A null argument throws NullPointerException here, not MolFormatException.
        String t = s.trim();
        if (t.equalsIgnoreCase("true") || t.equals("1")) {
            value = true;
        } else if (!t.equalsIgnoreCase("false") && !t.equals("0")) {
            // The message quotes the text as given, before trimming.
            throw new MolFormatException("Not a boolean: \"" + s + "\"");
        }
    }

    /**
     * @param format unused
     * @param opt unused
     * @return "true" or "false"
     */
    public String convertToString(String format, int opt)
    {
        return String.valueOf(value);
    }

    /**
     * @return the value, a Boolean
     */
    public Object getPropValue()
    {
        // Boolean.valueOf hands back the shared TRUE or FALSE object.
        return Boolean.valueOf(value);
    }

    /**
     * @return "boolean"
     */
    public String getPropType()
    {
        return "boolean";
    }

    /**
     * @return a property with the same value
     */
    public MProp cloneProp()
    {
        return new MBooleanProp(value);
    }
}
