/*
 * A cell editor add-in lets a user choose the cost centers and accounts a balance row is allocated
 * over, and stores the choice in the cell text as "[cc;cc;][acct;acct;]". For balance models,
 * loadParameters caches the Cost Center and Account elements, with their items fetched from the
 * server, under "ku-allocation-lists" in the table model. The editor panel reads that cache to
 * fill its two lists. The renderer shows "Allocated" or "Not Allocated" from the stored text, and
 * both renderer and editor act only on rows passing isRowEditable. Each of loadParameters,
 * getCellRenderer and getCellEditor overwrites the tableModel field, and isRowEditable and the
 * panel use whichever model was set last.
 */
package com.zalvorio.AddIns.KU;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Managers.AddInManager.Interfaces.AddInViewCellEditor;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.CellRenderers.ViewAbstractCellRenderer;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewAbstractTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewBalanceTableModel;
import com.zalvorio.Client.Modules.Operating.ViewsComponent.ViewTables.ViewDataCellFormatter;
import com.zalvorio.Client.Transactions.CoreTransactions.LocksTransactions;
import com.zalvorio.Client.Transactions.CoreTransactions.ModelAdminTransactions;
import com.zalvorio.Client.UIComponents.ComboBox.ElementItemComboDisplay;
import com.zalvorio.Client.UIComponents.ComboBox.MultiSegmentComboBoxRenderer;
import com.zalvorio.Client.UIComponents.ComponentFactory;
import com.zalvorio.Client.UIComponents.List.SearchableListBox;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.ElementSet;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Data.Operating.Views.ViewDataRow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AutoReallocCellEditor
  implements AddInViewCellEditor
{
  /**
   * The panel and the dialog around it are built once, on the first getCellEditor call, and then
   * reused for every column and model.
   */
  private CriteriaCellEditorPanel panel;
  private DialogCellEditor dlg;
  private ViewAbstractTableModel tableModel;
  private TableCellRenderer basecr;
  private TableCellRenderer textcr;
  /**
   * Grey background for cells in rows that fail isRowEditable or that the table reports as not
   * editable.
   */
  private Color noneditableColor = new Color(234, 234, 234);

  /**
   * Runs its loading only for balance models, and only once per model, because the cached list is
   * checked first.
   */
  public void loadParameters(Application app, ViewAbstractTableModel tableModel) {
    this.tableModel = tableModel;
    if (!(tableModel instanceof ViewBalanceTableModel)) return;

    Object obj = tableModel.getCachedItem("ku-allocation-lists");
    if (obj != null) return;

    // These name-only elements are lookup keys for indexOf, which matches through Element.equals.
    // If no match is found, the bare element itself is cached.
    Element account = new Element("Account");
    Element cc = new Element("Cost Center");


    // force element items to be loaded from the server
   ElementSet elementSet = new ModelAdminTransactions(app).getElements(app.getMainPipe());
    // The locks reported for the fetched elements are passed straight to releaseLocks, so fetching
    // the set does not leave them held.
    new LocksTransactions(app).releaseLocks(app.getMainPipe(),
                                            new ModelAdminDataModel(app).
                                            getLockedElements(
                                                elementSet.getElements()), true);


    List<Element> elements = new ArrayList<Element>();
    elements.addAll(elementSet.getElements());
    // Non-viewable elements are searched too, so Account or Cost Center is still found when it is
    // not viewable.
    elements.addAll(elementSet.getNonViewableElements());


    int i = elements.indexOf(account);
    if (i >= 0) account = elements.get(i);

    i = elements.indexOf(cc);
    if (i >= 0) cc = elements.get(i);


    // The return values are discarded, and the panel later reads items from the cached Element
    // objects through getAllElementItems.
    new ModelAdminTransactions(app).getElementItems(app.getMainPipe(), account,
                                                            false, -1);
  new ModelAdminTransactions(app).getElementItems(app.getMainPipe(), cc,
                                                    false, -1);
    List<Element> data = new ArrayList<Element>();


    // Order does not matter here, because getElement looks up entries by element id.
    data.add(cc);

    data.add(account);
    tableModel.setCachedItem("ku-allocation-lists", data);


  }

  /**
   * Get the cell renderer for the table cell. Without a table model the
   * default text renderer is used; otherwise the renderer shows whether the
   * cell has been allocated.
   *
   */
  public TableCellRenderer getCellRenderer(Application app,
                                           ViewAbstractTableModel tableModel,
                                           int col) {
    // Both renderers are created lazily and kept. The anonymous one calls isRowEditable, so it
    // depends on the tableModel stored here.
    this.tableModel = tableModel;
    if (basecr == null) basecr = new BaseTextFieldCellRenderer(app);
    if (textcr == null) textcr = new ViewAbstractCellRenderer(app) {
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row, int col) {
        // Values that are not formatters get the default rendering with no allocation status.
        if (value == null || !(value instanceof ViewDataCellFormatter)) {
          return super.getTableCellRendererComponent(table, value, isSelected,
                                                     hasFocus,
                                                     row, col);
        }

        ViewDataCellFormatter formatter = (ViewDataCellFormatter) value;
        // Hidden cells and rows failing isRowEditable get the grey background. An editable row is
        // greyed again below if the table says the cell itself is not editable, but it still shows
        // its status.
        boolean editable = !formatter.isDoNotDisplay() && AutoReallocCellEditor.this.isRowEditable(row);
        formatter.setBackgroundColor(editable ? Color.white : AutoReallocCellEditor.this.noneditableColor);

        if (editable && !formatter.isDoNotDisplay()) {
          if (!table.isCellEditable(row, col)) {
            formatter.setBackgroundColor(AutoReallocCellEditor.this.noneditableColor);
          }

          // "[][]" is what getData returns for an empty selection, so missing data, blank text and
          // an empty selection all render as "Not Allocated". For example, "[100;][]" renders as
          // "Allocated".
          String v = "[][]";

          if ( formatter.getViewDataCell() != null
              && formatter.getViewDataCell().getDataCell() != null &&
              !formatter.isDoNotDisplay()) {
            v = formatter.getViewDataCell().getDataCell().getText();
          }

          if ((v.equals("[][]") || v.trim().length() == 0))
            formatter.setStringValue("Not Allocated");
          else
            formatter.setStringValue("Allocated");

        } else {
          // A single space blanks the text of hidden and non-editable cells.
          formatter.setStringValue(" ");
        }




        // The superclass call configures the label from the formatter, and the label's text is
        // then overwritten with the status string.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                            row, col);

     getLabel().setText(formatter.getStringValue());

     getLabel().setHorizontalAlignment(SwingConstants.LEFT);

        return getLabel();

      }
    };

    // Without a model, the plain text renderer is returned instead of the status renderer.
    if (tableModel == null) return basecr;
    return textcr;
  }

  /**
   * Returns the DialogCellEditor to edit the cell
   */
  public TableCellEditor getCellEditor(Application app,
                                       ViewAbstractTableModel tableModel,
                                       int col) {
    this.tableModel = tableModel;
    if (dlg != null) return dlg;

    panel = new CriteriaCellEditorPanel(app);
    dlg = new DialogCellEditor(app, panel) {
      public Component getTableCellEditorComponent(JTable table, Object value,
          boolean isSelected, int row, int column) {
        // Rows failing isRowEditable get a null component, so they get no editor.
        if (!AutoReallocCellEditor.this.isRowEditable(row)) return null;

        Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);


        return c;
      }
    };

    // The cell opens only through the dialog button and cannot be typed in, so its text changes
    // only through the panel's getData.
    dlg.setButtonOnly(true);

    dlg.setIsEditable(false);

    return dlg;
  }

  /**
   * Are we able to accept the above specified value?
   */
  public boolean isValidValue(Application app, ViewAbstractTableModel tableModel,
                              int row, int col, Object value) {
   // Any String is accepted, which matches getOutputClass; the bracket format is not checked here.
   if (value instanceof String) return true;
    return false;
  }

  /**
   * Get the class of the value generated for this cell.
   */
  public Class getOutputClass() {
    return String.class;
  }

  /**
   * A row is editable only when a model is set, the row has a cell item, its row type is 1, it has
   * a cell key, and its Account item is exactly five characters long. For example, account "12345"
   * qualifies and "123456" does not.
   */
  private boolean isRowEditable(int row) {
    if (tableModel == null) return false;
    ViewDataRow viewDataRow = tableModel.getViewDataRowAt(row);
    if (viewDataRow == null || viewDataRow.getCellItem() == null) return false;
    if (viewDataRow.getRowType() != 1) {
      return false;
    }
    CellKey cellKey = viewDataRow.getCellItem().getCellKey();
    if (cellKey == null) return false;

    ElementItem account = cellKey.getSegmentItem(new Element("Account"));
    if (account == null || account.getElementItem().length() != 5)
      return false;

    return true;
  }

  /**
   * Cost centers are shown on the west side and accounts in the centre. setData fills and selects
   * both lists, and getData encodes the selections.
   */
  private class CriteriaCellEditorPanel
    extends DialogCellEditorPanel
  {
    private SearchableListBox ccList = new SearchableListBox(new Vector());
    private SearchableListBox  acList = new SearchableListBox(new Vector());

    public CriteriaCellEditorPanel(Application app) {
      super(app);

      setBorder(ComponentFactory.createStandardTitledBorder(
          "Select Cost Centers / Accounts over which to allocate"));
      setLayout(new BorderLayout(10, 5));

      add(configListBox(app, ccList, getElement("Cost Center")), BorderLayout.WEST);
      add(configListBox(app, acList, getElement("Account")), BorderLayout.CENTER);

    }

    private JScrollPane configListBox(Application app, SearchableListBox list, Element element) {
      // Column widths come from the given element, so an uncached fallback element may yield
      // different widths.
      int[] widths = ElementItemComboDisplay.getCellWidthsElementItems(app, element);

      MultiSegmentComboBoxRenderer comboRenderer = new MultiSegmentComboBoxRenderer(app, widths, null);
      comboRenderer.setImage(app.getImage(UIConstants.ELEMENT_SMALL));
      list.setCellRenderer(comboRenderer);

      JScrollPane scrollPane = new JScrollPane(list);
      scrollPane.setPreferredSize(new Dimension(300, 400));
      return scrollPane;
    }

    private Element getElement(String name) {
      // If the cache is missing, for example when loadParameters ran on a non-balance model, a
      // bare element with only the name is returned.
      Object obj = AutoReallocCellEditor.this.tableModel.getCachedItem("ku-allocation-lists");
      if (obj == null || !(obj instanceof List)) return new Element(name);
      List<Element> list = (List<Element>) obj;

      for (Element e : list) {
        if (e.getElementId().equals(name)) return e;
      }

      return new Element(name);
    }

    public void updateData() {
    }

    public String toString() {
      // The encoded selection string doubles as the panel's text form.
      return getData().toString();
    }


    public String getToolTip() {
      return getApplication().getLocalName("Spread criteria");
    }

    /**
     * Return the criteria which was selected.
     *
     * @return Object [cc;cc;][account;account;]
     */
    public Object getData() {
      // Selecting cost centers A and B and account 600001 yields "[A;B;][600001;]". Each loop
      // checks its limit after appending, so the item that crosses 1980 or 1990 characters is
      // still included.
      if (ccList.getSelectedItemCount() == 0 && acList.getSelectedItemCount() == 0)
        return "[][]";

      StringBuilder builder = new StringBuilder();

      builder.append("[");
      for (int i : ccList.getSelectedIndices()) {
        ElementItem ei = (ElementItem) ccList.getVector().get(i);
        builder.append(ei.getElementItem());
        builder.append(";");
        if (builder.length() > 1980)
          break;
      }

      builder.append("][");

      for (int i : acList.getSelectedIndices()) {
        ElementItem ei = (ElementItem) acList.getVector().get(i);
        builder.append(ei.getElementItem());
        builder.append(";");
        if (builder.length() > 1990)
          break;
      }

      builder.append("]");

      return builder.toString();
    }

    /**
     * Set the data into the editors.
     *
     * @param data Object
     */
    public void setData(Object data) {

      String v = "[][]";

      ElementItem current_cc = null;
      ElementItem future_account = null;

      // Null input is treated as an empty selection.
      if (data == null) data = "[][]";

      if (data instanceof String) {
        v = data.toString();
      } else if (data instanceof ViewDataCellFormatter) {
        ViewDataCellFormatter formatter = (ViewDataCellFormatter) data;
        if (formatter.getViewDataCell() != null &&
            formatter.getViewDataCell().getDataCell() != null) {
          v = formatter.getViewDataCell().getDataCell().getText();
        } else {
          v = "[][]";
        }


        // Default selections are worked out only when a formatter with a current cell key is
        // given.
        if (formatter.getViewDataRow() != null && formatter.getViewDataRow().getCurrentCellKey() != null) {
          current_cc = formatter.getViewDataRow().getCurrentCellKey().getKeySegmentItem(new Element("Cost Center"));
          ElementItem current_ac = formatter.getViewDataRow().getCurrentCellKey().getKeySegmentItem(new Element("Account"));
          boolean found = false;

          // default account: the first 6-character account after the current one
          for (ViewDataRow row : formatter.getViewDataRow().getParentRow().getAllChildBalanceRows(false)) {
            CellKey cellKey = row.getCurrentCellKey();


            if (cellKey == null) {
              break;
            }

            ElementItem ei = cellKey.getKeySegmentItem(new Element("Account"));
            if (found) {
              if (ei.getElementItem().length() == 6) {
                future_account = ei;
                break;
              }
            }

            if (ei.equals(current_ac)) {
              found = true;
            }

          }

        }

      }



      Element ecc = getElement("Cost Center");
      Element eac = getElement("Account");

      List<ElementItem> ccs = ecc.getAllElementItems();
      List<ElementItem> accounts = eac.getAllElementItems();
      List<ElementItem> selectedCCs = new ArrayList<ElementItem>();
      List<ElementItem> selectedAccounts = new ArrayList<ElementItem>();

      // "[A;B;][600001;]" splits into "[A;B;" and "600001;]". The brackets become spaces, and
      // splitting on ";" then trimming gives A, B and 600001, while empty pieces are skipped.
      String[] both = v.split("\\]\\[");
      String[] sel;
      if (both != null && both.length >= 1) {
        sel = both[0].replace("[", " ").replace("]", " ").split(";");
        for (String s : sel) {
          if (s == null || s.trim().length() == 0) continue;
          selectedCCs.add(new ElementItem(ecc, s.trim()));
        }
      }


      if (both != null && both.length >= 2) {
        sel = both[1].replace("[", " ").replace("]", " ").split(";");
        for (String s : sel) {
          if (s == null || s.trim().length() == 0) continue;
          selectedAccounts.add(new ElementItem(eac, s.trim()));
        }
      }

      // The defaults apply only when the stored text selects nothing at all.
      if (selectedCCs.isEmpty() && selectedAccounts.isEmpty()) {
        if (current_cc != null)
          selectedCCs.add(current_cc);
        if (future_account != null)
          selectedAccounts.add(future_account);
      }

      // Selections that are not among the element's loaded items are dropped.
      selectedCCs.retainAll(ccs);
      selectedAccounts.retainAll(accounts);

      for (ElementItem e : new ArrayList<ElementItem>(ccs)) {
        if (e.getSecurityAccess() != null) {
          // Items whose context security level at index 4 is 2 or less are removed from the list
          // unless they are already selected, so an existing selection stays visible.
          if (e.getSecurityAccess().getContextSecLevel(4) <=
              2) {
            if (!selectedCCs.contains(e)) {
              ccs.remove(e);
            }
          }
        }
      }

      for (ElementItem e : new ArrayList<ElementItem>(accounts)) {
        if (e.getSecurityAccess() != null) {
          if (e.getSecurityAccess().getContextSecLevel(4) <=
              2) {
            if (!selectedAccounts.contains(e)) {
              accounts.remove(e);
            }
          }
        }

        // Only six-character accounts are offered, whatever their security or selection state.
        if (e.getElementItem().length() != 6) accounts.remove(e);

      }

      ccList.setVector(new Vector(ccs));
      acList.setVector(new Vector(accounts));

      // Selections are applied after the new vectors are set, so they match against the rebuilt
      // lists.
      ccList.setSelectedValues(selectedCCs, true);
      acList.setSelectedValues(selectedAccounts, true);
    }

  }
}
