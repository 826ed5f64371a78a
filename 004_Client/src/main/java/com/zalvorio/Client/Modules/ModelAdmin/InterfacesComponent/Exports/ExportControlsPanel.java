/*
 * Builds the editing controls for one export definition: a source selector for versions, classes
 * and years, output targets with their file fields and an add-in choice, and record-type
 * checkboxes. Each control is registered with the wiring under a numeric id, and
 * updateWiredComponents in setExport pushes the export's values into those controls.
 * setComponentStates then enables or disables them from the export's flags. setComponentLists
 * fills the selector and the add-in combo from the data model's export set.
 */
package com.zalvorio.Client.Modules.ModelAdmin.InterfacesComponent.Exports;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.UIShared.VersionClassYearSelector.VersionClassYearPanel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.FolderChooser.FileFolderTextField;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Interfaces.Export;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public class ExportControlsPanel extends AbstractWiredPanel  {
	private ModelAdminDataModel dataModel;
	private Export exp;
	private VersionClassYearPanel vcyPanel;
	private JCheckBox[] recordCheckBoxes;
	private JCheckBox[] outputCheckBoxes;
	private SearchableComboBox addInsCombo;
	private FileFolderTextField addInFile;
	private FileFolderTextField xmlFile;
	private FileFolderTextField flatFile;
	private FileFolderTextField excelFile;

	/**
	 * Builds the whole component tree once, so the wired controls exist before any export is set.
	 */
	public ExportControlsPanel(Application application, AbstractWiredDataModel wiring, ModelAdminDataModel dataModel) {
		super(application, wiring);
		this.dataModel = dataModel;
		setupPanel();
	}
	/**
	 * Wired values must be loaded before setComponentStates, because the enabling rules read the
	 * same export flags the controls show.
	 */
	public void setExport(Export exp) { 
		this.exp = exp;
		updateWiredComponents();
		setComponentStates();

	}
	protected void setupPanel() { 
		// Six cells in a 2 x 3 grid: the first row holds the source panel, an empty panel and a
		// 20-pixel strut, and the second row holds the output panel, the record panel and another
		// strut.
		JPanel top = new JPanel(new SpringLayout());
		
		top.add(createVersionClassYearPanel());
		JPanel blank = new JPanel();
		top.add(blank);
		top.add(Box.createHorizontalStrut(20));
		top.add(createOutputPanel());
		top.add(createRecordPanel());
		top.add(Box.createHorizontalStrut(20));
		
		SpringUtilities.makeCompactGrid(top, 2, 3, 0, 0, 0, 0);
		// Horizontal scrolling is turned off, so only height overflow scrolls.
		add(new JScrollPane(ComponentFactory.createTopLeftPanel(top), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
	}
	private JPanel createVersionClassYearPanel() { 
		JPanel panel = new JPanel();
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Source")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// The selector takes the same wiring as this panel and is registered under its own base
		// id.
		vcyPanel = new VersionClassYearPanel(getApplication(), 101, getWiring());
		panel.add(vcyPanel);
		addWiredComponent(vcyPanel, vcyPanel.getBaseComponentId());
		
		return panel;
	}
	private JPanel createRecordPanel() { 
		JPanel panel = new JPanel();
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Record Options")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// The box at index i is wired under id 200 + i, so the five record options take ids 200 to
		// 204 in label order.
		recordCheckBoxes = new JCheckBox[5];
		for(int i = 0 ; i < 5 ; i++) { 
			recordCheckBoxes[i] = new JCheckBox();
			if(i == 0) { 
				recordCheckBoxes[i].setText(getApplication().getLocalName("Cells and related records"));
			}
			if(i == 1) { 
				recordCheckBoxes[i].setText(getApplication().getLocalName("Element Items"));
			}
			if(i == 2) { 
				recordCheckBoxes[i].setText(getApplication().getLocalName("Relationships (Tree / Element)"));
			}
			if(i == 3) { 
				recordCheckBoxes[i].setText(getApplication().getLocalName("Security"));
			}
			if(i == 4) { 
				recordCheckBoxes[i].setText(getApplication().getLocalName("Combinations"));
			}
			panel.add(ComponentFactory.createFixedSizeComponent(200, STD_COMPONENT_HEIGHT, recordCheckBoxes[i]));
			addWiredComponent(recordCheckBoxes[i], 200+i);
		}
		
		
		return panel;
	}
	private JPanel createOutputPanel() { 
		JPanel panel = new JPanel(new SpringLayout());
		
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Output Options")));
		
		// The box at index i is wired under id 300 + i (300 to 303), and its index fixes the grid
		// row it lands in below.
		outputCheckBoxes = new JCheckBox[4];
		for(int i = 0 ; i < 4 ; i++) { 
			outputCheckBoxes[i] = new JCheckBox();
			if(i == 0) { 
				outputCheckBoxes[i].setText(getApplication().getLocalName("Add-in"));
			}
			if(i == 1) { 
				outputCheckBoxes[i].setText(getApplication().getLocalName("XML file"));
			}
			if(i == 2) { 
				outputCheckBoxes[i].setText(getApplication().getLocalName("Flat file")); 
			}
			if(i == 3) { 
				outputCheckBoxes[i].setText(getApplication().getLocalName("Excel file"));
			}
		
			ComponentFactory.createFixedSizeComponent(100, STD_COMPONENT_HEIGHT, outputCheckBoxes[i]);
			addWiredComponent(outputCheckBoxes[i], 300+i);
		}
		
		// Ten cells fill a 5 x 2 grid: the add-in box with its combo, a zero-width strut under the
		// box with the add-in file field beside it, then one row each for XML, flat and Excel.
		panel.add(outputCheckBoxes[0]);
		addInsCombo = ComponentFactory.createFixedSizeComboBox(160, STD_COMPONENT_HEIGHT, new Vector());
		panel.add(ComponentFactory.createLeftBox(addInsCombo));
		
		panel.add(Box.createHorizontalStrut(0));   // blank tab
		
		addInFile = new FileFolderTextField(getApplication(), 160, STD_COMPONENT_HEIGHT);
		panel.add(addInFile);
		
		panel.add(outputCheckBoxes[1]);
		xmlFile = new FileFolderTextField(getApplication(), 160, STD_COMPONENT_HEIGHT);				
		panel.add(xmlFile);

		panel.add(outputCheckBoxes[2]);
		flatFile = new FileFolderTextField(getApplication(), 160, STD_COMPONENT_HEIGHT);				
		panel.add(flatFile);
		
		panel.add(outputCheckBoxes[3]);
		excelFile = new FileFolderTextField(getApplication(), 160, STD_COMPONENT_HEIGHT);				
		panel.add(excelFile);

		SpringUtilities.makeCompactGrid(panel, 5, 2					//rows, cols
                , 0, 0        						// initX, initY
                , 1, 1);       						// xPad, yPad);
		
		// The combo and the four text fields take ids 304 to 308, right after the checkbox ids.
		addWiredComponent(addInsCombo, 304);
		addWiredComponent(addInFile.getTextField(), 305);
		addWiredComponent(xmlFile.getTextField(), 306);
		addWiredComponent(flatFile.getTextField(), 307);
		addWiredComponent(excelFile.getTextField(), 308);


		return panel;
	}

	protected void setComponentStates() { 
		// With no export, or one the data model marks as not editable, the panel is disabled as a
		// whole and no control is set one by one.
		if((exp == null) || (!dataModel.isExportEditable(exp))) { 
			setEnabled(false);
			return;
		}
		setEnabled(true);
		// The add-in combo and its file field need both the run-add-in flag and at least one
		// listed add-in: with the flag set but an empty combo, both stay disabled.
		addInsCombo.setEnabled((exp.isRunAddIn()) && addInsCombo.getItemCount() > 0);
		addInFile.setEnabled((exp.isRunAddIn() && addInsCombo.getItemCount() > 0));
		xmlFile.setEnabled(exp.isXmlFile());
		flatFile.setEnabled(exp.isFlatFile());
		excelFile.setEnabled(exp.isExeclFile());
		
	}
	protected void setComponentLists() {   
		// Update version, class, year panels
		vcyPanel.setVersionClassYears(dataModel.getExportSet().getAllVersions(), dataModel.getExportSet().getAllClasses(), dataModel.getExportSet().getAllYears());
		
		Vector <AddIn> addIns = new Vector <AddIn>();
		
		// Only export add-ins are offered
		for(AddIn addIn : dataModel.getExportSet().getExportAddIns()) { 
			// Of the export add-ins, only those whose type is 8 go into the combo.
			if(addIn.getType() == 8) { 
				addIns.add(addIn);
			}
		}
		addInsCombo.setVector(addIns);

	}
}
