/*
 * Builds the sub-item list of a color-picking action. Each entry is a child action whose click
 * fires an event to the listener passed in at construction, carrying this action's event command
 * and the entry's color string. Entries come from the first of three sources that yields any.
 * These are a subMenu entry for this action under a configured menu bar, then the
 * wysiwygEditor.colorPalette node, then built-in arrays split by disabled dividers. A "more
 * colors" entry is appended in every case except when the palette node sets showMoreColors to
 * "false".
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Action offering a palette of colors as its sub items.
 */
public class LorvoriaColorAction extends LorvoriaAction {

  private EventListener _listener;
  
  private int _eventCommand;
  
  private XMLConfig _config;
  
  private String _actionName;

  public LorvoriaColorAction(String actionName, XMLConfig config, EventListener listener, String name, Icon icon, int eventCommand) {
    super(name, icon);
    _listener = listener;
    _eventCommand = eventCommand;
    _config = config;
    _actionName = name;
    // Flags this action as a color action; child entries store a parsed Color under the same key.
    putValue("color", Boolean.TRUE);
  }
  

  /* (non-Javadoc)
   * @see com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction#createStaticSubItems()
   */
  protected List createStaticSubItems() {
    // try to use the neat config facilities to default the information..
    Vector toolbars = _config.getList("menuBar");
    // Bars are scanned in order, with a bar's name overriding its XMLID; the first bar whose
    // subMenu node has element children wins.
    for(int i = 0; i < toolbars.size(); i++) {
      Hashtable bar = (Hashtable)toolbars.get(i);
      String idAttribute = (String)bar.get("XMLID");
      if(bar.get("name") != null) {
        idAttribute = (String)bar.get("name");
      }
      Node n = _config.getNodeFor("menuBar." + idAttribute + ".subMenu", _actionName);
      if(n != null) {
        List result = new ArrayList();
        NodeList children = n.getChildNodes();
        // One StyleSheet is shared to parse every color string of this bar.
        StyleSheet ss = new StyleSheet();
        for(int j = 0; j < children.getLength(); j++) {
          Node child = children.item(j);
          if(child.getNodeType() == Node.ELEMENT_NODE) {
            Element el = (Element)child;
            LorvoriaAction entry = createAction(ss, el.getAttribute("name"));
            result.add(entry);
          }
        }
        // A node with no element children yields nothing here, so the scan moves on to the next
        // bar.
        if(result.size() > 0) {
          result.add(createMoreColorsAction());
          return result;
        }
      }
    }
    
    List colors = new ArrayList();
    
    Node colorPalette = null;
    
    if((colorPalette = _config.getNodeFor("wysiwygEditor.colorPalette")) != null) {
      NodeList colorChildren = colorPalette.getChildNodes();
      for(int j = 0; j < colorChildren.getLength(); j++) {
        Node colorChild = colorChildren.item(j);
        // text and comment nodes carry no attributes
        if(colorChild.getAttributes() == null) {
          continue;
        }
        Node colorAttribute = colorChild.getAttributes().getNamedItem("name");
        if(colorAttribute != null) {
          LorvoriaAction colorAction = createAction(new StyleSheet(), colorAttribute.getNodeValue());
          colors.add(colorAction);
        }
      }
      
      // Only the literal value "false" suppresses the extra entry; if the attribute is absent or
      // has any other value, it is kept. The palette list is returned even when it holds no
      // colors.
      Node moreColorsAtt = colorPalette.getAttributes().getNamedItem("showMoreColors");
      if(moreColorsAtt == null || !moreColorsAtt.getNodeValue().equals("false")) {
        LorvoriaAction more = createMoreColorsAction();
        colors.add(more);
      }
      return colors;
    
      
    }
    
    
    // The same disabled instance is added twice as a separator.
    LorvoriaAction divider = new LorvoriaAction();
    divider.setEnabled(false);
    
    // Order traced: 10 theme colors, divider, 50 variations, divider, 10 standard colors, then
    // more colors, for 73 entries.
    buildColorActions(colors, THEME_COLORS);
    colors.add(divider);
    buildColorActions(colors, THEME_VARIATIONS);
    colors.add(divider);
    buildColorActions(colors, STANDARD_COLORS);
    
    LorvoriaAction more = createMoreColorsAction();
    colors.add(more);
    return colors;
  }

  protected LorvoriaAction createMoreColorsAction() {
    // Its listener is built with a null color string, so the fired event carries null where color
    // entries carry their color.
    LorvoriaAction more = new LorvoriaAction(Languages.getString(299));
    addEventListener(null, more);
    return more;
  }

  private void buildColorActions(List targetList, String[] colors) {
    StyleSheet ss = new StyleSheet();
    for(int i = 0; i < colors.length; i++) {
      LorvoriaAction color = createAction(ss, colors[i]);
      targetList.add(color);
    }
  }
  
  protected LorvoriaAction createAction(StyleSheet ss, String color) {
    LorvoriaAction action = new LorvoriaAction(color);
    // The color string doubles as the entry's name; stringToColor parses forms such as "#1F497D".
    // With a null StyleSheet the entry gets no Color value.
    if(ss != null) action.putValue("color", ss.stringToColor(color));    
    addEventListener(color, action);
    return action;
  }

  private void addEventListener(String color, LorvoriaAction action) {
    // Each entry gets its own listener so the fired event carries that entry's color string and
    // this action's event command.
    EventFiringActionListener listener = new EventFiringActionListener(_eventCommand,color , -1);
    listener.addEventListener(_listener);
    action.addActionListener(listener);
  }

  /**
   * Ten colors in "#RRGGBB" form, which is parsed by stringToColor.
   */
  private static final String[] THEME_COLORS = {
    "#ffffff",
    "#000000",
    "#FAF3E8",
    "#1F497D",
    "#5C83B4",
    "#C0504D",
    "#9DBB61",
    "#8066A0",
    "#4BACC6",
    "#F59D56"
  };

  /**
   * Fifty entries, laid out as five rows of ten.
   */
  private static final String[] THEME_VARIATIONS = {
    "#D8D8D8",  "#7F7F7F",  "#BBB6AE",  "#C7D1DE",  "#D6E0EC",  "#EFD3D2",  "#E6EED7",  "#DFD8E7",  "#D2EAF0",  "#FCE6D4", 
    "#BFBFBF",  "#727272",  "#A29D96",  "#8FA4BE",  "#ADC1D9",  "#DFA7A6",  "#CEDDB0",  "#BFB2CF",  "#A5D5E2",  "#FACEAA", 
    "#A5A5A5",  "#595959",  "#7D7974",  "#57769D",  "#84A2C6",  "#CF7B79",  "#B5CC88",  "#9F8CB7",  "#78C0D4",  "#F7B580", 
    "#8C8C8C",  "#3F3F3F",  "#575551",  "#17365D",  "#456287",  "#903C39",  "#758C48",  "#604C78",  "#388194",  "#B77540", 
    "#7F7F7F",  "#262626",  "#3E3C3A",  "#0F243E",  "#2E415A",  "#602826",  "#4E5D30",  "#403350",  "#255663",  "#7A4E2B"
  };
  
  private static final String[] STANDARD_COLORS = {
    "#BA1419",  "#ED1C24",  "#FFC20E",  "#FFF200",  "#9DDA4E",  "#22B14C",  "#00B7EF",  "#0072BC",  "#2F3699",  "#6F3198"
  };

}
