package com.lorvoria.editlive.java2.editor.css;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Helper class providing access to the percentage and span of the
 * <code>LengthValue</code> class nested in Swing's CSS class.
 */
public class ELengthValue
{
    /**
     * The logger name places this class in the parser package rather than its own, so log
     * configuration must target that name.
     */
    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.parser.ELengthValue");

    private static Class cssClass;
    private static Class LENGTH_VALUE_CLASS;
    private static Field PERCENTAGE_FIELD;
    private static Field SPAN_FIELD;

    /**
     * Runs once per class load; any reflection failure is logged and leaves the fields unusable
     * rather than failing class initialisation.
     */
    static
    {
        try
        {
            if (cssClass == null)
                cssClass = loadClass("javax.swing.text.html.CSS");

            Class[] classes = cssClass.getDeclaredClasses();
            for (int i = 0; i < classes.length; i++)
            {
                // Matches on the name suffix because nested class names are reported as
                // "javax.swing.text.html.CSS$LengthValue".
                if (classes[i].getName().endsWith("LengthValue"))
                {
                    LENGTH_VALUE_CLASS = classes[i];
                    break;
                }
            }

            // If no nested class matched, LENGTH_VALUE_CLASS is null here and this throws, landing
            // in the catch below.
            PERCENTAGE_FIELD = LENGTH_VALUE_CLASS.getDeclaredField("percentage");
            // The fields are private to Swing, so access must be opened before get() is called in
            // parseCSSValue.
            PERCENTAGE_FIELD.setAccessible(true);

            SPAN_FIELD = LENGTH_VALUE_CLASS.getDeclaredField("span");
            SPAN_FIELD.setAccessible(true);
        }
        catch (Exception e)
        {
            log.error("Failed to get CSS.LengthValue class.", e);
            // Leaving this null makes the class-equality test in parseCSSValue fail for every
            // value, so text parsing is always used.
            LENGTH_VALUE_CLASS = null;
        }
    }

    boolean percentage;
    float span;

    /**
     * Cached text from parsing; cleared by add() so toString() renders the summed span instead of
     * stale text.
     */
    String svalue = null;

    /**
     * Return the length represented by this attribute. If this length is
     * a percentage, it is projected onto a base length of 0.
     *
     * @return the length as a float
     */
    public float getValue()
    {
        return getValue(0f);
    }

    /**
     * Return the length represented by this attribute. If this length is
     * a percentage, then this gives the length at the given base length.
     *
     * @param baseLength length to project to if this is a percentage value
     *          (note this is ignored if a regular pixel length)
     * @return the length as a float
     */
    public float getValue(float baseLength)
    {
        // Percentages are stored as fractions, so 0.5 with a base of 200 gives 100.
        if (percentage)
            return span * baseLength;
        else
            return span;
    }

    /**
     * Called to add a value to this value.
     * @param value parsed CSS Length Value or CSS Value
     */
    public void add(Object value)
    {
        svalue = null;
        ELengthValue val = parseCSSValue(value);
        if (val == null)
        {
            log.debug("Failed to parse: " + value);
            return;
        }
        // Only like units are summed; adding a percentage to a pixel length, or the reverse,
        // leaves this value unchanged.
        if (isPercentage() == val.isPercentage())
        {
            span += val.span;
        }
        else
            log.debug("Mismatch of percentages.");
    }

    public String toString()
    {
        if (svalue != null)
            return svalue;
        if (isPercentage())
        {
            // Truncates rather than rounds: a span of 0.333 renders as "33%".
            return ((int) (span * 100)) + "%";
        }
        else
            return String.valueOf(span);
    }

    /**
     * Returns true of this value is in percentage terms.
     * @return true if a percentage
     */
    public boolean isPercentage()
    {
        return percentage;
    }

    /**
     * Parse out the given CSS length value and return as an ELengthValue object.
     * @param val CSS value
     * @return CSS Length Value.
     */
    public static ELengthValue parseCSSValue(Object val)
    {
        if (val == null)
            return null;

        // Check to see if we have an exact class instance.
        if (val.getClass() == LENGTH_VALUE_CLASS)
        {
            try
            {
                ELengthValue lv = new ELengthValue();
                lv.percentage = ((Boolean) PERCENTAGE_FIELD.get(val)).booleanValue();
                lv.span = ((Float) SPAN_FIELD.get(val)).floatValue();

                return lv;
            }
            catch (Exception e)
            {
                log.debug("Failed to use reflection to get length value.", e);
                // Fall through and use txt parsing method below.
            }
        }

        String value = val.toString();
        ELengthValue lv;

        // First we check length.
        try {
            String pxValue = value;
            // Plain numbers and "px" values are taken as-is without the 1.3 scale LengthUnit
            // applies to "px", so "10px" yields 10.
            if (value.endsWith("px"))
                pxValue = value.substring(0, value.length() - 2);
            float absolute = Float.valueOf(pxValue).floatValue();
            lv = new ELengthValue();
            lv.span = absolute;
        } catch ( NumberFormatException nfe ) {
            // Ok not absolute. Check the units for this value.
            LengthUnit	lu = new LengthUnit(value, (short)10, 0.0f);

            switch( lu.type ) {
            case 0: // absolute length
                lv = new ELengthValue();
                // Negative absolute lengths are clamped to 0; "2in" yields 144.
                lv.span = Math.max(0, lu.value);
                break;

            case 1: // percentage
                lv = new ELengthValue();
                // Percentages are clamped to the range 0 to 1, so "150%" becomes 1.0 and "-5%"
                // becomes 0.
                lv.span = Math.max(0, Math.min(1, lu.value));
                lv.percentage = true;
                break;

            default:
                return null;
            }
        }

        // Every successful text parse keeps the source text, so toString() echoes the input until
        // add() is called.
        lv.svalue = value;
        return lv;
    }

    /**
     * Parses an HTML length attribute value; "#DEFAULT" is treated as 1.
     * @param value value to parse a HTML style attribute for
     * @return ELengthValue object that represents the attribute
     */
    public static ELengthValue parseHTMLValue(String value)
    {
        // Throws NullPointerException on null input, unlike parseCSSValue.
        if (value.equals("#DEFAULT"))
        {
            value = "1";
        }
        return parseCSSValue(value);
    }

    /**
     * Parsed CSS length: a value and a type code (0 absolute, 1 percentage,
     * 2 larger/smaller, 3 em/ex, otherwise the default type).
     */
    static class LengthUnit {

        /**
         * A mapping between CSS unit names and their scale factors
         */
        static Hashtable lengthMapping = new Hashtable(6);

        short type;
        float value;

        static {
            lengthMapping.put("pt",Float.valueOf("1.0"));
            lengthMapping.put("px",Float.valueOf("1.3"));
            lengthMapping.put("mm",Float.valueOf("2.83464"));
            lengthMapping.put("cm",Float.valueOf("28.3464"));
            lengthMapping.put("pc",Float.valueOf("12.0"));
            lengthMapping.put("in",Float.valueOf("72.0"));
        }

        private LengthUnit(String value, short defaultType,
                   float defaultValue) {
            parse(value, defaultType, defaultValue);
        }

        /**
         * A later branch can overwrite an earlier one: "5%" is set to type 1, then the
         * two-character suffix "5%" fails the lookups and Float.valueOf("5%") throws, so the
         * percentage result stands.
         */
        void parse(String value, short defaultType, float defaultValue) {
            type = defaultType;
            this.value = defaultValue;

            int slen = value.length();
            if (slen > 0 && value.charAt(slen - 1) == '%') {
                // a percentage value
                try {
                    this.value = (Float.valueOf(value.substring(0, slen - 1)).
                        floatValue())/100.0f;
                    type = 1;
                } catch (NumberFormatException nfe) {
                    if ( log.isTraceEnabled() )
                        log.trace("Failed to parse length value: " + nfe.getMessage());
                }
            }
            // Any string of two or more characters reaches this block, including ones already
            // handled as percentages above.
            if (slen >= 2) {
                String units = value.substring(slen-2, slen);
                Float scale = (Float)lengthMapping.get(units);
                if (scale != null) {
                    try {
                        // If the prefix is not a number, value and type keep whatever was set
                        // earlier, possibly the defaults.
                        this.value = Float.valueOf(value.substring(0, slen - 2)).floatValue()
                            * scale.floatValue();
                        type = 0;
                    } catch (NumberFormatException nfe) {
                        if ( log.isTraceEnabled() )
                            log.trace("Failed to parse length value: " + nfe.getMessage());
                    }
                } else if (units.equals("em") || units.equals("ex")) {
                    try {
                        this.value = Float.valueOf(value.substring(0, slen - 2)).floatValue();
                        type = 3;
                    } catch (NumberFormatException nfe) {
                        if ( log.isTraceEnabled() )
                            log.trace("Failed to parse length value: " + nfe.getMessage());
                    }
                } else if (value.equals("larger")) {
                    // "larger" and "smaller" carry a relative step of plus or minus 2 rather than
                    // a length.
                    this.value = 2.0f;
                    type = 2;
                } else if (value.equals("smaller")) {
                    this.value = -2.0f;
                    type = 2;
                } else {
                    try {
                        this.value = Float.valueOf(value).
                            floatValue();
                        type = 0;
                    } catch (NumberFormatException nfe) {
                        if ( log.isTraceEnabled() )
                            log.trace("Failed to parse length value: " + nfe.getMessage());
                    }
                }
            } else if (slen > 0) {
                try {
                    this.value = Float.valueOf(value).floatValue();
                    type = 0;
                } catch (NumberFormatException nfe) {
                    if ( log.isTraceEnabled() )
                        log.trace("Failed to parse length value: " + nfe.getMessage());
                }
            }
        }

        public String toString() {
            return type + " " + value;
        }
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an Error so callers need no throws clause;
            // initCause keeps the original.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
