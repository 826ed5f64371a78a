package com.mirafen.ss;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reading helpers for the XML parts of a workbook package (workbook, sheets, styles, charts, pivot
 * caches, drawings). Documents are parsed namespace aware, so elements and attributes can be
 * looked up by their qualified names as written in the part ("c:ptCount", "r:id") as well as by
 * namespace.
 */
public final class DomHelper {
	private DomHelper() {
	}

	/** Parses a part; a missing part (null stream) gives null. */
	public static Document parseXML(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		if (in == null)
			return null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		try {
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Whether the node has the given name: the same qualified name, or, for a name without
	 * prefix, the same local name under any prefix.
	 */
	private static boolean hasName(Node node, String name) {
		String nodeName = node.getNodeName();
		if (nodeName.equals(name))
			return true;
		return name.indexOf(':') < 0 && nodeName.endsWith(":" + name);
	}

	/** The first child element with the given name, or null. */
	public static Element getChildNodeByTagName(Element parent, String name) {
		if (parent == null)
			return null;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && hasName(child, name))
				return (Element) child;
		}
		return null;
	}

	/** The child elements with the given name, in document order; empty for a null parent. */
	public static NodeList getChildNodesByTagName(Element parent, String name) {
		final List<Node> found = new ArrayList<Node>();
		if (parent != null) {
			for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE && hasName(child, name))
					found.add(child);
			}
		}
		return new NodeList() {
			public Node item(int index) {
				return index >= 0 && index < found.size() ? found.get(index) : null;
			}

			public int getLength() {
				return found.size();
			}
		};
	}

	public static boolean hasAttribute(Element element, String name) {
		return element != null && element.hasAttribute(name);
	}

	public static boolean hasAttributeNS(Element element, String localName, String namespace) {
		return element != null && element.hasAttributeNS(namespace, localName);
	}

	/** The attribute's text, or null when the element does not have it. */
	public static String getAttribute(Element element, String name) {
		if (!hasAttribute(element, name))
			return null;
		return element.getAttribute(name);
	}

	public static String getAttributeNS(Element element, String localName, String namespace) {
		if (!hasAttributeNS(element, localName, namespace))
			return null;
		return element.getAttributeNS(namespace, localName);
	}

	/** xsd:boolean: "true" or "1" are true. */
	public static boolean getAttributeAsBoolean(Element element, String name) {
		String value = getAttribute(element, name);
		return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
	}

	public static int getAttributeAsInt(Element element, String name) {
		return Integer.parseInt(getAttribute(element, name).trim());
	}

	public static double getAttributeAsDouble(Element element, String name) {
		return Double.parseDouble(getAttribute(element, name).trim());
	}

	/** A 16-bit value written in hexadecimal, such as a sheet protection password hash. */
	public static short getAttributeAsHexShort(Element element, String name) {
		return (short) Integer.parseInt(getAttribute(element, name).trim(), 16);
	}

	/** xsd:dateTime (or xsd:date), such as "2006-03-01T00:00:00". */
	public static Calendar getAttributeAsDate(Element element, String name) {
		String value = getAttribute(element, name);
		if (value == null)
			return null;
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim()).toGregorianCalendar();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text inside an element, or null for a null element. */
	public static String getValue(Element element) {
		return element == null ? null : element.getTextContent();
	}

	public static double getValueAsDouble(Element element) {
		return Double.parseDouble(getValue(element).trim());
	}
}
