/*
 * JTableHeader whose preferred height is fixed at a settable value, 20 by default, while the width
 * still comes from Swing's own calculation.
 */
package com.zalvorio.ClientServer.UIComponents.Table.Core;

import java.awt.Dimension;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class JHTableHeader extends JTableHeader
{
	//Sets an adjusted preferred height of the header
	private int height=20;

	public JHTableHeader()
	{
		super();		
	}

	public JHTableHeader(TableColumnModel cm)
	{
		super(cm);
	}

	public void setPreferredHeight(int height)
	{
		this.height=height;
	}

	public Dimension getPreferredSize()
	{	
		Dimension dim=super.getPreferredSize();
		dim.height=height;
		return dim;
	}

}
