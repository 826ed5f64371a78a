/*
 * Edits the locking settings of one attribute. The controls are a locking switch, a value editor,
 * a multi-select list of class columns, a lock-details switch and a Fund Manager limit switch. The
 * value editor is an element-item combo for type 0 attributes and a check box for type 5. Each
 * control is registered under a numeric id from 100 to 600 with the inner LockingWiredDataModel,
 * which supplies values by id in getObject and applies edits by id in updateObject before
 * forwarding the changed attribute to the outer administration wiring under this panel's id.
 * setAttribute loads an attribute and refreshes the controls, and the refresh turns off change
 * registration on the outer wiring so that filling the controls does not write values back.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredDataModel;
import com.zalvorio.Client.UIComponents.Wiring.AbstractWiredPanel;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class AttributesTemplateLockingPanel extends AbstractWiredPanel implements
        WiredComponent {

    /**
     * Outer administration wiring: it supplies the data model (capital class, project element) and
     * receives every edited attribute, while the panel's own wiring is replaced by
     * LockingWiredDataModel in the constructor.
     */
    private AdministrationWiredDataModel wiring;
    /**
     * Id used when reporting a changed attribute to the outer wiring, also returned as this
     * component's base id.
     */
    private int id;

    /**
     * Attribute being edited; while it is null getObject returns null, updateObject ignores edits
     * and updateComponentFromModel disables every control.
     */
    private Attribute attribute;
    private JCheckBox lockingCheckBox;
    private JCheckBox lockDetailsCheckBox;
    private JCheckBox includeFMCheckBox;
    private SearchableComboBox elementsCombo;
    private JCheckBox booleanCheckBox;
    private JList classColumnsList;
    /**
     * CardLayout holder that switches the value editor between the element combo ("ComboBox") and
     * the boolean check box ("CheckBox").
     */
    private JPanel cards;

    public AttributesTemplateLockingPanel(Application a,
            AdministrationWiredDataModel wiring, int id) {
        super(a, wiring);
        this.id = id;
        this.wiring = wiring;
        // The inner locking model is installed before setupPanel registers the controls, so the
        // ids given there are answered by LockingWiredDataModel rather than by the outer wiring.
        setWiring(new LockingWiredDataModel());
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        setupPanel();

    }

    public void setupPanel() {
        //  create components

        lockingCheckBox = ComponentFactory.createFixedSizeCheckBox(120, 20,
                getApplication().getLocalName("Enable locking"));
        lockingCheckBox.setAlignmentX(LEFT_ALIGNMENT);
        // The ids 100 to 600 given to addWiredComponent are the switch keys in both getObject and
        // updateObject of LockingWiredDataModel, so renumbering one requires changing all three
        // places.
        addWiredComponent(lockingCheckBox, 100);

        lockDetailsCheckBox = ComponentFactory.createFixedSizeCheckBox(120, 20,
                getApplication().getLocalName("Lock details"));
        lockDetailsCheckBox.setAlignmentX(LEFT_ALIGNMENT);
        addWiredComponent(lockDetailsCheckBox, 200);

        includeFMCheckBox = ComponentFactory.createFixedSizeCheckBox(400, 20,
                getApplication().getLocalName(
                        "Include in Fund Manager only if project attribute is specified value"));
        includeFMCheckBox.setAlignmentX(LEFT_ALIGNMENT);
        addWiredComponent(includeFMCheckBox, 600);

        elementsCombo = ComponentFactory.createFixedSizeComboBox(200, 24,
                new Vector());

        int[] widths = { 0, 260 };

        MultiSegmentComboBoxRenderer elementRenderer = new MultiSegmentComboBoxRenderer(
                getApplication(), widths, elementsCombo);
        elementRenderer.setImage(getApplication().getImage(UIConstants.ELEMENT_SMALL));
        elementsCombo.setRenderer(elementRenderer);
        elementsCombo.setMaximumRowCount(15);
        addWiredComponent(elementsCombo, 300);

        Box elementsBox = Box.createHorizontalBox();
        elementsBox.add(elementsCombo);

        booleanCheckBox = ComponentFactory.createFixedSizeCheckBox(220, 24, "");
        addWiredComponent(booleanCheckBox, 400);

        // the value editor switches between the element combo and the boolean check box
        cards = new JPanel(new CardLayout());
        cards.add(elementsBox, "ComboBox");
        cards.add(booleanCheckBox, "CheckBox");

        Box attributeValueBox = Box.createHorizontalBox();
        attributeValueBox.setAlignmentX(LEFT_ALIGNMENT);
        attributeValueBox.add(ComponentFactory.createFixedSizeLabel(getApplication()
                .getLocalName("If value is"), 80, 24, SwingConstants.RIGHT,
                false));
        attributeValueBox.add(Box.createHorizontalStrut(2));
        attributeValueBox.add(cards);

        // Enforces a minimum preferred width of 250 so an empty or narrow column list still shows
        // a usable box; a natural width of 180 becomes 250, while 300 stays 300.
        classColumnsList = new JList(new Vector()) {
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();

                return new Dimension(d.width < 250 ? 250 : d.width, d.height);
            }
        };
        classColumnsList.setCellRenderer(new ListCellRenderer());
        classColumnsList.setVisibleRowCount(15);
        // Multiple selection matches id 500, whose value updateObject handles as a List of class
        // columns.
        classColumnsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.setAlignmentX(LEFT_ALIGNMENT);

        listPanel.setBorder(ComponentFactory.createStandardTitledBorder("Lock Class Columns"));
        listPanel.add(new JScrollPane(classColumnsList), BorderLayout.WEST);

        addWiredComponent(classColumnsList, 500);

        JPanel lockingPanel = new JPanel();
        lockingPanel.setLayout(new BoxLayout(lockingPanel, BoxLayout.Y_AXIS));
        lockingPanel.setAlignmentX(LEFT_ALIGNMENT);
        lockingPanel.add(lockingCheckBox);
        lockingPanel.add(Box.createVerticalStrut(2));
        lockingPanel.add(attributeValueBox);
        lockingPanel.add(Box.createVerticalStrut(2));
        lockingPanel.add(listPanel);
        lockingPanel.add(Box.createVerticalStrut(2));
        lockingPanel.add(lockDetailsCheckBox);
        lockingPanel.add(Box.createVerticalStrut(2));
        // The Fund Manager switch is laid out only when the data model's element type is 1, yet it
        // stays wired and is enabled or disabled together with the other controls.
        if (wiring.getDataModel().getElementType() == 1) {
            lockingPanel.add(includeFMCheckBox);
            lockingPanel.add(Box.createVerticalStrut(2));
        }

        add(lockingPanel, BorderLayout.WEST);
    }

    public void setComponentLists() {
    }

    /**
     * Replaces the edited attribute and refreshes every control; a null attribute clears the
     * editor and disables it.
     */
    public void setAttribute(Attribute a) {
        attribute = a;
        updateComponentFromModel();
    }

    protected void setComponentStates() {
    }

    /**
     * Left empty because edits already reach the attribute immediately through
     * LockingWiredDataModel.updateObject.
     */
    public void updateModelFromComponent() {
    }

    /**
     * Renders class columns with the class-columns icon and every entry in the application's
     * standard font.
     */
    private class ListCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            if (value instanceof ClassColumn) {
                setIcon(getApplication().getImageManager().getImage(UIConstants.CLASS_COLUMNS));
            }

            setFont(getApplication().getStandardFont());

            return this;
        }
    }

    public void updateComponentFromModel() {
        // Suspends change registration so updateObject returns early while the controls are being
        // filled; it is switched back on at the end of this method.
        wiring.registerChange(false);
        // The column list is refilled from the current capital class on every refresh, so it
        // follows changes to the class.
        classColumnsList.setListData(wiring.getDataModel().getCapitalClass()
                .getClassColumns());

        CardLayout cl = (CardLayout) cards.getLayout();

        if (attribute != null && attribute.getType() == 0) {
            Element element = attribute.getRelatedElement();
            //set the element from the project element
            int elementIndex = wiring.getDataModel().getProjectElement()
                    .getElementRelationships().indexOf(element);
            // Uses the instance held in the project element's relationships, found by indexOf; if
            // the related element is absent but relationships exist, the first one is used, e.g.
            // relationships [E1, E2] with related E3 gives E1, and with no relationships the
            // related element itself is kept.
            if (elementIndex >= 0)
                element = wiring.getDataModel().getProjectElement()
                        .getElementRelationships().elementAt(elementIndex);
            else if (wiring.getDataModel().getProjectElement()
                    .getElementRelationships().size() > 0)
                element = wiring.getDataModel().getProjectElement()
                        .getElementRelationships().get(0);

            elementsCombo.setVector(element.getElementItems());

            cl.show(cards, "ComboBox");
        } else if (attribute != null
                && attribute.getType() == 5) {
            // set checkbox
            cl.show(cards, "CheckBox");
        } else {
            // Any other type, or no attribute, empties the combo; the card is left as it was and
            // the controls are disabled below.
            elementsCombo.setVector(new Vector());
        }

        // Pulls values from getObject into each wired control; for id 300 this also normalizes the
        // attribute's lock element item.
        updateWiredComponents();

        // Controls are editable only when the panel itself is enabled and the attribute is of type
        // 0 or 5; the locking switch then stays editable while the dependent controls follow the
        // attribute's locking flag.
        if (!isEnabled()
                || attribute == null
                || (attribute.getType() != 0 && attribute
                        .getType() != 5)) {
            enableComponents(false);
        } else {
            lockingCheckBox.setEnabled(true);
            lockDetailsCheckBox.setEnabled(attribute.isLockingEnabled());
            classColumnsList.setEnabled(attribute.isLockingEnabled());
            elementsCombo.setEnabled(attribute.isLockingEnabled());
            booleanCheckBox.setEnabled(attribute.isLockingEnabled());
            includeFMCheckBox.setEnabled(attribute.isLockingEnabled());
        }

        wiring.registerChange(true);

    }

    public JComponent getBaseComponent() {
        return this;
    }

    public int getBaseComponentId() {
        return id;
    }

    public WiredDataModel getDataModel() {
        return wiring;
    }

    /**
     * Disabling the panel cascades to each child control, and updateComponentFromModel checks
     * isEnabled() before re-enabling any of them.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        enableComponents(enable);
    }

    private void enableComponents(boolean enable) {
        lockingCheckBox.setEnabled(enable);
        lockDetailsCheckBox.setEnabled(enable);
        classColumnsList.setEnabled(enable);
        elementsCombo.setEnabled(enable);
        booleanCheckBox.setEnabled(enable);
        includeFMCheckBox.setEnabled(enable);
    }

    /**
     * Bridges the wired controls and the attribute: getObject supplies control values by id and
     * updateObject applies control edits by id.
     */
    private class LockingWiredDataModel extends AbstractWiredDataModel {

        public void updateObject(int objectId, Object value) {
            // Drops the events fired while updateComponentFromModel fills the controls.
            if (!wiring.isRegisterChange())
                return;

            if (attribute == null)
                return;

            switch (objectId) {
            case 100:
                if (!(value instanceof Boolean))
                    return;
                attribute.setLockingEnabled(((Boolean) value).booleanValue());
                // Toggling the locking switch immediately enables or disables the dependent
                // controls, matching the states set by updateComponentFromModel.
                lockDetailsCheckBox.setEnabled(attribute.isLockingEnabled());
                classColumnsList.setEnabled(attribute.isLockingEnabled());
                elementsCombo.setEnabled(attribute.isLockingEnabled());
                booleanCheckBox.setEnabled(attribute.isLockingEnabled());
                includeFMCheckBox.setEnabled(attribute.isLockingEnabled());
                break;
            case 200:
                if (!(value instanceof Boolean))
                    return;
                attribute.setLockDetails(((Boolean) value).booleanValue());
                break;
            case 300:
                // Combo and check box values apply only to attributes of the matching type; for
                // any other type the value is ignored, but the attribute is still forwarded below.
                if (attribute.getType() == 0) {
                    if (!(value instanceof ElementItem))
                        return;
                    attribute.setLockElementItem((ElementItem) value);
                }
                break;
            case 400:
                if (attribute.getType() == 5) {
                    if (!(value instanceof Boolean))
                        return;
                    attribute.setLockBoolean(((Boolean) value).booleanValue());
                }
                break;
            case 500:
                if (!(value instanceof List))
                    return;

                // Copies into a new list so the attribute does not keep the list object handed
                // over by the control.
                List<ClassColumn> columns = new ArrayList<ClassColumn>();
                columns.addAll((List)value);

                attribute.setLockColumns(columns);
                break;
            case 600:
                if (!(value instanceof Boolean))
                    return;

                attribute.setLimitFM(((Boolean) value).booleanValue());

            }

            // Reached after any handled id or an unknown id, reporting the attribute to the outer
            // wiring; a value of the wrong type returns earlier without reporting.
            wiring.updateObject(AttributesTemplateLockingPanel.this.id, attribute);

        }

        public Object getObject(int objectId) {
            if (attribute == null)
                return null;

            switch (objectId) {
            case 100:
                return new Boolean(attribute.isLockingEnabled());
            case 200:
                return new Boolean(attribute.isLockDetails());
            case 300:
                // Besides supplying the combo value, this resolves the lock item against the
                // resolved element's items and stores it on the attribute: the matching instance
                // if present, else the first item, else the placeholder; e.g. a lock item missing
                // from items [A, B] becomes A.
                if (attribute.getType() == 0) {
                    Element element = attribute.getRelatedElement();
                    int relationIndex = wiring.getDataModel().getProjectElement()
                            .getElementRelationships().indexOf(element);
                    if (relationIndex >= 0)
                        element = wiring.getDataModel().getProjectElement()
                                .getElementRelationships().get(relationIndex);
                    else if (wiring.getDataModel().getProjectElement()
                            .getElementRelationships().size() > 0)
                        element = wiring.getDataModel().getProjectElement()
                                .getElementRelationships().get(0);
                    ElementItem elementItem = attribute.getLockElementItem();
                    int itemIndex = element.getElementItems().indexOf(elementItem);
                    if (itemIndex >= 0)
                        elementItem = element.getElementItems().get(
                                itemIndex);
                    else if (element.getElementItems().size() > 0)
                        elementItem = element.getElementItems().get(0);
                    else
                        elementItem = ElementItem.getPlaceHolder();
                    attribute.setLockElementItem(elementItem);

                    return attribute.getLockElementItem();
                }
                break;
            case 400:
                if (attribute.getType() == 5) {
                    Boolean b = new Boolean(attribute.isLockBoolean());
                    return b;
                }
                break;
            case 500:
                return attribute.getLockColumns();
            case 600:
                return new Boolean(attribute.isLimitFM());

            }

            // Unknown ids, and ids 300 and 400 for an attribute of the other type, yield null.
            return null;
        }

    }
}
