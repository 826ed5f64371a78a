package com.mirafen.ss;

import java.awt.Color;

import org.w3c.dom.Element;

/**
 * Colours of the DrawingML parts of a workbook package.
 */
public class ColorUtil
{
    /**
     * Reads the colour of a DrawingML colour holder (such as a:solidFill): an RGB value
     * (a:srgbClr), a colour of the workbook's theme (a:schemeClr), a system colour (a:sysClr, its
     * last colour) or a preset colour name (a:prstClr); black when none is given.
     */
    public static class ColorReader
    {
        private final WorkbookImporter importer;

        public ColorReader(WorkbookImporter importer)
        {
            this.importer = importer;
        }

        /** The colour as 0xRRGGBB. */
        public int readColor(Element holder)
        {
            Element srgb = DomHelper.getChildNodeByTagName(holder, "a:srgbClr");
            if (srgb != null)
                return Integer.parseInt(DomHelper.getAttribute(srgb, "val"), 16);
            Element scheme = DomHelper.getChildNodeByTagName(holder, "a:schemeClr");
            if (scheme != null && importer != null)
            {
                Color color = importer.getTheme().getThemeColor(schemeKey(DomHelper.getAttribute(scheme, "val")));
                return color.getRGB() & 0xFFFFFF;
            }
            Element sys = DomHelper.getChildNodeByTagName(holder, "a:sysClr");
            if (sys != null && DomHelper.hasAttribute(sys, "lastClr"))
                return Integer.parseInt(DomHelper.getAttribute(sys, "lastClr"), 16);
            Element preset = DomHelper.getChildNodeByTagName(holder, "a:prstClr");
            if (preset != null)
            {
                try
                {
                    return ((Color) Color.class.getField(DomHelper.getAttribute(preset, "val")).get(null)).getRGB() & 0xFFFFFF;
                }
                catch (Exception e)
                {
                    return 0;
                }
            }
            return 0;
        }

        /** The key of ThemeColorParser for a scheme colour name: the text and background names are dk/lt. */
        private static String schemeKey(String name)
        {
            String[] aliases = {"tx1", "dk1", "bg1", "lt1", "tx2", "dk2", "bg2", "lt2"};
            for (int i = 0; i < aliases.length; i += 2)
            {
                if (aliases[i].equals(name))
                    return aliases[i + 1];
            }
            return name;
        }
    }
}
