/*
 * Lets the user edit the report page's header/footer elements whose location equals this panel's
 * location. It paints them through a ReportHeaderFooterPainter and hit-tests presses against that
 * painter's bounds, so the user can select, drag, create, restyle, align and delete elements. All
 * elements sit in one vector on the report page, and each carries its own location and selected
 * flag, so every operation filters by location and reads the selection from those flags. Toolbar
 * and popup actions reach actionPerformed only while the panel holds focus. Each change writes
 * straight into the element objects and ends with setDirty and repaint.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.HeaderFooter;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignSubComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerAttributeDialogs;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignVisualizer.ReportVisualizerComponents.VisualizerToolbarManager;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Image.GraphicPanel;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.General.ScaledGraphic;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;
import com.zalvorio.ClientServer.Data.ModelAdmin.YearPeriod.Year;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportPageHeader;
import com.zalvorio.ClientServer.Data.Reporting.Views.ReportHeaderFooterPainter;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class VisualizerHeaderFooterPanel extends ReportAbstractDesignSubComponentPanel implements MouseListener, MouseMotionListener, FocusListener, ActionListener, KeyListener
{
	/**
	 * Location of the elements this panel shows and edits; the constructor accepts only 0 or 1 and
	 * turns any other value into 0.
	 */
	private int location;
	private VisualizerToolbarManager toolbarManager;
	private Year currentYear;
	private ClassColumn currentColumn;
	private ReportPageHeader pageHeader;
	private VisualizerHeaderFooterPanel panel;
	/**
	 * Element armed for dragging by a plain left press that hit it, with dragPoint as the last
	 * mouse position seen; dragging turns true only once the mouse actually moves, and
	 * mouseReleased acts only then.
	 */
	private ReportHeaderFooterElement draggedElement = null;
	private boolean dragging = false;
	private Point  dragPoint = null;
	/**
	 * Point of the last popup-opening press; new elements are placed there and attribute dialogs
	 * open there.
	 */
	private Point clickPoint = new Point();
	/**
	 * Cleared while a popup is showing so focus moving to the popup neither deselects everything
	 * nor detaches the toolbar listener; PopupComplete sets it back.
	 */
	boolean processFocusEvents = true;
	private ReportHeaderFooterPainter painter;
	
	public VisualizerHeaderFooterPanel(Application application, ReportDesignWiredDataModel wiring, int location, VisualizerToolbarManager toolbarManager)
	{
		super(application, wiring);
		this.panel = this;
		if (location == 0 || location == 1)
			this.location = location; 
		else
			this.location = 0;
		
		this.toolbarManager = toolbarManager;
		this.painter = new ReportHeaderFooterPainter(application, getReport(), new Date(), currentYear, currentColumn, new Version(application.getLocalName("<version>")), location);
	    this.setFocusable(true);
	    this.setRequestFocusEnabled(true);
	    this.setDoubleBuffered(true);
	    this.addMouseListener(this);
	    this.addMouseMotionListener(this);
	    this.addFocusListener(this);
	    this.addKeyListener(this);
	}

	public boolean isEditable()
	{
		// Editing needs both a toolbar manager and permission to design this report; without
		// either the mouse handlers return at once and setActionStatesProperties disables the
		// toolbar.
		if (toolbarManager == null)
			return false;
		
		if (!getWiring().getDataModel().canDesignReport(getWiring().getReport()))
			return false;
		
		return true;
	}
	
	public void setDirty()
	{
		// Notifies the wiring through updateObject; every edit path calls this after changing
		// element data.
		getWiring().updateObject(9999, "");
	}
	
	@Override
	public void setupPanel()
	{
        this.setBackground(Color.white);
		createDisplayParameters();
	}
	
	/**
	 * Returns the whole list, elements of every location; callers skip those whose location
	 * differs from this panel's.
	 */
	private Vector<ReportHeaderFooterElement> getElements()
	{
		return getReport().getReportDefinition().getReportPage().getHeaderFooterElements();
	}
	
	protected void createDisplayParameters()
	{
		// Takes the current year and period from the report set, and builds a page header around a
		// placeholder element item with a padded description.
		currentYear = this.getWiring().getDataModel().getReportSet().getCurrentYear();
		currentColumn = this.getWiring().getDataModel().getReportSet().getCurrentPeriod(getReport());
		ElementItem pei = new ElementItem(new Element(""), "");
		pei.setElementItemDescription(getApplication().getLocalName("<Page Hdr>") + "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		pageHeader = new ReportPageHeader(getReport().getReportDefinition().getReportPage(), pei);
	}
	
	@Override
	public void setComponentStates()
	{
	}
	
    @Override
    public void paint(Graphics g)
    {
         super.paint(g);
         // The painter draws the elements over the background painted by super.paint.
         painter.paint(g);
    }
	
	private ReportHeaderFooterElement getElementAt(Point pt)
	{
		// Walks the list from the end and returns the first hit, so where elements overlap the one
		// latest in the list wins; a press that hits nothing yields null.
		for (int i = getElements().size() - 1; i >= 0; i--)
		{
			ReportHeaderFooterElement element = getElements().elementAt(i);
			if (element.getLocation() == location)
			{
				Rectangle rect = new Rectangle();
				// Type 9 elements are hit-tested by their scaled image bounds, every other type by
				// the bounds of its text in its own font, both placed by the painter from position
				// and horizontal alignment.
				switch(element.getType())
				{
					  case 9: 
					  {
						  rect = painter.getImageBounds(element.getGraphic().getScaleImageIcon(), element.getPosition(), element.getHorizontalAligmnent()).getBox();
						  break;
					  }
					  default:
					  {
						  rect = painter.getTextBounds(painter.toString(element), element.getPosition(), element.getHorizontalAligmnent(), null, element.getFontAndColor().getFont()).getBox();
						  break;
					  }
				}
				if (rect.contains(pt))
					return element;
			}
		}
		return null;
	}
	
	private void deselectAll()
	{
		// Clears selection only for this panel's location, then refreshes toolbar states and
		// repaints.
		for (ReportHeaderFooterElement element: getElements())
		{
			if (element.getLocation() != location)
				continue;
			
			element.setSelected(false);
		}
		setActionStatesProperties();
		repaint();
	}
	
	private void selectElement(Point pt, boolean isControlDown)
	{
		// A plain press replaces the selection; with Ctrl or Cmd held the hit element is added to
		// it, never toggled off, and no drag is armed.
		if (!isControlDown)
			deselectAll();

		ReportHeaderFooterElement element = getElementAt(pt);
		if (element == null)
		{
			// A press on empty space leaves nothing armed for a drag.
			this.draggedElement = null;
			return;
		}
		
		element.setSelected(true);
		setActionStatesProperties();
		this.repaint();
		
		// Only a plain press arms a drag, keeping the press point as the start for mouseDragged's
		// offsets.
		if (!isControlDown)
		{
			this.draggedElement = element;
			this.dragPoint = pt;
		}
	}
	
	public void newElementMenu(Point pt)
	{
		if (toolbarManager == null)
			return;
		
		JPopupMenu popup = toolbarManager.getNewHeaderFooterElementPopup();
		// The listener turns focus processing off as the popup opens; clickPoint is stored so the
		// chosen type is placed where the user clicked.
		popup.addPopupMenuListener(new PopupComplete());
		
		this.clickPoint = pt;
		popup.show(this, pt.x, pt.y);		  
	}
	
    public void keyPressed(KeyEvent keyEvent) 
    {
     	// Delete removes every selected element through the same path as action 9.
     	if (keyEvent.getKeyCode() == KeyEvent.VK_DELETE)
     		adjustElements(9);
	}

	public void keyReleased(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}
	
	/**
	 * Restores focus handling after a popup: complete asks for focus back and re-enables
	 * processFocusEvents, either when the popup is cancelled or, queued as a Runnable by
	 * actionPerformed, after a menu choice has been handled.
	 */
	private class PopupComplete implements PopupMenuListener, Runnable
	{
		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			VisualizerHeaderFooterPanel.this.processFocusEvents = false;
		}
		
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
		}
		
		/**
		 * Occurs if there was no selection made on the popup menu
		 */
		public void popupMenuCanceled(PopupMenuEvent e)
		{
			complete();
		}
		
		public void complete()
		{
			VisualizerHeaderFooterPanel.this.requestFocusInWindow();
			VisualizerHeaderFooterPanel.this.processFocusEvents = true;
		}
		
		public void run()
		{
			complete();
		}
	} 
	
	public void adjustCurrentElementMenu(Point pt)
	{
		if (toolbarManager == null)
			return;

		JPopupMenu popup = toolbarManager.getPropertiesPopup();
		popup.addPopupMenuListener(new PopupComplete());
		
		// Enabled states are refreshed first so the popup reflects the current selection.
		setActionStatesProperties();
		this.clickPoint = pt;
		popup.show(this, pt.x, pt.y);		  
	}
	  
	public void mousePressed(final MouseEvent e)
	{
		if (!isEditable())
			return;
  
		requestFocusInWindow(false);
		// The selection is deferred with invokeLater so it runs after the focus change requested
		// just above; focusGained calls deselectAll, which would otherwise clear a selection made
		// now.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (SwingUtilities.isLeftMouseButton(e))
					selectElement(e.getPoint(), CommonUtilitiesClient.isCtrlCmdDown(e));
				else
				{
					// A right press on empty space clears the selection and offers the new-element
					// menu; on an element it keeps the existing multi-selection if that element is
					// already in it, otherwise selects it alone, then offers the properties menu.
					ReportHeaderFooterElement element = getElementAt(e.getPoint());
					if (element == null)
					{
						deselectAll();
						newElementMenu(e.getPoint());
					}
					else
					{
						if (!element.isSelected())
							selectElement(e.getPoint(), false);
						adjustCurrentElementMenu(e.getPoint());
					}
				}
			}
		});
	}
	  
    public void mouseDragged(MouseEvent e)
    {
		if (!isEditable())
			return;
		
		// Each drag event moves the element by the offset since the previous event, then makes the
		// current point the new reference; e.g. dragPoint (100,20) and mouse at (105,18) shift the
		// position by (+5,-2). Horizontal alignment is set to 0 before the move.
		if (draggedElement != null && dragPoint != null)
		{
			dragging = true;
			draggedElement.setHorizontalAligmnent(0);
			int xadj = e.getX() - dragPoint.x;
			int yadj = e.getY() - dragPoint.y;
			Point point = draggedElement.getPosition();
			point.x += xadj;
			point.y += yadj;
	     	 repaint();
			dragPoint = e.getPoint();
		}
    }
	  
    public void mouseReleased(MouseEvent e)
    {
    	// Only a press followed by movement ends here: drag state is cleared, everything
    	// deselected and the report marked dirty. A press without movement leaves draggedElement
    	// armed.
    	if (dragging)	
    	{
    		draggedElement = null;
    		dragPoint = null;
    		dragging = false;
    		deselectAll();
    		repaint();
    		setDirty();
    	}
    }
	  
    public void mouseMoved(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	
    public void focusLost(FocusEvent e)
    {
    	if (processFocusEvents)
    	{
        	// Temporary focus changes are ignored; on a permanent loss the panel deselects,
        	// disables the toolbar actions and stops listening to them.
        	if (e.isTemporary())
        		return;
    		
    		deselectAll();
    		if (toolbarManager != null)
    		{
    			toolbarManager.setActionsEnabled(false);
    			toolbarManager.removeActionListener(this);
    		}
    	}
    }
    
    public void focusGained(FocusEvent e)
    {
    	if (processFocusEvents)
    	{
        	if (e.isTemporary())
        		return;

        	// Gaining focus clears the selection and subscribes this panel to the toolbar, so
        	// toolbar actions reach only the focused panel; the actions stay disabled until a
        	// selection enables them.
        	deselectAll();
    		if (toolbarManager != null)
    		{
    			toolbarManager.setActionsEnabled(false);
    			toolbarManager.addActionListener(this);
    		}
    	}
    }

    public void actionPerformed(ActionEvent e) 
    {
    	super.actionPerformed(e);
    	// Event ID 0 carries a new element type and ID 1 an element action, each as a number in
    	// the action command; Integer.parseInt throws NumberFormatException for anything else.
    	switch (e.getID())
    	{
    		case 0:
    		{
    			  int type = Integer.parseInt(e.getActionCommand());
    			  createNewHeaderFooterElement(type);    			  
    			  break;
    		}
    		
    		case 1:
    		{
    			  int action = Integer.parseInt(e.getActionCommand());    			  
    			  adjustElements(action);    			  
    			  break;
    		}
    	}
		// Queued after the action so focus returns to the panel and focus processing resumes once
		// the popup has gone.
		SwingUtilities.invokeLater(new PopupComplete());
    }
    
    private void createNewHeaderFooterElement(int type)
    {
    	ReportHeaderFooterElement element = new ReportHeaderFooterElement(getReport().getReportDefinition().getReportPage());
    	element.setType(type);
    	// Types 12 and 11 are the clipboard variants of types 9 and 0: the stored type is
    	// rewritten, while the switch below still uses the original value to choose between dialog
    	// and clipboard.
    	if (element.getType() == 12)
    		element.setType(9);
    	if (element.getType() == 11)
    		element.setType(0);
    	Point pos = new Point(clickPoint);
    	switch (type)
    	{
    		case 12:
    		case 9:
    		{
    			ScaledGraphic graphic = new ScaledGraphic();
    			if (type == 9)
    				graphic = createGraphicForElement(clickPoint, new ScaledGraphic());
    			else
    				graphic = getImageFromClipboard();

        		// A null graphic or one under 1 pixel in either dimension aborts creation without
        		// adding anything.
        		if (graphic == null || graphic.getImageIcon().getIconHeight() < 1 || graphic.getImageIcon().getIconWidth() < 1)
        			return;
        		
        		element.setGraphic(graphic);
    			break;
    		}
    		
    		case 11:
    		case 0:
    		{
    			String s = "";
    			if (type == 0)
    				s = createTextForElement(clickPoint,"");
    			else
    				s = getTextFromClipboard();
    			
        		// Blank text, a cancelled dialog, or more than 400 characters after trimming
        		// aborts creation.
        		if (s == null || s.trim().length() <= 0 || s.trim().length() > 400)
        			return;

    			element.setText(s.trim());
    			break;
    		}
    		
    		// Any other type falls through and is still added, with neither text nor graphic set.
    		default: break;
    	}
    	
    	// Non-image elements are shifted down by half their text height
    	if (type != 9 && type != 12)
    	{
	    	String text = painter.toString(element);
	    	int height = CommonUtilities.getStringBounds(text, element.getFontAndColor().getFont(), null).getBounds().height;
	    	// Example: a click at (50,10) with text 14 pixels high places the element at (50,17).
	    	if (height != 0)
	    		pos.setLocation(pos.x, pos.y += height / 2);
    	}
    	
    	element.setLocation(location);
    	element.setPosition(pos);
    	try
    	{
    		// Each new element gets its own clone of the report's standard font and colour; if
    		// cloning fails the trace is printed and the element keeps whatever its constructor
    		// gave it.
    		element.setFontAndColor((FontAndColor)getReport().getReportDefinition().getReportControl().getStdFontAndColor().clone());
    	}
    	catch (CloneNotSupportedException ex)
    	{
    		ex.printStackTrace();
    	}
    	// The element joins the end of the shared list, so getElementAt finds it before older
    	// overlapping elements.
    	getReport().getReportDefinition().getReportPage().getHeaderFooterElements().add(element);
    	
    	this.setDirty();
    	this.repaint();
    }

    private void setActionStatesProperties()
    {
    	// When not editable every toolbar action is disabled, provided a toolbar exists.
    	if (!this.isEditable())
    	{
    		if (toolbarManager == null)
    			return;
    		
    		toolbarManager.setActionsEnabled(false);
    		return;
    	}
    	
    	Vector<ReportHeaderFooterElement> selectedElements = getSelectedElements();
    	int noSelected = selectedElements.size();
    	boolean isImage = false;
    	boolean isText = false;
    	// isImage and isText record whether any selected element has type 9 or type 0.
    	for (ReportHeaderFooterElement element: selectedElements)
    	{
    		if (element.getType() == 9)
    			isImage = true;
    		
    		if (element.getType() == 0)
    			isText = true;
    	}
    	
		// Actions 0 to 2 need exactly one selection, 3 needs two or more, 4 to 6 need a selection
		// with no type 9 element, 8 exactly one type 9 or type 0 element, and 9 any selection.
		toolbarManager.setActionEnabled(1, 0, noSelected <= 1 && noSelected != 0);
		toolbarManager.setActionEnabled(1, 1, noSelected <= 1 && noSelected != 0);
		toolbarManager.setActionEnabled(1, 2, noSelected <= 1 && noSelected != 0);
		toolbarManager.setActionEnabled(1, 3, noSelected > 1);
		toolbarManager.setActionEnabled(1, 4, !isImage && noSelected != 0);
		toolbarManager.setActionEnabled(1, 5, !isImage && noSelected != 0);
		toolbarManager.setActionEnabled(1, 6, !isImage && noSelected != 0);
		toolbarManager.setActionEnabled(1, 8, (isImage || isText) && noSelected == 1);
		toolbarManager.setActionEnabled(1, 9, noSelected != 0);
    }

    private void adjustElements(int action)
    {
    	// With a selection, the first selected element in list order seeds the dialogs and is the
    	// one action 8 edits.
    	if (this.getSelectedElementsCount() == 0)
    		return;
    	
    	ReportHeaderFooterElement firstElement = getSelectedElements().elementAt(0);
    	
    	switch (action)
    	{
	    	// Actions 1, 0 and 2 set horizontal alignment 3, 1 and 2 respectively on every
	    	// selected element.
	    	case 1:
	    	{
	        	for (ReportHeaderFooterElement element: getSelectedElements())
	        	{
	        		element.setHorizontalAligmnent(3);
	        	}
	        	break;	
	    	}

	    	case 0:
	    	{
	        	for (ReportHeaderFooterElement element: getSelectedElements())
	        	{
	        		element.setHorizontalAligmnent(1);
	        	}
	        	break;
	    	}

	    	case 2:
	    	{
	        	for (ReportHeaderFooterElement element: getSelectedElements())
	        	{
	        		element.setHorizontalAligmnent(2);
	        	}
	        	break;
	    	}

	    	case 3:
	    	{
	    		alignSelectedElements();
	    		break;
	    	}
    		
    		case 4:
    		case 5:
    		{
    			// Action 4 edits the background colour and 5 the text colour, the chooser starting
    			// from the first element's value; cancelling returns before anything is marked
    			// dirty.
    			Color initColor = (action == 4) ? firstElement.getFontAndColor().getBackgroundColor() : firstElement.getFontAndColor().getTextColor();
    			Color selColor = (new VisualizerAttributeDialogs(getApplication(), this)).createColorChooser(clickPoint, initColor);
    			if (selColor == null) return;
    			
    			for (ReportHeaderFooterElement element: getSelectedElements())
            	{
            		if (action == 4)
            			element.getFontAndColor().setBackgroundColor(selColor);
            		else
            			element.getFontAndColor().setTextColor(selColor);
            	}
    			break;
    		}
    		
    		case 6:
    		{
    			Font initFont = firstElement.getFontAndColor().getFont();
    			Font selFont = (new VisualizerAttributeDialogs(getApplication(), this)).createFontChooser(clickPoint, initFont);
    			// Cancelling the font chooser returns with nothing changed; otherwise every
    			// selected element gets the same chosen font.
    			if (selFont == null) 
    				return;
    			
    			for (ReportHeaderFooterElement element: getSelectedElements())
            	{
            		element.getFontAndColor().setFont(selFont);
            	}
    			break;
    		}
    		
    		case 8:
    		{
    			// Only the first selected element is edited, and only for type 0 or 9; those
    			// branches refresh, mark dirty and repaint themselves before returning, and any
    			// other type returns unchanged.
    			switch(firstElement.getType())
    			{
    				case 0: 
    				{
    	    			String text = createTextForElement(clickPoint, firstElement.getText());
    	    			// An empty result means cancel or blank input, and the old text stays.
    	    			if (text.trim().length() == 0)
    	    				return;
    	    			firstElement.setText(text);
    	    			setActionStatesProperties();
    	    			setDirty();
    	    			this.repaint();
    	    			return;
    				}
    				case 9: 
    				{
    					ScaledGraphic graphic = createGraphicForElement(clickPoint, firstElement.getGraphic());
    	        		if (graphic.getImageIcon().getIconHeight() < 1 || graphic.getImageIcon().getIconWidth() < 1)
    	        			return;
    	        		firstElement.setGraphic(graphic);
    	        		setActionStatesProperties();
    	        		setDirty();
    	        		this.repaint();
    	    			return;
    				}
    			}
    			return;
    		}
    		
	    	case 9:
	    	{
	        	// removeAll drops every list entry equal to a selected one.
	        	getReport().getReportDefinition().getReportPage().getHeaderFooterElements().removeAll(getSelectedElements());
	        	break;
	    	}
    	}
		
		// Shared tail for the alignment, colour, font and delete actions.
		setActionStatesProperties();
		this.setDirty();
		this.repaint();
    }
    
    private Vector<ReportHeaderFooterElement> getSelectedElements()
    {
    	Vector<ReportHeaderFooterElement> selectedElements = new Vector<ReportHeaderFooterElement>();

    	for (ReportHeaderFooterElement element: getReport().getReportDefinition().getReportPage().getHeaderFooterElements())
    	{
    		if (element.getLocation() != location)
    			continue;

    		if (element.isSelected())
    			selectedElements.add(element);
    	}
    	return selectedElements;
    }
    
    private int getSelectedElementsCount()
    {
    	return getSelectedElements().size();
    }
    
	private String createTextForElement(Point pt, String init)
    {
    	// Returns the trimmed field text on OK and an empty string otherwise, so callers can't
    	// tell cancel from blank input.
    	JTextField tf = ComponentFactory.createFixedSizeMaxCharsTextField(200, 24, 400);
    	tf.setText(init);
    	
		int ret = (new VisualizerAttributeDialogs(getApplication(), this)).createAttributeDialog(pt, tf);
		if (ret == StdDialog.ST_OK)
    		return tf.getText().trim();
		return "";
    }
    
    private ScaledGraphic createGraphicForElement(Point pt, ScaledGraphic init)
    {
    	// init, when given, is loaded into the panel, and clipboard support is on only while the
    	// dialog is open; OK returns the panel's graphic, anything else a new ScaledGraphic.
    	GraphicPanel gp = new GraphicPanel(getApplication(), -1, null);
		gp.setMinimumSize(new Dimension(200,200));
		gp.setPreferredSize(gp.getMinimumSize());
		if (init != null)
			gp.setGraphic(init);
 		gp.startClipboard();
		int ret = (new VisualizerAttributeDialogs(getApplication(), this)).createAttributeDialog(pt, gp);
		gp.endClipboard();
		if (ret == StdDialog.ST_OK)
    		return gp.getGraphic();
		return new ScaledGraphic();
    }
	
	public void alignSelectedElements()
	{
		// Takes the leftmost selected element as reference: smallest x, the first wins on ties,
		// and an x of 10000 or more never qualifies.
		int l = 10000;
		ReportHeaderFooterElement alignElement = null;
    	
		for (ReportHeaderFooterElement element: getSelectedElements())
		{
			if (element.getPosition().x < l)
			{
				alignElement = element;
				l = element.getPosition().x;
			}
		}
		
		if (alignElement == null)
			return;

		int y = alignElement.getPosition().y;
		// Type 9 elements align by their bottom edge, others by y: a reference image at y 20 and
		// 30 high gives 50, so a 10-high image moves to y 40 and a text element to y 50.
		if (alignElement.getType() == 9)
			y += alignElement.getGraphic().getScaleImageIcon().getIconHeight();
    	
		for (ReportHeaderFooterElement element: getSelectedElements())
		{
			if (element.getType() == 9)
				element.getPosition().y = y - element.getGraphic().getScaleImageIcon().getIconHeight();
			else
				element.getPosition().y = y; 
		}
		
		setDirty();
		repaint();
	}
	
	private String getTextFromClipboard()
	{
		try
		{
			// Returns the clipboard's string content, or an empty string when the clipboard is
			// empty, holds no text, or reading fails, in which case the exception is printed.
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable tf = cb.getContents(null);

			if (tf == null)
				return "";

			if (tf.isDataFlavorSupported(DataFlavor.stringFlavor))
			{
				String data = (String) tf.getTransferData(DataFlavor.stringFlavor);
				return data;
			}
			return "";
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return "";
		}
	}
	
	private ScaledGraphic getImageFromClipboard()
	{
		// Pastes into a throwaway GraphicPanel and returns whatever graphic it then holds, which
		// may be null; the caller checks.
		GraphicPanel gp = new GraphicPanel(getApplication());
		gp.paste();
		return gp.getGraphic();
	}
}
