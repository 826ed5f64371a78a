/*
 * Inserts HTML forms and form fields at the caret, and edits the attributes of the enclosing form
 * or of the field under the selection through dialogs. The static side checks the caret context
 * and reads attributes into a map. It shows a dialog and, only when the dialog reports OK, writes
 * the returned map back onto the element. Field dialogs are chosen by classifying the element at
 * the selection start. The instance side holds a DocumentModifier and an HTMLPane and builds HTML
 * strings, which go to CustomAction.insertHTMLAction. Outside a form, inserted fields are wrapped
 * in a new POST form ending with submit and reset buttons.
 */
package com.lorvoria.editlive.java2.editor.forms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.customactions.CustomAction;
import com.lorvoria.editlive.languages.Languages;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Helpers for inserting forms and form fields and for editing the properties of forms and form fields.
 */
public class FormsUtils {

    /**
     * Form attributes the form dialog is given. setFormProperties also passes all of them as the
     * removal collection, so a supported attribute the dialog returns as null or leaves out is not
     * in the new set.
     */
    private static final Object[] SUPPORTED_ATTRIBUTES = {
            HTML.Attribute.NAME,
            HTML.Attribute.TARGET,
            HTML.Attribute.METHOD,
            HTML.Attribute.ENCTYPE,
            HTML.Attribute.ACTION
    };
    /**
     * Closes the paragraph opened by the "<form method=\"POST\"><p>" prefix, adds a paragraph
     * holding submit and reset buttons, then closes the form. The labels use the same string keys
     * as insertSubmitFieldAction and insertResetFieldAction and are fetched once, when the class
     * is initialised.
     */
    private static final String FORM_FOOTER =
            "</p><p>" +
                    "<input type=\"submit\" value=\"" + Languages.getString(1298) + "\">" +
                    "<input type=\"reset\" value=\"" + Languages.getString(1300) + "\">" +
                    "</p>" +
                    "</form>";

    private static final Log log = LogFactory.getLog(FormsUtils.class.getName());

    /**
     * Used only by the instance insert actions; the static methods take their pane and modifier as
     * arguments instead.
     */
    private DocumentModifier _documentModifier;
    private HTMLPane _htmlPane;

    public FormsUtils(DocumentModifier documentModifier, HTMLPane htmlPane) {
        _documentModifier = documentModifier;
        _htmlPane = htmlPane;
    }

    /**
     * Starts at the paragraph element holding the caret and walks up through its parents, matching
     * element names case-insensitively. The paragraph itself counts. It returns false once the
     * walk passes the root, whose parent is null.
     */
    public static boolean isForm(HTMLPane htmlPane, HTMLDocument htmlDoc) {
        // Traverse the elements.
        Element eCurrentElement = htmlDoc.getParagraphElement(htmlPane.getCaretPosition());
        while (eCurrentElement != null) {

            // Test if the element's a form.
            if (eCurrentElement.getName().equalsIgnoreCase("form")) {
                return true;
            }

            // Move to the parent.
            eCurrentElement = eCurrentElement.getParentElement();
        }
        // No enclosing form found.
        return false;
    }

    /**
     * Looks only at the leaf character element covering the selection start, with no walk up to
     * ancestors. The field must therefore cover that exact offset.
     */
    public static boolean isFormField(HTMLPane htmlPane, HTMLDocument htmlDoc) {
        Element eCurrentElement = htmlDoc.getCharacterElement(htmlPane.getSelectionStart());
        if (eCurrentElement.getName().equalsIgnoreCase("input")
                || eCurrentElement.getName().equalsIgnoreCase("select")
                || eCurrentElement.getName().equalsIgnoreCase("textarea")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Show dialog to set form properties on the parent form.
     */
    public static void showFormPropertiesDialog(HTMLPane htmlPane) {
        // The frame that contains the pane owns the dialog.
        Frame parent = JOptionPane.getFrameForComponent(htmlPane);
        FormPropertiesDialog dialog = new FormPropertiesDialog(parent, getFormProperties(htmlPane));
        dialog.setVisible(true);
        // Cancelling leaves the form untouched; only an OK result writes the settings back.
        if (dialog.isOk()) {
            setFormProperties(htmlPane, dialog.getSettings());
        }
    }

    /**
     * Keys are the HTML.Attribute objects themselves. Attributes the form lacks are left out
     * rather than mapped to null. With no enclosing form the error is logged and an empty map is
     * returned.
     */
    private static Map getFormProperties(HTMLPane htmlPane) {
        Map formProps = new HashMap();

        Element elem = getParentForm(htmlPane);
        if (elem != null) {
            AttributeSet attribs = elem.getAttributes();
            for (int i = 0; i < SUPPORTED_ATTRIBUTES.length; i++) {
                Object oName = SUPPORTED_ATTRIBUTES[i];
                Object oVal = attribs.getAttribute(oName);
                if (oVal != null) {
                    formProps.put(oName, oVal);
                }
            }
        } else {
            log.error("Unable to find form for get properties.");
        }
        return formProps;
    }

    /**
     * Null values are not added to the new set.
     */
    private static void setFormProperties(HTMLPane htmlPane, Map settings) {
        Element elem = getParentForm(htmlPane);
        if (elem != null) {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            for (Iterator i = settings.keySet().iterator(); i.hasNext();) {
                Object key = i.next();
                Object value = settings.get(key);

                if (value != null) {
                    attrs.addAttribute(key, value);
                }
            }

            // A fixed-size list view backed by SUPPORTED_ATTRIBUTES, handed to the document as the
            // attributes to remove.
            Collection remove = Arrays.asList(SUPPORTED_ATTRIBUTES);
            // The cast requires the pane's document to be a LorvoriaHTMLDocument, or a
            // ClassCastException is thrown.
            LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) htmlPane.getDocument();
            htmlDoc.setElementAttributes(elem, attrs, remove);
        } else {
            log.error("Unable to find form for set properties.");
        }
    }

    /**
     * Codes returned by getFieldType and switched on by handleFormFieldPropertiesAction.
     * FIELD_NONE covers every case that is not a recognised field.
     */
    static final int FIELD_NONE = 0;
    static final int FIELD_TEXT = 1;
    static final int FIELD_PASSWORD = 2;
    static final int FIELD_HIDDEN = 3;
    static final int FIELD_FILE = 4;
    static final int FIELD_BUTTON = 5;
    static final int FIELD_SUBMIT = 6;
    static final int FIELD_RESET = 7;
    static final int FIELD_CHECKBOX = 8;
    static final int FIELD_RADIO = 9;
    static final int FIELD_IMAGE = 10;
    static final int FIELD_TEXTAREA = 11;
    static final int FIELD_SELECT = 12;

    /**
     * The element edited is the caret's dot element, while getFieldType decides the type from the
     * character element at the selection start; these are two separate lookups.
     */
    public static void handleFormFieldPropertiesAction(DocumentModifier modifier, HTMLPane htmlPane) {
        Element elem = htmlPane.getECaret().getDotElement();

        // Show the dialog 
        Frame parent = JOptionPane.getFrameForComponent(htmlPane);
        int type = getFieldType(htmlPane);
        switch (type) {
            case FIELD_TEXT:
                showTextPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_PASSWORD:
                showPasswordPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_HIDDEN:
                showHiddenPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_FILE:
                showFilePropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_BUTTON:
                showButtonPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_SUBMIT:
                showSubmitPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_RESET:
                showResetPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_CHECKBOX:
                showCheckboxPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_RADIO:
                showRadioPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_IMAGE:
                showImagePropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_TEXTAREA:
                showTextAreaPropertiesDialog(parent, modifier, elem);
                break;
            case FIELD_SELECT:
                showSelectPropertiesDialog(parent, modifier, elem);
                break;
            // Reached for FIELD_NONE: no field at the selection start, an input with no type
            // attribute, or an unknown type.
            default:
                log.error("Unsupported field type or field not found.");
                break;
        }
    }

    /**
     * Matching is case-insensitive, so <input type="Checkbox"> gives FIELD_CHECKBOX. An input with
     * no type attribute, or with a type such as "email", falls through to FIELD_NONE.
     */
    private static int getFieldType(HTMLPane htmlPane) {
        HTMLDocument htmlDoc = (HTMLDocument) htmlPane.getDocument();
        if (isFormField(htmlPane, htmlDoc)) {
            // Same lookup isFormField just made, so the element is one of input, select or
            // textarea.
            Element eCurrentElement = htmlDoc.getCharacterElement(htmlPane.getSelectionStart());
            if (eCurrentElement.getName().equalsIgnoreCase("input")) {
                if (eCurrentElement.getAttributes().getAttribute(HTML.Attribute.TYPE) != null) {
                    // toString is applied because the attribute value is typed as Object.
                    String sType = eCurrentElement.getAttributes().getAttribute(HTML.Attribute.TYPE).toString();
                    if (sType.equalsIgnoreCase("text"))
                        return FIELD_TEXT;
                    else if (sType.equalsIgnoreCase("password"))
                        return FIELD_PASSWORD;
                    else if (sType.equalsIgnoreCase("hidden"))
                        return FIELD_HIDDEN;
                    else if (sType.equalsIgnoreCase("file"))
                        return FIELD_FILE;
                    else if (sType.equalsIgnoreCase("button"))
                        return FIELD_BUTTON;
                    else if (sType.equalsIgnoreCase("submit"))
                        return FIELD_SUBMIT;
                    else if (sType.equalsIgnoreCase("reset"))
                        return FIELD_RESET;
                    else if (sType.equalsIgnoreCase("checkbox"))
                        return FIELD_CHECKBOX;
                    else if (sType.equalsIgnoreCase("radio"))
                        return FIELD_RADIO;
                    else if (sType.equalsIgnoreCase("image"))
                        return FIELD_IMAGE;
                }
            } else {
                if (eCurrentElement.getName().equalsIgnoreCase("textarea"))
                    return FIELD_TEXTAREA;
                else if (eCurrentElement.getName().equalsIgnoreCase("select"))
                    return FIELD_SELECT;
            }
            // Unrecognised field type.
            return FIELD_NONE;
        } else {
            return FIELD_NONE;
        }
    }

    /**
     * Copies every local attribute of the element, including the StyleConstants.NameAttribute tag
     * entry. The map can therefore hold keys other than HTML.Attribute objects. Tags are compared
     * by identity with the HTML.Tag constants. For a null or non-field element the error is logged
     * and an empty map is returned.
     */
    private static Map getFormFieldProperties(Element elem) {
        Map formProps = new HashMap();

        if (elem != null && (elem.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.INPUT
                || elem.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.TEXTAREA
                || elem.getAttributes().getAttribute(AttributeSet.NameAttribute) == HTML.Tag.SELECT)) {
            AttributeSet attribs = elem.getAttributes();
            Enumeration e = attribs.getAttributeNames();
            while (e.hasMoreElements()) {
                final Object oName = e.nextElement();
                final Object oVal = attribs.getAttribute(oName);
                formProps.put(oName, oVal);
            }
        } else {
            log.error("Unable to find form field for get properties.");
        }

        return formProps;
    }

    /**
     * Every key in settings is removed, and only keys with non-null values are added back. A key
     * mapped to null therefore deletes that attribute, while a key absent from the map is left as
     * it was. For example, {NAME:"q", VALUE:null} removes NAME and VALUE, then sets NAME="q", so
     * VALUE ends up gone.
     */
    public static void setFormFieldProperties(DocumentModifier modifier, Element elem, Map settings) {
        if (elem != null && (ElementUtils.getTag(elem) == HTML.Tag.INPUT
                || ElementUtils.getTag(elem) == HTML.Tag.TEXTAREA
                || ElementUtils.getTag(elem) == HTML.Tag.SELECT)) {

            // Create an attribute set with the new values that were set.
            SimpleAttributeSet attrs = new SimpleAttributeSet();

            Collection remove = new ArrayList();

            for (Iterator i = settings.keySet().iterator(); i.hasNext();) {
                Object key = i.next();
                Object value = settings.get(key);

                remove.add(key);

                if (value != null) {
                    attrs.addAttribute(key, value);
                }
            }

            modifier.setElementAttributes(elem, attrs, remove);
        } else {
            log.error("Unable to find form field for set properties.");
        }
    }

    /**
     * Text and password fields share one dialog class and differ only in the title string.
     */
    private static void showTextPropertiesDialog(Frame owner, DocumentModifier modifier, Element elem) {
        showTextPasswordPropertiesDialog(owner, modifier, elem, Languages.getString(1273));
    }

    private static void showPasswordPropertiesDialog(Frame owner, DocumentModifier modifier, Element elem) {
        showTextPasswordPropertiesDialog(owner, modifier, elem, Languages.getString(1274));
    }

    /**
     * Settings are written back through the modifier only on OK.
     */
    private static void showTextPasswordPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem, String title) {
        TextPasswordPropertiesDialog dialog = new TextPasswordPropertiesDialog(parent, getFormFieldProperties(elem), title);
        dialog.setVisible(true);
        if (dialog.isOk())
            setFormFieldProperties(modifier, elem, dialog.getSettings());
    }

    private static void showHiddenPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        HiddenPropertiesDialog dialog = new HiddenPropertiesDialog(parent, getFormFieldProperties(elem));
        dialog.setVisible(true);
        if (dialog.isOk())
            setFormFieldProperties(modifier, elem, dialog.getSettings());
    }

    private static void showFilePropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        FilePropertiesDialog dialog = new FilePropertiesDialog(parent, getFormFieldProperties(elem));
        dialog.setVisible(true);
        if (dialog.isOk())
            setFormFieldProperties(modifier, elem, dialog.getSettings());
    }

    /**
     * Plain, submit and reset buttons share ButtonPropertiesDialog and differ only in their
     * titles.
     */
    private static void showButtonPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        showButtonPropertiesDialog(parent, modifier, elem, Languages.getString(1280));
    }

    private static void showSubmitPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        showButtonPropertiesDialog(parent, modifier, elem, Languages.getString(1281));
    }

    private static void showResetPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        showButtonPropertiesDialog(parent, modifier, elem, Languages.getString(1282));
    }

    private static void showButtonPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem, String title) {
        ButtonPropertiesDialog dialog = new ButtonPropertiesDialog(parent, getFormFieldProperties(elem), title);
        dialog.setVisible(true);
        if (dialog.isOk())
            setFormFieldProperties(modifier, elem, dialog.getSettings());
    }

    private static void showCheckboxPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        showCheckboxRadioPropertiesDialog(parent, modifier, elem, Languages.getString(1283));
    }

    /**
     * The uniqueness pass runs after the dialog closes, whether the user pressed OK or cancelled.
     */
    private static void showRadioPropertiesDialog(Frame owner, DocumentModifier modifier, Element elem) {
        showCheckboxRadioPropertiesDialog(owner, modifier, elem, Languages.getString(1284));

        ensureRadioSelectionUnique(modifier, elem);
    }

    /**
     * Acts only when elem is an input inside a form, has CHECKED defined, and has a name. It then
     * walks the whole document and removes CHECKED from every other radio input with the same
     * name, compared case-insensitively, whose nearest form ancestor is that same form. Only the
     * other elements are checked for type radio; elem itself is not.
     */
    static void ensureRadioSelectionUnique(DocumentModifier modifier, Element elem) {
        final LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) elem.getDocument();

        Element form = ElementUtils.getAncestorWithTag(HTML.Tag.FORM, elem);
        if (form != null) {
                                    // Get the checkbox property values.
            final AttributeSet attributes = elem.getAttributes();
            // Non-input elements go to the logged branch below. Inputs without CHECKED or a name
            // do nothing.
            if (attributes.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.INPUT){
                              if (attributes.isDefined(HTML.Attribute.CHECKED) && attributes.getAttribute(HTML.Attribute.NAME) != null) {
                                        String sName = (String)attributes.getAttribute(HTML.Attribute.NAME);
              // If the checkbox is checked, clear the checked value for all other radio buttons in the same form with the same name.
              Element nextElem = null;
              // Walks every element in the document depth-first, not just the ones inside the
              // form.
              final ElementIterator i = new ElementIterator(htmlDoc);
              while ((nextElem = i.next()) != null) {
                AttributeSet nextElemAttributes = nextElem.getAttributes();
                 // The type must be exactly lowercase "radio", while names are compared ignoring
                 // case. Both the elem and form checks use reference identity.
                 if (nextElemAttributes.getAttribute(AttributeSet.NameAttribute) == HTML.Tag.INPUT &&
                                "radio".equals(nextElemAttributes.getAttribute(HTML.Attribute.TYPE)) &&
                      nextElemAttributes.getAttribute(HTML.Attribute.NAME) != null &&
                                  sName.equalsIgnoreCase((String) nextElemAttributes.getAttribute(HTML.Attribute.NAME)) &&
                      nextElem != elem &&
                      ElementUtils.getAncestorWithTag(HTML.Tag.FORM, nextElem) == form) {

                            Collection remove = new ArrayList();
                            remove.add(HTML.Attribute.CHECKED);
                    // An empty new set plus a removal list holding only CHECKED clears that one
                    // attribute and leaves the rest alone.
                    modifier.setElementAttributes(nextElem, new SimpleAttributeSet(), remove);
                  }
              }
            }
            }else{
              log.error("Unable clear checked value for other elements.");              
            }
          }    
    }

    private static void showCheckboxRadioPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem, String title) {
        CheckboxRadioPropertiesDialog dialog = new CheckboxRadioPropertiesDialog(parent, getFormFieldProperties(elem), title);
        dialog.setVisible(true);
        if (dialog.isOk())
            setFormFieldProperties(modifier, elem, dialog.getSettings());
    }

    /**
     * This dialog is checked through getOption against JOptionPane.OK_OPTION rather than isOk. The
     * document's base URL is passed to it as a string, so the document needs a base.
     */
    private static void showImagePropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        final LorvoriaHTMLDocument htmlDoc = (LorvoriaHTMLDocument) elem.getDocument();
        ImagePropertiesDialog dialog = new ImagePropertiesDialog(parent, getFormFieldProperties(elem), htmlDoc.getBase().toString());
        dialog.setVisible(true);
        if (dialog.getOption() == JOptionPane.OK_OPTION)
            setFormFieldProperties(modifier, elem, dialog.getSettings());
    }

    private static void showTextAreaPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        TextAreaPropertiesDialog dialog = new TextAreaPropertiesDialog(parent, getFormFieldProperties(elem));
        dialog.setVisible(true);
        if (dialog.isOk())
            setFormFieldProperties(modifier, elem, dialog.getSettings());
    }

    private static void showSelectPropertiesDialog(Frame parent, DocumentModifier modifier, Element elem) {
        SelectPropertiesDialog dialog = new SelectPropertiesDialog(parent, getFormFieldProperties(elem));
        dialog.setVisible(true);
        if (dialog.isOk())
            setFormFieldProperties(modifier, elem, dialog.getSettings());
    }

    /**
     * Inserts at the current caret through CustomAction with this instance's pane and modifier.
     */
    private void insertHTML(String insert) {
        CustomAction.insertHTMLAction(_htmlPane, _documentModifier, insert);

    }

    /**
     * Inserts a new form unless the caret is already inside one.
     */
    public void insertFormAction() {
        // Inside an existing form this only logs and inserts nothing, instead of nesting a second
        // form.
        if (!isForm(_htmlPane, _htmlPane.getLorvoriaDocument())) {
            // Yields a form with an empty first paragraph, followed by FORM_FOOTER's paragraph of
            // submit and reset buttons.
            insertHTML("<form method=\"POST\"><p>" + FORM_FOOTER);
        } else {
            // Error, already inside an existing form.
            log.error("Insert form action failed. Already inside an existing form.");
        }
    }

    // The HTML for each form field.
    static final String TEXT_FIELD = "<input type=\"text\" size=\"20\">";
    /**
     * Text-like fields default to size 20; the hidden, checkbox, radio and image snippets carry
     * only their type.
     */
    static final String PASSWORD_FIELD = "<input type=\"password\" size=\"20\">";
    static final String HIDDEN_FIELD = "<input type=\"hidden\" >";
    static final String FILE_FIELD = "<input type=\"file\" size=\"20\">";
    static final String CHECKBOX_FIELD = "<input type=\"checkbox\" >";
    static final String RADIO_FIELD = "<input type=\"radio\" >";
    static final String IMAGE_FIELD = "<input type=\"image\" >";
    static final String TEXTAREA_FIELD = "<textarea cols=\"20\" rows=\"2\" ></textarea>";
    static final String SELECT_FIELD = "<select size=\"1\"></select>";


    /**
     * Inserts a text field, wrapping it in a new form if the caret is not inside a form.
     */
    public void insertTextFieldAction() {
        insertField(TEXT_FIELD);
    }

    /**
     * Inserts a password field, wrapping it in a new form if the caret is not inside a form.
     */
    public void insertPasswordFieldAction() {
        insertField(PASSWORD_FIELD);
    }

    /**
     * Inserts a hidden field, wrapping it in a new form if the caret is not inside a form.
     */
    public void insertHiddenFieldAction() {
        insertField(HIDDEN_FIELD);
    }

    /**
     * Inserts a file field, wrapping it in a new form if the caret is not inside a form.
     */
    public void insertFileFieldAction() {
        insertField(FILE_FIELD);
    }

    /**
     * Inserts a button, wrapping it in a new form if the caret is not inside a form.
     */
    public void insertButtonFieldAction() {
        // The button label is looked up from Languages on each call.
        insertField("<input type=\"button\" value=\"" + Languages.getString(1296) + "\">");
    }

    /**
     * Inserts a submit button. If the caret is not inside a form, inserts a new form with only the default buttons.
     */
    public void insertSubmitFieldAction() {
        // Uses insertDefaultField, so outside a form the new form holds only the footer's submit
        // and reset, with no duplicate submit.
        insertDefaultField("<input type=\"submit\" value=\"" + Languages.getString(1298) + "\">");
    }

    /**
     * Inserts a reset button. If the caret is not inside a form, inserts a new form with only the default buttons.
     */
    public void insertResetFieldAction() {
        insertDefaultField("<input type=\"reset\" value=\"" + Languages.getString(1300) + "\">");
    }

    /**
     * Inserts a checkbox, wrapping it in a new form if the caret is not inside a form.
     */
    public void insertCheckboxFieldAction() {
        insertField(CHECKBOX_FIELD);
    }

    /**
     * Inserts a radio button, wrapping it in a new form if the caret is not inside a form.
     */
    public void insertRadioFieldAction() {
        insertField(RADIO_FIELD);
    }

    /**
     * Insert multiline text area field action.
     */
    public void insertTextAreaFieldAction() {
        insertField(TEXTAREA_FIELD);
    }

    /**
     * Insert selection menu or listbox field action.
     */
    public void insertSelectFieldAction() {
        insertField(SELECT_FIELD);
    }

    /**
     * Insert image button field action.
     */
    public void insertImageFieldAction() {
        insertField(IMAGE_FIELD);
    }

    /**
     * The field HTML serves both when inside a form and as the body of a new one.
     */
    private void insertField(String field) {
        insertFieldOrWholeForm(field, field);
    }

    /**
     * Passes an empty body, so outside a form only the form with its footer buttons is inserted.
     */
    private void insertDefaultField(String field) {
        insertFieldOrWholeForm(field, "");
    }

    /**
     * Inside a form, field is inserted on its own. Otherwise wholeFormVersion is placed in the
     * opening paragraph before FORM_FOOTER. For example, a text field gives <form
     * method="POST"><p><input type="text" size="20"></p><p>submit reset</p></form>.
     */
    private void insertFieldOrWholeForm(String field, String wholeFormVersion) {
        if (isForm(_htmlPane, _htmlPane.getLorvoriaDocument())) {
            insertHTML(field);
        } else {
            insertHTML("<form method=\"POST\"><p>" + wholeFormVersion + FORM_FOOTER);
        }
    }

    /**
     * Walks up from the caret's paragraph element, comparing the NameAttribute tag by identity
     * with HTML.Tag.FORM. Returns null when no ancestor is a form.
     */
    private static Element getParentForm(HTMLPane htmlPane) {
        Element elem = htmlPane.getStyledDocument().getParagraphElement(htmlPane.getCaretPosition());
        while (elem != null && elem.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.FORM) {
            elem = elem.getParentElement();
        }
        return (elem);
    }

}
