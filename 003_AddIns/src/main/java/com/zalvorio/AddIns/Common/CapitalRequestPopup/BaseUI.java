/*
 * Builds a Swing form for the capital project and plan request popup dialogs from a list of
 * CapitalPopupDescriptors, keeps the dialog's OK button enabled only while the required inputs are
 * filled, and copies the user's choices into a static BaseGenParams. getSetupPanel runs first,
 * through getProjectSetupPanel or getRequestSetupPanel. It adds one labelled row per descriptor to
 * a two-column SpringLayout grid, records each widget in lists and descriptor-keyed TreeMaps, and
 * attaches StateListeners that rerun setComponentStates on every edit. getGenerateParams reads
 * those same collections, so it only gives results after a panel has been built. setEnabled lets
 * callers switch widgets on or off by attribute id, which changes both the OK check and what gets
 * generated.
 */
package com.zalvorio.AddIns.Common.CapitalRequestPopup;

import com.zalvorio.AddIns.Common.CapitalPopupDescriptor;
import com.zalvorio.AddIns.Common.DepartmentSelector;
import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInCapitalProjectUI;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInPlanRequestUI;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.DateTime.DatePicker;
import com.zalvorio.Client.UIComponents.Dialogs.StdDialog;
import com.zalvorio.Client.UIComponents.Table.Editors.CurrencyCellEditor;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectGenParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.ProjectAdmin.CapitalProjectUISetupParams;
import com.zalvorio.ClientServer.Data.CapitalPlan.SystemAdmin.Mapping;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNode;
import com.zalvorio.ClientServer.Data.ModelAdmin.TreeNodes.TreeNodeContainer;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.TreeLevel;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestGenParams;
import com.zalvorio.ClientServer.Data.Requests.RequestAdmin.RequestUISetupParams;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.SpringUtilities;
import com.zalvorio.ClientServer.Utilities.TreeUtilities;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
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
import javax.swing.text.MaskFormatter;

/**
 * One panel builder serves both add-in interfaces; subclasses only supply the description label
 * key through getDescriptionLabel.
 */
public abstract class BaseUI implements AddInCapitalProjectUI, AddInPlanRequestUI {
	// common for Requests and Projects
	protected static BaseGenParams genParams = new BaseGenParams();

	/**
	 * Assigned in getSetupPanel; null until a panel has been built.
	 */
	private BaseUISetupParams setupParams; // passed from project/request dialog
	private Application application;
	/**
	 * Created by createDescription once per getSetupPanel call; setComponentStates and
	 * getGenerateParams dereference it, so it must exist before either runs.
	 */
	private LimitedTextField description;
	private JLabel descriptionLabel;
	/**
	 * Holds the same selectors as treesSelectorsd; this list drives listeners, the OK check and
	 * the tree-node map in genParams.
	 */
	private List<DepartmentSelector> treesSelectors =
			new ArrayList<DepartmentSelector>(); // tree selectors
	/**
	 * Holds the same combo boxes as elementItemSelectorsd, in creation order.
	 */
	private List<SearchableComboBox> elementItemSelectors =
			new ArrayList<SearchableComboBox>(); // element items
	/**
	 * Holds plain and masked text fields (type 4) as well as formatted numeric fields (type 2 with
	 * decimals); getGenerateParams tells them apart by attribute type. A TreeMap without a
	 * comparator needs CapitalPopupDescriptor to be Comparable, and two descriptors that compare
	 * equal would share one entry.
	 */
	private TreeMap<CapitalPopupDescriptor, JTextField> textFields =
			new TreeMap<CapitalPopupDescriptor, JTextField>();
	private TreeMap<CapitalPopupDescriptor, DatePicker> datePickers =
			new TreeMap<CapitalPopupDescriptor, DatePicker>();
	private TreeMap<CapitalPopupDescriptor, JSpinner> spinners =
			new TreeMap<CapitalPopupDescriptor, JSpinner>();
	private TreeMap<CapitalPopupDescriptor, JCheckBox> checkBoxes =
			new TreeMap<CapitalPopupDescriptor, JCheckBox>();
	/**
	 * Maps each full-tree descriptor to its selector, so getGenerateParams can write the selected
	 * node back into that descriptor.
	 */
	private TreeMap<CapitalPopupDescriptor, DepartmentSelector> treesSelectorsd =
			new TreeMap<CapitalPopupDescriptor, DepartmentSelector>();
	private TreeMap<CapitalPopupDescriptor, SearchableComboBox> elementItemSelectorsd =
			new TreeMap<CapitalPopupDescriptor, SearchableComboBox>();
	/**
	 * The dialog's own OK button, taken in getSetupPanel and toggled by setComponentStates.
	 */
	private JButton okButton;

	////////////////////////////////////////////////////////
	//	  AddInCapitalProjectUI implementation
	////////////////////////////////////////////////////////

	public CapitalProjectUISetupParams getProjectSetupParameters(Application application, CapitalProjectUISetupParams initParams) {
		return null;
	}

	/**
	 * A form is built only from BaseUISetupParams; for any other or null params this returns an
	 * empty SpringLayout panel and disables OK, so the dialog cannot be confirmed.
	 */
	public JPanel getProjectSetupPanel(Application application, CapitalProjectUISetupParams setupParams,
															Element projectElement, Mapping mapping, StdDialog dlg) {
		JPanel panel = new JPanel(new SpringLayout());
		if (setupParams != null && setupParams instanceof BaseUISetupParams)
				panel = getSetupPanel(application, (BaseUISetupParams) setupParams, projectElement, mapping, dlg);
		else
				dlg.getOkButton().setEnabled(false);
		return panel;
	}

	/**
	 * Returns null; no element item is produced here.
	 */
	public ElementItem getProjectElementItem(Application application, CapitalProjectGenParams cpgp) {
		return null;
	}

	/**
	 * Delegates to the shared getGenerateParams, so it returns null whenever a numeric field fails
	 * to commit.
	 */
	public CapitalProjectGenParams getProjectGenerateParams() {
		return getGenerateParams();
	}

	////////////////////////////////////////////////////////
	//	  AddInPlanRequestUI implementation
	////////////////////////////////////////////////////////

	
	public RequestUISetupParams getRequestSetupParameters(Application application, RequestUISetupParams setupParams) {
		return null;
	}

	/**
	 * Same gate as getProjectSetupPanel: non-BaseUISetupParams input yields an empty panel and a
	 * disabled OK button.
	 */
	public JPanel getRequestSetupPanel(Application application, RequestUISetupParams setupParams,
															Element projectElement, Mapping mapping, StdDialog dlg) {
		JPanel panel = new JPanel(new SpringLayout());
		if (setupParams != null && setupParams instanceof BaseUISetupParams)
				panel = getSetupPanel(application, (BaseUISetupParams) setupParams, projectElement, mapping, dlg);
		else
				dlg.getOkButton().setEnabled(false);
		return panel;
	}

	public ElementItem getRequestElementItem(Application application, RequestGenParams rgp) {
		return null;
	}

	/**
	 * Same shared result as getProjectGenerateParams, including null on a failed numeric commit.
	 */
	public RequestGenParams getRequestGenerateParams() {
		return getGenerateParams();
	}
	
	////////////////////////////////////////////////////////
	//	  common methods
	////////////////////////////////////////////////////////
	
	protected JPanel getSetupPanel(Application application, BaseUISetupParams setupParams,
																		Element projectElement, Mapping mapping, StdDialog dlg) {
		// The application is stored first because createDescription calls
		// application.getLocalName.
		this.application = application;
		this.setupParams = setupParams;
		JPanel panel = new JPanel(new SpringLayout());
		// After the OK button is kept for setComponentStates, the shared genParams is reset to a
		// new Element carrying only this project's element id and an empty name, so nothing from a
		// previous opening carries over.
		okButton = dlg.getOkButton();
		// ensure genParams is initialized
		genParams.setProjectElement(new Element(projectElement.getElementId()));
		genParams.setProjectName("");
		// The flag is switched on the first time a panel is built and stays on for the life of the
		// static object.
		if (!genParams.isInitialized()) {
			// first time the dialog is opened since program was started
			genParams.setInitialized(true);
		}
		// Guarantees exactly one description row: before the first descriptor flagged
		// placeDescriptionBefore, otherwise after the first flagged placeDescriptionAfter,
		// otherwise at the end. Example: descriptors A, B (after), C gives the rows A, B,
		// description, C.
		boolean descriptionCreated = false;
		// Each descriptor that matches a branch adds a label and a field, plus two spacers when
		// breakAfter is set, so the component count stays even for makeCompactGrid. Type 1 goes to
		// the tree selector branch or to the element-item branch depending on
		// isShowSingleTreeLevel, never both.
		for (CapitalPopupDescriptor descr : setupParams.getDescriptors()) {
			if (descr.isPlaceDescriptionBefore() && !descriptionCreated) {
				descriptionCreated = true;
				createDescription(panel);
			}
			Attribute attribute = descr.getAttribute();
			// DatePicker
			if (attribute.getType() == 3) {
				// Type 3 attributes get a 150x22 date picker.
				DatePicker datePicker = new DatePicker(application);
				ComponentFactory.createFixedSizeComponent(150, 22, datePicker);
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(),
						160, 22, SwingConstants.RIGHT, false));
				panel.add(ComponentFactory.createLeftBox(datePicker));
				datePickers.put(descr, datePicker);
				// One 10x10 rigid area per column forms an empty grid row as a visual break.
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}
			// checkbox
			if (attribute.getType() == 5) {
				// Type 5 attributes get a checkbox whose initial state comes from the descriptor's
				// default boolean.
				JCheckBox checkBox = new JCheckBox();
				checkBox.setSelected(descr.getDefaultBoolean());
				ComponentFactory.createFixedSizeComponent(22, 22, checkBox);
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(),
						160, 22, SwingConstants.RIGHT, false));
				panel.add(ComponentFactory.createLeftBox(checkBox));
				checkBoxes.put(descr, checkBox);
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}
			// numeric
			if (attribute.getType() == 2) {
				// Negative decimal counts are treated as 0. Zero decimals give an integer spinner;
				// anything else gives a formatted currency field.
				int nodecimals = (attribute.getNoDecimals() < 0 ? 0 : attribute.getNoDecimals());
				if (nodecimals == 0) {
					// create spinner for rounded values
					int min = attribute.getLowerLimit(), max = attribute.getUpperLimit();
					// The default is truncated toward zero and then clamped, e.g. limits 1..10
					// with default 12.7 gives 12 and then 10. SpinnerNumberModel throws
					// IllegalArgumentException unless min <= value <= max, so the lower limit must
					// not exceed the upper one.
					int def = (int) (descr.getDefaultValue());
					if (def < min) def = min;
					if (def > max) def = max;
					SpinnerNumberModel spinnerModel = new SpinnerNumberModel(def, min, max, 1);
					JSpinner spinner = new JSpinner(spinnerModel);
					spinner.setFont(new Font("SansSerif", Font.PLAIN, 11));
					panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(),
							160, 22, SwingConstants.RIGHT, false));
					// A width of zero or less falls back to 60 pixels.
					panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(
							descr.getWidth() <= 0 ? 60 : descr.getWidth(), 22, spinner)));
					spinners.put(descr, spinner);
				} else {
					// The editor's text field is cast to JFormattedTextField; the default is
					// rounded to nodecimals places by CommonUtilities.round before it is set, and
					// the field defaults to 120 pixels wide.
					CurrencyCellEditor editor = new CurrencyCellEditor(getApplication(), nodecimals);
					editor.setHorizontalAlignment(SwingConstants.LEFT);
					JFormattedTextField textField = (JFormattedTextField) editor.getTextField();
					panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(),
							160, 22, SwingConstants.RIGHT, false));
					panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(
							descr.getWidth() <= 0 ? 120 : descr.getWidth(), 22, textField)));
					double number = CommonUtilities.round(descr.getDefaultValue(), nodecimals);
					textField.setValue(Double.valueOf(number));
					textFields.put(descr, textField);
				}
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}
			// textField
			if (attribute.getType() == 4) {
				JTextField textField;
				// A null or blank mask gives a plain field capped at 250 characters. An invalid
				// mask makes MaskFormatter throw, and the catch falls back to the same plain
				// field.
				if (attribute.getMask() == null || attribute.getMask().trim().length() == 0) {
					textField = new LimitedTextField(0);
					((LimitedTextField) textField).setMaxChars(250);
				} else {
					try {
						MaskFormatter mf = new MaskFormatter(attribute.getMask().trim());
						final JTextField tField = new JFormattedTextField(mf);
						// The caret is moved to the start on focus so typing fills the mask from
						// its first position.
						tField.addFocusListener(new FocusListener() {
							public void focusGained(FocusEvent e) {
								tField.setCaretPosition(0);
							}
							public void focusLost(FocusEvent e) {
							}
						});
						textField = tField;
					} catch (Exception ex) {
						textField = new LimitedTextField(0);
						((LimitedTextField) textField).setMaxChars(250);
					}
				}
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(),
						160, 22, SwingConstants.RIGHT, false));
				panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(
						descr.getWidth() <= 0 ? 260 : descr.getWidth(), 22, textField)));
				// A default is applied only when non-null; a 260-pixel width is used when the
				// descriptor's width is zero or less.
				if (descr.getDefaultString() != null) textField.setText(descr.getDefaultString());
				textFields.put(descr, textField);
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}

			// tree selectors
			if (attribute.getType() == 1 && !descr.isShowSingleTreeLevel()) {
				// Full-tree selector: the third argument is true when expandToLevel is zero or
				// less, and nodes are expanded only when expandToLevel is zero or more.
				DepartmentSelector selector =
						new DepartmentSelector(application, descr.getTree(), descr.getExpandToLevel() <= 0);
				if (descr.getExpandToLevel() >= 0)
					selector.getTreeDiagram().expandNodesToLevel(
							new TreeLevel(descr.getTree(), descr.getExpandToLevel()));
				// Maps the descriptor level to the allowed level: -99 becomes the tree's level
				// count, other negatives become -1, values of 100 or more become 100, and the rest
				// pass through. Example: a 4-level tree gives -99 → 4, -5 → -1, 150 → 100.
				if (descr.getTreeLevelNo() == -99)
					selector.setAllowedLevelNo(descr.getTree().getLevels().size());
				else if (descr.getTreeLevelNo() < 0)
					selector.setAllowedLevelNo(-1);
				else if (descr.getTreeLevelNo() >= 100)
					selector.setAllowedLevelNo(100);
				else
					selector.setAllowedLevelNo(descr.getTreeLevelNo());
				selector.getDepartmentTreeCombo().setWidePopup(true);
				selector.getDepartmentTreeCombo().setPopupWidth(500);
				// The attribute id is the key that StateListener and setEnabled's exceptIds use
				// for this selector.
				selector.setId(attribute.getId());
				treesSelectorsd.put(descr, selector);
				// Tree combos are 25 pixels high, while most other rows are 22.
				ComponentFactory.createFixedSizeComponent(
						descr.getWidth() <= 0 ? 260 : descr.getWidth(), 25, selector.getDepartmentTreeCombo());
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(),
						160, 25, SwingConstants.RIGHT, false));
				panel.add(ComponentFactory.createLeftBox(selector.getDepartmentTreeCombo()));
				getTreesSelectors().add(selector);
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}

			// element items selectors
			if (attribute.getType() == 0 ||
					(descr.isShowSingleTreeLevel() && attribute.getType() == 1)) {
				// create a selector for Element Items
				int h = 22;
				// Single-tree-level mode builds a synthetic Element from that level's nodes and
				// stores it in the descriptor, replacing whatever element it held before.
				if (descr.isShowSingleTreeLevel() && attribute.getType() == 1) {
					h = 25;
					// create the element
					Element element = new Element(attribute.getDescription());
					descr.setElement(element);
					// adapt mask and length of nodeIds
					TreeLevel tl = new TreeLevel(descr.getTree(), descr.getTreeLevelNo());
					// indexOf depends on TreeLevel equality to find the level built from the tree
					// and level number; when it is not found (-1), the element keeps its default
					// mask and lengths.
					int i = descr.getTree().getLevels().indexOf(tl);
					if (i >= 0) {
						TreeLevel treeLevel = descr.getTree().getLevels().get(i);
						// Levels with node ids copy the mask, and both max and min length are set
						// from getNodeIdMinLength; other levels hide the id segment.
						if (treeLevel.isNodeId()) {
							element.setMask(treeLevel.getMask());
							element.setMaxLength(treeLevel.getNodeIdMinLength());
							element.setMinLength(treeLevel.getNodeIdMinLength());
						} else descr.setShowElementItemIds(false); // show just the description
					}
					// add the nodes of the selected tree level
					for (TreeNodeContainer tnc : TreeUtilities.getChildNodeContainers(descr.getTree().getRoot())) {
						// Only nodes on the chosen level are kept. Each is wrapped in a
						// TreeNodeContainerElementItem so getGenerateParams can recover the tree
						// node from the selection.
						TreeNode tn = tnc.getTreeNode();
						if (tn.getLevelNo() != descr.getTreeLevelNo()) continue;
						TreeNodeContainerElementItem ei =
								new TreeNodeContainerElementItem(element, tn.getNodeId(), tnc, tn.getNodeDescription());
						element.getElementItems().add(ei);
					}
				}
				// A copy, so inserting the placeholder does not touch the element's own item list.
				Vector<ElementItem> items = new Vector<ElementItem>(descr.getElement().getElementItems());
				// When there is no default, or the default is absent from the list, a "<Select>"
				// placeholder with a two-space id goes in at index 0. setComponentStates detects
				// it by equals against an identically built item.
				if (descr.getDefaultSelectedItem() == null || !items.contains(descr.getDefaultSelectedItem())) {
					Element selectElement = new Element("");
					ElementItem selectItem = new ElementItem(selectElement, "  ");
					selectItem.setElementItemDescription(application.getLocalName("<Select>"));
					items.add(0, selectItem);
				}
				SearchableComboBox comboBox =
						ComponentFactory.createFixedSizeComboBox(descr.getWidth() <= 0 ? 260 : descr.getWidth(), h, items);
				// The default widths hide the id column; when ids are shown, widths are computed
				// from the element using the standard font.
				int[] widths = new int[] { 0, 280 };
				if (descr.isShowElementItemIds())
					widths = CommonUtilitiesClient.getCellWidthsElementItems(descr.getElement(),
							Application.getStandardFont());
				MultiSegmentComboBoxRenderer comboBoxRenderer =
						new MultiSegmentComboBoxRenderer(application, widths, comboBox);
				comboBoxRenderer.setImage(application.getImage(UIConstants.ELEMENT_SMALL));
				if (attribute.getType() == 1)
					comboBoxRenderer.setImage(application.getImage(UIConstants.TREE_REGULAR_NODE));
				comboBox.setRenderer(comboBoxRenderer);
				// Index 0 is the placeholder when one was inserted, otherwise the first real item;
				// a default found in the list then overrides it below.
				comboBox.setSelectedIndex(0);
				comboBox.setMaximumRowCount(12);
				comboBox.setId(attribute.getId());
				elementItemSelectorsd.put(descr, comboBox);
				if (descr.getDefaultSelectedItem() != null && items.contains(descr.getDefaultSelectedItem()))
					comboBox.setSelectedItem(descr.getDefaultSelectedItem());
				panel.add(ComponentFactory.createFixedSizeLabel(attribute.getDescription(),
						160, h, SwingConstants.RIGHT, false));
				panel.add(ComponentFactory.createLeftBox(comboBox));
				getElementItemSelectors().add(comboBox);
				if (descr.isBreakAfter()) {
					panel.add(ComponentFactory.createRA(10, 10));
					panel.add(ComponentFactory.createRA(10, 10));
				}
			}

			// just add the description
			if (descr.isPlaceDescriptionAfter() && !descriptionCreated) {
				descriptionCreated = true;
				createDescription(panel);
			}
		}
		// just add the description
		if (!descriptionCreated) {
			createDescription(panel);
		}

		// Rows are the component count halved, in two columns, with 2-pixel offsets and padding;
		// an odd count would misalign the grid.
		SpringUtilities.makeCompactGrid(panel, panel.getComponentCount() / 2, 2, 2, 2, 2, 2);

		// create listeners
		getDescription().getDocument().addDocumentListener(new StateListener("desc"));
		// Listeners are attached only after every widget and default is in place, so building the
		// panel and setting defaults does not trigger setComponentStates early.
		for (DepartmentSelector selector : getTreesSelectors())
			selector.getDepartmentTreeCombo().addActionListener(new StateListener(selector.getId()));
		for (SearchableComboBox comboBox : getElementItemSelectors())
			comboBox.addActionListener(new StateListener(comboBox.getId()));
		for (CapitalPopupDescriptor popd : textFields.keySet()) {
			JTextField tf = textFields.get(popd);
			if (tf == null)
				continue;
			tf.getDocument().addDocumentListener(new StateListener(popd.getAttribute().getId()));
		}
		for (CapitalPopupDescriptor popd : datePickers.keySet()) {
			DatePicker dp = datePickers.get(popd);
			if (dp == null)
				continue;
			// Date changes are observed through the picker's inner spinner.
			dp.getSpinner().addChangeListener(new StateListener(popd.getAttribute().getId()));
		}
		for (CapitalPopupDescriptor popd : spinners.keySet()) {
			JSpinner sp = spinners.get(popd);
			if (sp == null)
				continue;
			sp.addChangeListener(new StateListener(popd.getAttribute().getId()));
		}
		for (CapitalPopupDescriptor popd : checkBoxes.keySet()) {
			JCheckBox cb = checkBoxes.get(popd);
			if (cb == null)
				continue;
			cb.addActionListener(new StateListener(popd.getAttribute().getId()));
		}

		// states of components
		setComponentStates("");
		
		// setComponentStates has already run on the defaults, so an empty description or a
		// placeholder selection leaves OK disabled from the start.
		return panel;
	}
	
	/**
	 * Returns a key that createDescription passes through application.getLocalName for the
	 * description row's label.
	 */
	protected abstract String getDescriptionLabel();
	
	/**
	 * Valid only after createDescription has created the label.
	 */
	protected void setDescriptionLabel(String label) {
		descriptionLabel.setText(label);
	}

	/**
	 * The description is a 350-pixel field capped at 250 characters; its trimmed text becomes the
	 * project name in genParams.
	 */
	protected void createDescription(JPanel panel) {
		description = new LimitedTextField(0);
		getDescription().setMaxChars(250);
		descriptionLabel = ComponentFactory.createFixedSizeLabel(
				application.getLocalName(getDescriptionLabel()),
				160, 22, SwingConstants.RIGHT, false);
		panel.add(descriptionLabel);
		panel.add(ComponentFactory.createLeftBox(ComponentFactory.createFixedSizeComponent(350,
				22, getDescription())));
	}

	/**
	 * Refills the shared genParams from enabled widgets only, so disabled widgets leave their
	 * values out. Descriptor values are written into the setup descriptors themselves, and those
	 * same objects are added to genParams. Returns null if a formatted numeric field cannot
	 * commit, leaving genParams partly filled.
	 */
	protected BaseGenParams getGenerateParams() {
		// fill genParams
		String name = getDescription().getText().trim();
		genParams.setProjectName(name);
		// macro Controls
		genParams.getTreeNodes().clear();
		// Tree nodes are keyed by their tree, so a later selector on the same tree overwrites an
		// earlier one; single-level combos below write into the same map.
		for (DepartmentSelector selector : getTreesSelectors()) {
			if (!selector.getDepartmentTreeCombo().isEnabled() ||
					selector.getSelectedItem() == null) continue;
			genParams.getTreeNodes().put(selector.getSelectedItem().getTreeNode().getTree(),
					selector.getSelectedItem());
		}
		genParams.getElementItems().clear();
		for (SearchableComboBox comboBox : getElementItemSelectors()) {
			if (!comboBox.isEnabled()) continue;
			ElementItem item = (ElementItem) comboBox.getSelectedItem();
			// Items from single-tree-level combos count as tree nodes rather than element items.
			if (item instanceof TreeNodeContainerElementItem) {
				TreeNodeContainer tnc = ((TreeNodeContainerElementItem) item).getTreeNodeContainer();
				genParams.getTreeNodes().put(tnc.getTreeNode().getTree(), tnc);
				continue;
			}
			genParams.getElementItems().put(item.getElement(), item);
		}
		// local Controls
		// these are stored in genParams.descriptors
		genParams.getDescriptors().clear();
		// textFields
		for (CapitalPopupDescriptor popd : textFields.keySet()) {
			// Type 4 fields store their raw text; the other text fields are formatted numeric
			// fields whose edits must commit first.
			JTextField tf = textFields.get(popd);
			if (!tf.isEnabled()) continue;
			if (popd.getAttribute().getType() == 4) {
				popd.setSelectedString(tf.getText());
			} else if (tf instanceof JFormattedTextField) {
				JFormattedTextField formattedTextField = (JFormattedTextField) tf;
				try { formattedTextField.commitEdit(); }
				catch (Exception ex) {
					return null;
				}
				Object o = formattedTextField.getValue();
				if (o != null && o instanceof Number) {
					double number = ((Number) o).doubleValue();
					// Rounds to the attribute's raw getNoDecimals value, which, unlike panel
					// building, is not clamped at zero here.
					number = CommonUtilities.round(number, popd.getAttribute().getNoDecimals());
					popd.setSelectedValue(number);
				}
			}
			genParams.getDescriptors().add(popd);
		}
		// datePickers
		for (CapitalPopupDescriptor popd : datePickers.keySet()) {
			DatePicker dp = datePickers.get(popd);
			if (!dp.isEnabled()) continue;
			popd.setSelectedDate(dp.getDate());
			genParams.getDescriptors().add(popd);
		}
		// spinners
		for (CapitalPopupDescriptor popd : spinners.keySet()) {
			JSpinner sp = spinners.get(popd);
			if (!sp.isEnabled()) continue;
			// The spinner's Number is stored as a double; a non-numeric value leaves the previous
			// selection in the descriptor.
			Object o = sp.getValue();
			if (o != null && o instanceof Number) {
				double number = ((Number) o).doubleValue();
				popd.setSelectedValue(number);
			}
			genParams.getDescriptors().add(popd);
		}
		// checkBoxes
		for (CapitalPopupDescriptor popd : checkBoxes.keySet()) {
			JCheckBox cb = checkBoxes.get(popd);
			if (!cb.isEnabled()) continue;
			popd.setSelectedBoolean(cb.isSelected());
			genParams.getDescriptors().add(popd);
		}
		// treesSelectors
		for (CapitalPopupDescriptor popd : treesSelectorsd.keySet()) {
			DepartmentSelector selector = treesSelectorsd.get(popd);
			if (!selector.getDepartmentTreeCombo().isEnabled()) continue;
			// The selected node may be null when nothing is chosen in the tree.
			popd.setSelectedTreeNode(selector.getSelectedItem());
			genParams.getDescriptors().add(popd);
		}
		// MultiSegmentElementItem comboBoxes
		for (CapitalPopupDescriptor popd : elementItemSelectorsd.keySet()) {
			SearchableComboBox comboBox = elementItemSelectorsd.get(popd);
			if (!comboBox.isEnabled()) continue;
			ElementItem item = (ElementItem) comboBox.getSelectedItem();
			// For tree-level combos both the item and its tree node container are recorded.
			popd.setSelectedItem(item);
			if (item instanceof TreeNodeContainerElementItem) {
				TreeNodeContainer tnc = ((TreeNodeContainerElementItem) item).getTreeNodeContainer();
				popd.setSelectedTreeNode(tnc);
			}
			genParams.getDescriptors().add(popd);
		}
		return genParams;
	}
	
	/**
	 * Starts with OK enabled and disables it on any unmet requirement among enabled widgets. Date
	 * pickers and checkboxes never block OK.
	 */
	protected void setComponentStates(String id) {
		// default values - all tree-, Element, etc. descriptors must be selected
		getOkButton().setEnabled(true);
		for (DepartmentSelector treeSelector : getTreesSelectors()) {
			if (treeSelector.getDepartmentTreeCombo().isEnabled())
				if (treeSelector.getTreeDiagram().getSelectionCount() == 0)
					getOkButton().setEnabled(false);
		}
		// Built the same way as the placeholder in getSetupPanel, so equals identifies a combo
		// still on "<Select>".
		ElementItem selectItem = new ElementItem(new Element(""), "  ");
		for (SearchableComboBox combo : getElementItemSelectors()) {
			if (!combo.isEnabled()) continue;
			ElementItem selectedItem = (ElementItem) combo.getSelectedItem();
			if (selectedItem == null || selectedItem.equals(selectItem)) getOkButton().setEnabled(false);
		}
		for (JTextField tf : textFields.values()) {
			if (!tf.isEnabled()) continue;
			// Every enabled text field, numeric ones included, must contain non-blank text.
			if (tf.getText().trim().length() == 0) okButton.setEnabled(false);
		}
		for (JSpinner sp : spinners.values()) {
			if (!sp.isEnabled()) continue;
			// Spinners pass when they hold a value whose text is non-blank.
			if (sp.getValue() != null && sp.getValue().toString().trim().length() != 0) continue;
			okButton.setEnabled(false);
		}
		// The description is always required, whatever its position in the form.
		if (getDescription().getText().trim().length() == 0)
			getOkButton().setEnabled(false);
	}



	/**
	 * A single class serves document, action and change events; every event reruns the full OK
	 * check with this widget's id.
	 */
	private class StateListener implements ActionListener, DocumentListener, ChangeListener {

		/**
		 * The attribute id of the watched widget, or "desc" for the description field.
		 */
		private String id = "";

		public StateListener(String id) {
			this.id = id;
		}

		public void removeUpdate(DocumentEvent e) {
			setComponentStates(id);
		}

		public void insertUpdate(DocumentEvent e) {
			setComponentStates(id);
		}

		public void changedUpdate(DocumentEvent e) {
			setComponentStates(id);
		}

		public void actionPerformed(ActionEvent e) {
			setComponentStates(id);
		}

		public void stateChanged(ChangeEvent e) {
			setComponentStates(id);
		}

	}

	/**
	 * Null until createDescription has run.
	 */
	public LimitedTextField getDescription() {
		return description;
	}

	/**
	 * Returns the live list, so changes made by callers affect the OK check and generation.
	 */
	public List<DepartmentSelector> getTreesSelectors() {
		return treesSelectors;
	}

	public List<SearchableComboBox> getElementItemSelectors() {
		return elementItemSelectors;
	}

	public JButton getOkButton() {
		return okButton;
	}

	public Application getApplication() {
		return application;
	}

	public BaseUISetupParams getSetupParams() {
		return setupParams;
	}

	/**
	 * The live map, including formatted numeric fields as well as text fields.
	 */
	public TreeMap<CapitalPopupDescriptor, JTextField> getTextFields() {
		return textFields;
	}

	public TreeMap<CapitalPopupDescriptor, DatePicker> getDatePickers() {
		return datePickers;
	}

	public TreeMap<CapitalPopupDescriptor, JSpinner> getSpinners() {
		return spinners;
	}

	public TreeMap<CapitalPopupDescriptor, JCheckBox> getCheckBoxes() {
		return checkBoxes;
	}

	/**
	 * Applies the state to every widget except the description, which setEnabled never touches.
	 */
	public void setEnabled(boolean state) {
		setEnabled(state, null);
	}

	/**
	 * exceptIds are matched against selector ids, combo ids and descriptor attribute ids, all
	 * taken from attribute.getId. A disabled widget drops out of both setComponentStates and
	 * getGenerateParams.
	 */
	public void setEnabled(boolean state, List<String> exceptIds) {
		// trees
		for (DepartmentSelector selector : treesSelectors) {
			if (exceptIds != null && exceptIds.contains(selector.getId())) continue;
			selector.getDepartmentTreeCombo().setEnabled(state);
		}
		// elementItems and treeNodes
		for (SearchableComboBox comboBox : elementItemSelectors) {
			if (exceptIds != null && exceptIds.contains(comboBox.getId())) continue;
			comboBox.setEnabled(state);
		}
		// others
		List<TreeMap<CapitalPopupDescriptor, ? extends JComponent>> list =
				new ArrayList<TreeMap<CapitalPopupDescriptor, ? extends JComponent>>();
		// The remaining widget maps are handled together, since only setEnabled from JComponent is
		// needed.
		list.add(checkBoxes);
		list.add(textFields);
		list.add(datePickers);
		list.add(spinners);
		for (TreeMap<CapitalPopupDescriptor, ? extends JComponent> map : list) {
			for (CapitalPopupDescriptor d : map.keySet()) {
				if (exceptIds != null && exceptIds.contains(d.getAttribute().getId())) continue;
				// Each map entry is looked up by its key, so every entry gets the new state unless
				// its id is excepted.
				map.get(d).setEnabled(state);
			}
		}
	}
	
}
