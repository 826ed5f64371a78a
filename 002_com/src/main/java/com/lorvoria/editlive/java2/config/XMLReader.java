/*
 * Answers lookups on a configuration document using dot-separated paths, where each segment names
 * a child one level down, starting under the root element and ignoring case. getSingleItem treats
 * the last segment as an attribute name and returns its value. The list methods turn the children
 * of a located element into tables of attributes, and the findNode variants return the located DOM
 * node itself. Some lookups also accept an element whose name attribute equals the segment, and
 * can require the final element's name attribute to equal a given value. Misses yield an empty
 * string, an empty vector or null.
 */
package com.lorvoria.editlive.java2.config;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.TextEvent;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLReader {
    private static Log log = LogFactory.getLog(XMLReader.class);
    /**
     * Root element of the document. Every walk starts at its children, so the first segment never
     * matches the root itself.
     */
    private Element editLiveNode;

    public XMLReader(Document doc) {

        this.editLiveNode = doc.getDocumentElement();
        // A document without a root element is rejected here so later walks can assume a non-null
        // start.
        if (editLiveNode==null) {
            throw new IllegalArgumentException("Invalid xml configuration file.");
        }
    }
    /**
     * Needs at least two segments: with one, the descent loop never runs, bFound stays false and
     * the result is empty. For "htmlFilter.outputXHTML" it finds the first child named htmlFilter,
     * then returns its outputXHTML attribute, or an empty string if either is missing.
     */
    public String getSingleItem(String sName) {

        String sAttribName = "";
        String sReturn = "";
        Node node = (Node)editLiveNode;
        boolean bFound = false;
        // Check if the sName String is composed of several parts separated with a "."
        StringTokenizer strTok = new StringTokenizer(sName, ".");
        // Stops one segment early so the final token remains for the attribute lookup. It also
        // stops when the current node has no children, which leaves more than one token and so
        // gives an empty result.
        while (node.hasChildNodes() && (strTok.countTokens() > 1)) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok)) {
                    bFound=true; break;
                }
                else if (i+1==nodeList.getLength()) {
                    // Reaching the last child without a match means the segment is absent at this
                    // level.
                    return new String();
                }
            }
        }
        if (strTok.countTokens()==1 && bFound) {
            NamedNodeMap nMap = node.getAttributes();
            if (nMap != null) {
                // The one remaining token is the attribute name, compared ignoring case against
                // each attribute.
                sAttribName = strTok.nextToken();
                node=null;
                for (int i=0; i<nMap.getLength(); i++) {
                    node = nMap.item(i);
                    if (node.getNodeName().equalsIgnoreCase(sAttribName)) {
                        sReturn = node.getNodeValue();
                        break;
                    }
                    else
                    node = null;
                }
            }
        }
        return sReturn;
    }

    public Vector getListitem(String sParentName) {

        Vector list = new Vector();
        Node listNode = findXMLNode(sParentName);
        if (listNode != null) {
            populateListFromNodeChildren(list, listNode);
        }
        return list;
    }

    private Node findXMLNode(String nodeName) {
        // bFound is set when a match leaves at most one unread segment, and the walk then goes on
        // with any remaining segment. The result is null for an empty path or when a level's
        // children hold no match for the current segment.
        boolean bFound=false;
        Node node = (Node)editLiveNode;
        StringTokenizer strTok = new StringTokenizer(nodeName, ".");

        while (node.hasChildNodes() && (strTok.countTokens() >= 1)) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok)) {
                    if (strTok.countTokens()<=1)
                        bFound = true;
                    break;
                }
                else if (i+1==nodeList.getLength()) {
                    return null;
                }
            }
        }
        if (bFound) {
            return node;
        }
        else {
            return null;
        }
    }

    /**
     * Each segment matches an element child by tag name or by its name attribute. At the last
     * segment, the matched element must also have a name attribute equal to sName ignoring case,
     * or scanning moves on to later siblings. Only such a full match fills the vector, with that
     * element's children.
     */
    public Vector getListitem(String sParentName, String sName) {

        Vector list = new Vector();
        boolean end = false;
        boolean found = false;
        Node node = (Node)editLiveNode;
        // Check if the ParentName String is composed of several parts separated with a "."
        StringTokenizer strTok = new StringTokenizer(sParentName, ".");
        while (node.hasChildNodes() && strTok.countTokens()>=1) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeType()==node.ELEMENT_NODE) {
                    Node nameNode = node.getAttributes().getNamedItem("name");
                    // getNodeValue maps a missing name attribute to an empty string, so the
                    // comparison below never sees null.
                    String sNameNode = this.getNodeValue(nameNode);
                    if (node.getNodeName().equalsIgnoreCase(tok) || sNameNode.equalsIgnoreCase(tok)) {
                        if (strTok.countTokens()==0) {
                            NamedNodeMap nMap = node.getAttributes();
                            if (nMap != null) {
                                for (int j=0; j<nMap.getLength(); j++) {
                                    Node node2 = nMap.item(j);
                                    if (node2.getNodeName()!=null && node2.getNodeName().equalsIgnoreCase("name"))
                                        if (node2.getNodeValue()!=null && sName.equalsIgnoreCase(node2.getNodeValue())) {
                                            end = true;
                                            found = true;
                                            break;
                                        }
                                }
                            }
                        }
                        else {
                            // A non-final match ends the scan of this level, and the outer loop
                            // then descends into the matched element.
                            break;
                        }
                    }
                    // end is set only by a final match, and breaking here keeps node pointing at
                    // the matched element for populateListFromNodeChildren.
                    if (end) break;
                }
            }
        }
        if (found) {
            populateListFromNodeChildren(list, node);
        }

        return list;
    }

    /**
     * Adds one Hashtable per element child, in document order, with key XMLID for the tag name and
     * one key per attribute; text and comment children are skipped. Reusing the node parameter as
     * a cursor leaves the caller's reference untouched.
     */
    private void populateListFromNodeChildren(Vector list, Node node) {
        // If the listed item has no any enumeration it is inside a NodeList with two elements without child
        NodeList nodeList = node.getChildNodes();
        for (int i=0; i<nodeList.getLength(); ++i) {
            Hashtable childTable = new Hashtable();
            node = nodeList.item(i);
            if (node.getNodeType()==node.ELEMENT_NODE) {
                childTable.put("XMLID", node.getNodeName());
                NamedNodeMap nMap = node.getAttributes();
                if (nMap != null) {
                    for (int j=0; j<nMap.getLength(); j++) {
                        node = nMap.item(j);
                        // A value such as "TextEvent.X" is replaced by the string form of
                        // TextEvent's field X, read by reflection. f.get(null) only succeeds for a
                        // static field, and any failure is logged and falls back to the raw text.
                        if (node.getNodeValue().startsWith("TextEvent.")) {
                            try {
                                // Takes the text after the first dot, so "TextEvent.X" gives "X".
                                String sField = node.getNodeValue().substring(node.getNodeValue().indexOf('.')+1);
                                Field f = TextEvent.class.getDeclaredField(sField);
                                childTable.put(node.getNodeName(), f.get(null).toString());
                            }
                            catch (Exception e) {
                                log.error("Unable to parse TextEvent: ", e);
                                childTable.put(node.getNodeName(), node.getNodeValue());
                            }
                        }
                        else {
                            childTable.put(node.getNodeName(), node.getNodeValue());
                        }
                    }
                }
                list.add(childTable);
            }
        }
    }
    /**
     * Get the node for the given name.
     * @param sParentName
     * @return the node.
     */
    public Node findNode(String sParentName) {

        // Walks one level per segment by tag name and returns the first node whose name matches
        // the final segment at the level reached. A non-final match breaks out to descend. If the
        // segments or the children run out first, the result is null.
        Node node = (Node)editLiveNode;
        // Check if the ParentName String is composed of several parts separated with a "."
        StringTokenizer strTok = new StringTokenizer(sParentName, ".");
        while (node.hasChildNodes() && strTok.countTokens()>=1) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++) {
                node = nodeList.item(i);
                if (node.getNodeName().equalsIgnoreCase(tok)) {
                    if (strTok.countTokens()==0) {
                        return node;
                    }
                    else {
                        break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * As in getListitem with a name, each segment matches by tag name or name attribute, and the
     * final element must have a name attribute equal to sName ignoring case, but here the element
     * itself is returned. Unlike findNode(String), bFound stops the descent once a level holds no
     * match, which returns null.
     */
    public Node findNode(String sParentName, String sName) {

        Node node = (Node)editLiveNode;
        boolean end = false;
        boolean bFound = false;
        // Check if the ParentName String is composed of several parts separated with a "."
        StringTokenizer strTok = new StringTokenizer(sParentName, ".");
        // Descend only while each path segment matched a child
        bFound=true;
        while (node.hasChildNodes() && strTok.countTokens()>=1 && bFound) {
            String tok = strTok.nextToken();
            NodeList nodeList = node.getChildNodes();
            for (int i=0; i<nodeList.getLength(); i++) {
              // Cleared for each child and set again only by a non-final match, so after a scan
              // without one the outer loop ends.
              bFound=false;
                node = nodeList.item(i);
                if (node.getNodeType()==node.ELEMENT_NODE) {
                    Node nameNode = null;
                    if(node.getAttributes()!=null)
                        nameNode = node.getAttributes().getNamedItem("name");
                    String sNameNode = this.getNodeValue(nameNode);
                    if (node.getNodeName().equalsIgnoreCase(tok) || sNameNode.equalsIgnoreCase(tok)) {
                        if (strTok.countTokens()==0) {
                            NamedNodeMap nMap = node.getAttributes();
                            if (nMap != null) {
                                for (int j=0; j<nMap.getLength(); j++) {
                                    Node node2 = nMap.item(j);
                                    if (node2.getNodeName()!=null && node2.getNodeName().equalsIgnoreCase("name"))
                                        if (node2.getNodeValue()!=null && sName.equalsIgnoreCase(node2.getNodeValue())) {
                                            end = true;
                                            return node;
                                        }
                                }
                            }
                        }
                        else {
                            bFound=true;
                            break;
                        }
                    }
                    if (end) {
                       break;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Turns a missing name attribute into an empty string so callers can compare without a null
     * check.
     */
    private String getNodeValue(Node nameNode) {
        String sNameNode;
        if (nameNode != null)
            sNameNode = nameNode.getNodeValue();
        else
            sNameNode = "";
        return sNameNode;
    }

    /**
     * Returns the value of the first "#text" child of the located element, or an empty string when
     * the path misses or there is none. That child may be whitespace before a nested element, and
     * CDATA sections, named "#cdata-section", are not matched.
     */
    public String getItemContent(String sParentName) {
        String sReturn="";
        Node listNode = findXMLNode(sParentName);
        if (listNode==null)
            return sReturn;

        NodeList nodeList = listNode.getChildNodes();
        for (int i=0; i<nodeList.getLength(); i++) {
            listNode = nodeList.item(i);
            if (listNode.getNodeName().equalsIgnoreCase("#text")) {
                sReturn = listNode.getNodeValue();
                break;
            }
        }
        return sReturn;
    }
    public Element getRootNode() {
        // The live root element, which XMLConfig wraps for ConfigItem access and prints for
        // logging.
        return editLiveNode;
    }
}
