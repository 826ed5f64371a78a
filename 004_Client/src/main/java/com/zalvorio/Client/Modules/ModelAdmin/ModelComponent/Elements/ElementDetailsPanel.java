/*
 * Builds the element details form and keeps its controls consistent with each other and with a
 * shared wired data model. Each control is wrapped in a wired component under a numeric id, and
 * updateComponentsFromModel pushes model values into the controls. Every checkbox, text-field
 * document and spinner model reports its changes to setComponentStates. That method enables or
 * disables the controls from the model's editable flag, keeps minimum and maximum length in order,
 * ties the variable-length box to whether they differ, gates the decimal spinners and caps the
 * mask length. The layout must be built before wiring, since wiring wraps the controls the layout
 * creates.
 */
package com.zalvorio.Client.Modules.ModelAdmin.ModelComponent.Elements;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Panel.FocusTraversalPanel;
import com.zalvorio.Client.UIComponents.Text.MaskInputTextField;
import com.zalvorio.Client.UIComponents.Wiring.WiredCheckBox;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.WiredSpinner;
import com.zalvorio.Client.UIComponents.Wiring.WiredTextField;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ElementDetailsPanel extends JPanel implements ChangeListener, ActionListener, DocumentListener {

	// Application reference
	private Application application;
	
	// Wired Components and components
	private Vector<WiredComponent> wiredComponents = new Vector<WiredComponent>();
	/**
	 * Shared source for every wired control. setComponentStates reads id 0 as the row Element, id
	 * 1 as the editable flag, and ids 111 and 112 as the minimum and maximum lengths.
	 */
	private WiredDataModel wiredModel;
	
	// Length Panel
	private JCheckBox varLengthCheckBox;
	private JSpinner minLengthSpinner;
	private JSpinner maxLengthSpinner;
	
	// Options Panel
	private JCheckBox natAccountCheckBox;
	private JCheckBox trackItemChangesCheckBox;
	private JCheckBox displayReorderCheckBox;
	private JCheckBox notesYearSpecificCheckBox;
	private JCheckBox notesVersionSpecificCheckBox;
	
	// Item Panel
	private MaskInputTextField maskTextField;
	private JTextField defItemTextField;
	
	// Decimals Panel
	private JCheckBox ovDecimalsCheckBox;
	private JSpinner decStatSpinner;
	private JSpinner decFinSpinner;
	private JSpinner decOtherSpinner;
	
	// Disable setStates
	private boolean disableSetComponentStates = false;
	
	/**
	 * setupPanel must run first: wireComponents wraps the control fields that setupPanel assigns.
	 */
	public ElementDetailsPanel(Application application, WiredDataModel wiredModel) {
		
		super();
		setLayout(new BorderLayout());		
		
		// Set member variables
		this.application = application;
		this.wiredModel = wiredModel;	

		setupPanel();
		
		// Wire the components
		wireComponents();
	}
	
	/**
	 * Only the panel's own flag changes here; the child controls keep the enabled states that
	 * setComponentStates gives them.
	 */
	public void setEnabled(boolean state) {
		
		super.setEnabled(state);
	}

	private void setupPanel() {
		
		// Set border etc
		setBorder(BorderFactory.createLineBorder(Color.gray));
		
		// Top Panel
		JPanel topPanel = new FocusTraversalPanel(new SpringLayout());
		add(topPanel, BorderLayout.NORTH);
		
		// Length Panel
		JPanel lengthPanel = new JPanel(new SpringLayout());
		lengthPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Length")));
		
		// Add the components
		varLengthCheckBox = new JCheckBox(application.getLocalName("VariableLength"));
		// The checkbox is paired with a createRA cell so the 3 by 2 grid gets six children in
		// order: checkbox and filler cell, then a label and spinner pair for the minimum and
		// another for the maximum.
		lengthPanel.add(ComponentFactory.createFixedSizeComponent(110, 18, varLengthCheckBox));
		lengthPanel.add(ComponentFactory.createRA(0, 0));

		lengthPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Minimum Length"), 100, 18, SwingConstants.RIGHT, false));
		minLengthSpinner = ComponentFactory.createFixedSizeSpinner(40, 18);
		// Lengths start at 1 and run from 1 to 40 in steps of 1. setComponentStates may move these
		// values so they cover the element's existing item lengths.
		minLengthSpinner.setModel(new SpinnerNumberModel(1, 1, 40, 1));
		lengthPanel.add(minLengthSpinner);

		lengthPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Maximum Length"), 100, 18, SwingConstants.RIGHT, false));
		maxLengthSpinner = ComponentFactory.createFixedSizeSpinner(40, 18);
		maxLengthSpinner.setModel(new SpinnerNumberModel(1, 1, 40, 1));
		lengthPanel.add(maxLengthSpinner);
		
		SpringUtilities.makeCompactGrid(lengthPanel, 3, 2, 0, 0, 1, 1);
		
		// Options Panel
		JPanel optionsPanel = new JPanel(new SpringLayout());
		optionsPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Options")));
		
		// Add the components
		natAccountCheckBox = new JCheckBox(application.getLocalName("Natural Account"));
		
		trackItemChangesCheckBox = new JCheckBox(application.getLocalName("Track Item Changes"));
		displayReorderCheckBox = new JCheckBox(application.getLocalName("Enable Display Reordering"));
		
		notesYearSpecificCheckBox = new JCheckBox(application.getLocalName("Notes are Year specific"));
		notesVersionSpecificCheckBox = new JCheckBox(application.getLocalName("Notes are Version specific"));
		
		optionsPanel.add(ComponentFactory.createFixedSizeComponent(150, 18, natAccountCheckBox));
		optionsPanel.add(ComponentFactory.createFiller(0, 0));
		optionsPanel.add(ComponentFactory.createFixedSizeComponent(150, 18, trackItemChangesCheckBox));
		optionsPanel.add(ComponentFactory.createFixedSizeComponent(180, 18, displayReorderCheckBox));
		optionsPanel.add(ComponentFactory.createFixedSizeComponent(150, 18, notesYearSpecificCheckBox));
		optionsPanel.add(ComponentFactory.createFixedSizeComponent(180, 18, notesVersionSpecificCheckBox));
		
		// Natural Account sits alone on the first row beside a filler. Track changes and
		// reordering fill the second row, and the two notes options fill the third.
		SpringUtilities.makeCompactGrid(optionsPanel, 3, 2, 0, 0, 0, 0);
		
		// Item Panel
		JPanel itemPanel = new JPanel(new SpringLayout());
		itemPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Item")));
		
		// Add the components
		itemPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("Mask"), 75, 18, SwingConstants.RIGHT, false));
		maskTextField = new MaskInputTextField(0);
		itemPanel.add(ComponentFactory.createFixedSizeTextField(200, 18, maskTextField));

		defItemTextField = new JTextField();
		defItemTextField.setEditable(false);
		
		// Add explanation of mask characters
		JLabel[] maskExplain = new JLabel[7];
		// Create labels
		
		maskExplain[0] = ComponentFactory.createFixedSizeLabel(application.getLocalName("A any alpha-numeric character"), 200, 16, SwingConstants.LEFT, false);
		maskExplain[1] = ComponentFactory.createFixedSizeLabel(application.getLocalName("? any character"), 200, 16, SwingConstants.LEFT, false);
		maskExplain[2] = ComponentFactory.createFixedSizeLabel(application.getLocalName("U any upper-case character"), 200, 16, SwingConstants.LEFT, false);
		maskExplain[3] = ComponentFactory.createFixedSizeLabel(application.getLocalName("L any lower case character"), 200, 16, SwingConstants.LEFT, false);
		maskExplain[4] = ComponentFactory.createFixedSizeLabel(application.getLocalName("# any number"), 200, 16, SwingConstants.LEFT, false);
		maskExplain[5] = ComponentFactory.createFixedSizeLabel(application.getLocalName("-.()[space] literals / separator(s)"), 200, 16, SwingConstants.LEFT, false);
		
		maskExplain[6] = ComponentFactory.createFixedSizeLabel(application.getLocalName("* any number or character"), 200, 16, SwingConstants.LEFT, false);
		
		// Add components
		for (int i=0; i<=6; i++) {
			// Each of the seven explanation labels goes in the right column beside a createRA
			// cell. With the mask row, this gives the 8 rows of 2 laid out below.
			itemPanel.add(ComponentFactory.createRA(0, 0));
			maskExplain[i].setBorder(null);
			itemPanel.add(maskExplain[i]);
		}
		
		SpringUtilities.makeCompactGrid(itemPanel, 8, 2, 0, 0, 1, 0);
		
		// Decimals Panel
		JPanel decimalsPanel = new JPanel(new SpringLayout());
		decimalsPanel.setBorder(ComponentFactory.createStandardTitledBorder(application.getLocalName("Decimals")));
		
		// Add the components
		ovDecimalsCheckBox = new JCheckBox(application.getLocalName("Override Class"));
		decimalsPanel.add(ComponentFactory.createFixedSizeComponent(120, 18, ovDecimalsCheckBox));
		decimalsPanel.add(ComponentFactory.createRA(0, 0));

		decimalsPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("No. Decimals Statistical"), 120, 18, SwingConstants.RIGHT, false));
		decStatSpinner = ComponentFactory.createFixedSizeSpinner(30, 18);
		// Decimal counts are doubles from 0 to 6, defaulting to 2. Which of the three spinners is
		// enabled is decided in setComponentStates from Override Class and Natural Account.
		decStatSpinner.setModel(new SpinnerNumberModel(2.0, 0.0, 6.0, 1.0));
		decimalsPanel.add(decStatSpinner);

		decimalsPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("No. Decimals Financial"), 120, 18, SwingConstants.RIGHT, false));
		decFinSpinner = ComponentFactory.createFixedSizeSpinner(30, 18);
		decFinSpinner.setModel(new SpinnerNumberModel(2.0, 0.0, 6.0, 1.0));
		decimalsPanel.add(decFinSpinner);

		decimalsPanel.add(ComponentFactory.createFixedSizeLabel(application.getLocalName("No. Decimals Other"), 120, 18, SwingConstants.RIGHT, false));
		decOtherSpinner = ComponentFactory.createFixedSizeSpinner(30, 18);
		decOtherSpinner.setModel(new SpinnerNumberModel(2.0, 0.0, 6.0, 1.0));
		decimalsPanel.add(decOtherSpinner);

		// Eight children make the 4 by 2 grid: the checkbox with a filler cell, then three label
		// and spinner pairs.
		SpringUtilities.makeCompactGrid(decimalsPanel, 4, 2, 0, 0, 1, 1);
		
		// Add components to the top panel
		topPanel.add(lengthPanel);
		topPanel.add(optionsPanel);
		topPanel.add(decimalsPanel);
		topPanel.add(itemPanel);
		
		SpringUtilities.makeCompactGrid(topPanel, 2, 2, 0, 0, 0, 0);
	}

	// Method to wire the components
	private void wireComponents() {

		// Wire the components
		// Length panel
		wiredComponents.addElement(new WiredCheckBox(varLengthCheckBox, 110, wiredModel));
		// Ids are grouped by panel, and 111 and 112 are the keys setComponentStates reads back as
		// the current minimum and maximum.
		wiredComponents.addElement(new WiredSpinner(minLengthSpinner, 111, wiredModel));
		wiredComponents.addElement(new WiredSpinner(maxLengthSpinner, 112, wiredModel));

		// Options panel
		wiredComponents.addElement(new WiredCheckBox(natAccountCheckBox, 120, wiredModel));
		wiredComponents.addElement(new WiredCheckBox(trackItemChangesCheckBox, 121, wiredModel));
		wiredComponents.addElement(new WiredCheckBox(displayReorderCheckBox, 122, wiredModel));
		wiredComponents.addElement(new WiredCheckBox(notesYearSpecificCheckBox, 123, wiredModel));
		wiredComponents.addElement(new WiredCheckBox(notesVersionSpecificCheckBox, 124, wiredModel));

		// Item panel
		wiredComponents.addElement(new WiredTextField(maskTextField, 130, wiredModel));
		wiredComponents.addElement(new WiredTextField(defItemTextField, 131, wiredModel));

		// Decimals panel
		wiredComponents.addElement(new WiredCheckBox(ovDecimalsCheckBox, 140, wiredModel));
		wiredComponents.addElement(new WiredSpinner(decStatSpinner, 141, wiredModel));
		wiredComponents.addElement(new WiredSpinner(decFinSpinner, 142, wiredModel));
		wiredComponents.addElement(new WiredSpinner(decOtherSpinner, 143, wiredModel));
		
		// Add the listeners
		addListeners();
	}
	
	/**
	 * Listeners are attached by the wrapped control's type. Checkboxes use action events, text
	 * fields their Document, and spinners their model, so spinner events carry the model as source
	 * and text events the Document. Each call registers the panel again on every control, so
	 * calling it twice doubles every notification.
	 */
	public void addListeners() {

		// Add listeners
		Object o;
		for (WiredComponent w : wiredComponents) {
		
			o = w.getBaseComponent();
			if (o instanceof JCheckBox)
				((JCheckBox)o).addActionListener(this);
			else if (o instanceof JTextField)
				((JTextField)o).getDocument().addDocumentListener(this);
			else if (o instanceof JSpinner)
				((JSpinner)o).getModel().addChangeListener(this);
			else
				System.out.println("Undefined type - listener no added");
		}
	}

	/**
	 * Copies every wired model value into its control, in wiring order.
	 */
	public void updateComponentsFromModel() {
		
		// Wired Components
		for (WiredComponent w : wiredComponents) {
			
			w.updateComponentFromModel();
		}
	}

	/**
	 * Runs for every listener event with the event source, which may be a checkbox, a spinner
	 * model or a Document. The variable-length reset and the mask cap both depend on that source.
	 * When the source is null, the reset can only come from min > max, and the mask limit is left
	 * unchanged.
	 */
	public void setComponentStates(Object source) {
		
		if (disableSetComponentStates)
			return;

		// Editable flag
		Object o = wiredModel.getObject(1);
		
		// A missing or false editable flag disables every wired control and sets the mask limit to
		// 200. It then returns before any length or decimal rule runs.
		if (o == null || !(o instanceof Boolean) || !((Boolean)o).booleanValue()) {
			for(WiredComponent wc : wiredComponents)
				wc.getBaseComponent().setEnabled(false);
			// Reset the mask length limit
			maskTextField.setMaxLength(200);
			return;
		}

		// Row object
		Element el = (Element)wiredModel.getObject(0);
		
		for(WiredComponent wc : wiredComponents)
			wc.getBaseComponent().setEnabled(true);

		// Min and max are read from the model, not from the spinners, and must hold Integers for
		// these casts.
		int min = ((Integer)wiredModel.getObject(111)).intValue();
		int max = ((Integer)wiredModel.getObject(112)).intValue();
		
		// When the element has items, max is raised to at least el.getMaxLengthItem() and min is
		// lowered to at most el.getMinLengthItem(). For example, a model max of 5 with
		// getMaxLengthItem() of 7 sets both the spinner and max to 7. Setting a spinner fires its
		// model's change listener, so this method runs again before the current call finishes.
		if (el.isItems()) {

			if (	max < el.getMaxLengthItem()) {
				
				maxLengthSpinner.getModel().setValue(new Integer(el.getMaxLengthItem()));
							max = el.getMaxLengthItem();
			}
			if (min > el.getMinLengthItem()) {
				
				minLengthSpinner.getModel().setValue(new Integer(el.getMinLengthItem()));
				min = el.getMinLengthItem();
			}
		}
		
		// If the varLength checkbox has been deselected while min != max,
		// or min > max, make them equal
		if (	source != null &&
				source.equals(varLengthCheckBox) &&
				min != max &&
				!varLengthCheckBox.isSelected()				
				||
				min>max) {
			
			// Because && binds tighter than ||, this runs when variable length was just unticked
			// while min != max, and whenever min > max. Both take the larger value: min 8 and max
			// 5 become 8 and 8. The element's own lengths are updated to match.
			Integer maxmin = new Integer(Math.max(max, min));
			minLengthSpinner.setValue(maxmin);
			maxLengthSpinner.setValue(maxmin);
			min = maxmin.intValue();
			max = maxmin.intValue();
			
			// Also reset local representation
			el.setMaxLength(max);
			el.setMinLength(min);
		}
		
		// If min = max can't select variable length
		if (max == min)
			varLengthCheckBox.setSelected(false);			
		else
			varLengthCheckBox.setSelected(true);
			
		// Decimal Spinners not enabled by default
		decStatSpinner.setEnabled(false);
		decFinSpinner.setEnabled(false);
		decOtherSpinner.setEnabled(false);
		
		// Adjust decimal Spinners if required
		if (ovDecimalsCheckBox.isSelected()) {
			
			// With Override Class ticked, a natural account enables the statistical and financial
			// spinners, and any other element enables only the other spinner. Unticked, all three
			// stay disabled.
			if (natAccountCheckBox.isSelected()) {
				
				decStatSpinner.setEnabled(true);
				decFinSpinner.setEnabled(true);
			} else {

				decOtherSpinner.setEnabled(true);
			}
		}

		// Don't change the mask length while the mask itself is being edited
		if (source != null && !source.equals(maskTextField.getDocument()))
			maskTextField.setMaxLength(max);
	}

	/**
	 * All three listener interfaces funnel into setComponentStates and pass the raw source, so it
	 * can tell which control changed.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		
		setComponentStates(actionEvent.getSource());		
	}

	public void stateChanged(ChangeEvent changeEvent) {
		
		setComponentStates(changeEvent.getSource());
	}

	/**
	 * The Document is passed as the source, which is what setComponentStates compares against to
	 * leave the mask limit alone while the mask is being typed.
	 */
	public void removeUpdate(DocumentEvent documentEvent) {
		setComponentStates(documentEvent.getDocument());
	}

	public void insertUpdate(DocumentEvent documentEvent) {
		setComponentStates(documentEvent.getDocument());		
	}

	public void changedUpdate(DocumentEvent documentEvent) {
		setComponentStates(documentEvent.getDocument());		
	}

	
}
