/*
 * Holds the distribution settings of a report design in three tabs: distribution by target,
 * distribution by page, and details. The details tab has a note, a base file location chosen
 * through a server folder dialog, and output format check boxes. Each details control is
 * registered with the wiring under a numeric id. enter passes into both distribution tabs and then
 * sets the component states, which disable the whole panel when the report can't be designed.
 * Switching tabs exits both distribution tabs and refreshes only the one selected.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByPage.DistributeByPagePanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignDistribute.DistributeByTarget.DistributeByTargetPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.Transactions.GeneralTransactions.RemoteFolderProvider;
import com.zalvorio.Client.UIComponents.AboutComponent.About;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialogButton;
import com.zalvorio.Client.UIComponents.FolderChooser.FolderChooserDialog;
import com.zalvorio.Client.UIComponents.Image.CompositeIcon;
import com.zalvorio.Client.UIComponents.Text.MenuTextArea;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.General.Folder;
import com.zalvorio.ClientServer.Interfaces.FolderProvider;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReportDesignDistributePanel extends ReportAbstractDesignComponentPanel implements ChangeListener {

	private DistributeByPagePanel byPage;
	private DistributeByTargetPanel byTarget;
	private JTabbedPane tabbedPane;
	/**
	 * These detail controls are created in createDetailsPanel, which setupPanel calls, so they
	 * stay null until setupPanel has run; setComponentStates relies on formatPrinter already
	 * existing.
	 */
	private MenuTextArea commentTA;
	private JTextField baseFileLocation;
	private JCheckBox formatFWW;
	private JCheckBox formatXML;
	private JCheckBox formatFWO;
	private JCheckBox formatXLSX;
	private JCheckBox formatXLS;
	private JCheckBox formatPDF;
	private JCheckBox formatPrinter;
	
	/**
	 * Holds this same instance, so code that reaches the panel through this field gets the panel
	 * itself.
	 */
	protected ReportDesignDistributePanel reportDesignDistributePanel = this;

	public ReportDesignDistributePanel(Application application, ReportDesignWiredDataModel wiring) {
		super(application, wiring);
	}

	/**
	 * Set up the panel.
	 */
	@Override
	protected void setupPanel() {
		// Both distribution panels share this panel's application and wiring.
		byPage = new DistributeByPagePanel(getApplication(), getWiring());
		byTarget = new DistributeByTargetPanel(getApplication(), getWiring());
		tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		ComponentFactory.setStandardFont(tabbedPane);
		add(tabbedPane, BorderLayout.CENTER);
		// The order of adding fixes the tab indices used below and in stateChanged: 0 is by
		// target, 1 is by page and 2 is details.
		tabbedPane.add(getApplication().getLocalName("By Target"), byTarget);
		tabbedPane.add(getApplication().getLocalName("By Page"), byPage);
		tabbedPane.add(getApplication().getLocalName("Details"), createDetailsPanel());
		// This panel listens to its own tab pane, and stateChanged tells these events apart by
		// their source.
		tabbedPane.addChangeListener(this);
		tabbedPane.setFocusable(false);
		tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.USERS_SMALL));
		// The by-page icon overlays a tree node icon with the element icon scaled by 80.0f.
		ImageIcon icon = new CompositeIcon(getApplication().getImage(UIConstants.TREE_REGULAR_NODE), CommonUtilitiesClient.scaleIcon(getApplication().getImage(UIConstants.ELEMENT_SMALL),80.0f), 4);
		tabbedPane.setIconAt(1, icon);
		tabbedPane.setIconAt(2, getApplication().getImage(UIConstants.DETAILS_SMALL));
	}
	
	/**
	 * Set the component states
	 */
	@Override
	protected void setComponentStates() {
		// Both tabs update their own states first, even when this panel is then disabled.
		byPage.setComponentStates();
		byTarget.setComponentStates();
		// When the report can't be designed, the panel is disabled and the steps below are
		// skipped.
		if(!getDataModel().canDesignReport(getWiring().getReport())) {
			setEnabled(false);
			return;
		}
		setEnabled(true);
		// The printer box stays disabled whenever the panel is enabled.
		formatPrinter.setEnabled(false);
		// Updates the component wired under 3705, which createDetailsPanel gives to the formatFWW
		// box.
		getWiring().updateWiredComponent(3705);
	}
	
	@Override
	protected void setComponentLists() {
	}

	/**
	 * Method getIndex.
	 * @return int
	 */
	@Override
	public int getIndex() {
		return 10;
	}

	/**
	 * Enters both distribution tabs and updates the component states.
	 */
	@Override
	public void enter() {
		// Both tabs are entered before the states are set, so setComponentStates sees them already
		// entered.
		byPage.enter();
		byTarget.enter();
		setComponentStates();
	}
	
	/**
	 * Method exit.
	 */
	@Override
	public void exit() {}

	
	@Override
	public void stateChanged(ChangeEvent e) {
		// The superclass handles the event first; the tab-specific work below runs only for events
		// from the tab pane.
		super.stateChanged(e);
		if(e.getSource().equals(tabbedPane)) {
			int i = tabbedPane.getSelectedIndex();
			// Both tabs are exited on every switch, and selecting details (index 2) refreshes
			// neither of them.
			byTarget.exit();
            byPage.exit();
			if (i==0) {
				byTarget.refresh();
			}
			if (i==1) {
				byPage.refresh();
			}
		}
	}
	
	 /*
	  * The format checkboxes are wired for editability. 
	  */
	 public JPanel createDetailsPanel(){
			JPanel notePanel = new JPanel();
			notePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Note")));
		    commentTA = new MenuTextArea(getDataModel().getModule().getMenuManager());
			commentTA.setEditable(true);
			commentTA.setWrapStyleWord(true);
			commentTA.setLineWrap(true);
			// The note accepts at most 2000 characters.
			commentTA.setCharLimit(2000);
		    notePanel.add(ComponentFactory.createFixedSizeTextArea(350, 150, commentTA), BorderLayout.CENTER);
		    
			JPanel filePanel = new JPanel();
			filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
			filePanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Base file location (relative to server)")));
			// The field is 350 pixels wide and accepts at most 250 characters.
			baseFileLocation = ComponentFactory.createFixedSizeMaxCharsTextField(350, STD_COMPONENT_HEIGHT, 250);
			filePanel.add(new About(getApplication(), baseFileLocation, "MSG_DISTRIBUTE_LOCATION"));
			filePanel.add(ComponentFactory.createRA(1, 1));
			StdDialogButton button =  new FolderDialogButton(getApplication());
			button.setMaximumSize(new Dimension(STD_COMPONENT_HEIGHT, STD_COMPONENT_HEIGHT));
			button.setPreferredSize(new Dimension(STD_COMPONENT_HEIGHT, STD_COMPONENT_HEIGHT));
			filePanel.add(button);
			
			Box formats = new Box(BoxLayout.Y_AXIS);
			formats.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Output formats")));
		    formatFWW = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("FMW Web portable report format(.fww)"));
		    formatXML = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("FMW Web XML report format (.xml)"));
		    formatFWO = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("FMW Web temporary report format (.fwo)"));
		    // The year is replaced before the lookup, so the localized name is looked up for the
		    // text ending in "(.xlsx)"; the next line does the same with "(.xls)".
		    formatXLSX = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("FMW Web report in Excel format (2007)".replace("2007", ".xlsx")));
		    formatXLS = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("FMW Web report in Excel format (2003)".replace("2003", ".xls")));
		    formatPDF = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("FMW Web report in PDF format (.pdf)"));
		    formatPrinter = ComponentFactory.createFixedSizeCheckBox(250, STD_COMPONENT_HEIGHT, getApplication().getLocalName("Send to directly to printer"));

		    // The boxes are stacked in this order, which differs from the order in which they were
		    // created.
		    formats.add(formatFWO);
		    formats.add(formatXLSX);
		    formats.add(formatXLS);
		    formats.add(formatFWW);
		    formats.add(formatXML);
		    formats.add(formatPDF);
		    formats.add(formatPrinter);
		    
		    JPanel panel = new JPanel(new SpringLayout());
		    panel.add(notePanel);
		    panel.add(filePanel);
		    panel.add(formats);
		    // Three rows and one column stack the note, file and format panels; the row count has
		    // to match the three components added.
		    SpringUtilities.makeCompactGrid(panel, 3, 1, 0, 0, 0, 0);
		    
		    // Each control is registered with the wiring under its own id; the xlsx box uses 3711
		    // and the xls box uses 3708.
		    addWiredComponent(commentTA, 3701);
		    addWiredComponent(baseFileLocation, 3702);

		    addWiredComponent(formatFWW, 3705);
		    addWiredComponent(formatXML, 3706);
		    addWiredComponent(formatFWO, 3707);
		    addWiredComponent(formatXLSX, 3711);
		    addWiredComponent(formatXLS, 3708);
		    addWiredComponent(formatPDF, 3709);
		    addWiredComponent(formatPrinter, 3710);
		    return ComponentFactory.createTopLeftPanel(panel);
	 }
	 
	 /**
	  * Button beside the base file location that opens a folder chooser on the server and copies
	  * the chosen path back into the field.
	  */
	 private class FolderDialogButton extends StdDialogButton {
			
			public FolderDialogButton(Application application) {
				super(application, application.getImage(UIConstants.FOLDER), "Folder on server");
			}

			@Override
			public StdDialog createDialog() {
				FolderProvider provider = new RemoteFolderProvider(getApplication());
				FolderChooserDialog dlg = new FolderChooserDialog(getApplication().getFrame(), getApplication(), provider);
				// The chooser starts from whatever path the field currently holds.
				dlg.setInitialPath(baseFileLocation.getText());
				return dlg;
			}

			@Override
			public void closedDialog(StdDialog.Status status) {
				// A dialog closed with no selection, or with a selection that isn't a Folder,
				// leaves the field unchanged.
				if(status.getSelectedObject()==null) {return;}
				if(!(status.getSelectedObject() instanceof Folder)) {return;}
				Folder folder = (Folder)status.getSelectedObject();
				baseFileLocation.setText(folder.getPath());
			}

		}
}
