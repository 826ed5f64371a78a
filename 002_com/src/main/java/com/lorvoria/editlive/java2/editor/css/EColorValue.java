package com.lorvoria.editlive.java2.editor.css;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Converts CSS color values into Color objects.
 */
public class EColorValue {
    /**
     * The lorvoria logger.
     */
    private final static Log log = LogFactory.getLog(
        "com.lorvoria.editlive.java2.editor.parser.EColorValue");

    /**
     * The Class definition for CSS$ColorValue instances.
     * Obtained through reflection on the Color Value subclass
     */
    private static Class COLOR_VALUE_CLASS;

    /**
     * The field definition for accessing the value for Color Value instances
     */
    private static Field VALUE_FIELD;

    /**
     * The method definition for creating an instance of color from a string
     */
    private static Method STRING_TO_COLOR;

    static Class stringClass, cssClass;

    /**
     * static initializer which obtains <code>COLOR_VALUE_CLASS</code> reflectively
     * from CSS
     */
    static {
        try {
            // As with background position, the nested class is found by name suffix. A failure
            // here does not stop the stringToColor lookup below, which has its own try.
            Class[] cssContents = (cssClass != null ? cssClass : (cssClass = classForName("javax.swing.text.html.CSS"))).getDeclaredClasses();
            for (int i = 0; i < cssContents.length; i++) {
                if (cssContents[i].getName().endsWith("ColorValue")) {
                    COLOR_VALUE_CLASS = cssContents[i];
                    break;
                }
            }

            // The colour is read from the private field "c" of the CSS colour value class.
            VALUE_FIELD = COLOR_VALUE_CLASS.getDeclaredField("c");
            VALUE_FIELD.setAccessible(true);
        } catch (Exception e) {
            log.error("Failed to get CSS.LengthValue class.", e);
            COLOR_VALUE_CLASS = null;
        }

        try {
            STRING_TO_COLOR = (cssClass != null ? cssClass : (cssClass = classForName("javax.swing.text.html.CSS"))).
                getDeclaredMethod("stringToColor",
                    stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));

            STRING_TO_COLOR.setAccessible(true);
        } catch (Exception e) {
            log.error("Failed to get CSS.stringToColor class.", e);
            STRING_TO_COLOR = null;
        }

    }

    /**
     * Cannot obtain instance easily, only by subclasses
     */
    protected EColorValue() {}

    /**
     * Given a CSS attribute value, converts it into a Color object
     * representing the same color.
     *
     * @param val A CSS attribute value.
     * @return The equivalent color
     */
    public static Color parseCSSValue(Object val) {
        if (val == null) {
            return null;
        }

        // Read the color directly from a CSS ColorValue
        if (val.getClass() == COLOR_VALUE_CLASS) {
            try {
                return (Color) VALUE_FIELD.get(val);
            } catch (Exception e) {
                log.error("Failed to retrieve color value.", e);
                return null;
            }
        } else {    // Try to convert a string to a color
            try {
                // This is a static method, hence the null target. If the lookup failed in the
                // static block, the null method throws here, which is logged and gives null.
                Color c = (Color)STRING_TO_COLOR.invoke(null, val.toString());
                return c;
            } catch (Exception e) {
                log.error("Failed to convert string to color.", e);
            }
        }
        return null;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(x);
            throw error;
        }
    }
}
