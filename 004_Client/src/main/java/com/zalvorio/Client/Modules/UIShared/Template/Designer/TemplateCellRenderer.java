package com.zalvorio.Client.Modules.UIShared.Template.Designer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponent;
import com.zalvorio.Client.UIComponents.Text.HTMLEditor.HTMLEditorComponentFactory;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.UIComponents.Border.CompositeBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class TemplateCellRenderer extends DefaultTableCellRenderer 
{
	private Application application;
	private Color gridColor = Color.lightGray;	
	private TemplateCell cell;
	private HTMLEditorComponent htmlEditorComponent;	
	private boolean design;


	public TemplateCellRenderer(Application application, boolean design)
	{
		super();
		this.application = application;
		this.design = design;

		// Outside design mode user text cells are rendered as HTML
		if (!design)
		{
			// Only created outside design mode, so htmlEditorComponent is null whenever design is
			// true and must not be used then.
			htmlEditorComponent =  HTMLEditorComponentFactory.createDefaultInstance(application, null, false);
		}
	}	

	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// An empty value is passed so the base renderer sets no text of its own; the cell content
		// is applied below.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		setIcon(null);
		// Cleared on every call so paintComponent never marks a cell from an earlier render.
		cell = null;

		if (!(value instanceof TemplateCell))
			return this;

		cell = (TemplateCell) value;

		// cell type 1 = user cell, data type 0 = text
		if ( !design && cell.getCellType() == 1 && cell.getCellDataType() == 0 )
		{
			String text = cell.getText();
			// if no html text is set, start from the cell's current format
			if(text.trim().length() == 0)
			{
				text = htmlEditorComponent.getInitialHTML(cell.getFontAndColor(), cell.getHorizontalAlignment());
			}
			htmlEditorComponent.setContent(text);
			JEditorPane editorPane = htmlEditorComponent.getTextComponent();
			editorPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			setBorder(editorPane, cell, table, row, column);
			// A single shared editor pane is returned for every such cell, so its content is
			// replaced on each render.
			return editorPane;
		}

		setBorder(this, cell, table, row, column);
		setFormat(this, cell, isSelected, hasFocus);
		setHorizontalAlignment(cell.getHorizontalAlignment());
		setVerticalAlignment(cell.getVerticalAlignment());

		// user cells show no content in design mode
		if (design && cell.getCellType() == 1)
			return this;

		// data type 0 = text, 1 = date
		if (cell.getCellDataType() == 0)
			setText(cell.getText());
		else if (cell.getCellDataType() == 1)
			setText((cell.getDate() == null) ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM, application.getLocale()).format(cell.getDate()));
		
		return this;

	}
	
	/** Should seperated in a utility class. */
	public static void setFormat(JComponent component, TemplateCell cell, boolean isSelected, boolean hasFocus)
	{
		// background cell color
		component.setFont(cell.getFontAndColor().getFont());
		if (!isSelected)
		{
			component.setBackground(cell.getFontAndColor().getBackgroundColor());
			component.setForeground(cell.getFontAndColor().getTextColor());
		}
		
		// Suppressed-border cells keep their own background even when selected, overriding the
		// selection colour.
		if( cell.isSuppressBorders() )
			component.setBackground(cell.getFontAndColor().getBackgroundColor());
	}

	
	public void setBorder(JComponent component, TemplateCell cell, JTable table, int row, int column) 
	{
		// make borders for each side of the cell
		// make matte borders and set the side of interest to the desired thickness
		Border topBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
		if (cell.isTopBorder() && !cell.isSuppressBorders())
			topBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black);

		// Left, right and bottom default to a 1 pixel empty gap, but top defaults to none, so a
		// cell with no borders still takes the same width as a bordered one.
		Border leftBorder = BorderFactory.createEmptyBorder(0, 1, 0, 0);
		// If the cell specifies a left border, draw it; otherwise keep an empty 1 pixel gap
		if (cell.isLeftBorder() && !cell.isSuppressBorders())
			leftBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, Color.black);

		Border rightBorder = BorderFactory.createEmptyBorder(0, 0, 0, 1);
		// If the cell specifies a right border, draw it; otherwise keep an empty 1 pixel gap
		if (cell.isRightBorder() && !cell.isSuppressBorders())
			rightBorder = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.black);

		Border bottomBorder = BorderFactory.createEmptyBorder(0, 0, 1, 0);
		if (cell.isBottomBorder() && !cell.isSuppressBorders())
			bottomBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.black);

		// No need to draw any left border of the cell if neighbouring cell's right border was drawn
		TemplateCell leftCell = null;
		if (column - 1 >= 0)
		{
			Object o = table.getValueAt(row, column - 1);
			if (o instanceof TemplateCell)
				leftCell = (TemplateCell) o;
		}

		// The left cell already draws the shared line as its right border, so dropping this side
		// avoids a 2 pixel line; the top side is handled the same way below.
		if (leftCell != null && leftCell.isRightBorder() && cell.isLeftBorder())
			leftBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

		// No need to draw any top border of the cell if neighbouring cell's bottom border was drawn
		TemplateCell topCell = null;
		if (row - 1 >= 0)
		{
			Object o = table.getValueAt(row - 1, column);
			if (o instanceof TemplateCell)
				topCell = (TemplateCell) o;
		}

		if (topCell != null && topCell.isBottomBorder() && cell.isTopBorder())
			topBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

		// Set border (make inside border first to leave gap between cell lines and 
		// table text if needed), then add the rest		
		Border outside = new CompositeBorder(topBorder, leftBorder, bottomBorder, rightBorder);
		Border inside = component.getBorder();		
		inside = BorderFactory.createCompoundBorder(inside, new EmptyBorder(0, 0, 0, 0));
		// The existing border is wrapped again on every render, so the nesting grows with each
		// call on the same component.
		component.setBorder(new CompoundBorder(outside, inside));
	}

	
    /**
     * Returns true.
     * @return true
     * @see javax.swing.JComponent#isOpaque()
     */
    public boolean isOpaque()
	{
    	return true; 
	}	
    
    
    public Color getGridColor()
    {
    	return gridColor;
    }
    
    
    public void setGridColor(Color gridColor)
    {
    	this.gridColor = gridColor;
    }


 	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		g.setColor(Color.RED);

		// mark user cells with a red corner triangle in design mode
		if (design && cell != null && cell.getCellType() == 1)
		{
			// Draws rows 0 to 6, each from x 0 to 6-i, giving a filled triangle 7 pixels wide in
			// the top left corner.
			for (int i=0; i<=6; i++)
				g.drawLine(0, i, 6-i, i);
		}
	}	
}
