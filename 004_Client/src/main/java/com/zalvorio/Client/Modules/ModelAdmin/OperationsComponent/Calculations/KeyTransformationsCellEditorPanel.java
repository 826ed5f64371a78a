/*
 * Edits the key transformations of the wiring's current calculation line through a table backed by
 * KeyTransformationsTableModel. The table works on copies: when a dialog is attached, preparePanel
 * clones the line's transforms into the model's list. updateData ends any open edit and then
 * replaces the line's list with the model's list. cancel only ends the edit, so the line keeps its
 * previous transforms. The panel also listens to the list provider manager and shows a wait cursor
 * between the "loadinglist" and "finishloadinglist" commands.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Calculations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationKeyTransformation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.CalculationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeSelection;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class KeyTransformationsCellEditorPanel extends DialogCellEditorPanel 
	implements ActionListener {

    private ModelAdminDataModel dm;
    private CalculationWiredDataModel wiring;
    private KeyTransformationsTableModel transformTableModel;
    private TreeNodeSelection originalTreeNodeSelection;
    private List<ClassElementRange> originalRanges;
    
    public KeyTransformationsCellEditorPanel(Application application, ModelAdminDataModel dm,
	    CalculationWiredDataModel wiring) {
	super(application);
	this.dm = dm;
	this.wiring = wiring;
	setupPanel();
    }

    private void setupPanel() {
	setLayout(new BorderLayout());
	transformTableModel = new KeyTransformationsTableModel(getApplication(), dm, wiring);
	// The panel registers once, at construction, so that list loading started from the column 3
	// editors can switch the cursor.
	wiring.getListProviderManager().getListenerManager().addActionListener(this);
	BaseTable table = new BaseTable(transformTableModel);
	table.setPreferredHeight(120);

	BaseTableAssembly assembly = new BaseTableAssembly(getApplication(), table);
	assembly.removeToolBar();
	assembly.removeRowSelectionIndicator();
	add(assembly, BorderLayout.WEST);
    }

    @Override
    public void setData(Object data) {
    }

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
	// Ending the edit first moves a value still held in a cell editor into the model before the
	// list is copied; without it, the last typed entry would be lost.
	transformTableModel.endEdit();
	calculationLine.getKeyTransforms().clear();
	calculationLine.getKeyTransforms().addAll(transformTableModel.getKeyTransforms());
    }

    @Override
    public void cancel() {
	transformTableModel.endEdit();
    }

    @Override
    public void setDialog(StdDialog dlg) {
	preparePanel();
	super.setDialog(dlg);
    }

    @Override
    public String toString() {
	return "";
    }
    
    @Override
    public String getToolTip() {
	return getApplication().getLocalName("Keys");
    }

    private void preparePanel() {
	CalculationLine calculationLine = wiring.getCalculationLine();
	if (calculationLine == null) {
	    return;
	}
	// The returned outline is not used here.
	calculationLine.getVersionClassYear().getClassOutline();
	
	// refresh the table transformTableModel
	transformTableModel.getKeyTransforms().clear();
	transformTableModel.getKeyTransforms().addAll(duplicateKeyTransforms());
	// The editors are rebuilt on every preparation, because the column 2 and column 3 editors are
	// built from the current line's key elements; with no line, the model returns null editors.
	for (int i = 0; i < transformTableModel.getColumnCount(); i++) {
	    transformTableModel.getBaseTable().getColumnModel().getColumn(i)
	    .setCellEditor(transformTableModel.getColumnEditor(i));
	}
    }
    
    /**
     * Copies are made so that edits made in the table do not touch the line until updateData. A
     * transform whose clone throws is printed and left out of the copy.
     */
    private List<CalculationKeyTransformation> duplicateKeyTransforms() {
	List<CalculationKeyTransformation> duplicates = new ArrayList<CalculationKeyTransformation>();
	CalculationLine calculationLine = wiring.getCalculationLine();
	if (calculationLine == null) {
	    return duplicates;
	}
	for (CalculationKeyTransformation keyTransform : calculationLine.getKeyTransforms()) {
	    try {
		duplicates.add(keyTransform.clone());
	    } catch (CloneNotSupportedException ex) {
		ex.printStackTrace();
	    }
	}
	return duplicates;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
	// Commands are compared as exact strings, and any other command is ignored; the dialog cursor
	// is changed only when a dialog is attached.
	if (ae.getActionCommand().equals("loadinglist")) {
	    getApplication().setCursorWait();
	    if (getDialog() != null)
            {
		getDialog().setCursor(new Cursor(Cursor.WAIT_CURSOR));
            }
	}
	if (ae.getActionCommand().equals("finishloadinglist")) {
	    getApplication().setCursorDefault();
	    if (getDialog() != null)
            {
		getDialog().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
	}
    }


}
