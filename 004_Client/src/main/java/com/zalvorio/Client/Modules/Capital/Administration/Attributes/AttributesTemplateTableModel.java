/*
 * Drives the attributes template grid: each populated row is one Attribute from the held
 * Attributes list, and blank rows are padded below it. Through the wired data model,
 * updateComponentFromModel pulls in the Attributes object and the project element's element and
 * tree relationships. Edits, deletes and moves push the list back with updateModelFromComponent.
 * isCellEditable and the per-column editors decide which of the 13 columns apply to each attribute
 * type. Id, type and relation edits, and row selections, are reported to the panel through
 * rowObjectChanged. Move up and move down toolbar buttons reorder rows, and resequence keeps each
 * seqNo equal to its list position after every structural change.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Attributes;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Interfaces.ComponentState;
import com.zalvorio.Client.Modules.Capital.Administration.AdministrationWiredDataModel;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.LocalId;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.KeyedRowEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.NumberSpinnerCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Text.LimitedTextField;
import com.zalvorio.Client.UIComponents.Text.MaskInputTextField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attribute;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.AttributeGroup;
import com.zalvorio.ClientServer.Data.CapitalPlan.ModelAdmin.Attributes;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Trees.Tree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AttributesTemplateTableModel extends BaseTableModel implements WiredComponent, ActionListener
{
    private AdministrationWiredDataModel wiredModel;
    /**
     * Default instance used until updateComponentFromModel finds an Attributes object in the wired
     * model.
     */
    private Attributes attributes = new Attributes();
    /**
     * Wired-component id; it is the key under which the attribute list is read from and written to
     * the wired model.
     */
    private int id;
    private ComponentState attributesTemplatePanel;
    private boolean editable = true;
    private JButton moveUp, moveDown;
    /**
     * Choices for the Type column; the LocalId ids are the attribute type codes that
     * isCellEditable, getValueAt and setValueAt switch on.
     */
    private Vector<LocalId> types = new Vector();
    private Vector<Element> elements = new Vector();
    private Vector<Tree> trees = new Vector();
    /**
     * These two combos are shared by the column 3 editors, and updateComponentFromModel swaps
     * their contents, so already-built editors offer the current relationships.
     */
    private SearchableComboBox treesCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector<Tree>());
    private SearchableComboBox elementsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector<Element>());

    public AttributesTemplateTableModel(Application application, AdministrationWiredDataModel wiredModel, int id, ComponentState attributesTemplatePanel)
    {
        super(application);
        this.wiredModel = wiredModel;
        this.id = id;
        this.attributesTemplatePanel = attributesTemplatePanel;
        // List order is display order, so Text (id 4) appears before Date (id 3).
        types.add(new LocalId(application, 0, "Element"));
        types.add(new LocalId(application, 1, "Tree"));
        types.add(new LocalId(application, 2, "Numeric"));
        types.add(new LocalId(application, 4, "Text"));
        types.add(new LocalId(application, 3, "Date"));
        types.add(new LocalId(application, 5, "Yes / No"));
    }

    public List<Attribute> getAttributes()
    {
        return attributes.getAttributes();
    }

    public void setAttributes(Attributes attributes)
    {
        this.attributes = attributes;
    }

    public void updateModelFromComponent()
    {
        // Writes the current attribute list under this component's id; every row edit, delete and
        // move goes through here.
        wiredModel.updateObject(getBaseComponentId(), getAttributes());
    }

    public void updateComponentFromModel()
    {
        // The held list is replaced only when the stored object is an Attributes; otherwise the
        // current list stays, but the relationships below are reloaded in either case.
        Object o = wiredModel.getObject(getBaseComponentId());
        if (o instanceof Attributes)
        {
            setAttributes((Attributes)o);
        }
        elements = wiredModel.getDataModel().getProjectElement().getElementRelationships();
        trees = wiredModel.getDataModel().getProjectElement().getTreeRelationships();
        elementsCombo.setVector(elements);
        treesCombo.setVector(trees);
        // A full data change is fired because both the rows and the column 3 choices may have
        // changed.
        fireTableDataChanged();
    }

    public int getBaseComponentId()
    {
        return id;
    }

    public JComponent getBaseComponent()
    {
        return getBaseTable();
    }

    public WiredDataModel getDataModel()
    {
        return wiredModel;
    }

    public int getPopulatedRowCount()
    {
        return getAttributes().size();
    }

    public int getRowCount()
    {
        // For example, 10 attributes give max(30, 15) = 30 rows and 28 give 33; the padding rows
        // have no Attribute, so getValueAt returns null for them and setValueAt ignores them.
        return Math.max(30, getPopulatedRowCount() + 5);    // add some blank lines
    }

    public int getColumnCount()
    {
        // Must match the 0 to 12 cases handled by the name, width, renderer, editor, value and
        // edit switches.
        return 13;
    }

    public int getPreferredColumnWidth(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return 40;
            case 1:
                return 150;
            case 2:
                return 50;
            case 3:
                return 120;
            case 4:
                return 40;
            case 5:
                return 40;
            case 6:
                return 40;
            case 7:
                return 100;
            case 8:
                return 40;
            case 9:
                return 40;
            case 10:
                return 40;
            case 11:
                return 40;
            case 12:
                return 100;
            default:
                return 40;
        }
    }

    public String getColumnName(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return getApplication().getLocalName("ID");
            case 1:
                return getApplication().getLocalName("Description");
            case 2:
                return getApplication().getLocalName("Type");
            case 3:
                return getApplication().getLocalName("Element /\nTree");
            case 4:
                return getApplication().getLocalName("No.\nDecimals");
            case 5:
                return getApplication().getLocalName("Low");
            case 6:
                return getApplication().getLocalName("High");
            case 7:
                return getApplication().getLocalName("Mask");
            case 8:
                return getApplication().getLocalName("Dept?");
            case 9:
                return getApplication().getLocalName("Incl.\nRanking");
            case 10:
                return getApplication().getLocalName("Show\nItem Id");
            case 11:
                return getApplication().getLocalName("Apply\nItem Sec.");
            case 12:
                return getApplication().getLocalName("Group");
            default:
                return "";
        }
    }

    public TableCellRenderer getColumnRenderer(int columnIndex)
    {
        // Numeric columns 4 to 6 get right-aligned text renderers and flag columns 8 to 11 get
        // checkbox renderers; other columns return null.
        switch (columnIndex)
        {
            case 0:
                return null;
            case 1:
                return null;
            case 2:
                return null;
            case 3:
                return null;
            case 4:
            case 5:
            case 6:
            {
                BaseTextFieldCellRenderer cr = new BaseTextFieldCellRenderer(getApplication());
                cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
                return cr;
            }
            case 7:
                return null;
            case 8:
            case 9:
            case 10:
            case 11:
                return new CheckBoxCellRenderer(getApplication());
            case 12:
                return null;
            default:
                return null;
        }
    }

    public TableCellEditor getColumnEditor(int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
            {
                // The ID editor accepts at most 20 characters, with upper-case-only set.
                LimitedTextField tf = new LimitedTextField(20);
                tf.setUpperOnly(true);
                BaseTableTextField bttf = new BaseTableTextField(getApplication(), getBaseTable(), tf);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
            }
            case 1:
                return null;
            case 2:
            {
                // The combo holds the types LocalIds, so the value committed is a LocalId, which
                // is what setValueAt column 2 requires.
                return new javax.swing.DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, types));
            }
            case 3:
            {
                /**
                 * The contents of this cell is dependent on the type of attribute in
                 * column 2. If the type is Element then the collection of Element
                 * relationships is provided.
                 * If type is Tree then the collection of Tree elements is provided.
                 * For all other types, an empty vector is provided.
                 */
                TableCellEditor defEd = new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector<Element>()));
                TableCellEditor treesEd = new DefaultCellEditor(treesCombo);
                TableCellEditor elementsEd = new DefaultCellEditor(elementsCombo);
                /**
                 * We use a KeyedRowEditor here to ensure that the correct
                 * editor is supplied given the type of the row.
                 */
                KeyedRowEditor rowEditor = new KeyedRowEditor(getBaseTable(), defEd, -1);
                // Keys carry type ids 0 (Element) and 1 (Tree), so element rows edit against
                // elementsCombo and tree rows against treesCombo; rows of any other type get defEd
                // with its empty list.
                rowEditor.addEditor(new LocalId(getApplication(), 0, ""), elementsEd);
                rowEditor.addEditor(new LocalId(getApplication(), 1, ""), treesEd);
                return rowEditor;
            }
            case 4:
            {
                // Decimal places are spun between -1 and 5.
                return new NumberSpinnerCellEditor(getApplication(), -1, 5);
            }
            case 5:
            {
                // Low and high limits share the range of minus to plus 100,000,000.
                return new NumberSpinnerCellEditor(getApplication(), -100000000, 100000000);
            }
            case 6:
            {
                return new NumberSpinnerCellEditor(getApplication(), -100000000, 100000000);
            }
            case 7:
            {
                // The mask editor is a 40-column mask field fixed at 200 by 20 pixels, wrapped for
                // table editing.
                MaskInputTextField mtf = new MaskInputTextField(40);
                ComponentFactory.createFixedSizeComponent(200, 20, mtf);
                BaseTableTextField mbttf = new BaseTableTextField(getApplication(), getBaseTable(), mtf);
                return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), mbttf);
            }
            case 8:
            case 9:
            case 10:
            case 11:
                return new CheckBoxCellEditor();
            case 12:
                // the group list is refreshed each time the editor is shown
                return new DefaultCellEditor(ComponentFactory.createFixedSizeComboBox(10, 10, new Vector<AttributeGroup>())) {
                    @Override
                    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                        SearchableComboBox comboBox = (SearchableComboBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
                        // Groups come from the held Attributes each time the editor opens, and the
                        // cell value is applied again after the list is replaced so the editor
                        // opens on the row's current group.
                        comboBox.setVector(new Vector(attributes.getAttributeGroups()));
                        delegate.setValue(value);
                        return comboBox;
                    }
                };
            default:
                return null;
        }
    }

    public Object getRowObject(int rowIndex)
    {
        return getAttributeAt(rowIndex);
    }

    public Attribute getAttributeAt(int rowIndex)
    {
        // Negative indexes and padding rows past the list give null, which every caller treats as
        // "no attribute here".
        if (rowIndex >= 0 && rowIndex < getAttributes().size())
        {
            return getAttributes().get(rowIndex);
        }
        return null;
    }


    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // When the model is disabled or not editable, no cell is editable; padding rows skip the
        // type rules and go straight to the base check.
        if (isEnabled() && isEditable())
        {
            Attribute attribute = getAttributeAt(rowIndex);
            if (attribute != null)
            {
                int type = attribute.getType();

                // Type rules, for example a numeric attribute with 2 decimals: columns 3, 5, 6, 7,
                // 10 and 11 are blocked, while 4 stays open so the decimals can be set back to 0
                // to unlock the limits; type codes outside 0 to 5 meet no rule here except the
                // department check.
                switch (type)
                {
                    case 0:
                        // no decimals, limits or mask for an element
                        if ((columnIndex > 3) && (columnIndex < 8))
                        {
                            return false;
                        }
                        // cant show item id on current element
                        if ((wiredModel.getDataModel().getProjectElement().equals(attribute.getRelatedElement()) &&
                             (columnIndex == 10)))
                        {
                            return false;
                        }

                        break;
                    case 1:
                        // no decimals, limits or mask for a tree
                        if ((columnIndex > 3) && (columnIndex < 8))
                        {
                            return false;
                        }
                        if ((columnIndex == 10) || (columnIndex == 11))
                        {
                            return false;
                        }

                        break;
                    case 2:
                        // numeric attribute has no element / tree or mask
                        if ((columnIndex == 3) || (columnIndex == 7))
                        {
                            return false;
                        }
                        // only dp 0 allows limits
                        if (attribute.getNoDecimals() != 0)
                        {
                            if ((columnIndex == 5) || (columnIndex == 6))
                                return false;
                        }
                        // numeric attribute has no show item id or item security
                        if ((columnIndex == 10) || (columnIndex == 11))
                        {
                            return false;
                        }

                        break;
                    case 4:
                        // text only allows a mask
                        if ((columnIndex > 2) && (columnIndex < 7))
                        {
                            return false;
                        }
                        // text attribute has no show item id or item security
                        if ((columnIndex == 10) || (columnIndex == 11))
                        {
                            return false;
                        }

                        break;
                    case 3:
                    case 5:
                        // date / boolean cant have these
                        if ((columnIndex > 2) && (columnIndex < 8))
                        {
                            return false;
                        }
                        // date / boolean attribute has no show item id or item security
                        if ((columnIndex == 10) || (columnIndex == 11))
                        {
                            return false;
                        }

                        break;
                }

                // only elements and trees can be display in dept col
                if ((columnIndex == 8) && attribute.getType() != 1 &&
                    attribute.getType() != 0)
                    return false;
            }
            // Cells that pass the type rules, and all padding rows, defer to the base model.
            return super.isCellEditable(rowIndex, columnIndex);
        }
        else
        {
            return false;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Attribute attribute = getAttributeAt(rowIndex);

        if (attribute == null)
        {
            return null;
        }

        switch (columnIndex)
        {
            case 0:
                return attribute.getId();
            case 1:
                return attribute.getDescription();
            case 2:
                // A LocalId is built from the stored type and swapped for the matching entry in
                // types, so the combo shows the localized name; a type not in the list is returned
                // as the "N/A" LocalId.
                LocalId type = new LocalId(getApplication(), attribute.getType(), "N/A");
                int i = types.indexOf(type);
                if (i >= 0)
                    type = types.elementAt(i);
                return type;
            case 3:
            {
                // Reading this cell can change the attribute: a related element missing from the
                // project's relationships is reset to the placeholder, and the placeholder is then
                // replaced by the first relationship when one exists. For example, if the element
                // was removed and the relationships are [A, B], the attribute is set to A and A is
                // shown. With no relationships the placeholder is returned.
                if (attribute.getType() == 0)
                {
                    if (!elements.contains(attribute.getRelatedElement()))
                    {
                        attribute.setRelatedElement(Element.placeHolderElement);
                    }
                    if (attribute.getRelatedElement().equals(Element.placeHolderElement))
                    {
                        if (elements.size() > 0)
                        {
                            attribute.setRelatedElement(elements.get(0));
                            return elements.get(0);
                        }
                    }
                    return attribute.getRelatedElement();
                }
                else if (attribute.getType() == 1)
                {
                    // Same read-time repair as for elements, using the tree relationships and the
                    // tree placeholder.
                    if (!trees.contains(attribute.getRelatedTree()))
                    {
                        attribute.setRelatedTree(Tree.placeHolderTree);
                    }
                    if (attribute.getRelatedTree().equals(Tree.placeHolderTree))
                    {
                        if (trees.size() > 0)
                        {
                            attribute.setRelatedTree(trees.get(0));
                            return trees.get(0);
                        }
                    }
                    return attribute.getRelatedTree();
                }
                else
                    return "";
            }
            // Columns 4 to 6 show blank for non-numeric types, and the limits are also blank when
            // the decimals are not 0, mirroring isCellEditable.
            case 4:
                if (attribute.getType() != 2)
                {
                    return "";
                }
                else
                {
                    return attribute.getNoDecimals();
                }
            case 5:
                if (attribute.getType() != 2)
                {
                    return "";
                }

                if (attribute.getNoDecimals() != 0)
                {
                    return "";
                }
                else
                {
                    return attribute.getLowerLimit();
                }
            case 6:
                if (attribute.getType() != 2)
                {
                    return "";
                }

                if (attribute.getNoDecimals() != 0)
                {
                    return "";
                }
                else
                {
                    return attribute.getUpperLimit();
                }
            case 7:
                // Only text attributes show a mask.
                if (attribute.getType() != 4)
                {
                    return "";
                }
                else
                {
                    return attribute.getMask();
                }
            case 8:
                return attribute.isDepartment();
            case 9:
                return attribute.isDisplayInRankingsLists();
            case 10:                     // show item id
                // Show Item Id is false for every non-element type, and forced true when the
                // related element is the project element, whatever flag is stored.
                if (attribute.getType() != 0)
                {
                    return false;
                }
                if (wiredModel.getDataModel().getProjectElement().equals(attribute.getRelatedElement()))
                {
                    return true;
                }
                return attribute.isShowElementItemId();
            case 11:
                return attribute.isApplySecurityToItems();
            case 12:
                return attribute.getGroup();
            default:
                return null;
        }
    }

    /**
     * If type is element set related element based on first element in collection
     * If type is tree set related tree based on first tree in collection
     * <p/>
     * Other types do not need relations.
     */
    private void setDefaultValues(Attribute attribute)
    {
        // Called after id and type edits so that a new element or tree attribute gets a real
        // relation instead of the placeholder; with no relationships the placeholder stays.
        if ((attribute.getType() == 0) &&
            (attribute.getRelatedElement().equals(Element.placeHolderElement)))
        {
            if (elements.size() > 0)
            {
                attribute.setRelatedElement(elements.get(0));
            }
        }

        if ((attribute.getType() == 1) &&
            (attribute.getRelatedTree().equals(Tree.placeHolderTree)))
        {
            if (trees.size() > 0)
            {
                attribute.setRelatedTree(trees.get(0));
            }
        }
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        Attribute attribute = getAttributeAt(rowIndex);
        if (attribute == null)
        {
            return;
        }
        // Non-Integer values leave i at 0, so columns 4 to 6 store 0 for them.
        int i = 0;
        if (value instanceof Integer)
        {
            i = ((Integer)value).intValue();
        }
        switch (columnIndex)
        {
            case 0:
                // Columns 0, 1 and 7 call toString on the value, so these edits need a non-null
                // value.
                attribute.setId(value.toString());
                // Setting the id also fills in the default relation, which covers new rows whose
                // type is already Element or Tree.
                setDefaultValues(attribute);
                break;

            case 1:
                attribute.setDescription(value.toString());
                break;

            case 2:

                if (value instanceof LocalId)
                {

                    int type = ((LocalId)value).getId();

                    attribute.setType(type);
                    setDefaultValues(attribute);
                    // Moving to a type other than Element or Tree clears the department flag,
                    // because only those types may hold it, and redraws column 8 for this row.
                    if (!(type == 1 || type == 0))
                    {
                        if (attribute.isDepartment())
                        {
                            attribute.setDepartment(false);
                            fireTableCellUpdated(rowIndex, 8);
                        }
                    }
                }
                break;

            case 3:
                if (attribute.getType() == 0)
                {
                    if (value instanceof Element)
                    {
                        attribute.setRelatedElement(((Element)value).cloneStripped());         // dont need fully populated element here
                    }

                }
                if (attribute.getType() == 1)
                {
                    if (value instanceof Tree)
                    {
                        attribute.setRelatedTree(((Tree)value).cloneStripped());
                    }
                }
                break;

            case 4:
                attribute.setNoDecimals(i);
                break;
            case 5:
                attribute.setLowerLimit(i);
                break;
            case 6:
                attribute.setUpperLimit(i);
                break;
            case 7:
                attribute.setMask(value.toString());
                break;
            case 8:
            {
                if (value instanceof Boolean)
                {
                    boolean b = ((Boolean)value).booleanValue();
                    if (b)
                    {
                        // we CANT have more than one attribute with this
                        // so clear settings back in rest.
                        for (int r = 0; r < getPopulatedRowCount(); r++)
                        {
                            Attribute ratt = getAttributeAt(r);
                            if (ratt == null)
                            {
                                continue;
                            }
                            if (ratt.isDepartment())
                            {
                                ratt.setDepartment(false);
                                fireTableCellUpdated(r, columnIndex);
                            }
                        }
                    }
                    attribute.setDepartment(b);
                }
                break;
            }
            case 9:
                if (value instanceof Boolean)
                {
                    attribute.setDisplayInRankingsLists(((Boolean)value).booleanValue());
                }
                break;
            case 10:
                if (value instanceof Boolean)
                {
                    attribute.setShowElementItemId(((Boolean)value).booleanValue());
                }
                break;
            case 11:
                if (value instanceof Boolean)
                {
                    attribute.setApplySecurityToItems(((Boolean)value).booleanValue());
                }
                break;
            case 12:
                if (value instanceof AttributeGroup)
                {
                    attribute.setGroup((AttributeGroup)value);
                }
                break;
        }

        // Runs after every edit that found a row, even when the value type was ignored, so the row
        // is redrawn and the list is written back to the wired model.
        fireTableRowsUpdated(rowIndex, rowIndex);
        updateModelFromComponent();

        // notify the panel when the id, type or relation has changed
        if (columnIndex == 0 || columnIndex == 2 || columnIndex == 3)
        {
            attributesTemplatePanel.rowObjectChanged(attribute);
        }
    }

    private Attribute createAttribute()
    {
        // New rows start with an empty id; the type and relation come from the Attribute
        // constructor until they are edited.
        Attribute attribute = new Attribute("");
        return attribute;
    }

    // resequence the seqNo of the attributes
    private void resequence()
    {
        // seqNo tracks list position: after deleting b from [a, b, c], a gets 0 and c gets 1.
        int i = 0;
        for (Attribute attribute : getAttributes())
        {
            attribute.setSeqNo(i);
            i++;
        }
    }

    public void appendRow(int rowIndex)
    {
        // The row index is not used; the new attribute always goes at the end of the list.
        getAttributes().add(createAttribute());
        resequence();
        fireTableDataChanged();
    }

    public void deleteRow(int rowIndex, boolean warning)
    {
        Attribute attribute = getAttributeAt(rowIndex);
        if (attribute == null)
        {
            return;    // Nothing to delete
        }

        if (warning)
        {
            // Anything but Yes, including closing the dialog, cancels the delete.
            int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(), getApplication().getLocalName("Are you sure you want to delete") + "\n" + attribute.getId() + getApplication().getLocalName("?"),
                                                    getApplication().getLocalName("Warning"), JOptionPane.YES_NO_OPTION);

            if (ret != JOptionPane.YES_OPTION)
            {
                return;
            }
        }
        updateModelFromComponent();
        getAttributes().remove(rowIndex);
        resequence();
        fireTableDataChanged();
    }

    public void insertRowBelow(int rowIndex)
    {
        // Inserting below a row is inserting above the next one, for example below row 3 places
        // the new attribute at index 4.
        insertRowAbove(rowIndex + 1);
    }

    public void insertRowAbove(int rowIndex)
    {
        // rowIndex may equal the list size, which appends; a larger index makes List.add throw.
        getAttributes().add(rowIndex, createAttribute());
        resequence();
        fireTableDataChanged();
    }


    /**
     * This method is called once a row is selected unless it is the same as the currently selected row.
     */
    public void rowSelectionChanged(Object ro, int rowIndex)
    {
        // Button state is refreshed before the panel is told about the newly selected row object.
        super.rowSelectionChanged(ro, rowIndex);
        setUpDownButtons(rowIndex);
        attributesTemplatePanel.rowObjectChanged(ro);
    }


    /**
     * Checks the given row.
     *
     * @param row the row number the data is checked at
     */
    public void checkRow(int row)
    {
        super.checkRow(row);
    }

    /**
     * Called to see if at this time it is okay to press the INSERT BELOW button in the BaseTable object.
     */
    public boolean canInsertRowBelow(int row)
    {
        // Insert, delete and append are all gated on the model being enabled and editable; delete
        // is also refused while a cell editor is active.
        if ((isEnabled() && isEditable()))
        {
            return super.canInsertRowBelow(row);
        }
        else
        {
            return false;
        }
    }

    /**
     * Called to see if at this time it is okay to press the INSERT ABOVE button in the BaseTable object.
     */
    public boolean canInsertRowAbove(int row)
    {
        if ((isEnabled() && isEditable()))
        {
            return super.canInsertRowAbove(row);
        }
        else
        {
            return false;
        }
    }

    /**
     * Called to see if at this time it is okay to press the DEL button in the BaseTable object.
     */
    public boolean canDeleteRow(int row)
    {
        if ((isEnabled() && isEditable() && !getBaseTable().isEditing()))
        {
            return super.canDeleteRow(row);
        }
        else
        {
            return false;
        }
    }

    /**
     * Called to see if at this time it is okay to switch to APPEND mode.
     */
    public boolean shouldAppend(int row, int col)
    {
        if (isEnabled() && isEditable())
        {
            return super.shouldAppend(row, col);
        }
        else
        {
            return false;
        }
    }

    /**
     * Determines if this table is editable.
     *
     * @return true if table is editable
     */

    public boolean isEditable()
    {
        return editable;
    }


    /**
     * Setting to true will allow this table to be edited.
     */
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }


    /**
     * Creates the move up / move down buttons on the table's tool bar and
     * sets their initial state.
     */
    public void createUpDownButtons()
    {
        // Needs the base table and its assembly to exist; both buttons send their events to
        // actionPerformed on this model.
        moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL, "Move Atrribute Up");
        moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL, "Move Attribute Down");

        getMoveUp().addActionListener(this);
        getMoveDown().addActionListener(this);
        // Passing -1 starts both buttons disabled.
        setUpDownButtons(-1);
    }

    // enables the move buttons according to the selected row
    public void setUpDownButtons(int rowIndex)
    {
        // Does nothing until createUpDownButtons has run.
        if ((getMoveUp() == null) || (getMoveDown() == null))
        {
            return;
        }

        boolean up = false;
        boolean down = false;
        // Moving needs a selected row on an enabled, editable table that is not editing, appending
        // or inserting. Down requires both delete and insert-below to be allowed. Up also requires
        // the row to be above index 0, so selecting row 0 leaves it disabled.
        if ((rowIndex >= 0) && getBaseTable() != null && getBaseTable().isEnabled() && isEditable() && !getBaseTable().isEditing() && !getBaseTable().isAppending() && !getBaseTable().isInserting())
        {
            if (canDeleteRow(rowIndex) && canInsertRowBelow(rowIndex))
                down = true;
            if (canDeleteRow(rowIndex) && canInsertRowAbove(rowIndex))
            {
                if (rowIndex > 0)
                    up = true;
            }
        }
        getMoveUp().setEnabled(up);
        getMoveDown().setEnabled(down);
    }

    public JButton getMoveUp()
    {
        return moveUp;
    }

    public JButton getMoveDown()
    {
        return moveDown;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        // The selected row must hold an attribute; padding rows and "no selection" end here.
        int rowIndex = getSelectedRow();
        Attribute attribute = getAttributeAt(rowIndex);
        if (attribute == null)
        {
            return;
        }

        int newRow = rowIndex;
        if (actionEvent.getSource().equals(getMoveUp()))
        {
            newRow = rowIndex - 1;
        }
        else if (actionEvent.getSource().equals(getMoveDown()))
        {
            newRow = rowIndex + 1;
        }
        else
            return;
        // The target must be a populated row, so moving the last attribute down or the first up
        // does nothing.
        if ((newRow >= 0) && (newRow < getPopulatedRowCount()))
        {
            Attribute ri = getAttributeAt(newRow);
            if (ri == null)
                return;
            // Remove then insert at the target: moving b down in [a, b, c] gives [a, c] and then
            // [a, c, b], and moving it up gives [b, a, c]. The list is then resequenced, written
            // back and redrawn, and the moved row is reselected at column 0.
            getAttributes().remove(rowIndex);
            getAttributes().add(newRow, attribute);
            resequence();
            updateModelFromComponent();
            fireTableDataChanged();
            getBaseTable().setSelectedCell(newRow, 0);
            getBaseTable().requestFocusInWindow();
        }
    }
}
