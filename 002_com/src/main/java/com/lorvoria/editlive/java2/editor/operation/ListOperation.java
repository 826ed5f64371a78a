/*
 * Tracks a change to list formatting over a range as a track-changes operation, keeping the
 * original list tag, type and start for serializing and copying. The range is the inherited start
 * plus _endOffset, and since the length delta is always zero, transforms only move or resize it.
 * getSelectedElements finds elements at the target depth in the range, or between marker positions
 * when these are set; buildListModel and getSelectedItemsFromModel turn them into list items used
 * for markers and splitting. Subclasses supply the element name and copies for subranges.
 */
package com.lorvoria.editlive.java2.editor.operation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.lists.model.ListItem;
import com.lorvoria.editlive.java2.editor.lists.model.ListModel;
import com.lorvoria.editlive.util.SaxUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class ListOperation extends AbstractOperation
{
  private static final Log log = LogFactory.getLog(ListOperation.class);

  /**
   * Depth below content of the targeted element; getSelectedElements uses it to pick the starting
   * element.
   */
  protected int _depthFromContent;
  protected HTML.Tag _targetListTag;
  /**
   * Absolute end of the affected range; setAffectedLength and adjustOffsetsBy keep it in step with
   * the start.
   */
  protected int _endOffset;
  protected HTML.Tag _originalListTag;
  /**
   * Held in full-name form, because setOriginalListType maps single-character codes.
   */
  protected String _originalListType;
  protected String _originalListStart;
  /**
   * Passed on to every ListModel built here.
   */
  protected final XMLConfig _config;

  public ListOperation(final XMLConfig config)
  {
    _config = config;
  }

  public void insertMarkers(final LorvoriaHTMLDocument document)
    throws BadLocationException
  {
    try
    {
      final ListModel model = buildListModel(document);
      // Add markers to the paragraphs of the selected list items; an implied
      // paragraph is replaced by its parent element.
      final Collection listItems = getSelectedItemsFromModel(document, model);
      for (Iterator i=listItems.iterator(); i.hasNext();)
      {
        final ListItem item = (ListItem)i.next();
        Element paragraph = document.getParagraphElement(item.getStartOffset());
        if (ElementUtils.getTag(paragraph) == HTML.Tag.IMPLIED)
        {
          paragraph = paragraph.getParentElement();
        }
        addMarkerToElement(paragraph);
      }
    }
    catch (IOException e)
    {
      // TODO - Need to pass a better exception back up
      // For now, just log the error, and let the replay operation fail.
      log.error("Failed to insert markers for list operation.", e);
    }
    // Clearing the marker positions makes later element lookups use the affected range again.
    _markerPositions = null;
  }

  AttributesImpl getDefaultAttributes()
  {
    AttributesImpl attributes = super.getDefaultAttributes();
    // The original list tag must be set or toString fails; the type is added only when present,
    // and the original start is not written.
    SaxUtils.addAttribute(attributes, "originalListTag",
                          getOriginalListTag().toString());
    if (getOriginalListType() != null)
    {
      SaxUtils.addAttribute(attributes, "originalListType",
                            getOriginalListType());
    }

    return attributes;
  }

  public void serialize(final ContentHandler saxListener) throws SAXException
  {
    SaxUtils.addElement(saxListener, getElementName(), getDefaultAttributes());
  }
  
  protected ListModel buildListModel(final LorvoriaHTMLDocument document)
    throws BadLocationException, IOException
  {
    final Collection elements = getSelectedElements(document);
    // The model is built from the currently selected elements, with the config passed straight
    // through.
    return new ListModel(elements, null, _config);
  }

  /**
   * Return the elements in the affected range that lie at the depth of the
   * element targeted by this operation.
   *
   * @param document
   * @return
   */
  Collection getSelectedElements(final LorvoriaHTMLDocument document)
  {
    int startAffectedRange = getStartAffectedRange();
    int endAffectedRange = getEndAffectedRange();
    // Marker positions, when present, replace the stored range: index 0 as start and index 1 as
    // end.
    if (_markerPositions != null)
    {
      startAffectedRange = _markerPositions[0].getOffset();
      endAffectedRange = _markerPositions[1].getOffset();
    }
    Element targetElement = ElementUtils.getElementAtDepth(document,
                                                           startAffectedRange,
                                                           getDepthFromContent());
    // The element's depth is turned into the caret depth used to collect its siblings across the
    // range.
    final int depthForCaret = ECaret.getDepthOfElement(targetElement);

    // Offset for list item at empty lines, but trying to go 1 further
    // that the end of the document will break things.
    if (startAffectedRange == endAffectedRange)
    {
      startAffectedRange--;
    }

    // Elements at that depth are gathered with a forward bias at the start and a backward bias at
    // the end.
    Collection elements = ECaret.getElementsAtDepth(document,
                                                    startAffectedRange,
                                                    endAffectedRange,
                                                    Position.Bias.Forward,
                                                    Position.Bias.Backward,
                                                    depthForCaret);

    return elements;
  }

  public HTML.Tag getTargetListType()
  {
    return _targetListTag;
  }

  public int getDepthFromContent()
  {
    return _depthFromContent;
  }

  /**
   * op must be a ListOperation or the cast fails; the original tag and type are copied, but not
   * the start, before the superclass copies its shared attributes.
   */
  protected void copyCommonAttributesTo(final AbstractOperation op)
  {
    ((ListOperation) op).setOriginalListTag(getOriginalListTag());
    ((ListOperation) op).setOriginalListType(getOriginalListType());
    super.copyCommonAttributesTo(op);
  }

  public boolean transformExclude(final LorvoriaHTMLDocument document,
                                  final Operation operation)
  {
    // An operation starting inside and ending before this end is taken out by subtracting its
    // delta from the length; e.g. range 10..30 and an insert of 5 give 10..25.
    if (operation.getStartAffectedRange() >= getStartAffectedRange() &&
        operation.getEndAffectedRange() < getEndAffectedRange())
    {
      setAffectedLength(getEndAffectedRange() - getStartAffectedRange() - operation.getLengthDelta());
      return true;
    }
    return super.transformExclude(document, operation);
  }

  public Collection transformInclude(final LorvoriaHTMLDocument document,
                                     final InternalOperation internalOperation,
                                     boolean allowMerging,
                                     final Collection additionalOperationsToApply)
          throws BadLocationException
  {
    // Another list operation only forces merging and then goes to the superclass.
    if (internalOperation instanceof ListOperation)
    {
      allowMerging = true;
    }
    else if (entireAffectedRangeWasRemoved(internalOperation) ||
             internalOperation.getConsumingOperation() != null && entireAffectedRangeWasRemoved(internalOperation.getConsumingOperation()))
    {
      // When a remove covers this whole range, directly or through the operation that consumed it,
      // this operation is undone only if the incoming one is not yet applied, and only the
      // incoming one is returned.
      if (!internalOperation.isApplied())
      {
        undoOperation(document);
      }
      return Collections.singleton(internalOperation);
    }
    else if (getStartAffectedRange() <= internalOperation.getStartAffectedRange() &&
             internalOperation.getStartAffectedRange() < getEndAffectedRange())
    {
      // An operation starting inside moves the end by its delta but never before its own start;
      // e.g. range 10..20 and a remove at 15 with delta -8 give max(12, 15) = 15.
      final int newEndOffset = Math.max(getEndAffectedRange() +
                                        internalOperation.getLengthDelta(),
                                        internalOperation.getStartAffectedRange());
      setAffectedLength(newEndOffset - getStartAffectedRange());
      return combineThisWithOperation(internalOperation);
    }
    else if (getEndAffectedRange() == internalOperation.getStartAffectedRange())
    {
      // An operation starting exactly at the end leaves the range as it is and is combined.
      return combineThisWithOperation(internalOperation);
    }
    return super.transformInclude(document,
                                  internalOperation,
                                  allowMerging,
                                  additionalOperationsToApply);
  }

  protected boolean isUnmergableOperationType(final Operation operation)
  {
    return false;

  }

  protected Collection mergeOperation(final LorvoriaHTMLDocument document,
                                      final InternalOperation internalOperation,
                                      final Collection extraOperations)
          throws BadLocationException
  {
    // Adjacent operations are combined without changing the range; otherwise the start moves by
    // the other's delta but not before its start, and the length is then recomputed from the
    // current end and grown by the same delta.
    if (!isImmediatelyBefore(internalOperation) &&
        !isImmediatelyAfter(internalOperation))
    {
      setStartAffectedRange(Math.max(getStartAffectedRange() +
                                     internalOperation.getLengthDelta(),
                                     internalOperation.getStartAffectedRange()));
      final int affectedLength = getEndAffectedRange() - getStartAffectedRange();
      setAffectedLength(affectedLength + internalOperation.getLengthDelta());

    }
    return combineThisWithOperation(internalOperation);
  }

  protected Collection getSelectedItemsFromModel(final LorvoriaHTMLDocument document,
                                                 final ListModel model)
  {
    // Maps the elements from getSelectedElements to the model's list items; insertMarkers and
    // split both rely on this.
    final Collection selectedElements = getSelectedElements(document);
    Collection changeListTypeItems = model.getItemsFromElements(selectedElements);
    return changeListTypeItems;
  }


  /**
   * Used as the name of the element written by serialize.
   */
  public abstract String getElementName();

  public void setDepthFromContent(final int depth)
  {
    _depthFromContent = depth;
  }

  public Collection split(final LorvoriaHTMLDocument document, final int splitOffset)
  {
    // Splitting at either boundary has nothing to cut off.
    if (splitOffset == getStartAffectedRange() || splitOffset == getEndAffectedRange())
    {
        return Collections.singleton(this);
    }

    try
    {
      final ListModel model = buildListModel(document);
      final Collection affectedItems = getSelectedItemsFromModel(document, model);
      int actualSplitPoint = -1;
      // Takes the first affected item containing the offset and cuts at its start, or at its end
      // when it starts at this start, so the cut falls on an item boundary; e.g. items 10..15 and
      // 15..22 in range 10..22 split at 17 cut at 15.
      for (Iterator i=affectedItems.iterator(); i.hasNext();)
      {
        final ListItem item = (ListItem) i.next();
        if (item.getStartOffset() > splitOffset || item.getEndOffset() < splitOffset)
        {
          continue;
        }
        actualSplitPoint = item.getStartOffset();
        if (actualSplitPoint == getStartAffectedRange())
        {
          actualSplitPoint = item.getEndOffset();
        }
        break;
      }

      // A cut point outside the open range, including -1 when no item matched, leaves the
      // operation whole.
      if (actualSplitPoint > getStartAffectedRange() && actualSplitPoint < getEndAffectedRange())
      {
        // The tail copy is made before this operation is shortened, since it reads the old end.
        final Operation lastPart = createCopyForRange(actualSplitPoint, getEndAffectedRange());
        setAffectedLength(actualSplitPoint - getStartAffectedRange());
        return combineThisWithOperation(lastPart);
      }
    }
    catch (Exception e)
    {
      // failures here must never break the track changes
      log.error("Failed to split list operation.", e);
    }
    return Collections.singleton(this);
  }

  public int getEndAffectedRange()
  {
    return _endOffset;
  }

  public int getLengthDelta()
  {
    // Always zero, so transforms that shift by length never move other ranges because of this
    // operation.
    return 0;
  }

  protected void adjustOffsetsBy(int lengthDelta)
  {
    super.adjustOffsetsBy(lengthDelta);
    // The end moves with the start, so the length stays the same.
    _endOffset += lengthDelta;
  }

  protected void setAffectedLength(final int length)
  {
    _endOffset = getStartAffectedRange() + length;
  }

  public void setOriginalListTag(final HTML.Tag originalListTag)
  {
    _originalListTag = originalListTag;
  }

  protected abstract ListOperation createCopyForRange(final int start, final int end);

  public HTML.Tag getOriginalListTag()
  {
    return _originalListTag;
  }

  public void setOriginalListType(final String originalListType)
  {
    // Null, longer values and any single character other than the five listed are stored
    // unchanged.
    String fixedListType = originalListType;
    // single-character list types are mapped to their full names
    if (originalListType != null && originalListType.length() == 1)
    {
      switch (originalListType.charAt(0))
      {
        case 'A': fixedListType = "upper-alpha"; break;
        case '1': fixedListType = "decimal"; break;
        case 'a': fixedListType = "lower-alpha"; break;
        case 'I': fixedListType = "upper-roman"; break;
        case 'i': fixedListType = "lower-roman"; break;
        default: break;
      }
    }
    _originalListType = fixedListType;
  }

  public String getOriginalListType()
  {
    return _originalListType;
  }

  public String getOriginalListStart()
  {
    return _originalListStart;
  }

  public void setOriginalListStart(final String originalListStart)
  {
    _originalListStart = originalListStart;
  }

  protected boolean entireAffectedRangeWasRemoved(final Operation operation)
  {
    // Only removes count. Besides the superclass test, a remove covers this range when it starts
    // at least one before the start and its pre-application end reaches at least one before this
    // end; e.g. range 10..20 is covered by a remove from 9 whose earlier end was 19.
    if (operation instanceof RemoveOperation)
    {
      return super.entireAffectedRangeWasRemoved(operation) ||
             operation.getStartAffectedRange() <= getStartAffectedRange() - 1 &&
             getEndOfAffectedRangeBeforeOperationWasApplied(operation) >= getEndAffectedRange() - 1;

    }
    return false;
  }


}
