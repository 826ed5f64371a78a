package com.zalvorio.ClientServer.Data.ProcessMonitor;

import com.zalvorio.ClientServer.Interfaces.XMLConvert;

import java.io.Serializable;
import java.util.Vector;

/**  This class is used to show a report back to the client... returned from running
 * a particular job.
 *
 */
public class ProcessReport implements Serializable, XMLConvert
{
  /**
   * Table of up to ten columns returned to the client; rows are kept as string arrays of any
   * length.
   */
  private static final long serialVersionUID = 50000L;

  private int noColumns = 0;
  private String[] columnWidths = new String[10];
  private String[] columnHeaders = new String[10];
  private Vector<String[]> records = new Vector<String[]>();

  /**
   * Capped at ten to match the fixed width and header arrays, even if rows or headers are wider.
   */
  public int getNoColumns()
  {
    if(noColumns > 10) return 10;
    return noColumns;
  }

  public int getNoRows()
  {
    return records.size();
  }

  public String[] getColumnWidthsStrings()
  {
    return columnWidths;
  }

  /** Used to get the clients column widths
   */
  public int[] getColumnWidths()
  {
    // Only indexes 0 to 8 are filled; index 9 always stays 0. Missing or non-numeric widths also
    // give 0.
    int[] w = new int[10];

    for(int i = 0; i < 9; i++)
    {
      w[i] = 0;
      if(columnWidths != null && columnWidths.length > i && columnWidths[i] != null)
      {
        try
        {
          w[i] = Integer.parseInt(columnWidths[i]);
        }
        catch(Exception ex)
        {
          w[i] = 0;
        }
      }
    }

    return w;
  }

  public String[] getColumnHeaders()
  {
    return columnHeaders;
  }

  public Vector<String[]> getRecords()
  {
    return records;
  }

  /** Open a row with its first entry set; the returned array holds the row's values.
   */
  public String[] addRecord(String firstEntry, int noFields)
  {
    if(noFields < 1) noFields = 1;
    String[] rec = new String[noFields];
    rec[0] = firstEntry;
    addRecord(rec);
    return rec;
  }

  public void addRecord(String[] rec)
  {
    // Null or empty rows are ignored and do not count toward the column count.
    if(rec == null || rec.length == 0) return;

    records.addElement(rec);

    int i = rec.length;
    // find the last non-blank field to widen the column count
    int mx = rec.length;
    // Trailing blank fields do not widen the table; e.g. {"a", "b", "", null} counts as 2 columns.
    // A row of only blanks adds the row but leaves the count alone.
    while(mx >= 1)
    {
      if(rec[mx-1] != null && rec[mx-1].trim().length() > 0) break;
      mx--;
    }

    // The column count only grows here; it never shrinks when rows are added.
    if(mx > noColumns) noColumns = mx;
  }

  /**
   * Resets the column count to the number of non-blank headers, discarding any width learned from
   * earlier rows. A null array throws NullPointerException.
   */
  public void addColHeaders(String[] hdr)
  {
    columnHeaders = hdr;
    noColumns = 0;
    for(int i = 0; i < hdr.length; i++)
    {
      if(hdr[i] != null && hdr[i].trim().length() > 0) noColumns++;
    }
  }

  public void addColWidths(String [] w)
    {
      columnWidths = w;
    }

    /** Columns widths if desired
     */
    public void addColWidths(int[] w)
  {
      // Null or empty input leaves the existing widths unchanged; otherwise each int becomes its
      // decimal string, e.g. {40, 120} gives {"40", "120"}.
      if(w == null || w.length == 0) return;

      columnWidths = new String[w.length];
      for(int i = 0; i < w.length; i++)
      {
        columnWidths[i] = Integer.toString(w[i]);
      }
  }

  public String toXML()
  {
    return "";
  }
  public boolean fromXML(String xml)
  {
    return false;
  }
}
