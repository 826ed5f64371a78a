/*
 * Shows one row per key element of a class outline held in a WiredDataModel, with columns for the
 * element, an "All" flag, from and to values, and a list-provider button, and edits that element's
 * ClassElementRange in place. The ClassOutlineRanges object is re-read from the data model under
 * this component's id on every call, and a missing or wrong-typed object reads as an empty
 * outline. updateComponentFromModel must run after the data model changes: it drops ranges for
 * elements that are no longer keys and rebuilds the per-row editors. Each edit writes the range
 * list back to the data model and fires the shared action listeners.
 */
package com.zalvorio.Client.Modules.UIShared.ClassElementRangeSelector;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.UIShared.ElementItemListProviderManager;
import com.zalvorio.Client.UIComponents.Misc.ActionListenerManager;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModelStatic;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.CheckBoxCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.VariableRowEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.ButtonRenderer;
import com.zalvorio.Client.UIComponents.Table.Renderers.CheckBoxCellRenderer;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.Common.Range;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ClassElementRange;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

public class ClassElementRangeTableModel
    extends BaseTableModelStatic implements WiredComponent {

  private int id;
  private WiredDataModel dataModel;
  private ElementItemListProviderManager listProviderManager;

  /**
   * Outline that updateComponentFromModel compares the current one against; it starts out empty
   * and resetListProviders sets it back to empty.
   */
  private ClassOutline currentCo = new ClassOutline("");

  public ClassElementRangeTableModel(Application application, int id,
                                     WiredDataModel dataModel,
                                     ElementItemListProviderManager
                                     listProviderManager) {
    super(application);
    this.id = id;
    this.dataModel = dataModel;
    this.listProviderManager = listProviderManager;
  }

  /**
   * Clears the provider lists and the compared outline, so the next updateComponentFromModel
   * compares against an empty outline.
   */
  public void resetListProviders() {
    listProviderManager.resetListProviders();
    currentCo = new ClassOutline("");
  }

  /**
   * The fallback object is new on each call, so ranges added to it while no ClassOutlineRanges is
   * stored are not kept.
   */
  private ClassOutlineRanges getClassOutlineRanges() {
    Object o = dataModel.getObject(getBaseComponentId());
    if (o == null || !(o instanceof ClassOutlineRanges)) {
      return new ClassOutlineRanges(new ClassOutline(""), new ArrayList<ClassElementRange> ());
    }
    return (ClassOutlineRanges) o;
  }

  @Override
  public int getColumnCount() {
    return 5;
  }

  /**
   * Column widths are 90 for the element, 20 for the check box, 90 each for from and to, and 25
   * for the button; an unknown index gives 0.
   */
  @Override
  public int getPreferredColumnWidth(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return 90;
      case 1:
        return 20;
      case 2:
        return 90;
      case 3:
        return 90;
      case 4:
        return 25;
    }
    return 0;
  }

  @Override
  public String getColumnName(int columnIndex) {
    switch (columnIndex) {
      case 0:
        return getApplication().getLocalName("Element");
      case 1:
        return getApplication().getLocalName("All");
      case 2:
        return getApplication().getLocalName("From");
      case 3:
        return getApplication().getLocalName("To");
      case 4:
        return getApplication().getLocalName("");
    }
    return "";
  }

  @Override
  public TableCellEditor getColumnEditor(int colIndex) {

    // The editors for columns 2 to 4 are VariableRowEditors holding one editor per key element;
    // the editor at row n comes from the nth element returned by getKeyElements. Column 0 and
    // unknown columns get no editor.
    ClassOutline co = getClassOutlineRanges().getClassOutline();

    switch (colIndex) {
      case 1:
        return new CheckBoxCellEditor();

      case 2:
      case 3: {
        // The input limit is set for the whole column. Each unmasked element, or masked element
        // whose mask fails, overwrites it with its own max length, so after the loop it holds the
        // last such element's length, or 40 if every mask was built.
        getBaseTable().setColumnInputLimit(colIndex, 40);

        int rei = 0;
        VariableRowEditor edei = new VariableRowEditor(getBaseTable());
        TableCellEditor ei;
        for (Element element : co.getKeyElements()) {
          ei = createElementItemEditor(element, colIndex);
          edei.setEditorAt(rei, ei);
          rei++;
        }
        return edei;
      }
      case 4:
        int rlp = 0;
        VariableRowEditor edlp = new VariableRowEditor(getBaseTable());
        TableCellEditor lpe;

        for (Element element : co.getKeyElements()) {
          lpe = listProviderManager.createListProviderEditor(element);
          edlp.setEditorAt(rlp, lpe);
          rlp++;
        }

        return edlp;


    }
    return null;
  }

  /**
   * Masked elements get a formatted field driven by a MaskFormatter built from the trimmed mask.
   * If building it throws, the stack trace is printed and the element falls back to a plain field
   * limited to its max length, like an unmasked element.
   */
  private TableCellEditor createElementItemEditor(Element element, int colIndex) {
    if (element.isMasked()) {
      String mask = element.getMask().trim();
      try {
        MaskFormatter mf = new MaskFormatter(mask);
        JFormattedTextField mtf = new JFormattedTextField(mf);
        BaseTableTextField bttf = new BaseTableTextField(getApplication(),
            getBaseTable(), mtf);
        return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), bttf);
      }
      catch (Exception ex) {
        ex.printStackTrace();
        getBaseTable().setColumnInputLimit(colIndex, element.getMaxLength());
        return new BaseTextFieldCellEditor(getApplication(), getBaseTable());
      }
    }
    else {
      getBaseTable().setColumnInputLimit(colIndex, element.getMaxLength());
      return new BaseTextFieldCellEditor(getApplication(), getBaseTable());
    }
  }

  /**
   * Column 1 gets a check box renderer and column 4 a button showing the small element icon; all
   * other columns return null.
   */
  @Override
  public TableCellRenderer getColumnRenderer(int colIndex) {

    switch (colIndex) {
      case 1:
        return new CheckBoxCellRenderer(getApplication());

      case 4:
        ButtonRenderer br = new ButtonRenderer(getApplication());
        br.setIcon(getApplication().getImage(UIConstants.ELEMENT_SMALL));
        return br;
    }
    return null;
  }

  /**
   * Counts the class keys of the stored outline; rows at or past this index are blank and
   * read-only.
   */
  public int getPopulatedRowCount() {
    return getClassOutlineRanges().getClassOutline().getClassKeys().size();
  }

  @Override
  public int getRowCount() {
    // At least ten rows are always shown; for example, three keys give ten rows, with rows 3 to 9
    // empty.
    return Math.max(10, getPopulatedRowCount());
  }

  public void updateModelFromComponent() {
  }

  public void updateComponentFromModel() {
    // Any open cell edit is ended first, before the outline is re-read.
    getBaseTable().endEdit();

    ClassOutline co = getClassOutlineRanges().getClassOutline();

    if (!co.equals(currentCo)) {
      // drop ranges whose element is no longer a key element of the class
      List<ClassElementRange> removes = new ArrayList<ClassElementRange> ();
      Element element;
      for (ClassElementRange range : getClassOutlineRanges().getRanges()) {
        element = range.getElement();
        if (!co.getKeyElements().contains(element)) {
          removes.add(range);
        }
      }

      // The list is written back and listeners fired only when something was actually removed.
      if ( (removes.size() > 0)) {
        getClassOutlineRanges().getRanges().removeAll(removes);
        dataModel.updateObject(getBaseComponentId(),
                               getClassOutlineRanges().getRanges());
        getListenerManager().fireActionListeners();
      }

      // Editors for all five columns are rebuilt because the per-row editors depend on the current
      // key elements.
      for (int c = 0; c <= 4; c++) {
        getBaseTable().getColumnModel().getColumn(c).
            setCellEditor(getColumnEditor(c));
      }

    }
    // Runs whether or not the outline changed, so the rows always repaint from the data model.
    fireTableDataChanged();
  }

  public Object getRowObject(int rowNo) {
    return null;
  }

  /**
   * A row with no stored range reads as All checked, empty from and to, and a new empty Range for
   * the button column. From and to values are shown through the element's getMaskedItem.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {

    ClassOutlineRanges cor = getClassOutlineRanges();

    if (rowIndex >= getPopulatedRowCount()) {
      return null;
    }

    // Passing false means reading a cell never adds a range to the list.
    ClassElementRange cer = findRange(cor.getClassOutline().
                                      getKeyElementDisplaySeq(rowIndex), cor.
                                      getRanges(), false);

    Element element = cor.getClassOutline().getKeyElementDisplaySeq(rowIndex);

    switch (columnIndex) {

      case 0:
        return cor.getClassOutline().getKeyElementDisplaySeq(rowIndex);
      case 1:
        if (cer == null) {
          return true;
        }
        return cer.isAll();
      case 2:
        if (cer == null) {
          return "";
        }
        return element.getMaskedItem(cer.getRange().getFromRange());
      case 3:
        if (cer == null) {
          return "";
        }
        return element.getMaskedItem(cer.getRange().getToRange());
      case 4:
        if (cer == null) {
          return new Range();
        }
        return cer.getRange();
    }
    return null;
  }

  /**
   * Linear search by Element equality; null element or list gives null. With createIfMissing, a
   * range with All set and an empty Range is appended to the given list itself, which is the list
   * inside the stored ClassOutlineRanges.
   */
  private ClassElementRange findRange(Element element,
                                      List<ClassElementRange> ranges,
                                      boolean createIfMissing) {
    if (element == null || ranges == null) {
      return null;
    }

    for (ClassElementRange range : ranges) {
      if (range.getElement().equals(element)) {
        return range;
      }
    }

    if (createIfMissing) {
      ClassElementRange cer = new ClassElementRange(element,
                                                    true, new Range());
      ranges.add(cer);
      return cer;
    }
    else {
      return null;
    }

  }

  /**
   * The row's range is created if missing before the column is checked, so the first edit of a row
   * adds a range and, unless the column is 0, writes the list back even when the value's type is
   * ignored.
   */
  public void setValueAt(Object o, int rowIndex, int columnIndex) {

    ClassOutlineRanges cor = getClassOutlineRanges();

    if (rowIndex >= getPopulatedRowCount()) {
      return;
    }

    ClassElementRange cer = findRange( (Element) getValueAt(rowIndex, 0),
                                      cor.getRanges(), true);

    if (cer == null) {
      return;
    }

    Element element = cor.getClassOutline().getKeyElementDisplaySeq(rowIndex);

    if (element == null) {
      return;
    }

    switch (columnIndex) {

      case 0:
        return;
      case 1:
        // Toggling All either way clears from and to; columns 2 to 4 are refreshed because their
        // editability depends on this flag.
        if (o instanceof Boolean) {
          cer.setAll( (Boolean) o);
          cer.getRange().setFromRange("");
          cer.getRange().setToRange("");
          fireTableCellUpdated(rowIndex, 2);
          fireTableCellUpdated(rowIndex, 3);
          fireTableCellUpdated(rowIndex, 4);
        }

        break;
      case 2:

        if (o instanceof String) {
          // From and to are stored with the mask literals removed, not as typed.
          cer.getRange().setFromRange(getStrippedValue(o.toString(), element));
        }
        break;
      case 3:
        if (o instanceof String) {
          cer.getRange().setToRange(getStrippedValue(o.toString(), element));
        }
        break;

      case 4:
        if (o == null) {
          return;
        }
        if (!(o instanceof Range)) {
          return;
        }
        // The chosen Range's from and to are copied into the row's existing Range rather than
        // replacing that object, then the whole row repaints.
        Range rangeList = (Range) o;
        cer.getRange().setFromRange(rangeList.getFromRange());
        cer.getRange().setToRange(rangeList.getToRange());
        fireTableRowsUpdated(rowIndex, rowIndex);
        break;
    }

    // The whole range list is stored under this component's id, then the listeners are told.
    dataModel.updateObject(getBaseComponentId(), cor.getRanges());

    getListenerManager().fireActionListeners();

  }

  // Removes the mask literals from an entered value; a value that does not
  // fit the element's mask is reported and yields an empty string.
  private String getStrippedValue(String maskedValue, Element element) {

    if (element == null || !element.isMasked()) {
      return maskedValue;
    }

    try {
      MaskFormatter mf = new MaskFormatter(element.getMask().trim());
      // With literals excluded, stringToValue returns only the entered characters; rtrim then
      // drops trailing spaces from unfilled positions.
      mf.setValueContainsLiteralCharacters(false);
      return CommonUtilities.rtrim(mf.stringToValue(maskedValue.toString()).
                                   toString());
    }
    catch (Exception ex) {
      // When parsing fails, every literal of the mask is stripped and the rest trimmed. For a mask
      // "##-##" and input "  -  ", nothing remains, so an empty string is returned without a
      // message.
      String partialValue = maskedValue.trim();
      for (Character c : CommonUtilities.getMaskLiterals(element.getMask().
          trim())) {
        partialValue = CommonUtilities.stripMask(partialValue, c).trim();
      }
      if (partialValue.length() > 0) {
        getApplication().
            Msg(getApplication().getLocalName("Item does not conform to mask") +
                "\n" + element.getMask());
      }
      return "";
    }
  }

  /**
   * Rows past the populated count, a disabled table or model, and column 0 are never editable.
   */
  public boolean isCellEditable(int rowIndex, int colIndex) {

    if (rowIndex >= getPopulatedRowCount()) {
      return false;
    }
    if (!getBaseTable().isEnabled() || !isEnabled()) {
      return false;
    }

    if (colIndex == 0) {
      return false;
    }
    // Columns 2 to 4 open only when All is unchecked; a row with no range reads All as true, so it
    // stays locked until the check box is cleared, which also creates the range.
    if (colIndex > 1 && getValueAt(rowIndex, 1).equals(Boolean.TRUE)) {
      return false;
    }
    return true;
  }

  public WiredDataModel getDataModel() {
    return dataModel;
  }

  public int getBaseComponentId() {
    return id;
  }

  public JComponent getBaseComponent() {
    return getBaseTable();
  }

  /**
   * The manager belongs to the list provider manager, so the panel's listeners share one manager
   * with the list-provider editors.
   */
  public ActionListenerManager getListenerManager() {
    return listProviderManager.getListenerManager();
  }
}
