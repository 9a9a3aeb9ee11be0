/*
 * Maps atom indices to arrays of 3D points (the text parser calls them conformers), kept in a
 * transient HashMap with Integer keys. It can be built from a map keyed by atoms plus their
 * molecule graph, from a map already keyed by index, or from text; getMap turns indices back into
 * atoms through the graph. The text form and the serialized form both list, per atom, the index,
 * the point count and then x, y, z for each point. transform moves every stored point in place.
 * HashMap order is unspecified, so entries may be written in any order.
 */
package beldetia.struc.prop;

import beldetia.formats.MolFormatException;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MProp;
import beldetia.struc.MTransformable;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

public class MHCoords3DProp extends MProp implements MTransformable 
{

    /**
     * Values are DPoint3 arrays; serialized by hand in writeObject and readObject.
     */
    private transient HashMap coordsByIndex = new HashMap();
    private static final long serialVersionUID = 6646271128663088908L;
    
    /**
     * Keys must be MolAtom and values DPoint3[], or the casts throw ClassCastException; each atom
     * becomes its index in mg, and the point arrays are stored by reference, not copied.
     */
    public MHCoords3DProp(Map coords, MoleculeGraph mg) 
    {
        Iterator it = coords.keySet().iterator();
        while(it.hasNext()) {
            MolAtom ma = (MolAtom)(it.next());
            DPoint3[] coord = (DPoint3[])(coords.get(ma));
            coordsByIndex.put(new Integer(mg.indexOf(ma)), coord);
        }
        setCoordDependent(mg.getGrinvCC());
    }


    /**
     * Takes a map already keyed by Integer index and stores its arrays by reference; cloneProp
     * relies on this after making its own deep copies.
     */
    MHCoords3DProp(Map coords, long grinv) 
    {
        Iterator it = coords.keySet().iterator();
        while(it.hasNext()) {
            Integer i = (Integer)(it.next());
            DPoint3[] coord = (DPoint3[])(coords.get(i));
            coordsByIndex.put(i, coord);
        }
        setCoordDependent(grinv);
    }


    /**
     * Reads whitespace-separated records of the form index, count, then count x y z triples.
     * Example: "3 2 0 0 0 1 1 1" maps index 3 to the points (0,0,0) and (1,1,1). A repeated index
     * replaces the earlier entry, and a truncated record or non-number throws MolFormatException.
     * Unlike the graph constructor, it passes 0 to setCoordDependent.
     */
    public MHCoords3DProp(String mprops) throws MolFormatException
    {
        StringTokenizer tok = new StringTokenizer(mprops," \t\r\n");
        try {
            while (tok.hasMoreTokens()) {
                int atomidx = Integer.parseInt(tok.nextToken());
                int confnum = Integer.parseInt(tok.nextToken());
                DPoint3[] conformers = new DPoint3[confnum];
                for (int i = 0; i < confnum; i++) {
                    double x = Double.parseDouble(tok.nextToken());
                    double y = Double.parseDouble(tok.nextToken());
                    double z = Double.parseDouble(tok.nextToken());
                    conformers[i] = new DPoint3(x, y, z);
                }
                coordsByIndex.put(new Integer(atomidx), conformers);
            }
        } catch (NumberFormatException e) {
            throw new MolFormatException(e);
        } catch (NoSuchElementException e) {
            throw new MolFormatException(e);
        }
        setCoordDependent(0);
    }
        


    public String convertToString(String format, int opt)
    {
        StringBuffer sb = new StringBuffer();
        Iterator it = coordsByIndex.keySet().iterator();
        while (it.hasNext()) {
            Integer i = (Integer)(it.next());
            DPoint3[] coord =(DPoint3[])(coordsByIndex.get(i));
            // Because every record starts with a newline, the result begins with one; the parser
            // treats newlines as whitespace, so the string reads back.
            sb.append('\n'); //start every line with newline
            sb.append(i);
            sb.append(' ');
            sb.append(coord.length);
            for (int j = 0; j < coord.length; j++) {
                sb.append(' ');
                sb.append(coord[j].x);
                sb.append(' ');
                sb.append(coord[j].y);
                sb.append(' ');
                sb.append(coord[j].z);
            }
        }
        return sb.toString();
    }
    
    
    public Object getPropValue() 
    {
        // HashMap.clone is shallow: the map is new but the point arrays are shared with this
        // property.
        return coordsByIndex.clone();
    }
    
    
    /**
     * The result's keys are whatever mg.getAtom returns for each stored index; the point arrays
     * are shared, not copied.
     */
    public final Map getMap(MoleculeGraph mg)
    {
        Iterator it = coordsByIndex.keySet().iterator();
        HashMap output = new HashMap();
        while(it.hasNext()) {
            Integer i = (Integer)(it.next());
            output.put(mg.getAtom(i.intValue()), coordsByIndex.get(i));
        }
        return output;
    }


    /**
     * Get atomic coordinates by Java indexing regime.
     */
    public final DPoint3[] getPoints(int index)
    {
        // Returns null when no entry exists for the index.
        return(DPoint3[])(coordsByIndex.get(new Integer(index)));
    }
    
    
    public String getPropType()
    {
        return "MHCoords3D";
    }
    
    
    public String getPropXSDType()
    {
        return "ENTITY";
    }

    
    /**
     * Copies every point into a new DPoint3, so transforming the clone leaves this property's
     * points unchanged; the clone keeps this property's getGrinvCC value.
     */
    public MProp cloneProp()
    {
        HashMap copy = new HashMap();
        Iterator it = coordsByIndex.keySet().iterator();
        while (it.hasNext()) {
            Integer i = (Integer)(it.next());
            DPoint3[] points = (DPoint3[])(coordsByIndex.get(i));
            DPoint3[] copied = new DPoint3[points.length];
            for (int j = 0; j < points.length; j++) {
                copied[j] = new DPoint3(points[j].x, points[j].y, points[j].z);
            }
            copy.put(i, copied);
        }
        return new MHCoords3DProp(copy, getGrinvCC());
    }

    
    public Object clone() 
    {
        return cloneProp();
    }


    /**
     * Changes the points in place, so arrays already handed out by getPropValue, getMap or
     * getPoints see the new coordinates.
     */
    public void transform(CTransform3D t)
    {
        Iterator it = coordsByIndex.values().iterator();
        while(it.hasNext()) {
            DPoint3[] conf = (DPoint3[])(it.next());
            for(int i = 0; i < conf.length; i++) {
                t.transform(conf[i]);
            }
        }
    }

    
    /**
     * A new map is needed because the transient field is not restored and its initializer does not
     * run when a Serializable class is deserialized, so it would otherwise be null.
     */
    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException
    {
        coordsByIndex = new HashMap();
        int size = s.readInt();
        for (int i = 0; i < size; ++i) {
            int atomidx = s.readInt();
            int len = s.readInt();
            DPoint3[] points = new DPoint3[len];
            for (int j = 0; j < len; ++j) {
                double x = s.readDouble();
                double y = s.readDouble();
                double z = s.readDouble();
                points[j] = new DPoint3(x, y, z);
            }
            coordsByIndex.put(new Integer(atomidx), points);
        }
    }


    /**
     * Writes the entry count first, then per entry the index, point count and x, y, z doubles, the
     * order readObject expects.
     */
    private void writeObject(ObjectOutputStream s)
        throws IOException 
    {
        Set keys = coordsByIndex.keySet();
        Iterator it = keys.iterator();
        s.writeInt(keys.size());
        while (it.hasNext()) {
            Integer i = (Integer)(it.next());
            DPoint3[] points = (DPoint3[])(coordsByIndex.get(i) );
            s.writeInt(i.intValue());
            s.writeInt(points.length);
            for (int j = 0; j < points.length; ++j) {
                s.writeDouble(points[j].x);
                s.writeDouble(points[j].y);
                s.writeDouble(points[j].z);
            }
        }
    }
}
