package com.zalvorio.Client.UIComponents.Table.FixedCol.Table;

import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The header of a JXTable, made of the headers of its fixed and its scrolling table: what is
 * set on it is set on both.
 */
public class JXTableHeader extends JTableHeader
{
	private JTableHeader fixedHeader;
	private JTableHeader scrollHeader;

	public JXTableHeader(TableColumnModel cm, JTableHeader fixedHeader, JTableHeader scrollHeader)
	{
		super(cm);
		this.fixedHeader=fixedHeader;
		this.scrollHeader=scrollHeader;
	}

	public JTableHeader getFixedHeader()
	{
		return fixedHeader;
	}

	public JTableHeader getScrollHeader()
	{
		return scrollHeader;
	}

	@Override
	public void setReorderingAllowed(boolean allowed)
	{
		super.setReorderingAllowed(allowed);
		if (fixedHeader==null) return;
		fixedHeader.setReorderingAllowed(allowed);
		scrollHeader.setReorderingAllowed(allowed);
	}

	@Override
	public void resizeAndRepaint()
	{
		super.resizeAndRepaint();
		if (fixedHeader==null) return;
		fixedHeader.resizeAndRepaint();
		scrollHeader.resizeAndRepaint();
	}

	@Override
	public void setFocusable(boolean focusable)
	{
		super.setFocusable(focusable);
		if (fixedHeader==null) return;
		fixedHeader.setFocusable(focusable);
		scrollHeader.setFocusable(focusable);
	}

	@Override
	public synchronized void addMouseListener(MouseListener l)
	{
		if (fixedHeader==null)
		{
			super.addMouseListener(l);
			return;
		}
		fixedHeader.addMouseListener(l);
		scrollHeader.addMouseListener(l);
	}

	@Override
	public synchronized void addFocusListener(FocusListener l)
	{
		if (fixedHeader==null)
		{
			super.addFocusListener(l);
			return;
		}
		fixedHeader.addFocusListener(l);
		scrollHeader.addFocusListener(l);
	}
}
