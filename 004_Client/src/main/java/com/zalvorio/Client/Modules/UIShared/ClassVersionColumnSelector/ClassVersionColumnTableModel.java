/*
 * Backs a fixed form of three rows, class, version and column, where column 0 shows localized
 * labels and column 1 shows the current choice through one combo box per row. The chosen triple
 * lives in the wired data model under this model's id as a ClassVersionColumn. Every read goes
 * through getClassVersionColumnFromModel, which swaps stored parts for equal instances from the
 * class list. Choosing a class refills the version and column combos through syncCombos and resets
 * both to the class's first entries, while choosing a version or column changes only that part.
 * The combos are created in getColumnEditor(1), so that call must come before setClasses,
 * syncCombos or isCellEditable.
 */
package com.zalvorio.Client.Modules.UIShared.ClassVersionColumnSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.ComboBox.SearchableComboBox;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleComboBoxCellRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.SimpleLabelCellRenderer;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassColumn;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ClassVersionColumnTableModel extends BaseTableModel implements WiredComponent {

    /**
     * Key under which the selection is stored in dataModel, also returned as the base component
     * id.
     */
    private int id;
    private WiredDataModel dataModel;

    /**
     * Class list offered by the class combo. Stored class outlines are matched against it with
     * indexOf, so by equals.
     */
    private Vector<ClassOutline> classes = new Vector<ClassOutline>();

    /**
     * Null until getColumnEditor(1) runs; each later call to it replaces all three.
     */
    private SearchableComboBox classesCombo;
    private SearchableComboBox versionsCombo;
    private SearchableComboBox columnsCombo;

    /**
     * Per-row edit switches. Each setter fires a full table refresh so editability is re-read.
     */
    private boolean canEditClass = true;
    private boolean canEditVersion = true;
    private boolean canEditColumn = true;
    /**
     * Class last picked in row 0 or loaded from the model, used to ignore re-selecting the same class.
     */
    private ClassOutline classOutline;

    private ActionListenerManager listenerManager;

    public ClassVersionColumnTableModel(Application application, int id, WiredDataModel dataModel) {
        super(application);
        this.id = id;
        this.dataModel = dataModel;
        this.listenerManager = new ActionListenerManager(this);
    }

    /**
     * Keeps a reference to the given vector, refills the class combo, and refreshes all cells so
     * they are re-read against the new list.
     */
    public void setClasses(Vector<ClassOutline> classes) {
        this.classes = classes;
        classesCombo.setVector(classes);

        fireTableDataChanged();
    }

    /**
     * Refills the version and column combos from the given class, keeping each previous selection
     * only where the new list still contains an equal item. For example, a selected version V2
     * survives a switch to a class with versions V1 and V2 but is not restored for a class with
     * only V1. A null class leaves both combos as they are.
     */
    private void syncCombos(ClassOutline co) {
        if (co == null) {
            return;
        }

        // The old selection is read before the list is replaced so it can be restored afterwards.
        Version sv = (Version) versionsCombo.getSelectedItem();
        versionsCombo.setVector(co.getVersionRelationships());
        if (co.getVersionRelationships().contains(sv)) {
            versionsCombo.setSelectedItem(sv);
        }

        ClassColumn scc = (ClassColumn) columnsCombo.getSelectedItem();
        columnsCombo.setVector(co.getClassColumns());
        if (co.getClassColumns().contains(scc)) {
            columnsCombo.setSelectedItem(scc);
        }

    }

    public Vector<ClassOutline> getClasses() {
        return classes;
    }

    /**
     * Returns null when the stored object is not a ClassVersionColumn, including when nothing is
     * stored. Otherwise it sets on that object the equal class outline from classes and then the
     * equal column from that outline's column list, so the combos see the same instances they
     * list; the version is never replaced. If the class is not in the list, the column is left
     * unmatched too.
     */
    private ClassVersionColumn getClassVersionColumnFromModel() {
        Object o = dataModel.getObject(getBaseComponentId());
        if (!(o instanceof ClassVersionColumn)) {
            return null;
        }

        ClassVersionColumn cvc = (ClassVersionColumn) o;

        // Check class will exist
        int i = classes.indexOf(cvc.getClassOutline());
        if (i < 0) {
            return cvc;
        }
        ClassOutline co = classes.elementAt(i);
        cvc.setClassOutline(co);

        // check column will exist
        i = co.getClassColumns().indexOf(cvc.getClassColumn());
        if (i < 0) {
            return cvc;
        }
        ClassColumn cc = co.getClassColumns().elementAt(i);
        cvc.setClassColumn(cc);

        return cvc;
    }

    /**
     * Only non-null values in column 1 are applied. Row 0 ignores anything that is not a
     * ClassOutline or that equals the class last chosen. A new class starts a fresh
     * ClassVersionColumn defaulted to its first version and first column, keeping the empty
     * placeholders from the default constructor where the class has none. For a class with
     * versions A and B and no columns, the stored value becomes that class, A and the placeholder
     * column.
     */
    @Override
    public void setValueAt(Object o, int rowIndex, int columnIndex) {
        if (columnIndex != 1) {
            return;
        }

        if (o == null) {
            return;
        }

        switch (rowIndex) {
        case 0:
            if (!(o instanceof ClassOutline)) {
                break;
            }
            ClassOutline nco = (ClassOutline) o;
            if (nco.equals(classOutline)) {
                break;
            }
            classOutline = nco;
            syncCombos(nco);

            // A fresh object is built so the version and column of the previous class are not
            // carried over.
            ClassVersionColumn cvc = new ClassVersionColumn();

            cvc.setClassOutline(nco);
            if (nco.getVersionRelationships().size() > 0) {
                cvc.setVersion(nco.getVersionRelationships().elementAt(0));
                versionsCombo.setSelectedItem(cvc.getVersion());
            }
            if (nco.getClassColumns().size() > 0) {
                cvc.setClassColumn(nco.getClassColumns().elementAt(0));
                columnsCombo.setSelectedItem(cvc.getClassColumn());
            }
            dataModel.updateObject(getBaseComponentId(), cvc);
            // Rows 1 and 2 of column 1 are repainted because their values changed along with the
            // class.
            fireTableCellUpdated(1, 1);
            fireTableCellUpdated(2, 1);
            break;

        case 1:
            if (!(o instanceof Version)) {
                break;
            }
            Version nv = (Version) o;

            // Rows 1 and 2 edit the stored object, and with nothing stored the edit is dropped.
            // The new version or column is not checked against the stored class.
            ClassVersionColumn vcvc = getClassVersionColumnFromModel();
            if (vcvc == null) {
                break;
            }

            vcvc.setVersion(nv);
            dataModel.updateObject(getBaseComponentId(), vcvc);
            break;

        case 2:
            if (!(o instanceof ClassColumn)) {
                break;
            }
            ClassColumn ncc = (ClassColumn) o;

            ClassVersionColumn cccvc = getClassVersionColumnFromModel();
            if (cccvc == null) {
                break;
            }

            cccvc.setClassColumn(ncc);
            dataModel.updateObject(getBaseComponentId(), cccvc);
            break;
        }

        // Reached by every edit that passes the column and null checks, even when a wrong type or
        // the same class made the switch change nothing.
        listenerManager.fireActionListeners();
    }

    /**
     * Column 1 is fetched from the data model on each call, with parts swapped to list instances
     * as in getClassVersionColumnFromModel.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
        case 0:
            if (rowIndex == 0) {
                return getApplication().getLocalName("Class");
            }
            if (rowIndex == 1) {
                return getApplication().getLocalName("Version");
            }
            if (rowIndex == 2) {
                return getApplication().getLocalName("Column");
            }
        case 1:
            ClassVersionColumn cvc = getClassVersionColumnFromModel();
            if (cvc != null) {
                switch (rowIndex) {
                case 0:
                    return cvc.getClassOutline();
                case 1:
                    return cvc.getVersion();
                case 2:
                    return cvc.getClassColumn();
                }
            }
            break;
        }

        return null;
    }

    /**
     * A cell is editable only when both the table and this model are enabled, it lies in column 1,
     * its row's combo has items, and that row's edit flag is set. For example, a class with no
     * versions leaves the version row read-only.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if (!(getBaseTable().isEnabled() && isEnabled())) {
            return false;
        }

        if (colIndex == 0) {
            return false;
        }

        if (rowIndex == 0 && (classesCombo.getItemCount() == 0)) {
            return false;
        }
        if (rowIndex == 1 && (versionsCombo.getItemCount() == 0)) {
            return false;
        }
        if (rowIndex == 2 && (columnsCombo.getItemCount() == 0)) {
            return false;
        }

        if (rowIndex == 0) {
            return canEditClass();
        } else if (rowIndex == 1) {
            return canEditVersion();
        } else if (rowIndex == 2) {
            return canEditColumn();
        } else {
            return false;
        }

    }

    /**
     * Builds three new combos and an editor that hands each row of column 1 its own combo. Because
     * the fields are replaced, setClasses and syncCombos only feed the combos of the editor from
     * the latest call.
     */
    @Override
    public TableCellEditor getColumnEditor(int col) {
        if (col == 1) {
            classesCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());
            versionsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());
            columnsCombo = ComponentFactory.createFixedSizeComboBox(10, 10, new Vector());

            VariableRowEditor ed = new VariableRowEditor(getBaseTable());
            ed.setEditorAt(0, new DefaultCellEditor(classesCombo));
            ed.setEditorAt(1, new DefaultCellEditor(versionsCombo));
            ed.setEditorAt(2, new DefaultCellEditor(columnsCombo));

            return ed;

        }
        return null;
    }

    /**
     * Labels are right-aligned toward the value column, whose cells are drawn in combo style.
     */
    @Override
    public TableCellRenderer getColumnRenderer(int col) {
        if (col == 0) {
            return new SimpleLabelCellRenderer(getApplication(), JLabel.RIGHT);
        } else if (col == 1) {
            return new SimpleComboBoxCellRenderer(getApplication());
        }
        return null;
    }

    /**
     * Headers are blank because each row carries its own label in column 0.
     */
    @Override
    public String getColumnName(int columnIndex) {
        return "";
    }

    /**
     * The three rows are fixed, so no row can be inserted or deleted and the row-change methods do
     * nothing.
     */
    @Override
    public boolean canInsertRowBelow(int row) {
        return false;
    }

    @Override
    public boolean canInsertRowAbove(int row) {
        return false;
    }

    @Override
    public boolean canDeleteRow(int row) {
        return false;
    }

    @Override
    public int getRowCount() {
        return 3;
    }

    public void insertRowBelow(int row) {
    }

    public void insertRowAbove(int row) {
    }

    /**
     * No per-row object exists, since the whole form maps to one stored value.
     */
    @Override
    public Object getRowObject(int rowNo) {
        return null;
    }

    /**
     * Labels get a width of 80 and choices 180; any other index gets 0.
     */
    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        if (columnIndex == 0) {
            return 80;
        } else if (columnIndex == 1) {
            return 180;
        } else {
            return 0;
        }
    }

    public void appendRow(int row) {
    }

    @Override
    public void deleteRow(int row, boolean warning) {
    }

    /**
     * All three rows always count as populated.
     */
    @Override
    public int getPopulatedRowCount() {
        return 3;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    /**
     * Nothing to copy here, because setValueAt writes each edit to the data model at once.
     */
    @Override
    public void updateModelFromComponent() {
    }

    /**
     * Refreshes every cell, then records the stored class as classOutline, or null when none is
     * stored so the next class pick always applies. It then refills the version and column combos
     * for that class, using the matching instance from classes when one exists.
     */
    @Override
    public void updateComponentFromModel() {
        this.fireTableDataChanged();

        Object o = getValueAt(0, 1);
        classOutline = (o instanceof ClassOutline) ? (ClassOutline) o : null;
        if (o != null && o instanceof ClassOutline) {
            ClassOutline co = (ClassOutline) o;
            int i = classes.indexOf(co);
            if (i >= 0) {
                co = classes.elementAt(i);
            }
            syncCombos(co);
        }
    }

    @Override
    public WiredDataModel getDataModel() {
        return dataModel;
    }

    @Override
    public int getBaseComponentId() {
        return id;
    }

    @Override
    public JComponent getBaseComponent() {
        return getBaseTable();
    }

    public boolean canEditClass() {
        return canEditClass;
    }

    public void setCanEditClass(boolean canEditClass) {
        this.canEditClass = canEditClass;
        fireTableDataChanged();
    }

    public boolean canEditVersion() {
        return canEditVersion;
    }

    public void setCanEditVersion(boolean canEditVersion) {
        this.canEditVersion = canEditVersion;
        fireTableDataChanged();
    }

    public boolean canEditColumn() {
        return canEditColumn;
    }

    public void setCanEditColumn(boolean canEditColumn) {
        this.canEditColumn = canEditColumn;
        fireTableDataChanged();
    }

    /**
     * Used by the panel to add and remove listeners.
     */
    public ActionListenerManager getListenerManager() {
        return listenerManager;
    }
}
