package com.lorvoria.editlive.java2.editor.lists;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.caret.ECaret.CaretState;
import com.lorvoria.editlive.java2.editor.lists.model.ListItem;
import com.lorvoria.editlive.java2.editor.lists.model.ListItemCriteria;
import com.lorvoria.editlive.java2.editor.lists.model.ListModel;
import com.lorvoria.editlive.java2.editor.lists.model.SimilarListItemIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ListActions {

	private static Log log = LogFactory.getLog(ListActions.class);
	
	/**
	 * Returns the same codes as isInList: 0 ordered, 1 unordered, -1 none.
	 */
	public static int isList(JTextPane htmlPane){
		return new ListActions().getListType(htmlPane);
	}
	
	public int getListType(JTextPane htmlPane){
		
		HTMLDocument htmlDoc = (HTMLDocument) htmlPane.getDocument();						
		
		if(htmlPane.getSelectionStart()==htmlPane.getSelectionEnd()){
			return isList(htmlDoc,htmlPane.getCaretPosition());
			
		}else{
			
			ECaret caret = (ECaret)htmlPane.getCaret();
			Element dotEl = caret.getDotElement();
			Element markEl = caret.getMarkElement();
			// The selection counts as a list only when both the dot and mark ends are in one; the
			// result then follows the dot end's list type.
			int dotType = isInList(dotEl);
			int markType = isInList(markEl);
			
			// The dot and mark may be in different list types; the dot end's type wins.
			if (dotType != -1 && markType != -1) return dotType;
			
			return -1;
		}
	}
	
	/**
	 * Climbing stops at the first li or table ancestor, so a list outside a table is not reported
	 * for text inside a cell.
	 */
	public static int isList(HTMLDocument htmlDoc, int pos) {
		//
		// Get the paragraph element for the current caret position.
		Element eCurrentElement = htmlDoc.getParagraphElement(pos);
		
		//
		// Go up the DOM tree until we run out of parents, we're an li element, or we're a table element.
		while (couldStillBeInAList(eCurrentElement)) {

			eCurrentElement = eCurrentElement.getParentElement();
		}

		return isInList(eCurrentElement);
	}

	private static boolean couldStillBeInAList(Element eCurrentElement) {
		//
		// End of document reached, we're not in a list.
		if (eCurrentElement == null) return false;
		
		//
		// Look for end conditions - we hit another list item or a table...
		Object nameAttribute = ElementUtils.getTag(eCurrentElement);
		return (nameAttribute!=HTML.Tag.LI && nameAttribute!=HTML.Tag.TABLE);
	}

	/**
	 * Returns 0 for an ordered list, 1 for an unordered list and -1 for no list, a table, or a
	 * null element.
	 */
	private static int isInList(Element el) {
		
		if (el == null) return -1;
		
		//
		// Check that we're not a table.
		Object namedAttribute = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
		if(namedAttribute == HTML.Tag.TABLE) return -1;
		
		//
		// Look for element types telling us what kind of list we are in.
		if(namedAttribute==HTML.Tag.OL) return 0;
		if(namedAttribute==HTML.Tag.UL) return 1;
		
		//
		// Check that we are in a list item.
	    if(namedAttribute == HTML.Tag.CONTENT) el = el.getParentElement();
		// After stepping from content to its paragraph, one more step may be needed to reach the
		// li, so at most two parents are checked.
		if(el.getAttributes().getAttribute(StyleConstants.NameAttribute)!=HTML.Tag.LI) el = el.getParentElement();
		if(el == null || el.getAttributes().getAttribute(StyleConstants.NameAttribute)!=HTML.Tag.LI) return -1;
		
		//
		// Find out what kind of list item we are in.
		el = el.getParentElement();
		// Climbs from the li to its nearest enclosing ul or ol, so a nested list reports its own
		// type rather than the outer one's.
		while ((el != null) && (el.getAttributes().getAttribute(StyleConstants.NameAttribute)!=HTML.Tag.UL)&&
				  (el.getAttributes().getAttribute(StyleConstants.NameAttribute)!=HTML.Tag.OL))
			
			el = el.getParentElement();
		
		// If no ul or ol ancestor is found, el is null here and the attribute lookup throws; an li
		// is expected to sit inside a list.
		if(el.getAttributes().getAttribute(StyleConstants.NameAttribute)==HTML.Tag.UL) return 1;
		return 0;
	}
	
	public static void listAction(HTMLPane htmlPane, int listType, XMLConfig config){
		
		try{
			
			CaretState prevState = htmlPane.getCaretState();
			ECaret caret = (ECaret)htmlPane.getCaret();
			
			// Each cell gets its own model and action, so a list is never built across cell
			// boundaries.
			if (caret.isTableCellMode() && !caret.isCompleteTableSelected()) {
				//
				// A list action on a partial table is applied to each cell
				// individually.
				Collection selectedCells = caret.getSelectedCells();
				for (Iterator iterator = selectedCells.iterator(); iterator.hasNext();) {
					Object cell = iterator.next();
					listActionForSelection(htmlPane, listType, prevState, Collections.singleton(cell), config);
				}
			}
			else {
				//
				// A list action on a complete table, on un-tabled text, or
				// element mode is applied all at once.
				Collection selection = caret.getSelectedElements();
				listActionForSelection(htmlPane, listType, prevState, selection, config);
			}
		}
		catch(BadLocationException e){
			log.error("Failed to perform list action.", e);
		} catch (IOException e) {
			log.error("Failed to perform list action.", e);
		}

	}

	private static void listActionForSelection(HTMLPane htmlPane, int listType, CaretState prevState, Collection selection, XMLConfig config)
			throws IOException, BadLocationException {
		
		ListModel model = buildModelFromSelectedElements(selection, htmlPane.getDocumentModifier(), config);
		// Any listType other than 0 is treated as an unordered list.
		if(listType==0){
			model.olAction(selection);
		}else {
			model.ulAction(selection);
		}
		// Because it does some funky selection stuff, sort that out now.
		htmlPane.restoreCaretState(prevState);
	}

	private static ListModel buildModelFromSelectedElements(Collection selection, DocumentModifier documentModifier, XMLConfig config)
			throws IOException, BadLocationException {
		ListModel model;
		model = new ListModel(selection, documentModifier, config);
		return model;
	}

	public static SimpleAttributeSet getListProp(JTextPane htmlPane, HTMLDocument htmlDoc){
		
		SimpleAttributeSet props = new SimpleAttributeSet();		
		
		Element element = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());		
		
		// Stops on the child of the nearest ul or ol, so that list's attributes are copied; an
		// empty set is returned when no list encloses the caret.
		while(element.getParentElement()!=null && !element.getParentElement().getName().equalsIgnoreCase("ul") && !element.getParentElement().getName().equalsIgnoreCase("ol"))
			element = element.getParentElement();
		
		if (element.getParentElement()!=null) {
			if (element.getParentElement().getName().equalsIgnoreCase("ul") || element.getParentElement().getName().equalsIgnoreCase("ol")) {
				element = element.getParentElement();		
				props = new SimpleAttributeSet(element.getAttributes()); 			
			}
		}
		
		return props;
	}
	
	public static SimpleAttributeSet getListItemProp(JTextPane htmlPane, HTMLDocument htmlDoc){
		
		SimpleAttributeSet props = new SimpleAttributeSet();		
		
		Element element = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());		
		
		// Same climb for the nearest li; with no li ancestor the returned set is empty.
		while(element.getParentElement()!=null && !element.getParentElement().getName().equalsIgnoreCase("li"))
			element = element.getParentElement();
		
		if (element.getParentElement()!=null && element.getParentElement().getName().equalsIgnoreCase("li")) {
			element = element.getParentElement();
			props = new SimpleAttributeSet(element.getAttributes());	
		}
		
		return props;
	}
	
	public static void setListProp(DocumentModifier modifier, JTextPane htmlPane, LorvoriaHTMLDocument htmlDoc, MutableAttributeSet listProps, XMLConfig config){
		ECaret caret = (ECaret) htmlPane.getCaret();
		CaretState caretState = caret.getCaretState();

		Element listElement = ElementUtils.getListElementAncestor(caret.getDotElement());
		
		try{
			ListModel model = new ListModel(listElement, modifier, config);
			
			SortedSet items = model.getItemsFromElements(Collections.singleton(listElement));
			
			SimilarListItemIterator iterator = new SimilarListItemIterator(items, new ListItemCriteria() {
				// Items join one group only while they share both list type and indent level, so a
				// nested run splits the outer list into separate groups.
				public boolean similar(ListItem item1, ListItem item2) {
					return (item1.isSameListType(item2) && item1.getIndentLevel() == item2.getIndentLevel());
				}
			});
			
			//
			// Only groups at the indent level of the first group are changed.
			int expectedIndentLevel = -1;
			// The iterator advances as groups are read, so getFirstItemInGroup returns null once
			// every group is used.
			for (ListItem firstInGroup = iterator.getFirstItemInGroup(); firstInGroup != null; firstInGroup = iterator.getFirstItemInGroup()) {
				ListItem lastInGroup = iterator.getLastItemInGroup();
				
				if (expectedIndentLevel == -1) {
					expectedIndentLevel = firstInGroup.getIndentLevel();
				}
				
				if (firstInGroup.getIndentLevel() == expectedIndentLevel) {
					//
					// This is not a super elegant method to get a level, but we need to get the level of the list elements to attept
					// to set the list style type, start etc. It's sort of important that we get the real level so that the CSS
					// that we write ends up applying to the right elements.
					int level = ElementUtils.getDepthFromContent(firstInGroup.getStartElement());

					modifier.setListType(
						firstInGroup.getStartOffset(), 
						lastInGroup.getEndOffset(), 
						level,
						ElementUtils.getTag(listProps), 
						(String)listProps.getAttribute(CSS.Attribute.LIST_STYLE_TYPE), 
						(String)listProps.getAttribute(HTML.Attribute.START));
				}
			}

		} catch(Exception e){
			log.error("Failed to set list type.", e);			
		}
		
		// Restored even when setting the type fails, as the catch above swallows every exception.
		caret.restoreCaretState(caretState);
	}
	
	public static void setListItemProp(DocumentModifier modifier, JTextPane htmlPane, LorvoriaHTMLDocument htmlDoc, MutableAttributeSet listItemProps, boolean hadValue){
		
		Element element = ElementUtils.getAncestorWithTag(HTML.Tag.LI, htmlDoc.getCharacterElement(htmlPane.getCaretPosition()));
		Collection remove = new ArrayList();
		// A value that existed before but is absent from the new properties must be removed
		// explicitly; merging alone would leave it in place.
		if (hadValue && !listItemProps.isDefined(HTML.Attribute.VALUE)){
			remove.add(HTML.Attribute.VALUE);
		}
		// Skips the edit when the li already holds every requested attribute and nothing is to be
		// removed.
		if(element != null && (!element.getAttributes().containsAttributes(listItemProps) || !remove.isEmpty())){
			modifier.setElementAttributes(element, listItemProps, remove);						
		}
	}
	
	public static void tabPressed(HTMLPane htmlPane){
		adjustItemsIndent(htmlPane, true);		
	}
	
	public static void shiftTabPressed(HTMLPane htmlPane){
		adjustItemsIndent(htmlPane, false);		
	}
	
	private static void adjustItemsIndent(HTMLPane htmlPane, boolean indent) {
		ECaret caret = (ECaret) htmlPane.getCaret();
		CaretState caretState = htmlPane.getCaretState();

		Collection elements = caret.getSelectedElements();
		
		try {
			// Start and end begin at the extremes so the first element sets both; an empty
			// selection leaves start at Integer.MAX_VALUE and end at -1.
			int start = Integer.MAX_VALUE;
			int end = -1;
			int depth = Integer.MIN_VALUE;
			for (Iterator i = elements.iterator(); i.hasNext();) {
				Element el = (Element) i.next();
				start = Math.min(start, el.getStartOffset());
				end = Math.max(end, el.getEndOffset());
				// The deepest selected element sets the depth passed for the whole range.
				depth = Math.max(depth, ElementUtils.getDepthFromContent(el));
			}
			
			//
			// Tab or shift tab was pressed for the entire selection.
			htmlPane.getDocumentModifier().changeListItemIndent(start, end, depth, getIndentAmount(indent), null);
		} catch (BadLocationException e) {
			log.error("Failed to indent list items.", e);
		}

		htmlPane.restoreCaretState(caretState);
	}

	/**
	 * Returns +1 to indent and -1 to outdent.
	 */
	private static int getIndentAmount(boolean indent) {
		int indentAmount = 1;
		
		if (!indent) {
			indentAmount = -1;
		}
		
		return indentAmount;
	}

	public static void adjustListElementIndent(DocumentModifier modifier, Element el, boolean indent) {
		try {
			modifier.changeListItemIndent(el.getStartOffset(), el.getEndOffset(), ElementUtils.getDepthFromContent(el), getIndentAmount(indent), null);
		} catch (BadLocationException e) {
			log.error("Failed to indent list element.", e);
		}
	}
	
	public static void enterPressed(HTMLPane pane, XMLConfig config) throws IOException, BadLocationException {
		//
		// Save the current input attributes.
		AttributeSet inputAttrs = pane.getInputAttributes().copyAttributes();
		
		ListModel model = buildListModelFromSelection(pane, config);
		
		ECaret caret = (ECaret) pane.getCaret();
		Collection selectedElements = caret.getSelectedElements();
		
		int start = pane.getSelectionStart();
		int end = pane.getSelectionEnd();

		//
		// If we're on our own empty paragraph (ie. not the only element
		// inside our parent) then convert it to an implied paragraph first
		// so that it sticks around for the model.
		boolean wasInRemovableEmptyPara = false;
		Element startElement = pane.getLorvoriaDocument().getParagraphElement(start);
		Element parentElement = startElement.getParentElement();
		// A paragraph of length 1 holds only its newline, so it is empty.
		if (startElement.getEndOffset() - startElement.getStartOffset() == 1 && // ie. empty paragraph.
		    !isOnlyElementInParent(startElement, parentElement) && // we're not the only element in parent.
			ElementUtils.noPreviousP(parentElement, ElementUtils.getIndexInParent(startElement))) {
			wasInRemovableEmptyPara=true;
			
			//
			// We're a removable empty paragraph - convert it to an implied paragraph.
			ElementUtils.convertParagraphToImplied(pane.getLorvoriaDocument(), startElement);
		}
			
		// A selected range is deleted first and the caret moves to where the deletion leaves it.
		if (start != end) {
			start = model.backspaceAction(selectedElements, start, end);
		}
		
		if(model.getItemCount()>0){
			
			// The document changed, so the model is rebuilt from the new caret position before
			// inserting the item.
			pane.setCaretPosition(start);
			model = buildListModelFromSelection(pane, config);
			
			if(model != null){
				start = model.insertListItemAction(start);
			}
		}
		
		//
		// Account for the discarded empty paragraph.
		if (wasInRemovableEmptyPara) {
			// The empty paragraph turned implied is dropped, shifting later text back by one
			// character.
			start--;
		}
		
		pane.setCaretPosition(start);

		//
		// Copy back the saved input attributes.
		pane.getInputAttributes().removeAttributes(pane.getInputAttributes());
		pane.getInputAttributes().addAttributes(inputAttrs);
	}

	private static boolean isOnlyElementInParent(Element startElement, Element parentElement) {
		return parentElement.getStartOffset() == startElement.getStartOffset() &&
			   parentElement.getEndOffset() == startElement.getEndOffset();
	}
	
	public static boolean backspacePressed(HTMLPane pane, XMLConfig config) throws IOException, BadLocationException {
		ECaret caret = (ECaret) pane.getCaret();	
		
		Element dotEl = caret.getDotElement();
		Element markEl = caret.getMarkElement();

		//
		// If we are in some data elements only, don't try to do anything.  Special characters for example..
		if (ElementUtils.getTag(dotEl) == HTML.Tag.CONTENT &&
			ElementUtils.getTag(markEl) == HTML.Tag.CONTENT &&
			caret.getDot() > dotEl.getStartOffset() && caret.getMark() <= markEl.getEndOffset()) {
			
			return false;
		}
		
		Collection selectedElements = caret.getSelectedElements();
		ListModel model = buildModelFromSelectedElements(selectedElements, pane.getDocumentModifier(), config);
		
		int start = pane.getSelectionStart();
		int end = pane.getSelectionEnd();
		
		int caretPos = model.backspaceAction(selectedElements, start, end);
		pane.setCaretPosition(caretPos);
		
		return true;
	}
	
	public static boolean deletePressed(HTMLPane pane, XMLConfig config) throws IOException, BadLocationException {
		ECaret caret = (ECaret) pane.getCaret();	
		
		Element dotEl = caret.getDotElement();
		Element markEl = caret.getMarkElement();

		//
		// If we are in some data elements only, don't try to do anything.  Special characters for example..
		if (ElementUtils.getTag(dotEl) == HTML.Tag.CONTENT &&
			ElementUtils.getTag(markEl) == HTML.Tag.CONTENT &&
			caret.getDot() >= dotEl.getStartOffset() && caret.getMark() < markEl.getEndOffset() - 1) {
			
			return false;
		}
		
		ListModel model = buildListModelFromSelection(pane, config);
		
		if(model != null){
			
			List selectedElements = caret.getSelectedElements();

			int start = pane.getSelectionStart();
			int end = pane.getSelectionEnd();

			ensureLastSelectedElementIsActuallySelected(selectedElements, end);
			
			int caretPos = model.deleteAction(selectedElements, start, end);
			
			//
			// Just to try and stop this stopping the caret going stupid, force position to doc length at most.
			pane.setCaretPosition(Math.min(caretPos, pane.getDocument().getLength()));
			
			return true;
		}
		
		return false;
	}

	/**
	 * An element starting exactly at the selection end contains none of the selection, so it is
	 * dropped. An empty list would throw here.
	 */
	private static void ensureLastSelectedElementIsActuallySelected(List selectedElements, int end) {
		int lastSelectedIndex = selectedElements.size() - 1;
		
		Element lastElement = (Element) selectedElements.get(lastSelectedIndex);
		if (lastElement.getStartOffset() == end) {
			selectedElements.remove(lastSelectedIndex);
		}
	}
	
	private static ListModel buildListModelFromSelection(HTMLPane htmlPane, XMLConfig config) throws IOException, BadLocationException {
		
		ECaret caret = (ECaret)htmlPane.getCaret();
		
		HTMLDocument doc = (HTMLDocument)htmlPane.getDocument();
		
		// Tries the caret position, then one after, then one before, so a caret at a list boundary
		// still finds the list.
		if(isList(doc,htmlPane.getCaretPosition())!=-1){
			Element list = caret.getDotElement();
			return buildModelFromElement(list, htmlPane.getDocumentModifier(), config);
		}else if(isList(doc,htmlPane.getCaretPosition()+1)!=-1){
			Element list = doc.getCharacterElement(htmlPane.getCaretPosition()+1);
			return buildModelFromElement(list, htmlPane.getDocumentModifier(), config);
		} else if (isList(doc,htmlPane.getCaretPosition()-1)!=-1){
			Element list = doc.getCharacterElement(htmlPane.getCaretPosition()-1);
			return buildModelFromElement(list, htmlPane.getDocumentModifier(), config);
		}
		
		return null;
		
	}
	
	private static ListModel buildModelFromElement(Element list, DocumentModifier documentModifier, XMLConfig config) throws BadLocationException, IOException {
		
		Element lastListFound = null;
		
		// Keeps climbing past the first list, so the outermost ul or ol ancestor is used and
		// nested lists are covered by one model.
		while(list != null){
			if(isListElement(list)) lastListFound = list;
			list = list.getParentElement();
		}
		
		if(lastListFound != null){
			ListModel model = new ListModel(lastListFound, documentModifier, config);
			return model;
		}
		// Callers receive null here and must check for it.
		log.error("Failed to find list element from selection.");
		return null;
	}

	public static boolean isListElement(Element el) {
		if (el != null) {
			Object name = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
			
			if (name == HTML.Tag.OL || name == HTML.Tag.UL) {
				return true;
			}
		}
		
		return false;
	}
}
