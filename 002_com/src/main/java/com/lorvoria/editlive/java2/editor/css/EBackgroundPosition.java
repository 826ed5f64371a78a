package com.lorvoria.editlive.java2.editor.css;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import java.lang.reflect.Field;

/**
 * This handles background position.
 *
 */
public class EBackgroundPosition {

    /**
     * The lorvoria logger.
     */
    private final static Log log = LogFactory.getLog(
        "com.lorvoria.editlive.java2.editor.parser.EBackgroundPosition");

    /**
     * The Class definition for CSS$BackgroundPosition instances.
     * Obtained through reflection on the Background Position subclass
     */
    private static Class BACKGROUND_POSITION_CLASS;

    /**
     * The field definition for accessing the value for Background Position
     * instances
     */
    private static Field H_POSITION_FIELD;

    /**
     * The field definition for accessing the value for Background Position
     * instances
     */
    private static Field V_POSITION_FIELD;

    /**
     * The field definition for accessing the relative value for Background
     * Position instances
     */
    private static Field RELATIVE_FIELD;

    /**
     * horizontal position for the <code>BACKGROUND_POSITION_CLASS</code>
     */
    private float hPosition;

    /**
     * vertical position for the <code>BACKGROUND_POSITION_CLASS</code>
     */
    private float vPosition;

    /**
     * The relative field for the <code>BACKGROUND_POSITION_CLASS</code>
     */
    private short relative;

    static Class cssClass;

    /**
     * static initializer which obtains <code>BACKGROUND_POSITION_CLASS</code>
     * reflectively from CSS
     */
    static {
        try {
            // The nested class is found by name suffix among CSS's declared classes. If none
            // matches, the getDeclaredField call below throws and the catch leaves the class null.
            Class[] cssContents = (cssClass != null ? cssClass : (cssClass = classForName("javax.swing.text.html.CSS"))).getDeclaredClasses();
            for (int i = 0; i < cssContents.length; i++) {
                if (cssContents[i].getName().endsWith("BackgroundPosition")) {
                    BACKGROUND_POSITION_CLASS = cssContents[i];
                    break;
                }
            }

            // The private fields are made accessible once here and read on every parse.
            H_POSITION_FIELD = BACKGROUND_POSITION_CLASS.getDeclaredField("horizontalPosition");
            H_POSITION_FIELD.setAccessible(true);
            V_POSITION_FIELD = BACKGROUND_POSITION_CLASS.getDeclaredField("verticalPosition");
            V_POSITION_FIELD.setAccessible(true);
            RELATIVE_FIELD = BACKGROUND_POSITION_CLASS.getDeclaredField("relative");
            RELATIVE_FIELD.setAccessible(true);
        } catch (Exception e) {
            log.error("Failed to get CSS.LengthValue class.", e);
            // When setup fails the class stays null. Then no value's class matches it, and every
            // parse returns null.
            BACKGROUND_POSITION_CLASS = null;
        }

    }

    /**
     * Constructor for EBackgroundPosition objects - private - not
     * instantiable by anyone but this class
     */
    private EBackgroundPosition() {
    }

    /**
     * Given a CSS attribute value, converts it into a EBackgroundPosition object.
     *
     * @param val A CSS attribute value.
     * @return The equivalent EBackgroundPosition object, representing all of the values
     * that this user can retrieve.
     */
    public static EBackgroundPosition parseCSSValue(Object val) {
        if (val == null) {
            return null;
        }

        // reflectively parse the values of the CSS class
         if (val.getClass() == BACKGROUND_POSITION_CLASS) {
            try {
                EBackgroundPosition p = new EBackgroundPosition();

                p.hPosition = H_POSITION_FIELD.getFloat(val);
                p.vPosition = V_POSITION_FIELD.getFloat(val);
                p.relative = RELATIVE_FIELD.getShort(val);

                return p;
            }
            catch (Exception e) {
                log.debug("Failed to use reflection to get length value.", e);
            }
        }

        // This is reached both for a value of another type and when reading the fields fails.
        log.error("Unknown type for background position.");
        return null;
    }

    /**
     * Gets the position in percent or pixels.
     *
     * @return position in percent or pixels.
     */
    public float getHorizontalPosition() {
        return hPosition;
    }

    /**
     * Gets the position in percent or pixels.
     *
     * @return position in percent or pixels.
     */
    public float getVerticalPosition() {
        return vPosition;
    }

    /**
     * returns true is the horizontal position is relative to the Length
     *
     * @return true is the horizontal position is relative to the Length
     */
    public boolean isHorizontalPositionRelativeToSize() {
        // The relative flags are packed into bits of one short: 1 for horizontal relative to size,
        // 2 for horizontal relative to font size, 4 for vertical relative to size, 8 for vertical
        // relative to font size. For example, relative = 5 sets both size flags.
        return ((relative & 1) == 1);
    }

    /**
     * returns true is the horizontal position is relative to the font size
     *
     * @return true is the horizontal position is relative to the font size
     */
    public boolean isHorizontalPositionRelativeToFontSize() {
        return ((relative & 2) == 2);
    }

    /**
     * returns true is the vertical position is relative to the Length
     *
     * @return true is the vertical position is relative to the Length
     */
    public boolean isVerticalPositionRelativeToSize() {
        return ((relative & 4) == 4);
    }

    /**
     * returns true is the vertical position is relative to the font size
     *
     * @return true is the vertical position is relative to the font size
     */
    public boolean isVerticalPositionRelativeToFontSize() {
        return ((relative & 8) == 8);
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
