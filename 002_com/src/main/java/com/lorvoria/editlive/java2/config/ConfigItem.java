/*
 * Wraps one DOM element so configuration code can read its attributes as settings and its child
 * elements as further wrapped items. Every read goes to the live element on each call.
 * addChildItem and setSetting change the underlying document, so wrappers of the same element see
 * each other's edits. Several readers treat a null element as empty and return null or an empty
 * list, so callers can wrap the result of a lookup that found nothing.
 */
package com.lorvoria.editlive.java2.config;

import com.lorvoria.editlive.util.CaseInsensitiveMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Item in a config file.  Just a wrapper around an Element.
 */
public class ConfigItem {

    /**
     * May be null. Equality and hashing are based on this element, so two wrappers of the same
     * element are equal.
     */
    private Element _configElement;

    public ConfigItem(Element configElement) {
        // A reference is kept, not a copy, so later DOM edits show through this item.
        _configElement = configElement;
    }

    public String getSetting(String name) {
        if (_configElement == null)
            return null;
        // The DOM returns an empty string, not null, for an absent attribute, so null here means
        // there is no element at all.
        return _configElement.getAttribute(name);
    }

    public List getChildItems(String childName) {
        if (_configElement == null)
            return Collections.EMPTY_LIST;
        // getElementsByTagName matches descendants at any depth in document order, not just direct
        // children, so nested elements with the same name are included.
        NodeList children = _configElement.getElementsByTagName(childName);
        return wrapNodesInConfigItems(children);
    }

    private List wrapNodesInConfigItems(NodeList children) {
        List childConfigs = new ArrayList(children.getLength());
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // The node list may hold text, comments and other nodes, and only elements are
            // wrapped, so the result can be shorter than its initial capacity.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                childConfigs.add(new ConfigItem((Element) node));
            }
        }
        return childConfigs;
    }

    public List getAllChildItems() {
        if (_configElement == null)
            return Collections.EMPTY_LIST;
        // Unlike getChildItems, this takes only direct children, of any name.
        return wrapNodesInConfigItems(_configElement.getChildNodes());
    }

    /**
     * Convenience method. Gets null if not found.
     */
    public ConfigItem getFirstChildItem(String childName) {
        // Because getChildItems searches all descendants, the first match in document order may be
        // nested deeper than a direct child.
        List childItems = getChildItems(childName);
        if (childItems.size() == 0)
            return null;
        return (ConfigItem) childItems.get(0);
    }

    /**
     * Returns the attributes of this item as a case-insensitive map.
     */
    public Map getSettings() {
        // The map is a newly filled copy, so changes to it never reach the element; use setSetting
        // to change an attribute.
        Map map = new CaseInsensitiveMap();
        NamedNodeMap attributes = _configElement.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node item = attributes.item(i);
            map.put(item.getNodeName(), item.getNodeValue());
        }
        return map;
    }

    public boolean getSettingAsBoolean(String name, boolean defaultValue) {
        String stringValue = getSetting(name);
        // hasAttribute is needed because getSetting yields an empty string for a missing
        // attribute; without it, a missing setting would read as false instead of defaultValue.
        if (stringValue == null || !_configElement.hasAttribute(name))
            return defaultValue;
        // Any value other than "true" in any case yields false; the default applies when the
        // element is null or the attribute is absent.
        return Boolean.valueOf(stringValue).booleanValue();
    }

    /**
     * Convenience method.  Null if not found.
     */
    public String getSettingFromFirstChildItem(String childName, String settingName) {
        String result = null;
        ConfigItem item = getFirstChildItem(childName);
        if (item != null) {
            // An existing child without the attribute gives an empty string, so null here means no
            // child of that name exists.
            result = item.getSetting(settingName);
        }
        return result;
    }

    /**
     * Gets the first child element named childElementName whose 'setting' attribute
     * matches expectedValue (ignoring case).  If no such element exists this will return null.
     */
    public ConfigItem getFirstChildItemWithSetting(String childElementName, String setting, String expectedValue) {
        List childItems = getChildItems(childElementName);
        for (Iterator i = childItems.iterator(); i.hasNext();) {
            ConfigItem child = (ConfigItem) i.next();
            // Calling equalsIgnoreCase on expectedValue tolerates a null setting. An empty
            // expectedValue matches children that lack the attribute, since those read as an empty
            // string.
            if (expectedValue.equalsIgnoreCase(child.getSetting(setting)))
                return child;
        }
        return null;
    }

    public ConfigItem addChildItem(String childName) {
        // The new element comes from the wrapped element's document and is appended after any
        // existing children, so it is last in getAllChildItems order.
        Element domChild = _configElement.getOwnerDocument().createElement(childName);
        _configElement.appendChild(domChild);
        return new ConfigItem(domChild);
    }

    public void setSetting(String settingName, String settingValue) {
        _configElement.setAttribute(settingName, settingValue);
    }

    public String getName() {
        return _configElement.getNodeName();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ConfigItem))
            return false;
        return _configElement.equals(((ConfigItem) obj)._configElement);
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Computes 31 * 1 + the element's hash, so a null element hashes to 31.
        result = prime * result
                + ((_configElement == null) ? 0 : _configElement.hashCode());
        return result;
    }
}
