/*
 * Describes one mouse action (its kind, source, context, coordinates and selection rectangle) to
 * listeners. The first constructor reads all of these from a Mouser and uses its controller as the
 * source, and a listener can mark the event consumed through the public flag.
 */
package app.controls;

import com.mirafen.mvc.Mouser;
import com.mirafen.paint.Rect;
import com.mirafen.util.EnumValue;

public class ActionEvent {

  public Object m_source;

  /**
   * Each action and context is one shared instance, so kinds are compared by reference, as
   * isActionRBtnDown does.
   */
  public static class EAction extends EnumValue {};
  public EAction m_eAction;
  public static final EAction eActionClick = new EAction();
  public static final EAction eActionDblClick = new EAction();
  public static final EAction eActionLBtnDown = new EAction();
  public static final EAction eActionLBtnUp = new EAction();
  public static final EAction eActionRBtnDown = new EAction();
  public static final EAction eActionRBtnUp = new EAction();
  public static final EAction eActionDrop = new EAction();

  public static class EContext extends EnumValue {}
  public EContext m_eContext;
  public static final EContext eContextUnknown = new EContext();

  public int m_x;
  public int m_y;
  public int m_iIndex;
  public Rect m_rcSelection;
  public int m_nRecursion;
  /**
   * No code in this class sets this flag; callers write the public field directly, and isConsumed
   * reports it.
   */
  public boolean m_bConsumed;

  public ActionEvent( Mouser mouser, EAction action ) {
    this(
      mouser.getController(),
      action,
      mouser.getContext(),
      mouser.getX(),
      mouser.getY(),
      mouser.getSelectionRect()
    );
  }

  public ActionEvent(
    Object source, EAction action, EContext context,
    int x, int y, Rect selection
  ) {
    this.m_source = source;
    this.m_eAction = action;
    this.m_eContext = context;
    this.m_x = x;
    this.m_y = y;
    this.m_rcSelection = selection;
  }

  public boolean isConsumed() {
    return m_bConsumed;
  }

  public boolean isActionRBtnDown() {
    return m_eAction == eActionRBtnDown;
  }

  public EContext getContext() {
    return m_eContext;
  }

  public int getX() {
    return m_x;
  }

  public int getY() {
    return m_y;
  }
}
