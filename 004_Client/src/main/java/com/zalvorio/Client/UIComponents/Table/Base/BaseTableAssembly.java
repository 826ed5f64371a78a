package com.zalvorio.Client.UIComponents.Table.Base;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.MenuManager.MenuManager;
import com.zalvorio.Client.Managers.MenuManager.MenuResponder;
import com.zalvorio.Client.UIComponents.Table.Headers.RowSelectionCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * A BaseTable put together with what works it: a toolbar to cut, copy, paste, insert and delete
 * rows, a scroll pane, and a row header that points at the selected row. With a menu manager set,
 * the edit menu's cut, copy and paste go to the table while it has the focus.
 */
public class BaseTableAssembly extends JPanel implements ActionListener, MenuResponder, FocusListener
{
	// menu action ids of cut, copy and paste
	private static final int CUT=32;
	private static final int COPY=33;
	private static final int PASTE=34;

	private Application application;
	private BaseTable table;
	private JToolBar toolBar;
	private JScrollPane scrollPane;
	private JList rowSelectionIndicator;
	private MenuManager menuManager;
	private JButton cutButton;
	private JButton copyButton;
	private JButton pasteButton;
	private JButton insertBeforeRowButton;
	private JButton insertAfterRowButton;
	private JButton deleteRowButton;

	public BaseTableAssembly(Application application, BaseTable table)
	{
		super(new BorderLayout());
		this.application=application;
		this.table=table;
		table.setAssembly(this);

		toolBar=new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		cutButton=createToolBarButton(UIConstants.CUT_SMALL,"Cut");
		copyButton=createToolBarButton(UIConstants.COPY_SMALL,"Copy");
		pasteButton=createToolBarButton(UIConstants.PASTE_SMALL,"Paste");
		toolBar.addSeparator();
		insertBeforeRowButton=createToolBarButton(UIConstants.TABLE_INSERT_BEFORE_SMALL,"Insert Row Before");
		insertAfterRowButton=createToolBarButton(UIConstants.TABLE_INSERT_AFTER_SMALL,"Insert Row After");
		deleteRowButton=createToolBarButton(UIConstants.TABLE_DELETE_SMALL,"Delete Row");
		JButton[] buttons={cutButton,copyButton,pasteButton,insertBeforeRowButton,insertAfterRowButton,deleteRowButton};
		for(int i=0;i<buttons.length;i++) buttons[i].addActionListener(this);

		scrollPane=new JScrollPane(table);
		rowSelectionIndicator=new JList(new RowIndicatorModel());
		rowSelectionIndicator.setFixedCellWidth(20);
		rowSelectionIndicator.setCellRenderer(new RowSelectionCellRenderer(application,table));
		rowSelectionIndicator.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rowSelectionIndicator.setFocusable(false);
		scrollPane.setRowHeaderView(rowSelectionIndicator);

		add(toolBar,BorderLayout.NORTH);
		add(scrollPane,BorderLayout.CENTER);

		table.addFocusListener(this);
		setToolBarState(table.getSelectedRow(),table.getSelectedColumn());
	}

	/**
	 * A toolbar button with the image and the tooltip given, as is.
	 */
	public static JButton createToolBarButton(Application application, int imageId, String toolTip)
	{
		JButton button=new JButton(application.getImage(imageId));
		button.setToolTipText(toolTip);
		button.setFocusPainted(false);
		button.setRequestFocusEnabled(false);
		Dimension size=new Dimension(24,24);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		return button;
	}

	/**
	 * Adds a button to the toolbar, its tooltip translated.
	 */
	public JButton createToolBarButton(int imageId, String toolTip)
	{
		JButton button=createToolBarButton(application,imageId,application.getLocalName(toolTip));
		toolBar.add(button);
		return button;
	}

	public BaseTable getTable()
	{
		return table;
	}

	public JToolBar getToolBar()
	{
		return toolBar;
	}

	public void removeToolBar()
	{
		remove(toolBar);
	}

	public JScrollPane getScrollPane()
	{
		return scrollPane;
	}

	public JList getRowSelectionIndicator()
	{
		return rowSelectionIndicator;
	}

	public void removeRowSelectionIndicator()
	{
		scrollPane.setRowHeaderView(null);
	}

	public void refreshRowSelectionIndicator()
	{
		((RowIndicatorModel)rowSelectionIndicator.getModel()).refresh();
	}

	public void setToOpaque(boolean opaque)
	{
		setOpaque(opaque);
		toolBar.setOpaque(opaque);
		scrollPane.setOpaque(opaque);
		scrollPane.getViewport().setOpaque(opaque);
	}

	public JButton getCutButton()
	{
		return cutButton;
	}

	public JButton getCopyButton()
	{
		return copyButton;
	}

	public JButton getPasteButton()
	{
		return pasteButton;
	}

	public JButton getInsertBeforeRowButton()
	{
		return insertBeforeRowButton;
	}

	public JButton getInsertAfterRowButton()
	{
		return insertAfterRowButton;
	}

	public JButton getDeleteRowButton()
	{
		return deleteRowButton;
	}

	public void setMenuManager(MenuManager menuManager)
	{
		this.menuManager=menuManager;
	}

	/**
	 * Enables the row buttons as the table allows for the row, and the clipboard buttons.
	 */
	public void setToolBarState(int selRow, int selCol)
	{
		insertBeforeRowButton.setEnabled(table.canInsertRowAbove(selRow));
		insertAfterRowButton.setEnabled(table.canInsertRowBelow(selRow));
		deleteRowButton.setEnabled(table.canDeleteRow(selRow));
		setCutCopyPasteState();
	}

	public void setCutCopyPasteState()
	{
		boolean canCut=table.canCut();
		boolean canCopy=table.canCopy();
		boolean canPaste=table.canPaste();
		cutButton.setEnabled(canCut);
		copyButton.setEnabled(canCopy);
		pasteButton.setEnabled(canPaste);
		if (menuManager!=null && table.isFocusOwner())
		{
			menuManager.setMenuItemState(CUT,canCut);
			menuManager.setMenuItemState(COPY,canCopy);
			menuManager.setMenuItemState(PASTE,canPaste);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source=e.getSource();
		int row=table.getSelectedRow();
		if (source==cutButton) table.cut();
		else if (source==copyButton) table.copy();
		else if (source==pasteButton) table.paste();
		else if (source==insertBeforeRowButton)
		{
			if (table.canInsertRowAbove(row)) table.insertRowAbove(row);
		}
		else if (source==insertAfterRowButton)
		{
			if (table.canInsertRowBelow(row)) table.insertRowBelow(row);
		}
		else if (source==deleteRowButton)
		{
			if (table.canDeleteRow(row)) table.getBaseTableModel().deleteRow(row,true);
		}
		setToolBarState(table.getSelectedRow(),table.getSelectedColumn());
	}

	public void menuSelected(ActionEvent e, int actionId)
	{
		switch(actionId)
		{
			case CUT: table.cut(); break;
			case COPY: table.copy(); break;
			case PASTE: table.paste(); break;
		}
		setCutCopyPasteState();
	}

	public void focusGained(FocusEvent e)
	{
		if (menuManager==null) return;
		menuManager.addMenuItemResponder(CUT,this,false);
		menuManager.addMenuItemResponder(COPY,this,false);
		menuManager.addMenuItemResponder(PASTE,this,false);
		setCutCopyPasteState();
	}

	public void focusLost(FocusEvent e)
	{
		// a temporary loss, such as a menu opening, keeps the responders
		if (menuManager==null || e.isTemporary()) return;
		menuManager.removeMenuItemResponder(CUT,this);
		menuManager.removeMenuItemResponder(COPY,this);
		menuManager.removeMenuItemResponder(PASTE,this);
	}

	/**
	 * One entry per table row: ">" at the selected row, blank elsewhere.
	 */
	private class RowIndicatorModel extends AbstractListModel
	{
		public int getSize()
		{
			return table.getRowCount();
		}

		public Object getElementAt(int index)
		{
			return index==table.getSelectedRow() ? ">" : " ";
		}

		public void refresh()
		{
			fireContentsChanged(this,0,Math.max(0,getSize()-1));
		}
	}
}
