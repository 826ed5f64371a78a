package com.mirafen;

import app.controls.ActionEvent;
import app.controls.ActionListener;

import com.mirafen.ss.SheetAction;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The view's own handling of user interface events: when the right mouse button is released over
 * cells, row headings or column headings and the view shows context menus, a menu of the clipboard
 * commands (cut, copy, paste) opens there.
 */
public class UIListener implements ActionListener
{
  private View view;

  public UIListener(View view)
  {
    this.view = view;
  }

  public void actionPerformed(ActionEvent event)
  {
    if (view == null || event.isConsumed() || event.m_eAction != ActionEvent.eActionRBtnUp)
      return;
    ActionEvent.EContext context = event.getContext();
    if (context != SheetAction.eContextCells && context != SheetAction.eContextRows
        && context != SheetAction.eContextCols)
      return;
    if (!view.isShowContextMenus() || GraphicsEnvironment.isHeadless())
      return;
    Component host = view.getBookAdapter().getComponent();
    if (!host.isShowing())
      return;
    JPopupMenu menu = new JPopupMenu();
    menu.add(item("Cut", new Command()
    {
      public void run(View target) throws CellException
      {
        target.editCut();
      }
    }));
    menu.add(item("Copy", new Command()
    {
      public void run(View target) throws CellException
      {
        target.editCopy();
      }
    }));
    menu.add(item("Paste", new Command()
    {
      public void run(View target) throws CellException
      {
        target.editPaste();
      }
    }));
    menu.show(host, event.getX(), event.getY());
    event.m_bConsumed = true;
  }

  private interface Command
  {
    void run(View target) throws CellException;
  }

  private JMenuItem item(String text, final Command command)
  {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        if (view == null)
          return;
        try
        {
          command.run(view);
        }
        catch (CellException ex)
        {
          view.getBookAdapter().messageBox(ex.getMessage(), "", (short) 0x10);
        }
      }
    });
    return item;
  }

  /** Lets go of the view; later events are ignored. */
  public void destroy()
  {
    view = null;
  }
}
