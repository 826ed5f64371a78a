/*
 * A dialog cell editor for a ClassKeyGen with three parts: three radio buttons for the generate
 * option, a table of concatenated elements, and an add-in combo box. setData fills the controls
 * and gives the table a copy of the key's concatenation entries. updateData writes the chosen
 * option, the edited entries and the selected add-in back into the ClassKey. setComponentStates
 * enables the table only for option 1 and the add-in combo only for option 2, and disables every
 * control when there is no data or the data is not editable.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Classes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableAssembly;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.Toolbar.ThinSeparator;
import com.zalvorio.Client.Utilities.CommonListsClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassKeyConcatElement;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.SystemAdmin.AddIn;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

public class ClassKeyGenCellEditorPanel extends DialogCellEditorPanel implements ActionListener
{
	private Vector<LocalId> genOptions = new Vector<LocalId>();
	private ClassKeyGen classKeyGen;
	/**
	 * The radio button index is used directly as the generate option value, 0 to 2, in both
	 * setData and updateData. The key-gen list must therefore have at least three entries.
	 */
	private JRadioButton[] options = new JRadioButton[3];
	private SearchableComboBox addIns;
	private ClassKeyConcatElementsTableModel classKeyConcatElementsTableModel;
	private Vector<ClassKeyConcatElement>elementKeys;

	@SuppressWarnings("unchecked")
	public ClassKeyGenCellEditorPanel(Application application)
	{
		super(application);
		genOptions = CommonListsClient.getKeyGenList(application);
		setupPanel();
	}

	@SuppressWarnings("unchecked")
	private void setupPanel()
	{
		setLayout(new BorderLayout());
		Box optionsPanel = new Box(BoxLayout.Y_AXIS);
		add(optionsPanel, BorderLayout.NORTH);
		optionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Options")));
		ButtonGroup optionsGroup = new ButtonGroup();
		for(int i = 0; i <= 2; i++) {
			options[i] = new JRadioButton(genOptions.elementAt(i).toString());
			optionsPanel.add(options[i]);
			optionsGroup.add(options[i]);
		}
		options[0].setSelected(true);

		Box concatPanel = new Box(BoxLayout.Y_AXIS);
		add(concatPanel, BorderLayout.CENTER);
		concatPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Concatenated Elements")));

		// setup element keys toolbar
		JPanel classKeyPanel = new JPanel(new BorderLayout());
		classKeyConcatElementsTableModel = new ClassKeyConcatElementsTableModel(getApplication());
		BaseTable classKeyTable = new BaseTable(classKeyConcatElementsTableModel);
		classKeyTable.setRowHeight(20);
		classKeyTable.setHeaderHeight(40);
		classKeyTable.setPreferredHeight(5 * 28);
		BaseTableAssembly classKeyAssembly = new BaseTableAssembly(getApplication(), classKeyTable);
		classKeyPanel.add(classKeyAssembly, BorderLayout.WEST);
		// This call comes after the assembly is created, because it builds the buttons through
		// getBaseTable().getAssembly().
		classKeyConcatElementsTableModel.createUpDownButtons();
		JToolBar tb = classKeyAssembly.getToolBar();
		tb.add(new ThinSeparator());
		tb.add(classKeyConcatElementsTableModel.getMoveUp());
		tb.add(classKeyConcatElementsTableModel.getMoveDown());
		tb.remove(classKeyAssembly.getCutButton());
		tb.remove(classKeyAssembly.getPasteButton());

		concatPanel.add(classKeyPanel);

		Box addinPanel = new Box(BoxLayout.Y_AXIS);
		add(addinPanel, BorderLayout.SOUTH);
		addinPanel.setBorder(ComponentFactory.createStandardTitledBorder(getApplication().getLocalName("Add-ins")));
		addIns = ComponentFactory.createFixedSizeComboBox(250, 20, new Vector<AddIn>());
		addinPanel.add(addIns);

		// Each radio button click re-runs setComponentStates, so the enabled controls follow the
		// chosen option.
		for(int i = 0; i <= 2; i++) {
			options[i].addActionListener(this);
		}
	}

	@Override
	public void setData(Object data)
	{
		// Data that is null or not a ClassKeyGen clears the editor and disables all its controls.
		if(data == null || !(data instanceof ClassKeyGen)) {
			classKeyGen = null;
			setComponentStates();
			return;
		}
		classKeyGen = (ClassKeyGen) data;
		if(classKeyGen != null) {

			// A generate option outside 0..2 would index past the array and throw.
			options[classKeyGen.getClassKey().getGenerateOption()].setSelected(true);
			Vector<Element> elements = new Vector<Element>(); // remove already selected elements
			elements.addAll(classKeyGen.getElements());
			// Only the first match of the key's own element is removed, so the key cannot be
			// concatenated with itself.
			int i = elements.indexOf(classKeyGen.getClassKey().getElement());
			if(i >= 0) elements.removeElementAt(i);

			// make deep copy of elementKeys
			elementKeys = new Vector<ClassKeyConcatElement>();
			for(ClassKeyConcatElement e : classKeyGen.getClassKey().getConcatElements()) {
				ClassKeyConcatElement ne = new ClassKeyConcatElement(e.getElement());
				ne.setSeqNo(e.getSeqNo());
				ne.setUseDescription(e.isUseDescription());
				elementKeys.addElement(ne);
			}
			classKeyConcatElementsTableModel.setElements(elements, elementKeys);

			// The previous combo selection is kept when the key has no add-in.
			addIns.setVector(classKeyGen.getAddIns());
			addIns.updateForChangesToModel();
			AddIn addIn = classKeyGen.getClassKey().getAddIn();
			if(addIn != null) {
				addIns.setSelectedItem(addIn);
			}
		}
	  	setComponentStates();
	}

	@Override
	public Object getData() {
		return classKeyGen;
	}

	@Override
	public void updateData()
	{
		// Without data this does nothing. If no radio button is selected, option 0 is stored.
		if(classKeyGen == null) return;
		int o = 0;
		for(int i = 0; i <= 2; i++) {
			if(options[i].isSelected()) {
				o = i;
				break;
			}
		}
		classKeyGen.getClassKey().setGenerateOption(o);
		// The key's existing vector is cleared and refilled rather than replaced, so anything
		// holding that vector sees the new entries. Afterwards it holds the same entry objects
		// that the table edits.
		classKeyGen.getClassKey().getConcatElements().removeAllElements();
		classKeyGen.getClassKey().getConcatElements().addAll(elementKeys);
		// The combo's current selection is stored whatever option is chosen, and it may be null.
		AddIn ai = (AddIn) addIns.getSelectedItem();
		classKeyGen.getClassKey().setAddIn(ai);
	}

	@Override
	public String toString()
	{
		if(classKeyGen == null) return "";
		return classKeyGen.toString();
	}

	@Override
	public String getToolTip()
	{
		return "Key Generation Method";
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		setComponentStates();
	}

	/**
	 * Every control is first reset to disabled, or enabled for the options, and then only the part
	 * that matches the selected option is enabled again.
	 */
	private void setComponentStates()
	{
		addIns.setEnabled(false);
		classKeyConcatElementsTableModel.getBaseTable().setEnabled(false, true);
		for(int i = 0; i <= 2; i++) {
			options[i].setEnabled(true);
		}
		if(classKeyGen == null || !classKeyGen.isEditable()) {
			for(int i = 0; i <= 2; i++) {
				options[i].setEnabled(false);
			}
			return;
		}
		if(options[1].isSelected()) {
			classKeyConcatElementsTableModel.getBaseTable().setEnabled(true, true);
		}
		if(options[2].isSelected()) {
			addIns.setEnabled(true);
		}
		// A data change is fired so the table redraws its rows in the new enabled state.
		classKeyConcatElementsTableModel.fireTableDataChanged();
	}
}
