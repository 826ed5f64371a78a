package com.lorvoria.editlive.java2.editor.views.border;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.css.EColorValue;
import com.lorvoria.editlive.java2.editor.css.ELengthValue;

import java.awt.Color;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;

/**
 * Holds the general and per-side border style, width and color. -1 (null for colors) means unset.
 * The getBorderX methods resolve a value from the side's own value, then the general value, then a
 * default.
 */
public class BorderAttributes implements SwingConstants {
    private static final Log log = LogFactory
        .getLog("com.lorvoria.editlive.java2.editor.views.BorderAttributes");

    protected int borderWidth = -1;
    protected Color borderColor = null;
    protected int borderStyle = -1;

    protected Color bottomColor = null;
    protected Color leftColor = null;
    protected Color rightColor = null;
    protected Color topColor = null;

    protected int bottomStyle = -1;
    protected int leftStyle = -1;
    protected int rightStyle = -1;
    protected int topStyle = -1;

    protected int bottomWidth = -1;
    protected int leftWidth = -1;
    protected int rightWidth = -1;
    protected int topWidth = -1;

    private Insets margin = new Insets(0, 0, 0, 0);
    private Insets padding = new Insets(0, 0, 0, 0);

    protected int _dWidth = -1;
    protected int _dStyle = -1;
    protected Color _dColor = null;

    protected void reset() {
        borderStyle = -1;
        borderWidth = -1;
        borderColor = null;

        leftStyle = -1;
        leftWidth = -1;
        leftColor = null;

        rightStyle = -1;
        rightWidth = -1;
        rightColor = null;

        topStyle = -1;
        topWidth = -1;
        topColor = null;

        bottomStyle = -1;
        bottomWidth = -1;
        bottomColor = null;

        getMargin().top = 0;
        getMargin().bottom = 0;
        getMargin().left = 0;
        getMargin().right = 0;
        getPadding().top = 0;
        getPadding().bottom = 0;
        getPadding().left = 0;
        getPadding().right = 0;
    }

    /*
     * Retrieves the paint style of the border on the given side. This
     * attempts to use a specific style, then defaults to a general border
     * style, and finally defaults to none (0).
     * @return The style of the border.
     */
    protected int getBorderStyle(int style) {
        if (style != -1) {
            return style;

        } else if (borderStyle != -1) {
            return borderStyle;

        } else {
            return 0;
        }
    }

    /*
     * Retrieves the width of the border on the given side. This attempts to
     * use a specific width, then defaults to a general border width, and
     * finally defaults to zero.
     */
    public int getBorderWidth() {
        // Passing -1 returns the general border width, or 0 when that is unset.
        return getBorderWidth(-1);
    }

    /*
     * Retrieves the width of the border on the given side. This attempts to
     * use a specific width, then defaults to a general border width, and
     * finally defaults to zero.
     */
    protected int getBorderWidth(int width) {
        if (width != -1) {
            return width;

        } else if (borderWidth != -1) {
            return borderWidth;

        } else {
            return 0;
        }
    }

    /*
     * Retrieves the color of the border on the given side. This attempts to
     * use a specific color, then defaults to a general border color, and
     * finally defaults to black.
     */
    protected Color getBorderColor(Color color) {
        if (color != null) {
            return color;

        } else if (borderColor != null) {
            return borderColor;

        } else {
            return Color.black;
        }
    }

    /*
     * Using the toString method of the value, determines the value of a
     * BORDER_X_STYLE attribute and converts it to its numeric style code,
     * or -1 if it is not recognised.
     */
    protected int getStyle(Object val) {
        // Keywords must match exactly and are case-sensitive. "none" maps to 0, the same default
        // getBorderStyle falls back to. Unknown keywords give -1 so parseShorthandBorder can try
        // the token as a width or color.
        if (val == null) {
            return -1;
        }

        val = val.toString();

        if (val.equals("dashed")) {
            return 1;

        } else if (val.equals("dotted")) {
            return 3;

        } else if (val.equals("double")) {
            return 4;

        } else if (val.equals("groove")) {
            return 5;

        } else if (val.equals("hidden")) {
            return 6;

        } else if (val.equals("inset")) {
            return 7;

        } else if (val.equals("none")) {
            return 0;

        } else if (val.equals("outset")) {
            return 2;

        } else if (val.equals("ridge")) {
            return 8;

        } else if (val.equals("solid")) {
            return 9;

        } else {
            return -1;
        }
    }

    /*
     * Converts a BORDER_X_COLOR attribute to a Color object.
     */
    public static Color getColor(Object val) {
        return EColorValue.parseCSSValue(val);
    }

    /*
     * Converts a BORDER_X_WIDTH attribute to an int value.
     */
    public static int getWidth(Object obj) {
        // An empty value is treated as unset. The cast truncates fractional lengths, so 1.9
        // becomes 1.
        if (obj == null || obj.equals("")) {
            return -1;
        }

        ELengthValue val = ELengthValue
            .parseCSSValue(obj);

        if (val != null) {
            return (int) val.getValue();

        } else {
            return -1;
        }
    }

    /*
     * Attempts to parse a shorthand BORDER attribute, so it can get the
     * style, width, and color. These can be specified in any order,
     * and this method will work out which were set and which weren't.
     *
     * @param cssBorderValue - The full css string for the border. Eg. 1px solid black
     */
    public void parseShorthandBorderValue(String cssBorderValue) {
        // Only the parts found in the shorthand overwrite the general fields; missing parts keep
        // their earlier values. If parsing throws, the general fields are left unchanged.
        try {
            parseShorthandBorder(cssBorderValue);

            if (_dStyle != -1) {
                borderStyle = _dStyle;
            }

            if (_dWidth != -1) {
                borderWidth = _dWidth;
            }

            if (_dColor != null) {
                borderColor = _dColor;
            }

        } catch (Exception e1) {
            log.debug("An exception occurred while parsing the border attribute.", e1);
        }
    }

    /*
     * Parses the shorthand BORDER attribute value and assigns the color,
     * width, and style values to _dColor, _dWidth, and _dStyle respectively.
     * If any of these attributes were not defined, their value is set to the
     * default (null and -1).
     */
    protected void parseShorthandBorder(String border) {
        // Initialise defaults
        _dStyle = -1;
        _dWidth = -1;
        _dColor = null;

        if (border == null || border.equals("")) {
            return;
        }

        StringTokenizer st = new StringTokenizer(border);

        while (st.hasMoreElements()) {
            String val = st.nextToken();

            // The tokenizer splits rgb(...) at its spaces. Following tokens are joined without
            // spaces until one ends with ")", so "rgb(1, 2, 3)" becomes "rgb(1,2,3)". If no token
            // closes it, the rest of the string is consumed.
            if (val.startsWith("rgb(") && !val.endsWith(")")) {
                while (st.hasMoreElements()) {
                    String nextVal = st.nextToken();

                    val = val + nextVal;

                    if (nextVal.endsWith(")")) {
                        break;
                    }
                }
            }

            // Each token is tried as a style, then a width, then a color, in that order. A later
            // token of the same kind overrides an earlier one.
            int style = getStyle(val);

            if (style != -1) {
                _dStyle = style;

                continue;
            }

            int width = getWidth(val);

            if (width != -1) {
                _dWidth = width;

                continue;
            }

            Color color = getColor(val);

            if (color != null) {
                _dColor = color;
            }
        }
    }

    /*
     * Parses the shorthand BORDER_X_STYLE attribute and retrieves the border
     * style values.
     */
    protected void parseShorthandBorderStyle(Object style) {
        if (style == null || style.equals("")) {
            return;
        }

        String border = style.toString();
        String[] styles = border.split(" ");

        // One to four values follow the CSS order top, right, bottom, left. Any other count leaves
        // every side unchanged. split(" ") keeps empty entries for repeated spaces; these change
        // the count and map to -1.
        switch (styles.length) {
            case 1:
                leftStyle = bottomStyle = rightStyle = topStyle = getStyle(styles[0]);
                break;

            case 2:
                topStyle = bottomStyle = getStyle(styles[0]);
                rightStyle = leftStyle = getStyle(styles[1]);
                break;

            case 3:
                topStyle = getStyle(styles[0]);
                rightStyle = leftStyle = getStyle(styles[1]);
                bottomStyle = getStyle(styles[2]);
                break;

            case 4:
                topStyle = getStyle(styles[0]);
                rightStyle = getStyle(styles[1]);
                bottomStyle = getStyle(styles[2]);
                leftStyle = getStyle(styles[3]);
                break;
        }
    }

    /*
     * Parses the shorthand BORDER_X_WIDTH attribute and retrieves the border
     * width values.
     */
    protected void parseShorthandBorderWidth(Object style) {
        if (style == null || style.equals("")) {
            return;
        }

        String border = style.toString();
        String[] widths = border.split(" ");

        // Same value-count rules as the style shorthand. Empty entries give -1.
        switch (widths.length) {
            case 1:
                bottomWidth = leftWidth = rightWidth = topWidth = getWidth(widths[0]);
                break;

            case 2:
                topWidth = bottomWidth = getWidth(widths[0]);
                rightWidth = leftWidth = getWidth(widths[1]);
                break;

            case 3:
                topWidth = getWidth(widths[0]);
                rightWidth = leftWidth = getWidth(widths[1]);
                bottomWidth = getWidth(widths[2]);
                break;

            case 4:
                topWidth = getWidth(widths[0]);
                rightWidth = getWidth(widths[1]);
                bottomWidth = getWidth(widths[2]);
                leftWidth = getWidth(widths[3]);
                break;
        }
    }

    /*
     * Parses the shorthand BORDER_X_COLOR attribute and retrieves the border
     * colors.
     */
    protected void parseShorthandBorderColor(Object style) {
        if (style == null || style.equals("")) {
            return;
        }

        String color = style.toString();
        String[] colors = color.split(" ");

        // Same value-count rules as the style shorthand. Colors are parsed by EColorValue.
        switch (colors.length) {
            case 1:
                leftColor = bottomColor = rightColor = topColor = getColor(colors[0]);
                break;

            case 2:
                topColor = bottomColor = getColor(colors[0]);
                rightColor = leftColor = getColor(colors[1]);
                break;

            case 3:
                topColor = getColor(colors[0]);
                rightColor = leftColor = getColor(colors[1]);
                bottomColor = getColor(colors[2]);
                break;

            case 4:
                topColor = getColor(colors[0]);
                rightColor = getColor(colors[1]);
                bottomColor = getColor(colors[2]);
                leftColor = getColor(colors[3]);
                break;
        }
    }

    /**
     * Returns the live Insets. Callers mutate it in place, and reset zeroes it the same way.
     */
    public Insets getPadding() {
        return padding;
    }

    public Insets getMargin() {
        return margin;
    }
}
