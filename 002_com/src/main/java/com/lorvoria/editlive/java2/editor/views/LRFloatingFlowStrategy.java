package com.lorvoria.editlive.java2.editor.views;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.util.guiutils.ViewUtils;

import javax.swing.text.FlowView;
import javax.swing.text.Position;
import javax.swing.text.View;

public class LRFloatingFlowStrategy extends FlowView.FlowStrategy implements EFlowStrategy
{
  private static final Log log = LogFactory.getLog(LRFloatingFlowStrategy.class);

  private FlowStrategyImpl impl = new FlowStrategyImpl();


  /**
   * Perform layout of the logical views.  This tries to flow
   * view children into the rows that this view has.  This
   * produces directly into the rows.
   */
  public void layout(FlowView fv)
  {
    // Every floatable in the subtree is dropped from the float manager before relayout, and
    // layoutRow adds back the ones that remain floated.
    FloatManager floatManager = ViewUtils.getFloatManagerForContext(fv);
    removeFloatingReference(fv, floatManager);
    impl.layout(this, fv);
  }

  private void removeFloatingReference(View fv, FloatManager floatManager)
  {
    if(fv != null)
    {
      for(int childIndex = 0; childIndex < fv.getViewCount(); childIndex++)
      {
        View child = fv.getView(childIndex);
        if(child instanceof FloatableView)
        {
          floatManager.removeView(child);
        }
        removeFloatingReference(child, floatManager);
      }
    }
  }

  public void superClassLayout(FlowView fv)
  {
    super.layout(fv);
  }

  /**
   * Create a view that represents the
   * portion of the element that begins
   * at the given offset and has the given
   * length.  This can be a ViewFragement to
   * represent only the given portion of the
   * element.  The default is to represent the
   * node (and perhaps the subtree if the view
   * for the node is an aggregate).
   *
   * @param fv the parent view.
   * @param startOffset starting offset in the document model.
   * @param spanLeft number of columns left to be filled in to
   * be left on row after the view is created.  This would
   * normally be used for breaking large textual views.
   * @param rowIndex row the view will be placed into.
   */
  public View createView(FlowView fv, int startOffset, int spanLeft, int rowIndex)
  {
    // Get the child view that contains the given starting position
    View lv = getLogicalView(fv);
    int childIndex = lv.getViewIndex(startOffset, Position.Bias.Forward);
    View v = lv.getView(childIndex);
    // For an element whose start and end offsets are equal, the following child is used instead.
    // It only happens when a following child exists in the logical view.
    if(v.getElement().getStartOffset() == v.getElement().getEndOffset())
    {
      if(childIndex + 1 < lv.getViewCount())
      {
        log.debug("Skipping view in layout that has equal starting and ending offsets", new Exception());
        v = lv.getView(childIndex + 1);
      }
    }


    // A start in the middle of the child returns a fragment from startOffset to the child's end.
    if (startOffset == v.getStartOffset())
    {
      // return the entire view
      return v;
    }
    // return a fragment
    v = v.createFragment(startOffset, v.getEndOffset());
    return v;
  }

  public void adjustRow(FlowView fv, int rowIndex, int availableSpan, int preX)
  {
    super.adjustRow(fv, rowIndex, availableSpan, preX);
  }

  protected int layoutRow(FlowView fv, int rowIndex, int pos)
  {
    return impl.layoutRow(this, fv, rowIndex, pos);
  }
}
