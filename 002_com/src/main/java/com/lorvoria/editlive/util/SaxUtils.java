/*
 * Emits SAX events to a ContentHandler and builds the AttributesImpl passed with them. Each
 * element gets an empty namespace URI, with its name used as both local and qualified name, and
 * optional character content between its start and end events. Attributes are tagged with a type
 * label, "int", "string" or "date", and dates are formatted by TrackChangesUtils.getXMLDate.
 * Callers fill an AttributesImpl first, then pass it to startElement, addElement or
 * addElementWithContent.
 */
package com.lorvoria.editlive.util;

import java.util.Date;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SaxUtils {

    public static void addElementWithContent(ContentHandler saxListener, String type, AttributesImpl attrs, String content) throws SAXException {
        startElement(saxListener, type, attrs);
        // With null content no characters event is sent, so the element is empty: its start is
        // followed straight by its end.
        if (content != null) {
            saxListener.characters(content.toCharArray(), 0, content.length());
        }
        endElement(saxListener, type);
    }

    public static void endElement(ContentHandler saxListener, String type) throws SAXException {
        saxListener.endElement("", type, type);
    }

    public static void startElement(ContentHandler saxListener, String type, AttributesImpl attrs) throws SAXException {
        saxListener.startElement("", type, type, attrs);
    }

    public static void addElement(ContentHandler saxListener, String type, AttributesImpl attrs) throws SAXException {
        addElementWithContent(saxListener, type, attrs, null);
    }

    public static void addAttribute(AttributesImpl attrs, String name, int i) {
        addAttribute(attrs, name, "int", String.valueOf(i));
    }

    public static void addAttribute(AttributesImpl attrs, String name, String value) {
        addAttribute(attrs, name, "string", value);
    }

    public static void addAttribute(AttributesImpl attrs, String name, Date value) {
        addAttribute(attrs, name, "date", TrackChangesUtils.getXMLDate(value));
    }

    /**
     * All public overloads end here; the type label goes in the attribute's type field while the
     * value is always stored as a string.
     */
    private static void addAttribute(AttributesImpl attrs, String name, String type, String stringValue) {
        attrs.addAttribute("", name, name, type, stringValue);
    }


}
