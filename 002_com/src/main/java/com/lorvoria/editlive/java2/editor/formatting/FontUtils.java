/*
 * Works out which style name the style combo should show for the selection start, as "tag" or
 * "tag.class". A span or link counts only when it carries a class, an address tag counts with or
 * without one, and otherwise the code climbs from the character element past content and implied
 * elements to the first real tag, defaulting to "p".
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class FontUtils
{
	private FontUtils() {
		// do nothing
	}

	public static String getFontStyle(HTMLPane htmlPane)
	{
		// "p" is the result when the climb runs out of parents before finding a real tag.
		String name = "p";
		String className = null;
		
		LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)htmlPane.getDocument();
		Element el = doc.getCharacterElement(htmlPane.getSelectionStart());
		AttributeSet attrs = el.getAttributes();
		// A character element whose set holds only its name carries no formatting, so the pane's
		// input attributes, which hold the formatting for the next typed text, are used instead.
		if (attrs.getAttributeCount() == 1) { // only the Name one.
			attrs = htmlPane.getInputAttributes();
			
			// do not need to examine el more fully, as using the inputAttributes like this only works for immediate child.
		}
		// A span or link without a class is ignored here, so text in a classless link inside a
		// paragraph with class "intro" falls through to the climb and yields "p.intro".
		if (inlineTagDefinedWithClass(HTML.Tag.SPAN, attrs)) {
			name = "span";
			AttributeSet spanAttrs = (AttributeSet) attrs.getAttribute(HTML.Tag.SPAN);
			className = getClassForAttributes(spanAttrs);
		}
		else if (inlineTagDefinedWithClass(HTML.Tag.A, attrs)) {
			name = "a";
			AttributeSet linkAttrs = (AttributeSet) attrs.getAttribute(HTML.Tag.A);
			className = getClassForAttributes(linkAttrs);
		} else if (attrs.getAttribute(HTML.Tag.ADDRESS) != null) {
			name = "address";
			AttributeSet addressAttrs = (AttributeSet)attrs.getAttribute(HTML.Tag.ADDRESS);
			className = getClassForAttributes(addressAttrs);
		} else {
			Object tag = null;
			tag = attrs.getAttribute(AttributeSet.NameAttribute);
			// Content and implied elements are skipped upward until a real tag such as p or h1 is
			// found.
			while (tag == HTML.Tag.CONTENT || tag == HTML.Tag.IMPLIED) {
				el = el.getParentElement();
				if (el == null) {
					tag = null; //fail gracefully
					break;
				}
				attrs = el.getAttributes();
				tag = attrs.getAttribute(AttributeSet.NameAttribute);
			}
			// The class comes from the element the climb stopped at, so text in a paragraph with
			// class "intro" gives "p.intro".
			className = getClassForAttributes(attrs);
			
			if (tag != null)
				name = tag.toString();
		}
		
		if (className != null) {
			return name + "." + className;
		}
		
		return name;
	}

	private static boolean inlineTagDefinedWithClass(HTML.Tag tagName, AttributeSet attributes) {
		// True only when the tag is present and its own attribute set defines a class.
		return attributes.getAttribute(tagName) != null && ((AttributeSet) attributes.getAttribute(tagName)).isDefined(HTML.Attribute.CLASS);
	}

	private static String getClassForAttributes(AttributeSet a) {
		if (a.isDefined(HTML.Attribute.CLASS)) {
			return (String)a.getAttribute(HTML.Attribute.CLASS);
		} else {
			return null;
		}
	}
}
