/*
 * Holds an array of doubles as a property value, built either from a caller's array or by parsing
 * a delimited string, and exported as space-separated text that the parsing constructor can read
 * back. The array field is transient, so writeObject and readObject carry it as a length followed
 * by each element. getPropValue and getDoubleArray hand out the internal array itself, so callers'
 * writes change the property, while cloneProp goes through the copying array constructor.
 */
package beldetia.struc.prop;

import beldetia.formats.MolFormatException;
import beldetia.struc.MProp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MDoubleArrayProp extends MProp
{
    /**
     * Never null once constructed or deserialized; its length is the property's array size.
     */
    private transient double[] doubles;
    private static final long serialVersionUID = -5670039985685584647L;

    /**
     * Copies the argument, so later changes to the caller's array do not reach this property.
     */
    public MDoubleArrayProp(double[] array)
    {
        int size = array.length;
        doubles = new double[size];
        System.arraycopy(array, 0, doubles, 0, size);
    }

    /**
     * A docChar of -1 splits on space, tab, CR and LF; any other value makes that single character
     * the only separator. A size of 0 or more reads exactly that many tokens and ignores any extra
     * ones; a negative size reads every token. Bad numbers or too few tokens surface as
     * MolFormatException. Example: "1.5 2 3e1" with size -1 and docChar -1 gives {1.5, 2.0, 30.0}.
     */
    public MDoubleArrayProp(String str, int size, int docChar)
        throws MolFormatException
    {
        StringTokenizer tok = new StringTokenizer(str,
                (docChar != -1) ? String.valueOf((char)docChar) : " \t\r\n");
        try {
            double[] res;
            if (size >= 0) { // known size
                res = new double[size];
                for (int i = 0; i < size; i++) {
                    res[i] = Double.valueOf(tok.nextToken()).doubleValue();
                }
            } else { // unknown size but it ends at the end of the buffer
                res = new double[16];
                int i = 0;
                while (tok.hasMoreTokens()) {
                    // Doubles capacity when full: the 17th token moves the 16 parsed values into a
                    // 32-slot array.
                    if (i == res.length) {
                        double[] tmp = new double[2 * res.length];
                        System.arraycopy(res, 0, tmp, 0, i);
                        res = tmp;
                    }
                    res[i] = Double.valueOf(tok.nextToken()).doubleValue();
                    ++i;
                }
                // Trims to the exact token count so getPropArraySize reports what was parsed;
                // input with no tokens yields a zero-length array.
                if (i != res.length) {
                    double[] tmp = new double[i];
                    System.arraycopy(res, 0, tmp, 0, i);
                    res = tmp;
                }
            }
            doubles = res;
        } catch (NumberFormatException e) {
            throw new MolFormatException(e);
        } catch (NoSuchElementException e) {
            throw new MolFormatException(e);
        }
    }

    public int getPropArraySize()
    {
        return doubles.length;
    }

    /**
     * Ignores format and opt; e.g. {1.0, 0.5} becomes "1.0 0.5".
     */
    public String convertToString(String format, int opt)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < doubles.length; ++i) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(doubles[i]);
        }
        return sb.toString();
    }

    public Object getPropValue()
    {
        // Returns the live array, not a copy.
        return doubles;
    }

    public final double[] getDoubleArray()
    {
        return doubles;
    }

    public String getPropType()
    {
        return "double";
    }

    public String getPropXSDType()
    {
        return "double";
    }

    public MProp cloneProp()
    {
        return new MDoubleArrayProp(doubles);
    }

    public Object clone()
    {
        return cloneProp();
    }

    /**
     * Reads the layout writeObject produces, and assigns the field only after every element has
     * been read.
     */
    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        int size = s.readInt();
        double[] ds = new double[size];
        for (int i = 0; i < size; ++i) {
            ds[i] = s.readDouble();
        }
        doubles = ds;
    }

    private void writeObject(ObjectOutputStream s)
        throws IOException 
    {
        double[] ds = doubles;
        int size = ds.length;
        s.writeInt(size);
        for (int i = 0; i < size; ++i) {
            s.writeDouble(ds[i]);
        }
    }
}
