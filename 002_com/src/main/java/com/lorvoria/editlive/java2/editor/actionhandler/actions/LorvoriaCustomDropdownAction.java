/*
 * Fills a drop-down with entries defined by a customToolbarComboBox node in the configuration's
 * toolbars. Toolbars are tried in order, and the first whose lookup finds a node supplies all
 * entries. For each element child, the name, text, action and value attributes are collected into
 * a map and handed to the action handler. The handler returns the action that is added to the
 * list. If no toolbar matches, the list is empty.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Drop down whose entries come from a custom toolbar combo box in the configuration.
 */
public class LorvoriaCustomDropdownAction extends LorvoriaAction {

  protected static final String[] ACTION_NAMES = {"name", "text", "action", "value"};
  
  private ActionHandler _handler;
  
  private XMLConfig _config;
  
  private String _name;
  
  private Log log = LogFactory.getLog(LorvoriaCustomDropdownAction.class);
  
  public LorvoriaCustomDropdownAction(ActionHandler handler, XMLConfig config, String name) {
    _config = config;
    _handler = handler;
    _name = name;
  }


  public List createStaticSubItems() {
    List result = new ArrayList();
    // try to use the neat config facilities to default the information..
    Vector toolbars = _config.getList("toolbars");
    for(int i = 0; i < toolbars.size(); i++) {
      Hashtable bar = (Hashtable)toolbars.get(i);
      String idAttribute = getIdAttribute(bar);
      Node n = getNode(idAttribute);
      if(n != null) {
        populateComboBox(result, n);
        // Stops at the first node found, even one without element children, so later toolbars are
        // never consulted.
        break;
      }
    }
    return result;
  }
  
  void populateComboBox(List result, Node n) {
    NodeList children = n.getChildNodes();
    for(int j = 0; j < children.getLength(); j++) {
      Node child = children.item(j);
      if(child.getNodeType() == Node.ELEMENT_NODE) {
        addActionForNode(result, child);
      }
    }
  }
  
  void addActionForNode(List result, Node child) {
    Element el = (Element)child;
    Map def = new HashMap();
    for(int k = 0; k < ACTION_NAMES.length; k++) {
      // Per DOM, an absent attribute comes back as an empty string, so every key in the map holds
      // a string.
      def.put(ACTION_NAMES[k], el.getAttribute(ACTION_NAMES[k]));
    }
    
    if(def.get("name") == null) {
      // log it and setup a blank name
      log.debug("Detected null name!: + " + child);
      def.put("name", "");
      
    }
    
    // The handler decides which action the map becomes; its result is added as returned.
    LorvoriaAction entry = _handler.getAction(def);
    result.add(entry);
  }
  
  String getIdAttribute(Hashtable bar) {
    String idAttribute = (String)bar.get("XMLID");
    // A bar's name, when present, overrides its XMLID as the lookup key.
    if(bar.get("name") != null) {
      idAttribute = (String)bar.get("name");
    }
    return idAttribute;
  }
  
  Node getNode(String idAttribute) {
    Node n = _config.getNodeFor("toolbars." + idAttribute + ".customToolbarComboBox", _name);
    if(n == null) {
      // Falls back to the name with a "tlb" prefix, e.g. "Styles" becomes "tlbStyles".
      n = _config.getNodeFor("toolbars." + idAttribute + ".customToolbarComboBox", "tlb" + _name);
    }
    return n;
  }
}
