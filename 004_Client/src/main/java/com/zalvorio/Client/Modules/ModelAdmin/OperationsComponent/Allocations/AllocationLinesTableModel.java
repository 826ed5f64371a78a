/*
 * Swing table model that edits the lines of one allocation. Its columns are one per key element of
 * the target class outline, then a percentage column, then a lookup key column. Its rows are the
 * allocation's lines, one blank row that creates a new line when it is first written, and two
 * read-only rows totalling the positive and negative percentages. Each edit goes through
 * setValueAt into the AllocationLine's cell key, lookup match item or percentage, and then marks
 * the allocation dirty in the wired data model. A right-click popup records the clicked column's
 * element in selectorElement, and actionPerformed uses it to let the user pick an item from a
 * list.
 */
package com.zalvorio.Client.Modules.ModelAdmin.OperationsComponent.Allocations;

import com.zalvorio.Client.Application;
import com.zalvorio.Client.Modules.ModelAdmin.ModelAdminDataModel;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTable;
import com.zalvorio.Client.UIComponents.Table.Base.BaseTableModel;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTableTextField;
import com.zalvorio.Client.UIComponents.Table.Editors.BaseTextFieldCellEditor;
import com.zalvorio.Client.UIComponents.Table.Editors.TableCellElementItemChooser;
import com.zalvorio.Client.UIComponents.Table.Renderers.BaseTextFieldCellRenderer;
import com.zalvorio.Client.UIComponents.Text.DecimalField;
import com.zalvorio.Client.Utilities.CommonUtilitiesClient;
import com.zalvorio.ClientServer.Data.ModelAdmin.Classes.ClassOutline;
import com.zalvorio.ClientServer.Data.ModelAdmin.ElementItems.ElementItem;
import com.zalvorio.ClientServer.Data.ModelAdmin.Elements.Element;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.Allocation;
import com.zalvorio.ClientServer.Data.ModelAdmin.Operations.AllocationLine;
import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.VersionClassYear;
import com.zalvorio.ClientServer.Data.Operating.Views.CellKey;
import com.zalvorio.ClientServer.Utilities.CommonUtilities;
import com.zalvorio.ClientServer.Utilities.WildcardMaskFormatter;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

public class AllocationLinesTableModel extends BaseTableModel implements ActionListener
{
 /**
  * Used only by actionPerformed to load the element items offered in the chooser.
  */
 private ModelAdminDataModel dataModel;
 /**
  * Receives setDirty(allocation) after every change to the allocation's lines.
  */
 private AllocationWiredDataModel wiredDataModel;

 /**
  * Taken from the target version class year in the constructor, so it stays null whenever
  * allocation is null; most column tests return false in that case.
  */
 private ClassOutline classOutline;
 private Allocation allocation;
 /**
  * Element of the column a popup was opened on; set by showPopupMenu, read and then cleared by
  * actionPerformed.
  */
 private Element selectorElement=null;
 /**
  * Largest number of header lines seen so far; it only grows, because getColumnName raises it
  * whenever a name splits into more lines.
  */
 private int headerRowNumber=0;

 public AllocationLinesTableModel(Application application, ModelAdminDataModel dataModel, 
                                  AllocationWiredDataModel wiredDataModel, Allocation allocation)
 {
   super(application);

   this.dataModel=dataModel;
   this.wiredDataModel=wiredDataModel;
   this.allocation=allocation; 
   if (allocation!=null) this.classOutline=allocation.getTargetVersionClassYear().getClassOutline();
 }



 public int getColumnCount()
 { 
  // Without an outline only the percentage and lookup slots are counted, so the column count is
  // never zero.
  if ((allocation==null)||(classOutline==null)) return(2);
  return(classOutline.getKeyElements().size()+2); 
 }

 public String getColumnName(int columnIndex)
 {
  if (classOutline==null) return(" ");
  // The percentage column gets a localised "%" header; any other non-key column has a null name.
  if ((!isKeyColumn(columnIndex))&&(!isLookupKeyColumn(columnIndex)))
   {
    if (isPercentageColumn(columnIndex)) return(getApplication().getLocalName("%"));
    else return(null);
   }
  Element element=getKeyElement(columnIndex);
  if (element==null) return("");
  String columnName=parseName(element.getElementId());
  // The lookup header is re-split as a whole, so the localised prefix and the element id can end
  // up on separate lines.
  if (isLookupKeyColumn(columnIndex)) 
   columnName=parseName(getApplication().getLocalName("Lookup")+" "+element.getElementId());
 
  String[] splits = columnName.split("\n");
  if (this.getHeaderRowNumber()<splits.length) this.setHeaderRowNumber(splits.length);

  return(columnName);
 }

 /**
  * Splits ids longer than 10 characters onto two lines at the last space. When there is no space,
  * it first inserts one after the last "/" or, failing that, after the last "-". For example,
  * "Cost Centre Group" has its last space at 11, and 11+3 < 17, so it becomes "Cost
  * Centre\nGroup". "Region/Country" gets a space at 7 and becomes "Region/\nCountry".
  */
 private String parseName(String id)
 {
  if (id==null) return("");

  if (id.length()<=10) return(id);
  StringBuilder s = new StringBuilder(id);
  
  int l=s.toString().lastIndexOf(" ");
  if (l<0)
   {
    int i=s.toString().lastIndexOf("/");
    if (i>=0)
     {
  s.insert(i+1,' ');  
  l=s.toString().lastIndexOf(" ");
     }
   }

  if (l<0)
   {
    int i=s.toString().lastIndexOf("-");
    if (i>=0)
     {
      s.insert(i+1,' ');  
      l=s.toString().lastIndexOf(" ");
     }
   } 

  // Long ids with no space, slash or hyphen are returned on a single line.
  if (l<0) return(s.toString());
  if ((l+3)<s.length()) 
   {
     return(s.substring(0,l)+"\n"+s.substring(l+1));
   }
  // When fewer than three characters follow the last space, the split moves to the first space so
  // that the second line is not a short stub.
  int f=s.indexOf(" ");
  return(s.substring(0,f)+"\n"+s.substring(f+1));
 }

 public int getPreferredColumnWidth(int columnIndex)
 {
  if ((!isKeyColumn(columnIndex))&&(!isLookupKeyColumn(columnIndex)))
   {
    if (isPercentageColumn(columnIndex)) return(60);
    else return(0);
   }
   
  Element element=getKeyElement(columnIndex);
  if (element==null) return(50);
  
  // maxLength is reused below. Here it sizes the cell contents; after it is reset it holds the
  // length of the widest header line.
  int maxWidth=element.getMaxLength();      

  Font font=Application.getStandardFont();

  // Allow 1 extra char wide for caret in embedded editor field

  int w=CommonUtilitiesClient.getDisplayWidthForMaskedString(maxWidth+1,font,element.isMasked(),element.getMask());

  maxWidth=0;
  String columnNameSplits[]=getColumnName(columnIndex).split("\n");
  for (String split : columnNameSplits) if (maxWidth<split.length()) maxWidth=split.length();

  // The widest header line counts five characters fewer than its length, so the header only widens
  // the column when it clearly exceeds the data width. Every key column is at least 50 wide.
  int columnNameWidth=CommonUtilitiesClient.getDisplayWidthForMaskedString(maxWidth-5,font,false,null);
  if (w<columnNameWidth) w=columnNameWidth;
  if (w<50) w=50;

  return(w);
 }

 public int getPopulatedRowCount()
 {
  if (allocation==null) return(0);
  return(allocation.getAllocationLines().size()); 
 }

 public int getRowCount()
 {
  // The three extra rows are the blank append row at index n and the positive and negative total
  // rows at n+1 and n+2, where n is the line count.
  int noLines=getPopulatedRowCount()+3;   
  return(noLines);
 }

 private boolean isKeyColumn(int columnIndex)
 {
   if (classOutline==null) return(false);
   return(columnIndex<classOutline.getKeyElements().size());
 }

 private boolean isLookupKeyColumn(int columnIndex)
 {
   if (classOutline==null) return(false);
   // The lookup column is always the last one, one past the percentage column.
   return(columnIndex==getColumnCount()-1); 
 }

 private boolean isPercentageColumn(int columnIndex)
 {
   if (classOutline==null) return(false);
   return(columnIndex==classOutline.getKeyElements().size());
 }


 private Element getKeyElement(int columnIndex) 
 { 
  // Key columns follow the outline's display sequence rather than key order.
  if (isKeyColumn(columnIndex)) return(classOutline.getKeyElementDisplaySeq(columnIndex));
  // The lookup column edits the first key element of the lookup class outline. It has no element
  // when that outline has no keys.
  if ((isLookupKeyColumn(columnIndex))&&(allocation.getLookupVersionClassYear().getClassOutline().getKeyElements().size()>0)) 
   return(allocation.getLookupVersionClassYear().getClassOutline().getKeyElement(0));
  return(null); 
 }

 public TableCellEditor getColumnEditor(int columnIndex)
 {
  if ((!isKeyColumn(columnIndex))&&(!isLookupKeyColumn(columnIndex)))
   {
    if (isPercentageColumn(columnIndex))
     {
      // Allows up to five decimals within ±999.99999, matching the renderer below.
      DecimalField df=new DecimalField(0.0,15,new DecimalFormat("###0.00000;"),-999.99999,999.99999);
      BaseTableTextField btftf=new BaseTableTextField( getApplication(),
                                                       getBaseTable(), 
                                                       df) ;
       
      return(new BaseTextFieldCellEditor(getApplication(),getBaseTable(),btftf));
     }
    else return(null);
   }
   
  Element element=getKeyElement(columnIndex);
  if (element==null)
   {
    // With no element the column gets an input limit of 0.
    getBaseTable().setColumnInputLimit(columnIndex,0);
    return(null);
   }

  if (element.isMasked())
   {
    try
     {
      MaskFormatter mf=new WildcardMaskFormatter(element.getMask().trim());   
      mf.setPlaceholderCharacter('?');        
      // The lookup column replaces the wildcard formatter with a plain MaskFormatter, which does
      // not carry the '?' placeholder set just above.
      if (isLookupKeyColumn(columnIndex)) mf=new MaskFormatter(element.getMask().trim());   
      JFormattedTextField mtf=new JFormattedTextField(mf);   
      BaseTableTextField bttf=new BaseTableTextField( getApplication(),
                                                      getBaseTable(), 
                                                      mtf);
       
      return(new BaseTextFieldCellEditor(getApplication(),getBaseTable(),bttf));      
     }
    catch(Exception ex) 
     { 
      ex.printStackTrace();
      return(null); 
     }
   }
   
  // An unmasked element gets no custom editor, only an input limit equal to its maximum length.
  getBaseTable().setColumnInputLimit(columnIndex,element.getMaxLength());
  return(null);
 }

 public TableCellRenderer getColumnRenderer(int columnIndex)
 {
  if (isPercentageColumn(columnIndex))
   { 
    DecimalField dl=new DecimalField(0.0,15,new DecimalFormat("###0.00000;"),-999.99999,999.99999);

    BaseTextFieldCellRenderer cr=new BaseTextFieldCellRenderer(getApplication(),dl);
    cr.getLabel().setHorizontalAlignment(SwingConstants.RIGHT);
    return(cr);
   }
  else return(super.getColumnRenderer(columnIndex));
 } 
   
 /**
  * Writing to the blank append row (index n) first inserts a new line there, so the
  * getAllocationLine call below finds it. The two total rows and out-of-range rows leave the
  * method at the null check.
  */
 public void setValueAt(Object value, int rowIndex, int columnIndex) 
 {
  if (rowIndex==getPopulatedRowCount()) createAllocationLine(rowIndex,false);
  AllocationLine allocationLine = getAllocationLine(rowIndex);
  if (allocationLine==null) return;

  if (value.equals(getValueAt(rowIndex,columnIndex))) return;

  if (isKeyColumn(columnIndex))
   {
    CellKey cellKey=allocationLine.getCellKey();
  
    Element element=getKeyElement(columnIndex);
    if (element==null) return;  
    // A null result means the text does not fit the mask; the user has already been warned, so the
    // edit is dropped.
    String eiStr=getUnMaskedItem(element,value.toString(),true);
    if (eiStr==null) return;

    // Clearing a key cell removes that segment from the cell key instead of storing an empty item.
    if (eiStr.length()==0)
     {
      cellKey.removeKeySegmentItem(element); 
      cellKey.updateKeyIdFromItems();
     }
    else
     {
      if (!checkLength(element,eiStr)) return;
      ElementItem elementItem=new ElementItem(element.cloneStripped(),eiStr);     
      cellKey.addKeySegmentItem(elementItem,classOutline);
      cellKey.updateKeyIdFromItems();
     }
   }  // Normal key column
  else if (isLookupKeyColumn(columnIndex))
   {
    Element element=allocation.getLookupVersionClassYear().getClassOutline().getKeyElement(0);
    if (element==null) return;  
    String eiStr=getUnMaskedItem(element,value.toString(),false);

    // A lookup value that does not parse is not reported. Like a blank one, it is stored as an
    // empty match item, which clears the lookup.
    if ((eiStr==null)||(eiStr.trim().length()==0)) eiStr="";
    else if (!checkLength(element,eiStr)) return;

    ElementItem elementItem=new ElementItem(element.cloneStripped(),eiStr);       
    allocationLine.setLookupMatchItem(elementItem);
    // A line uses either a lookup or a percentage. A non-blank lookup zeroes the percentage and
    // repaints that cell to its left.
    if (eiStr.trim().length()>0) 
     {
      allocationLine.setPercentage(0);
      fireTableCellUpdated(rowIndex,columnIndex-1);
     }
   } // Lookup key column
  else if (isPercentageColumn(columnIndex))
   {
    // Setting a percentage does the reverse: it clears the lookup match with an empty item and
    // repaints the lookup cell to its right.
    allocationLine.setPercentage(Double.parseDouble(value.toString().trim()));
    int totalRow=getPopulatedRowCount();
    allocationLine.setLookupMatchItem(new ElementItem(new Element(""),""));  
    fireTableCellUpdated(rowIndex,columnIndex+1);
    // Fires an update for the two rows starting at the populated row count, so the total rows can
    // be refreshed.
    fireTableRowsUpdated(totalRow,totalRow+1);
   } // Percentage column

  wiredDataModel.setDirty(allocation);
 }

 /**
  * Returns the value with mask literals removed and trailing spaces trimmed. Unmasked text is
  * trimmed on both sides, a null element passes the text through unchanged, and null text becomes
  * "". A mask mismatch returns null, and the user is told only when warn is true.
  */
 private String getUnMaskedItem(Element element,String str, boolean warn)
 {
  if (element==null) return(str);  
  if (str==null) return("");
  if (!element.isMasked()) return(str.trim());
  try
   {
    MaskFormatter mf=new WildcardMaskFormatter(element.getMask().trim());
    mf.setValueContainsLiteralCharacters(false);
    return(CommonUtilities.rtrim(mf.stringToValue(str).toString()));
   }
  catch(Exception ex) 
   { 
    if (warn) getApplication().Msg("Item does not conform to mask");
    return(null);
   }     
 }

 private boolean checkLength(Element element, String unmasked)
{
 if (element==null) return(false);
 int len=unmasked.length();
 // Both bounds are inclusive: a length equal to the minimum or the maximum is accepted.
 if ((len>element.getMaxLength())||(len<element.getMinLength()))
  {
   getApplication().Msg("Item is incorrect length"); 
   return(false);
  }
 return(true);
}

 public Object getValueAt(int rowIndex, int columnIndex)
 {
  if (allocation==null) return(null);

  // Positive total row. The loop runs over rows 0..n, and row n is skipped because it has no line.
  // For example, lines of 60, 40 and -25 give 100 here and -25 in the negative row.
  if (rowIndex==(getPopulatedRowCount()+1))
   {
    if (columnIndex==0) return(getApplication().getLocalName("Total (+) %"));
    if (isPercentageColumn(columnIndex))
     {
      double total=0;    
      for (int i=0; i<rowIndex; i++)
       {
        AllocationLine allocationLine = getAllocationLine(i);
        if (allocationLine==null) continue;   
        // Only +ve
        if (allocationLine.getPercentage()<0) continue;  
        total+=allocationLine.getPercentage();
       }
      return(total);
     }
    else return(null);
   } // End of +ve total row

  if (rowIndex==(getPopulatedRowCount()+2))
   {
    if (columnIndex==0) return(getApplication().getLocalName("Total (-) %"));
    if (isPercentageColumn(columnIndex))
     {
      double total=0;    
      // rowIndex-1 equals n+1, so the negative total scans the same rows as the positive one.
      for (int i=0; i<(rowIndex-1); i++)
       {
        AllocationLine allocationLine = getAllocationLine(i);
        if (allocationLine==null) continue;   
        // Only -ve
        if (allocationLine.getPercentage()>=0) continue;  
        total+=allocationLine.getPercentage();
       }
      return(total);
     }
   else return(null);
  } // End of -ve total row

  AllocationLine allocationLine = getAllocationLine(rowIndex);
  if (allocationLine==null) return(null);

  if (isPercentageColumn(columnIndex)) return(allocationLine.getPercentage());

  ElementItem elementItem=getElementItemAt(rowIndex,columnIndex);
  if (elementItem==null) return(null);
  
  // The first flag is false only for the lookup column, matching the different formatter its
  // editor uses.
  return(elementItem.getMaskedElementItem(!isLookupKeyColumn(columnIndex),true));
  
 } 

 private ElementItem getElementItemAt(int rowIndex, int columnIndex)
 {
  AllocationLine allocationLine = getAllocationLine(rowIndex);
  if (allocationLine==null) return(null);

  if (isKeyColumn(columnIndex))
   {
    CellKey cellKey=allocationLine.getCellKey();  
    Element element=getKeyElement(columnIndex);
    if ((cellKey==null)||(element==null)) return(null);
    return(cellKey.getSegmentItem(element));
   }  
  else if ((isLookupKeyColumn(columnIndex))&&(allocation.isLookup()))
   {
    return(allocationLine.getLookupMatchItem());
   } 
  return(null);
 }

 public boolean isCellEditable(int rowIndex, int columnIndex) 
 { 
  if ((!isEnabled())||(classOutline==null)||(allocation==null)) return(false);
  classOutline.getClassKeyForElement(getKeyElement(columnIndex)); 
  // The lookup column can be edited only when the allocation uses a lookup.
  if (columnIndex==(getColumnCount()-1))   
   { if (!allocation.isLookup()) return(false); }
  // Row n, the blank append row, stays editable so that new lines can be typed in. The total rows
  // below it cannot be edited.
  if (rowIndex>getPopulatedRowCount()) return(false);
  return(true);
 }

 public boolean shouldAppend(int row, int col) { return false; }
 public void appendRow(int row) { }

 /**
  * Inserts a line at lineNo with an empty cell key for the target version, class and year. When
  * duplicate is true, it copies the percentage, lookup match item and key segments of the line now
  * just above it, at lineNo-1.
  */
 private AllocationLine createAllocationLine(int lineNo, boolean duplicate)
 {
  if (allocation==null) return(null);

  AllocationLine allocationLine=new AllocationLine(allocation,lineNo);    
  VersionClassYear vcy=allocation.getTargetVersionClassYear();
  allocationLine.setCellKey(new CellKey(vcy.getVersion(),vcy.getClassOutline(),vcy.getYear(),""));        
  allocation.getAllocationLines().add(lineNo,allocationLine);

  // After the insert, index lineNo-1 still holds the earlier line, so the copy comes from the row
  // the user clicked on.
  AllocationLine prevLine=getAllocationLine(lineNo-1);
  if ((prevLine!=null)&&(duplicate))
   {
    allocationLine.setPercentage(prevLine.getPercentage());
    allocationLine.setLookupMatchItem(prevLine.getLookupMatchItem());
    for (ElementItem item : prevLine.getCellKey().getKeySegmentItemsList())
     {
      classOutline.getClassKeyForElement(item.getElement()); 
      allocationLine.getCellKey().addKeySegmentItem(item,classOutline);
     }
    allocationLine.getCellKey().updateKeyIdFromItems();
   }
  fireTableRowsUpdated(lineNo,lineNo);
  wiredDataModel.setDirty(allocation);
  return(allocationLine);
 }

 private AllocationLine getAllocationLine(int rowIndex)
 {
  if ((rowIndex<0)||(rowIndex>=getPopulatedRowCount())) return(null);
  return(allocation.getAllocationLines().get(rowIndex));
 }

 /**
  * Any populated row allows an insert above it. Row 0 also allows one when the allocation has no
  * lines, which gives a way to add the first line.
  */
 public boolean canInsertRowAbove(int row) 
 { 
  if (!isEnabled()) return(false);
  if (((row>=0)&&(row<getPopulatedRowCount()))
   ||((row==0)&&(getPopulatedRowCount()==0))) return(true); 
  return(false);
 }
 
 public boolean canInsertRowBelow(int row) 
 { 
  if (!isEnabled()) return(false);
  if ((row>=0)&&(row<getPopulatedRowCount())) return(true);
  return(false);
 }
 
 /**
  * Inserting below copies the clicked line; inserting above adds an empty line.
  */
 public void insertRowBelow(int row) { int lineNo=(row+1); createAllocationLine(lineNo,true); }
 public void insertRowAbove(int row) { createAllocationLine(row,false); }
 public Object getRowObject(int rowNo) { return(getAllocationLine(rowNo)); }

 /**
  * Checks the table's whole selection instead of the row argument. Every selected row must be a
  * populated line, so a blank or total row in the selection disables deletion.
  */
 public boolean canDeleteRow(int row)
 {
  if (!isEnabled()) return(false);
  if (getBaseTable().getSelectedRowCount()==0) return(false);
  int rows[]=getBaseTable().getSelectedRows();
  for (int r=0; r<rows.length; r++)
   {
    if ((rows[r]<0)||(rows[r]>=getPopulatedRowCount())) return(false);
   }
  return(true);
 }

 public void deleteRow(int row, boolean warning)
 {
  if (!canDeleteRow(row)) return;  
  if (warning)
   {
    int ret=JOptionPane.showConfirmDialog(getApplication().getFrame(),
                                  getApplication().getLocalName("Are you sure you want to delete")+"\n"
                                 +getApplication().getLocalName("selected rows?"),
                                 getApplication().getLocalName("Warning"),JOptionPane.YES_NO_OPTION);
    if (ret!=JOptionPane.YES_OPTION) return;  
   }
  int rows[]=getBaseTable().getSelectedRows();
  // The line objects are gathered before anything is removed, so the selected indexes still point
  // at the right lines while they are being collected.
  Vector<AllocationLine> deletes=new Vector<AllocationLine>();
  for (int r=0; r<rows.length; r++)
   { 
    int dr=rows[r];
    AllocationLine item=allocation.getAllocationLines().get(dr);
    deletes.add(item); 
   }
  allocation.getAllocationLines().removeAll(deletes);  
  wiredDataModel.setDirty(allocation);
  // The deletion is reported as one range, from the first to the last selected row.
  fireTableRowsDeleted(rows[0], rows[rows.length-1] );
 }

 public void checkRow(int row) { }
    
 public void setBaseTable(BaseTable baseTable)
 {
  super.setBaseTable(baseTable);
  // Each table passed in gets its own popup listener attached.
  baseTable.addMouseListener(new PopupMenuMouseAdapter());
 }
 
 private class PopupMenuMouseAdapter extends MouseAdapter
 {
  public void mouseClicked(MouseEvent e)
  {
   if (e.getClickCount()==1)
    {
     // Any single click that is not a primary-button click first selects the cell under the
     // pointer. actionPerformed later reads the selected row and column, so the choice lands in
     // the clicked cell.
     if (e.getButton()!=MouseEvent.BUTTON1)
      {
       int sr=getBaseTable().rowAtPoint(e.getPoint());
       int sc=getBaseTable().columnAtPoint(e.getPoint());
       getBaseTable().setSelectedCell(sr,sc);
       showPopupMenu(e.getPoint());
      } // Non-primary button click
    } // Single click
  }
 }

 private void showPopupMenu(Point pt)
 {
  selectorElement=null;
  int sr=getBaseTable().rowAtPoint(pt);
  int sc=getBaseTable().columnAtPoint(pt);
  // No menu is shown on read-only cells or on the percentage column, and selectorElement stays
  // null in that case, so a late action does nothing.
  if (!isCellEditable(sr,sc)) return;
  if (isPercentageColumn(sc)) return;
  selectorElement=getKeyElement(sc);
  JPopupMenu menu=new JPopupMenu();
  menu.add(CommonUtilitiesClient.createMenuItem(getApplication(),this,-1,"Choose item...","Choose element item from list"));
  menu.show(getBaseTable(),pt.x,pt.y);
 }

 public void actionPerformed(ActionEvent e)
 {
  if (selectorElement==null) return;
  int r=getBaseTable().getSelectedRow();
  int c=getBaseTable().getSelectedColumn();
  if ((r<0)||(c<0)) return;

  getApplication().setCursorWait();
  // The wait cursor is shown only while the items load, before the chooser opens.
  Vector<ElementItem> items=dataModel.loadElementItemsForOperation(selectorElement).getElementItems();
  getApplication().setCursorDefault();  

  ElementItem existingItem=getElementItemAt(r,c);     
  // The current cell item is passed to the chooser along with the loaded items.
  ElementItem selectedItem=TableCellElementItemChooser.chooseElementItem(getApplication(),this,selectorElement,items,existingItem);
  if (selectedItem!=null)
   {
    if (r==getPopulatedRowCount())
     {
      // set cell value triggers createAllocationLine when row==populated row count
      this.appendRow(r);
     }
    // The chosen item goes through setValueAt, so it passes the same unmasking and length checks
    // as typed input, and it creates the line itself when the row is the blank append row.
    setValueAt(selectedItem.getMaskedElementItem(false,false),r,c);
    fireTableCellUpdated(r,c);
   } // Got item returned
  // Cleared so that a later action without a fresh popup is ignored.
  selectorElement=null;
 }

public int getHeaderRowNumber() {
	return headerRowNumber;
}

public void setHeaderRowNumber(int headerRowNumber) {
	this.headerRowNumber = headerRowNumber;
}

}
