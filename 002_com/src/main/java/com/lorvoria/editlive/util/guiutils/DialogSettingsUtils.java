package com.lorvoria.editlive.util.guiutils;

import java.util.Map;

import javax.swing.JTextField;
import javax.swing.text.html.HTML;

/**
 * This is a utility class used to read settings from the dialogs. e.g. size, name
 */
public class DialogSettingsUtils {
	/**
	 * Utility routine for processing any name field value and putting it into the parameter map
	 * 
	 * @param nameField The field containing the name
	 * @param settingsMap The map in which to place the name setting
	 */
	public static void getNameFromField(JTextField nameField, Map settingsMap) {
		getHtmlAttributeFromField(nameField, HTML.Attribute.NAME, settingsMap);
	}
	/**
	 * Utility routine for processing any size field value and putting it into the parameter map
	 * 
	 * @param sizeField The field containing the size
	 * @param settingsMap The map in which to place the size setting
	 */
	public static void getSizeFromField(JTextField sizeField, Map settingsMap) {
		getHtmlAttributeFromField(sizeField, HTML.Attribute.SIZE, settingsMap);
	}

	/**
	 * The value stored is the text as typed, with no trimming, so text made only of spaces counts
	 * as non-empty.
	 */
	private static void getHtmlAttributeFromField(JTextField textField, HTML.Attribute attribute, Map settingsMap) {
		//if the text is not empty
		if (!textField.getText().equals("")) {
			settingsMap.put(
				attribute,
				textField.getText());
			// The early return keeps the null put below from overwriting the value just stored.
			return;
		}
		
		//an empty field stores a null value for the attribute
		settingsMap.put(attribute, null);
	}
}
