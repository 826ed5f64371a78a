package com.lorvoria.editlive.java2.editor.views;

import com.lorvoria.editlive.util.guiutils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.FlowView;
import javax.swing.text.View;

/**
 * Flows paragraph content into rows while carrying floated views from one row to the next. The two
 * lists hold floats met on one row and placed at the start of the following row, so one instance
 * must serve the rows of a paragraph in order.
 */
public class FlowStrategyImpl
{
  private List _leftAlignedViews = new ArrayList();
  private List _rightAlignedViews = new ArrayList();

  /**
   * Lays out the row at the given index, starting at the given
   * document position, and returns the end offset of the row.
   */
  protected int layoutRow(EFlowStrategy strategy, FlowView fv, int rowIndex, int pos)
  {
    EParagraphRow row = (EParagraphRow) fv.getView(rowIndex);

    // Clears children from any earlier layout so initialiseRow starts from an empty row.
    row.removeAll();

    initialiseRow(strategy, fv, rowIndex, pos, row);

    int endOffset = adjustEndOffsetIfFloatingImageIsOnlyViewInRow(row);

    View parentView = row.getParent();
    // When the row reaches the end of the paragraph while floats are still pending, the last child
    // is dropped and the end offset pulled back by one, so another row is laid out to hold those
    // floats.
    if(parentView != null &&
       row.getEndOffset() == parentView.getEndOffset() &&
         (_leftAlignedViews.size() > 0 || _rightAlignedViews.size() > 0)
      )
    {
      endOffset = row.getEndOffset() - 1;
      row.remove(row.getViewCount() - 1);
    }
    return endOffset;
  }

  /**
   * When a row holds only a floated view, its end offset is taken from the previous row's end plus
   * one instead of the row's own end.
   */
  private int adjustEndOffsetIfFloatingImageIsOnlyViewInRow(EParagraphRow row)
  {
    int endOffset = row.getEndOffset();
    if(row.getViewCount() == 1)
    {
      View floatableView = row.getView(0);
      if(floatableView instanceof FloatableView &&
         ((FloatableView)floatableView).isFloated())
      {
        // Search back through to find the previous end offset.
        View parent = row.getParent();
        int i;
        for(i = 0; i < parent.getViewCount(); i++)
        {
          if(parent.getView(i) == row)
          {
            // Steps back to the row before this one. If the row is first, i becomes negative and
            // the row's own end offset is kept.
            i--;
            break;
          }
        }
        if(i >= 0)
        {
          endOffset = parent.getView(i).getEndOffset() + 1;
        }
        return endOffset;
      }
    }
    return endOffset;
  }

  /**
   * A row from the supplied param is given a position in which to start
   * layout from and continue layout until the desired span has been
   * reached.  The row is placed given the span available in the
   * FlowView at the desired row location.
   */
  private void initialiseRow(EFlowStrategy strategy, FlowView fv, int rowIndex, int pos, EParagraphRow row)
  {
    int flowAxis = fv.getFlowAxis();

    row.resetInsets();

    // Left floats deferred from the previous row go first in this row, and their span is charged
    // against the room left for content.
    int leftAlignedSpanUsed = insertLeftAlignedViewsFromPreviousRow(row, flowAxis);


    int leftInset = 0;
    int rightInset = 0;

    leftInset = getLeftInsetForRow(row);
    if(leftInset > 0)
    {
      // Two extra units of gap are added only when there is a nonzero indent.
      leftInset += 2;
    }

    // Right floats are removed from the float manager before the available span is asked for, so
    // they do not narrow their own row. They are added back when appended at the end of the row.
    unregisterRightAlignedViewsToBeInserted();
    int avaiableSpanConsideringFloats = getAvailableSpanForRowConsideringFloats(row);

    row.addToLeftInset((short) leftInset);

    List viewsAtEnd = new LinkedList();
    int rightAlignedSpanUsed = insertRightAlignedViewsFromPreviousRow(viewsAtEnd, flowAxis);

    int x = fv.getFlowStart(rowIndex) + leftInset;
    int preX = x;
    // Space taken by right floats carried over is removed from the flow span before it is compared
    // with the span the paragraph allows.
    int initialSpanAllocatedForThisRow = fv.getFlowSpan(rowIndex) - rightAlignedSpanUsed;
    if(initialSpanAllocatedForThisRow > avaiableSpanConsideringFloats)
    {
      // Whatever the paragraph cuts off beyond the float-limited span becomes right inset, plus
      // two units of gap when nonzero.
      rightInset = initialSpanAllocatedForThisRow - avaiableSpanConsideringFloats;
      initialSpanAllocatedForThisRow = avaiableSpanConsideringFloats;
    }

    if(rightInset > 0)
    {
      rightInset +=2;
    }

    row.addToRightInset((short) rightInset);

    int spanRemainingForViewInsertion = initialSpanAllocatedForThisRow - leftAlignedSpanUsed;
    // offset until which layout is to happen.
    int end = fv.getEndOffset();
    boolean forcedBreak = false;
    
    // Continues while span remains, or when it is exactly zero with one position left, so a final
    // one-character view can still be placed.
    while(pos < end && roomForMoreViews(spanRemainingForViewInsertion, pos, end))
    {
      View v = strategy.createView(fv, pos, spanRemainingForViewInsertion, rowIndex);
      if (v == null)
      {
	    break;
      }

      int chunkSpan = (int) v.getPreferredSpan(flowAxis);

      if ((spanRemainingForViewInsertion == 0) && (chunkSpan > 0))
      {
	    // the view couldn't fit in the remaining space, and
        // the view isn't a zero length representation.  We
	    // disregard the view and leave it to the next row.
	    v = null;
	    break;
      }

      // Floated views are not flowed inline. On the first row, while the row holds only
      // floatables, they are placed now; otherwise they wait for the next row.
      if(v instanceof FloatableView && fv instanceof EParagraphView)
      {
        FloatableView floatView = (FloatableView)v;
        if(floatView.isFloated())
        {
          if(floatView.isOnLeft())
          {
            int rowChildren = row.getViewCount();
            // This loop only finds the end of the leading run of floated children; its index is
            // not used afterwards.
            for(int i = 0; i < rowChildren; i++)
            {
              View childView = row.getView(i);
              if(!(childView instanceof FloatableView))
              {
                break;
              }
              FloatableView floatingChild = (FloatableView)childView;
              if(!floatingChild.isFloated())
              {
                break;
              }
            }

            if(rowIndex == 0 && isEmptyOrHasOnlyImages(row))
            {
              insertLeftAlignedView(row, row.getViewCount(), v);
              spanRemainingForViewInsertion -= chunkSpan;
            }
            else
            {
              _leftAlignedViews.add(v);
            }
            x += chunkSpan;
          }
          else
          {
            if(rowIndex == 0 && isEmptyOrHasOnlyImages(row))
            {
              viewsAtEnd.add(v);
              // Axis 0 is X_AXIS, so the right float's width is taken from both the row span and
              // the remaining space.
              initialSpanAllocatedForThisRow -= v.getPreferredSpan(0);
              spanRemainingForViewInsertion -= v.getPreferredSpan(0);
            }
            else
            {
              _rightAlignedViews.add(v);
            }
          }

          // Skips past the float's text range without appending it as inline content.
          pos = v.getEndOffset();
          continue;
        }
        else
        {
          FloatManager floatManager = ViewUtils.getFloatManagerForContext(v);
          if(floatManager != null)
          {
            // A floatable that is not floated is dropped from the float manager so it no longer
            // affects the span of other rows.
            floatManager.removeView(v);
          }
        }
      }

      int forcedBreakWeight = v.getBreakWeight(flowAxis, pos, spanRemainingForViewInsertion);
      if (forcedBreakWeight >= View.ForcedBreakWeight)
      {
	      // we must break
	      int n = row.getViewCount();
	      if (n > 0)
	      {
                // Only breaks when the row already has content. A forced break on an empty row
                // keeps the whole view, so each row makes progress.
                v = v.breakView(flowAxis, pos, x, spanRemainingForViewInsertion);
                if (v != null)
		{
		  chunkSpan = (int) v.getPreferredSpan(flowAxis);
		}
                else
                {
                  chunkSpan = 0;
                }
	      }
              forcedBreak = true;
      }

      // Package the chunk into the row
      spanRemainingForViewInsertion -= chunkSpan;
      x += chunkSpan;
      if (v != null)
      {
	      row.append(v);
	      pos = v.getEndOffset();
      }

      if (forcedBreak)
      {
	    // we can't continue
	    break;
      }
    }
    
    // If no view could be placed in this row, fill it with a view
    // created with no span left.
    if (row.getViewCount() == 0 && viewsAtEnd.size() ==0)
    {
      // Keeps every row non-empty by creating a zero-span view at the current position.
      View view = strategy.createView(fv, pos, 0, rowIndex);
      row.append(view);
    }
    
    // If we have overrun our alotted ammount of row span, we ask the strategy
    // to re-adjust any views it has in this row.
    else if (spanRemainingForViewInsertion < 0)
    {
      // After the strategy rebreaks the row, pending floats past the new row end are dropped,
      // since that content will be laid out again.
      strategy.adjustRow(fv, rowIndex, initialSpanAllocatedForThisRow, preX);
      // drop pending floats that now lie beyond the adjusted end of the row
      int adjustedEndOffset = row.getEndOffset();
      ajustFloatingViews(adjustedEndOffset);
    }

    // Add in any views etc that might have been pushed on the end of the row
    if(fv instanceof EParagraphView)
    {
      // if there are right aligned views that are on the next line or if the only view on this row is an image
      if ((row.getViewCount() == 0 && viewsAtEnd.size() > 0) || (row.onlyContainsImageViews() && rowIndex != 0))
      {
        // Adds one more content view so a row of only images, or of only right floats, also has
        // text beside them.
        View v = strategy.createView(fv, pos, 1, rowIndex);
        if(v != null)
        {
          row.append(v);
          pos = v.getEndOffset();
        }
      }
      // Appends right floats in reverse order and registers each with the float manager again.
      for(int i = viewsAtEnd.size() - 1; i >= 0; i--)
      {
        View v = (View)viewsAtEnd.get(i);
        row.append(v);
        ViewUtils.getFloatManagerForContext(v).addView(v);
      }
    }
  }

  /**
   * True when span remains, or when it is zero and exactly one position is left before end.
   */
  private boolean roomForMoreViews(int spanRemainingForViewInsertion, int pos, int end)
  {
    // there is no room for more views when the span is overshot
    if(spanRemainingForViewInsertion > 0 ||(
         spanRemainingForViewInsertion == 0 && end - pos == 1))
    {
      return true;
    }
    return false;
  }

  private void ajustFloatingViews(int adjustedEndOffset)
  {
    adjustFloatingList(adjustedEndOffset, _leftAlignedViews);
    adjustFloatingList(adjustedEndOffset, _rightAlignedViews);
  }

  private void adjustFloatingList(int adjustedEndOffset, List alignViewsList)
  {
    // Iterates backwards so removing by index does not skip entries.
    for(int i = alignViewsList.size() - 1; i >= 0; i--)
    {
      View floatingView = (View)alignViewsList.get(i);
      if(floatingView.getEndOffset() > adjustedEndOffset)
      {
        alignViewsList.remove(i);
      }
    }
  }

  /**
   * True for an empty row too, since the loop never runs.
   */
  private boolean isEmptyOrHasOnlyImages(EParagraphRow row)
  {
    for(int i = 0; i < row.getViewCount(); i++)
    {
       if(!(row.getView(i) instanceof FloatableView))
           return false;
    }
    return true;
  }

  /**
   * Before laying out, 'unregister' the right aligned views currently
   * in the float manager. If they should still be on a float manager
   * they will be re-added and re-registered with it.
   */
  private void unregisterRightAlignedViewsToBeInserted()
  {
    for (Iterator iterator = _rightAlignedViews.iterator(); iterator.hasNext();)
    {
      View view = (View) iterator.next();
      ViewUtils.getFloatManagerForContext(view).removeView(view);
    }
  }

  private int insertRightAlignedViewsFromPreviousRow(List viewsAtEnd, int flowAxis)
  {
    int chunkSpan = 0;
    for(int i = 0; i < _rightAlignedViews.size(); i++)
    {
      View view = (View)_rightAlignedViews.get(i);
      viewsAtEnd.add(view);
      chunkSpan += (int)view.getPreferredSpan(flowAxis);
    }
    _rightAlignedViews.clear();
    return chunkSpan;
  }

  private int insertLeftAlignedViewsFromPreviousRow(View row, int flowAxis)
  {
    int chunkSpan = 0;
    for(int i = 0; i < _leftAlignedViews.size(); i++)
    {
      View view = (View)_leftAlignedViews.get(i);
      insertLeftAlignedView(row, i, view);
      chunkSpan += (int)view.getPreferredSpan(flowAxis);
    }
    _leftAlignedViews.clear();
    return chunkSpan;
  }

  private void insertLeftAlignedView(View row, int i, View view)
  {
    row.insert(i, view);
    ViewUtils.getFloatManagerForContext(view).addView(view);
  }

  private int getLeftInsetForRow(View row)
  {
    if(row.getParent() instanceof EParagraphView)
    {
      EParagraphView eParagraphView = (EParagraphView)row.getParent();
      return eParagraphView.getLeftIndentForView(row);
    }
    return 0;
  }

  private int getAvailableSpanForRowConsideringFloats(View row)
  {
    View parent = row.getParent();
    if(parent instanceof EParagraphView)
    {
      EParagraphView eParagraphView = (EParagraphView)parent;
      return eParagraphView.getAvailableSpanForView(row);
    }
    // With no paragraph parent this returns 0, so the whole flow span is turned into right inset.
    return 0;
  }

  /**
   * Perform layout of the logical views.  This tries to flow
   * view children into the rows that this view has.  This
   * produces directly into the rows.
   */
  public void layout(EFlowStrategy strategy, FlowView fv)
  {
    // Removes all rows before the superclass rebuilds them.
    fv.removeAll();
    strategy.superClassLayout(fv);
  }
}
