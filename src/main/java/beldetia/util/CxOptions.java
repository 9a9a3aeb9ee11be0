package beldetia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class parses option/value pairs from a String.<br>
 * If known options are given, options not among them are rejected;
 * otherwise every option is parsed and stored.<br>
 * Options can be accessed by the name of the option, because those are
 * stored in a Map.
 */
public class CxOptions {
    /**
     * The string which separates options in option String.
     */
    private String separator;
    /**
     * KeyValueSeparator is the character which separates keys and values.
     */
    private char keyValueSeparator;
    /**
     * Maps option names to option values.
     */
    private Map options = new HashMap();
    /**
     * For repeatable options we can have more than one value.
     */
    private ArrayList repeatableOptions = new ArrayList();

    /**
     * Constructor with an option string.
     * The separator of option pairs is ' ' and the separator of a key/value pair
     * is ':'. The string can start with "sep=" option,
     * which sets the separator of option pairs.
     *
     * @param str String -  the string which contains the options.
     */
    public CxOptions(final String str) {
        // Defaults: options separated by a space, key and value by ':'.
        this(null, str, " ", ':');
    }

    /**
     * Constructor with an option string and a known options array.
     * The separator of option pairs is ' ' and the separator of a key/value pair
     * is ':'. The string can start with "sep=" option,
     * which sets the separator of option pairs.
     *
     * @param knownOptions String[] array of known options, if the parsed option string
     *                              contains an option which is not in this array
     *                              an IllegalArgumentException will be thrown
     * @param str String            the string which contains the options
     */
    public CxOptions(final String[] knownOptions, final String str) {
        this(knownOptions, str, " ", ':');
    }

    /**
     * Constructor with an option string, a separator of option pairs
     * and the separator of key and value.
     * The string can start with "sep=" option, which sets the separator of option pairs.
     *
     * @param knownOptions String[] array of known options, if the parsed option string
     *                              contains an option which is not in this array
     *                              an IllegalArgumentException will be thrown
     * @param str String            the string which contains the options
     * @param separator String      the string which separates options
     * @param keyValueSeparator char    the character which separates key and values
     */
    public CxOptions(final String[] knownOptions, final String str,
                     final String separator, final char keyValueSeparator) {
        this(knownOptions, null, str, separator, keyValueSeparator);
    }

    /**
     * Constructor with an option string, a separator of option pairs
     * and the separator of key and value.
     *
     * @param knownOptions String[] array of known options, if the parsed option string
     *                              contains an option which is not in this array
     *                              an IllegalArgumentException will be thrown
     * @param repeatableOptions String[] array of known repeatable options
     * @param str String            the string which contains the options
     * @param separator String      the string which separates options
     * @param keyValueSeparator char    the character which separates key and values
     */
    public CxOptions(final String[] knownOptions, String[] repeatableOptions, final String str,
                     final String separator, final char keyValueSeparator) {

        // Repeatable names are registered before parsing, because storeOption checks this list
        // while parsing.
        if (repeatableOptions != null) {
            for (int i = 0; i < repeatableOptions.length; i++) {
                addRepeatableOption(repeatableOptions[i]);
            }
        }

        this.keyValueSeparator = keyValueSeparator;

        String[] lowerKnowns = null;
        // Known options are compared in lower case, so matching of names is case insensitive.
        if (knownOptions != null) { // to lower case
            lowerKnowns = new String[knownOptions.length];
            for (int i = 0; i < lowerKnowns.length; i++) {
                lowerKnowns[i] = knownOptions[i].toLowerCase();
            }
        }
        
        // A null string leaves separator unset (null), so toString() prints "sep=null".
        if (str == null) {
            return; // no options
        }

        String optString = str.trim();
        this.separator = separator;

        // The "sep=" prefix overrides the constructor's separator; it ends at the first space,
        // e.g. "sep=! a=1!b=2" uses "!".
        if (optString.startsWith("sep=")) {
            // it sets the value of the separator until the first space
            int firstSpace = optString.indexOf(" ");
            if (firstSpace == -1) {
                throw new IllegalArgumentException(
                    "The separator string option must be ended " +
                    "with a space (which is not part of the separator string).");
            }
            this.separator = optString.substring("sep=".length(), firstSpace);
            // "sep= " yields an empty separator, which is replaced by a single space.
            if (this.separator.length() == 0) {
                // "sep=  " means a single space separator
                this.separator = " ";
            }
            // set to the remaining part of option string
            optString = optString.substring(firstSpace + 1);
        }

        // parse options
        int lastIdx = 0 - this.separator.length();
        // lastIdx starts at minus the separator length so the first substring begins at index 0;
        // empty pieces from repeated separators are skipped.
        int idx = optString.indexOf(this.separator);
        while (idx != -1) {
            String option = optString.substring(lastIdx +
                                                this.separator.length(), idx);
            if (option.length() > 0) {
                parseOption(lowerKnowns, option, keyValueSeparator);
            }
            lastIdx = idx;
            // Searching on from the end of the separator found skips overlapping matches.
            idx = optString.indexOf(this.separator, lastIdx + this.separator.length());
        }

        // the last option, empty when the string ends with a separator
        String option = optString.substring(lastIdx + this.separator.length());
        if (option.length() > 0) {
            parseOption(lowerKnowns, option, keyValueSeparator);
        }
    }

    /**
     * Checks the known options array.
     * If the lowerCaseKnownOptions array is null, then
     * no checking of options is performed.<br>
     *
     * Otherwise it calls parseKnownOption,
     * else it calls splitOption.<br>
     */
    private void parseOption(String[] lowerCaseKnownOptions, String option,
                             char keyValueSeparator) {
        if (lowerCaseKnownOptions == null) {
            splitOption(option, keyValueSeparator);
        } else {
            parseKnownOption(lowerCaseKnownOptions, option, keyValueSeparator);
        }
    }

    /**
     * Parses a known option.
     * If option is not in knownOptions and its name is not empty,
     * an IllegalArgumentException is thrown.<br>
     *
     * No check of the string value is performed here.<br>
     */
    private void parseKnownOption(String[] knownOptions, String option,
                                  char keyValueSeparator) {
        for (int i = 0; i < knownOptions.length; i++) {
            String opt = knownOptions[i] + keyValueSeparator;
            // Matching is by prefix "name+separator", so an option with the name but no separator
            // is treated as unknown.
            if (option.toLowerCase().startsWith(opt)) {
                // get the val from the original string
                String val = option.substring(opt.length());
                storeOption(knownOptions[i], val);
                return;
            }
        }
        // not known option
        int idx = option.indexOf(keyValueSeparator);
        if (idx > -1) {
            option = option.substring(0, idx);
        }
        // Pieces whose name is empty or blank are silently ignored instead of rejected.
        if (option.trim().length() == 0) {
            // option with an empty name
            return;
        }
        throw new IllegalArgumentException("Illegal option: " + option);
    }

    /**
     * Separates an option into its name and value and store.<br>
     */
    private void splitOption(String option, char keyValueSeparator) {
        // Only the first key-value separator splits, so values may contain the separator, e.g.
        // "re:a:b" gives value "a:b".
        int firstEq = option.indexOf(keyValueSeparator);
        if (firstEq == -1) {
            throw new IllegalArgumentException("Option without value: " + option);
        }
        /*
         * Do not use the lower case name as value,
         * because the case makes sense for example for regexps.
         */
        int valIdx = firstEq + 1; // string value
        String name = option.substring(0, firstEq);
        String value = option.substring(valIdx);
        storeOption(name.toLowerCase(), value);
    }

    /**
     * Stores an option with a value.
     * If the option name is known as repeatable,
     * then it will be stored in an ArrayList,
     * otherwise the value will be overwritten
     * by a consecutive store.
     *
     * @param name String   the name of the option
     * @param value String  the value of the option
     */
    private void storeOption(String name, String value) {
        // Names are always stored in lower case; repeatable options keep every value in order,
        // others keep the last one.
        String key = name.toLowerCase();
        if (repeatableOptions.contains(key)) {
            List list = (List)options.get(key);
            if (list == null) {
                list = new ArrayList();
                options.put(key, list);
            }
            list.add(value);
        } else {
            options.put(key, value);
        }
    }

    public boolean getBoolValue(String name, boolean defaul) {
        String val = getStringValue(name);
        if (val == null) {
            return defaul;
        }
        // Only y/Y/n/N are accepted; any other value throws IllegalArgumentException.
        return getBooleanValue(name, val, defaul);
    }

    /**
     * Convenience method
     * allowing only y/Y/n/N for yes/no.
     *
     * @param name String - the name to be displayed in exception
     * @param value String
     * @param defaul boolean
     *
     * @return boolean
     */
    public static boolean getBooleanValue(final String name,
                                          final String value, boolean defaul) {
        if (value == null) {
            return defaul;
        }
        if (value.equalsIgnoreCase("y")) {
            return true;
        } else if (value.equalsIgnoreCase("n")) {
            return false;
        }
        throwBadOptionValueException(value.toCharArray(), name);
        return false; // never reached
    }

    /**
     * Gets the value for the option with the name.
     * Possible ways to use this method:
     * <ul>
     * <li>Getting the value of the option by name
     * <li>Test whether an option is in the string
     * <li>Test whether an option is in the string and if has value
     * </ul>
     *
     * The name is case insensitive.<br>
     *
     * @return char[]
     *     Returns null if there is no such option in the options string
     *     and can return a non-null value of length 0 if option exists and has no value.
     */
    public char[] getValue(String name) {
        // A repeatable option holds a list, so this cast throws ClassCastException for it; use
        // getValueList instead.
        String ret = (String)options.get(name.toLowerCase());
        if (ret == null) {
            return null;
        }
        return ret.toCharArray();
    }

    public String getStringValue(String name) {
        return (String)options.get(name.toLowerCase());
    }

    /**
     * Gets the int value of the option.
     * If there is no such option, then the defaul value will be returned.
     * If there is a value and can not be converted, then
     * <code>NumberFormatException</code> will be thrown.
     */
    public int getIntValue(String name, int defaul) {
        int ret = defaul;
        String val = getStringValue(name);
        if (val != null) {
            // A non-numeric value throws NumberFormatException instead of returning the default.
            ret = Integer.parseInt(val);
        }
        return ret;
    }

    /**
     * Sets the inserted key to the inserted string value,
     * overwriting any appearance of that key.
     * If the name is a repeatable option, then throws
     * <code>IllegalArgumentException</code>.
     */
    public void setOptionValue(String name, String value) {
        String key = name.toLowerCase();
        if (repeatableOptions.contains(key)) {
            throw new IllegalArgumentException(name + " is repeatable");
        }
        options.put(key, value);
    }

    /**
     * Key is case insensitive.
     */
    public void removeOption(String key) {
        options.remove(key.toLowerCase());
    }

    /**
     * Iterator over the option names.
     *
     * @return Iterator
     *  All option names.
     */
    public Iterator optionNames() {
        return options.keySet().iterator();
    }

    /**
     * Adds a repeatable option. This method can be used
     * to register repeatable options which are not specified
     * in the constructor of this class.
     *
     * @param name String   not null
     */
    public void addRepeatableOption(String name) {
        repeatableOptions.add(name.toLowerCase());
    }

    /**
     * Gets the values of a repeatable option.
     *
     * @param key String - must be registered as repeatable
     *
     * @return ArrayList  contains String values of the repeatable option.
     */
    public ArrayList getValueList(String key) {
        String repeatable = key.toLowerCase();

        if (repeatableOptions.contains(repeatable)) {
            // Returns null when a repeatable option was registered but never given.
            return (ArrayList)options.get(repeatable);
        } else {
            throw new IllegalArgumentException(repeatable +
                                               " is not a repeatable option");
        }
    }

    /**
     * Recreates an options string for further parsing.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("sep=").append(separator).append(" ");
        for (Iterator it = options.keySet().iterator(); it.hasNext(); ) {
            String key = (String)it.next();
            Object val = options.get(key);
            // Repeatable options hold lists: each value is written as an option of its own.
            List vals = (val instanceof List) ? (List)val : Collections.singletonList(val);
            for (int i = 0; i < vals.size(); i++) {
                // A trailing separator is appended after the last option.
                sb.append(key).append(keyValueSeparator).append(vals.get(i)).
                    append(separator);
            }
        }
        return sb.toString();
    }

    public static void throwBadOptionValueException( final char[] value, final String name) {
        throw new IllegalArgumentException(
            "Value '" + new String(value) + "' for option '" + name + "'");
    }

    public static void main(String[] args) {
        String[] knowns = new String[]{
            "JCHEMPROPERTIESTABLE",
            "TABLESPACE",
            "STORAGE",
            "DEBUGLEVEL",
            "ABSOLUTESTEREO",
            "FP_SIZE",
            "FP_BIT",
            "PAT_LENGTH",
            "STD_CONFIG",
            "REGENERATETABLE",
            "BUILDTYPE",
            "PASSWORD",
            "STRUCTURALFP_CONFIG",
            "HALTONBADFORMAT",
            "TABLETYPE",
            "AUTOCALCCT"
        };
        String[] rep = new String[]{
            "AUTOCALCCT",
        };
        String optstr = "sep=! autoCalcCt=numeric(30,15);logp()!autoCalcCt=numeric(10,0);rotatableBondCount()!autoCalcCt=numeric(30,15);pKa(\"acidic\",\"2\")!JCHEMPROPERTIESTABLE=JCHEMPROPERTIES!tableType=anyStructures";

        CxOptions op = new CxOptions(knowns,rep,optstr, ",", '=');

        ArrayList list = op.getValueList("AUTOCALCCT");
        if (list != null) {
            list.toArray(new String[list.size()]);
        }
    }

    public static void log(char[] value) {
        if (value == null) {
            System.out.println("null");
        } else {
            System.out.println(new String(value));
        }
    }

    public static void log(boolean value) {
        System.out.println(value);
    }
}
