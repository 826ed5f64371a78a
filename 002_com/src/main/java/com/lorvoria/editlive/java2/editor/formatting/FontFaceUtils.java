/*
 * Reads and applies the font-face formatting of the editor's text. getFontFace(HTMLPane) runs the
 * inherited pane checks with a null face so that isApplied(AttributeSet) records the first CSS
 * font-family or font-tag face it sees, and falls back to "Times New Roman". apply writes the face
 * both into a span attribute set and onto the element's own attributes through the style sheet,
 * and getUpdateEvent reports the current face as a FONT_NAME_UPDATE event.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class FontFaceUtils extends BasicFormattingUtils
{
	/**
	 * Holds the face to apply, or, when the object is used for reading, the first face found; once
	 * set it is not overwritten by later attribute sets.
	 */
	private String _fontFace;
	
	public FontFaceUtils(String face)
	{
		super();
		_fontFace = face;
	}
	
	public FontFaceUtils()
	{
		
	}
	
	private String getFontFace()
	{
		return _fontFace;
	}
	
	/**
	 * Checks to see what font face is applied to the given HTMLPane.
	 * @param htmlPane the HTMLPane to be examined.
	 * @return A String containing the name of the currently applied font
	 * face.  If no font faces have been names, this methods returns the
	 * default font face, "Times New Roman".
	 */
	public static String getFontFace(HTMLPane htmlPane)
	{
		FontFaceUtils utils = new FontFaceUtils(null);
		utils.isApplied(htmlPane);
		// The style-based pass runs only if the direct pass recorded no face.
		String face = utils.getFontFace();		
		if(face == null)
		{
			utils.isStyleApplied(htmlPane);
			face = utils.getFontFace();
		}
		if(face == null)
			face = "Times New Roman";
		return(face);
	}
	
	protected boolean isApplied(AttributeSet attr)
	{
		Object face = attr.getAttribute(CSS.Attribute.FONT_FAMILY);
		// CSS font-family is checked before the HTML font tag's face, so when both are present the
		// CSS value wins.
		if (_fontFace == null && face != null)
			_fontFace = face.toString();
		AttributeSet fontAttr = (AttributeSet) attr.getAttribute(HTML.Tag.FONT);
		if(fontAttr != null)
		{
			face = fontAttr.getAttribute(HTML.Attribute.FACE);
			if (_fontFace == null && face != null)
				_fontFace = face.toString();
		}
		// Always returns false; the result of this check is the recorded _fontFace.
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
			// An existing span set is copied with its old font-family removed, so other span
			// styles survive and only the face is replaced.
			fontAttrs = new SimpleAttributeSet(oldFontAttrs);
			fontAttrs.removeAttribute(CSS.Attribute.FONT_FAMILY);
			attr.removeAttribute(HTML.Tag.SPAN);
		}
		
		attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
		LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet)getDocument().getStyleSheet();
		styleSheet.addCSSAttributeFromHTML(fontAttrs, CSS.Attribute.FONT_FAMILY, _fontFace);
		
		// The face is added both inside the span set and directly on the element's attributes, so
		// both carry the same font-family.
		styleSheet.addCSSAttributeFromHTML(attr, CSS.Attribute.FONT_FAMILY, _fontFace);
	}
	
	protected void unapply(MutableAttributeSet attr)
	{
		throw new IllegalStateException("Unapply font face should never be called.");
	}
	
	/**
	 * Supplies the HTML face attribute, in a one-element list, as the attribute to be removed.
	 */
	protected java.util.List getRemoveVector()
	{
		java.util.List remove = new java.util.ArrayList(1);
		remove.add(HTML.Attribute.FACE);
		return remove;
	}

	public Collection getUpdateEvent(HTMLPane pane) {
		return Collections.singleton(new TextEvent(this, TextEvent.FONT_NAME_UPDATE, getFontFace(pane), -1));
	}
	
}
