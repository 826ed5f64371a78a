package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import java.util.Collection;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * The interface for all major document modifcation performed on editors. We
 * use this interface when we cant to execute an operation that appropriately
 * modifies the document.
 */
public abstract class DocumentModifier {

    /**
     * Dissolves the html in the String into the document. Inserts are performed
     * at the specified location.
     *
     * @param offset the offset to perform the insert
     * @param rawHtml the html to inject into the document.
     */
    public abstract void insertHtml(int offset, String rawHtml) throws BadLocationException;

    /**
     * An overloaded insertHtml that allows one to specify how the html deserialiser
     * will interpret certain ambiguously interpretable tags.
     *
     * @param offset the offset to insert at.
     * @param rawHtml the html to insert
     * @param firstTagToInsert the tag the deserialiser will use for the first tag encountered.
     * @param insertIntoElement the element to insert into.
     */
    public abstract void insertHtml(int offset, String rawHtml, HTML.Tag firstTagToInsert, Element insertIntoElement) throws BadLocationException;

    /**
     * Inserts whatever string we see fit. Styles are inherited where the offset
     * falls.
     *
     * @param rawContentOffset the insertion point.
     * @param style the style to add to the new content
     * @param content the new content
     */
    public abstract void insertString(int rawContentOffset, AttributeSet style, String content) throws BadLocationException;

    /**
     * Removes content from the document.
     *
     * @param from the offset where the delete starts
     * @param to the offset where the delete stops
     * @return true if the document changed as a result of the remove.
     */
    public abstract boolean remove(int from, int to) throws BadLocationException;

    /**
     * Removes the element and its contents from the document.
     *
     * @param el the element to remove.
     */
    public abstract void remove(Element el) throws BadLocationException;

    /**
     * Sets the document to store updates in a group.
     *
     * This is useful for performing multiple element property changes (like
     * find and replace) without flooding the undo stack with loads of updates.
     *
     * Use endElementPropertiesTransaction to stop this listening.
     */
    public abstract void startElementPropertiesTransaction();

    /**
     * Stops storing element properties in a group.
     */
    public abstract void endElementPropertiesTransaction();

    /**
     * Modifies the attributes and HTML attributes on the element.
     *
     * @param el the element to modify
     * @param newAttrs the new attributes
     * @param newHtmlAttrs the new HTML attributes
     */
    public abstract void setElementAttributes(
        Element el, AttributeSet newAttrs, Collection newHtmlAttrs);

    /**
     * Modifies the attributes and HTML attributes on the character content at
     * between the offsets.
     *
     * @param from the starting position to modify the attributes
     * @param to the ending position to modify the attributes
     * @param newAttrs the new attributes to apply to the region
     * @param newHtmlAttrs the new HTML attributes to apply to the region
     */
    public abstract void adjustCharacterAttributes(
        int from, int to, AttributeSet newAttrs, Collection newHtmlAttrs)  throws BadLocationException;

    /**
     * Modifies the attributes and HTML attributes on the specified elements
     * (this is different to setElementProperties, because that actually sets
     * the attributes on the specified element. This method adjusts the character
     * attributes for the all character runs within the element.
     * @param colSelection the selection of elements
     * @param newAttrs the new attributes to apply to each given element
     * @param newHtmlAttrs the new html attributes apply to each given element
     */
    public abstract void adjustCharacterAttributesForElementSelection(
        Collection colSelection, AttributeSet newAttrs, Collection newHtmlAttrs) throws BadLocationException;

    /**
     * Changes the list type of the list items covering offset to offset + length at the given
     * indent level.
     */
    public abstract void setListType(final int offset, final int length, final int listIndentLevel, final HTML.Tag tag, final String newType, final String start)  throws BadLocationException;

    /**
     * Moves the list items covering offset to offset + length by delta indent levels from
     * listIndentLevel.
     */
    public abstract void changeListItemIndent(final int offset, final int length, final int listIndentLevel, final int delta, final HTML.Tag tag) throws BadLocationException;

    /**
     * While tracking is paused, operations are still applied to the document but are not kept by
     * the operation manager.
     */
    public abstract void pauseTracking();

    /**
     * Ends a pause started here or by startElementPropertiesTransaction.
     */
    public abstract void resumeTracking();

    /**
     * The manager that records every operation this modifier performs.
     */
    public abstract OperationManager getOperationManager();

    /**
     * True forces the document editable; false sets editability from whether the current selection
     * is content editable.
     */
    public abstract void setOverrideContentEditable(boolean doOverride);

    /**
     * Delegates to the operation manager, which decides which words of the inserted text are
     * excluded.
     */
    public abstract String excludeRemovedWords(int insertPostion, String containsWords);

}
