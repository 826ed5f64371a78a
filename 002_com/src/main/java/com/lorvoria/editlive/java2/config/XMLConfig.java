/*
 * Gives editor code typed access to a parsed configuration document. Path lookups go to an
 * XMLReader built on the document's root, and selected lists are turned into string arrays or
 * vectors of attribute tables. Construction also reads every authentication entry and registers it
 * with the editor's shared HTTP client, so the credentials are in place as soon as the object
 * exists. Array lists are read through ConfigItem wrappers, while vector lists, single items and
 * charset detection use XMLReader's dot-separated paths. logConfiguration prints the whole tree to
 * the debug log with the authentication entry detached while printing.
 */
package com.lorvoria.editlive.java2.config;

import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.image.InsertServerImageAction;
import com.lorvoria.editlive.util.XMLParsingUtils;
import com.lorvoria.tidy.Tidy;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLConfig {

    private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.xml.XMLConfig");
    /**
     * Holds the document root, and every lookup walks from it afresh.
     */
    private XMLReader xmlReader;

    public XMLConfig(Document doc) {
        this.xmlReader = new XMLReader(doc);
        addCredentials();
    }

    private void addCredentials() {
        // The state belongs to the client returned by EditorCommandHandler, so credentials added
        // here apply to that client's later requests.
        final HttpState state = EditorCommandHandler.getHttpClient().getState();
        final String[][] credentials = this.getListFromConfig("authentication",
                "realm", new String[] {
                        "username", "password", "realm", "domain"});
        for (int i = 0; i < credentials.length; i++) {
            // Columns follow the order of the field array, and absent attributes arrive as empty
            // strings from getListFromConfig.
            final String username = credentials[i][0];
            final String password = credentials[i][1];
            final String realm = credentials[i][2];
            final String domain = credentials[i][3];
            final NTCredentials ntCredentials = new NTCredentials(username,
                    password, realm, domain);
            // The realm string is the key for both server and proxy credentials, so a later entry
            // with the same realm replaces an earlier one.
            state.setCredentials(realm, ntCredentials);
            state.setProxyCredentials(realm, ntCredentials);
        }
    }

    public String[][] getHyperlinkList() {
        return this.getListFromConfig("hyperlinks.hyperlinklist", "hyperlink",
                new String[] {
                        "description", "href", "title", "target"});
    }

    public String[][] getMailToList() {
        return this.getListFromConfig("hyperlinks.mailtolist", "mailtolink",
                new String[] {
                        "description", "href"});
    }

    public String[][] getServerImageList() {
        // The column order is whatever InsertServerImageAction.CONFIG_ATTRIBUTES lists.
        return this.getListFromConfig("mediaSettings.images.imageList",
                "image", InsertServerImageAction.CONFIG_ATTRIBUTES);
    }

    private String[][] getListFromConfig(String listPath, String childName, String[] fieldNames) {
        // getNodeFor returns null for a missing path. The ConfigItem then wraps null, yields no
        // children, and the result has zero rows.
        Element configElement = (Element) this.getNodeFor(listPath);
        ConfigItem listConfigItem = new ConfigItem(configElement);
        // Matching uses getElementsByTagName, so entries nested below other list entries are
        // counted too.
        List items = listConfigItem.getChildItems(childName);
        // With two hyperlink elements and four field names this is a 2 by 4 array, where row 0
        // holds the first element's description, href, title and target in that order.
        String[][] resultList = new String[items.size()][fieldNames.length];
        int index = 0;
        for (Iterator i = items.iterator(); i.hasNext(); index++) {
            ConfigItem link = (ConfigItem) i.next();
            for (int j = 0; j < fieldNames.length; j++) {
                resultList[index][j] = link.getSetting(fieldNames[j]);
                // Every cell ends up non-null, so callers can treat missing fields as empty text.
                if (resultList[index][j] == null) {
                      resultList[index][j] = "";
                }
            }
        }
        return resultList;
    }

    /**
     * Get a list with the given name.  If the second parameter is not an empty string,
     * only the list item with the second parameter will be selected.
     * @param sListName
     * @param sItemName
     * @return Vector with the list elements
     */
    public Vector getListWithName(String sListName, String sItemName) {
        // An empty item name selects the whole list. Otherwise only the children of the list
        // element whose name attribute matches are returned.
        if (sItemName.equals("")) {
            return getList(sListName);
        }
        else {
            return xmlReader.getListitem(sListName, sItemName);
        }
    }

    /**
     * Get a list with the given name.

     * @param sListName
     * @return Vector with the list elements
     */
    public Vector getList(String sListName) {
        return xmlReader.getListitem(sListName);
    }

    public String getItem(String sItem) {
        return xmlReader.getSingleItem(sItem);
    }

    public String getItemContent(String sItem) {
        return xmlReader.getItemContent(sItem);
    }

    public String getCharset() {
        // Get all of the HEAD tags
        Vector vHeadTags = getList("document.html.head");
        for(Enumeration enumerator = vHeadTags.elements(); enumerator.hasMoreElements(); ) {
            Hashtable attrTable = (Hashtable) enumerator.nextElement();
            Enumeration attrs = attrTable.keys();
            // The three flags are reset for each entry, so all three conditions must hold on the
            // same element to count.
            boolean isMeta = false, isContentType = false;
            String tmpCharSet = null;
            while (attrs.hasMoreElements()) { // Get the attributes from each hashtable
                Object name = attrs.nextElement();
                if (name.toString().equalsIgnoreCase("xmlid") && attrTable.get(name).toString().equalsIgnoreCase("meta")) {
                    isMeta = true;
                }
                else if(name.toString().equalsIgnoreCase("http-equiv") && attrTable.get(name).toString().equalsIgnoreCase("Content-Type")) {
                    isContentType = true;
                }
                else if(name.toString().equalsIgnoreCase("content") && attrTable.get(name).toString().toLowerCase().indexOf("charset=") >= 0) {
                    // Likely somewhere in here will be the charset
                    String content = attrTable.get(name).toString().toLowerCase();
                    // Get the substring after the first instance of 'charset=' in the content string exclusive all leading and trailing whitespace
                    int iCharset = content.indexOf("charset=") + "charset=".length();
                    tmpCharSet = content.substring(iCharset).trim();
                }
            }
            if(isMeta && isContentType && tmpCharSet != null) {
                return tmpCharSet;
            }
        }
        // Null means no meta element in the head list declared a Content-Type with a charset.
        return null;
    }
    public Node getNodeFor(String path) {
        return xmlReader.findNode(path);
    }
    public Node getNodeFor(String path, String name) {
        return xmlReader.findNode(path, name);
    }
    public boolean isXMLOutput() {
        // getItem returns an empty string for a missing setting, so an absent flag counts as
        // false.
        boolean outputXHTML = "true".equalsIgnoreCase(getItem("htmlFilter.outputXHTML"));
        boolean outputXML = "true".equalsIgnoreCase(getItem("htmlFilter.outputXML"));
        return outputXHTML || outputXML;
    }
    public ConfigItem getRootConfigItem() {
        // Wraps the live root, so edits through the returned item change this configuration's
        // document.
        return new ConfigItem(xmlReader.getRootNode());
    }

    public void logConfiguration() {
        Tidy tidy = XMLParsingUtils.createTidy();
        tidy.setOuputCharEncodingName("US-ASCII");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The authentication entries are left out of the logged text.
        Node auth = this.getNodeFor("authentication");
        // The next sibling is saved so insertBefore can put the node back in its old place. A null
        // sibling makes insertBefore append, which restores a node that was last.
        Node authParent = auth == null ? null : auth.getParentNode();
        Node authNext = auth == null ? null : auth.getNextSibling();
        if (authParent != null) {
            authParent.removeChild(auth);
        }
        try {
            tidy.pprint(xmlReader.getRootNode(), out);
        } finally {
            if (authParent != null) {
                authParent.insertBefore(auth, authNext);
            }
        }
        // The text is built before this call, so the printing cost is paid even when debug logging
        // is off.
        log.debug(out.toString());
    }

}
