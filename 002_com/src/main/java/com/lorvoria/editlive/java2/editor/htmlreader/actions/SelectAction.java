/*
 * Builds the combo box model for a select element from its option children. The select start tag
 * copies its attributes and attaches a new model to them. Each option start tag adds an Option to
 * that model and selects it when it carries the selected attribute. Text sets the current option's
 * label, and the select end tag emits the whole element as one simple tag. The fields carry state
 * between these calls, so each option must arrive after its select.
 */
package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import java.lang.reflect.Constructor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

/**
 * SelectAction handles the select tags by creating a combo box and populating it.
 */
public class SelectAction extends HandleBeingFirstTagAction {
  private static final Log log = LogFactory.getLog(SelectAction.class);
  
  private DefaultComboBoxModel _model;
  private SimpleAttributeSet _attrs;
  /**
   * The current option; it is set at each option start tag and cleared at every end tag.
   */
  private Option _option;

  public void actionStartTag(ElementSpecRulesEngine engine, HTML.Tag tag, MutableAttributeSet attrs) {
    if (tag == HTML.Tag.SELECT) {
      _attrs = new SimpleAttributeSet(attrs);
      createModel(_attrs);
    } else {
      // The option keeps its own copy of the tag's attributes.
      _option = new Option(new SimpleAttributeSet(attrs));
      _model.addElement(_option);
      if (attrs.getAttribute(HTML.Attribute.SELECTED) != null) {
        setInitialSelection(_option);
      }
    }
  }

  public void actionText(ElementSpecRulesEngine engine, char[] data) {
    // Each text chunk replaces the label, so only the last chunk for an option remains.
    _option.setLabel(new String(data));
  }

  public void actionEndTag(ElementSpecRulesEngine engine, HTML.Tag tag) {
    if (tag == HTML.Tag.SELECT) {
      // The select is added, together with its model, as a single simple tag; option end tags add
      // nothing.
      super.actionSimpleTag(engine, tag, _attrs);
    }
    _option = null;
  }

  private void createModel(MutableAttributeSet attrs) {
    try {
      // OptionComboBoxModel is package-private in javax.swing.text.html, so it is loaded by name
      // and its constructor is made accessible through reflection.
      Class optionModelClass = Class.forName("javax.swing.text.html.OptionComboBoxModel");
      Constructor constructor = optionModelClass.getDeclaredConstructor(null);
      constructor.setAccessible(true);
      _model = (DefaultComboBoxModel) constructor.newInstance();
      attrs.addAttribute(StyleConstants.ModelAttribute, _model);
    } catch (Exception e) {
      // On failure a plain combo box model is used instead.
      log.fatal("Failed to create OptionComboBoxModel", e);
      _model = new DefaultComboBoxModel();
      attrs.addAttribute(StyleConstants.ModelAttribute, _model);
    }
  }

  private void setInitialSelection(Option option) {
    _model.setSelectedItem(option);
  }
}
