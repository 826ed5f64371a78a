/*
 * Table model for a project's list of events, kept in step with a wiring data model under a
 * numeric id: updateComponentFromModel takes the list from the wiring, and edits, inserts, deletes
 * and moves push it back. Rows map one to one onto list entries, plus one trailing blank row where
 * typing creates a new event. Events of type 1 are sub-total rows that cannot be edited and whose
 * amount is computed when drawn. Cell values are ReportCellFormatter objects drawn by
 * ReportViewCellRenderer, whose row-height requests this model handles; toolbar buttons made here
 * move events and insert sub-totals at the selected row.
 */
package com.zalvorio.Client.Modules.Capital.Administration.Events;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextAreaCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.DatePickerCellEditorPanel;
import com.zalvorio.Client.UIComponents.Table.Editors.DialogCellEditor;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.UIComponents.UIConstants;
import com.zalvorio.Client.UIComponents.Wiring.WiredComponent;
import com.zalvorio.Client.UIComponents.Wiring.WiredDataModel;
import com.zalvorio.ClientServer.Data.CapitalPlan.Planning.Details.ProjectEvent;
import com.zalvorio.ClientServer.Data.General.FontAndColor;
import com.zalvorio.ClientServer.Data.Reporting.ReportCellFormatter;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.ReportViewCellRenderer;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.RowHeightAdjustment;
import com.zalvorio.ClientServer.Data.Reporting.UIComponents.RowHeightAdjustmentListener;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class EventsTableModel extends BaseTableModel
                              implements WiredComponent,
	                                       RowHeightAdjustmentListener,
                                         ActionListener
{
  /**
   * Starts empty and is replaced by the wiring's list; each insert, delete or move calls
   * resequence so every seqNo equals its index.
   */
  private List<ProjectEvent> events = new ArrayList<ProjectEvent>();
  private WiredDataModel wiring;
  /**
   * Key under which the event list is read from and written to the wiring.
   */
  private int id;

  /**
   * Null until createUpDownButtons runs; setUpDownButtons checks moveUp and moveDown for this.
   */
  private JButton moveUp;
  private JButton moveDown;
  private JButton addSubtotal;

  public EventsTableModel(Application application, WiredDataModel wiring, int id)
  {
    super(application);
    this.wiring=wiring;
    this.id=id;
  }

  private List<ProjectEvent> getEvents()
  {
    return events;
  }

  //=====================================================================
  // WiredComponent Methods
  //======================================================================
  public void updateModelFromComponent()
  {
    // Hands back the whole list, not only the changed row.
    wiring.updateObject(getBaseComponentId(),getEvents());
  }

  public void updateComponentFromModel()
  {
    Object o = wiring.getObject(getBaseComponentId());
    // The list is replaced only when the current list is an instance of the stored object's class,
    // for example both ArrayList; otherwise the old list stays but the table is still redrawn.
    if (o.getClass().isInstance(events))
    	events = (List<ProjectEvent>) o;
    // Editors and renderers are rebuilt before the data-changed event redraws the table.
    resetEditorsRenderers();
    fireTableDataChanged();
  }

  public WiredDataModel getDataModel()
  {
    return wiring;
  }

  public int getBaseComponentId()
  {
    return id;
  }

  public JComponent getBaseComponent()
  {
    return getBaseTable();
  }

  //===============================================
  // Table Model specifics
  //==============================================
  public int getRowCount()
  {
    // The extra row past the last event is the blank entry row; getPopulatedRowCount gives the
    // real count.
    return getEvents().size()+1;
  }

  public int getPopulatedRowCount()
  {
    return getEvents().size();
  }

  public int getColumnCount()
  {
    return 5;
  }

  /**
   * The panel uses these as minimum widths for columns 0 to 3; an unknown index gives 0.
   */
  public int getPreferredColumnWidth(int columnIndex)
  {
    switch(columnIndex)
    {
      case 0:return 80;  // Date
      case 1:return 100; // Author
      case 2:return 330; // Description + sub-total text
      case 3:return 80 ; // Amount  + sub-total calculation
      case 4:return 2800; // Comment

    }
    return 0;
  }

  public String getColumnName(int columnIndex)
  {
    switch(columnIndex)
    {
      case 0:return getApplication().getLocalName("Date");
      case 1:return getApplication().getLocalName("Author");
      case 2:return getApplication().getLocalName("Event Description");
      case 3:return getApplication().getLocalName("Amount");
      case 4:return getApplication().getLocalName("Comments");
  }
    return "";
  }

  public void resetEditorsRenderers()
  {
    // Installs a fresh editor and renderer on every column. getColumnRenderer never returns null,
    // so only the editor fallback is reached, for the author column, which gets a plain text
    // field.
    for (int c=0;c<=getBaseTable().getColumnCount()-1;c++)
    {
      TableColumn tc = getBaseTable().getColumnModel().getColumn(c);
      TableCellEditor ed = getColumnEditor(c);
      if (ed==null)
      {
        ed = new BaseTextFieldCellEditor(getApplication(),getBaseTable());
      }
      TableCellRenderer cr = getColumnRenderer(c);
      if (cr==null)
      {
        cr = new BaseTextFieldCellRenderer(getApplication());
      }
      tc.setCellEditor(ed);
      tc.setCellRenderer(cr);
    }
  }
  
  public TableCellEditor getColumnEditor(int columnIndex)
  {
    switch(columnIndex)
    {
      case 0:
        DatePickerCellEditorPanel panel = new DatePickerCellEditorPanel(getApplication());
        DialogCellEditor dlg = new DialogCellEditor(getApplication(),panel);
        // The date picker opens only on a double click.
        dlg.setClickCountToStart(2);
        return dlg;
      case 2:
        return new BaseTextAreaCellEditor(getApplication(), getBaseTable(), 5, 250);

      case 3:
        // Amounts are typed as whole numbers from 0 to 9999999 with thousands separators; the
        // pattern shows negatives in parentheses.
        DecimalField df = new DecimalField(0.0D, 15, new DecimalFormat("#,##0;(#,##0)"), 0.0D, 9999999.0D);
        BaseTableTextField btftf = new BaseTableTextField(getApplication(), getBaseTable(), df);
      	return new BaseTextFieldCellEditor(getApplication(), getBaseTable(), btftf);
      	
      case 4:
      	return new BaseTextAreaCellEditor(getApplication(), getBaseTable(), 5, 2000);
    }

    return null;
  }

  /**
   * Each call makes a new renderer with a standard row height of 25.
   */
  public TableCellRenderer getColumnRenderer(int columnIndex)
  {
    ReportViewCellRenderer renderer = new ReportViewCellRenderer();
    renderer.setStdRowHeight(25);
    if ((columnIndex==2) ||
        (columnIndex==4))
    {
        // Only the description and comments columns, which hold multi-line text, can ask for
        // taller rows.
        renderer.addRowHeightAdjustmentListener(this);
    }
    return renderer;
  }

  public boolean rowHeightAdjustmentRequest(RowHeightAdjustment rha)
  {
    // Requests are ignored while a cell is being edited; the method returns true in every case.
    if (getBaseTable().isEditing()) return true;

    int rh = rha.getRequestedHeight();
    int rowIndex = rha.getRowIndex();

    int ch = getBaseTable().getRowHeight(rowIndex);
    // Rows only grow: at a height of 25, a request for 60 sets 60, while a request for 20 leaves
    // 25.
    if (ch>=rh) return true;

    getBaseTable().setRowHeight(rowIndex,Math.max(rh,25));
    return true;
  }

  private ProjectEvent getEvent(int rowIndex)
  {
    // Null for the trailing blank row and for any out-of-range index.
    if ((rowIndex>=0)&&(rowIndex<getEvents().size())) return getEvents().get(rowIndex);
    return null;
  }

  public Object getRowObject(int rowIndex)
  {
    return getEvent(rowIndex);
  }


  public boolean isCellEditable(int rowIndex,
                               int columnIndex)
	{
    if (!isEnabled()) return false;
    // An index equal to the event count is the blank row and stays editable so a new event can be
    // typed; rows past it are not.
    if ( rowIndex > getPopulatedRowCount() ) return false;
    ProjectEvent event = getEvent(rowIndex);
    // A null event here can only be the blank row, which accepts input.
    if (event==null) return true;
    // type 1 is a sub-total row
    if (event.getType()==1) return false;
    return true;
  }


  public Object getValueAt(int rowIndex,
                           int columnIndex)
  {
    ReportCellFormatter formatter = new ReportCellFormatter();

    ProjectEvent event = getEvent(rowIndex);

    //======================================================
    // Render Sub-totals
    //======================================================
    if ( (event!=null) && (event.getType()==1) )
    {
        // Sub-total rows are drawn bold on the alternate lock colour with top and bottom borders.
        FontAndColor fc = new FontAndColor(Application.getStandardFontBold(),getApplication().getPreferencesManager().getAltRowLockColor(),Color.BLACK);
      formatter.setFontAndColor(fc);
      formatter.setBottomBorder(true);
      formatter.setTopBorder(true);

      switch(columnIndex)
      {
        case 0: // Date
        case 1: // Author
        case 4: // Comment
          formatter.setText("");
        break;

        case 2: // Description
          formatter.setText("--" + getApplication().getLocalName("Sub total") + "--");
        break;

        case 3: // Amount
           formatter.setHorizontalAlignment(SwingConstants.RIGHT);
           int subtotal = 0;

            // The sum starts at row 0, not at the previous sub-total, so sub-totals are
            // cumulative: amounts 100 and 250, a sub-total, then 50 and a second sub-total show
            // 350 and 400.
            for (int i=0;i<rowIndex;i++)
            {
              ProjectEvent e = getEvent(i);
              if (e.getType()!=1)
              {
                  subtotal+=e.getAmount();
              }
            }
            DecimalFormat df = new DecimalFormat("#,##0;(#,##0)");
            formatter.setText(df.format(subtotal));
        break;
      }

      return formatter;
    }

    //======================================================
    // Render Events
    //======================================================
    if (!isCellEditable(rowIndex,columnIndex))
	    formatter.getFontAndColor().setBackgroundColor(getApplication().getPreferencesManager().getLockColor());

    // The blank row gets an empty formatter, shaded with the lock colour only when the model is
    // disabled.
    if (event==null) return formatter;


    switch(columnIndex)
    {
      case 0:
        // A missing date shows as empty; otherwise it uses the medium style in the application's
        // locale.
        formatter.setText((event.getDate()==null?"":
                           DateFormat.getDateInstance(DateFormat.MEDIUM,
                                                      getApplication().getLocale())
                                                      .format(event.getDate())
                           ));
        return formatter;

      case 1:
        formatter.setText(event.getAuthor());
        return formatter;

      case 2:
        formatter.setWidthAt(0,0);
        formatter.setText(event.getDescription());
        formatter.setType(3);
        return formatter;

      case 3:
        formatter.setHorizontalAlignment(SwingConstants.RIGHT);
        DecimalFormat df = new DecimalFormat("#,##0;(#,##0)");
        formatter.setText(df.format(event.getAmount()));
        return formatter;

      case 4:
        formatter.setWidthAt(0,0);
        formatter.setType(3);
        formatter.setText(event.getComment());
        return formatter;
    }

    return formatter;
  }

  public void setValueAt(Object o,
                         int rowIndex,
                         int columnIndex)
  {
    // The blank row has no event, so the first value typed into it creates a type 0 event at that
    // index.
    ProjectEvent event = getEvent(rowIndex);
    boolean newEvent=false;

    if (event==null)
    {
      event=createEvent(rowIndex,0);
      newEvent=true;
    }

    switch(columnIndex)
    {
      case 0:
        // Non-Date values return here, before the list is pushed to the wiring.
        if (!(o instanceof Date)) return;
        event.setDate((Date)o);
      break;

      case 1:
        event.setAuthor(o.toString());
      break;

      case 2:
        event.setDescription(o.toString());
      break;

      case 3:
        // A non-numeric string throws NumberFormatException from Double.valueOf. The whole column
        // is refreshed because sub-total rows below depend on this amount.
        event.setAmount(Double.valueOf(o.toString()));
        fireTableColumnUpdated(3);
      break;

      case 4:
        event.setComment(o.toString());
      break;
    }

    // For a row just created from the blank row, the insert is announced only after the list has
    // been pushed back.
    updateModelFromComponent();
    if (newEvent) fireTableRowsInserted(rowIndex,rowIndex);
  }

  public void insertRowAbove(int row)
  {
    // The new type 0 event takes this index and moves the row that was here, and those below, down
    // one.
    createEvent(row,0);
    fireTableRowsInserted(row,row);
  }

  public void insertRowBelow(int row)
  {
    // Inserting below a row is inserting above the next one.
    insertRowAbove(row+1);
  }

  public void deleteRow(int row, boolean warning)
  {
    ProjectEvent event = getEvent(row);
    // Deleting the blank row does nothing.
    if (event==null) return;

    if (warning)
    {
        int ret = JOptionPane.showConfirmDialog(getApplication().getFrame(),
                                                getApplication().getLocalName("Are you sure you want to delete the selected row")+
                                                getApplication().getLocalName("?"),
                                                getApplication().getLocalName("Warning"),
                                                JOptionPane.YES_NO_OPTION);
        // With YES_NO_OPTION, Yes returns the same value as OK_OPTION, so only Yes goes on; No or
        // closing the dialog cancels.
        if (ret!=JOptionPane.OK_OPTION) return;
    }

    updateModelFromComponent();
    getEvents().remove(row);
    // Closes the seqNo gap left by the removed event.
    resequence();

    fireTableRowsDeleted(row,row);
  }
  
  public void appendRow(int row)
  {

  }

  private ProjectEvent createEvent(int position,
                                   int type)
  {
    // position must lie between 0 and the list size, or List.add throws IndexOutOfBoundsException;
    // a position equal to the size appends.
    ProjectEvent event = new ProjectEvent(position,type);
    events.add(position,event);
    resequence();
    return event;
  }

  private void resequence()
  {
    // Numbers events from 0 in list order; after the second of three events is deleted, the other
    // two get 0 and 1.
    int i=0;
    for (ProjectEvent event : events)
    {
      event.setSeqNo(i);
      i++;
    }
  }

  public void createUpDownButtons()
  {
    moveUp = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_UP_SMALL,"Move Event Up");
    moveDown = getBaseTable().getAssembly().createToolBarButton(UIConstants.ARROW_DOWN_SMALL,"Move Event Down");
    addSubtotal = getBaseTable().getAssembly().createToolBarButton(UIConstants.SUM,"Insert Sub-total");

    getMoveUp().addActionListener(this);
    getMoveDown().addActionListener(this);
    getAddSubtotal().addActionListener(this);
    // -1 stands for no selection, so all three buttons start disabled.
    setUpDownButtons(-1);
  }

  public void setUpDownButtons(int rowIndex)
  {
    if ( (getMoveUp()==null) || (getMoveDown()==null) ) return;

    boolean up=false,down=false;

    // Buttons are enabled only for a selected row, while the table is enabled and no edit, append
    // or insert is under way.
    if ( (rowIndex>=0) &&
         (getBaseTable()!=null) &&
         getBaseTable().isEnabled() &&
         !getBaseTable().isEditing() &&
         !getBaseTable().isAppending() &&
         !getBaseTable().isInserting() )
    {
          if (canInsertRowBelow(rowIndex)) down=true;
      // Row 0 can never move up.
      if (canInsertRowAbove(rowIndex)&&(rowIndex>0)) up=true;
        getMoveUp().setEnabled(up);
      getMoveDown().setEnabled(down);

        // A sub-total may go on any row from 1 up to the blank row, never above the first event.
        getAddSubtotal().setEnabled( (rowIndex>0) && (rowIndex<=getEvents().size()) );
    }
    else
    {
        getMoveUp().setEnabled(up);
      getMoveDown().setEnabled(down);

        getAddSubtotal().setEnabled(false);
    }
  }

    public JButton getMoveUp()
    {
        return moveUp;
    }

    public JButton getMoveDown()
    {
        return moveDown;
    }

    public JButton getAddSubtotal()
    {
        return addSubtotal;
    }

  // Move Up, Down and sub-total Handlers
  public void actionPerformed(ActionEvent actionEvent)
  {
    int rowIndex=getSelectedRow();
    if (rowIndex<0) return;

    if (actionEvent.getSource().equals(getAddSubtotal()))
    {
        // The sub-total takes the selected index, so it sits above the selected row and sums every
        // event before it.
        createEvent(rowIndex,1);
      updateModelFromComponent();
      fireTableRowsInserted(rowIndex,rowIndex);

        return;
    }

    ProjectEvent event = getEvent(rowIndex);
    if (event==null) return;


    int newRow=rowIndex;

    if (actionEvent.getSource().equals(getMoveUp()))
    {
      newRow=rowIndex-1;
    }
    else if (actionEvent.getSource().equals(getMoveDown()))
    {
      newRow=rowIndex+1;
    }
    else
    {
      return;
    }

    // The target must be an existing event, so row 0 cannot move up and the last event cannot move
    // down into the blank row.
    if ((newRow<0) || (newRow>=getPopulatedRowCount()) ) return;

    ProjectEvent ri = getEvent(newRow);
    if (ri==null) return;

    // Removing and then adding at the neighbour's index swaps the two rows; sub-total rows can be
    // moved too and are recomputed at their new place.
    getEvents().remove(rowIndex);
    getEvents().add(newRow,event);
    resequence();
    updateModelFromComponent();
    fireTableRowsUpdated(newRow,rowIndex);
    // The selection follows the moved event, and focus goes back to the table.
    getBaseTable().setSelectedCell(newRow,0);
    getBaseTable().requestFocusInWindow();
  }


  public void rowSelectionChanged(Object ro, int rowIndex)
  {
    super.rowSelectionChanged(ro, rowIndex);
    // Button states are recomputed on every selection change.
    setUpDownButtons(rowIndex);
  }
  


}
