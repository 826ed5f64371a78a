/*
 * Contract for one accessibility rule: it reads its settings from the configuration, reports
 * problems for each visited element, then reports any remaining problems once the whole document
 * has been visited.
 */
package com.lorvoria.editlive.java2.editor.accessibility;

import com.lorvoria.editlive.java2.config.ConfigItem;

import java.util.Collection;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public interface AccessibilityCheck {
	void updateSettingsFromConfig(ConfigItem configRoot);
	
	Collection checkElement(Element elem, String encoding, boolean checkOutsideBody) throws BadLocationException;

	Collection endDocument(Document doc, String encoding, boolean checkOutsideBody) throws BadLocationException;
}
