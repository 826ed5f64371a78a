package com.lorvoria.editlive.java2.editor.styles;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Swing EditLiveFontAction.
 */
public class FontStyleAction {

    private static final Log log = LogFactory.getLog(FontStyleAction.class);

    private JTextPane _htmlPane;

    private LorvoriaHTMLDocument _htmlDoc;

    private DocumentModifier _modifier;

    String _sStyle;

    UpdatingStyleAction _sAction;

    private static final List STYLE_REMOVE_ATTRIBUTES = Arrays.asList(new Object[]{
        HTML.Attribute.CLASS,
        SimpleAttributeSet.NameAttribute
    });

    /**
     * Applies the given style to the current selection of the pane,
     * according to the style's type (paragraph, inline, other block or
     * table).
     */
    public void applyStyle(DocumentModifier modifier, HTMLPane parentPane, UpdatingStyleAction inStyle, boolean isXML) {
        _modifier = modifier;
        _htmlPane = parentPane;
        _htmlDoc = parentPane.getLorvoriaDocument();
        _sAction = inStyle;

        if(isXML) {
            // XML documents keep the value's case; otherwise it is lowercased, since HTML names
            // are case insensitive.
            _sStyle = inStyle.getValue("value").toString();
        } else {
            _sStyle = inStyle.getValue("value").toString().toLowerCase();
        }

        ECaret caret = (ECaret) _htmlPane.getCaret();
        String sClass = _sAction.getStyleClass();

        //process the style
        //%apply style
        SimpleAttributeSet newSettings = new SimpleAttributeSet();

        //If there is class information, set it
        if (sClass != null) newSettings.addAttribute(HTML.Attribute.CLASS, sClass);

        // Assumes at least one selected element; an empty list throws here before any style is
        // applied.
        Element firstSelectedElement = (Element)caret.getSelectedElements().get(0);

        switch (_sAction.getStyleType()) {
            // Paragraph style
            case 0:
                if (_sAction.getTag() != null) {
                    // ADDRESS goes through setStyleParagraphAttributes instead of the generic
                    // paragraph path and skips it.
                    if (_sAction.getTag() == HTML.Tag.ADDRESS) {
                        applyAddress(caret, newSettings);
                        break;

                    } else {
                        newSettings.addAttribute(SimpleAttributeSet.NameAttribute, _sAction.getTag());
                    }
                }

                applyParagraphChanges(newSettings, caret);
                break;

            // Inline style
            case 1:
                ECaret.CaretState caretState = null;
                SimpleAttributeSet sas = new SimpleAttributeSet();
                HTML.Tag applyTag = _sAction.getTag();

                //Forcibly specify SPAN if there is no tag
                if (applyTag == null) applyTag = HTML.Tag.SPAN;

                AttributeSet characterAttributes = _htmlPane.getCharacterAttributes();

                //If we have an <A> tag we need to select the entire hyperlink
                //in able to prevent the text from not be highlighted.
                if (applyTag == HTML.Tag.A) {
                    // The caret is saved before the whole hyperlink is selected and restored after
                    // the change, so the user's selection is kept.
                    caretState = caret.getCaretState();
                    HyperLinkUtils.selectHyperlinkAtCursor(_htmlPane);

                    //It is possible to have an existing hyperlink
                    //and other inline styles ex: <b><a ......>
                    AttributeSet currentLinkAttributes = (AttributeSet) characterAttributes.getAttribute(HTML.Tag.A);

                    //Check for null
                    if (currentLinkAttributes != null) {
                        //Creates a copy of the current link attributes
                        SimpleAttributeSet linkStyles = new SimpleAttributeSet(currentLinkAttributes);
                        //Add the newSetting attributes to the current link
                        //attributes
                        linkStyles.addAttributes(newSettings);

                        //Point newSetting to linkStyles
                        newSettings = linkStyles;
                    }
                }

                //We must create a separate Attribute set in order for nested
                //inline styles to be applied (ie <b><span class="style"></b></span>)
                if ( ElementUtils.getTag(characterAttributes) == applyTag) {
                    sas = newSettings;

                } else {
                    sas.addAttribute(applyTag, newSettings);
                }

                //By having an empty collection, we force the entire
                //attribute set overwriting all the old attributes
                java.util.Collection empty = Collections.EMPTY_SET;

                // In cell mode each selected cell's whole range is restyled, ignoring the text
                // selection.
                if (caret.isTableCellMode()) {
                    for (Iterator i = caret.getSelectedCells().iterator(); i.hasNext();) {
                        final Element td = (Element) i.next();
                        try {
                            modifier.adjustCharacterAttributes(td.getStartOffset(), td.getEndOffset(), sas, empty);

                        } catch (BadLocationException e) {
                            log.error("Failed to apply inline style.", e);
                        }
                    }
                } else if (_htmlPane.getSelectionStart() != _htmlPane.getSelectionEnd()) {
                  //Add the newSetting attributes to a simple attribute set
                  //to overwrite old attributes if necessary
                  try {
                    //we only manipulate the selected text once at a time
                    modifier.adjustCharacterAttributes(
                            _htmlPane.getSelectionStart(),
                            _htmlPane.getSelectionEnd(),
                            sas, empty
                    );
                  } catch (javax.swing.text.BadLocationException e) {
                    log.debug("Failed to apply inline style.", e);
                  }
                  //If there is nothing selected, we apply the style to the
                  //input attributes only.
                } else {
                    // With no selection only the typing attributes change, so the style applies to
                    // text typed next.
                    MutableAttributeSet mas = _htmlPane.getInputAttributes();
                    mas.addAttributes(sas);
                }

                //Hyperlink selection was made
                if (caretState != null) caret.restoreCaretState(caretState);

                break;

            // Other block style
            case 2:
                // A set removes duplicates when several selected elements share the same ancestor,
                // so each target is styled once.
                Collection targetElements = getTargetElements(caret.getSelectedElements());

                //Always set the style, to the specific element that we belong
                //in without creating one if none exist.
                for (Iterator iterator = targetElements.iterator(); iterator.hasNext();) {
                    Element targetElement = (Element) iterator.next();
                    modifier.setElementAttributes(targetElement, newSettings, Collections.EMPTY_SET);
                }
                break;

            // Table style
            case 3:
                // If the table style applies to TD or TH then process cell(s):
                if (caret.isTableCellMode()) {
                    Collection selectedCells = caret.getSelectedCells();
                    applyTableChanges(modifier, newSettings, selectedCells);

                } else {
                    // Outside cell mode only the cell holding the first selected element is
                    // styled; a null ancestor is passed through as is.
                    Collection cell = Collections.singletonList(ElementUtils.getTableCellAncestor(firstSelectedElement));
                    applyTableChanges(modifier, newSettings, cell);
                }
                break;
        }
    }

    private Collection getTargetElements(List selectedElements) {
        Set elements = new HashSet();;
        for(Iterator iterator = selectedElements.iterator(); iterator.hasNext();) {
            Element selected = (Element) iterator.next();
            Element targetElement = ElementUtils.getAncestorWithTag(_sAction.getTag(), selected);
            if(targetElement != null) {
              elements.add(targetElement);
            }
        }

        return elements;
    }

    private void applyTableChanges(DocumentModifier modifier, AttributeSet newSettings, Collection selectedCells) {
        for(Iterator i = selectedCells.iterator(); i.hasNext();) {
            Element td = (Element) i.next();
            HTML.Tag cellType = ElementUtils.getTag(td);

            //Create a new set for each cell
            SimpleAttributeSet cellSettings = new SimpleAttributeSet(newSettings);
            /*
             * Replace the cells tag type to the styles, this is because style
             * types are either <td> or <th> and we do not want to have both spore.
             */
            if (cellType != _sAction.getTag()) {
                // Setting the name converts the cell between TD and TH when its kind differs from
                // the style's tag.
                cellSettings.addAttribute(SimpleAttributeSet.NameAttribute, _sAction.getTag());
            }

            //Apply the new style to each td and overwrite old style
            //settings
            modifier.setElementAttributes(td, cellSettings, Collections.EMPTY_SET);
        }
    }

    private void applyAddress(ECaret caret, SimpleAttributeSet newSettings) {
        if(caret.isTableCellMode()) {
            for (Iterator i = caret.getSelectedCells().iterator(); i.hasNext();) {
                final Element td = (Element) i.next();
                // The end is one before the cell's end offset so the cell's trailing position is
                // not included.
                applyAddress(newSettings, td.getStartOffset(), td.getEndOffset() - 1);
            }
        } else {
            applyAddress(newSettings, _htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd());
        }
    }

    private void applyAddress(SimpleAttributeSet newSettings, int start, int end) {
        //Inforce the tag is address
        newSettings.addAttribute(SimpleAttributeSet.NameAttribute, HTML.Tag.ADDRESS);
        _htmlDoc.setStyleParagraphAttributes(start, end - start, newSettings);
    }

    private void applyParagraphChanges(SimpleAttributeSet newSettings, ECaret caret) {
        if (caret.isTableCellMode()) {
            //Use a copy of the list as this collection gets moved around.
            for (Iterator i = copySelectedCells(caret).iterator(); i.hasNext();) {
                final Element td = (Element) i.next();
                applyParagraphChangesToRange(newSettings, td.getStartOffset(), td.getEndOffset() - 1, td.getStartOffset());
            }

        } else {
            applyParagraphChangesToRange(newSettings, _htmlPane.getSelectionStart(), _htmlPane.getSelectionEnd(), caret.getDot());
        }
    }

    private ArrayList copySelectedCells(ECaret caret) {
        ArrayList selectedCells = new ArrayList();
        Collection cells = caret.getSelectedCells();
        selectedCells.addAll(cells);
        return selectedCells;
    }

    private void applyParagraphChangesToRange(SimpleAttributeSet newSettings, int start, int end, int importantPos) {
        //This variable will be replaced shortly
        int lastEnd = Integer.MAX_VALUE;
        // A range of zero or one character styles just the paragraph at importantPos, the caret or
        // cell start.
        if (end - start <= 1) {
            Element paragraph = _htmlDoc.getParagraphElement(importantPos);
            applyStyleToElement(newSettings, paragraph);
        } else {
            int pos = start;
            while (pos <= end) {
                Element paragraph = _htmlDoc.getParagraphElement(pos);
                //This little bit of buisiness is to make sure that the program will
                //continue if the paragraph at the end of an implied element
                //ie. A <p> at the end of a <li>.
                if (lastEnd == paragraph.getEndOffset()) {
                    lastEnd++;
                } else {
                    lastEnd = paragraph.getEndOffset();
                }
                pos = lastEnd;
                //If we are on the end boundry point and it is not a multi character
                //operation, we do not need to do anything.
                //make sure we are not at the ends of the paragraph
                if (paragraph.getStartOffset() == end || (paragraph.getEndOffset() - 1) == start) {
                    continue;
                }
                applyStyleToElement(newSettings, paragraph);
            }
        }
    }

    private void applyStyleToElement(SimpleAttributeSet newSettings, Element paragraph) {
        SimpleAttributeSet attr;
        // Change 'implied' paragraph to Tag.P
        attr = new SimpleAttributeSet(newSettings);
        Object name = ElementUtils.getTag(newSettings);

        //Catch the read only cases
        if (name == null && ElementUtils.getTag(paragraph.getAttributes()) == HTML.Tag.IMPLIED) {
            //get the parents attribute set to overwrite.
            paragraph = paragraph.getParentElement();

        } else if (name == HTML.Tag.IMPLIED) {
            name = HTML.Tag.P;
            attr.removeAttribute(SimpleAttributeSet.NameAttribute);
            attr.addAttribute(SimpleAttributeSet.NameAttribute, name);
        }

        // Removing class and name first means an old class does not survive when the new settings
        // lack one.
        _modifier.setElementAttributes(paragraph, attr, STYLE_REMOVE_ATTRIBUTES);
    }
}
