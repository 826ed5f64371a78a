package com.lorvoria.editlive.util;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.tidy.Tidy;

import java.io.StringReader;
import java.util.HashMap;

import org.w3c.dom.Document;

public class XMLParsingUtils {

	/**
	 * Parse into a dom doc
	 * @param sXML the XML text to parse
	 */
	public static Document parseXML(String sXML) {
		// When no charset is found, enc may be null, and the overload then leaves Tidy's default
		// encoding in place.
		String enc = EditorCommandHandler.detectXMLCharset(sXML);
		return parseXML(sXML, enc);
	}

	public static Document parseXML(String sXML, String enc) {
		Tidy tidy = createTidy();
		if (enc != null) {
			tidy.setCharEncodingName(enc);
		}
		StringReader in = new StringReader(sXML);
		// A null output stream is passed, so only the DOM is built and no tidied text is written.
		Document parseDOM = tidy.parseDOM(in, null, new HashMap());
		return parseDOM;
	}

	public static Tidy createTidy() {
		// create and set configurations for the tidy
		Tidy tidy = new Tidy();

		// Xml tags mode makes Tidy parse the input as XML, with custom tags ignored instead of
		// reported.
		tidy.setXmlTags(true);
		tidy.setIgnoreCustomTags(true);
		tidy.setParsingConfig(true);

		return tidy;
	}
}
