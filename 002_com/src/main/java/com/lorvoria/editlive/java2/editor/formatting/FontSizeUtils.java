/*
 * Reads and applies the CSS font size of the editor's text. getFontSize runs the inherited pane
 * checks, and isApplied(AttributeSet) overwrites _fontSizeValue on each call; the style-based pass
 * is tried only when the direct pass found no size. apply turns the TextEvent given to the
 * constructor into a CSS size via getFontSizeFromEvent and writes it into a span attribute set
 * and, through the style sheet, onto the element attributes. getUpdateEvent reports the current
 * size as a FONT_SIZE_UPDATE event.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.css.ViewAttributeSet;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Utilities to check for and apply font size styles.
 */
public class FontSizeUtils extends BasicFormattingUtils
{

    
    /**
     * The event that carries the size to apply; it is null when the object is only used to read
     * the current size.
     */
    private TextEvent _event;

    /**
     * String representations of the fontSize value
     */
    private String _fontSizeValue = null;
	
	public FontSizeUtils(TextEvent e)
	{
		super();
		_event = e;
	}
	
	public FontSizeUtils()
	{
		
	}
	
	protected boolean isApplied(AttributeSet attr)
    {
        Object size = null;
        if (attr instanceof ViewAttributeSet) {
            // A ViewAttributeSet is asked for its literal value instead of going through
            // getAttribute.
            size = ((ViewAttributeSet)attr).getLiteralValue(CSS.Attribute.FONT_SIZE);
        } else {
            size = attr.getAttribute(CSS.Attribute.FONT_SIZE);
        }
        
        if (size != null) {
            _fontSizeValue = size.toString();
        } else {
            _fontSizeValue = null;
        }

		
		// Always returns false; the reading is left in _fontSizeValue.
		return false;	
	}
	
	protected void apply(MutableAttributeSet attr)
	{
		MutableAttributeSet oldFontAttrs = (MutableAttributeSet) attr.getAttribute(HTML.Tag.SPAN);
		attr.removeAttribute(HTML.Tag.SPAN);
		MutableAttributeSet fontAttrs;
		if (oldFontAttrs == null) {
			fontAttrs = new SimpleAttributeSet();
		} else {
			// An existing span set is copied with its old size removed, so other span styles are
			// kept and only the size changes.
			fontAttrs = new SimpleAttributeSet(oldFontAttrs);
			fontAttrs.removeAttribute(CSS.Attribute.FONT_SIZE);
			attr.removeAttribute(HTML.Tag.SPAN);
		}
		
        // apply therefore needs the event from the constructor; an instance built with the
        // no-argument constructor, or by getFontSize with null, has none.
        String size = getFontSizeFromEvent(_event);
        
        // The span set gets the size string directly, while the element's own attributes get it
        // through the style sheet.
        fontAttrs.addAttribute(CSS.Attribute.FONT_SIZE, size);
        LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet)getDocument().getStyleSheet();
        styleSheet.addCSSAttribute(attr, CSS.Attribute.FONT_SIZE, size);

        attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
	}
	
	protected void unapply(MutableAttributeSet attr)
	{
        // Not supported
        throw new IllegalStateException("Attempting to unapply font formatting.");
	}
	
	protected java.util.List getRemoveVector()
	{
		java.util.List remove = new java.util.ArrayList(1);
		remove.add(HTML.Attribute.SIZE);
		return remove;
	}

	public static String getFontSize(HTMLPane htmlPane)
	{
		FontSizeUtils utils = new FontSizeUtils(null);
		utils.isApplied(htmlPane);
        // The style-based pass runs only when the direct pass left no size, and the result may
        // still be null.
        if (utils._fontSizeValue == null)
            utils.isStyleApplied(htmlPane);

		return(utils._fontSizeValue);
	}

	public Collection getUpdateEvent(HTMLPane pane) {
		return Collections.singleton(new TextEvent(this, TextEvent.FONT_SIZE_UPDATE, getFontSize(pane), -1));
	}

    /**
     * Converts the absolute font values to corresponding strings that can be
     * used in styles.
     * <p>
     * Note: use this method if your font size could be an absolute value 1-7.
     * If you know you will have a string value use event.getExtraString().
     */
    public static String getFontSizeFromEvent(TextEvent event)
    {
        String size = null;
        // Extra ints 1 to 7 map to the CSS keywords xx-small to xx-large, for example 3 gives
        // "small"; any other value, such as -1 from a non-digit size entry, uses the extra string,
        // so an extra string of "14px" is returned unchanged.
        switch (event.getExtraInt()) {

            case 1:
                size = "xx-small";
                break;
            case 2:
                size = "x-small";
                break;
            case 3:
                size = "small";
                break;
            case 4:
                size = "medium";
                break;
            case 5:
                size = "large";
                break;
            case 6:
                size = "x-large";
                break;
            case 7:
                size = "xx-large";
                break;
            default:
                size = event.getExtraString();
                break;
        }
        return size;
    }
}
