/*
 * Bundles a font, a background colour and a text colour. The getters apply defaults when a value
 * is unset: SansSerif plain 11, white and black. equals and hashCode read through those getters,
 * so an unset value counts as its default. clone builds new Font and Color objects from the
 * current values, and cloneFontAndColor wraps it, returning a default instance if it throws. The
 * XML methods return an empty string and false.
 */
package com.zalvorio.ClientServer.Data.General;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class FontAndColor implements Serializable, XMLConvert, Cloneable {

    private static final long serialVersionUID = 50000L;

    private Font font;
    private Color backgroundColor;
    private Color textColor;

    public FontAndColor(Font font, Color backgroundColor, Color textColor) {
        this.font = font;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /**
     * Leaves all three values null; the getters fill in defaults on demand.
     */
    public FontAndColor() {

    }

    @Override
    public boolean equals(Object o) {
        // Compares through the getters, so an instance with a null text colour equals one set
        // explicitly to Color.black.
        if (!(o instanceof FontAndColor))
            return false;
        FontAndColor in = (FontAndColor) o;
        if (!in.getFont().equals(this.getFont()))
            return false;
        if (!in.getBackgroundColor().equals(this.getBackgroundColor()))
            return false;
        if (!in.getTextColor().equals(this.getTextColor()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three getter values as equals with a factor of 31, so equal instances
        // hash the same.
        int result = getFont().hashCode();
        result = 31 * result + getBackgroundColor().hashCode();
        result = 31 * result + getTextColor().hashCode();
        return result;
    }

    public String toXML() {
        return "";
    }

    public boolean fromXML(String xml) {
        return false;
    }

    public Font getFont() {
        // Stores the default into the field, so a getter call changes state; getBackgroundColor
        // does the same.
        if (font == null)
            font = new Font("SansSerif", Font.PLAIN, 11);
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color getBackgroundColor() {
        if (backgroundColor == null)
            backgroundColor = Color.white;
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Unlike the other two getters, returns black without storing it, so the field stays null.
     */
    public Color getTextColor() {
        if (textColor == null)
            return Color.black;
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copied colours get only red, green and blue, so the copies are fully opaque (alpha
        // 255) whatever the originals' alpha.
        Font nFont = CommonUtilities.deriveFont(getFont(), getFont().getStyle(), getFont().getSize());
        Color nBackgroundColor = new Color(getBackgroundColor().getRed(), getBackgroundColor().getGreen(),
            getBackgroundColor().getBlue());
        Color nTextColor = new Color(getTextColor().getRed(), getTextColor().getGreen(),
            getTextColor().getBlue());
        return new FontAndColor(nFont, nBackgroundColor, nTextColor);
    }

    public FontAndColor cloneFontAndColor() {
        try {
            return (FontAndColor) clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return new FontAndColor();
    }
}
