/*
 * Builds the report designer page for editing a report page's header and footer elements. A table
 * of the page's elements sits above a vertical split, and the area below holds tabs for fonts and
 * colors and for a graphic. Selecting a row goes through rowObjectChanged, which stores the
 * element as the definition's current one, refreshes the wired editors and recomputes which
 * controls are enabled. The chooser and graphic panel are registered as wired components under ids
 * 3100 and 3110, and enter and exit start and stop clipboard handling on the graphic panel.
 */
package com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignPage;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportAbstractDesignComponentPanel;
import com.zalvorio.Client.Modules.Reporting.ReportPanels.ReportDesigner.ReportDesignWiredDataModel;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Font.JFontAndColorChooser;
import com.zalvorio.Client.UIComponents.Image.GraphicPanel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.Definition.ReportHeaderFooterElement;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;

public class ReportDesignHeaderFooterPanel extends ReportAbstractDesignComponentPanel {
	private ReportHeaderFooterTableModel tableModel;
	private JFontAndColorChooser fontAndColor;
	private JTabbedPane tabbedPane;
	private GraphicPanel gp;

	public ReportDesignHeaderFooterPanel(Application application, ReportDesignWiredDataModel wiredDataModel) {
		super(application, wiredDataModel);
	}

	@Override
	protected void setupPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		tableModel = new ReportHeaderFooterTableModel(getApplication(), getWiring().getDataModel(), getWiring(), this, getWiring().getReport().getReportDefinition().getReportPage().getHeaderFooterElements());
		BaseTable bt = new BaseTable(tableModel);
		bt.setRowHeight(20);
		bt.setHeaderHeight(40);
		bt.setColumnInputLimit(5, 250);

		BaseTableAssembly bta = new BaseTableAssembly(getApplication(), bt);
		panel.add(bta, BorderLayout.WEST);
		bta.setMenuManager(getWiring().getDataModel().getModule().getMenuManager());

		bt.setPreferredHeight(240);

		// bottom panel
		JPanel bottomPanel = new JPanel(new BorderLayout());
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setFont(getApplication().getStandardFont());
		tabbedPane.add(getApplication().getLocalName("Formats / Display"), createFormatsPanel());
		// Tab order matters: index 0 is formats and index 1 is the graphic, as used by setIconAt,
		// setEnabledAt and setSelectedIndex. createImagePanel reads the table model's column
		// width, so the table model must already exist when this runs.
		tabbedPane.add(getApplication().getLocalName("Graphic"), createImagePanel());

		tabbedPane.setIconAt(0, getApplication().getImage(UIConstants.FORMAT));
		tabbedPane.setIconAt(1, getApplication().getImage(UIConstants.PICTURE));

		bottomPanel.add(tabbedPane, BorderLayout.WEST);
		bottomPanel.setMinimumSize(new Dimension(500, 150));

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel, bottomPanel);
		// A resize weight of 1 gives all extra height to the table, and the bottom panel keeps its
		// 500x150 minimum.
		split.setResizeWeight(1);

		add(split, BorderLayout.CENTER);

		// Starts with no current element, so the editors are disabled and the formats tab is
		// selected. This must come after the tabbed pane and chooser exist, because
		// setComponentStates uses both.
		rowObjectChanged(null);
	}

	@Override
	public void setComponentStates() {
		// Editing is allowed only when the data model permits designing this report and an element
		// is selected; otherwise the graphic tab is also locked.
		if (getDataModel().canDesignReport(getWiring().getReport()) && getWiring().getReport().getReportDefinition().getCurrentHeaderFooterElement() != null) {
			setEnabled(true);
			// type 9 is a graphic element
			boolean isImage = getWiring().getReport().getReportDefinition().getCurrentHeaderFooterElement().getType() == 9;
			tabbedPane.setEnabledAt(1, isImage);
			if (!isImage) {
				// Falls back to the formats tab so a disabled graphic tab is not left showing when
				// the selection moves from a graphic element to another type.
				tabbedPane.setSelectedIndex(0);
			}
			// Graphic elements are edited only through the graphic tab, so the font and color
			// chooser is disabled for them.
			fontAndColor.setEnabled(!isImage);
		} else {
			setEnabled(false);
			tabbedPane.setEnabledAt(1, false);
			tabbedPane.setSelectedIndex(0);
		}
	}

	@Override
	protected void setComponentLists() {
	}

	@Override
	public int getIndex() {
		return 6;
	}

	@Override
	public void enter() {
		setComponentStates();
		if (gp != null) {
			// Clipboard handling runs only while this page is entered, and exit ends it.
			gp.startClipboard();
		}
	}

	@Override
	public void exit() {
		if (gp != null) {
			gp.endClipboard();
		}
	}

	public void rowObjectChanged(ReportHeaderFooterElement elem) {
		getWiring().getReport().getReportDefinition().setCurrentHeaderFooterElement(elem);
		// A null element clears the selection without pushing values into the editors, and
		// setComponentStates then disables them.
		if (elem != null) {
			updateWiredComponents();
		}
		setComponentStates();
	}

	public JPanel createFormatsPanel() {
		JPanel panel = new JPanel(new SpringLayout());
		panel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Font / Colors")));

		fontAndColor = new JFontAndColorChooser(getApplication());
		FontAndColor fc = getWiring().getReport().getReportDefinition().getReportControl().getStdFontAndColor();
		// The chooser starts with the report control's standard font and color.
		fontAndColor.setFontAndColor(fc);

		panel.add(fontAndColor);

		SpringUtilities.makeCompactGrid(panel, 1, 1, 0, 0, 1, 1);
		addWiredComponent(fontAndColor, 3100);

		return panel;
	}

	public JPanel createImagePanel() {
		gp = new GraphicPanel(this.getApplication(), 3110, getWiring());
		// The width is capped at the table's total preferred column width, with a maximum height
		// of 400.
		gp.setMaximumSize(new Dimension(tableModel.getTotalPreferredColumnWidth(), 400));
		addWiredComponent(gp, 3110);
		return gp;
	}
}
