/*
 * Opens a properties dialog for the div around the caret or around the last selected element, and
 * writes the edited values back to that div. showDivPropertiesDialog finds the div and copies its
 * width, float and id into a map. That map seeds a DivPropertiesDialogModel, and the dialog opens
 * under the pane's window. On save, the model's settings become an attribute set to add and a list
 * of attributes to remove, and both go to the DocumentModifier in one call.
 */
package com.lorvoria.editlive.java2.editor.div;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.util.guiutils.UIUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class DivProperties
{
  private static final Log log = LogFactory.getLog(DivProperties.class);

  public static void showDivPropertiesDialog(final HTMLPane pane, final DocumentModifier modifier)
  {
    final Window window = UIUtils.getWindowForComponent(pane);
    // With no enclosing div there is nothing to edit, so no dialog is built.
    final Element div = getDivElement(pane);
    if(div == null) {
      log.error("Unable to find div for properties dialog");
      return;
    }
    final DivPropertiesDialogModel model = new DivPropertiesDialogModel(getDivPropertiesMap(pane, div));
    final DivPropertiesDialog divPropertiesDialog;
    
    // The owner's concrete type picks the constructor, and any window that is not a Dialog is cast
    // to a Frame.
    if(window instanceof Dialog) {
      divPropertiesDialog = new DivPropertiesDialog((Dialog)window, model);
    }
    else {
      divPropertiesDialog = new DivPropertiesDialog((Frame)window, model);
    }
    // The listener captures the same model and div that seeded the dialog, so on save the edited
    // values go to that same element.
    divPropertiesDialog.addDialogSaveListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {setDivPropertiesFromModel(modifier, model, div);}
    });
    divPropertiesDialog.setVisible(true);
  }

  private static Map getDivPropertiesMap(HTMLPane pane, Element div)
  {
    // Only attributes the div defines are copied, so a missing key tells the model the div has no
    // such value.
    final Map properties = new HashMap();
    if(div != null) {
      final AttributeSet divAttrs = div.getAttributes();

      getAttributeValue(properties, divAttrs, CSS.Attribute.WIDTH);
      getAttributeValue(properties, divAttrs, CSS.Attribute.FLOAT);
      getAttributeValue(properties, divAttrs, HTML.Attribute.ID);
    }
    return properties;
  }

  static Element getDivElement(HTMLPane pane)
  {
    final ECaret caret = pane.getECaret();
    final Element paragraphElement;
    // In element selection mode the search starts from the last selected element; otherwise it
    // starts from the paragraph at the caret, and the nearest DIV ancestor is returned.
    if(caret.isElementSelectionMode()) {
      final List selectedElements = caret.getSelectedElements();
      paragraphElement = (Element) selectedElements.get(selectedElements.size() - 1);
    }
    else {
      final LorvoriaHTMLDocument document = pane.getLorvoriaDocument();
      paragraphElement = document.getParagraphElement(pane.getCaretPosition());
    }
    return ElementUtils.getAncestorWithTag(HTML.Tag.DIV, paragraphElement);
  }

  private static void getAttributeValue(Map properties, AttributeSet divAttrs, Object attribute)
  {
    // isDefined looks only at the element's own attributes, not at a resolving parent.
    if(divAttrs.isDefined(attribute)) {
      properties.put(attribute, divAttrs.getAttribute(attribute));
    }
  }

  private static void setDivPropertiesFromModel(DocumentModifier modifier, DivPropertiesDialogModel model, Element div)
  {
    final Map properties = model.getSettings();

    final SimpleAttributeSet add = new SimpleAttributeSet();
    final List remove = new LinkedList();

    updateAttributeValue(CSS.Attribute.WIDTH, properties, add, remove);
    updateAttributeValue(CSS.Attribute.FLOAT, properties, add, remove);
    updateAttributeValue(HTML.Attribute.ID, properties, add, remove);

    modifier.setElementAttributes(div, add, remove);
  }

  private static void updateAttributeValue(Object attribute, Map properties, SimpleAttributeSet add, List remove)
  {
    if(properties.containsKey(attribute)) {
      add.addAttribute(attribute, properties.get(attribute));
    }
    else {
      remove.add(attribute);
    }
  }

}
