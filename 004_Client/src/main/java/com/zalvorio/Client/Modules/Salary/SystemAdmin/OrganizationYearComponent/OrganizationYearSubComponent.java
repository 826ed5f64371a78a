/*
 * Shows and edits the loaded organization's name, description, year end and currency, with a table
 * of its planning years below them. Each organization widget is wrapped in a wired component with
 * an id from 100 to 103, and getObject and updateObject map that id to an Organization property.
 * Those two methods are how widget values are read from and written back to the model. The years
 * table writes through YearTableModel and passes this component back as its ComponentState. Both
 * paths mark the data model and this component dirty. The data model must be set before the panels
 * are built, because building them reads it.
 */
package com.zalvorio.Client.Modules.Salary.SystemAdmin.OrganizationYearComponent;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Salary.SalaryPlanDataModel;
import com.zalvorio.Client.Modules.Salary.SalaryPlanModule;
import com.zalvorio.Client.Modules.Salary.SalaryPlanSubComponentBase;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComboBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextArea;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextField;
import com.zalvorio.ClientServer.Data.SalaryPlan.SystemAdmin.Organization;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OrganizationYearSubComponent extends SalaryPlanSubComponentBase implements
		WiredDataModel, ComponentState {

	/**
	 * Shared with YearTableModel; the Organization read and written here and the years list both
	 * come from it.
	 */
	private SalaryPlanDataModel dm;
	private YearTableModel yearTableModel;
	/**
	 * Filled once while the organization panel is built, with one entry per editable field, and
	 * walked on every enter() to refresh and enable the widgets.
	 */
	private Vector<WiredComponent> wiredComponents = new Vector<WiredComponent>();
	
	public OrganizationYearSubComponent(Application application, SalaryPlanModule module, SalaryPlanDataModel dm) {
		super(application, module);
		// Assigned before initialize() because createOrganizationPanel and the YearTableModel
		// constructor both read dm.
		this.dm = dm;		
		// Finally, initialize the sub-component
		initialize();
		
	}

	@Override
	public void initialize() {
		// Create the Organization and Years panels
		JPanel orgPanel = createOrganizationPanel();
		JPanel yearPanel = new JPanel(new BorderLayout());
		yearPanel
				.setBorder(ComponentFactory
						.createStandardTitledBorder(getApplication()
								.getLocalName("Planning Years")));
		// Passing this as the ComponentState lets checkbox edits in the table call setDirty on
		// this component.
		yearTableModel = new YearTableModel(getApplication(), dm,this);
		BaseTable yearTable = new BaseTable(yearTableModel);
		yearTable.setRowHeight(20);
		yearTable.setHeaderHeight(40);
		
		BaseTableAssembly tableAssembly = new BaseTableAssembly(getApplication(),yearTable);
		tableAssembly.setMenuManager(getModule().getMenuManager());
		
		// BorderLayout WEST keeps the table assembly at its preferred width instead of stretching
		// it across the panel.
		yearPanel.add(tableAssembly, BorderLayout.WEST);
		
		JPanel orgYearPanel;
		orgYearPanel = new JPanel(new BorderLayout());
		orgYearPanel.add(orgPanel, BorderLayout.NORTH);
		orgYearPanel.add(yearPanel, BorderLayout.CENTER);
		this.add(orgYearPanel, BorderLayout.CENTER);		
	}
	
	private JPanel createOrganizationPanel(){
		
		
		JLabel orgNameLabel = ComponentFactory.createFixedSizeLabel(
				getApplication().getLocalName("Organization Name") + " ",
				150, 20, SwingConstants.RIGHT,false);
		JTextField orgNameTextField = ComponentFactory
				.createFixedSizeMaxCharsTextField(400, 20, 80);
		// Text is filled in only when an organization is loaded; later refreshes come from enter()
		// through updateComponentFromModel.
		if (dm.getOrganization() != null) {
			orgNameTextField.setText(dm.getOrganization().getOrgName());
		}
		// Id 100 is the organization name in getObject and updateObject; 101 to 103 below follow
		// the same scheme.
		wiredComponents.add(new WiredTextField(orgNameTextField, 100, this));

		JLabel orgDescLabel = ComponentFactory
				.createFixedSizeLabel(getApplication().getLocalName(
						"Organization Description")
						+ " ", 150, 20, SwingConstants.RIGHT,false);
		MenuTextArea orgDescTextArea = new MenuTextArea(getModule().getMenuManager());
		// Caps the description at 256 characters.
		orgDescTextArea.setCharLimit(256);
		if (dm.getOrganization() != null) {
			orgDescTextArea.setText(dm.getOrganization().getOrgDescription());
		}
		wiredComponents.add(new WiredTextArea(orgDescTextArea, 101, this));
		JScrollPane orgDescScroll = ComponentFactory.createFixedSizeTextArea(400,60,orgDescTextArea);
		orgDescTextArea.setForeground(Color.BLACK);

		JLabel yearEndLabel = ComponentFactory.createFixedSizeLabel(
				getApplication().getLocalName("Year End") + " ", 150, 20,
				SwingConstants.RIGHT,false);
		JComboBox yearEndCombo = ComponentFactory
				.createFixedSizeComboBoxMonths(120, 20, 0);
		if (dm.getOrganization() != null) {
			// The stored year-end string is selected directly, so it must equal one of the combo's
			// month items to show.
			yearEndCombo.setSelectedItem(dm.getOrganization()
					.getYearEnd());
		}
		wiredComponents.add(new WiredComboBox(yearEndCombo, 102, this));
		
		JLabel currencyLabel = ComponentFactory.createFixedSizeLabel(
				getApplication().getLocalName("Currency") + " ", 80, 20,
				SwingConstants.RIGHT,false);
		JTextField currencyTextField = ComponentFactory
				.createFixedSizeMaxCharsTextField(20, 20, 1);
		// Currency may be unset, so it is trimmed only when present.
		if (dm.getOrganization() != null && dm.getOrganization().getCurrency() != null) {
			currencyTextField.setText(dm.getOrganization()
					.getCurrency().trim());
		}		
		wiredComponents.add(new WiredTextField(currencyTextField, 103, this));

		Box nameBox = Box.createHorizontalBox();
		nameBox.add(orgNameLabel);
		nameBox.add(Box.createHorizontalStrut(2));
		nameBox.add(orgNameTextField);
		nameBox.add(Box.createHorizontalGlue());

		Box descLabelBox = Box.createVerticalBox();
		descLabelBox.add(orgDescLabel);
		// The 20-high label plus this 40 strut make 60, matching the 60-high description scroll so
		// the label stays at its top.
		descLabelBox.add(Box.createVerticalStrut(40));

		Box descBox = Box.createHorizontalBox();
		descBox.add(descLabelBox);
		descBox.add(Box.createHorizontalStrut(2));
		descBox.add(orgDescScroll);
		descBox.add(Box.createHorizontalGlue());

		Box yearEndBox = Box.createHorizontalBox();
		yearEndBox.add(yearEndLabel);
		yearEndBox.add(Box.createHorizontalStrut(2));
		yearEndBox.add(yearEndCombo);
		yearEndBox.add(Box.createHorizontalStrut(2));
		yearEndBox.add(currencyLabel);
		yearEndBox.add(Box.createHorizontalStrut(2));
		yearEndBox.add(currencyTextField);
		// The 176 strut makes the row 150+2+120+2+80+2+20+176 = 552 wide, the same as the name row
		// (150+2+400), so the rows line up.
		yearEndBox.add(Box.createHorizontalStrut(176));
		yearEndBox.add(Box.createHorizontalGlue());

		JPanel orgYearEndPanel = new JPanel();
		orgYearEndPanel.setLayout(new BoxLayout(orgYearEndPanel,
				BoxLayout.Y_AXIS));
		orgYearEndPanel.add(nameBox);
		orgYearEndPanel.add(Box.createVerticalStrut(2));
		orgYearEndPanel.add(descBox);
		orgYearEndPanel.add(Box.createVerticalStrut(2));
		orgYearEndPanel.add(yearEndBox);
		JPanel orgPanel = new JPanel(new BorderLayout());
		orgPanel.setBorder(ComponentFactory
				.createStandardTitledBorder(getApplication().getLocalName(
						"Organization Details")));
		// WEST keeps the field rows at their fixed widths rather than stretching them.
		orgPanel.add(orgYearEndPanel, BorderLayout.WEST);

		
		return orgPanel;
	}

	@Override
	public void enter() {
		super.enter();
		// The lock flag is read again on every entry, and every wired widget and the year table
		// take their enabled state from it.
		boolean isSystemLocked = ((SalaryPlanModule)this.getModule()).isSystemComponentLocked();
		Iterator<WiredComponent> it = wiredComponents.iterator();
		while (it.hasNext()) {
			WiredComponent wc = it.next();
			// Reloads the widget through getObject, picking up organization changes made while
			// this component was not shown.
			wc.updateComponentFromModel();
			wc.getBaseComponent().setEnabled(isSystemLocked);
		}
		yearTableModel.setEnabled(isSystemLocked);
		((SalaryPlanModule)this.getModule()).getYearVersionPanel().setYearVersionState(false,false);
	
	}

	@Override
	public void exit() {
		super.exit();
	}

	@Override
	public boolean save() {
		if (!isDirty()) return true;
		return true;
	}
	

	@Override
	public String getDisplayName() {
		return getApplication().getLocalName("Organization / Year");
	}
	/**
	 * The id is a fixed, untranslated string, while getDisplayName returns the localized form of
	 * the same text.
	 */
	@Override
	public String getId(){return "Organization / Year";}

	@Override
	public ImageIcon getImageIcon() {
		return getApplication().getImage(UIConstants.ORGANIZATION);
	}

	@Override
	public void menuSelected(ActionEvent e, int actionId) {
		return;
	}

	@Override
	public void endEditing() {
		
	}

	@Override
	public void setDirty(boolean state) {
		// Also reached from YearTableModel.setValueAt through the ComponentState reference.
		super.setIsDirty(state);		
	}



	@Override
	public void rowObjectChanged(Object rowObject) {

		
			
	}
	@Override
	public void updateObject(int objectId, Object newObject) {
		
		// With no organization loaded, edits are dropped without marking anything dirty.
		Organization org = dm.getOrganization();
		if (org == null)return;
		
		// Only String values are applied; any other value type is ignored.
		if (newObject instanceof String) {

			switch (objectId){
				case 100:
						// An unchanged value returns early, so re-committing the same text leaves
						// the dirty flags alone.
						if (org.getOrgName().equals(newObject)) {
							return;
						}
						org.setOrgName((String) newObject);
					break;
				case 101:
						if (org.getOrgDescription().equals(newObject)) {
							return;
						}
							org.setOrgDescription((String) newObject);											
					break;
				case 102:
						if (org.getYearEnd().equals(newObject)) return;
						org.setYearEnd((String)newObject);
						break;							
				case 103:
						// the currency may be unset
						if (newObject.equals(org.getCurrency())) return;
						org.setCurrency((String)newObject);
						break;
				// Unknown ids return before the dirty flags are set.
				default:
					return;
			}
					
				
			// Both the data model's organization flag and this component's flag are raised.
			dm.setOrganizationDirty(true);
			setDirty(true);
				
		}			
	}
	
	@Override
	public Object getObject(int objectId) {
		Organization org = dm.getOrganization();
		// Gives null when no organization is loaded; an unknown id also falls through to null.
		if (org == null) return null;

		switch (objectId){
			case 100:
				return org.getOrgName();
			case 101:
				return org.getOrgDescription();								
			case 102:
				return org.getYearEnd();
			case 103:
				return org.getCurrency();
		}
		return null;
	}
	@Override
	public void registerChange(boolean showWarning) {
		
	}
	
	
}
