/*
 * Edits which class columns a calculation line works on, as a cell editor panel shown in a dialog.
 * Each time a dialog is attached, preparePanel copies the wiring's current calculation line into
 * the controls: its consolidate flag into a check box, its output column into a combo box, and its
 * selected columns into a list. updateData writes the same three values back to the line. The list
 * allows several selections only when the calculation's source outline equals the line's own
 * outline; otherwise it allows one. The check box enables the combo box, both when the panel is
 * filled and each time it is toggled.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationLine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ClassColumnsCellEditorPanel extends DialogCellEditorPanel 
	implements ActionListener {

    private ModelAdminDataModel dm;
    private CalculationWiredDataModel wiring;
    private JCheckBox consolidateCheckBox;
    private SearchableComboBox classColumnsComboBox;
    private JList classColumnsList;
    
    public ClassColumnsCellEditorPanel(Application application, ModelAdminDataModel dm,
	    CalculationWiredDataModel wiring) {
	super(application);
	this.dm = dm;
	this.wiring = wiring;
	setupPanel();
    }

    private void setupPanel() {
	consolidateCheckBox = ComponentFactory.createFixedSizeCheckBox(90, 20, 
		getApplication().getLocalName("Consolidate"));
	consolidateCheckBox.addActionListener(this);
	classColumnsComboBox = ComponentFactory.createFixedSizeComboBox(120, 20, new Vector<ClassColumn>());
	// The list is never narrower than 200 pixels, so short column names do not shrink the scroll
	// pane; for example, a natural width of 150 becomes 200, while the height is kept.
	classColumnsList = new JList(new Vector<ClassColumn>()) {
	    @Override
	    public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d.width < 200) {
		    return new Dimension(200, d.height);
		}
		return d;
	    }
	};
	classColumnsList.setCellRenderer(new ListCellRenderer());
	classColumnsList.setVisibleRowCount(15);
	
	// format components
	Box consolidateBox = Box.createHorizontalBox();
	consolidateBox.add(consolidateCheckBox);
	consolidateBox.add(classColumnsComboBox);
	setLayout(new BorderLayout(5, 5));
	add(consolidateBox, BorderLayout.NORTH);
	add(ComponentFactory.createLeftPanel(new JScrollPane(classColumnsList)), BorderLayout.CENTER);
    }

    /**
     * The argument is ignored, because the panel reads its state from the wiring's calculation
     * line in preparePanel instead.
     */
    @Override
    public void setData(Object data) {
    }

    /**
     * An empty string is returned, so the cell itself holds no value; the edits land on the
     * calculation line through updateData.
     */
    @Override
    public Object getData() {
	return "";
    }

    @Override
    public void updateData() {
	CalculationLine calculationLine = wiring.getCalculationLine();
	if (calculationLine == null) {
            return;
        }
	calculationLine.setConsolidateColumns(consolidateCheckBox.isSelected());
	// The combo box selection is stored even when the check box is cleared and the combo box is
	// disabled.
	calculationLine.setOutputClassColumn((ClassColumn)classColumnsComboBox.getSelectedItem());
	
	// build the list of columns to calculate
	int[] selectedIndices = classColumnsList.getSelectedIndices();
	List<ClassColumn> selectedColumns = new ArrayList<ClassColumn>();
	// Selected list indices map back to columns by position in the outline's column list, the same
	// list preparePanel gave the JList, so the outline must not change between prepare and update.
	ClassOutline co = calculationLine.getVersionClassYear().getClassOutline();
	for (int i = 0; i < selectedIndices.length; i++) {
	    selectedColumns.add(co.getClassColumns().get(selectedIndices[i]));
	}
	calculationLine.setSelectedColumns(selectedColumns);
    }

    @Override
    public void setDialog(StdDialog dlg) {
	// The controls are filled from the current line before the base class takes the dialog.
	preparePanel();
	super.setDialog(dlg);
    }

    @Override
    public String toString() {
	return "";
    }
    
    @Override
    public String getToolTip() {
	return getApplication().getLocalName("Columns");
    }

    private void preparePanel() {
	CalculationLine calculationLine = wiring.getCalculationLine();
	
	if (calculationLine == null) {
	    return;
	}
	
	ClassOutline co = calculationLine.getVersionClassYear().getClassOutline();
	// set the consolidate check box
	consolidateCheckBox.setSelected(calculationLine.isConsolidateColumns());
	classColumnsComboBox.setVector(co.getClassColumns());
	classColumnsComboBox.setSelectedItem(calculationLine.getOutputClassColumn());
	classColumnsComboBox.setEnabled(consolidateCheckBox.isSelected());
	classColumnsList.setListData(co.getClassColumns());
	// The line can pick several columns only when it uses the same class outline as the
	// calculation's source; for any other outline, only one column can be picked.
	if (calculationLine.getCalculation().getSourceVersionClassYear()
		.getClassOutline().equals(co)) 
	{
	    classColumnsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	} else {
	    classColumnsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	// set the column selection
	Vector<Integer> selectedIndices = new Vector<Integer>();
	for (ClassColumn cc : calculationLine.getSelectedColumns()) {
	    int index = co.getClassColumns().indexOf(cc);
	    // A saved column that is no longer in the outline gives index -1 and is skipped rather
	    // than selected.
	    if (index < 0) {
		continue;
	    }
	    selectedIndices.add(index);
	}
	int[] selections = new int[selectedIndices.size()];
	for (int i = 0; i < selections.length; i++) {
	    selections[i] = selectedIndices.get(i);
	}
	if (classColumnsList.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
	    classColumnsList.setSelectedIndices(selections);
	} else {
	    // In single selection mode, only the first saved column that was found is selected, and
	    // any others are dropped from the view.
	    if (selections.length > 0) {
		classColumnsList.setSelectedIndex(selections[0]);
	    }
	}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// Only the consolidate check box is handled here; the output column can be picked only while
	// consolidating.
	if (e.getSource() == consolidateCheckBox) {
	    classColumnsComboBox.setEnabled(consolidateCheckBox.isSelected());
	}
    }


    // cell renderer for class columns
    private class ListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    // The base call sets the text and the selection colours; after it, only ClassColumn values
	    // get the column icon, and every cell gets the standard font.
	    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	    if (value instanceof ClassColumn) {
		setIcon(getApplication().getImageManager().getImage(UIConstants.CLASS_COLUMNS));
	    }
	    setFont(Application.getStandardFont());
	    return this;
	}
    }
}
