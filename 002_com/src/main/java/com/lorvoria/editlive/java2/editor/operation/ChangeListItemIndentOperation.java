/*
 * Indents or outdents a range of list items, and undoes that change, by building a list model of
 * the document, changing each selected item's indent level step by step and writing the model
 * back. The sign of the indent amount gives the direction and its size gives the number of steps.
 * When operations are merged, overlapping indent operations are split so each piece carries the
 * summed amount, and list-type operations are trimmed to the part this one does not cover. The tag
 * and style each item had on the forward pass are kept so undo can restore them item by item.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.lists.model.ListItem;
import com.lorvoria.editlive.java2.editor.lists.model.ListModel;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.SaxUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.xml.sax.helpers.AttributesImpl;

public class ChangeListItemIndentOperation extends ListOperation {
  private static final Log log = LogFactory.getLog(ChangeListItemIndentOperation.class);

  private int _indentAmount; // +ve indent, -ve outdent
  private List _itemOriginals = new ArrayList(); // each changed item's {list tag, list style type}, in order

  public ChangeListItemIndentOperation(int startOffset, int endOffset, int depthFromContent, int indentAmount, HTML.Tag targetListType, XMLConfig config) {
    super(config);

    setStartAffectedRange(startOffset);
    _endOffset = endOffset;
    setDepthFromContent(depthFromContent);
    _indentAmount = indentAmount;

    // The requested list type is stored as both target and original tag until changeItemIndents
    // records each item's real original.
    _targetListTag = targetListType;
    setOriginalListTag(targetListType);
  }

  public void doOperation(LorvoriaHTMLDocument document) throws BadLocationException {
    try {
      // The model is rebuilt from the current document on every call, so do and undo both act on
      // the document as it is at that moment.
      ListModel model = buildListModel(document);
      performChangesToModel(document, model);
      model.updateDocument();
    } catch (IOException e) {
      log.error("Failed to change list item indent.", e);
    }
  }

  public void undoOperation(LorvoriaHTMLDocument document) throws BadLocationException {
    try {
      ListModel model = buildListModel(document);
      reverseChangesToModel(document, model);
      model.updateDocument();
    } catch (IOException e) {
      log.error("Failed to change list item indent.", e);
    }
  }

  public Collection transformInclude(LorvoriaHTMLDocument document, InternalOperation internalOperation, boolean allowMerging, Collection extraOperations) throws BadLocationException {
    if (internalOperation instanceof ChangeListItemIndentOperation) {
      // Only another indent operation in a mergeable range gets the splitting merge here; anything
      // else goes to the superclass logic.
      if (isInMergableRange(internalOperation)) {
        return mergeWithChangeListItemIndentOperation((ChangeListItemIndentOperation) internalOperation);
      }
    }

    return super.transformInclude(document, internalOperation, allowMerging, extraOperations);
  }

  protected Collection mergeOperation(LorvoriaHTMLDocument document, InternalOperation internalOperation, Collection extraOperations) throws BadLocationException {
    if (internalOperation instanceof SetListTypeOperation) {
      return mergeWithSetListTypeOperation((SetListTypeOperation) internalOperation);
    }

    return super.mergeOperation(document, internalOperation, extraOperations);
  }

  private Collection mergeWithSetListTypeOperation(SetListTypeOperation setListTypeOperation) {
    // Ranges that only touch need no trimming, so both operations are kept as they are.
    if (isImmediatelyBefore(setListTypeOperation) ||
            isImmediatelyAfter(setListTypeOperation)) {
      return combineThisWithOperation(setListTypeOperation);
    } else if (isSameRange(setListTypeOperation)) {
      // With identical ranges only this operation is returned, so the list-type operation is
      // dropped from the result.
      return Collections.singleton(this);
    } else if (isAcrossEntireOperation(setListTypeOperation)) {
      // The other operation spans this one: a copy covers the part after this end, and the
      // original is cut to end at this start; for example, with this at 10–20 and the other at
      // 5–30, the pieces become 5–10 and 20–30.
      Collection newListItemChanges = combineThisWithOperation(setListTypeOperation);
      ListOperation restOfSetList = setListTypeOperation.createCopyForRange(getEndAffectedRange(), setListTypeOperation.getEndAffectedRange());
      newListItemChanges.add(restOfSetList);
      setListTypeOperation.setAffectedLength(getStartAffectedRange() - setListTypeOperation.getStartAffectedRange());
      return newListItemChanges;
    } else if (isOverlappingStart(setListTypeOperation)) {
      // The other operation begins before this one, so its length is cut to stop at this
      // operation's start.
      setListTypeOperation.setAffectedLength(getStartAffectedRange() - setListTypeOperation.getStartAffectedRange());
      return combineThisWithOperation(setListTypeOperation);
    } else if (isOverlappingEnd(setListTypeOperation)) {
      // The other operation begins inside this one, so its start is moved past this operation's
      // end.
      setListTypeOperation.setStartAffectedRange(getEndAffectedRange());
      setListTypeOperation.setAffectedLength(setListTypeOperation.getEndAffectedRange() - getEndAffectedRange());
      return combineThisWithOperation(setListTypeOperation);
    } else
      return Collections.singleton(this);
  }

  private Collection mergeWithChangeListItemIndentOperation(ChangeListItemIndentOperation changeListItemIndentationOperation) {
    // The combined collection starts with both operations; the cases below reshape their ranges
    // and amounts so that every overlapped offset carries the sum of both indents.
    Collection newListItemChanges = combineThisWithOperation(changeListItemIndentationOperation);

    if (isSameRange(changeListItemIndentationOperation)) {
      // Identical ranges collapse into this operation; for example, +1 and -1 sum to 0, and the
      // zero check below then removes this as well, leaving no operation.
      adjustThisOperationIndentToInclude(changeListItemIndentationOperation);
      newListItemChanges.remove(changeListItemIndentationOperation);
    } else if (isAtStart(changeListItemIndentationOperation)) {
      // For example, this at 10–20 with +1 and the other at 10–14 with +1 become this at 14–20
      // with +1 and the other at 10–14 with +2.
      mergeWithChangeIndentOperationAtStart(changeListItemIndentationOperation);
    } else if (isUpToEnd(changeListItemIndentationOperation)) {
      mergeWithChangeIndentOperationUpToEnd(changeListItemIndentationOperation);
    } else if (isInMiddle(changeListItemIndentationOperation)) {
      // The tail after the other's end is copied first, while this still spans it; for example,
      // this at 10–30 with +1 and the other at 15–20 with +1 give 10–15 (+1), 15–20 (+2) and 20–30
      // (+1).
      ListOperation theEnd = createCopyForRange(changeListItemIndentationOperation.getEndAffectedRange(), getEndAffectedRange());
      newListItemChanges.add(theEnd);
      mergeWithChangeIndentOperationUpToEnd(changeListItemIndentationOperation);
    } else if (isAcrossEntireOperation(changeListItemIndentationOperation)) {
      // Here the other spans this: for example, the other at 5–30 with +2 and this at 10–20 with
      // +1 give 5–10 (+2), 10–20 (+3) and 20–30 (+2).
      ChangeListItemIndentOperation theEnd = (ChangeListItemIndentOperation) changeListItemIndentationOperation.createCopyForRange(getEndAffectedRange(), changeListItemIndentationOperation.getEndAffectedRange());
      newListItemChanges.add(theEnd);
      changeListItemIndentationOperation.setAffectedLength(getStartAffectedRange() - changeListItemIndentationOperation.getStartAffectedRange());
      adjustThisOperationIndentToInclude(changeListItemIndentationOperation);
    } else if (isOverlappingStart(changeListItemIndentationOperation)) {
      // The overlapped part, from this start to the other's end, becomes a copy that gets the
      // summed amount; the original keeps only the part before this start.
      ChangeListItemIndentOperation atStart = (ChangeListItemIndentOperation) changeListItemIndentationOperation.createCopyForRange(getStartAffectedRange(), changeListItemIndentationOperation.getEndAffectedRange());
      mergeWithChangeIndentOperationAtStart(atStart);
      changeListItemIndentationOperation.setAffectedLength(atStart.getStartAffectedRange() - changeListItemIndentationOperation.getStartAffectedRange());
      newListItemChanges.add(atStart);
    } else if (isOverlappingEnd(changeListItemIndentationOperation)) {
      ChangeListItemIndentOperation upToEnd = (ChangeListItemIndentOperation) changeListItemIndentationOperation.createCopyForRange(changeListItemIndentationOperation.getStartAffectedRange(), getEndAffectedRange());
      // The other's end is read before its start is moved, so its new length runs from this end to
      // the end it had.
      int otherEnd = changeListItemIndentationOperation.getEndAffectedRange();
      changeListItemIndentationOperation.setStartAffectedRange(getEndAffectedRange());
      changeListItemIndentationOperation.setAffectedLength(otherEnd - getEndAffectedRange());
      mergeWithChangeIndentOperationUpToEnd(upToEnd);
      newListItemChanges.add(upToEnd);
    }

    // An operation whose amounts cancel to zero would change nothing, so it is dropped from the
    // result.
    if (getIndentAmount() == 0) newListItemChanges.remove(this);
    if (changeListItemIndentationOperation.getIndentAmount() == 0)
      newListItemChanges.remove(changeListItemIndentationOperation);

    return newListItemChanges;
  }

  private void adjustThisOperationIndentToInclude(ChangeListItemIndentOperation changeListItemIndentationOperation) {
    setIndentAmount(getIndentAmount() + changeListItemIndentationOperation.getIndentAmount());
  }

  private void mergeWithChangeIndentOperationAtStart(ChangeListItemIndentOperation atStart) {
    // This operation shrinks to begin where the other one ends, since that leading part is now
    // covered by the other with the summed amount.
    setStartAffectedRange(atStart.getEndAffectedRange());
    setAffectedLength(getEndAffectedRange() - atStart.getEndAffectedRange());

    addIndentChangeTo(atStart);
  }

  private void mergeWithChangeIndentOperationUpToEnd(ChangeListItemIndentOperation upToEnd) {
    // This operation keeps only the part before the other's start; the rest is covered by the
    // other with the summed amount.
    setAffectedLength(upToEnd.getStartAffectedRange() - getStartAffectedRange());
    addIndentChangeTo(upToEnd);
  }

  private void addIndentChangeTo(ChangeListItemIndentOperation atStart) {
    atStart.setIndentAmount(atStart.getIndentAmount() + getIndentAmount());
  }

  protected ListOperation createCopyForRange(int startOffset, int endOffset) {
    // The copy keeps this operation's depth, amount, target type and config; only its range
    // differs.
    ChangeListItemIndentOperation newOperation = new ChangeListItemIndentOperation(startOffset, endOffset, getDepthFromContent(), getIndentAmount(), getTargetListType(), _config);
    copyCommonAttributesTo(newOperation);
    return newOperation;
  }

  void performChangesToModel(LorvoriaHTMLDocument document, ListModel listModel) {
    Collection updatedItems = getSelectedItemsFromModel(document, listModel);
    changeItemIndents(updatedItems, false);
  }

  private boolean isIndentIncreasing() {
    // Zero counts as increasing, but then the loop in changeItemIndents runs no steps.
    return (getIndentAmount() >= 0);
  }

  private void changeItemIndents(Collection updatedItems, boolean reverseOfUndo) {
    HTML.Tag targetListTag = _targetListTag;
    // Math.abs leaves Integer.MIN_VALUE unchanged because it has no positive counterpart, so that
    // amount reaches the reset branch below; for example, -2 gives two outdent steps, and its undo
    // gives two indent steps.
    int indentChange = Math.abs(getIndentAmount());
    boolean indentIncreasing = isIndentIncreasing();
    // Undo reverses the direction and restores the original tag in place of the target tag.
    if (reverseOfUndo) {
      indentIncreasing = !indentIncreasing;
      targetListTag = getOriginalListTag();
    }

    String originalListStyleType = getOriginalListType();
    List itemOriginals = new ArrayList();

    Iterator it = updatedItems.iterator();
    while (it.hasNext()) {
      ListItem item = (ListItem) it.next();

      // The affected range grows to cover every changed item: the start is the lowest item start
      // and the end the highest item end.
      setStartAffectedRange(Math.min(getStartAffectedRange(), item.getStartOffset()));
      setAffectedLength(Math.max(item.getEndOffset(), getEndAffectedRange()) - getStartAffectedRange());

      // An item with no list type is recorded as a paragraph with no list style.
      if (item.getListType() == null) {
        setOriginalListTag(HTML.Tag.P);
        setOriginalListType(null);
      } else {
        setOriginalListType((String) item.getListAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE));
        setOriginalListTag(item.getListType());
      }
      // Undo gives each item the tag and style recorded for it when the change was made, while
      // the change still covers the same items.
      if (reverseOfUndo && updatedItems.size() == _itemOriginals.size()) {
        // The count of originals recorded so far equals the position of the current item, so the
        // lookup pairs each item with its own record.
        Object[] original = (Object[]) _itemOriginals.get(itemOriginals.size());
        targetListTag = (HTML.Tag) original[0];
        originalListStyleType = (String) original[1];
      }
      itemOriginals.add(new Object[] { getOriginalListTag(), getOriginalListType() });
      if (indentChange == Integer.MIN_VALUE) {
        // An amount of Integer.MIN_VALUE resets the item to level 0 and skips the tag and style
        // changes.
        item.setIndentLevel(0);
      } else {
        for (int indentLevel = 0; indentLevel < indentChange; indentLevel++) {
          if (indentIncreasing) {
            item.indent();
          } else {
            item.outdent();
          }
        }

        if (targetListTag != null) item.setListType(targetListTag);

        if (reverseOfUndo) {
          // On undo the list style type is put back as recorded, or removed when there was none.
          SimpleAttributeSet newAttributes = new SimpleAttributeSet(item.getListAttributes());
          if (originalListStyleType != null) {
            newAttributes.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, originalListStyleType);
          } else {
            newAttributes.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
          }
          item.setListAttributes(newAttributes);
        }
      }
    }
    // Only the forward pass replaces the stored originals, so an undo never overwrites the record
    // it reads from.
    if (!reverseOfUndo) _itemOriginals = itemOriginals;
  }

  void reverseChangesToModel(LorvoriaHTMLDocument document, ListModel listModel) {
    Collection updatedItems = getSelectedItemsFromModel(document, listModel);
    changeItemIndents(updatedItems, true);
  }

  public String getDescription() {
    return Languages.getString(1522); 
  }

  public String toString() {
    return "Change List Indent (" + getStartAffectedRange() + "," + getEndAffectedRange() + ") " + getOriginalListTag();
  }

  public void setIndentAmount(int indentAmount) {
    _indentAmount = indentAmount;
  }

  public int getIndentAmount() {
    return _indentAmount;
  }

  public String getElementName() {
    return "changeListItemIndent";
  }

  AttributesImpl getDefaultAttributes() {
    AttributesImpl attrs = super.getDefaultAttributes();
    // The indent amount is added to the serialized attributes so a saved operation keeps its
    // direction and size.
    SaxUtils.addAttribute(attrs, "indentAmount", getIndentAmount());
    return attrs;
  }
}
