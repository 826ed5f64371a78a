package com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Chart.ViewChart;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewPanels.Notes.ViewKeyNotesPanel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewTableFactory;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ViewLineItemPanel displays information about a single line item. It shows
 * a title bar with a close button and a tabbed pane holding the line items,
 * a {@link ViewKeyNotesPanel ViewKeyNotesPanel} and a {@link ViewChart ViewChart}.
 * <p>
 * ViewLineItemPanel does not hold any data itself; closing it is delegated
 * to the {@link ViewTableFactory}.
 */
public class ViewLineItemPanel
	extends JPanel
	implements ActionListener, FocusListener, ChangeListener, MouseListener
{
	private Application application;
	private ViewDataRow parentRow;
	private ViewTableFactory factory;
	private JTabbedPane tabbedPane;
	@SuppressWarnings("unused")
	private boolean onOpen = true;

	private ViewChart trendPanel;

	public ViewLineItemPanel(Application application, ViewDataRow parentRow, ViewTableFactory factory)
	{	
		// Create Panel.
		// =============
		super(new BorderLayout());

		this.application = application;
		this.parentRow = parentRow;
		this.factory = factory;
		
		// Add north panel containing title panel and close tab panel.
		// ===========================================================
		
		// Title panel: item and description plus close button.
		// Use a fixed size label.

		String title = parentRow.getItem() + " " + parentRow.getDescription();
		// The label is created at 400 by 20, but its maximum and minimum sizes are cleared next so
		// only that preferred size stays.
		JLabel rowLabel = ComponentFactory.createFixedSizeLabel(title,  400, 20);		

		rowLabel.setMaximumSize(null);
		rowLabel.setMinimumSize(null);
		rowLabel.setHorizontalAlignment(SwingConstants.LEFT);
		Font font = new Font("SansSerif",Font.BOLD, 12);
		rowLabel.setFont(font);
		rowLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		rowLabel.setForeground(Color.darkGray);
		rowLabel.setBackground(new Color(112, 154, 209));
		rowLabel.setOpaque(true);

		JButton closeButton = ComponentFactory.createFixedSizeButton("", application.getImage(UIConstants.DEPENDENT_ON_THIS_CRIT), 18, 18);
		closeButton.addActionListener(this);
		closeButton.setFocusable(false);

		// Put the title and close tab in a panel with a BorderLayout so that the title will take
		// up all the remaining space and the close button will be as small as it need be.
		JPanel titlePanel = new JPanel(new BorderLayout());
		// Title on the west and close button on the east; the close label added to the centre
		// takes the remaining width.
		titlePanel.add(rowLabel, BorderLayout.WEST);
		titlePanel.add(closeButton, BorderLayout.EAST);
		
		// Provide a close tab; a double click closes the panel.
		JLabel closeLabel = new JLabel(application.getLocalName("Close"));
		closeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		closeLabel.setBorder(null);
		closeLabel.setForeground(Color.WHITE);
		closeLabel.setBackground(new Color(112, 154, 209));
		closeLabel.setFont(Application.getSmallFont());
		closeLabel.setOpaque(true);
		closeLabel.addMouseListener(this);
		titlePanel.add(closeLabel, BorderLayout.CENTER);

		add(titlePanel, BorderLayout.NORTH);

		// Add TabbedPane.
		// ===============
		tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		tabbedPane.setFont(Application.getStandardFont());
		add(tabbedPane, BorderLayout.CENTER);

		tabbedPane.addFocusListener(this);
		tabbedPane.addChangeListener(this);

		// Add a border to the panel
		// =========================
		setBorder(BorderFactory.createLineBorder(Color.lightGray));
		
		// Both the panel and its title bar listen, so a double click on either closes the panel.
		addMouseListener(this);
		titlePanel.addMouseListener(this);
	}
	
	/**
	 * Add a panel for each of the tabbed sheets in turn.
	 * @param lineItemsPanel is the tabbed panel containing line items.
	 * @param notesPanel is the tabbed panel containing line item notes.
	 * @param trendPanel  is the tabbed panel containing line item trend.
	 */
	public void addTabComponents(JPanel lineItemsPanel, ViewKeyNotesPanel notesPanel, ViewChart trendPanel)
	{
		tabbedPane.add(application.getLocalName("Line Items"), lineItemsPanel);
		// Icons are set by index, so the three tabs must be added in exactly this order: line
		// items, notes, trend.
		tabbedPane.setIconAt(0, application.getImage(UIConstants.DRILL_DOWN_LI_EXIST));
		
		// Add notes
		tabbedPane.add(application.getLocalName("Line Note"), notesPanel);
		tabbedPane.setIconAt(1, application.getImage(UIConstants.NOTE));

		// Add trends
		tabbedPane.add(application.getLocalName("Trend"), trendPanel);
		tabbedPane.setIconAt(2, application.getImage(UIConstants.SPREAD));
		

		
		// Kept so the trend tab can be entered when it is selected.
		this.trendPanel = trendPanel;
	}
	
	/**
	 * Enable/disable tabbed panels; currently has no effect.
	 */
	public void	setTableEnabled(boolean period, boolean entries, boolean trends)
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the close button sends actions to this listener, so any action closes the panel
		// through the factory.
		factory.closeLineItemsPanel(parentRow);
	}

	public void focusLost(FocusEvent e)
	{
	}

	public void focusGained(FocusEvent e)
	{
		// When focus lands on the tab strip with the first tab showing, it is passed on to the
		// next component.
		if (tabbedPane.getSelectedIndex() == 0)
			tabbedPane.transferFocus();
			
		onOpen = false;
	}

	public void stateChanged(ChangeEvent e)
	{
		// The trend chart is entered each time its tab at index 2 becomes selected, which needs
		// addTabComponents to have run first.
		if (tabbedPane.getSelectedIndex() == 2)
			trendPanel.enter();
	}

	public void mouseClicked(MouseEvent e)
	{
		// Only a double click with the left button closes; every other click is ignored.
		if(e.getClickCount() != 2) return;
		if(e.getButton() != MouseEvent.BUTTON1) return;
		
		factory.closeLineItemsPanel(parentRow);
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
}
