package obnotia.administration.editors;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Turns the character attributes of a run of text into the HTML the writers emit: bold, italic,
 * underline, strike-through, superscript and subscript become the b, i, u, strike, sup and sub
 * tags, font family, size and colour become a font tag, other CSS attributes a style attribute.
 * Everything else is copied unchanged.
 */
public class AttributeSetTranslator {

    /** Filled by convertToHTML when the caller passes no set of its own. */
    MutableAttributeSet convAttr = new SimpleAttributeSet();
    /** A second set, for results that must outlive the next call made without a set. */
    MutableAttributeSet oConvAttr = new SimpleAttributeSet();

    /** HTML font sizes 1 to 7 in points, as the font chooser lists them. */
    static final int[] HTML_FONT_SIZES = {8, 10, 12, 14, 18, 24, 36};

    /**
     * Converts from into to (emptied first) and returns to; null when from is null.
     */
    public AttributeSet convertToHTML(AttributeSet from, MutableAttributeSet to) {
        if (from == null) {
            return null;
        }
        if (to == null) {
            to = convAttr;
        }
        to.removeAttributes(to);
        SimpleAttributeSet fontAttrs = new SimpleAttributeSet();
        StringBuffer style = new StringBuffer();

        for (Enumeration names = from.getAttributeNames(); names.hasMoreElements(); ) {
            Object name = names.nextElement();
            Object value = from.getAttribute(name);
            String text = value == null ? "" : value.toString().toLowerCase();

            if (name == CSS.Attribute.FONT_WEIGHT || name == StyleConstants.Bold) {
                if (text.equals("bold") || text.equals("true") || isNumberAtLeast(text, 700)) {
                    addTag(to, HTML.Tag.B);
                }
            } else if (name == CSS.Attribute.FONT_STYLE || name == StyleConstants.Italic) {
                if (text.equals("italic") || text.equals("true")) {
                    addTag(to, HTML.Tag.I);
                }
            } else if (name == CSS.Attribute.TEXT_DECORATION) {
                if (text.indexOf("underline") >= 0) {
                    addTag(to, HTML.Tag.U);
                }
                if (text.indexOf("line-through") >= 0) {
                    addTag(to, HTML.Tag.STRIKE);
                }
            } else if (name == StyleConstants.Underline) {
                if (text.equals("true")) {
                    addTag(to, HTML.Tag.U);
                }
            } else if (name == StyleConstants.StrikeThrough) {
                if (text.equals("true")) {
                    addTag(to, HTML.Tag.STRIKE);
                }
            } else if (name == CSS.Attribute.VERTICAL_ALIGN) {
                if (text.indexOf("sup") >= 0) {
                    addTag(to, HTML.Tag.SUP);
                } else if (text.indexOf("sub") >= 0) {
                    addTag(to, HTML.Tag.SUB);
                }
            } else if (name == StyleConstants.Superscript) {
                if (text.equals("true")) {
                    addTag(to, HTML.Tag.SUP);
                }
            } else if (name == StyleConstants.Subscript) {
                if (text.equals("true")) {
                    addTag(to, HTML.Tag.SUB);
                }
            } else if (name == CSS.Attribute.FONT_FAMILY || name == StyleConstants.FontFamily) {
                fontAttrs.addAttribute(HTML.Attribute.FACE, value.toString());
            } else if (name == CSS.Attribute.FONT_SIZE) {
                fontAttrs.addAttribute(HTML.Attribute.SIZE, value.toString());
            } else if (name == StyleConstants.FontSize) {
                fontAttrs.addAttribute(HTML.Attribute.SIZE, String.valueOf(getHTMLFontSize(((Number) value).intValue())));
            } else if (name == CSS.Attribute.COLOR) {
                fontAttrs.addAttribute(HTML.Attribute.COLOR, value.toString());
            } else if (name == StyleConstants.Foreground) {
                fontAttrs.addAttribute(HTML.Attribute.COLOR, toHex((Color) value));
            } else if (name instanceof CSS.Attribute) {
                if (style.length() > 0) {
                    style.append("; ");
                }
                style.append(name).append(": ").append(value);
            } else {
                to.addAttribute(name, value);
            }
        }
        if (fontAttrs.getAttributeCount() > 0) {
            to.addAttribute(HTML.Tag.FONT, fontAttrs);
        }
        if (style.length() > 0) {
            to.addAttribute(HTML.Attribute.STYLE, style.toString());
        }
        return to;
    }

    private static void addTag(MutableAttributeSet to, HTML.Tag tag) {
        if (!to.isDefined(tag)) {
            to.addAttribute(tag, SimpleAttributeSet.EMPTY);
        }
    }

    private static boolean isNumberAtLeast(String text, int min) {
        try {
            return Integer.parseInt(text) >= min;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The smallest HTML size (1-7) whose points reach pointSize; 7 above 36 pt.
     */
    static int getHTMLFontSize(int pointSize) {
        for (int i = 0; i < HTML_FONT_SIZES.length; i++) {
            if (pointSize <= HTML_FONT_SIZES[i]) {
                return i + 1;
            }
        }
        return HTML_FONT_SIZES.length;
    }

    private static String toHex(Color color) {
        String rgb = Integer.toHexString(color.getRGB() & 0xffffff);
        while (rgb.length() < 6) {
            rgb = "0" + rgb;
        }
        return "#" + rgb;
    }
}
