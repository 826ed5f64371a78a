/*
 * Describes the pivot data cell at a sheet position. init(y, x) maps the position to a row line
 * item and a column line item, picks the name of the summary shown there, and flags grand totals
 * and multi-item or custom subtotals as bad references. For any other cell it takes the row item
 * and then the column item, and gathers each non-null SD cell's field, name and value into three
 * parallel arrays plus date flags. It then orders these by the fields' legacy index. The getters
 * only read what the last init left, so init must run first; before it, dateFlags is still null.
 */
package pivot;

import com.mirafen.util.Array;
import com.mirafen.util.BufferBase;
import com.mirafen.util.CharBuffer;
import com.mirafen.util.CellValue;

public class PivotFieldInfo extends BufferBase implements PivotFieldSource {
  private PivotRangeImpl pivotView;
  private CharBuffer summaryName;
  private Array fieldNames;
  private Array itemValues;
  private PivotField.Array pivotFields;
  /**
   * Indexed like itemValues. Only the first 50 items get a flag; later items read as false.
   */
  private boolean[] dateFlags;
  private boolean badRef;
  
  public PivotFieldInfo(PivotRangeImpl pivotView) {
    this.pivotView = pivotView;
    this.fieldNames = new Array(CharBuffer.class);
    this.itemValues = new Array(CellValue.class);
    this.pivotFields = new PivotField.Array();
  }  

  /**
   * Each early return leaves the lists empty. Returns before the summary step also leave
   * summaryName null.
   */
  public void init(int y, int x) {
    this.fieldNames.clear();
    this.itemValues.clear();
    this.pivotFields.clear(); 
    this.dateFlags = new boolean[50]; 
    this.summaryName = null;
    this.badRef = false;
    PivotLayout pageArea = this.pivotView.getPageArea();
    RowGroup rowArea = this.pivotView.getRowArea();
    RowGroup columnArea = this.pivotView.getColumnArea();
    if (y < this.pivotView.getHeaderColumn() || x < this.pivotView.getFirstDataColumnIndex()) { 
      return;  
    }
    if (!pageArea.selectionContains(y,x)) { 
      return;  
    }
    if (pageArea.getSummaryCount() <= 0) { 
      return;  
    }
    // These are offsets of the cell inside the data area. For example, y 7 with header column 4
    // gives row item 3.
    int rl = y-this.pivotView.getHeaderColumn();
    int cl = x-this.pivotView.getFirstDataColumnIndex();
    LineItem ri = rowArea.getItem(rl);
    LineItem ci = columnArea.getItem(cl);
    if (ri.isBlank()) {
      return;
    }
    
    // The summary index comes from whichever axis carries the data field. With no data field on
    // either axis, summary 0 is used.
    if (rowArea.containsDataField()) {
      int lindex = ri.getSummaryIndex();
      this.summaryName = pageArea.getSummary(lindex).getName();
    } else if (columnArea.containsDataField()) {
      int lindex = ci.getSummaryIndex();
      this.summaryName = pageArea.getSummary(lindex).getName();       
    } else {
      this.summaryName = pageArea.getSummary(0).getName(); 
    }
    
    // Total cells keep the summary name but collect no fields.
    if (ri.isTotal()) { this.badRef = true; return; }
    if (ri.isSubtotal()) {
      // The last cell's field is the one being subtotaled. Only a single, non-custom subtotal is
      // accepted.
      CachePivotField pf = (CachePivotField)rowArea.getField2(ri.getCellCount()-1);
      if (pf.getSubtotalItemCount() != 1 || pf.getSubtotalType() == Subtotal.ESubtotalType.eCustom) { this.badRef = true; return; } 
    }
    if (ci.isTotal()) { this.badRef = true; return; }
    if (ci.isSubtotal()) {       
      CachePivotField pf = (CachePivotField)columnArea.getField2(ci.getCellCount()-1);
      if (pf.getSubtotalItemCount() != 1 || pf.getSubtotalType() == Subtotal.ESubtotalType.eCustom)  { this.badRef = true; return; } 
    }
    
    LineItem li = ri;
    RowGroup pt = rowArea;
    // Two passes: the row item with rowArea first, then, after the swap at the end of the loop,
    // the column item with columnArea.
    for (int n=0; n<2; n++) {
      if (!pt.isGrandTotalLine(li)) {
        for (int i=0; i<li.getCellCount(); i++) {
          PivotCell pc = li.getCell(i);
          if (pc instanceof SD && !pc.isNullItem()) {
            SD pitem = (SD)pc;
            CachePivotField pivotField = (CachePivotField)pt.getField2(i);
            this.pivotFields.add(pivotField);
            this.fieldNames.add(pivotField.getName());
            CellValue cv = new CellValue();
            pitem.fillDataSource(cv);
            if (pitem.getField() != null) {
              // The flag index is the item count before the add, so it lines up with this item's
              // slot.
              if (pitem.getField() instanceof DateValue && this.itemValues.getSize() < this.dateFlags.length) { this.dateFlags[this.itemValues.getSize()] = true; }
            }
            this.itemValues.add(cv); 
          }
        } 
      }
      li = ci;
      pt = columnArea;
    }
    
    // Fields are renumbered before the sort reads their legacy indices.
    this.pivotView.renumberFields();
    
    // Sort the fields by their legacy index
    int count = this.pivotFields.getSize();
    boolean swapped;
    // A stable bubble sort. Each swap moves the matching entries of all three arrays and the date
    // flags together, so slot i still describes one item.
    do {
      swapped = false;
      for (int i=1; i<count; i++) {
        if (this.pivotFields.get(i).getLegacyNewIndex() < this.pivotFields.get(i-1).getLegacyNewIndex()) {
          //swap them
          Object t1 = this.pivotFields.getObject(i);
          this.pivotFields.setObject(i, this.pivotFields.getObject(i-1));
          this.pivotFields.setObject(i-1, t1);
          t1 = this.fieldNames.getObject(i);
          this.fieldNames.setObject(i, this.fieldNames.getObject(i-1));
          this.fieldNames.setObject(i-1, t1);
          t1 = this.itemValues.getObject(i);
          this.itemValues.setObject(i, this.itemValues.getObject(i-1));
          this.itemValues.setObject(i-1, t1);
          // Slots past the flag array count as false. A swap at the 50 boundary therefore writes
          // only the slot that exists.
          if (i-1 < this.dateFlags.length) {
            boolean t3 = (i < this.dateFlags.length) ? this.dateFlags[i] : false;
            if (i < this.dateFlags.length) { this.dateFlags[i] = this.dateFlags[i-1]; }
            this.dateFlags[i-1] = t3;
          }
          swapped = true;
        }       
      }
    } while (swapped);
  } 

  public CharBuffer getSummaryName() {
    return(this.summaryName); 
  }

  public int getNameCount() {
    return(this.fieldNames.getSize());
  }

  public CharBuffer getFieldName(int index) {
    return((CharBuffer)this.fieldNames.getObject(index));
  }

  public CellValue getItemValue(int index) {
    return((CellValue)this.itemValues.getObject(index));
  }

  /**
   * The bound 50 matches the array size allocated in init.
   */
  public boolean isDateTime(int index) {
    return((index >= 0 && index < 50) ? this.dateFlags[index] : false);
  }

  public boolean isBadRef() {
    return(this.badRef);
  }
}
