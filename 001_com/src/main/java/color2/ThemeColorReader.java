/*
 * Converts a DrawingML color element into a packed 0xRRGGBB int for the workbook importer.
 * readColor finds the child that names the color kind (HSL, preset, scheme, scRGB, sRGB or
 * system). A per-kind reader builds a ColorBase from that child's attributes or from a lookup
 * table. Every reader then hands its color to readColorTransformations, which gathers any
 * adjustment children into a TransformModel and applies them. Preset and system names resolve
 * through two static tables shared by all instances, while scheme names resolve through the
 * importer's theme. The returned value never keeps an alpha byte.
 */
package color2;

import com.mirafen.ss.WorkbookImporter;
import com.mirafen.util.CharBuffer;

import static com.mirafen.ss.DomHelper.getAttribute;
import static com.mirafen.ss.DomHelper.getAttributeAsDouble;
import static com.mirafen.ss.DomHelper.getAttributeAsInt;
import static com.mirafen.ss.DomHelper.hasAttribute;

import java.awt.Color;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds only the importer; the name-to-color tables are class-level, so every reader
 * shares them.
 */
public class ThemeColorReader {

    /**
     * Only readSchemeColor uses this, to reach the theme, so getTheme() must return a theme by the
     * time a scheme color is read.
     */
    private WorkbookImporter workbook;

    public ThemeColorReader(WorkbookImporter workbook) {
        this.workbook = workbook;
        // Filling the shared tables here lets any instance look up preset and system names with no
        // separate setup call.
        initColorMaps();
    }

    /**
     * Maps a preset name to an RgbColor. The raw HashMap is why lookups cast to RgbColor. Keys
     * match case-sensitively, unlike the element names in readColor, which are compared ignoring
     * case.
     */
    static HashMap presetColors = new HashMap();
    /**
     * Maps a system color name to a fixed RgbColor. readSysColor consults it only when the element
     * has no lastClr attribute.
     */
    static HashMap systemColors = new HashMap();

    void initColorMaps() {
        // Each table is filled only while it is empty, so the first constructor call fills it and
        // later ones skip it. The two guards are checked independently.
        if (presetColors.isEmpty()) {

            presetColors.put("aliceBlue", new RgbColor(0xF0F8FF));
            presetColors.put("antiqueWhite", new RgbColor(0xFAEBD7));
            presetColors.put("aqua", new RgbColor(0x00FFFF));
            presetColors.put("aquamarine", new RgbColor(0x7FFFD4));
            presetColors.put("azure", new RgbColor(0xF0FFFF));
            presetColors.put("beige", new RgbColor(0xF5F5DC));
            presetColors.put("bisque", new RgbColor(0xFFE4C4));
            presetColors.put("black", new RgbColor(0x000000));
            presetColors.put("blanchedAlmond", new RgbColor(0xFFEBCD));
            presetColors.put("blue", new RgbColor(0x0000FF));
            presetColors.put("blueViolet", new RgbColor(0x8A2BE2));
            presetColors.put("brown", new RgbColor(0xA52A2A));
            presetColors.put("burlyWood", new RgbColor(0xDEB887));
            presetColors.put("cadetBlue", new RgbColor(0x5F9EA0));
            presetColors.put("chartreuse", new RgbColor(0x7FFF00));
            presetColors.put("chocolate", new RgbColor(0xD2691E));
            presetColors.put("coral", new RgbColor(0xFF7F50));
            presetColors.put("cornflowerBlue", new RgbColor(0x6495ED));
            presetColors.put("cornsilk", new RgbColor(0xFFF8DC));
            presetColors.put("crimson", new RgbColor(0xDC143C));
            presetColors.put("cyan", new RgbColor(0x00FFFF));
            presetColors.put("dkBlue", new RgbColor(0x00008B));
            presetColors.put("dkCyan", new RgbColor(0x008B8B));
            presetColors.put("dkGoldenrod", new RgbColor(0xB8860B));
            presetColors.put("dkGray", new RgbColor(0xA9A9A9));
            presetColors.put("dkGreen", new RgbColor(0x006400));
            presetColors.put("dkKhaki", new RgbColor(0xBDB76B));
            presetColors.put("dkMagenta", new RgbColor(0x8B008B));
            presetColors.put("dkOliveGreen", new RgbColor(0x556B2F));
            presetColors.put("dkOrange", new RgbColor(0xFF8C00));
            presetColors.put("dkOrchid", new RgbColor(0x9932CC));
            presetColors.put("dkRed", new RgbColor(0x8B0000));
            presetColors.put("dkSalmon", new RgbColor(0xE9967A));
            presetColors.put("dkSeaGreen", new RgbColor(0x8FBC8F));
            presetColors.put("dkSlateBlue", new RgbColor(0x483D8B));
            presetColors.put("dkSlateGray", new RgbColor(0x2F4F4F));
            presetColors.put("dkTurquoise", new RgbColor(0x00CED1));
            presetColors.put("dkViolet", new RgbColor(0x9400D3));
            presetColors.put("deepPink", new RgbColor(0xFF1493));
            presetColors.put("deepSkyBlue", new RgbColor(0x00BFFF));
            presetColors.put("dimGray", new RgbColor(0x696969));
            presetColors.put("dodgerBlue", new RgbColor(0x1E90FF));
            presetColors.put("firebrick", new RgbColor(0xB22222));
            presetColors.put("floralWhite", new RgbColor(0xFFFAF0));
            presetColors.put("forestGreen", new RgbColor(0x228B22));
            presetColors.put("fuchsia", new RgbColor(0xFF00FF));
            presetColors.put("gainsboro", new RgbColor(0xDCDCDC));
            presetColors.put("ghostWhite", new RgbColor(0xF8F8FF));
            presetColors.put("gold", new RgbColor(0xFFD700));
            presetColors.put("goldenrod", new RgbColor(0xDAA520));
            presetColors.put("gray", new RgbColor(0x808080));
            presetColors.put("green", new RgbColor(0x008000));
            presetColors.put("greenYellow", new RgbColor(0xADFF2F));
            presetColors.put("honeydew", new RgbColor(0xF0FFF0));
            presetColors.put("hotPink", new RgbColor(0xFF69B4));
            presetColors.put("indianRed", new RgbColor(0xCD5C5C));
            presetColors.put("indigo", new RgbColor(0x4B0082));
            presetColors.put("ivory", new RgbColor(0xFFFFF0));
            presetColors.put("khaki", new RgbColor(0xF0E68C));
            presetColors.put("lavender", new RgbColor(0xE6E6FA));
            presetColors.put("lavenderBlush", new RgbColor(0xFFF0F5));
            presetColors.put("lawnGreen", new RgbColor(0x7CFC00));
            presetColors.put("lemonChiffon", new RgbColor(0xFFFACD));
            presetColors.put("ltBlue", new RgbColor(0xADD8E6));
            presetColors.put("ltCoral", new RgbColor(0xF08080));
            presetColors.put("ltCyan", new RgbColor(0xE0FFFF));
            presetColors.put("ltGoldenrodYellow", new RgbColor(0xFAFAD2));
            presetColors.put("ltGreen", new RgbColor(0x90EE90));
            presetColors.put("ltGray", new RgbColor(0xD3D3D3));
            presetColors.put("ltPink", new RgbColor(0xFFB6C1));
            presetColors.put("ltSalmon", new RgbColor(0xFFA07A));
            presetColors.put("ltSeaGreen", new RgbColor(0x20B2AA));
            presetColors.put("ltSkyBlue", new RgbColor(0x87CEFA));
            presetColors.put("ltSlateGray", new RgbColor(0x778899));
            presetColors.put("ltSteelBlue", new RgbColor(0xB0C4DE));
            presetColors.put("ltYellow", new RgbColor(0xFFFFE0));
            presetColors.put("lime", new RgbColor(0x00FF00));
            presetColors.put("limeGreen", new RgbColor(0x32CD32));
            presetColors.put("linen", new RgbColor(0xFAF0E6));
            presetColors.put("magenta", new RgbColor(0xFF00FF));
            presetColors.put("maroon", new RgbColor(0x800000));
            presetColors.put("medAquamarine", new RgbColor(0x66CDAA));
            presetColors.put("medBlue", new RgbColor(0x0000CD));
            presetColors.put("medOrchid", new RgbColor(0xBA55D3));
            presetColors.put("medPurple", new RgbColor(0x9370DB));
            presetColors.put("medSeaGreen", new RgbColor(0x3CB371));
            presetColors.put("medSlateGreen", new RgbColor(0x7B68EE));
            presetColors.put("medSpringGreen", new RgbColor(0x00FA9A));
            presetColors.put("medTurquoise", new RgbColor(0x48D1CC));
            presetColors.put("medVioletRed", new RgbColor(0xC71585));
            presetColors.put("midnightBlue", new RgbColor(0x191970));
            presetColors.put("mintCream", new RgbColor(0xF5FFFA));
            presetColors.put("mistyRose", new RgbColor(0xFFE4E1));
            presetColors.put("moccasin", new RgbColor(0xFFE4B5));
            presetColors.put("navajoWhite", new RgbColor(0xFFDEAD));
            presetColors.put("navy", new RgbColor(0x000080));
            presetColors.put("oldLace", new RgbColor(0xFDF5E6));
            presetColors.put("olive", new RgbColor(0x808000));
            presetColors.put("oliveDrab", new RgbColor(0x6B8E23));
            presetColors.put("orange", new RgbColor(0xFFA500));
            presetColors.put("orangeRed", new RgbColor(0xFF4500));
            presetColors.put("orchid", new RgbColor(0xDA70D6));
            presetColors.put("paleGoldenrod", new RgbColor(0xEEE8AA));
            presetColors.put("paleGreen", new RgbColor(0x98FB98));
            presetColors.put("paleTurquoise", new RgbColor(0xAFEEEE));
            presetColors.put("paleVioletRed", new RgbColor(0xDB7093));
            presetColors.put("papayaWhip", new RgbColor(0xFFEFD5));
            presetColors.put("peachPuff", new RgbColor(0xFFDAB9));
            presetColors.put("peru", new RgbColor(0xCD853F));
            presetColors.put("pink", new RgbColor(0xFFC0CB));
            presetColors.put("plum", new RgbColor(0xDDA0DD));
            presetColors.put("powderBlue", new RgbColor(0xB0E0E6));
            presetColors.put("purple", new RgbColor(0x800080));
            presetColors.put("red", new RgbColor(0xFF0000));
            presetColors.put("rosyBrown", new RgbColor(0xBC8F8F));
            presetColors.put("royalBlue", new RgbColor(0x4169E1));
            presetColors.put("saddleBrown", new RgbColor(0x8B4513));
            presetColors.put("salmon", new RgbColor(0xFA8072));
            presetColors.put("sandyBrown", new RgbColor(0xF4A460));
            presetColors.put("seaGreen", new RgbColor(0x2E8B57));
            presetColors.put("seaShell", new RgbColor(0xFFF5EE));
            presetColors.put("sienna", new RgbColor(0xA0522D));
            presetColors.put("silver", new RgbColor(0xC0C0C0));
            presetColors.put("skyBlue", new RgbColor(0x87CEEB));
            presetColors.put("slateBlue", new RgbColor(0x6A5ACD));
            presetColors.put("slateGray", new RgbColor(0x708090));
            presetColors.put("snow", new RgbColor(0xFFFAFA));
            presetColors.put("springGreen", new RgbColor(0x00FF7F));
            presetColors.put("steelBlue", new RgbColor(0x4682B4));
            presetColors.put("tan", new RgbColor(0xD2B48C));
            presetColors.put("teal", new RgbColor(0x008080));
            presetColors.put("thistle", new RgbColor(0xD8BFD8));
            presetColors.put("tomato", new RgbColor(0xFF6347));
            presetColors.put("turquoise", new RgbColor(0x40E0D0));
            presetColors.put("violet", new RgbColor(0xEE82EE));
            presetColors.put("wheat", new RgbColor(0xF5DEB3));
            presetColors.put("white", new RgbColor(0xFFFFFF));
            presetColors.put("whiteSmoke", new RgbColor(0xF5F5F5));
            presetColors.put("yellow", new RgbColor(0xFFFF00));
            presetColors.put("yellowGreen", new RgbColor(0x9ACD32));

        }

        if (systemColors.isEmpty()) {

            systemColors.put("3dDkShadow", new RgbColor(0x646f71));
            systemColors.put("3dLight", new RgbColor(0xe2eff1));
            systemColors.put("activeBorder", new RgbColor(0xc8d0d4));
            systemColors.put("activeCaption", new RgbColor(0xe35400));
            systemColors.put("appWorkspace", new RgbColor(0x808080));
            systemColors.put("background", new RgbColor(0x984e00));
            systemColors.put("btnFace", new RgbColor(0xd8e9ec));
            systemColors.put("btnHighlight", new RgbColor(0xffffff));
            systemColors.put("btnShadow", new RgbColor(0x99a8ac));
            systemColors.put("btnText", new RgbColor(0x000000));
            systemColors.put("captionText", new RgbColor(0xffffff));
            systemColors.put("gradientActiveCaption", new RgbColor(0xff953d));
            systemColors.put("gradientInactiveCaption", new RgbColor(0xebb99d));
            systemColors.put("grayText", new RgbColor(0x99a8ac));
            systemColors.put("highlight", new RgbColor(0xc56a31));
            systemColors.put("highlightText", new RgbColor(0xffffff));
            systemColors.put("hotLight", new RgbColor(0x800000));
            systemColors.put("inactiveBorder", new RgbColor(0xc8d0d4));
            systemColors.put("inactiveCaption", new RgbColor(0xdf967a));
            systemColors.put("inactiveCaptionText", new RgbColor(0xf8e4d8));
            systemColors.put("infoBk", new RgbColor(0xe1ffff));
            systemColors.put("infoText", new RgbColor(0x000000));
            systemColors.put("menu", new RgbColor(0xffffff));
            systemColors.put("menuBar", new RgbColor(0xd8e9ec));
            systemColors.put("menuHighlight", new RgbColor(0xc56a31));
            systemColors.put("menuText", new RgbColor(0x000000));
            systemColors.put("scrollBar", new RgbColor(0xc8d0d4));
            systemColors.put("window", new RgbColor(0xffffff));
            systemColors.put("windowFrame", new RgbColor(0x000000));
            systemColors.put("windowText", new RgbColor(0x000000));

        }
    }

    /**
     * Converts each recognized direct child of parent in turn. When several color children are
     * present, the last one in document order wins because rgb is overwritten. Returns 0 (black)
     * when no recognized child exists. Adjustments nested inside the chosen child are handled by
     * that child's reader, not here.
     */
    public int readColor(Element parent) {
        int rgb = 0;
        ColorBase color = null;

        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {

            Node node = list.item(i);

            // Text, whitespace and comment nodes between elements are skipped.
            if (!(node instanceof Element))
                continue;

            Element child = (Element) node;
            String name = node.getNodeName();
            // getNodeName gives the qualified name, so the match needs the literal prefix "a:" (in
            // any letter case). The same element under another prefix is ignored.
            if (name.equalsIgnoreCase("a:hslClr")) {

                rgb = readHslColor(child);
            } else if (name.equalsIgnoreCase("a:prstClr")) {

                rgb = readPresetColor(child);
            } else if (name.equalsIgnoreCase("a:schemeClr")) {

                rgb = readSchemeColor(child);
            } else if (name.equalsIgnoreCase("a:scrgbClr")) {

                rgb = readScRgbColor(child);
            } else if (name.equalsIgnoreCase("a:srgbClr")) {

                rgb = readSrgbColor(child);
            } else if (name.equalsIgnoreCase("a:sysClr")) {

                rgb = readSysColor(child);
            }
        }

        return rgb;
    }

    /**
     * val holds hex text such as "4F81BD", which getHexInt turns into 0x4F81BD before any
     * adjustments run.
     */
    private int readSrgbColor(Element parent) {
        String s = getAttribute(parent, "val");
        int rgb = getHexInt(s);
        return readColorTransformations(new RgbColor(rgb), parent);
    }

    /**
     * val names a theme slot and is passed to the theme unchanged. The theme must return a Color
     * for that name, since c.getRGB() is called on the result.
     */
    private int readSchemeColor(Element parent) {
        String s = getAttribute(parent, "val");
        Color c = workbook.getTheme().getThemeColor(s);
        // java.awt.Color.getRGB puts alpha in the top eight bits, e.g. 0xFF4F81BD for an opaque
        // color. readColorTransformations masks that byte off.
        return readColorTransformations(new RgbColor(c.getRGB()), parent);
    }

    /**
     * Falls back to black when val is absent or names no entry in presetColors, so an unknown
     * preset still yields a color.
     */
    private int readPresetColor(Element parent) {
        RgbColor c = new RgbColor(0);
        if (hasAttribute(parent, "val")) {
            String s = getAttribute(parent, "val");
            // The lookup is exact-case: "Red" misses and leaves the black default, while "red"
            // gives 0xFF0000.
            RgbColor c2 = (RgbColor) presetColors.get(s);
            if (c2 != null)
                c = c2;
        }
        return readColorTransformations(c, parent);
    }

    /**
     * lastClr takes priority over val. It is read as hex text through getHexInt like srgbClr. An
     * unknown val leaves color null.
     */
    private int readSysColor(Element parent) {
        RgbColor color = null;
        if (hasAttribute(parent, "lastClr")) {
            int val = getHexInt(getAttribute(parent, "lastClr"));
            color = new RgbColor(val);
        } else if (hasAttribute(parent, "val")) {
            String s = getAttribute(parent, "val");
            // The lookup is exact-case against systemColors. The values come from the fixed table,
            // not from the running desktop.
            RgbColor c2 = (RgbColor) systemColors.get(s);
            if (c2 != null)
                color = c2;
        }

        return readColorTransformations(color, parent);
    }

    /**
     * scRGB channels arrive in thousandths of a percent, so 100000 becomes 1.0 and 50000 becomes
     * 0.5. A missing channel stays 0, and nothing here clamps values outside 0..1.
     */
    private int readScRgbColor(Element parent) {
        double r = 0;
        double g = 0;
        double b = 0;

        if (hasAttribute(parent, "r"))
            r = getAttributeAsDouble(parent, "r") / 100000;
        if (hasAttribute(parent, "g"))
            g = getAttributeAsDouble(parent, "g") / 100000;
        if (hasAttribute(parent, "b"))
            b = getAttributeAsDouble(parent, "b") / 100000;

        // The channels are passed as 0..1 fractions rather than 0-255 bytes.
        FractionalRgbColor color = new FractionalRgbColor(r, g, b);
        return readColorTransformations(color, parent);
    }

    /**
     * hue is counted in 60000ths of a degree, so 5400000 becomes 90.0. lum and sat are thousandths
     * of a percent, so 50000 becomes 0.5. A missing hue defaults to 0, while a missing lum or sat
     * defaults to 1.0.
     */
    private int readHslColor(Element parent) {
        double hue = 0;
        double lum = 1;
        double sat = 1;

        if (hasAttribute(parent, "hue"))
            hue = getAttributeAsDouble(parent, "hue") / 60000;
        if (hasAttribute(parent, "lum"))
            lum = getAttributeAsDouble(parent, "lum") / 100000;
        if (hasAttribute(parent, "sat"))
            sat = getAttributeAsDouble(parent, "sat") / 100000;

        // The constructor takes hue, saturation, luminance in that order, which differs from the
        // attribute reading order above. Swapping sat and lum here would silently change the
        // color.
        HslColor color = new HslColor(hue, sat, lum);
        return readColorTransformations(color, parent);
    }

    // Parses hex digits; characters that are not hex digits are skipped.
    public final int getHexInt(String hex) {

        // The loop reads the buffer's character array and length fields directly, so exactly the
        // first m_nLength characters are examined.
        CharBuffer buf = new CharBuffer(hex);
        char ch;
        int value = 0;

        // Any character outside 0-9, A-F and a-f falls through all three branches without touching
        // value.
        for (int i = 0; i < buf.m_nLength; i++) {
            ch = buf.m_chars[i];
            if ((ch <= '9') && (ch >= '0')) {
                // Each digit shifts the accumulator one hex place: "1A" gives 1, then 1*16+10 = 26
                // = 0x1A. Upper- and lower-case letters give the same value. More than eight
                // significant digits overflow int arithmetic and keep only the low 32 bits.
                value = value * 16 + (ch - '0');
            } else if ((ch <= 'F') && (ch >= 'A')) {
                value = value * 16 + (ch - 'A' + 10);
            } else if ((ch <= 'f') && (ch >= 'a'))
                value = value * 16 + (ch - 'a' + 10);
        }
        // For example, "#FFC000" skips the '#' and returns 0xFFC000.
        return value;
    }

    /**
     * Collects the adjustment children of a color element into a TransformModel in document order
     * and applies them in one transform call. Percent-style values are divided by 100000.0 and
     * angles by 60000.0 before being stored. Children with other names, including nested color
     * elements, are ignored.
     */
    public int readColorTransformations(ColorBase color, Element parent) {
        TransformModel model = new TransformModel();
        // value is scratch space reused by every branch that reads a val attribute.
        int value = 0;

        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (!(node instanceof Element))
                continue;

            Element child = (Element) node;
            String name = node.getNodeName();

            // Names are matched with the same literal "a:" prefix, ignoring case, as in readColor.
            if (name.equalsIgnoreCase("a:alpha")) {
                value = getAttributeAsInt(child, "val");
                // For example, val="50000" stores 0.5. Alpha commands still run, but the mask at
                // the end drops alpha from the returned int.
                model.add(ColorAdjust.ALPHA, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:alphaMod")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.ALPHA_MODULATION, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:alphaOff")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.ALPHA_OFFSET, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:blue")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.BLUE, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:blueMod")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.BLUE_MODULATION, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:blueOff")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.BLUE_OFFSET, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:comp")) {
                // comp, gamma, gray, inv and invGamma carry no value, so only the command itself
                // is added.
                model.add(ColorAdjust.COMPLEMENT);
            } else if (name.equalsIgnoreCase("a:gamma")) {
                model.add(ColorAdjust.GAMMA);
            } else if (name.equalsIgnoreCase("a:gray")) {
                model.add(ColorAdjust.GRAYSCALE);
            } else if (name.equalsIgnoreCase("a:green")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.GREEN, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:greenMod")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.GREEN_MODULATION, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:greenOff")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.GREEN_OFFSET, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:hue")) {
                value = getAttributeAsInt(child, "val");
                // hue is an absolute angle: 10800000 / 60000.0 = 180.0 degrees.
                model.add(ColorAdjust.HUE, value / 60000.0);
            } else if (name.equalsIgnoreCase("a:hueMod")) {
                value = getAttributeAsInt(child, "val");
                // hueMod is a multiplier rather than an angle, so it uses the percent scale:
                // 200000 gives 2.0.
                model.add(ColorAdjust.HUE_MODULATION, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:hueOff")) {
                value = getAttributeAsInt(child, "val");
                // hueOff shifts by an angle, so it uses the 60000 scale like hue: 1800000 gives
                // 30.0 degrees.
                model.add(ColorAdjust.HUE_OFFSET, value / 60000.0);
            } else if (name.equalsIgnoreCase("a:inv")) {
                model.add(ColorAdjust.INVERSE);
            } else if (name.equalsIgnoreCase("a:invGamma")) {
                model.add(ColorAdjust.INVERSE_GAMMA);
            } else if (name.equalsIgnoreCase("a:lum")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.LUMINANCE, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:lumMod")) {
                value = getAttributeAsInt(child, "val");
                // For example, lumMod 75000 followed by lumOff 25000 are stored as 0.75 and then
                // 0.25, in the order the children appear.
                model.add(ColorAdjust.LUMINANCE_MODULATION, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:lumOff")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.LUMINANCE_OFFSET, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:red")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.RED, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:redMod")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.RED_MODULATION, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:redOff")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.RED_OFFSET, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:sat")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.SATURATION, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:satMod")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.SATURATION_MODULATION, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:satOff")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.SATURATION_OFFSET, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:shade")) {
                value = getAttributeAsInt(child, "val");
                // shade and tint are stored on the percent scale, e.g. 40000 becomes 0.4.
                model.add(ColorAdjust.SHADE, value / 100000.0);
            } else if (name.equalsIgnoreCase("a:tint")) {
                value = getAttributeAsInt(child, "val");
                model.add(ColorAdjust.TINT, value / 100000.0);
            }
        }

        // When no adjustment child was found, the color is returned directly without building a
        // transform.
        if (model.hasCommands()) {
            // The model is frozen after every command has been added and before it is handed to
            // transform.
            model.setReadOnly();
            // The cast requires transform to return an RgbColor; any other ColorBase subtype would
            // raise ClassCastException. The 0x00FFFFFF mask clears the top eight bits, so
            // 0x80FF0000 becomes 0x00FF0000.
            return ((RgbColor) color.transform(model)).getRGBA() & 0x00FFFFFF;
        } else {
            // The same mask applies on the untransformed path, so an opaque scheme color of
            // 0xFF4F81BD is returned as 0x004F81BD.
            return (color.getRGB() & 0x00FFFFFF);
        }
    }
}
