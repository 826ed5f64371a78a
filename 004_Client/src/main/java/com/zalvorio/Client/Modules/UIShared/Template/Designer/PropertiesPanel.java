/*
 * Builds an editing form for one TemplateCell and moves its settings in both directions: on
 * construction the widgets are filled from the cell, and updateCell writes the current widget
 * state back into it. Two radio groups pick the cell type (Template or User) and the data type
 * (Text or Date), and four check boxes pick which borders are drawn. The cell type buttons report
 * to this panel's actionPerformed, which keeps the data type group consistent with the chosen cell
 * type. Nothing is written to the cell until updateCell is called, so edits made in the form stay
 * out of the cell until then.
 */
package com.zalvorio.Client.Modules.UIShared.Template.Designer;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.ClientServer.Data.General.Template.TemplateCell;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SpringLayout;

public class PropertiesPanel extends JPanel implements ActionListener
{
	private Application application;
	/**
	 * The cell being edited; it may be null, in which case the form starts with nothing selected
	 * and updateCell does nothing.
	 */
	private TemplateCell cell;

	/**
	 * Index 0 is Template and index 1 is User; the index matches the numeric cell type that
	 * updateCell writes back.
	 */
	private JRadioButton[] cellTypeButtons;
	/**
	 * Index 0 is Text and index 1 is Date, matching the numeric data type stored in the cell.
	 */
	private JRadioButton[] dataTypeButtons;
	/**
	 * Order is top, left, bottom, right; setComponentState and updateCell both depend on this
	 * order.
	 */
	private JCheckBox[] borderCheckBoxes;

	
	public PropertiesPanel(Application application, TemplateCell cell)
	{
		this.application = application;
		this.cell = cell;
		initialize();
	}
	
	
	private void initialize()
	{
		// Cell type panel
		cellTypeButtons = new JRadioButton[2];
		cellTypeButtons[0] = new JRadioButton(application.getLocalName("Template"));
		cellTypeButtons[1] = new JRadioButton(application.getLocalName("User"));
		ComponentFactory.createFixedSizeComponent(110, 20, cellTypeButtons[0]);
		ComponentFactory.createFixedSizeComponent(110, 20, cellTypeButtons[1]);
		// Only the cell type buttons get a listener, because choosing Template has to disable the
		// data type choice straight away.
		cellTypeButtons[0].addActionListener(this);
		cellTypeButtons[1].addActionListener(this);
		// The group makes the two cell type buttons mutually exclusive, so once one is selected
		// the other is cleared.
		ButtonGroup cellTypeGroup = new ButtonGroup();
		cellTypeGroup.add(cellTypeButtons[0]);
		cellTypeGroup.add(cellTypeButtons[1]);

		JPanel cellTypePanel = new JPanel(new SpringLayout());
		cellTypePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Cell Type")));
		cellTypePanel.add(cellTypeButtons[0]);
		cellTypePanel.add(cellTypeButtons[1]);
		SpringUtilities.makeCompactGrid(cellTypePanel, 2, 1,  0, 0, 0, 0);


		// Data type panel
		dataTypeButtons = new JRadioButton[2];
		dataTypeButtons[0] = new JRadioButton(application.getLocalName("Text"));
		dataTypeButtons[1] = new JRadioButton(application.getLocalName("Date"));
		ComponentFactory.createFixedSizeComponent(110, 20, dataTypeButtons[0]);
		ComponentFactory.createFixedSizeComponent(110, 20, dataTypeButtons[1]);
		ButtonGroup dataTypeGroup = new ButtonGroup();
		dataTypeGroup.add(dataTypeButtons[0]);
		dataTypeGroup.add(dataTypeButtons[1]);

		JPanel dataTypePanel = new JPanel(new SpringLayout());
		dataTypePanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Data Type")));
		dataTypePanel.add(dataTypeButtons[0]);
		dataTypePanel.add(dataTypeButtons[1]);
		SpringUtilities.makeCompactGrid(dataTypePanel, 2, 1,  0, 0, 0, 0);
		
	
		// Borders panel
		borderCheckBoxes = new JCheckBox[4];
		borderCheckBoxes[0] =  new JCheckBox(application.getLocalName("Top"));
		borderCheckBoxes[1] =  new JCheckBox(application.getLocalName("Left"));
		borderCheckBoxes[2] =  new JCheckBox(application.getLocalName("Bottom"));
		borderCheckBoxes[3] =  new JCheckBox(application.getLocalName("Right"));

		JPanel bordersPanel = new JPanel(new SpringLayout());
		bordersPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Cell Border")));
		bordersPanel.add(borderCheckBoxes[0]);
		bordersPanel.add(borderCheckBoxes[1]);
		bordersPanel.add(borderCheckBoxes[2]);
		bordersPanel.add(borderCheckBoxes[3]);
		// One row of four check boxes with 5 pixels of horizontal padding between them.
		SpringUtilities.makeCompactGrid(bordersPanel, 1, 4,  0, 0, 5, 0);
	
		
		// Layout
		Box topBox = Box.createHorizontalBox();
		topBox.add(cellTypePanel);
		topBox.add(dataTypePanel);

		setLayout(new BorderLayout());
		add(topBox, BorderLayout.NORTH);
		add(bordersPanel, BorderLayout.CENTER);

		// Runs last because it reads and selects the buttons and check boxes created above.
		setComponentState();
	}

	
	private void setComponentState()
	{
		// Without a cell no button is selected and updateDataTypeButtons is not run, so both data
		// type buttons stay enabled.
		if (cell == null)
			return;

		// cell type 0 = template, 1 = user
		if (cell.getCellType() == 0)
			cellTypeButtons[0].setSelected(true);
		else
			cellTypeButtons[1].setSelected(true);

		// data type 0 = text, 1 = date
		if (cell.getCellDataType() == 0)
			dataTypeButtons[0].setSelected(true);
		else
			dataTypeButtons[1].setSelected(true);

		borderCheckBoxes[0].setSelected(cell.isTopBorder());
		borderCheckBoxes[1].setSelected(cell.isLeftBorder());
		borderCheckBoxes[2].setSelected(cell.isBottomBorder());
		borderCheckBoxes[3].setSelected(cell.isRightBorder());

		// Applied after loading, so a Template cell stored with data type 1 (Date) is shown as
		// Text, and updateCell would then save it as 0.
		updateDataTypeButtons();
	}


	public void updateCell()
	{
		if (cell == null)
			return;

		// Any state other than Template selected is saved as 1 (User); the data type uses the same
		// mapping with Text as 0.
		cell.setCellType(cellTypeButtons[0].isSelected() ? 0 : 1);
		cell.setCellDataType(dataTypeButtons[0].isSelected() ? 0 : 1);
		cell.setTopBorder(borderCheckBoxes[0].isSelected());
		cell.setLeftBorder(borderCheckBoxes[1].isSelected());
		cell.setBottomBorder(borderCheckBoxes[2].isSelected());
		cell.setRightBorder(borderCheckBoxes[3].isSelected());
	}


	// action handler
	public void actionPerformed(ActionEvent e) 
	{
		updateDataTypeButtons();
	}	

	
	private void updateDataTypeButtons()
	{
		// The data type is editable only for User cells; for Template cells both buttons are
		// disabled and Text is forced on.
		boolean enable = !cellTypeButtons[0].isSelected();
		dataTypeButtons[0].setEnabled(enable);
		dataTypeButtons[1].setEnabled(enable);
		
		// If disabled, set the text data type button on.
		if (!enable)
			dataTypeButtons[0].setSelected(true);
	}


}
