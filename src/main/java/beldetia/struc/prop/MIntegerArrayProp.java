/*
 * Holds an array of ints as a property value, built from a copied caller array or by parsing a
 * delimited string, and exported as space-separated text. The transient array is serialized by
 * hand as a length and then each element. getPropValue and getIntArray return the internal array
 * itself; cloneProp copies through the array constructor.
 */
package beldetia.struc.prop;

import beldetia.formats.MolFormatException;
import beldetia.struc.MProp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MIntegerArrayProp extends MProp
{
    /**
     * Never null once constructed or deserialized.
     */
    private transient int[] ints;
    private static final long serialVersionUID = 6651869314046996057L;


    /**
     * Copies the argument so the caller's array and this property stay independent.
     */
    public MIntegerArrayProp(int[] array)
    {
        int size = array.length;
        ints = new int[size];
        System.arraycopy(array, 0, ints, 0, size);
    }

    /**
     * A docChar of -1 splits on space, tab, CR and LF; otherwise only that character separates
     * tokens. A size of 0 or more reads exactly that many tokens and ignores the rest; a negative
     * size reads all of them. Integer.parseInt does not trim, so with docChar ',' the input "1, 2"
     * yields the token " 2", which fails as MolFormatException.
     */
    public MIntegerArrayProp(String str, int size, int docChar) 
        throws MolFormatException
    {
        StringTokenizer tok = new StringTokenizer(str,   
                (docChar != -1) ? String.valueOf((char)docChar) : " \t\r\n");
        try {
            int[] res;
            if (size >= 0) { // known size
                res = new int[size];
                for (int i = 0; i < size; i++) {
                    res[i] = Integer.parseInt(tok.nextToken());
                }
            } else { // unknown size but it ends at the end of the buffer
                res = new int[16];
                int i = 0;
                while (tok.hasMoreTokens()) {
                    // Grows by doubling from 16, so the 17th token triggers a copy into 32 slots.
                    if (i == res.length) {
                        int[] tmp = new int[2 * res.length];
                        System.arraycopy(res, 0, tmp, 0, i);
                        res = tmp;
                    }
                    res[i] = Integer.parseInt(tok.nextToken());
                    ++i;
                }
                // Trims to the parsed count; input with no tokens gives a zero-length array.
                if (i != res.length) {
                    int[] tmp = new int[i];
                    System.arraycopy(res, 0, tmp, 0, i);
                    res = tmp;
                }
            }
            ints = res;
        } catch (NumberFormatException e) {
            throw new MolFormatException(e);
        } catch (NoSuchElementException e) {
            throw new MolFormatException(e);
        }
    }

    public int getPropArraySize()
    {
        return ints.length;
    }

    /**
     * Ignores format and opt; {4, -2} becomes "4 -2".
     */
    public String convertToString(String format, int opt)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ints.length; ++i) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(ints[i]);
        }
        return sb.toString();
    }

    public Object getPropValue()
    {
        // Returns the live array, not a copy.
        return ints;
    }

    public final int[] getIntArray()
    {
        return ints;
    }

    public String getPropType()
    {
        return "integer";
    }
    
    public String getPropXSDType()
    {
        return "integer";
    }
    
    public MProp cloneProp()
    {
        return new MIntegerArrayProp(ints);
    }

    public Object clone()
    {
        return cloneProp();
    }

    /**
     * Assigns the field only after the count and every element written by writeObject have been
     * read.
     */
    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        int size = s.readInt();
        int[] is = new int[size];
        for (int i = 0; i < size; ++i) {
            is[i] = s.readInt();
        }
        ints = is;
    }

    
    private void writeObject(ObjectOutputStream s)
        throws IOException
    {
        int[] is = ints;
        int size = is.length;
        s.writeInt(size);
        for (int i = 0; i < size; ++i) {
            s.writeInt(is[i]);
        }
    }
}
