/*
 * Reads the color scheme of a theme element into a map of colors, then looks colors up by index or
 * by key. parseTheme must run first; each scheme color it finds goes into the map under both an
 * upper-case name from themeNames and its short tag name, so both getThemeColor overloads can find
 * it. Before parsing, or for a color the scheme lacks, the index lookup gives null and the key
 * lookup gives black.
 */
package com.mirafen.ss;

import app.graphics.ViewAdapter;
import java.awt.Color;
import java.util.Hashtable;

import org.w3c.dom.Element;

import com.mirafen.ss.DomHelper;

public class ThemeColorParser {

    /**
     * Index order for getThemeColor(int); only indices 0 to 11 are read, since larger ones return
     * white before the array is touched.
     */
    String[] themeNames = {"LIGHT_1",
                           "DARK_1",
                           "LIGHT_2",
                           "DARK_2",
                           "ACCENT_1",
                           "ACCENT_2",
                           "ACCENT_3",
                           "ACCENT_4",
                           "ACCENT_5",
                           "ACCENT_6",
                           "HYPERLINK",
                           "FOLLOWED_HYPERLINK",
                           "LIGHT_1",
                           "LIGHT_2"};

    String themeName;

    String colorSchemeName;

    /**
     * Keys are both the upper-case names and the tag names such as dk1 or accent3; values are
     * java.awt.Color.
     */
    Hashtable colorMap = new Hashtable();

    ThemeColorParser()
    {

    }

    /**
     * With a null dom the map is left unchanged. A color missing from the scheme is not put, so a
     * later lookup falls back as the getThemeColor overloads decide.
     */
    void parseTheme(Element dom)
    {
        if (dom == null) {
            return;
        }

        if (DomHelper.hasAttribute(dom, "name")) {
            themeName = DomHelper.getAttribute(dom, "name");
        }

        // The scheme is read from a:clrScheme under a:themeElements.
        Element theme = DomHelper.getChildNodeByTagName(dom, "a:themeElements");

        Element colorScheme = DomHelper.getChildNodeByTagName(theme, "a:clrScheme");
        if (DomHelper.hasAttribute(colorScheme, "name")) {
            colorSchemeName = DomHelper.getAttribute(colorScheme, "name");
        }

        Element dk1 = DomHelper.getChildNodeByTagName(colorScheme, "a:dk1");
        if (dk1 != null) {
            Color specialColor = parseColor(dk1);
            colorMap.put("DARK_1", specialColor);
            colorMap.put("dk1", specialColor);
        }

        Element lt1 = DomHelper.getChildNodeByTagName(colorScheme, "a:lt1");
        if (lt1 != null) {
            Color specialColor = parseColor(lt1);
            colorMap.put("LIGHT_1", parseColor(lt1));
            colorMap.put("lt1", parseColor(lt1));
        }

        Element dk2 = DomHelper.getChildNodeByTagName(colorScheme, "a:dk2");
        if (dk2 != null) {
            Color specialColor = parseColor(dk2);
            colorMap.put("DARK_2", specialColor);
            colorMap.put("dk2", specialColor);
        }

        Element lt2 = DomHelper.getChildNodeByTagName(colorScheme, "a:lt2");
        if (lt2 != null) {
            Color specialColor = parseColor(lt2);
            colorMap.put("LIGHT_2", specialColor);
            colorMap.put("lt2", specialColor);
        }

        Element accent1 = DomHelper.getChildNodeByTagName(colorScheme, "a:accent1");
        if (accent1 != null) {
            Color specialColor = parseColor(accent1);
            colorMap.put("ACCENT_1", specialColor);
            colorMap.put("accent1", specialColor);
        }

        Element accent2 = DomHelper.getChildNodeByTagName(colorScheme, "a:accent2");
        if (accent2 != null) {
            Color specialColor = parseColor(accent2);
            colorMap.put("ACCENT_2", specialColor);
            colorMap.put("accent2", specialColor);
        }

        Element accent3 = DomHelper.getChildNodeByTagName(colorScheme, "a:accent3");
        if (accent3 != null) {
            Color specialColor = parseColor(accent3);
            colorMap.put("ACCENT_3", specialColor);
            colorMap.put("accent3", specialColor);
        }

        Element accent4 = DomHelper.getChildNodeByTagName(colorScheme, "a:accent4");
        if (accent4 != null) {
            Color specialColor = parseColor(accent4);
            colorMap.put("ACCENT_4", specialColor);
            colorMap.put("accent4", specialColor);
        }

        Element accent5 = DomHelper.getChildNodeByTagName(colorScheme, "a:accent5");
        if (accent5 != null) {
            Color specialColor = parseColor(accent5);
            colorMap.put("ACCENT_5", specialColor);
            colorMap.put("accent5", specialColor);
        }

        Element accent6 = DomHelper.getChildNodeByTagName(colorScheme, "a:accent6");
        if (accent6 != null) {
            Color specialColor = parseColor(accent6);
            colorMap.put("ACCENT_6", specialColor);
            colorMap.put("accent6", specialColor);
        }

        Element hlink = DomHelper.getChildNodeByTagName(colorScheme, "a:hlink");
        if (hlink != null) {
            Color specialColor = parseColor(hlink);
            // themeNames[10] is HYPERLINK, matching the upper-case keys of the other entries.
            colorMap.put(themeNames[10], specialColor);
            colorMap.put("hlink", specialColor);
        }

        Element folHlink = DomHelper.getChildNodeByTagName(colorScheme, "a:folHlink");
        if (folHlink != null) {
            Color specialColor = parseColor(folHlink);
            colorMap.put("FOLLOWED_HYPERLINK", specialColor);
            colorMap.put("folHlink", specialColor);
        }

        // Text colors alias the dark colors; with no dk1 or dk2 the key lookup returns black, so
        // tx1 and tx2 are always present after parsing.
        colorMap.put("tx1", getThemeColor("dk1"));
        colorMap.put("tx2", getThemeColor("dk2"));

    }

    /**
     * A system color is chosen by its val name: window gives white, windowText black, and any
     * other the view adapter's text color. Otherwise an sRGB hex value is used; with neither
     * child, null is returned.
     */
    private Color parseColor(Element colorEl)
    {
        Element sysClr = DomHelper.getChildNodeByTagName(colorEl, "a:sysClr");
        String val;

        if (sysClr != null) {
            val = DomHelper.getAttribute(sysClr, "val");

            if (val.equalsIgnoreCase("window")) {
                return new Color(0xffffff);
            } else if (val.equalsIgnoreCase("windowText")) {
                return new Color(0);
            } else
            {
                return ViewAdapter.scText;
            }
        }

        Element srgb = DomHelper.getChildNodeByTagName(colorEl, "a:srgbClr");
        if (srgb != null) {
            val = DomHelper.getAttribute(srgb, "val");
            // The hex string is parsed as a long and cast to int; Color(int) takes the low 24 bits
            // as red, green and blue with full alpha, so 1F497D gives red 0x1F, green 0x49, blue
            // 0x7D.
            int number = (int) Long.parseLong(val, 16);
            Color aColor = new Color(number);
            return aColor;
        }

        return null;

    }

    /**
     * Maps the index through themeNames, so 4 looks up ACCENT_1; gives null if that color was
     * never parsed.
     */
    public Color getThemeColor(int nValue)
    {
        if (nValue > 11) {
            return Color.white;
        }
        return (Color) colorMap.get(themeNames[nValue]);

    }

    /**
     * Unlike the index lookup, a missing key gives black rather than null.
     */
    public Color getThemeColor(String key)
    {
        Color themeColor = (Color) colorMap.get(key);
        if (themeColor != null) {
            return themeColor;
        }

        return Color.black;

    }
}
