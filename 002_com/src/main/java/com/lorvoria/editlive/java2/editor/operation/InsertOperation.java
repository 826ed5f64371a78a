/*
 * Tracks an inserted span as a track-changes operation and keeps that span consistent as other
 * internal operations are applied over it. The span runs from the inherited start offset to
 * _insertEndOffset. setStartAffectedRange moves both ends together, and setAffectedLength
 * recomputes the end from the current start. transformInclude forces merging for remove and list
 * operations, and mergeOperation then picks a path by type: an applied remove shrinks or shifts
 * this span, an unapplied remove queues a RemoveOperation for the overlap, a list operation is
 * dropped when it lies inside, and anything else just changes the length.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.SaxUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class InsertOperation extends AbstractOperation
{
  /**
   * Absolute end offset of the insert; the start is held by the superclass, so the length is this
   * value minus the start.
   */
  protected int _insertEndOffset;

  /**
   * Passed on to every RemoveOperation and InsertStringOperation this class creates.
   */
  protected final XMLConfig _config;

  public InsertOperation(XMLConfig config)
  {
    _config = config;
  }

  /**
   * When inserting you want to perform a forced merge on remove and list operations.
   */
  public Collection transformInclude(final LorvoriaHTMLDocument document,
                                     final InternalOperation internalOperation,
                                     boolean allowMerging,
                                     final Collection additionalOperationsToApply)
          throws BadLocationException
  {
    // For these two types the flag is forced to true before delegating, overriding whatever the
    // caller passed.
    if (internalOperation instanceof RemoveOperation ||
        internalOperation instanceof ListOperation)
    {
      allowMerging = true;
    }
    return super.transformInclude(document,
                                  internalOperation,
                                  allowMerging,
                                  additionalOperationsToApply);
  }

  /**
   * Returning false means this class treats no operation type as unmergeable.
   */
  protected boolean isUnmergableOperationType(final Operation operation)
  {
    return false;
  }

  protected Collection mergeOperation(final LorvoriaHTMLDocument document,
                                      final InternalOperation internalOperation,
                                      final Collection extraOperations)
          throws BadLocationException
  {
    // Offset of the other operation's start relative to this insert's start; e.g. an insert at 10
    // and a remove at 14 give 4, and the value is negative when the other starts earlier.
    final int offsetInThisInsert = (internalOperation.getStartAffectedRange() -
                                    getStartAffectedRange());
    if (internalOperation instanceof RemoveOperation)
    {
      // An applied remove has already taken its text out of the document, so only the ranges are
      // adjusted; an unapplied one needs a remove queued for the overlapping part.
      if (internalOperation.isApplied())
      {
        return mergeWithRemoveElementOperation(internalOperation, offsetInThisInsert);
      }
      else
      {
        return mergeWithRemoveOperation(document, internalOperation, offsetInThisInsert,
                                        extraOperations);
      }
    }
    else if (internalOperation instanceof ListOperation)
    {
      return mergeWithSetPropertiesOperation(document, internalOperation,
                                             extraOperations);
    }
    else
    {
      // Any other type only changes this insert's length by its delta; the insert drops out of the
      // result if its length falls to zero or below.
      return adjustLengthBy(internalOperation.getLengthDelta());
    }
  }

  private Collection mergeWithRemoveElementOperation(final Operation operation,
                                                     final int offsetInThisInsert)
  {
    // You don't have to perform a remove, because the CTE has
    // removed the affected range.
    final int endAffectedRange = (operation.getStartAffectedRange() +
                                  Math.abs(operation.getLengthDelta()));
    // The remove's end is its start plus the absolute delta, because a remove's delta is negative;
    // e.g. start 5 and delta -3 give end 8. A remove wholly inside, e.g. insert 10..20 and remove
    // 12..15, shortens the insert from 10 to 7 characters.
    if (operation.getStartAffectedRange() >= getStartAffectedRange() &&
        endAffectedRange <= getEndAffectedRange())
    {
      // remove occurred within the range of this insert operation
      return adjustLengthBy(operation.getLengthDelta());
    }
    // A remove ending at or before this start shifts the whole insert by its delta; e.g. insert
    // 10..20 and remove 2..5 (delta -3) give 7..17, because setStartAffectedRange carries the end
    // along.
    if (endAffectedRange <= getStartAffectedRange())
    {
      // the remove lies entirely before this insert - all we do is shift
      // the start and end affected ranges ...
      setStartAffectedRange(getStartAffectedRange() + operation.getLengthDelta());

      return combineThisWithOperation(operation);
    }
    else if (operation.getStartAffectedRange() < getStartAffectedRange())
    {
      // we engulf the entire insert and a bit before the start and a bit
      // after the end. First the portion before, then the insert, then
      // the portion after

      final Collection adjustedInsert = new LinkedList();
      // The remove goes first in the result, followed by the shortened insert.
      adjustedInsert.add(operation);
      // Only the overlapping part is taken off: the delta minus the negative offset. E.g. insert
      // 10..20 and remove 8..12 (delta -4, offset -2) shorten the insert by 2, to length 8.
      adjustedInsert.addAll(adjustLengthBy((operation.getLengthDelta() -
                                            offsetInThisInsert)));
      // The length is fixed before the move because setStartAffectedRange keeps the length; the
      // insert then begins where the remove reports its end.
      setStartAffectedRange(operation.getEndAffectedRange());

      return adjustedInsert;
    }
    else if (endAffectedRange > getStartAffectedRange())
    {
      // the remove operation started inside the insert - presumably
      // all the text removed occured after the extents of the
      // insertion.

      final Collection adjustedInsert = new LinkedList();
      // The negative gap from this insert's end back to the remove's start is the part of the
      // insert removed; e.g. insert 10..20 and remove 15..25 give -5, which leaves length 5.
      final int amountOfInsertRemoved = (operation.getStartAffectedRange() -
                                         getEndAffectedRange());

      adjustedInsert.addAll(adjustLengthBy(amountOfInsertRemoved));
      adjustedInsert.add(operation);

      return adjustedInsert;
    }
    else
    {
      // there's no way this could ever happen, this is just to satisfy
      // complaints from the compiler
      return combineThisWithOperation(operation);
    }
  }


  protected Collection mergeWithSetPropertiesOperation(final LorvoriaHTMLDocument document,
                                                       final InternalOperation internalOperation,
                                                       final Collection extraOperations)
          throws BadLocationException
  {
    // the last char must exist, wouldn't matter if it were included, because
    // a \n doesn't count to an internal delta
    int operationEnd = internalOperation.getEndAffectedRange();
    // Reads the single character before the list range's end, so that end must be at least 1 or
    // getText throws BadLocationException.
    final String str = document.getText(operationEnd - 1, 1);
    if (str.charAt(0) == '\n')
    {
      // E.g. a list range 10..21 ending in a newline is tested as 10..20, so it still counts as
      // inside an insert 10..20.
      --operationEnd;
    }

    // When the list range lies within this insert, only the insert is returned and the list
    // operation is left out of the result; otherwise both are combined.
    if (internalOperation.getStartAffectedRange() >= getStartAffectedRange() &&
        operationEnd <= getEndAffectedRange())
    {
      return Collections.singleton(this);
    }
    else
    {
      return combineThisWithOperation(internalOperation);
    }
  }

  private Collection mergeWithRemoveOperation(final LorvoriaHTMLDocument document,
                                              final Operation operation,
                                              final int offsetInThisInsert,
                                              final Collection extraOperations)
          throws BadLocationException
  {
    // Overlap of the two ranges; e.g. insert 10..20 and remove 15..30 overlap on 15..20, so a
    // remove for 15..20 with the original's custom tags is added to extraOperations for the caller
    // to apply.
    final int startOverlap = Math.max(operation.getStartAffectedRange(),
                                      getStartAffectedRange());
    final int endOverlap = Math.min(operation.getEndAffectedRange(),
                                    getEndAffectedRange());
    // An empty or missing overlap adds nothing; the cast below relies on mergeOperation calling
    // this only for RemoveOperation.
    if (startOverlap < endOverlap)
    {
      extraOperations.add(new RemoveOperation(startOverlap, endOverlap,
                                              ((RemoveOperation) operation).getCustomTags(),
                                              _config));
    }

    return combineThisWithOperation(operation);
  }

  /**
   * On a length of zero or less it returns an empty set and leaves the range untouched, so callers
   * drop the insert; otherwise it sets the new length from the current start and returns just this
   * insert.
   */
  private Collection adjustLengthBy(final int lengthDelta)
  {
    final int currentLength = getEndAffectedRange() - getStartAffectedRange();
    final int newLength = currentLength + lengthDelta;

    if (newLength <= 0)
    {
      return Collections.EMPTY_SET;
    }

    setAffectedLength(newLength);

    return Collections.singleton(this);
  }


  public Collection split(final LorvoriaHTMLDocument document, final int splitOffset)
  {
    // Splitting at either boundary has nothing to cut off.
    if (splitOffset == getStartAffectedRange() || splitOffset == getEndAffectedRange())
    {
      return Collections.singleton(this);
    }

    // the part after the split point becomes a separate insert operation
    final InsertOperation op = new InsertStringOperation(splitOffset, new SimpleAttributeSet(), "", _config);
    // The tail starts at the split offset with empty content and is then given the tail length,
    // plus this insert's author and applied state; e.g. 10..20 split at 14 yields 10..14 and
    // 14..20.
    op.setAffectedLength(getEndAffectedRange() - splitOffset);
    op.setAuthor(getAuthor());
    op.setApplied(isApplied());


    // This insert is cut back only after the tail was measured from the old end.
    setAffectedLength(splitOffset - getStartAffectedRange());

    return combineThisWithOperation(op);

  }

  /**
   * An insert's delta is its positive length; e.g. 10..20 gives 10.
   */
  public int getLengthDelta()
  {
    return getEndAffectedRange() - getStartAffectedRange();
  }

  public String getDescription()
  {
    return Languages.getString(1485);
  }

  public boolean isUnderline()
  {
    return true;
  }

  public void serialize(final ContentHandler saxListener)
          throws SAXException
  {
    final AttributesImpl attrs = getDefaultAttributes();
    // Writes an insert element carrying only the default attributes from the superclass.
    SaxUtils.addElement(saxListener, "insert", attrs);
  }

  public int getEndAffectedRange()
  {
    return _insertEndOffset;
  }

  protected void setAffectedLength(final int length)
  {
    _insertEndOffset = getStartAffectedRange() + length;
  }

  protected void setStartAffectedRange(final int startAffectedRange)
  {
    // The end must be shifted before super changes the start, since the distance is taken from the
    // old start; e.g. 10..20 moved to 7 becomes 7..17.
    _insertEndOffset += (startAffectedRange - getStartAffectedRange());
    super.setStartAffectedRange(startAffectedRange);
  }

  public void undoOperation(final LorvoriaHTMLDocument document)
          throws BadLocationException
  {
    // Only an applied insert is undone: it is marked unapplied first, then its span is taken out
    // by a RemoveOperation with no custom tags and setAllowRemoveCell(true).
    if (isApplied())
    {
      setApplied(false);
      final RemoveOperation remove = new RemoveOperation(getStartAffectedRange(),
                                                         getEndAffectedRange(),
                                                         Collections.EMPTY_MAP, _config);
      remove.setAllowRemoveCell(true);
      remove.applyChanges(document);
    }
  }

}
